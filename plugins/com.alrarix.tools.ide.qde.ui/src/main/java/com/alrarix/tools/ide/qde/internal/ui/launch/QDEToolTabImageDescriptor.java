/*
 * Draws a tool tab icon as a composite: the base image first, then the plugin's error overlay when
 * the ERROR bit is set in the flags. The size comes from the base image and is cached after first
 * use.
 */
package com.alrarix.tools.ide.qde.internal.ui.launch;

import com.alrarix.tools.ide.qde.internal.ui.QdeUiPlugin;

import org.eclipse.jface.resource.CompositeImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;

/**
 * The icon of a tool tab with the error overlay drawn on it.
 */
public class QDEToolTabImageDescriptor extends CompositeImageDescriptor {
	/** Flag for the error overlay. */
	public static final int ERROR = 1;

	private final Image fBaseImage;
	private final int fFlags;
	/**
	 * Filled lazily by getSize, so the base image data is read for its size only once.
	 */
	private Point fSize;

	public QDEToolTabImageDescriptor(Image baseImage, int flags) {
		fBaseImage = baseImage;
		fFlags = flags;
	}

	@Override
	protected Point getSize() {
		if (fSize == null) {
			ImageData data = fBaseImage.getImageData();
			fSize = new Point(data.width, data.height);
		}
		return fSize;
	}

	@Override
	protected void drawCompositeImage(int width, int height) {
		drawImage(fBaseImage.getImageData(), 0, 0);
		if ((fFlags & ERROR) != 0) {
			Image overlay = QdeUiPlugin.getDefault().getImageRegistry().get("IMAGE_ERROR_OVERLAY_C"); //$NON-NLS-1$
			// When the registry has no overlay image, only the base image is drawn.
			if (overlay != null) {
				ImageData data = overlay.getImageData();
				// Aligns the overlay's bottom edge with the base image's, so a 16-pixel-high base
				// with an 8-pixel overlay draws it at y = 8.
				drawImage(data, 0, getSize().y - data.height);
			}
		}
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof QDEToolTabImageDescriptor && ((QDEToolTabImageDescriptor) o).fBaseImage.equals(fBaseImage)
				&& ((QDEToolTabImageDescriptor) o).fFlags == fFlags;
	}

	@Override
	public int hashCode() {
		return fBaseImage.hashCode() | fFlags;
	}
}
