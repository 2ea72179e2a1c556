/*
 * Toolbar action that calls selectNextEvent(true) on the current pane's info, labelled as moving
 * within the owner selection; it does nothing without a pane.
 */
package com.alrarix.tools.ide.SystemProfiler.ui.actions;

import com.alrarix.tools.ide.SystemProfiler.ui.SystemProfilerUIPlugin;
import com.alrarix.tools.ide.SystemProfiler.ui.panes.PaneInfo;

public class NextSelectedEventAction extends AbstractMoveSelectedEventAction {

	public NextSelectedEventAction() {
		super(SystemProfilerUIPlugin.getDefault().getImageRegistry()
				.getDescriptor("NEXT_SEL_EVENT"),
				"Scroll to next event in owner selection");
	}

	public void run() {
		PaneInfo info = getCurrentPaneInfo();
		if (info != null)
			info.selectNextEvent(true);
	}
}
