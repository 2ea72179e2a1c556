/*
 * Action that closes the current stack of panes in the active profiler editor's split container,
 * using the close image registered with the plugin and a fixed tooltip.
 */
package com.alrarix.tools.ide.SystemProfiler.ui.editor.StackedPanesContainer;

import com.alrarix.tools.ide.SystemProfiler.ui.SystemProfilerUIPlugin;
import com.alrarix.tools.ide.SystemProfiler.ui.editor.SystemProfilerEditor;
import com.alrarix.tools.ide.SystemProfiler.ui.editor.SystemProfilerEditorUIModel;

import org.eclipse.jface.action.Action;

public class CloseStackAction extends Action
{
	public CloseStackAction() {
		// The image comes from the plugin's image registry under this key, which returns null if
		// nothing is registered under it.
		setImageDescriptor(SystemProfilerUIPlugin.getDefault().getImageRegistry().getDescriptor("DISPLAY_CLOSE_IMAGE"));
		setToolTipText("Close the current display");
	}

	public void run()
	{
		super.run();
		// Without an active editor there is no container to close, so the action does nothing.
		SystemProfilerEditor editor= SystemProfilerEditor.getActiveEditor();
		 if(editor == null) return;
		 SystemProfilerEditorUIModel.getUIModel(editor).getSplitedPanesContainer().closeCurrentStack();
	}
}
