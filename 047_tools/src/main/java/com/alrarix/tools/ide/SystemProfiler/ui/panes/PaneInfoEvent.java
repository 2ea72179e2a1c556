/*
 * Carries one notification about a PaneInfo as public, mutable fields: the source pane, a type, a
 * subtype and an optional payload object whose meaning depends on the type.
 */
package com.alrarix.tools.ide.SystemProfiler.ui.panes;

public class PaneInfoEvent {
	public int			type;
	public int			subtype;
	public PaneInfo		paneInfo = null;
	public Object		subEvent = null;

	/**
	 * Each type is its own bit, from 1 up to 1 << 10 = 1024, so several types fit in one int mask.
	 */
	public static final int		TYPE_PANE_NAME							= 1;
	public static final int		TYPE_CURRENT_PANE						= 1 << 1;
	public static final int		TYPE_CYCLES									= 1 << 2;
	public static final int		TYPE_TOP_ELEMENT						= 1 << 3;
	public static final int		TYPE_ELEMENTS_STATES				= 1 << 4;
	public static final int		TYPE_RANGE_SELECTION				= 1 << 5;
	public static final int		TYPE_INFO_LOCKED						= 1 << 6;
	public static final int		TYPE_SHOW_IPC								= 1 << 7;
	public static final int		TYPE_RESOURCE_CHANGED				= 1 << 8;
	public static final int		TYPE_SHOW_LABELS						= 1 << 9;
	public static final int		TYPE_PRESETS								= 1 << 10;


	/**
	 * Stores the arguments as given, without checking them, so the source and payload may be null.
	 */
	public PaneInfoEvent(PaneInfo source, int type, int subtype, Object subEvent) {
		this.paneInfo = source;
		this.type = type;
		this.subtype = subtype;
		this.subEvent = subEvent;
	}

}
