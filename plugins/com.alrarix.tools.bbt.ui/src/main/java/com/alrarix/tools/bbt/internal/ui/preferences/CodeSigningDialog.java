/*
 * Hosts CodeSigningBlock in a JFace title-area dialog, owns its CodeSigningModel and the two fonts
 * derived from the parent font, and enables OK only while the block's validate returns OK. Each
 * model change reported by the listener becomes an asyncExec that refreshes the block and, for
 * properties that affect validity, validates again. Pressing OK runs the block's completePage and
 * closes the dialog only if it succeeds; otherwise the error stays in the title area.
 */
package com.alrarix.tools.bbt.internal.ui.preferences;

import com.alrarix.tools.model.AnnotationModel;
import com.alrarix.tools.model.IAnnotationModelListener;
import com.alrarix.tools.model.Property;
import com.alrarix.tools.utils.StringUtil;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class CodeSigningDialog extends TitleAreaDialog {

	private final String message;

	private final String title;

	private final String shellTitle;

	private CodeSigningModel model;

	private CodeSigningBlock signingBlock;

	private Composite signingComposite;

	private Font headerFont;

	private Font italicFont;

	public CodeSigningDialog(Shell shell, String shellTitle, String title, String message) {
		super(shell);

		this.shellTitle = shellTitle;
		this.title = title;
		this.message = message;

		setHelpAvailable(false);
		model = new CodeSigningModel();
		// The model's constructor sets its defaults before this listener is added, so those
		// initial assignments cause no UI refresh.
		model.addListener(new IAnnotationModelListener<Object, Object>() {

			@Override
			public void onAssignmentRemoved(AnnotationModel model, Object object, Property<Object, Object> property,
					Object previousValue) {
				updateUIFromModel(property);
			}

			@Override
			public void onAssignmentChanged(AnnotationModel model, Object object, Property<Object, Object> property,
					Object previousValue, Object newValue) {
				// Assignments that keep the same value are ignored, for example the path echoed
				// back by the text's modify listener.
				if (!previousValue.equals(newValue)) {
					updateUIFromModel(property);
				}
			}

			@Override
			public void onAssignmentAdded(AnnotationModel model, Object object, Property<Object, Object> property, Object value) {
				updateUIFromModel(property);
			}
		});

	}

	/**
	 * Example: a non-OK status with a blank message clears the error text but still disables OK; a
	 * non-OK status with a message shows it; an OK status clears the text and enables OK. The OK
	 * button must already exist.
	 */
	public void updateErrorStatus(IStatus status) {
		if (!status.isOK() && !StringUtil.isBlank(status.getMessage())) {
			setErrorMessage(status.getMessage());
		} else {
			setErrorMessage(null);
		}
		getButton(IDialogConstants.OK_ID).setEnabled(status.isOK());
	}

	@Override
	protected void okPressed() {
		// A NullProgressMonitor is passed, so the restore reports no progress to the dialog.
		IStatus status = signingBlock.completePage(new NullProgressMonitor());

		if (status.isOK()) {
			super.okPressed();
		} else {
			updateErrorStatus(status);
		}
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		if (shellTitle != null) {
			newShell.setText(shellTitle);
		}
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		super.createButtonsForButtonBar(parent);
		// Runs after super creates the buttons, because updateErrorStatus sets the OK button's
		// enabled state.
		updateErrorStatus(validate());
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		setTitle(this.title);
		setMessage(this.message);

		FontData[] fontdata = parent.getFont().getFontData();
		for (int i = 0; i < fontdata.length; i++) {
			fontdata[i].setStyle(SWT.BOLD);
			// For example, a 10-point font becomes (int)(10 * 1.2) = 12 points and bold.
			fontdata[i].setHeight((int) (fontdata[i].height * 1.2));
		}

		headerFont = new Font(Display.getCurrent(), fontdata);

		// The font data is read again so that the italic font does not take on the bold style and
		// larger height set above.
		fontdata = parent.getFont().getFontData();
		for (int i = 0; i < fontdata.length; i++) {
			fontdata[i].setStyle(SWT.ITALIC);
		}
		italicFont = new Font(Display.getCurrent(), fontdata);

		signingBlock = new CodeSigningBlock(this, headerFont, italicFont);
		// Both fonts are created by this dialog, so they are disposed here together with the
		// dialog area.
		parent.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				headerFont.dispose();
				italicFont.dispose();
			}
		});
		signingComposite = signingBlock.createContent(parent);
		GridData gridData = new GridData(GridData.FILL_BOTH);
		// Preferred size of the signing area in pixels.
		gridData.widthHint = 700;
		gridData.heightHint = 300;

		signingComposite.setLayoutData(gridData);

		// First full refresh, done only now that createContent has built the widgets it updates.
		signingBlock.updateUIFromModel(null);
		return signingComposite;
	}

	CodeSigningModel getModel() {
		return model;
	}

	void updateUIFromModel(final Property<Object, Object> property) {
		// The refresh is queued on the display's thread rather than run inside the model's set
		// call.
		signingComposite.getDisplay().asyncExec(new Runnable() {

			@Override
			public void run() {
				signingBlock.updateUIFromModel(property);

				// Validation is repeated only for these properties, a list that includes the three
				// that validate reads; a change to NEED_DEVCERT alone does not validate again.
				if (property == null || property.equals(CodeSigningModel.SIGNING_TYPE) || property.equals(CodeSigningModel.NEWLY_REGISTERED_FOR_SIGNING) || property.equals(CodeSigningModel.NEWLY_RESTORED_FOR_SIGNING) || property.equals(CodeSigningModel.BACKUP_PATH)) {
					updateErrorStatus(validate());
				}
			}
		});
	}

	private IStatus validate() {
		return signingBlock.validate();
	}
}
