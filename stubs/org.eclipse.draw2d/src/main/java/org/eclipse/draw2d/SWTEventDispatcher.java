/*
 * Stand-in for GEF draw2d, which no registry serves: only the members the screenshot window
 * calls, drawing and dispatching mouse events on a plain SWT control.
 */
package org.eclipse.draw2d;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.widgets.Control;

/**
 * Sends each mouse event to the figure under the pointer (the mouse target). A move with a button
 * down is a drag. The control shows the cursor of the target or of its nearest ancestor that has
 * one.
 */
public class SWTEventDispatcher extends EventDispatcher {
	private IFigure root;
	private Control control;
	private IFigure mouseTarget;

	@Override
	protected void setRoot(IFigure root) {
		this.root = root;
	}

	@Override
	protected void setControl(Control control) {
		this.control = control;
	}

	protected IFigure getMouseTarget() {
		return mouseTarget;
	}

	private void updateFigureUnderCursor(org.eclipse.swt.events.MouseEvent me) {
		IFigure target = root == null ? null : root.findMouseEventTargetAt(me.x, me.y);
		if (target != mouseTarget) {
			if (mouseTarget != null) {
				mouseTarget.handleMouseExited(new MouseEvent(this, mouseTarget, me));
			}
			mouseTarget = target;
			if (target != null) {
				target.handleMouseEntered(new MouseEvent(this, target, me));
			}
			Cursor cursor = null;
			for (IFigure f = target; f != null && cursor == null; f = f.getParent()) {
				cursor = f.getCursor();
			}
			if (control != null && !control.isDisposed()) {
				control.setCursor(cursor);
			}
		}
	}

	@Override
	public void dispatchMousePressed(org.eclipse.swt.events.MouseEvent me) {
		updateFigureUnderCursor(me);
		if (mouseTarget != null) {
			mouseTarget.handleMousePressed(new MouseEvent(this, mouseTarget, me));
		}
	}

	@Override
	public void dispatchMouseReleased(org.eclipse.swt.events.MouseEvent me) {
		if (mouseTarget != null) {
			mouseTarget.handleMouseReleased(new MouseEvent(this, mouseTarget, me));
		}
		updateFigureUnderCursor(me);
	}

	@Override
	public void dispatchMouseDoubleClicked(org.eclipse.swt.events.MouseEvent me) {
		updateFigureUnderCursor(me);
		if (mouseTarget != null) {
			mouseTarget.handleMouseDoubleClicked(new MouseEvent(this, mouseTarget, me));
		}
	}

	@Override
	public void dispatchMouseMoved(org.eclipse.swt.events.MouseEvent me) {
		updateFigureUnderCursor(me);
		if (mouseTarget != null) {
			if ((me.stateMask & SWT.BUTTON_MASK) != 0) {
				mouseTarget.handleMouseDragged(new MouseEvent(this, mouseTarget, me));
			} else {
				mouseTarget.handleMouseMoved(new MouseEvent(this, mouseTarget, me));
			}
		}
	}

	@Override
	public void dispatchMouseEntered(org.eclipse.swt.events.MouseEvent me) {
		updateFigureUnderCursor(me);
	}

	@Override
	public void dispatchMouseExited(org.eclipse.swt.events.MouseEvent me) {
		if (mouseTarget != null) {
			mouseTarget.handleMouseExited(new MouseEvent(this, mouseTarget, me));
			mouseTarget = null;
		}
	}

	@Override
	public void dispatchMouseHover(org.eclipse.swt.events.MouseEvent me) {
		if (mouseTarget != null) {
			mouseTarget.handleMouseHover(new MouseEvent(this, mouseTarget, me));
		}
	}
}
