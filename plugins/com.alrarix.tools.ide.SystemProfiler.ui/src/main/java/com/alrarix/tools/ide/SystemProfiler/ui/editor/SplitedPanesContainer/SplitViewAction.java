/*
 * JFace action that, when run, splits the panes of the currently active profiler editor, using its
 * own label text to choose the split.
 */
package com.alrarix.tools.ide.SystemProfiler.ui.editor.SplitedPanesContainer;

import com.alrarix.tools.ide.SystemProfiler.ui.SystemProfilerUIPlugin;
import com.alrarix.tools.ide.SystemProfiler.ui.editor.SystemProfilerEditor;
import com.alrarix.tools.ide.SystemProfiler.ui.editor.SystemProfilerEditorUIModel;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.action.Action;

public class SplitViewAction extends Action {

	/**
	 * SplitViewAction
	 * 
	 * @param text
	 */
	public SplitViewAction(String text) {
		// Changing this label also changes the split that run requests.
		super(text);
	}

	/**
	 * run
	 */
	public void run() {
		super.run();
		// The action's label is passed as the split kind.
		try {
			// The active editor is looked up on each run, not at construction.
			SystemProfilerEditorUIModel.getUIModel(SystemProfilerEditor.getActiveEditor()).getSplitedPanesContainer().splitView(getText());
		} catch (CoreException e) {
			// A CoreException is logged through the plugin instead of being thrown to the caller.
			SystemProfilerUIPlugin.getDefault().log(e);
		}
	}

}
