package com.alrarix.tools.ide.SystemProfiler.ui.search;

import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.actions.PartEventAction;

/**
 * Action that opens the find dialog for the active part, or reactivates
 * the dialog if it is already open.
 */
public class FindAction extends PartEventAction{
    /**
     * Static, so all FindAction instances share one dialog.
     */
    static FindDialog findDialog;

    public FindAction(String text) {
        super(text);
    }

    /**
     * @see org.eclipse.jface.action.IAction#run()
     */
    public void run() {
       
        IWorkbenchPart part = getActivePart();

        if (part == null) {
            return;
        }
        
        // An open dialog is reused and keeps the part it was created for. A new one is bound to
        // the current active part.
        if(findDialog != null && findDialog.getShell()!=null && !findDialog.getShell().isDisposed())
        {
        	findDialog.getShell().setActive();
        	findDialog.getShell().setFocus();
        }
        else{		
	        findDialog = new FindDialog(part.getSite().getShell(),"Find",part);
	        findDialog.open();
        }
    }
}
