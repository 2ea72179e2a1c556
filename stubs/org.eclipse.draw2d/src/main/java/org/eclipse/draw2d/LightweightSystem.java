/*
 * Stand-in for GEF draw2d, which no registry serves: only the members the screenshot window
 * calls, drawing and dispatching mouse events on a plain SWT control.
 */
package org.eclipse.draw2d;

import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.SWT;

/**
 * Hosts a figure tree on an SWT canvas: the contents fill the canvas, are painted on its paint
 * events, and receive its mouse events through the event dispatcher.
 */
public class LightweightSystem {
	private final RootFigure root = new RootFigure();
	private EventDispatcher dispatcher;
	private Canvas canvas;

	public LightweightSystem() {
		setEventDispatcher(new SWTEventDispatcher());
	}

	public void setEventDispatcher(EventDispatcher dispatcher) {
		this.dispatcher = dispatcher;
		dispatcher.setRoot(root);
		if (canvas != null) {
			dispatcher.setControl(canvas);
		}
	}

	public void setControl(Canvas c) {
		canvas = c;
		dispatcher.setControl(c);
		Listener listener = new Listener() {
			public void handleEvent(Event e) {
				switch (e.type) {
				case SWT.Paint:
					root.paint(new Graphics(e.gc));
					break;
				case SWT.Resize:
					root.fitToCanvas();
					break;
				default:
					org.eclipse.swt.events.MouseEvent me = new org.eclipse.swt.events.MouseEvent(e);
					switch (e.type) {
					case SWT.MouseDown: dispatcher.dispatchMousePressed(me); break;
					case SWT.MouseUp: dispatcher.dispatchMouseReleased(me); break;
					case SWT.MouseDoubleClick: dispatcher.dispatchMouseDoubleClicked(me); break;
					case SWT.MouseMove: dispatcher.dispatchMouseMoved(me); break;
					case SWT.MouseEnter: dispatcher.dispatchMouseEntered(me); break;
					case SWT.MouseExit: dispatcher.dispatchMouseExited(me); break;
					case SWT.MouseHover: dispatcher.dispatchMouseHover(me); break;
					}
				}
			}
		};
		for (int type : new int[] { SWT.Paint, SWT.Resize, SWT.MouseDown, SWT.MouseUp, SWT.MouseDoubleClick,
				SWT.MouseMove, SWT.MouseEnter, SWT.MouseExit, SWT.MouseHover }) {
			c.addListener(type, listener);
		}
		root.fitToCanvas();
	}

	public void setContents(IFigure figure) {
		root.getChildren().clear();
		root.add(figure);
		root.fitToCanvas();
	}

	public IFigure getRootFigure() {
		return root;
	}

	/** The figure at the top of the tree: as big as the canvas, and so are the contents. */
	private class RootFigure extends Figure {
		void fitToCanvas() {
			if (canvas != null && !canvas.isDisposed()) {
				org.eclipse.swt.graphics.Rectangle area = canvas.getClientArea();
				setBounds(new Rectangle(0, 0, area.width, area.height));
			}
		}

		@Override
		protected void layout() {
			for (Object child : getChildren()) {
				((IFigure) child).setBounds(new Rectangle(bounds.x, bounds.y, bounds.width, bounds.height));
			}
		}

		@Override
		public void repaint() {
			if (canvas != null && !canvas.isDisposed()) {
				canvas.redraw();
			}
		}
	}
}
