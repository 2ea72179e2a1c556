/*
 * Holds a zoom factor given at construction and, when run, passes it to the editor that is active
 * at that moment.
 */
package com.alrarix.tools.ide.SystemProfiler.ui.editor.StackedPanesContainer;

import com.alrarix.tools.ide.SystemProfiler.ui.editor.SystemProfilerEditor;

import org.eclipse.jface.action.Action;

/**
 * Action to request an editor zoom.
 */
public class ZoomAction extends Action
{
	private float zoomValue;
	
	public ZoomAction(String string, float value)
	{
		super(string);
		zoomValue = value;
	}
	
	public void run()
	{
		super.run();
	
		// The editor is fetched on every run rather than stored, so the target is whatever
		// getActiveEditor returns at that time.
		SystemProfilerEditor.getActiveEditor().zoom(zoomValue);
	}

}
