/*
 * Toolbar action that calls ownerPrevEvent on the current pane's info, using the
 * PREV_EVENT_BY_OWNER image; it does nothing without a pane.
 */
package com.alrarix.tools.ide.SystemProfiler.ui.actions;

import com.alrarix.tools.ide.SystemProfiler.ui.SystemProfilerUIPlugin;
import com.alrarix.tools.ide.SystemProfiler.ui.panes.PaneInfo;

public class PrevEventByOwnerAction extends AbstractMoveSelectedEventAction {

	public PrevEventByOwnerAction() {
		super(SystemProfilerUIPlugin.getDefault().getImageRegistry()
				.getDescriptor("PREV_EVENT_BY_OWNER"),
				"Scroll to prev event by owner");
	}

	public void run() {
		PaneInfo info = getCurrentPaneInfo();
		if (info != null)
			info.ownerPrevEvent();
	}

}
