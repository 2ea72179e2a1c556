/*
 * Menu action that, when run, passes its own label as the preset name to the active stack's pane
 * info.
 */
package com.alrarix.tools.ide.SystemProfiler.ui.editor;

import org.eclipse.jface.action.Action;

public class PresetsAction extends Action {
	public PresetsAction(String name) {
		super(name);
	}

	public void run() {
		SystemProfilerEditor spei = SystemProfilerEditor.getActiveEditor();
		spei.getActiveStack().getPaneInfo().setPresets(getText());
	}
}
