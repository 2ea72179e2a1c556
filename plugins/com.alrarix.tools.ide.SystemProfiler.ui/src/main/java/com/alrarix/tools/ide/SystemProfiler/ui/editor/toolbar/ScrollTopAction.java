/*
 * Toolbar action that scrolls the active pane of the current profiler editor back to its first
 * element. The pane is reached through the editor's UI model on each run, and setEditor records an
 * editor and switches the enabled state.
 */
package com.alrarix.tools.ide.SystemProfiler.ui.editor.toolbar;

import com.alrarix.tools.ide.SystemProfiler.ui.SystemProfilerUIPlugin;
import com.alrarix.tools.ide.SystemProfiler.ui.editor.SystemProfilerEditor;
import com.alrarix.tools.ide.SystemProfiler.ui.editor.SystemProfilerEditorUIModel;

import org.eclipse.jface.action.Action;

public class ScrollTopAction extends Action {
	SystemProfilerEditor	editor	= null;

	public ScrollTopAction() {
		super();
		setImageDescriptor(SystemProfilerUIPlugin.getDefault().getImageRegistry().getDescriptor("ARROW_TOP"));
		this.setToolTipText("Scroll to the top of the element list");
	}

	/**
	 * Index 0 is the first element, so each run puts the start of the list at the top, whatever
	 * the current position is.
	 */
	public void run() {
		super.run();
		SystemProfilerEditor editor = SystemProfilerEditor.getActiveEditor();
		if (editor == null) {
			return;
		}
		SystemProfilerEditorUIModel.getUIModel(editor).getActivePaneInfo().setTopElementIndex(0);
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
