/*
 * Applies the preset named by this action's own label to the active pane of the active profiler
 * editor, and does nothing when there is no editor model or active pane.
 */
package com.alrarix.tools.ide.SystemProfiler.ui.editor;

import com.alrarix.tools.ide.SystemProfiler.ui.panes.PaneInfo;

import org.eclipse.jface.action.Action;

public class PresetsAction extends Action {

	public PresetsAction(String title) {
		super(title);
	}
	
	public void run() {
		SystemProfilerEditorUIModel model = SystemProfilerEditorUIModel.getUIModel(SystemProfilerEditor.getActiveEditor());
		if (model == null) {
			return;
		}
		PaneInfo info = model.getActivePaneInfo();
		if (info == null) {
			return;
		}
		// The cycle window is read before the preset is set, and the same window is then handed
		// back to the event accessor.
		long start = info.getStartCycle();
		long end = info.getEndCycle();
		info.setPresets(getText());
		info.getEventAccessor().setCycles(start, end);
	}
}
