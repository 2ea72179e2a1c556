/*
 * Asks the user, on the UI thread, whether to continue an operation after an error, using error
 * fields inherited from FsysOperationSupport. Once the user has chosen Yes to All or Cancel, run
 * returns at once, so later calls do not ask again. Otherwise it shows a Yes / Yes to All / Cancel
 * question built from the stored error, sets the matching flag and clears the error.
 */
package com.alrarix.tools.ide.fsys.ui;

import com.alrarix.tools.ide.fsys.Messages;
import com.alrarix.tools.ide.fsys.core.FsysOperationSupport;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

public class FsysOperationErrorRequestor extends FsysOperationSupport {

	private final Shell shell;
	private final String title;
	private final String message;
	private static final String[] options = { IDialogConstants.YES_LABEL, IDialogConstants.YES_TO_ALL_LABEL, IDialogConstants.CANCEL_LABEL };
	
	public FsysOperationErrorRequestor(Shell shell, String title, String message) {
		super();
		this.shell = shell;
		this.title = title;
		this.message = message;
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	public void run() {
		if ( isAlwaysContinueOperation() || isCancelOperation() ) {
			return;
		}
		// syncExec blocks the calling thread until the user answers, so the flags are set before
		// run returns.
		shell.getDisplay().syncExec(new Runnable() {
			public void run() {
				shell.forceActive();
				String errorMessageText = ""; //$NON-NLS-1$
				String errorObjectText = ""; //$NON-NLS-1$
				if ( error != null ) {
					errorMessageText = error.getMessage();
				} else if ( errorMessage != null ) {
					errorMessageText = errorMessage;
				}
				// A nonzero code is appended after the message text.
				if ( errorCode != 0 ) {
					errorMessageText += Messages.getString("FsysOperationErrorRequestor.msgErrCode") + errorCode; //$NON-NLS-1$
				}
				if ( objectName != null ) {
					errorObjectText = objectName;
				}

				MessageDialog dialog = new MessageDialog(shell, title, null, 
						message + errorObjectText + '\n' + errorMessageText + '\n' + Messages.getString("FsysOperationErrorRequestor.msgRequest"), MessageDialog.QUESTION, options, 0); //$NON-NLS-1$
				dialog.open();
				int returnValue = dialog.getReturnCode();
				// Return codes index the options array: 0 is Yes, 1 is Yes to All and 2 is Cancel.
				// A negative code counts as Cancel.
				if ( returnValue < 0 || 2 == returnValue ) {
					bCancelOperation = true;
				} else if ( 1 == returnValue ) {
					bAlwaysContinueOperation = true;
				}
				// The stored error is cleared so the next report starts empty.
				cleanError();
			}
		});
	}
}
