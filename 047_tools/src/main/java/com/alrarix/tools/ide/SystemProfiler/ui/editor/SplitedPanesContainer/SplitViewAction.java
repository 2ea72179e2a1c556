package com.alrarix.tools.ide.SystemProfiler.ui.editor.SplitedPanesContainer;

import com.alrarix.tools.ide.SystemProfiler.ui.editor.SystemProfilerEditor;

import org.eclipse.jface.action.Action;

public class SplitViewAction extends Action {

	/**
	 * SplitViewAction
	 * 
	 * @param text
	 */
	public SplitViewAction(String text) {
		super(text);
	}

	/**
	 * run
	 */
	public void run() {
		super.run();
		// The action's label is passed as the split kind.
		SystemProfilerEditor.getActiveEditor().splitView(getText());
	}

}
