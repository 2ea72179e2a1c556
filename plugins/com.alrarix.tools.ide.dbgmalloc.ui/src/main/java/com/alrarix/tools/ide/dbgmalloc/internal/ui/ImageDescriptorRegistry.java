/*
 * Caches one Image per descriptor in a map that compares descriptors with equals, so each distinct
 * descriptor creates its image only once.
 */
package com.alrarix.tools.ide.dbgmalloc.internal.ui;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;

/**
 * Keeps one image per (equal) image descriptor.
 */
public class ImageDescriptorRegistry {

	private Map fImages = new HashMap();

	public Image get(ImageDescriptor descriptor) {
		Image image = (Image) fImages.get(descriptor);
		if (image == null) {
			image = descriptor.createImage();
			fImages.put(descriptor, image);
		}
		return image;
	}
}
