package com.alrarix.tools.ide.target.internal.ui;

import java.util.HashMap;
import java.util.Iterator;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;

/**
 * Keeps one image per image descriptor (descriptors compare by value), so label providers can ask
 * for overlaid images without disposing them. The images live until the plug-in stops.
 */
public class ImageDescriptorRegistry {

	private final HashMap fRegistry = new HashMap(10);

	/**
	 * Returns the image of the descriptor, created on first request; null for a null descriptor.
	 */
	public synchronized Image get(ImageDescriptor descriptor) {
		if (descriptor == null)
			return null;
		Image result = (Image) fRegistry.get(descriptor);
		if (result == null) {
			result = descriptor.createImage();
			if (result != null)
				fRegistry.put(descriptor, result);
		}
		return result;
	}

	public synchronized void dispose() {
		for (Iterator iter = fRegistry.values().iterator(); iter.hasNext();) {
			((Image) iter.next()).dispose();
		}
		fRegistry.clear();
	}
}
