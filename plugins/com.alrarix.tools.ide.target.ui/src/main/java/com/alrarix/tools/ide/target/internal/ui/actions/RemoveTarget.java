/*
 * Deletes the target connections behind the selected elements after asking the user to confirm
 * each one. run reduces the selection to distinct connections and passes them to deleteMany.
 * deleteMany shows a ConfirmDeleteDialog for each target until Yes to All is chosen, then removes
 * each confirmed target in a fixed sequence. The dialog adds a pair of radio buttons whose choice
 * decides whether the configuration's associated files are deleted as well. selectionChanged
 * enables the action when the first target data element in the selection is a system.
 */
package com.alrarix.tools.ide.target.internal.ui.actions;

import com.alrarix.tools.ide.target.core.ITargetConnection;
import com.alrarix.tools.ide.target.core.TargetCorePlugin;
import com.alrarix.tools.ide.target.core.model.ITargetDataElement;
import com.alrarix.tools.ide.target.core.model.ITargetElement;
import com.alrarix.tools.ide.target.core.model.SystemHelper;
import com.alrarix.tools.ide.target.internal.ui.TargetUIPlugin;

import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.actions.SelectionProviderAction;

public class RemoveTarget extends SelectionProviderAction {

	ISelection selection = null;
	
	/**
	 * Confirmation dialog with a keep/delete radio pair; deleteContents records the choice and
	 * starts false to match the preselected keep button.
	 */
	static class ConfirmDeleteDialog extends MessageDialog {
	  boolean deleteContents = false;

	    public ConfirmDeleteDialog(Shell parentShell, String dialogTitle, Image dialogTitleImage, String dialogMessage,
	            int dialogImageType, String[] dialogButtonLabels,
	            int defaultIndex) {
	    
	        super(parentShell, dialogTitle, dialogTitleImage, dialogMessage,
						dialogImageType, dialogButtonLabels, defaultIndex);
	        
	    }
	    protected Control createCustomArea(Composite parent) {
	        
	 		Composite comp = new Composite(parent, SWT.NONE);
			comp.setLayout(new GridLayout());

			final Button remove = new Button(comp, SWT.RADIO);
			remove.setText("Also delete any associated file(s) with this target?"); //$NON-NLS-1$

			Button keep = new Button(comp, SWT.RADIO);
			keep.setText("Do not delete other files"); //$NON-NLS-1$
            keep.setSelection(true);

			// One listener serves both buttons: each selection event sets deleteContents to
			// whether it came from the remove button.
			Listener listener = new Listener() {
				public void handleEvent(Event e) {
					if (e.widget instanceof Button) {
						deleteContents = (e.widget == remove);
					}
				}
			};
			keep.addListener(SWT.Selection, listener);
			remove.addListener(SWT.Selection, listener);
	        
	        return comp;
	    }
	    
	    public boolean getDelete() {
	        return deleteContents;
	    }
	    
	    protected void buttonPressed(int buttonId) {
	        // The return code is the index of the pressed button label, so in the four-button form
	        // Yes to All returns 1.
	        setReturnCode(buttonId);
	        close();
	    }
	}

	public RemoveTarget(ISelectionProvider provider) {
		super(provider, "Delete"); //$NON-NLS-1$
	}
	
	public static void delete(ITargetConnection connection) {
	    // A single connection always gets the two-button Yes/No dialog.
	    deleteMany(new ITargetConnection[] { connection });
	}
	
	public static void deleteMany(ITargetConnection[] connections) {
	    // Null or empty input returns before any dialog is shown.
	    if (connections == null || connections.length == 0)
	        return;
		// isYesToAll suppresses the dialog for every later target, and lastDeleteChoice carries
		// the radio choice from the last dialog shown to those targets.
		boolean isYesToAll = false;
		boolean lastDeleteChoice = false;
	        for (int i=0;i<connections.length;i++) {
			String[] labels;
			String message;
			if (connections.length == 1) {
				labels = new String[] { "Yes", "No" }; //$NON-NLS-1$ //$NON-NLS-2$
				message = "Are you sure you want to delete target '" + connections[i].getName() + "'"; //$NON-NLS-1$ //$NON-NLS-2$
			} else {
				labels = new String[] { "Yes", "Yes to All", "No", "Cancel" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				message = "Are you sure you want to delete target '" + connections[i].getName() + "'"; //$NON-NLS-1$ //$NON-NLS-2$
			}
			if (!isYesToAll) {
			    ConfirmDeleteDialog mDiag = new ConfirmDeleteDialog(TargetUIPlugin.getDefault().getWorkbench()
                    .getActiveWorkbenchWindow().getShell(), "Confirm Delete", //$NON-NLS-1$
                    null, // accept
                    // the
                    // default
                    // window
                    // icon
                    message, MessageDialog.QUESTION, labels, 0);
                mDiag.setBlockOnOpen(true);
                int ret = mDiag.open();
				// With Yes/No, anything but Yes ends the whole operation. With four buttons, 0
				// deletes this target, 1 also deletes all later ones without asking, 2 skips to
				// the next target, and 3 or a negative code stops. For targets A, B, C answered
				// Yes, No, Cancel, only A is deleted.
				if (labels.length == 2) {
				    if (ret != 0) return;
				} else {
				    if (ret == 1) {
					    isYesToAll = true;
					} else if (ret == 2) {
					    continue;
					} else if (ret == 3 || ret < 0) {
					    return;
					}
				}
				// Read after the dialog closes; the field keeps its value after the widgets are
				// disposed.
				lastDeleteChoice = mDiag.getDelete();
	        }
	        // Order: disconnect, tell the target state listeners, unregister, delete the configuration,
	        // then delete the workspace project with the same name. An error skips the remaining steps
	        // for this target only.
	        try {
	                connections[i].disconnect(new NullProgressMonitor());
	                TargetCorePlugin.notifyTargetListeners(connections[i], null, connections[i].getName());
	                TargetCorePlugin.getDefault().getTargetRegistry().removeTarget(
	                        connections[i]);
	                connections[i].getTargetConfiguration().delete(lastDeleteChoice, new NullProgressMonitor());
	                // Removes the workspace project of the same name, leaving its content on disk
	                // (first argument false), with force set.
	                ResourcesPlugin.getWorkspace().getRoot().getProject(connections[i].getName())
	                        .delete(false, true, new NullProgressMonitor());
	        } catch (CoreException e) {
	            TargetUIPlugin.errorDialog(TargetUIPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow().getShell(),
	                    "Error", "Error Deleting Target", e); //$NON-NLS-1$ //$NON-NLS-2$
	        }
	        }
	}

	public void run() {
	    ArrayList targetList = new ArrayList();
	    for (Iterator it = getStructuredSelection().iterator();it.hasNext();) {
	        Object sel = it.next();
	        if (!(sel instanceof ITargetDataElement)) continue;
            // Elements without a system are skipped, and each connection is listed once.
            ITargetDataElement sd = SystemHelper.getSystem((ITargetDataElement) sel);
            if (sd == null) continue;
            ITargetConnection conn = sd.getTargetModel().getConnection();
            if (!targetList.contains(conn)) targetList.add(conn);
	    }
	    deleteMany((ITargetConnection[])targetList.toArray(new ITargetConnection[targetList.size()]));
	}

	public void selectionChanged(IStructuredSelection selection) {
		boolean foundOne = false;
        for (Iterator it = selection.iterator(); it.hasNext();) {
            Object sel = it.next();
            if (sel instanceof ITargetDataElement) {
                // Only the first target data element decides: a system followed by a process
                // enables the action, while a process followed by a system disables it.
                foundOne = ((ITargetDataElement) sel).getType() == ITargetElement.TYPE_SYS;
                break;
            }
        }
        setEnabled(foundOne);
	}

}
