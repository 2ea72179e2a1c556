package com.alrarix.tools.ide.SystemProfiler.ui.editor.StackedPanesContainer;

import com.alrarix.tools.ide.SystemProfiler.ui.editor.SystemProfilerEditor;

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
		SystemProfilerEditor.getActiveEditor().createView(getText());
	}
}
