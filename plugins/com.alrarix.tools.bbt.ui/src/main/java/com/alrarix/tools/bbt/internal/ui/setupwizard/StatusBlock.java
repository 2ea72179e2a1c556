package com.alrarix.tools.bbt.internal.ui.setupwizard;

import com.alrarix.tools.bbt.internal.ui.Activator;
import com.alrarix.tools.bbt.internal.ui.nls.Messages;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

/**
 * A composite to display status messages and icons. Optionally provides
 * an error dialog to show an IStatus.
 * 
 */
public class StatusBlock extends Composite {

	/**
	 * A default label width hint for use in the status label.
	 */
	private static final int WIDTH_HINT = 500;

	private Link statusLabel;

	private Label statusIcon;

	private IStatus status;

	private String defaultMessage;
	
	private String defaultError;
	
	private boolean showDetails = true;
	
	private String statusText;
	
	private String detailsTitle = null;

	/**
	 * Creates a new status block control.
	 * 
	 * @param parent the parent composite
	 * @param style the SWT style bits
	 */
	public StatusBlock(Composite parent, int style) {
		super(parent, style);

		// The block sets its own GridData, so its parent must use a GridLayout.
		setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		setLayout(new GridLayout(2, false));

		statusIcon = new Label(this, SWT.NONE);
		GridData gd = new GridData();
		gd.widthHint = 16;
		gd.heightHint = 16;
		statusIcon.setLayoutData(gd);

		statusLabel = new Link(this, SWT.WRAP);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.widthHint = WIDTH_HINT;
		statusLabel.setLayoutData(gd);
		statusLabel.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				openErrorDialog();
			}
		});
	}

	/**
	 * Allows the label width hint to be modified.
	 * 
	 * Default is {@value #WIDTH_HINT}.
	 * 
	 * @param widthHint
	 */
	public void setWidthHint(int widthHint) {
		// The cast relies on the layout data still being the GridData set in the constructor.
		GridData gd = (GridData) statusLabel.getLayoutData();
		gd.widthHint = widthHint;
		statusLabel.setLayoutData(gd);
	}

	/**
	 * a default (success) text message to display in the status block
	 * 
	 * @param message
	 */
	public void setDefaultMessage(String message) {
		this.defaultMessage = message;
	}
	
	/**
	 * a default (failure) text message to display in the status block
	 * 
	 * @param message
	 */
	public void setDefaultError(String message) {
		this.defaultError = message;
	}

	/**
	 * Sets the status to use text from the status message.
	 * 
	 * @param status
	 */
	public void setStatus(IStatus status) {
		setStatus(status, null);
	}
	
	public void setShowDetailsLink(boolean show)
	{
		this.showDetails = show;
	}
	
	public void setDetailsTitle(String title)
	{
		this.detailsTitle = title;
	}
	
	/**
	 * Sets the status to use the given message, if <code>null</code> use the status message.
	 * This may differ from the original message, if a default message is being
	 * used instead.
	 * 
	 * @param status
	 * @param message
	 */
	public void setStatus(IStatus status, String message) {

		this.status = status;
		if (status == null) {
			// A null status clears the text and the icon, and the details dialog text becomes
			// empty.
			statusText = "";
			statusLabel.setText(statusText);
			statusIcon.setImage(null);
		} else {
			// statusText keeps the text before any default is substituted, so the details dialog
			// shows the real message rather than the default.
			String text = (message == null) ? status.getMessage() : message;
			statusText = text;
			if (status.isOK()) {
				if (defaultMessage != null && 
					(text == null || text.length() == 0 || status == Status.OK_STATUS)) {
					text = defaultMessage;
				}
				statusIcon.setImage(Activator.getDefault().getImageRegistry().get(
						"checkmark"));
			} else {
				if (defaultError != null && (text == null || text.length() == 0)) {
					text = defaultError;
				}
				statusIcon.setImage(PlatformUI.getWorkbench().getSharedImages().getImage(
						ISharedImages.IMG_OBJS_ERROR_TSK));
				// The details link is offered only when there is something to list: an exception
				// or child statuses.
				if (showDetails && (status.getException() != null || status.getChildren().length > 0)) {
					// Only the anchor text is clickable; selecting it opens the error dialog
					// through the listener added in the constructor.
					text += " <a>" + Messages.StatusBlock_details + "</a>";
				}
			}
			statusLabel.setText(text);
		}
		layout(true);
	}

	/**
	 * If set, returns the status that will be reported in the detail dialog.
	 * 
	 * @return current status or <code>null</code> if none
	 */
	public IStatus getStatus() {
		return status;
	}

	private void openErrorDialog() {
		// The mask lists INFO, WARNING and ERROR children; OK and CANCEL children are filtered
		// out.
		ErrorDialog errDialog = new ErrorDialog(getShell(), detailsTitle, statusText, status, IStatus.INFO | IStatus.WARNING | IStatus.ERROR) {
			@Override
			protected Control createContents(Composite parent) {
				Control result = super.createContents(parent);
				// The details list is created together with the contents, so it is open right
				// away.
				createDropDownList((Composite) result);
				return result;
			}

			/*
			 * The details list is always shown, so no details button is needed
			 */
			@Override
			protected boolean shouldShowDetailsButton() {
				return false;
			}
		};
		errDialog.open();
	}

}
