/*
 * Toolbar action that zooms the active editor's active pane out through the inherited zoomOut,
 * doubling the visible width around a selected point, a selected range's middle or the view's
 * middle. For view 1000..2000 and point 1200 the new range is 200..2200, then clipped to the trace
 * bounds. It does nothing without a UI model or active pane.
 */
package com.alrarix.tools.ide.SystemProfiler.ui.actions;

import com.alrarix.tools.ide.SystemProfiler.ui.SystemProfilerUIPlugin;
import com.alrarix.tools.ide.SystemProfiler.ui.editor.SystemProfilerEditorUIModel;
import com.alrarix.tools.ide.SystemProfiler.ui.panes.PaneInfo;

import org.eclipse.ui.PlatformUI;

public class ZoomOutAction extends ZoomAction {

    public ZoomOutAction( ) 
    {
    	super("Zoom Out");
        setImageDescriptor(SystemProfilerUIPlugin.getDefault().getImageRegistry().getDescriptor("ZOOM_OUT"));
        setToolTipText("Zoom Out");
    }


    public void run() 
    {
        // Uses the active editor, not the active part that the inherited run reads.
        SystemProfilerEditorUIModel model = SystemProfilerEditorUIModel.getUIModel(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor());

        if ( model == null )
            return;

        PaneInfo info = model.getActivePaneInfo();
        
        if ( info == null )
            return;

        zoomOut(info);
    }    
}
