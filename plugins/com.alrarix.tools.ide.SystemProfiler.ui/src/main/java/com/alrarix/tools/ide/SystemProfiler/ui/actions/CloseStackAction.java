/*
 * Closes the current display stack of the active editor's split pane container. When the action
 * was built with a target stack, that stack is given focus before the close call; when built
 * without one, only the close call runs. The action does nothing unless the active editor yields
 * both a UI model and a split container.
 */
package com.alrarix.tools.ide.SystemProfiler.ui.actions;

import com.alrarix.tools.ide.SystemProfiler.ui.SystemProfilerUIPlugin;
import com.alrarix.tools.ide.SystemProfiler.ui.editor.SplitedPanesContainer.SplitedPanesContainer;
import com.alrarix.tools.ide.SystemProfiler.ui.editor.StackedPanesContainer.StackedPanesContainer;
import com.alrarix.tools.ide.SystemProfiler.ui.editor.SystemProfilerEditorUIModel;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.PlatformUI;

/**
 * CloseStackAction - An action for closing the current display stack
 */
public class CloseStackAction extends Action
{
    public CloseStackAction (StackedPanesContainer targetStack)
    {
        super ();
        setImageDescriptor (SystemProfilerUIPlugin.getDefault().getImageRegistry().getDescriptor("DISPLAY_CLOSE_IMAGE"));
        setToolTipText ("Close the current display");
        
        fTargetStack = targetStack;
    }
    public CloseStackAction ()
    {
        this(null);
    }
    
    private StackedPanesContainer fTargetStack;
    
    public void run()
    {    
        // The UI model is looked up from the active editor at run time rather than stored, so the
        // action follows whichever editor is active when it runs.
        SystemProfilerEditorUIModel model = SystemProfilerEditorUIModel.getUIModel(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor());
        if (model == null)
            return;
        
        SplitedPanesContainer container = model.getSplitedPanesContainer();
        if (container == null)
            return;

        // Focus is set before closing so that the target stack is the current one when the
        // container closes it.
        if (fTargetStack != null)
            fTargetStack.setFocus (true);
        
        container.closeCurrentStack();
    }    
 
}
