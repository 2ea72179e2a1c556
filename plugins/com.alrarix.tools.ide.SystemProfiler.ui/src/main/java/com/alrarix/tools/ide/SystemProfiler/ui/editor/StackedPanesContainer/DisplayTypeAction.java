/*
 * JFace action that, when run, has the active editor's UI model open a view in its panes
 * container, and logs any CoreException through the plugin rather than throwing it.
 */
package com.alrarix.tools.ide.SystemProfiler.ui.editor.StackedPanesContainer;

import com.alrarix.tools.ide.SystemProfiler.ui.SystemProfilerUIPlugin;
import com.alrarix.tools.ide.SystemProfiler.ui.editor.SystemProfilerEditor;
import com.alrarix.tools.ide.SystemProfiler.ui.editor.SystemProfilerEditorUIModel;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.action.Action;

public class DisplayTypeAction extends Action
{

	public DisplayTypeAction( String name )
	{
		super( name );
	}

	/**
	 * The action's label doubles as the view name handed to the editor.
	 */
	public void run()
	{
		super.run();
		try {
			// The model is looked up on each run, so the view opens in whichever editor is active
			// when the action fires.
			SystemProfilerEditorUIModel.getUIModel(SystemProfilerEditor.getActiveEditor()).getSplitedPanesContainer().createView(getText());
		} catch (CoreException e) {
			SystemProfilerUIPlugin.getDefault().log(e);
		}
	}
}
