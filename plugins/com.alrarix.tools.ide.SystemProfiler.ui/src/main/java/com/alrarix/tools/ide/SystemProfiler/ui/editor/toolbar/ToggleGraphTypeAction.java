package com.alrarix.tools.ide.SystemProfiler.ui.editor.toolbar;

import com.alrarix.tools.ide.SystemProfiler.ui.editor.SystemProfilerEditorUIModel;
import com.alrarix.tools.ide.SystemProfiler.ui.panes.PaneInfo;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.PlatformUI;

/** An action for switching the active pane to the next graph type
 * @see PaneInfo
 */
public class ToggleGraphTypeAction extends Action {

    /**Creates a new action for changing the active pane's graph type to the next available type  */
    public ToggleGraphTypeAction() {
    	// Only a tooltip is set here; there is no text or image.
    	setToolTipText("Toggle Graph Type");
    }
    
    /** On run uses the {@link PaneInfo} in order to change the graph type  */
    @Override
    public void run() {
    	
        // Uses the active part, so the action does nothing when the focused part has no profiler
        // model.
        SystemProfilerEditorUIModel lModel = SystemProfilerEditorUIModel.getUIModel(PlatformUI
                .getWorkbench().getActiveWorkbenchWindow().getActivePage().getActivePart());
        if (lModel == null) {
        	return;
        }
        
        PaneInfo lPane = lModel.getActivePaneInfo();
        if (lPane == null) {
        	return;
        }
        
        // Apply the new graph type to the current active chart
        int graphType = lPane.getCurrentPane().getGraphType();
        // The next type is the current one plus one; for example, 2 becomes 3. No upper bound is
        // applied here.
        lPane.setGraphType(++graphType);
    }
   
}
