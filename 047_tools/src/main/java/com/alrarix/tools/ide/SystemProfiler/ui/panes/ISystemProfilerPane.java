/*
 * Defines the contract for a profiler pane that draws on an SWT Canvas and exposes its colours,
 * focus handling and cursor. Callers ask isSupported whether a pane handles one of the action
 * constants. They pass one of the cursor codes to setCursor.
 */
package com.alrarix.tools.ide.SystemProfiler.ui.panes;

import org.eclipse.jface.action.IMenuManager;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Canvas;

public interface ISystemProfilerPane {
	/**
	 * Each action flag takes its own bit, from 0x0001 up to 0x0040, so the flags never overlap.
	 */
	public static final int TIME_RANGE_SELECTION = 0x0001;
	public static final int RANGE_MARKERS = 0x0002;
	public static final int SEARCH_MARKERS = 0x0004;
	public static final int ELEMENT_FILTERS = 0x0008;
	public static final int EVENT_FILTERS = 0x0010;
	public static final int IPC_DRAWING = 0x0020;
	public static final int ARROW_MARKERS = 0x0040;

	/**
	 * Cursor codes are plain sequential values from 0 to 4, not bit flags, so only one applies at
	 * a time.
	 */
	public static final int CURSOR_NONE = 0;
	public static final int CURSOR_WAIT = 1;
	public static final int CURSOR_RANGE = 2;
	public static final int CURSOR_DISK_READ = 3;
	public static final int CURSOR_REDRAW = 4;

	/**
	 * The pane builds its controls on the canvas it is given.
	 */
	public void createControls(Canvas parent);

	public void fillMenu(IMenuManager menuManager);

	/**
	 * Set the pane info for this class
	 * 
	 * @param paneInfo
	 */
	public void setPaneInfo(PaneInfo paneInfo);

	/**
	 * Asks for the current set pane info
	 */
	public PaneInfo getPaneInfo();

	/**
	 * Asks if a given action is supported by this pane
	 * 
	 * @param action
	 */
	public boolean isSupported(int action);

	public Color getSearchMarkersColor();

	public Color getRangeMarkersColor();

	public Color getRangeSelectionColor();

	public Color getBackgroundColor();

	public Color getForegroundColor();

	public Canvas getCanvas();

	public void addFocusListener(FocusListener listener);

	public void removeFocusListener(FocusListener listener);

	public boolean isFocusControl();

	public boolean forceFocus();

	public void dispose();

	public int getTotalVisibleElements();

	public int getMarkerOffset();

	public void printDisplay();

	public void setCursor(int cursor);
}
