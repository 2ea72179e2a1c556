/*
 * Stand-in for GEF draw2d, which no registry serves: only the members the screenshot window
 * calls, drawing and dispatching mouse events on a plain SWT control.
 */
package org.eclipse.draw2d;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;

/** Draws on an SWT graphics context. */
public class Graphics {
	private final GC gc;

	public Graphics(GC gc) {
		this.gc = gc;
	}

	public void setBackgroundColor(Color color) {
		gc.setBackground(color);
	}

	public void setForegroundColor(Color color) {
		gc.setForeground(color);
	}

	public void setLineStyle(int style) {
		gc.setLineStyle(style);
	}

	public void setLineWidth(int width) {
		gc.setLineWidth(width);
	}

	public void fillRectangle(int x, int y, int width, int height) {
		gc.fillRectangle(x, y, width, height);
	}

	public void drawRectangle(int x, int y, int width, int height) {
		gc.drawRectangle(x, y, width, height);
	}

	public void drawImage(Image image, int x, int y) {
		gc.drawImage(image, x, y);
	}
}
