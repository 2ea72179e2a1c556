/*
 * Opens an external telnet client to the target system picked in a viewer. selectionChanged turns
 * a single selected, connected qconn system element into an IQConnDescriptor, stores it in
 * qconnDescriptor and enables the action only when that succeeds. run hands that descriptor to a
 * TelnetSession thread, which builds its command line in the constructor and launches it in its
 * own run. Constructor failures appear as an error dialog, while launch failures on the thread
 * only go to the plugin log.
 */
package com.alrarix.tools.ide.console.ui;

import com.alrarix.tools.ide.console.core.ConsolePlugin;
import com.alrarix.tools.ide.target.core.ITargetConnection;
import com.alrarix.tools.ide.target.core.ITargetConnectionType;
import com.alrarix.tools.ide.target.core.model.ITargetElement;
import com.alrarix.tools.utils.Messages;
import com.alrarix.tools.utils.target.IQConnDescriptor;

import java.io.IOException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

public class ShellAction implements IObjectActionDelegate {
    /**
     * Message keys resolved through Messages.getString for the error dialog title and text in run.
     */
    private static final String TEXT_TITLE = "ShellAction.title"; //$NON-NLS-1$

    private static final String TEXT_ERR_CANNOT_START = "ShellAction.cannot_start"; //$NON-NLS-1$

    /**
     * Written only by selectionChanged and read by run; null means the current selection gave no
     * usable qconn target.
     */
    IQConnDescriptor qconnDescriptor = null;

    protected class TelnetSession extends Thread {
        Process fTelnetClient;

        IQConnDescriptor fDescriptor;

        String fCommandLine = ""; //$NON-NLS-1$

        /**
         * Builds the command as "<telnet command> <host> <port>" from the preferences and the
         * descriptor, e.g. command telnet, host tgt, port 23 gives "telnet tgt 23"; a null host
         * name throws, and run(IAction) shows that as a dialog.
         */
        public TelnetSession(IQConnDescriptor descriptor) throws IOException {
            fDescriptor = descriptor;
            String sLocalAddress = fDescriptor.getQConnHostName();
            if (sLocalAddress == null)
                throw new IOException("No network address for target"); //$NON-NLS-1$
            int nPort = ConsolePreferences.getTelnetPort();
            fCommandLine = new StringBuffer(String.valueOf(ConsolePreferences.getTelnetCommand())).append(" ").append(sLocalAddress).append( //$NON-NLS-1$
                    " ").append(nPort).toString(); //$NON-NLS-1$
        }

        /*
         * @see java.lang.Runnable#run()
         */
        public void run() {
            if (fCommandLine == null) {
                return;
            }
            try {
                // Runtime.exec(String) splits the line on whitespace, so the preference command
                // cannot contain spaces; the returned Process is neither kept nor waited for.
                Runtime.getRuntime().exec(fCommandLine);
            } catch (Exception ex) {
                // This runs on the session thread, so a failure is logged with ERROR severity
                // instead of opening a dialog.
                IStatus status = new Status(IStatus.ERROR, "com.alrarix.tools.ide.console", -1, "Error Launching shell", ex); //$NON-NLS-1$ //$NON-NLS-2$
                ConsolePlugin.getDefault().getLog().log(status);
            }
        }
    }

    /*
     * @see IActionDelegate#run(IAction)
     */
    public void run(IAction action) {
        // Nothing usable is selected, so the action does nothing.
        if (qconnDescriptor == null) {
            return;
        }
        try {
            TelnetSession session = new TelnetSession(qconnDescriptor);
            // start moves the exec call off the calling thread; only constructor exceptions, such
            // as a missing host name, reach the catch below.
            session.start();
        } catch (Exception ex) {
            // The dialog text is the localized message, then " : ", then the exception message.
            MessageDialog.openError(getSWTShell(), Messages.getString(TEXT_TITLE), Messages.getString(TEXT_ERR_CANNOT_START) + " : " //$NON-NLS-1$
                    + ex.getMessage());
        }
    }

    /*
     * @see IActionDelegate#selectionChanged(IAction, ISelection)
     */
    public void selectionChanged(IAction action, ISelection selection) {
        // A multi-selection disables the action before returning. The null descriptor also turns
        // run into a no-op.
        qconnDescriptor = null; // Reset the descriptor on each selection change
        if (selection instanceof IStructuredSelection) {
            IStructuredSelection strSelection = (IStructuredSelection) selection;
            if (strSelection.size() != 1) {
                action.setEnabled(false);
                return;
            }
            Object selItem = strSelection.getFirstElement();
            // Only system-level target elements qualify; any other element leaves the descriptor
            // null.
            if (selItem instanceof ITargetElement && ((ITargetElement) selItem).getType() == ITargetElement.TYPE_SYS) {
                ITargetConnection connection = ((ITargetElement) selItem).getTargetModel().getConnection();
                if (connection.isConnected()) {
                    ITargetConnectionType type = connection.getTargetConfiguration().getType();
                    // The connection type is matched by its string id, so only qconn connections
                    // produce a descriptor.
                    if (type.getType().equals("com.alrarix.tools.ide.target.qconn")) //$NON-NLS-1$
                    {
                        try {
                            // The cast relies on the qconn delegate returning an IQConnDescriptor;
                            // a CoreException leaves the field null and so disables the action.
                            qconnDescriptor = (IQConnDescriptor) type.getDelegate().createConnectionObject(connection);
                        } catch (CoreException e) {
                            //qconnDescriptor failed to be set
                        }
                    }
                }
            }
        }
        // Non-structured selections also reach this line, and they always leave the action
        // disabled.
        action.setEnabled(qconnDescriptor != null);
    }

    /*
     * @see IWorkbenchWindowActionDelegate#setActivePart(IAction, IWorkbenchPart)
     */
    public void setActivePart(IAction action, IWorkbenchPart targetPart) {
    }

    /**
     * Parent shell for the error dialog, taken from the active workbench window.
     */
    private Shell getSWTShell() {
        return ConsolePlugin.getActiveWorkbenchWindow().getShell();
    }

}
