/*
 * Defines a fixed palette of SWT RGB values as interface constants: a base set of named shades,
 * then role names that point at those shades for general drawing, log highlighting, labels and
 * sixteen numbered graph slots. An RGB only holds red, green and blue components, so turning one
 * into a drawable Color is left to the code that uses it. A role constant holds the same RGB
 * instance as the shade it names, and RGB fields are public, so changing one changes every name
 * bound to it.
 */
package com.alrarix.tools.utils.ui.chart.ChartEngine;

import org.eclipse.swt.graphics.RGB;

/**
 * This class defines a set of default colors to be used when displaying a chart.
 * 
 */
public interface 
DefaultColors {

    /**
     * BLACK is a very dark gray, not pure black, and both the default foreground and
     * DEFAULT_GRAPH_COLOR resolve to it.
     */
    public static final RGB BLACK              = new RGB(20, 20, 20);
    public static final RGB WHITE              = new RGB(255, 255, 255);

    /**
     * Red keeps its red channel at 255 and gets lighter as green and blue rise together, so
     * DARK_RED is pure red.
     */
    public static final RGB LIGHT_RED          = new RGB(255, 200, 200);
    public static final RGB MEDIUM_RED         = new RGB(255, 150, 150);
    public static final RGB DARK_RED           = new RGB(255, 0, 0);

    /**
     * Green goes the other way from red and blue: LIGHT_GREEN is pure full green, brighter rather
     * than paler than MEDIUM_GREEN and DARK_GREEN.
     */
    public static final RGB LIGHT_GREEN        = new RGB(0, 255, 0);
    public static final RGB MEDIUM_GREEN       = new RGB(25, 200, 25);
    public static final RGB DARK_GREEN         = new RGB(50, 150, 50);
    public static final RGB ARMY_GREEN         = new RGB(128, 128, 0);
    
    public static final RGB VERY_LIGHT_BLUE    = new RGB(200, 240, 255);
    public static final RGB LIGHT_BLUE         = new RGB(170, 210, 255);
    public static final RGB MEDIUM_BLUE        = new RGB(130, 170, 255);
    public static final RGB DARK_BLUE          = new RGB(0, 0, 255);
    public static final RGB SKY_BLUE           = new RGB(128, 128, 255);
    
    public static final RGB LIGHT_ORANGE       = new RGB(254, 230, 90);
    public static final RGB MEDIUM_ORANGE      = new RGB(254, 190, 80);
    public static final RGB DARK_ORANGE        = new RGB(254, 150, 70);

    public static final RGB LIGHT_YELLOW       = new RGB(255, 255, 200); // cream
    public static final RGB YELLOW             = new RGB(255, 255, 100);

    public static final RGB MAGENTA            = new RGB(255, 0, 255);
    public static final RGB CYAN               = new RGB(0, 255, 255);
    public static final RGB PINK               = new RGB(255, 175, 175);
    public static final RGB PURPLE             = new RGB(128, 0, 128);
    public static final RGB BROWN              = new RGB(128, 64, 0);
    public static final RGB BURGUNDY           = new RGB(128, 0, 0);
    public static final RGB SALMON_PINK        = new RGB(255, 128, 128);

    /**
     * Each GRAY_n sets all three channels to 250 minus 2.5 times n, so GRAY_30 is 250 - 75 = 175
     * and GRAY_90 is 25; GRAY_5 rounds 237.5 down to 237.
     */
    public static final RGB GRAY_5             = new RGB(237, 237, 237);
    public static final RGB GRAY_10            = new RGB(225, 225, 225);
    public static final RGB GRAY_20            = new RGB(200, 200, 200);
    public static final RGB GRAY_30            = new RGB(175, 175, 175);
    public static final RGB GRAY_40            = new RGB(150, 150, 150);
    public static final RGB GRAY_50            = new RGB(125, 125, 125);
    public static final RGB GRAY_60            = new RGB(100, 100, 100);
    public static final RGB GRAY_70            = new RGB(75, 75, 75);
    public static final RGB GRAY_80            = new RGB(50, 50, 50);
    public static final RGB GRAY_90            = new RGB(25, 25, 25);
     
    /**
     * These names are the same instances as GRAY_10, GRAY_30 and GRAY_50, not copies.
     */
    public static final RGB LIGHT_GRAY         = GRAY_10;
    public static final RGB MEDIUM_GRAY        = GRAY_30;
    public static final RGB DARK_GRAY          = GRAY_50;
    
    // general purpose colors
    public static final RGB DEFAULT_FOREGROUND_COLOR = BLACK;
    /**
     * Selection shades are two light grays, with element selection one step darker than range
     * selection.
     */
    public static final RGB DEFAULT_BACKGROUND_COLOR = WHITE;    
    public static final RGB DEFAULT_ELEMENT_SELECTION_COLOR = GRAY_20;
    public static final RGB DEFAULT_RANGE_SELECTION_COLOR = GRAY_10;

    // used by all logs
    public static final RGB DEFAULT_BOOKMARK_COLOR   = new RGB(193, 192, 251);
    /**
     * Search and the IPC message kinds reuse palette shades, so they look the same as the graph
     * slots that name those shades, such as IPC send and graph 3 both being MEDIUM_BLUE.
     */
    public static final RGB DEFAULT_SEARCH_COLOR     = DARK_RED;
    public static final RGB DEFAULT_IPC_SEND_COLOR   = MEDIUM_BLUE;
    public static final RGB DEFAULT_IPC_PULSE_COLOR  = MEDIUM_ORANGE;
    public static final RGB DEFAULT_IPC_SIGNAL_COLOR = DARK_ORANGE;
    public static final RGB DEFAULT_IPC_REPLY_COLOR  = MEDIUM_GREEN;
    public static final RGB DEFAULT_IPC_ERROR_COLOR  = MEDIUM_RED;
    public static final RGB DEFAULT_EVENT_LABEL_COLOR = GRAY_5;
    public static final RGB DEFAULT_STATE_LABEL_COLOR = LIGHT_BLUE;
    public static final RGB DEFAULT_PRIORITY_LABEL_COLOR = VERY_LIGHT_BLUE;
    
    // graph colors
    public static final RGB DEFAULT_GRAPH_COLOR   = BLACK;
    /**
     * Slots run medium, light, then dark shades, each in green, red, blue, orange order, then two
     * yellows and two grays; graph 1 is MEDIUM_GREEN and graph 16 is GRAY_60.
     */
    public static final RGB DEFAULT_GRAPH1_COLOR  = MEDIUM_GREEN;
    public static final RGB DEFAULT_GRAPH2_COLOR  = MEDIUM_RED;
    public static final RGB DEFAULT_GRAPH3_COLOR  = MEDIUM_BLUE;
    public static final RGB DEFAULT_GRAPH4_COLOR  = MEDIUM_ORANGE;
    public static final RGB DEFAULT_GRAPH5_COLOR  = LIGHT_GREEN;
    public static final RGB DEFAULT_GRAPH6_COLOR  = LIGHT_RED;
    public static final RGB DEFAULT_GRAPH7_COLOR  = LIGHT_BLUE;
    public static final RGB DEFAULT_GRAPH8_COLOR  = LIGHT_ORANGE;
    public static final RGB DEFAULT_GRAPH9_COLOR  = DARK_GREEN;
    public static final RGB DEFAULT_GRAPH10_COLOR = DARK_RED;
    public static final RGB DEFAULT_GRAPH11_COLOR = DARK_BLUE;
    public static final RGB DEFAULT_GRAPH12_COLOR = DARK_ORANGE;
    public static final RGB DEFAULT_GRAPH13_COLOR = YELLOW;    
    public static final RGB DEFAULT_GRAPH14_COLOR = LIGHT_YELLOW;
    public static final RGB DEFAULT_GRAPH15_COLOR = GRAY_30;
    public static final RGB DEFAULT_GRAPH16_COLOR = GRAY_60;


}
