/*
 * Holds the colour settings for the process-activity pane as a property set: background, text,
 * range selection, range markers, one colour for each of twelve graphs, and an overall colour.
 * initialize registers all seventeen keys with values taken from the shared DefaultColors
 * constants. loadDefaults sets each key back to the same constant it was registered with, in the
 * same order, so a new colour needs a line in both methods.
 */
package com.alrarix.tools.ide.SystemProfiler.ProcessActivity.pane;

import com.alrarix.tools.ide.SystemProfiler.core.properties.SystemProfilerProperties;
import com.alrarix.tools.ide.SystemProfiler.ui.DefaultColors;

public class PaneColors extends SystemProfilerProperties {
	
	public static final String PROPERTIES_ID = "com.alrarix.tools.ide.SystemProfiler.ProcessActivity.properties.PaneColors";
	
	/**
	 * Number of per-graph colour keys, GRAPH1_COLOR through GRAPH12_COLOR. It also equals the
	 * number of enable flags in OtherProperties, so each graph index from 1 to MAX_GRAPH has both
	 * a colour key and an enable key.
	 */
	public static final int MAX_GRAPH = 12;
	
	public static final String BACKGROUND_COLOR = "Background";
	public static final String TEXT_COLOR = "Text";
	public static final String RANGE_SELECTION_COLOR = "Range Selection";
	public static final String RANGE_MARKERS_COLOR = "Range Markers";
	public static final String OVERALL_COLOR = "Overall";
	
	/**
	 * Prefix for computing a colour key. GRAPH_COLOR + 12 gives "Graph 12", equal to
	 * GRAPH12_COLOR, so a key built as GRAPH_COLOR + n for n from 1 to MAX_GRAPH reaches the same
	 * property as the named constant.
	 */
	public static final String GRAPH_COLOR = "Graph ";

	public static final String GRAPH1_COLOR = "Graph 1";
	public static final String GRAPH2_COLOR = "Graph 2";
	public static final String GRAPH3_COLOR = "Graph 3";
	public static final String GRAPH4_COLOR = "Graph 4";
	public static final String GRAPH5_COLOR = "Graph 5";
	public static final String GRAPH6_COLOR = "Graph 6";
	public static final String GRAPH7_COLOR = "Graph 7";
	public static final String GRAPH8_COLOR = "Graph 8";
	public static final String GRAPH9_COLOR = "Graph 9";
	public static final String GRAPH10_COLOR = "Graph 10";
	public static final String GRAPH11_COLOR = "Graph 11";
	public static final String GRAPH12_COLOR = "Graph 12";
	
	public PaneColors(){
		super();
	}
		
	public void initialize() {
		this.addProperty(BACKGROUND_COLOR, DefaultColors.DEFAULT_BACKGROUND_COLOR, true);
		this.addProperty(TEXT_COLOR, DefaultColors.DEFAULT_FOREGROUND_COLOR, true);
		this.addProperty(RANGE_SELECTION_COLOR, DefaultColors.DEFAULT_RANGE_SELECTION_COLOR, true);
		// Range markers take the bookmark colour from DefaultColors rather than a constant of
		// their own name.
		this.addProperty(RANGE_MARKERS_COLOR, DefaultColors.DEFAULT_BOOKMARK_COLOR, true);

		this.addProperty(GRAPH1_COLOR, DefaultColors.DEFAULT_GRAPH1_COLOR, true);
		this.addProperty(GRAPH2_COLOR, DefaultColors.DEFAULT_GRAPH2_COLOR, true);
		this.addProperty(GRAPH3_COLOR, DefaultColors.DEFAULT_GRAPH3_COLOR, true);
		this.addProperty(GRAPH4_COLOR, DefaultColors.DEFAULT_GRAPH4_COLOR, true);
		this.addProperty(GRAPH5_COLOR, DefaultColors.DEFAULT_GRAPH5_COLOR, true);
		this.addProperty(GRAPH6_COLOR, DefaultColors.DEFAULT_GRAPH6_COLOR, true);
		this.addProperty(GRAPH7_COLOR, DefaultColors.DEFAULT_GRAPH7_COLOR, true);
		this.addProperty(GRAPH8_COLOR, DefaultColors.DEFAULT_GRAPH8_COLOR, true);
		this.addProperty(GRAPH9_COLOR, DefaultColors.DEFAULT_GRAPH9_COLOR, true);
		this.addProperty(GRAPH10_COLOR, DefaultColors.DEFAULT_GRAPH10_COLOR, true);
		this.addProperty(GRAPH11_COLOR, DefaultColors.DEFAULT_GRAPH11_COLOR, true);
		this.addProperty(GRAPH12_COLOR, DefaultColors.DEFAULT_GRAPH12_COLOR, true);
		// The overall colour uses the unnumbered DEFAULT_GRAPH_COLOR, separate from the twelve
		// numbered graph colours.
		this.addProperty(OVERALL_COLOR, DefaultColors.DEFAULT_GRAPH_COLOR, true);
		
		
	}
	
	public void loadDefaults(){
		// Each reset below mirrors the matching addProperty call in initialize, constant for
		// constant.
		this.setPropertyData(BACKGROUND_COLOR, DefaultColors.DEFAULT_BACKGROUND_COLOR);
		this.setPropertyData(TEXT_COLOR, DefaultColors.DEFAULT_FOREGROUND_COLOR);
		this.setPropertyData(RANGE_SELECTION_COLOR, DefaultColors.DEFAULT_RANGE_SELECTION_COLOR);
		this.setPropertyData(RANGE_MARKERS_COLOR, DefaultColors.DEFAULT_BOOKMARK_COLOR);
		
		this.setPropertyData(GRAPH1_COLOR, DefaultColors.DEFAULT_GRAPH1_COLOR);
		this.setPropertyData(GRAPH2_COLOR, DefaultColors.DEFAULT_GRAPH2_COLOR);
		this.setPropertyData(GRAPH3_COLOR, DefaultColors.DEFAULT_GRAPH3_COLOR);
		this.setPropertyData(GRAPH4_COLOR, DefaultColors.DEFAULT_GRAPH4_COLOR);
		this.setPropertyData(GRAPH5_COLOR, DefaultColors.DEFAULT_GRAPH5_COLOR);
		this.setPropertyData(GRAPH6_COLOR, DefaultColors.DEFAULT_GRAPH6_COLOR);
		this.setPropertyData(GRAPH7_COLOR, DefaultColors.DEFAULT_GRAPH7_COLOR);
		this.setPropertyData(GRAPH8_COLOR, DefaultColors.DEFAULT_GRAPH8_COLOR);
		this.setPropertyData(GRAPH9_COLOR, DefaultColors.DEFAULT_GRAPH9_COLOR);
		this.setPropertyData(GRAPH10_COLOR, DefaultColors.DEFAULT_GRAPH10_COLOR);
		this.setPropertyData(GRAPH11_COLOR, DefaultColors.DEFAULT_GRAPH11_COLOR);
		this.setPropertyData(GRAPH12_COLOR, DefaultColors.DEFAULT_GRAPH12_COLOR);
		this.setPropertyData(OVERALL_COLOR, DefaultColors.DEFAULT_GRAPH_COLOR);
	}


}
