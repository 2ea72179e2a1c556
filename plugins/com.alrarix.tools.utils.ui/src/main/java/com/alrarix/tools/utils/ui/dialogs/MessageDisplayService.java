package com.alrarix.tools.utils.ui.dialogs;

import com.alrarix.tools.utils.IMessageDisplayService;
import com.alrarix.tools.utils.ui.core.Messages;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * The service to display error message received from core operation. The
 * service should be instantiated with required title and message prefix.
 */
public class MessageDisplayService implements IMessageDisplayService {

	protected boolean bAlwaysContinueOperation = false;

	protected boolean bCancelOperation = false;

	protected Exception error;

	protected int errorCode = 0;

	protected String errorMessage;

	protected String objectName;

	protected String question;

	/** Message type */
	protected int type = MessageDialog.INFORMATION;

	// shell title
	private String title;

	// dialog message prefix
	private String message;

	/** The parent shell */
	private Shell shell;

	/**
	 * Placeholder title and message prefix; they show in the dialog unless replaced through
	 * run(String, String).
	 */
	public MessageDisplayService(Shell shell) {
		this(shell, "Title not defined", "Message not defined");
	}

	public MessageDisplayService(Shell shell, String title, String message) {
		this.shell = shell;
		this.title = title;
		this.message = message;
	}

	/**
	 * Sets title and message text dynamically
	 *
	 * @param title
	 * @param message
	 */
	public void run(String title, String message) {
		// The title and prefix apply to this one run only; the previous values are put back
		// afterwards.
		String saveTitle = this.title;
		this.title = title;
		String saveMessage = this.message;
		this.message = message;
		run();
		this.title = saveTitle;
		this.message = saveMessage;
	}

	public void run() {

		/*
		 * we are canceling current operation of all further operation by user
		 * request - don't need to process any error
		 */
		if (isAlwaysContinueOperation() || isCancelOperation()) {
			return;
		}

		// With no shell, the default display is used to reach the UI thread.
		Display display = null;
		if (shell != null) {
			display = shell.getDisplay();
		} else {
			display = Display.getDefault();
		}

		// syncExec blocks the caller until the dialog closes, so the flags the dialog sets are
		// visible when run returns.
		display.syncExec(new Runnable() {
			private Shell localShell = shell;

			public void run() {

				if (localShell == null) {
					localShell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
				}

				localShell.forceActive();
				String errorMessageText = "";
				String errorObjectText = "";

				// An exception's message takes precedence over a string message; a non-zero code
				// is appended with a localized label.
				if (error != null) {
					errorMessageText = error.getMessage() == null ? "" : error.getMessage();
				} else if (errorMessage != null) {
					errorMessageText = errorMessage;
				}
				if (errorCode != 0) {
					errorMessageText += Messages.getString("CoreOperationErrorRequestor.msgErrCode") + errorCode;
				}

				if (objectName != null) {
					errorObjectText = objectName;
				}

				// The INFORMATION type shows an OK/Cancel confirmation; the final else shows a
				// plain information dialog.
				if (MessageDialog.INFORMATION == getType()) {
					displaySimpleRequest(errorObjectText, errorMessageText);

				} else if (MessageDialog.QUESTION == getType()) {
					displayRequest(errorObjectText, errorMessageText);
				} else {
					displayInfoMessage(errorObjectText, errorMessageText);
				}
				// Per-error fields are cleared after every display; type, question, title and the
				// decision flags persist.
				cleanError();
			}

			private void displaySimpleRequest(String errorObjectText, String errorMessageText) {
				// Cancel sets the flag that turns every later run into a no-op for this instance.
				bCancelOperation = !MessageDialog.openConfirm(shell, title,
						prepareMessageText(errorObjectText, errorMessageText));
			}

			private void displayRequest(String errorObjectText, String errorMessageText) {
				MessageDialog dialog = new MessageDialog(shell, title, null, prepareMessageText(errorObjectText,
						errorMessageText), MessageDialog.QUESTION, new String[] { IDialogConstants.YES_LABEL,
						IDialogConstants.YES_TO_ALL_LABEL, IDialogConstants.NO_LABEL }, 0); // yes is the default

				dialog.open();
				switch (dialog.getReturnCode()) {
				case 0:
					bCancelOperation = false;
					bAlwaysContinueOperation = false;
					break;
				case 2:
					bCancelOperation = true;
					bAlwaysContinueOperation = false;
					break;
				case 1:
					bCancelOperation = false;
					bAlwaysContinueOperation = true;
					break;
				}
			}

			/**
			 * Builds a message to be prompted to user
			 *
			 * @param errorObjectText
			 * @param errorMessageText
			 * @return
			 */
			private String prepareMessageText(String errorObjectText, String errorMessageText) {
				// Layout: prefix followed directly by object name, newline, error text, newline,
				// then the question or the default request text.
				StringBuffer sb = new StringBuffer(message);
				sb.append(errorObjectText);
				sb.append('\n');
				sb.append(errorMessageText);
				sb.append('\n');
				sb.append(question == null ? Messages.getString("CoreOperationErrorRequestor.msgRequest") : question);
				return sb.toString();
			}

			private void displayInfoMessage(String errorObjectText, String errorMessageText) {
				// Same layout as prepareMessageText but with no question line.
				StringBuffer sb = new StringBuffer(message);
				sb.append(errorObjectText);
				sb.append('\n');
				sb.append(errorMessageText);
				sb.append('\n');
				MessageDialog.openInformation(shell, title, sb.toString());
			}
		});
	}

	/**
	 * Return true if user chose to continue all further operations when
	 * error was displayed.
	 * 
	 * @return true if we should always continue operation
	 */
	public boolean isAlwaysContinueOperation() {
		return bAlwaysContinueOperation;
	}

	/**
	 * Return true if user canceled operation or select <cancel> option when
	 * error was displayed.
	 * 
	 * @return true if we should cancel operation
	 */
	public boolean isCancelOperation() {
		return bCancelOperation;
	}

	/**
	 * Set the @param error to be shown to user via next run call
	 * 
	 * @param error
	 *            - exception thrown from the core operation
	 */
	public void setError(Exception error) {
		this.error = error;
	}

	/**
	 * Set the @param errorCode to be shown to user via next run call
	 * 
	 * @param errorCode
	 *            - error code of the error occur during core operation
	 */
	public void setError(int errorCode) {
		this.errorCode = errorCode;
	}

	/**
	 * Set the @param errorMessage to be shown to user via next run call
	 * 
	 * @param errorMessage
	 *            - error message of the error occur during core operation
	 */
	public void setError(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	/**
	 * Set the @param objectName to be shown to user via next run call
	 * 
	 * @param objectName
	 *            - name of the object the error relates to
	 */
	public void setObjectName(String objectName) {
		this.objectName = objectName;
	}

	/**
	 * Clears the error information
	 */
	protected void cleanError() {
		errorCode = 0;
		errorMessage = null;
		error = null;
		objectName = null;
	}

	protected int getType() {
		return type;
	}

	/**
	 * 
	 * @param type
	 *            MessageDialog.QUESTION, MessageDialog.ERROR, etc.
	 */
	public void setType(int type) {
		this.type = type;
	}

	/**
	 * The question to be asked.
	 */
	public void setQuestion(String question) {
		this.question = question;
	}
}
