/*
 * Toolbar action that moves the selection in the active pane of the current profiler editor back
 * by one event. The pane is reached through the editor's UI model on each run, and setEditor
 * records an editor and switches the enabled state.
 */
package com.alrarix.tools.ide.SystemProfiler.ui.editor.toolbar;

import com.alrarix.tools.ide.SystemProfiler.ui.SystemProfilerUIPlugin;
import com.alrarix.tools.ide.SystemProfiler.ui.editor.SystemProfilerEditor;
import com.alrarix.tools.ide.SystemProfiler.ui.editor.SystemProfilerEditorUIModel;

import org.eclipse.jface.action.Action;

public class ScrollLeftAction extends Action {
	SystemProfilerEditor	editor	= null;

	public ScrollLeftAction() {
		super();
		setImageDescriptor(SystemProfilerUIPlugin.getDefault().getImageRegistry().getDescriptor("PREV_EVENT"));
		this.setToolTipText("Scroll left by one event");
	}

	/**
	 * Returns quietly when no profiler editor is active, so the selection only moves while an
	 * editor is open.
	 */
	public void run() {
		super.run();
		SystemProfilerEditor editor = SystemProfilerEditor.getActiveEditor();
		if (editor == null) {
			return;
		}
		SystemProfilerEditorUIModel.getUIModel(editor).getActivePaneInfo().selectPrevEvent();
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
