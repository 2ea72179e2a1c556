/*
 * Toolbar action that calls selectNextEvent on the current pane's info, using the NEXT_EVENT
 * image; it does nothing without a pane.
 */
package com.alrarix.tools.ide.SystemProfiler.ui.actions;

import com.alrarix.tools.ide.SystemProfiler.ui.SystemProfilerUIPlugin;
import com.alrarix.tools.ide.SystemProfiler.ui.panes.PaneInfo;

public class NextEventAction extends AbstractMoveSelectedEventAction {
	public NextEventAction() {
		super(SystemProfilerUIPlugin.getDefault().getImageRegistry()
				.getDescriptor("NEXT_EVENT"),
				"Scroll right by one event");
	}

	public void run() {
		PaneInfo info = getCurrentPaneInfo();
		if (info != null)
			info.selectNextEvent();
	}
}
