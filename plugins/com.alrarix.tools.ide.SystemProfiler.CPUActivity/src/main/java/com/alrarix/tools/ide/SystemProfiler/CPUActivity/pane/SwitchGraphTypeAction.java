/*
 * Action that switches the graph type of the CPU activity pane currently on screen. run finds the
 * active profiler editor, takes the current pane from its UI model and passes the stored graph
 * type to that pane.
 */
package com.alrarix.tools.ide.SystemProfiler.CPUActivity.pane;

import com.alrarix.tools.ide.SystemProfiler.ui.editor.SystemProfilerEditor;
import com.alrarix.tools.ide.SystemProfiler.ui.editor.SystemProfilerEditorUIModel;
import com.alrarix.tools.ide.SystemProfiler.ui.panes.ISystemProfilerPane;

import org.eclipse.jface.action.Action;

public class SwitchGraphTypeAction extends Action
{
	/**
	 * Passed unchanged to setGraphType every time the action runs.
	 */
	private int graphType;

	public SwitchGraphTypeAction(String name, int graphType)
	{
		super(name);
		this.graphType = graphType;
	}

	public void run()
	{
		super.run();
		SystemProfilerEditor editor = SystemProfilerEditor.getActiveEditor();
		// With no active editor there is no pane to update, so the action does nothing.
		if (editor != null)
		{
			ISystemProfilerPane pane =
				SystemProfilerEditorUIModel.getUIModel(editor).getActivePaneInfo().getCurrentPane();
			// Panes of other kinds are left alone.
			if (pane instanceof CPUActivityPane)
			{
				((CPUActivityPane)pane).setGraphType(graphType);
			}
		}
	}
}
