/*
 * Makes a control act as a link by giving it the hand cursor and one listener for mouse enter,
 * exit, button release and paint. That listener forwards enter, exit and left-button release to
 * the given IHyperlinkListener. It also draws the underline when the control paints. The hovered
 * field and the underline mode are shared by every control registered on the same handler.
 */
package com.alrarix.tools.utils.ui.controls;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * Turns controls into hyperlinks: the hand cursor over them, and mouse enter, exit and left click
 * reported to their IHyperlinkListener.
 */
public class HyperlinkHandler {

	public static final int UNDERLINE_NEVER = 1;

	public static final int UNDERLINE_ROLLOVER = 2;

	public static final int UNDERLINE_ALWAYS = 3;

	private int underlineMode = UNDERLINE_ALWAYS;

	/**
	 * At most one registered control counts as hovered at a time; the rollover underline is drawn
	 * only for it.
	 */
	private Control hovered;

	public void setHyperlinkUnderlineMode(int mode) {
		// The value is not checked; any value other than ROLLOVER or ALWAYS draws no underline.
		underlineMode = mode;
	}

	public void registerHyperlink(final Control control, final IHyperlinkListener listener) {
		control.setCursor(control.getDisplay().getSystemCursor(SWT.CURSOR_HAND));
		Listener handler = new Listener() {
			public void handleEvent(Event e) {
				switch (e.type) {
				case SWT.MouseEnter:
					hovered = control;
					// Redrawing fires a Paint event, so the rollover underline appears on enter
					// and disappears on exit.
					control.redraw();
					listener.linkEntered(control);
					break;
				case SWT.MouseExit:
					hovered = null;
					control.redraw();
					listener.linkExited(control);
					break;
				case SWT.MouseUp:
					// Only button 1 activates the link; other buttons are ignored.
					if (e.button == 1) {
						listener.linkActivated(control);
					}
					break;
				case SWT.Paint:
					if (underlineMode == UNDERLINE_ALWAYS || (underlineMode == UNDERLINE_ROLLOVER && hovered == control)) {
						Point size = control.getSize();
						e.gc.setForeground(control.getForeground());
						// For a control 80x20 this draws from (0,19) to (80,19), the bottom pixel
						// row, in the control's foreground colour.
						e.gc.drawLine(0, size.y - 1, size.x, size.y - 1);
					}
					break;
				}
			}
		};
		control.addListener(SWT.MouseEnter, handler);
		control.addListener(SWT.MouseExit, handler);
		control.addListener(SWT.MouseUp, handler);
		control.addListener(SWT.Paint, handler);
	}

	/**
	 * Forgets the hovered link, e.g. after the links were disposed.
	 */
	public void reset() {
		hovered = null;
	}
}
