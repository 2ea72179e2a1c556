/*
 * Holds a set of named color settings as a property set: initialize registers eight colors, each
 * seeded from a DefaultColors constant, and loadDefaults writes those same constants back under
 * the same keys to reset them. Several defaults are shared: Background and Chart Background both
 * start from the default background color, and Graph and Overall both start from the graph color.
 */
package com.alrarix.tools.ide.SystemProfiler.CPUActivity.pane;

import com.alrarix.tools.ide.SystemProfiler.core.properties.SystemProfilerProperties;
import com.alrarix.tools.ide.SystemProfiler.ui.DefaultColors;

public class PaneColors extends SystemProfilerProperties
{
	/**
	 * Shares its package prefix with OtherProperties.PROPERTIES_ID but ends differently, so the
	 * two property sets keep separate IDs.
	 */
	public static final String PROPERTIES_ID = "com.alrarix.tools.ide.SystemProfiler.CPUActivity.properties.PaneColors";
	public static final String BACKGROUND_COLOR = "Background";
	public static final String TEXT_COLOR = "Text";
	public static final String RANGE_SELECTION_COLOR = "Range Selection";
	public static final String RANGE_MARKERS_COLOR = "Range Markers";
	public static final String GRAPH_COLOR = "Graph";
	public static final String CHART_BACKGROUND_COLOR = "Chart Background";
	public static final String OVERALL_COLOR = "Overall";
	public static final String OVERVIEW_MARKERS_COLOR = "Overview Markers";

	public void initialize()
	{
		// The name constants double as the property keys, so renaming one changes what key is
		// stored.
		addProperty(BACKGROUND_COLOR, DefaultColors.DEFAULT_BACKGROUND_COLOR, true);
		addProperty(TEXT_COLOR, DefaultColors.DEFAULT_FOREGROUND_COLOR, true);
		addProperty(RANGE_SELECTION_COLOR, DefaultColors.DEFAULT_RANGE_SELECTION_COLOR, true);
		// Range markers take the bookmark color by default.
		addProperty(RANGE_MARKERS_COLOR, DefaultColors.DEFAULT_BOOKMARK_COLOR, true);
		addProperty(GRAPH_COLOR, DefaultColors.DEFAULT_GRAPH_COLOR, true);
		// Chart Background reuses the pane background default, so changing that constant moves
		// both.
		addProperty(CHART_BACKGROUND_COLOR, DefaultColors.DEFAULT_BACKGROUND_COLOR, true);
		// Overall starts with the same color as Graph, so the two look alike until one is changed.
		addProperty(OVERALL_COLOR, DefaultColors.DEFAULT_GRAPH_COLOR, true);
		// Overview markers take the search color by default.
		addProperty(OVERVIEW_MARKERS_COLOR, DefaultColors.DEFAULT_SEARCH_COLOR, true);
	}

	public void loadDefaults()
	{
		// Restores exactly the colors initialize set; keep the two lists in the same order and
		// step when adding a color.
		setPropertyData(BACKGROUND_COLOR, DefaultColors.DEFAULT_BACKGROUND_COLOR);
		setPropertyData(TEXT_COLOR, DefaultColors.DEFAULT_FOREGROUND_COLOR);
		setPropertyData(RANGE_SELECTION_COLOR, DefaultColors.DEFAULT_RANGE_SELECTION_COLOR);
		setPropertyData(RANGE_MARKERS_COLOR, DefaultColors.DEFAULT_BOOKMARK_COLOR);
		setPropertyData(GRAPH_COLOR, DefaultColors.DEFAULT_GRAPH_COLOR);
		setPropertyData(CHART_BACKGROUND_COLOR, DefaultColors.DEFAULT_BACKGROUND_COLOR);
		setPropertyData(OVERALL_COLOR, DefaultColors.DEFAULT_GRAPH_COLOR);
		setPropertyData(OVERVIEW_MARKERS_COLOR, DefaultColors.DEFAULT_SEARCH_COLOR);
	}
}
