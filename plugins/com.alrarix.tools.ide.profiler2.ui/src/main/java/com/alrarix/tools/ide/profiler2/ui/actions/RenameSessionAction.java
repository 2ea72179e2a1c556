package com.alrarix.tools.ide.profiler2.ui.actions;

import com.alrarix.tools.ide.common.sessions.core.IQSession;
import com.alrarix.tools.ide.common.sessions.core.QSessionsManager;
import com.alrarix.tools.ide.profiler2.ui.Activator;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.actions.SelectionListenerAction;

/**
 * UI Action for renaming a session
 *
 */
public class RenameSessionAction extends SelectionListenerAction implements IRunnableWithProgress {
    public static String ID = "com.alrarix.tools.ide.profiler2.ui.actions.renameSession"; //$NON-NLS-1$

    private IQSession session;
    private String newName;
    


    public RenameSessionAction() {
        super("Rename"); //$NON-NLS-1$
        setToolTipText("Rename Session"); //$NON-NLS-1$
        setId(ID);
    }
    
    /**
     * Set session and new name values, this avoids bringing up the input dialog
     * 
     * @param session session to rename
     * @param newName new name for the session
     */
    public void setValues(IQSession session,String newName){
        this.session = session;
        this.newName = newName;
    }

    /**
     * Renames the single selected session after asking for a name. Returns without change if the
     * selection is not one session or the dialog is cancelled.
     */
    public synchronized void run() {
        
        if (!canRename(getStructuredSelection()))
            return;
        // canRename has just ensured the first element is an IQSession.
        session = (IQSession)getStructuredSelection().getFirstElement();
        newName = askSessionName(session.getName());

        if (newName == null)
            return;
        
        try {
            Activator.getProgressService().busyCursorWhile(this);
        } catch (InvocationTargetException e) {
            Shell shell = new Shell();
            try {
                Activator.getDefault().showError(shell, e.getCause());
            } finally {
                shell.dispose();
            }
        } catch (InterruptedException e) {
            return;
        }
    }
    
    /**
     * Returns an error message for a bad name, or null when the name is acceptable.
     */
    static class SessionNameValidator implements IInputValidator {
        public String isValid(String newText) {
            // Rejects empty and whitespace-only names.
            if (newText.trim().length() == 0)
                return "Session name cannot be empty"; //$NON-NLS-1$
            // cannot use non ASCII characters
            if (!newText.matches("[-a-zA-Z0-9 ,_()/:.!?\\]\\[]+"))//$NON-NLS-1$
                return "Illegal characters are used for the session name"; //$NON-NLS-1$
            // Reached only for a non-blank name made of ASCII letters, digits, space and , _ ( ) /
            // : . ! ? [ ] -. For example, "Run 2 (fast)" passes, while "Lauf ü" fails.
            return null;
        }
    }
    
    private SessionNameValidator validator = new SessionNameValidator();
    
    /**
     * Asks the user to input a new name for the session. 
     * 
     * @param oldName name of the session for which a new name is being requested. May be null
     * @return the new name for the session or null if the user has canceled the operation
     */
    String askSessionName(String oldName) {
        
        InputDialog dialog;
        dialog = new InputDialog(Activator.getDefault().getWorkbench().getActiveWorkbenchWindow().getShell(),
                "Rename Session", "", oldName, validator); //$NON-NLS-1$ //$NON-NLS-2$
        // Blocking open, so the result and the value are final when open returns.
        dialog.setBlockOnOpen(true);
        int result = dialog.open();
        
        // Any result other than OK, including closing the window, counts as cancel.
        if (result != Dialog.OK) // cancel was clicked
            return null;
        return dialog.getValue();
    }
    
    
    
    /**
     * Make pressing the F2 key function as an alternative to
     * selecting the rename action
     */
    public void handleKeyReleased(KeyEvent event) {
        // Only plain F2 with no modifier keys triggers a rename, and only while the action is
        // enabled.
        if (event.keyCode == SWT.F2 && event.stateMask == 0 && isEnabled())  {
            run();
        }
    }
    
    protected boolean updateSelection(IStructuredSelection selection) {
        if (super.updateSelection(selection) && canRename(selection))
            return true;

        return false;
    }

    /**
     * True only for exactly one selected element that is a session. Whether it is open or active
     * is not checked.
     */
    private boolean canRename(IStructuredSelection selection) {
        if (selection.size() == 1) {
            Object o = selection.getFirstElement();
            if (o instanceof IQSession) {
                return true;
            }
        }
        return false;
    }
    
    public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
        
        // Two units: one handed to the manager's sub-monitor, one added after it returns.
        monitor.beginTask("Renaming session", 2); //$NON-NLS-1$
        QSessionsManager.getInstance().rename(session, newName, new SubProgressMonitor(monitor, 1));
        monitor.worked(1);
        monitor.done();
    }
}
