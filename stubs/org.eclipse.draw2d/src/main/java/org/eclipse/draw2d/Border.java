/*
 * Stand-in for GEF draw2d, which no registry serves: only the members the screenshot window
 * calls, drawing and dispatching mouse events on a plain SWT control.
 */
package org.eclipse.draw2d;

import org.eclipse.draw2d.geometry.Insets;

/** Decorates the edge of a figure, inside its bounds. */
public interface Border {
	Insets getInsets(IFigure figure);

	void paint(IFigure figure, Graphics graphics, Insets insets);
}
