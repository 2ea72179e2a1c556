/*
 * Toolbar action that zooms the active editor's active pane in through the inherited zoomIn. A
 * selected range becomes the visible range, a selected point gets a view half as wide around it,
 * and with no selection the current view is halved around its middle. It does nothing when the
 * editor has no UI model or no active pane.
 */
package com.alrarix.tools.ide.SystemProfiler.ui.actions;

import com.alrarix.tools.ide.SystemProfiler.ui.SystemProfilerUIPlugin;
import com.alrarix.tools.ide.SystemProfiler.ui.editor.SystemProfilerEditorUIModel;
import com.alrarix.tools.ide.SystemProfiler.ui.panes.PaneInfo;

import org.eclipse.ui.PlatformUI;

public class ZoomInAction extends ZoomAction {

    public ZoomInAction( ) 
    {
    	super("Zoom In");
    	
        setImageDescriptor(SystemProfilerUIPlugin.getDefault().getImageRegistry().getDescriptor("ZOOM_IN"));
        setToolTipText("Zoom In");
    }


    public void run() 
    {
        // Looks up the active editor rather than the active part used by the inherited run.
        SystemProfilerEditorUIModel model = SystemProfilerEditorUIModel.getUIModel(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor());

        if ( model == null )
            return;

        PaneInfo info = model.getActivePaneInfo();
        
        if ( info == null )
            return;
        
        zoomIn(info);
    }    
}
