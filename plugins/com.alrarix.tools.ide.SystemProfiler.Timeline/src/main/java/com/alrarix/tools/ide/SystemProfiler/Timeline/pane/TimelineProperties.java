/*
 * Defines the timeline's thirteen colour properties, each keyed by the string shown for it and
 * defaulting to a value from DefaultColors. initialize registers every property with its default,
 * and loadDefaults writes the same defaults back, so the two lists must stay in step. Timeline
 * reads eight of these keys as RGB values to build its colours; the five IPC keys are not read in
 * Timeline.
 */
package com.alrarix.tools.ide.SystemProfiler.Timeline.pane;

import com.alrarix.tools.ide.SystemProfiler.core.properties.SystemProfilerProperties;
import com.alrarix.tools.ide.SystemProfiler.ui.DefaultColors;

public class TimelineProperties extends SystemProfilerProperties {
    
    /**
     * Same id string that Timeline passes when it looks up its colour properties.
     */
    public static final String PROPERTIES_ID = "com.alrarix.tools.ide.SystemProfiler.Timeline.properties.Timeline";

    /**
     * These strings serve as keys in Timeline's getPropertyData calls, so changing one changes
     * which stored value is found.
     */
    public static final String BACKGROUND_COLOR = "Background";
    public static final String TEXT_COLOR = "Text";
    public static final String TIMELINE_COLOR = "Timeline";
    public static final String EVENT_COLOR = "Event";
    public static final String SELECTION_COLOR = "Element Selection";
    public static final String RANGE_SELECTION_COLOR = "Range Selection";
    public static final String RANGE_MARKERS_COLOR = "Range Markers";    
    public static final String SEARCH_MARKERS_COLOR = "Search Markers";
    public static final String IPC_SEND_COLOR = "IPC Send";
    public static final String IPC_PULSE_COLOR = "IPC Pulse";
    public static final String IPC_SIGNAL_COLOR = "IPC Signal";
    public static final String IPC_REPLY_COLOR = "IPC Reply";
    public static final String IPC_ERROR_COLOR = "IPC Error";
    
    public void initialize() {
        addProperty(BACKGROUND_COLOR, DefaultColors.DEFAULT_BACKGROUND_COLOR, true);
        addProperty(TEXT_COLOR, DefaultColors.DEFAULT_FOREGROUND_COLOR, true);
        // The timeline and event colours start with the same default as the text colour.
        addProperty(TIMELINE_COLOR, DefaultColors.DEFAULT_FOREGROUND_COLOR, true);
        addProperty(EVENT_COLOR, DefaultColors.DEFAULT_FOREGROUND_COLOR, true);
        addProperty(SELECTION_COLOR, DefaultColors.DEFAULT_ELEMENT_SELECTION_COLOR, true);
        addProperty(RANGE_SELECTION_COLOR, DefaultColors.DEFAULT_RANGE_SELECTION_COLOR, true);
        // Range markers start with the bookmark default colour.
        addProperty(RANGE_MARKERS_COLOR, DefaultColors.DEFAULT_BOOKMARK_COLOR, true);
        addProperty(SEARCH_MARKERS_COLOR, DefaultColors.DEFAULT_SEARCH_COLOR, true);        
        addProperty(IPC_SEND_COLOR, DefaultColors.DEFAULT_IPC_SEND_COLOR, true);
        addProperty(IPC_PULSE_COLOR, DefaultColors.DEFAULT_IPC_PULSE_COLOR, true);
        addProperty(IPC_SIGNAL_COLOR, DefaultColors.DEFAULT_IPC_SIGNAL_COLOR, true);
        addProperty(IPC_REPLY_COLOR, DefaultColors.DEFAULT_IPC_REPLY_COLOR, true);
        addProperty(IPC_ERROR_COLOR, DefaultColors.DEFAULT_IPC_ERROR_COLOR, true);              
    }
    
    /**
     * Each default here repeats the one given in initialize for the same key.
     */
    public void loadDefaults() {
        setPropertyData(BACKGROUND_COLOR, DefaultColors.DEFAULT_BACKGROUND_COLOR);        
        setPropertyData(TEXT_COLOR, DefaultColors.DEFAULT_FOREGROUND_COLOR);
        setPropertyData(TIMELINE_COLOR, DefaultColors.DEFAULT_FOREGROUND_COLOR);
        setPropertyData(EVENT_COLOR, DefaultColors.DEFAULT_FOREGROUND_COLOR);
        setPropertyData(SELECTION_COLOR, DefaultColors.DEFAULT_ELEMENT_SELECTION_COLOR);        
        setPropertyData(RANGE_SELECTION_COLOR, DefaultColors.DEFAULT_RANGE_SELECTION_COLOR);
        setPropertyData(RANGE_MARKERS_COLOR, DefaultColors.DEFAULT_BOOKMARK_COLOR);
        setPropertyData(SEARCH_MARKERS_COLOR, DefaultColors.DEFAULT_SEARCH_COLOR);
        setPropertyData(IPC_SEND_COLOR, DefaultColors.DEFAULT_IPC_SEND_COLOR);
        setPropertyData(IPC_PULSE_COLOR, DefaultColors.DEFAULT_IPC_PULSE_COLOR);
        setPropertyData(IPC_SIGNAL_COLOR, DefaultColors.DEFAULT_IPC_SIGNAL_COLOR);
        setPropertyData(IPC_REPLY_COLOR, DefaultColors.DEFAULT_IPC_REPLY_COLOR);
        setPropertyData(IPC_ERROR_COLOR, DefaultColors.DEFAULT_IPC_ERROR_COLOR);          
    }
}
