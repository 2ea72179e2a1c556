/*
 * Check-box action that toggles the info-locked flag of the active stack's pane in the active
 * editor's split container.
 */
package com.alrarix.tools.ide.SystemProfiler.ui.editor.SplitedPanesContainer;

import com.alrarix.tools.ide.SystemProfiler.ui.editor.SystemProfilerEditor;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;

public class LockStackAction extends Action {

	/**
	 * LockStackAction
	 * 
	 * @param text
	 * @param style
	 */
	public LockStackAction(String text, int style) {
		super(text, style);
	}

	/**
	 * LockStackAction
	 * 
	 * @param style
	 */
	public LockStackAction(int style) {
		super(null, style);
	}

	/**
	 * LockStackAction
	 */
	public LockStackAction() {
		super(null, IAction.AS_CHECK_BOX);
	}

	/**
	 * run
	 */
	public void run() {
		super.run();
		// The flag is read and then written back as its negation, so each run flips it; the
		// action's own checked state is not consulted.
		boolean locked = SystemProfilerEditor.getActiveEditor()
				.getSplitedContainer().getActiveStack().getPaneInfo()
				.isInfoLocked();
		SystemProfilerEditor.getActiveEditor().getSplitedContainer()
				.getActiveStack().getPaneInfo().setInfoLocked(!locked);
	}
}
