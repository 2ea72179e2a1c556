/*
 * Named RGB constants. These are base colours in light, medium and dark shades plus a grey scale,
 * followed by role names for foreground, background, selections, bookmarks, search hits, IPC event
 * kinds and twelve graph series, which reuse the base colours. An RGB is only a value; it becomes
 * a drawable SWT Color only when created against a Device.
 */
package com.alrarix.tools.ide.SystemProfiler.ui;

import org.eclipse.swt.graphics.RGB;

/**
 * 
 * Provides the definition for several RGB-based colors.
 * 
 */
public class DefaultColors {
	// definitions for some color keywords
	public final static RGB BLACK 	= new RGB(20, 20, 20);
	/**
	 * WHITE uses full intensity in all channels, while BLACK above is (20, 20, 20) rather than
	 * pure black.
	 */
	public final static RGB WHITE 	= new RGB(255, 255, 255);

	// reds
	public final static RGB LIGHT_RED 	= new RGB(255, 200, 200);
	/**
	 * The reds keep red at 255 and lower green and blue together, so the lower those two are, the
	 * stronger the red. DARK_RED is pure red.
	 */
	public final static RGB MEDIUM_RED 	= new RGB(255, 150, 150);
	public final static RGB DARK_RED 	= new RGB(255, 0, 0);

	// greens
	public final static RGB LIGHT_GREEN 	= new RGB(0, 255, 0);
	/**
	 * The light shade is pure green; the medium and dark shades add some red and blue and lower
	 * the green.
	 */
	public final static RGB MEDIUM_GREEN 	= new RGB(25, 200, 25);
	public final static RGB DARK_GREEN 		= new RGB(50, 150, 50);

	// blues
	public final static RGB LIGHT_BLUE 		= new RGB(225, 225, 255);
	/**
	 * The blues keep blue at 255 and pale by raising red and green equally.
	 */
	public final static RGB MEDIUM_BLUE 	= new RGB(175, 175, 255);
	public final static RGB DARK_BLUE 		= new RGB(0, 0, 255);

	// oranges (actually, yellows)
	public final static RGB LIGHT_ORANGE 	= new RGB(254, 230, 90);
	/**
	 * Red stays at 254 while green falls from 230 to 190 to 150, which moves the hue from yellow
	 * toward orange.
	 */
	public final static RGB MEDIUM_ORANGE 	= new RGB(254, 190, 80);
	public final static RGB DARK_ORANGE 	= new RGB(254, 150, 70);

	// greys
	public final static RGB GRAY_10 	= new RGB(225, 225, 225);
	/**
	 * Each step lowers all three channels by 25, from 225 at GRAY_10 down to 25 at GRAY_90.
	 */
	public final static RGB GRAY_20 	= new RGB(200, 200, 200);
	public final static RGB GRAY_30 	= new RGB(175, 175, 175);
	public final static RGB GRAY_40 	= new RGB(150, 150, 150);
	public final static RGB GRAY_50 	= new RGB(125, 125, 125);
	public final static RGB GRAY_60 	= new RGB(100, 100, 100);
	public final static RGB GRAY_70 	= new RGB(75, 75, 75);
	public final static RGB GRAY_80 	= new RGB(50, 50, 50);
	public final static RGB GRAY_90 	= new RGB(25, 25, 25);
	
	// alternate names for the greys
	public final static RGB LIGHT_GRAY = GRAY_10;
	/**
	 * The aliases point to the same RGB instances, so a change to the public fields of one is seen
	 * under every name for it.
	 */
	public final static RGB MEDIUM_GRAY = GRAY_30;
	public final static RGB DARK_GRAY = GRAY_50;
	
	// And finally, some color schemes, to designate foreground, background, element selection and 
	// range selection
	public final static RGB DEFAULT_FOREGROUND_COLOR 			= BLACK;
	public final static RGB DEFAULT_BACKGROUND_COLOR 			= WHITE;
	/**
	 * Element selection uses a slightly darker grey than range selection, so the two stay distinct
	 * on the white background.
	 */
	public final static RGB DEFAULT_ELEMENT_SELECTION_COLOR 	= GRAY_20;
	public final static RGB DEFAULT_RANGE_SELECTION_COLOR	 	= GRAY_10;
	public final static RGB DEFAULT_BOOKMARK_COLOR			 	= GRAY_30;
	public final static RGB DEFAULT_SEARCH_COLOR			 	= DARK_RED;
	
	// colors used to display IPC events on graphs
	public final static RGB DEFAULT_IPC_SEND_COLOR			 	= MEDIUM_BLUE;
	/**
	 * Each IPC event kind gets its own hue, so sends, pulses, signals, replies and errors can be
	 * told apart on a graph.
	 */
	public final static RGB DEFAULT_IPC_PULSE_COLOR			 	= MEDIUM_ORANGE;
	public final static RGB DEFAULT_IPC_SIGNAL_COLOR		 	= DARK_ORANGE;
	public final static RGB DEFAULT_IPC_REPLY_COLOR			 	= MEDIUM_GREEN;
	public final static RGB DEFAULT_IPC_ERROR_COLOR			 	= MEDIUM_RED;
	
	// colors for the graphs
	public final static RGB DEFAULT_GRAPH_COLOR 			= BLACK;
	/**
	 * Series 1 to 4 use the medium shades, 5 to 8 the light shades and 9 to 12 the dark shades.
	 * Each group follows the same hue order: green, red, blue, orange.
	 */
	public final static RGB DEFAULT_GRAPH1_COLOR 			= MEDIUM_GREEN;
	public final static RGB DEFAULT_GRAPH2_COLOR 			= MEDIUM_RED;
	public final static RGB DEFAULT_GRAPH3_COLOR 			= MEDIUM_BLUE;
	public final static RGB DEFAULT_GRAPH4_COLOR 			= MEDIUM_ORANGE;
	public final static RGB DEFAULT_GRAPH5_COLOR 			= LIGHT_GREEN;
	public final static RGB DEFAULT_GRAPH6_COLOR 			= LIGHT_RED;
	public final static RGB DEFAULT_GRAPH7_COLOR 			= LIGHT_BLUE;
	public final static RGB DEFAULT_GRAPH8_COLOR 			= LIGHT_ORANGE;
	public final static RGB DEFAULT_GRAPH9_COLOR 			= DARK_GREEN;
	public final static RGB DEFAULT_GRAPH10_COLOR 			= DARK_RED;
	public final static RGB DEFAULT_GRAPH11_COLOR 			= DARK_BLUE;
	public final static RGB DEFAULT_GRAPH12_COLOR 			= DARK_ORANGE;
}
