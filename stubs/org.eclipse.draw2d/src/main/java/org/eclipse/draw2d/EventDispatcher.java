/*
 * Stand-in for GEF draw2d, which no registry serves: only the members the screenshot window
 * calls, drawing and dispatching mouse events on a plain SWT control.
 */
package org.eclipse.draw2d;

import org.eclipse.swt.events.MouseEvent;

/** Receives the control's mouse events and hands them to figures. */
public abstract class EventDispatcher {
	public abstract void dispatchMousePressed(MouseEvent me);

	public abstract void dispatchMouseReleased(MouseEvent me);

	public abstract void dispatchMouseDoubleClicked(MouseEvent me);

	public abstract void dispatchMouseMoved(MouseEvent me);

	public abstract void dispatchMouseEntered(MouseEvent me);

	public abstract void dispatchMouseExited(MouseEvent me);

	public abstract void dispatchMouseHover(MouseEvent me);

	protected abstract void setRoot(IFigure root);

	protected abstract void setControl(org.eclipse.swt.widgets.Control control);
}
