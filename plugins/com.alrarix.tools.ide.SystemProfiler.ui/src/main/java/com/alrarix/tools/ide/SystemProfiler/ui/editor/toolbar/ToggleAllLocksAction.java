/*
 * Toolbar action that toggles the locks of every split pane in the current profiler editor through
 * its split-panes container. After each run it sets its checked state back to false.
 */
package com.alrarix.tools.ide.SystemProfiler.ui.editor.toolbar;

import com.alrarix.tools.ide.SystemProfiler.ui.SystemProfilerUIPlugin;
import com.alrarix.tools.ide.SystemProfiler.ui.editor.SystemProfilerEditor;
import com.alrarix.tools.ide.SystemProfiler.ui.editor.SystemProfilerEditorUIModel;

import org.eclipse.jface.action.Action;

public class ToggleAllLocksAction extends Action {
	public ToggleAllLocksAction(String string) {
		super(string);
	}

	SystemProfilerEditor	editor	= null;

	public ToggleAllLocksAction() {
		super();
		setImageDescriptor(SystemProfilerUIPlugin.getDefault().getImageRegistry().getDescriptor("LOCK_IMAGE"));
		this.setToolTipText("Toggle Display Lock");
		this.setChecked(false);
	}

	/**
	 * Does nothing when no profiler editor is active.
	 */
	public void run() {
		super.run();
		SystemProfilerEditor editor = SystemProfilerEditor.getActiveEditor();
		if (editor == null) {
			return;
		}
		SystemProfilerEditorUIModel.getUIModel(editor).getSplitedPanesContainer().toggleAllLocks();
		// Clears the checked state after each run, so the button keeps no on or off state of its
		// own.
		this.setChecked(false);
	}

	/**
	 * A null editor disables the action; any other editor enables it.
	 */
	public void setEditor(SystemProfilerEditor editor2) {
		this.editor = editor2;
		if (editor2 == null) {
			this.setEnabled(false);
		} else {
			this.setEnabled(true);
		}
	}

}
