package com.alrarix.tools.utils.ui.controls;

import org.eclipse.swt.widgets.Control;

/**
 * A listener for hyperlink events on a control.
 * 
 */
public interface IHyperlinkListener {
	/**
	 * Notifies that the link was selected.
	 */
	public void linkActivated(Control linkLabel);

	/**
	 * Notifies that the mouse entered the link.
	 */
	public void linkEntered(Control linkLabel);

	/**
	 * Notifies that the mouse left the link.
	 */
	public void linkExited(Control linkLabel);
}
