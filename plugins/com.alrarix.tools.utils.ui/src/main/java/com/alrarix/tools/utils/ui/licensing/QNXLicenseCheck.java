package com.alrarix.tools.utils.ui.licensing;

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

/**
 * Checks the IDE license status and reports problems to the user.
 */
public class QNXLicenseCheck {
    /**
     * Counts reports shown. It is static, so once any caller sees a non-OK status, no further
     * dialog appears for the rest of the session.
     */
    private static int nagCount = 0;

    /*
     * Run the given runnable with a busy cursor for long-running operations.
     */
    private static void run(Shell shell, Runnable runnable) throws InvocationTargetException, InterruptedException {
        // Only a visible shell gets the busy cursor and focus restore. Otherwise the default
        // display shows the busy cursor.
        if (shell != null && shell.isVisible()) {
            Control lastFocusControl = shell.getDisplay().getFocusControl();
            if (lastFocusControl != null) {
                /*
                 * ensure that the last focus control is part of the dialog
                 * shell
                 */
                if (lastFocusControl.getShell() != shell) {
                    // Focus is only handed back to a control inside this shell, never to one in
                    // another window.
                    lastFocusControl = null;
                }
            }

            try {

                BusyIndicator.showWhile(shell.getDisplay(), runnable);

            } finally {

                /*
                 * set focus back if appropriate because it may have gotten lost
                 * while busy
                 */
                if (lastFocusControl != null) {
                    // In the finally block so focus returns even if the runnable throws.
                    lastFocusControl.setFocus();
                }
            }
        } else {
            // no visible shell, use the default display
            BusyIndicator.showWhile(Display.getDefault(), runnable);
        }
    }

    /**
     * Check the validity of the installed products for this SDK/IDE.
     * 
     * @param parent
     *            the shell used to display messages
     * @return true if valid license False otherwise
     */
    public static boolean isValid(Shell parent, Bundle bundle) {

        // A one-element array lets the anonymous runnable hand its result back, since captured
        // locals must be final.
        final IStatus[] status = new IStatus[1];

        Runnable licenseRunnable = new Runnable() {
            @Override
            public void run() {
                status[0] = IDELicenseCheck.getInstance().getPELicenseStatus(new NullProgressMonitor());
            }
        };

        try {
            run(parent, licenseRunnable);
        } catch (InvocationTargetException e) {
        } catch (InterruptedException e) {
        }
        // BusyIndicator.showWhile runs the runnable synchronously on the calling thread, so the
        // result is set by this point.
        IStatus licenseCheck = status[0];

        if (!licenseCheck.isOK()) {
            // only nag once
            if (nagCount == 0) {
                // log the result of the check
                UtilsUIPlugin.log(licenseCheck);

                // report why we failed.
                if (licenseCheck instanceof ILicenseStatus) {
                    ILicenseStatus licStatus = (ILicenseStatus) licenseCheck;
                    if (licenseCheck.getSeverity() == IStatus.INFO) {
                        // we still work, show an info message unless disabled

                        IPreferenceStore store = UtilsUIPlugin.getDefault().getPreferenceStore();
                        String prefKey = "com.alrarix.tools.ide.ui.licenseDialog.disableWarning";
                        // Once the user ticks the toggle, MessageDialogWithToggle stores "always"
                        // under prefKey, and later INFO results show no dialog.
                        if (!store.getString(prefKey).equals("always")) {
                            MessageDialogWithToggle.openInformation(parent, licStatus.getMessageTitle(), // title
                                licStatus.getMessage(), // message
                                "Temporarily disable warning", // toggle
                                                               // text
                                false, // initial toggle state
                                UtilsUIPlugin.getDefault().getPreferenceStore(), prefKey);
                        }

                    } else if (licenseCheck.getSeverity() == IStatus.WARNING) {
                        // we still work but give a warning
                        MessageDialog.openWarning(parent, licStatus.getMessageTitle(), licStatus.getMessage());
                    } else {
                        // something is not right, we cannot work.
                        MessageDialog.openError(parent, licStatus.getMessageTitle(), licStatus.getMessage());
                    }

                } else {
                    // open standard eclipse error dialog
                    ErrorDialog.openError(parent, "Licensing Check", "License Message", licenseCheck);
                }
                // hide the nag dialog after the first one is received.
                nagCount++;
            }
        }
        // Only ERROR severity fails the check. OK, INFO, WARNING and CANCEL all return true.
        if (licenseCheck.getSeverity() != IStatus.ERROR) {
            return true;
        }

        return false;
    }

    /**
     * Builds a group holding a single label with the standard diagnostic message.
     */
    public static Composite createNoLicensingBlock(Composite parent) {
        Group container = new Group(parent, SWT.NONE);
        container.setLayout(new FillLayout());
        Label label = new Label(container, SWT.NONE);
        label.setText(getStandardDiagnosticMessage());
        return container;
    }

    public static String getStandardDiagnosticMessage() {
        return Messages.getString("LicenseDiagnosticMessage.label"); //$NON-NLS-1$
    }
}
