/*
 * Stand-in for GEF draw2d, which no registry serves: only the members the screenshot window
 * calls, drawing and dispatching mouse events on a plain SWT control.
 */
package org.eclipse.draw2d;

import java.util.EventObject;

/** A mouse event on a figure, in the coordinates of the control. The source is the figure. */
public class MouseEvent extends EventObject {
	private static final long serialVersionUID = 1L;

	public int x;
	public int y;
	public int button;
	public int stateMask;

	public MouseEvent(EventDispatcher dispatcher, IFigure source, org.eclipse.swt.events.MouseEvent me) {
		super(source);
		x = me.x;
		y = me.y;
		button = me.button;
		stateMask = me.stateMask;
	}
}
