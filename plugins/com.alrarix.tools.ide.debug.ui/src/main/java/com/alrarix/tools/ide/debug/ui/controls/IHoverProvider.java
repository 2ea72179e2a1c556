package com.alrarix.tools.ide.debug.ui.controls;

/**
 * Shows a pop-up for an element the pointer rests on in a launch tool bar control.
 */
public interface IHoverProvider {

	/**
	 * Show the hover for the element; returns false when there is nothing to show.
	 */
	boolean displayHover(Object element);

	/**
	 * The pointer left the control (immediate false) or the control was used (immediate true).
	 */
	void dismissHover(boolean immediate);
}
