/*
 * Adapts an already created SWT image to the descriptor interface, returning that image's data and
 * comparing descriptors by the image they wrap.
 */
package com.alrarix.tools.ide.coverage.internal.ui.decorator;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;

/**
 * Wraps an Image providing a descriptor for it.
 * 
 */
public class ImageImageDescriptor extends ImageDescriptor {
	private Image fImage;
	
	public ImageImageDescriptor(Image image) {
		fImage= image;
	}
	
	public ImageData getImageData() {
		return fImage.getImageData();
	}
	
	public boolean equals(Object obj) {
		// Only instances of exactly the same class can be equal.
		if (obj == null || !getClass().equals(obj.getClass())) {
			return false;
		}
		return fImage.equals(((ImageImageDescriptor) obj).fImage);
	}
	
	public int hashCode() {
		return fImage.hashCode();
	}
}
