/*
 * Toolbar action that scrolls the active pane of the current profiler editor down by one page. The
 * pane is reached through the editor's UI model on each run, and setEditor records an editor and
 * switches the enabled state.
 */
package com.alrarix.tools.ide.SystemProfiler.ui.editor.toolbar;

import com.alrarix.tools.ide.SystemProfiler.ui.SystemProfilerUIPlugin;
import com.alrarix.tools.ide.SystemProfiler.ui.editor.SystemProfilerEditor;
import com.alrarix.tools.ide.SystemProfiler.ui.editor.SystemProfilerEditorUIModel;

import org.eclipse.jface.action.Action;

public class ScrollPageDownAction extends Action {
	SystemProfilerEditor	editor	= null;

	public ScrollPageDownAction() {
		super();
		setImageDescriptor(SystemProfilerUIPlugin.getDefault().getImageRegistry().getDescriptor("ARROW_PAGE_DOWN"));
		this.setToolTipText("Scroll down by one page");
	}

	/**
	 * Returns quietly when no profiler editor is active, so the button then has no effect.
	 */
	public void run() {
		super.run();
		SystemProfilerEditor editor = SystemProfilerEditor.getActiveEditor();
		if (editor == null) {
			return;
		}
		SystemProfilerEditorUIModel.getUIModel(editor).getActivePaneInfo().pageDown();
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
