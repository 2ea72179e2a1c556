/*
 * Stand-in for GEF draw2d, which no registry serves: only the members the screenshot window
 * calls, drawing and dispatching mouse events on a plain SWT control.
 */
package org.eclipse.draw2d;

import org.eclipse.draw2d.geometry.Insets;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.Color;

/** A one-pixel line of the given colour along the figure's bounds. */
public class LineBorder implements Border {
	private final Color color;

	public LineBorder(Color color) {
		this.color = color;
	}

	public Insets getInsets(IFigure figure) {
		return new Insets(1);
	}

	public void paint(IFigure figure, Graphics graphics, Insets insets) {
		Rectangle b = figure.getBounds();
		graphics.setForegroundColor(color);
		graphics.setLineWidth(1);
		graphics.drawRectangle(b.x, b.y, b.width - 1, b.height - 1);
	}
}
