/*
 * Toolbar action that pages the active stack of the current profiler editor one page to the left
 * through its pane's event accessor. Each run looks up the active editor again, while setEditor
 * only records an editor and switches the enabled state.
 */
package com.alrarix.tools.ide.SystemProfiler.ui.editor.toolbar;

import com.alrarix.tools.ide.SystemProfiler.ui.SystemProfilerUIPlugin;
import com.alrarix.tools.ide.SystemProfiler.ui.editor.SystemProfilerEditor;

import org.eclipse.jface.action.Action;

public class ScrollPageLeftAction extends Action {
	SystemProfilerEditor	editor	= null;

	public ScrollPageLeftAction() {
		super();
		setImageDescriptor(SystemProfilerUIPlugin.getDefault().getImageRegistryEx().getImageDescriptor("ARROW_PAGE_LEFT"));
		this.setToolTipText("Scroll left by one page");
	}

	/**
	 * Returns quietly when no profiler editor is active, so pressing the button then has no
	 * effect.
	 */
	public void run() {
		super.run();
		SystemProfilerEditor editor = SystemProfilerEditor.getActiveEditor();
		if (editor == null) {
			return;
		}
		editor.getActiveStack().getPaneInfo().getEventAccessor().pageLeft();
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
