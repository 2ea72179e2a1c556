/*
 * Caches one SWT image per equal descriptor: the image is created on the first get and returned on
 * every later get. dispose frees every cached image and empties the map, so a later get creates
 * fresh images.
 */
package com.alrarix.tools.ide.coverage.internal.ui.decorator;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;

/**
 * Keeps one image per (equal) image descriptor until disposed.
 */
public class ImageDescriptorRegistry {
	private final Map<ImageDescriptor, Image> images = new HashMap<ImageDescriptor, Image>();

	public Image get(ImageDescriptor descriptor) {
		Image image = images.get(descriptor);
		if (image == null) {
			// The registry owns the images it creates, so callers must not dispose them.
			image = descriptor.createImage();
			images.put(descriptor, image);
		}
		return image;
	}

	public void dispose() {
		for (Iterator<Image> i = images.values().iterator(); i.hasNext();)
			i.next().dispose();
		images.clear();
	}
}
