package com.alrarix.tools.utils.ui;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * Utility class for displaying device error messages in callouts and dialogs
 */
public class DeviceErrors {

	/** types of device discovery errors */
	public enum Error { NO_CONNECTION, NO_ACTIVE, NO_DEVICES };
	
	/** 
	 * Shows an error message in a callout on the given control
	 */
	public static void showCallOutErrorOnControl(Control control, String errorMsg) {
		// Shown at once with the CalloutError defaults: below the control, and hidden after 10
		// seconds or on focus loss.
		CalloutError tip = new CalloutError(control, errorMsg);
		tip.show();
	}
	
	/** 
	 * Creates a callout on the given control with a standard device error message
	 */
	public static CalloutError createCallOutErrorOnControl(Control control, String title, Error error, String todo) {
		// Returned unshown, so the caller can change options before show(). For example, "Launch
		// failed", NO_ACTIVE and "Select a device." give "Launch failed!\nNo active device
		// selected.\nSelect a device."
		return new CalloutError(control, title + "!\n" + getText(error) + "\n" + todo);
	}

	/** 
	 * Shows a standard device error message in a callout on the given control
	 */
	public static void showCallOutErrorOnControl(Control control, String title, Error error, String todo) {
		showCallOutErrorOnControl(control, title + "!\n" + getText(error) + "\n" + todo);
	}

	/** 
	 * Shows a standard device error message in an error dialog
	 */
	public static void showErrorDialog(Shell parent, String title, Error error, String todo) {
		// Here the title becomes the dialog title instead of being prefixed to the message.
		MessageDialog.openError(parent, title, getText(error) + "\n" + todo);
	}
	
	/**
	 * Returns standard device error text
	 */
	public static String getText(Error error) {
		switch(error) {
		case NO_CONNECTION:
			return "Device disconnected or not in development mode.";
		case NO_ACTIVE:
			return "No active device selected.";
		case NO_DEVICES:
			return "No device/simulator found.";
		// Every current constant has a case; this branch is only reached by a constant added
		// without one, and "null" would then appear in the message text.
		default:
			return null;			
		}
	}

	public static String getTroubleshootingText() {
		return "Having trouble? Read the <a href=\"help:///com.alrarix.doc.ide.userguide/topic/about_howtouseguide_.html\">Device Troubleshooting Guide</a>.";
	}
	
}
