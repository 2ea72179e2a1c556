package com.alrarix.tools.ide.SystemProfiler.ui.panes;

/**
 * Listener notified when the expanded, selected or filter states of trace
 * elements change.
 */
public interface IElementsStatesListener {
	/**
	 * Bit flags, which may be combined in one statesChanged call.
	 */
	public static final int EXPAND = 1;
	public static final int SELECTION = 2;
	public static final int FILTER = 4;

	public void statesChanged(int type);
}
