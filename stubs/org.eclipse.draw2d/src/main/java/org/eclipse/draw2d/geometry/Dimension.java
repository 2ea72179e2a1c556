/*
 * Stand-in for GEF draw2d, which no registry serves: only the members the screenshot window
 * calls, drawing and dispatching mouse events on a plain SWT control.
 */
package org.eclipse.draw2d.geometry;

import org.eclipse.swt.graphics.Image;

public class Dimension {
	public int width;
	public int height;

	public Dimension(int width, int height) {
		this.width = width;
		this.height = height;
	}

	/** The size of the image. */
	public Dimension(Image image) {
		this(image.getBounds().width, image.getBounds().height);
	}
}
