/*
 * Base JFace action that takes its image and tooltip at construction and gives subclasses a way to
 * look up the pane info of the active profiler editor.
 */
package com.alrarix.tools.ide.SystemProfiler.ui.actions;

import com.alrarix.tools.ide.SystemProfiler.ui.editor.SystemProfilerEditor;
import com.alrarix.tools.ide.SystemProfiler.ui.editor.SystemProfilerEditorUIModel;
import com.alrarix.tools.ide.SystemProfiler.ui.panes.PaneInfo;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;

public class AbstractMoveSelectedEventAction extends Action
{
    public AbstractMoveSelectedEventAction (ImageDescriptor imageDescriptor, String tooltip)
    {
        super ();
        
        setImageDescriptor (imageDescriptor);
        setToolTipText (tooltip);
    }
    
    /**
     * Returns null when the active editor has no UI model, so callers must check the result before
     * using it.
     */
    protected PaneInfo getCurrentPaneInfo ()
    {
        SystemProfilerEditorUIModel model = SystemProfilerEditorUIModel.getUIModel (SystemProfilerEditor.getActiveEditor());
        if (model != null)
            return model.getActivePaneInfo();
        
        return null;
    }
}
