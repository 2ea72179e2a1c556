/*
 * Carries one PaneInfo change notification: type is a bit mask of the TYPE_ flags, so one event
 * can report several changes, and subtype and subEvent hold details such as the states-change
 * kind, a RangeSelectionEvent or a resource change event.
 */
package com.alrarix.tools.ide.SystemProfiler.ui.panes;

public class PaneInfoEvent {

	/**
	 * Combined flags are tested with &, e.g. 1|8 = 9 reports both a name change and a top row
	 * change.
	 */
	public int type;
	public int subtype;
	public PaneInfo paneInfo = null;
	public Object subEvent = null;
	
	public static final int TYPE_PANE_NAME = 1;
	public static final int TYPE_CURRENT_PANE = 2;
	public static final int TYPE_CYCLES = 4;
	public static final int TYPE_TOP_ELEMENT = 8;
	public static final int TYPE_ELEMENTS_STATES = 16;
	public static final int TYPE_RANGE_SELECTION = 32;
	public static final int TYPE_INFO_LOCKED = 64;
	public static final int TYPE_RESOURCE_CHANGED = 256;
	public static final int TYPE_PRESETS = 1024;
	public static final int TYPE_EVENT_PROVIDER = 2048;
	
	//A Pane graph type has been modified
	public static final int TYPE_GRAPH_TYPE = 4096;
	
	public static final int TYPE_HIGLIGHTED_TRACE_ELEMENTS = 8192;

	//An element name has changed
	public static final int TYPE_ELEMENT_NAME_CHANGE = 16384;
	
	public PaneInfoEvent(PaneInfo paneInfo,int type,int subtype,Object subEvent) {
		this.paneInfo = paneInfo;
		this.type = type;
		this.subtype = subtype;
		this.subEvent = subEvent;
	}

	

}
