/*
 * Toolbar action that calls selectPrevEvent on the current pane's info, using the PREV_EVENT
 * image; it does nothing without a pane.
 */
package com.alrarix.tools.ide.SystemProfiler.ui.actions;

import com.alrarix.tools.ide.SystemProfiler.ui.SystemProfilerUIPlugin;
import com.alrarix.tools.ide.SystemProfiler.ui.panes.PaneInfo;

public class PrevEventAction extends AbstractMoveSelectedEventAction {

	public PrevEventAction() {
		super(SystemProfilerUIPlugin.getDefault().getImageRegistry()
				.getDescriptor("PREV_EVENT"),
				"Scroll left by one event");
	}

	public void run() {
		PaneInfo info = getCurrentPaneInfo();
		if (info != null)
			info.selectPrevEvent();
	}

}
