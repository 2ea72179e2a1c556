/*
 * Toolbar action that calls selectPrevEvent(true) on the current pane's info, labelled as moving
 * within the owner selection; it does nothing without a pane.
 */
package com.alrarix.tools.ide.SystemProfiler.ui.actions;

import com.alrarix.tools.ide.SystemProfiler.ui.SystemProfilerUIPlugin;
import com.alrarix.tools.ide.SystemProfiler.ui.panes.PaneInfo;

public class PrevSelectedEventAction extends AbstractMoveSelectedEventAction {

	public PrevSelectedEventAction() {
		super(SystemProfilerUIPlugin.getDefault().getImageRegistry()
				.getDescriptor("PREV_SEL_EVENT"),
				"Scroll to previous event in owner selection");
	}

	public void run() {
		PaneInfo info = getCurrentPaneInfo();
		if (info != null)
			info.selectPrevEvent(true);
	}
}
