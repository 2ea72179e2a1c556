/*
 * Toolbar action that calls ownerNextEvent on the current pane's info, using the
 * NEXT_EVENT_BY_OWNER image; it does nothing without a pane.
 */
package com.alrarix.tools.ide.SystemProfiler.ui.actions;

import com.alrarix.tools.ide.SystemProfiler.ui.SystemProfilerUIPlugin;
import com.alrarix.tools.ide.SystemProfiler.ui.panes.PaneInfo;

public class NextEventByOwnerAction extends AbstractMoveSelectedEventAction {

	public NextEventByOwnerAction() {
		super(SystemProfilerUIPlugin.getDefault().getImageRegistry()
				.getDescriptor("NEXT_EVENT_BY_OWNER"),
				"Scroll to next event by owner");
	}

	public void run() {
		PaneInfo info = getCurrentPaneInfo();
		if (info != null)
			info.ownerNextEvent();
	}

}
