/*
 * Checks the product license once and caches the resulting status in a static field that every
 * later call reuses. The first call queries the status under a busy cursor, logs it if it is not
 * OK, and shows a dialog chosen by its severity. The method then reports failure only for ERROR
 * severity. A separate helper builds a group showing the standard license diagnostic text for
 * places that cannot be used without a license.
 */
package com.alrarix.tools.ide.utils.ui.licensing;

import com.alrarix.tools.ide.core.license.IDELicenseCheck;
import com.alrarix.tools.ide.core.license.ILicenseStatus;
import com.alrarix.tools.utils.ui.core.Messages;
import com.alrarix.tools.utils.ui.core.UtilsUIPlugin;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.osgi.framework.Bundle;

public class QNXLicenseCheck {
	
	/**
	 * Shared by all callers; once set, later calls skip the query, logging and dialogs and only
	 * read its severity.
	 */
	private static IStatus sLicenseCheckStatus = null;	
	
	/* Runs the runnable within a BusyIndicator, restoring the focus afterwards */
	private static void run(Shell shell, Runnable runnable) throws InvocationTargetException, InterruptedException {
		// With no shell, or a hidden one, the busy cursor goes on the default display and focus is
		// not tracked.
		if (shell == null || !shell.isVisible()) {
			BusyIndicator.showWhile(Display.getDefault(), runnable);
		} else {
			// restore focus
			Control lastFocus = shell.getDisplay().getFocusControl();
			// Focus is put back only on a control of this same shell, so a control in another
			// window is never refocused.
			if (lastFocus != null) {
				// only restore if it looks sane
				if (lastFocus.getShell() != shell)
					lastFocus = null;
			}
	        try {
	        	 BusyIndicator.showWhile(shell.getDisplay(), runnable);
	        } finally {
	        	// Runs in finally so focus comes back even when the runnable throws.
	        	if (lastFocus != null) {
	        		lastFocus.setFocus();
	        	}
	        }
		}
	}

	/**
	 * The license status is checked the first time only; later calls reuse it.
	 * 
	 * @return false if the license status is an error
	 */
	public static boolean isValid(final Shell shell, final Bundle bundle) {
		if (sLicenseCheckStatus == null) {
			// Check licensing
			final IStatus[] status = new IStatus[1];			
			Runnable licenseRunnable = new Runnable() {
				public void run() {
					status[0] = IDELicenseCheck.getInstance().getPELicenseStatus(new NullProgressMonitor());
				}
			};
			try {
				run(shell, licenseRunnable);
			} catch (InvocationTargetException e) {
				// ignore
			} catch (InterruptedException e) {
				// ignore
			}
			sLicenseCheckStatus = status[0];
			if (!sLicenseCheckStatus.isOK()) {				
				UtilsUIPlugin.log(sLicenseCheckStatus);
				if (sLicenseCheckStatus instanceof ILicenseStatus) {
					ILicenseStatus tmpStatus = (ILicenseStatus)sLicenseCheckStatus;
					// INFO shows a toggle dialog, WARNING a warning dialog, and any other
					// severity, such as ERROR, an error dialog with the status's own title and
					// message.
					if (sLicenseCheckStatus.getSeverity() == IStatus.INFO) {
						IPreferenceStore store = UtilsUIPlugin.getDefault().getPreferenceStore();
						String tmpString = "com.alrarix.tools.ide.ui.licenseDialog.disableWarning";
						// When the user checks the toggle, the dialog saves "always" under this
						// key, and later INFO statuses then show no dialog.
						if (!(store.getString(tmpString).equals("always"))) {
							MessageDialogWithToggle.openInformation(shell, tmpStatus.getMessageTitle(), tmpStatus.getMessage(), "Temporarily disable warning", false, UtilsUIPlugin.getDefault().getPreferenceStore(), tmpString);					
					}} else if (sLicenseCheckStatus.getSeverity() == IStatus.WARNING)
						MessageDialog.openWarning(shell, tmpStatus.getMessageTitle(), tmpStatus.getMessage());
					else
						MessageDialog.openError(shell, tmpStatus.getMessageTitle(), tmpStatus.getMessage());
				} else {
					// Statuses that are not ILicenseStatus have no title of their own, so a
					// generic error dialog with fixed captions shows them.
					ErrorDialog.openError(shell, "Licensing Check", "License Message", sLicenseCheckStatus);					
				}
			}
		}
		// Only ERROR gives false; for example, a WARNING status still returns true after its
		// dialog.
		if (sLicenseCheckStatus.getSeverity() == IStatus.ERROR)
			return false;		
			
		return true;
	}
	
	public static Composite createNoLicensingBlock(Composite parent) {
		// FillLayout makes the single label fill the group; the caller still lays out the returned
		// group in its parent.
		Group contents= new Group(parent, SWT.NONE);
		contents.setLayout(new FillLayout());			
		Label label=new Label(contents, SWT.NONE);
		label.setText( getStandardDiagnosticMessage());
		return contents;
	}

	
	/**
	 * Returns the standard message displayed when licensing is missing.
	 * @return the diagnostic message
	 */
	public static String getStandardDiagnosticMessage() {
		String message = Messages.getString("LicenseDiagnosticMessage.label");		
		return message;
	}
	
}
