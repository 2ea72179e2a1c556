package com.alrarix.tools.ide.SystemProfiler.ui.editor.toolbar;

import com.alrarix.tools.ide.SystemProfiler.ui.editor.StackedPanesContainer.StackedPanesContainer;
import com.alrarix.tools.ide.SystemProfiler.ui.editor.SystemProfilerEditorUIModel;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.PlatformUI;

/** An action for triggering a new view creation using specific view id.
 */
public class DisplayTypeAction extends Action {

    /**
     * Creates an action for the specific view id
     * @param id The view id for the view that should be created
     */
    public DisplayTypeAction(String id) {
    	// The id doubles as the action text, and run() passes that text to createView.
    	super(id);
    }
    
    @Override
    public void run() {
    	
        // Looks up the active editor rather than the active part, so the action still targets the
        // editor while another view has focus.
        SystemProfilerEditorUIModel lModel = SystemProfilerEditorUIModel.getUIModel(PlatformUI
                .getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor());
        if (lModel == null) {
        	return;
        }
        
        StackedPanesContainer lContainer = lModel.getActiveStackedPaneContainer();
        if (lContainer == null){
        	return;
        }
        
        try{        	
        	lContainer.createView(getText());
        }catch(Exception e){
        	// a view that cannot be created in the active container is ignored
        }
    }
   
    
    
}
