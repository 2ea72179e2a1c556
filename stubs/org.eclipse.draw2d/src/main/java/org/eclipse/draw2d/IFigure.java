/*
 * Stand-in for GEF draw2d, which no registry serves: only the members the screenshot window
 * calls, drawing and dispatching mouse events on a plain SWT control.
 */
package org.eclipse.draw2d;

import java.util.List;

import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.Cursor;

/**
 * A lightweight graphical element. Bounds are in the coordinates of the control that hosts the
 * figure tree.
 */
public interface IFigure {
	void add(IFigure figure);

	List<?> getChildren();

	IFigure getParent();

	void setParent(IFigure parent);

	Rectangle getBounds();

	void setBounds(Rectangle rect);

	Border getBorder();

	Cursor getCursor();

	void paint(Graphics graphics);

	void repaint();

	/** The deepest figure at the point that listens to the mouse, or null. */
	IFigure findMouseEventTargetAt(int x, int y);

	void addMouseListener(MouseListener listener);

	void addMouseMotionListener(MouseMotionListener listener);

	void handleMousePressed(MouseEvent event);

	void handleMouseReleased(MouseEvent event);

	void handleMouseDoubleClicked(MouseEvent event);

	void handleMouseDragged(MouseEvent event);

	void handleMouseMoved(MouseEvent event);

	void handleMouseEntered(MouseEvent event);

	void handleMouseExited(MouseEvent event);

	void handleMouseHover(MouseEvent event);
}
