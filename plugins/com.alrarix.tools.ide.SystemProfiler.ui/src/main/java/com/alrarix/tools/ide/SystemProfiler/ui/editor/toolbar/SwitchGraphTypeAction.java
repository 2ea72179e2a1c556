package com.alrarix.tools.ide.SystemProfiler.ui.editor.toolbar;

import com.alrarix.tools.ide.SystemProfiler.ui.editor.SystemProfilerEditorUIModel;
import com.alrarix.tools.ide.SystemProfiler.ui.panes.PaneInfo;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.PlatformUI;

/** An action for triggering a graph type change for a specific pane from the toolbar
 * 
 */
public class SwitchGraphTypeAction extends Action {

    /** <b>values:</b> Graph type id for the new graph that should be used for this pane */ 
    private int graphType;
    
    /**
     * Kept only to build the action id.
     */
    private String name;
    
    /** <b>values:</b> New graph type name
     * @param type New graph type id
     */
    public SwitchGraphTypeAction(String name,int type) {
    	super(name);
    	// The type is passed unchanged to setGraphType; no range check is done here.
    	graphType = type;
    	this.name = name;
    }
    
    /** On run sets the graph type
     * @see PaneInfo#setGraphType(int) For more details 
     */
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
        lPane.setGraphType(graphType);
    }
    
    @Override
    public String getId(){
    	// The id is derived from the name; for example, a name of "Bar" gives
    	// "com.alrarix.tools.ide.SystemProfiler.ui.chart.Bar". Two actions with the same name share an
    	// id.
    	return "com.alrarix.tools.ide.SystemProfiler.ui.chart." + name;
    }
}
