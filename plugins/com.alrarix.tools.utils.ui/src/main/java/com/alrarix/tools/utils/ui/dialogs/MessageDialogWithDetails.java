package com.alrarix.tools.utils.ui.dialogs;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * A <code>MessageDialogWithDetails</code> is similar to a MessageBox, with the 
 * addition of providing a mechanism to provide additional details which a 
 * more detailed error report (such as a compile log, etc.). It also supports
 * custom button labels and IDs (rather than just IDs from <code>IDialogConstants</code>).
 * 
 */
public class MessageDialogWithDetails extends MessageDialog {		
	private Text details;
	private String detailText;
	private Button detailsButton;
	private int[] buttonIDs;
	
		
	/**
	 * Create the MessageDialogWithDetails using standard parameters.
	 * 
	 * @param parentShell
	 * @param dialogTitle
	 * @param dialogTitleImage
	 * @param dialogMessage
	 * @param dialogImageType
	 * @param dialogButtonLabels
	 * @param dialogButtonIDs
	 * @param defaultIndex
	 */
	
	public MessageDialogWithDetails(Shell parentShell, String dialogTitle,
			Image dialogTitleImage, String dialogMessage, int dialogImageType,
			String[] dialogButtonLabels, int[] dialogButtonIDs, int defaultIndex) {
		super(parentShell, dialogTitle, dialogTitleImage, dialogMessage,
				dialogImageType, dialogButtonLabels, defaultIndex);
		
		// Button indices are mapped to IDs through buttonIDs; pad it with an
		// additional ID for use by the details button.
		buttonIDs = new int[dialogButtonIDs.length + 1];
		// dialogButtonIDs should match dialogButtonLabels in length, since index i of the labels
		// is looked up as buttonIDs[i].
		System.arraycopy(dialogButtonIDs, 0, buttonIDs, 0, dialogButtonIDs.length);
		// This value must stay equal to the one tested in buttonPressed, or the details button
		// would close the dialog instead of toggling.
		buttonIDs[dialogButtonIDs.length] = 13; // details button ID
	}
	
	
	/**
	 * Convenience method to do the standard Yes/No question, with details, and
	 * specified as a message dialog. If the user presses yes, the return value
	 * IDialogConstants.YES_ID is returned, IDialogConstants.NO_ID otherwise. 
	 * 
	 * @param parentShell
	 * @param dialogTitle
	 * @param dialogTitleImage
	 * @param dialogMessage
	 * @param defaultButtonID	Either <code>IDialogConstants.YES_ID</code> or
	 * 							<code>IDialogConstants.NO_ID</code>
	 * @param details
	 * @return
	 */
	public static int openYesNoQuestion(Shell parentShell, String dialogTitle,
			Image dialogTitleImage, String dialogMessage, int defaultButtonID,
			String details) {
		MessageDialogWithDetails dlg;
		dlg = new MessageDialogWithDetails(parentShell,
				dialogTitle, dialogTitleImage, dialogMessage,
				MessageDialog.QUESTION, new String[] { IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL }, 
				new int[] {IDialogConstants.YES_ID, IDialogConstants.NO_ID},
				defaultButtonID == IDialogConstants.YES_ID ? 0 : 1);
		dlg.setDetailText(details);		
		dlg.setBlockOnOpen(true);		
		dlg.open();
		
		return dlg.getReturnCode();
	}
	public static int openYesNoCancelQuestion(Shell parentShell, String dialogTitle,
			Image dialogTitleImage, String dialogMessage, int defaultButtonID,
			String details) {
		MessageDialogWithDetails dlg;
		dlg = new MessageDialogWithDetails(parentShell,
				dialogTitle, dialogTitleImage, dialogMessage,
				MessageDialog.QUESTION, new String[] { IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL, IDialogConstants.CANCEL_LABEL }, 
				new int[] {IDialogConstants.YES_ID, IDialogConstants.NO_ID, IDialogConstants.CANCEL_ID},
				defaultButtonID == IDialogConstants.YES_ID ? 0 : defaultButtonID == IDialogConstants.NO_ID ? 1 : 2);
		dlg.setDetailText(details);		
		dlg.setBlockOnOpen(true);		
		return dlg.open();
	}
	
	/**
	 * Set the detailed text string which will be viewable by the user when he
	 * clicks 'details' in the dialog.
	 * 
	 * @param detailText
	 */
	public void setDetailText(String detailText) {
		this.detailText = detailText;
	}
	
	@Override
	protected void createButtonsForButtonBar(Composite parent) {	
		
		// The details button exists only when detail text was set, so toggleDetailsArea and
		// createDetailsArea can rely on both detailsButton and detailText being non-null.
		if (detailText != null) {
			// The last slot of buttonIDs is passed as an index, not an ID; createButton turns it
			// into the details ID. It is created before the standard buttons, so it comes first in
			// the bar.
			detailsButton = createButton(parent, buttonIDs.length - 1, 
					IDialogConstants.SHOW_DETAILS_LABEL, false);
		}
		
		super.createButtonsForButtonBar(parent);
	}
	
	
	/**
	 * The id argument is treated as an index into buttonIDs, so callers must pass
	 * 0..buttonIDs.length-1; a real ID outside that range throws.
	 */
	@Override
	protected Button createButton(Composite parent, int id, String label,
			boolean defaultButton) {			
			
		return super.createButton(parent, buttonIDs[id], label, defaultButton);
	}
	
	@Override
	protected void buttonPressed(int buttonId) {
		// Toggling sets no return code and leaves the dialog open.
		if (buttonId == 13) {
			toggleDetailsArea();
		} else 
			super.buttonPressed(buttonId);
	}
	
	private void toggleDetailsArea()
	{
		// Width is kept and height changes by the change in preferred height. For example, a
		// 250-high window whose preferred height goes from 200 to 360 becomes 410 high.
		Point windowSize = getShell().getSize();
		
		Point oldSize = getShell().computeSize(SWT.DEFAULT, SWT.DEFAULT);
		
		if (details != null) {
			details.dispose();
			details = null;
			detailsButton.setText(IDialogConstants.SHOW_DETAILS_LABEL);
		} else {
			
			createDetailsArea((Composite)getContents());
			
			detailsButton.setText(IDialogConstants.HIDE_DETAILS_LABEL);
			getContents().getShell().layout();
		} 
		
		Point newSize = getShell().computeSize(SWT.DEFAULT, SWT.DEFAULT);
		
		getShell().setSize(new Point(windowSize.x, windowSize.y + (newSize.y-oldSize.y)));
	}
	
	private void createDetailsArea(Composite parent)
	{
		details = new Text(parent, SWT.MULTI|SWT.BORDER
				| SWT.V_SCROLL | SWT.WRAP);
		details.setEditable(false);
		details.setText(detailText);	
		// Spans two grid columns and takes spare space; the 150 pixel height hint sets the size
		// added when shown.
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
		data.heightHint = 150;			
		details.setLayoutData(data);
		details.setFont(parent.getFont());		
	}
}
