/*
 * Stand-in for GEF draw2d, which no registry serves: only the members the screenshot window
 * calls, drawing and dispatching mouse events on a plain SWT control.
 */
package org.eclipse.draw2d;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.Cursor;

public class Figure implements IFigure {
	protected Rectangle bounds = new Rectangle(0, 0, 64, 36);

	private final List<IFigure> children = new ArrayList<IFigure>();
	private final List<MouseListener> mouseListeners = new ArrayList<MouseListener>();
	private final List<MouseMotionListener> motionListeners = new ArrayList<MouseMotionListener>();
	private IFigure parent;
	private Border border;
	private LayoutManager layoutManager;
	private Cursor cursor;

	public void add(IFigure figure) {
		// Unlike draw2d, the figure is not first removed from a former parent, and no
		// IllegalArgumentException is thrown when adding it would make a cycle.
		children.add(figure);
		figure.setParent(this);
		layout();
		repaint();
	}

	public List<?> getChildren() {
		return children;
	}

	public IFigure getParent() {
		return parent;
	}

	public void setParent(IFigure parent) {
		this.parent = parent;
	}

	public Rectangle getBounds() {
		return bounds;
	}

	/**
	 * Children move with the figure; the layout manager places them again.
	 */
	public void setBounds(Rectangle rect) {
		// Children always shift with the figure here, and layout runs at once; draw2d shifts them
		// only when the figure does not use local coordinates, and lays out later on revalidation.
		int dx = rect.x - bounds.x;
		int dy = rect.y - bounds.y;
		bounds = new Rectangle(rect.x, rect.y, rect.width, rect.height);
		for (IFigure child : children) {
			Rectangle b = child.getBounds();
			child.setBounds(new Rectangle(b.x + dx, b.y + dy, b.width, b.height));
		}
		layout();
		repaint();
	}

	public Point getLocation() {
		return new Point(bounds.x, bounds.y);
	}

	public void setLocation(Point p) {
		setBounds(new Rectangle(p.x, p.y, bounds.width, bounds.height));
	}

	public void setSize(Dimension d) {
		setBounds(new Rectangle(bounds.x, bounds.y, d.width, d.height));
	}

	public Border getBorder() {
		return border;
	}

	public void setBorder(Border border) {
		this.border = border;
		repaint();
	}

	public void setLayoutManager(LayoutManager manager) {
		layoutManager = manager;
		layout();
	}

	protected void layout() {
		if (layoutManager != null) {
			layoutManager.layout(this);
		}
	}

	public Cursor getCursor() {
		return cursor;
	}

	public void setCursor(Cursor cursor) {
		this.cursor = cursor;
	}

	/**
	 * Paints the figure, then its children, then its border.
	 */
	public void paint(Graphics graphics) {
		paintFigure(graphics);
		// Children are painted with no clipping to this figure's bounds, which draw2d applies.
		for (IFigure child : children) {
			child.paint(graphics);
		}
		if (border != null) {
			border.paint(this, graphics, border.getInsets(this));
		}
	}

	protected void paintFigure(Graphics graphics) {
	}

	/** Asks the parent, up to the root of the lightweight system, to redraw. */
	public void repaint() {
		if (parent != null) {
			parent.repaint();
		}
	}

	public IFigure findMouseEventTargetAt(int x, int y) {
		if (!bounds.contains(x, y)) {
			return null;
		}
		// The last child is painted on top, so it is asked first.
		for (int i = children.size() - 1; i >= 0; i--) {
			IFigure target = children.get(i).findMouseEventTargetAt(x, y);
			if (target != null) {
				return target;
			}
		}
		return mouseListeners.isEmpty() && motionListeners.isEmpty() ? null : this;
	}

	public void addMouseListener(MouseListener listener) {
		mouseListeners.add(listener);
	}

	public void addMouseMotionListener(MouseMotionListener listener) {
		motionListeners.add(listener);
	}

	public void handleMousePressed(MouseEvent event) {
		// Every listener is called; draw2d stops calling them once the event is consumed.
		for (MouseListener l : new ArrayList<MouseListener>(mouseListeners)) l.mousePressed(event);
	}

	public void handleMouseReleased(MouseEvent event) {
		for (MouseListener l : new ArrayList<MouseListener>(mouseListeners)) l.mouseReleased(event);
	}

	public void handleMouseDoubleClicked(MouseEvent event) {
		for (MouseListener l : new ArrayList<MouseListener>(mouseListeners)) l.mouseDoubleClicked(event);
	}

	public void handleMouseDragged(MouseEvent event) {
		for (MouseMotionListener l : new ArrayList<MouseMotionListener>(motionListeners)) l.mouseDragged(event);
	}

	public void handleMouseMoved(MouseEvent event) {
		for (MouseMotionListener l : new ArrayList<MouseMotionListener>(motionListeners)) l.mouseMoved(event);
	}

	public void handleMouseEntered(MouseEvent event) {
		for (MouseMotionListener l : new ArrayList<MouseMotionListener>(motionListeners)) l.mouseEntered(event);
	}

	public void handleMouseExited(MouseEvent event) {
		for (MouseMotionListener l : new ArrayList<MouseMotionListener>(motionListeners)) l.mouseExited(event);
	}

	public void handleMouseHover(MouseEvent event) {
		for (MouseMotionListener l : new ArrayList<MouseMotionListener>(motionListeners)) l.mouseHover(event);
	}
}
