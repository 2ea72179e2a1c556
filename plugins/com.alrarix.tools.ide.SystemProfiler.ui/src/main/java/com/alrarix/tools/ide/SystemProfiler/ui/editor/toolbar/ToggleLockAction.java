/*
 * Toolbar action that flips the lock flag of the pane info in the active stacked container of the
 * current profiler editor. After each run it sets its checked state back to false.
 */
package com.alrarix.tools.ide.SystemProfiler.ui.editor.toolbar;

import com.alrarix.tools.ide.SystemProfiler.ui.SystemProfilerUIPlugin;
import com.alrarix.tools.ide.SystemProfiler.ui.editor.SystemProfilerEditor;
import com.alrarix.tools.ide.SystemProfiler.ui.editor.SystemProfilerEditorUIModel;

import org.eclipse.jface.action.Action;

public class ToggleLockAction extends Action {
	public ToggleLockAction(String string) {
		super(string);
	}

	SystemProfilerEditor	editor	= null;

	public ToggleLockAction() {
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
		// Reads the current lock flag and stores its negation, so a locked pane becomes unlocked
		// and an unlocked one becomes locked; the UI model is looked up again for each part.
		SystemProfilerEditorUIModel.getUIModel(editor).getActiveStackedPaneContainer().getPaneInfo().setInfoLocked(!SystemProfilerEditorUIModel.getUIModel(editor).getActiveStackedPaneContainer().getPaneInfo().isInfoLocked());
		// Clears the checked state after each run, so the lock flag is kept only on the pane info.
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
