package com.alrarix.tools.ide.SystemProfiler.neutrino.Timeline;

import com.alrarix.tools.ide.SystemProfiler.core.properties.ISystemProfilerPropertiesContribution;
import com.alrarix.tools.ide.SystemProfiler.core.properties.SystemProfilerProperties;
import com.alrarix.tools.utils.ui.chart.ChartEngine.DefaultColors;

/**
 * Adds to the Timeline colour set the colours that TimelineDrawer reads besides the pane's own
 * ones: labels, highlight, and the ranges of the other split panes ("Extra", marked like the
 * overview markers of the CPU Activity pane).
 */
public class TimelineLabelColorsContribution implements ISystemProfilerPropertiesContribution {

	public void contribute(SystemProfilerProperties properties) {
		properties.addProperty("Event Labels", DefaultColors.DEFAULT_EVENT_LABEL_COLOR, true);
		properties.addProperty("State Labels", DefaultColors.DEFAULT_STATE_LABEL_COLOR, true);
		properties.addProperty("Priority Labels", DefaultColors.DEFAULT_PRIORITY_LABEL_COLOR, true);
		properties.addProperty("Element Highlight", DefaultColors.YELLOW, true);
		properties.addProperty("Extra", DefaultColors.DEFAULT_SEARCH_COLOR, true);
	}

	public void loadDefaults(SystemProfilerProperties properties) {
		properties.setPropertyData("Event Labels", DefaultColors.DEFAULT_EVENT_LABEL_COLOR);
		properties.setPropertyData("State Labels", DefaultColors.DEFAULT_STATE_LABEL_COLOR);
		properties.setPropertyData("Priority Labels", DefaultColors.DEFAULT_PRIORITY_LABEL_COLOR);
		properties.setPropertyData("Element Highlight", DefaultColors.YELLOW);
		properties.setPropertyData("Extra", DefaultColors.DEFAULT_SEARCH_COLOR);
	}
}
