/*
 * Stand-in for GEF draw2d, which no registry serves: only the members the screenshot window
 * calls, drawing and dispatching mouse events on a plain SWT control.
 */
package org.eclipse.draw2d;

import org.eclipse.swt.graphics.Image;

/** Shows an image centred in its bounds. */
public class ImageFigure extends Figure {
	private Image image;

	public void setImage(Image image) {
		this.image = image;
		repaint();
	}

	@Override
	protected void paintFigure(Graphics graphics) {
		if (image != null) {
			org.eclipse.swt.graphics.Rectangle size = image.getBounds();
			graphics.drawImage(image, bounds.x + (bounds.width - size.width) / 2, bounds.y + (bounds.height - size.height) / 2);
		}
	}
}
