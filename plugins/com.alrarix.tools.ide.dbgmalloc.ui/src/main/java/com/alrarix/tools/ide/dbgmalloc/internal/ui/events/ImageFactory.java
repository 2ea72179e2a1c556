/*
 * Loads icon images from the plugin bundle's icons folder and caches them in two static stores:
 * descriptors keyed by filename in a map, and created images in a JFace image registry. getImage
 * asks getImageDescriptor, which builds a descriptor through create only on a cache miss.
 */
package com.alrarix.tools.ide.dbgmalloc.internal.ui.events;

import com.alrarix.tools.ide.dbgmalloc.internal.ui.MemoryAnalysisUIPlugin;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;

public class ImageFactory {

	private static ImageRegistry imageRegistry = new ImageRegistry();
	private static Map map = new HashMap();
	private static ImageDescriptor create(String filename) {
		try {
			URL url = MemoryAnalysisUIPlugin.getDefault().getBundle().getEntry("/");
			url = new URL(url, "icons/" + filename);
			return ImageDescriptor.createFromURL(url);
		} catch (MalformedURLException e) {
		}
		// A malformed URL yields a null descriptor, so getImage then returns null without touching
		// the registry.
		return null;
	}
	public static Image getImage(String filename) {
		Image image = imageRegistry.get(filename);
		if (image==null) {
			ImageDescriptor id = getImageDescriptor(filename);
			if (id!=null) {
				// With false, a failed load returns null instead of a placeholder image, which
				// triggers the error message below.
				image = id.createImage(false);
				if (image==null) {
					System.err.println(ImageFactory.class + ": error creating image for " + filename);
				}
				imageRegistry.put(filename, image);
			}
			
		}
		return image;
	}
	public static ImageDescriptor getImageDescriptor(String filename) {
		ImageDescriptor result = (ImageDescriptor)map.get(filename);
		if (result==null) {
			result = create(filename);
			// A null result is cached too, but since the lookup tests for null, create is retried
			// on the next call.
			map.put(filename, result);
		}
		return result;
	}

}
