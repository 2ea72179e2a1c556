/*
 * Toggles the split-pane orientation of the active profiler editor between SWT horizontal and
 * vertical. The class is both a JFace Action and an editor action delegate. The delegate's
 * run(IAction) forwards to run(), which finds the UI model from the workbench's active part each
 * time it runs, so the class keeps no editor state and setActiveEditor and selectionChanged have
 * nothing to do.
 */
package com.alrarix.tools.ide.SystemProfiler.ui.editor.actions;

import com.alrarix.tools.ide.SystemProfiler.ui.SystemProfilerUIPlugin;
import com.alrarix.tools.ide.SystemProfiler.ui.editor.SplitedPanesContainer.SplitedPanesContainer;
import com.alrarix.tools.ide.SystemProfiler.ui.editor.SystemProfilerEditorUIModel;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.SWT;
import org.eclipse.ui.IEditorActionDelegate;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;

/** The action for toggling the orientation of the split panes container between horizontal and vertical
 */
public class ChangeSplitOrientationAction extends Action implements IEditorActionDelegate {

    public ChangeSplitOrientationAction() {
        super();
        // The descriptor is fetched from the UI plugin's shared image registry by string key;
        // JFace returns null for a key that was never registered.
        setImageDescriptor(SystemProfilerUIPlugin.getDefault().getImageRegistry().getDescriptor("ARROW_BOTTOM"));
        setToolTipText("Scroll to the bottom og the element list");
    }
    
    @Override
    public void run() {
        // The model is resolved from whatever part is active when the action fires; when no model
        // comes back, the action does nothing.
        SystemProfilerEditorUIModel lModel = SystemProfilerEditorUIModel
                .getUIModel(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActivePart());
        if (lModel == null) {
            return;
        }
        SplitedPanesContainer lContainer = lModel.getSplitedPanesContainer();
        if (lContainer == null){
        	return;
        }
        
        // Only SWT.HORIZONTAL maps to vertical, and any other value maps to horizontal: HORIZONTAL
        // becomes VERTICAL, VERTICAL becomes HORIZONTAL.
        int lNewOrientation = (lContainer.getOrientation() == SWT.HORIZONTAL)?SWT.VERTICAL:SWT.HORIZONTAL;
        lContainer.setOrientation(lNewOrientation);
    }

    /* (non-Javadoc)
     * @see org.eclipse.ui.IActionDelegate#run(org.eclipse.jface.action.IAction)
     */
    public void run(IAction action) {
        // The proxy action passed by the workbench is ignored and the shared run() does the work.
        run();

    }

    /* (non-Javadoc)
     * @see org.eclipse.ui.IEditorActionDelegate#setActiveEditor(org.eclipse.jface.action.IAction, org.eclipse.ui.IEditorPart)
     */
    public void setActiveEditor(IAction action, IEditorPart targetEditor) {
        // Nothing to do
    }

    /* (non-Javadoc)
     * @see org.eclipse.ui.IActionDelegate#selectionChanged(org.eclipse.jface.action.IAction, org.eclipse.jface.viewers.ISelection)
     */
    public void selectionChanged(IAction action, ISelection selection) {
        // Nothing to do
    }

}
