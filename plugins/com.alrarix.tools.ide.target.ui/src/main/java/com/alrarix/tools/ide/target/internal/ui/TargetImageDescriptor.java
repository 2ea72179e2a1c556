/*
 * Draws a base image with at most one status overlay in its bottom left corner. It compares and
 * hashes by base image, flags and size, so ImageDescriptorRegistry keeps one image per
 * combination.
 */
package com.alrarix.tools.ide.target.internal.ui;

import com.alrarix.tools.ide.target.ui.ITargetUIConstants;
import com.alrarix.tools.ide.target.ui.TargetImages;

import org.eclipse.jface.resource.CompositeImageDescriptor;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;

/**
 * Draws a target image with an overlay chosen by flag bits in the bottom left corner.
 */
public class TargetImageDescriptor extends CompositeImageDescriptor {

	public static final int REQUEST_FAILED = 1;
	public static final int NOT_CONNECTED = 2;

	private final ImageDescriptor fBaseImage;
	private final int fFlags;
	private final Point fSize;

	/**
	 * @param size the image size, or null for the size of the base image
	 */
	public TargetImageDescriptor(ImageDescriptor baseImage, int flags, Point size) {
		fBaseImage = baseImage;
		fFlags = flags;
		fSize = size;
	}

	public boolean equals(Object object) {
		if (object == null || !getClass().equals(object.getClass()))
			return false;
		TargetImageDescriptor other = (TargetImageDescriptor) object;
		return fBaseImage.equals(other.fBaseImage) && fFlags == other.fFlags
				&& (fSize == null ? other.fSize == null : fSize.equals(other.fSize));
	}

	public int hashCode() {
		return fBaseImage.hashCode() | fFlags | (fSize == null ? 0 : fSize.hashCode());
	}

	protected void drawCompositeImage(int width, int height) {
		ImageData bg = fBaseImage.getImageData(100);
		if (bg == null)
			bg = DEFAULT_IMAGE_DATA;
		drawImage(bg, 0, 0);

		ImageDescriptor overlay = null;
		// NOT_CONNECTED is checked first and wins, so flags 3 (both bits) draw only the
		// not-connected overlay; flags 0 draw the base image alone.
		if ((fFlags & NOT_CONNECTED) != 0)
			overlay = TargetImages.getImageDescriptor(ITargetUIConstants.DESC_OVR_NOT_CONNECTED);
		else if ((fFlags & REQUEST_FAILED) != 0)
			overlay = TargetImages.getImageDescriptor(ITargetUIConstants.DESC_OVR_REQUEST_FAILED);
		ImageData data = overlay == null ? null : overlay.getImageData(100);
		// The overlay sits on the bottom edge: on a 16-high canvas, a 7-high overlay is drawn at y
		// 9.
		if (data != null)
			drawImage(data, 0, height - data.height);
	}

	protected Point getSize() {
		if (fSize != null)
			return fSize;
		ImageData bg = fBaseImage.getImageData(100);
		// When the base image gives no data, 16 by 16 is used.
		return bg == null ? new Point(16, 16) : new Point(bg.width, bg.height);
	}
}
