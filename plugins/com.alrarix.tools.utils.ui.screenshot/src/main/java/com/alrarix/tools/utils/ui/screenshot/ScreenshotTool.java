package com.alrarix.tools.utils.ui.screenshot;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

/**
 * Takes screenshots of an area of the screen.
 */
public class ScreenshotTool {

	private ScreenshotTool() {
	}

	/**
	 * Copies the screen area at the given display coordinates into a new image, which the caller
	 * disposes. Must run on the UI thread.
	 */
	public static Image captureScreenshot(Display display, int x, int y, int width, int height) {
		Image image = new Image(display, width, height);
		GC gc = new GC(display);
		try {
			gc.copyArea(image, x, y);
		} finally {
			gc.dispose();
		}
		return image;
	}
}
