package com.alrarix.tools.utils.ui.images;

import java.net.URL;

import org.eclipse.core.runtime.Plugin;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;

/**
 * A plug-in's image registry together with the URL of the plug-in's icon folder, against which
 * ImageManager resolves icon file names.
 */
public class ImageRegistryEx {

	private final ImageRegistry registry;

	private final URL baseURL;

	/**
	 * @param iconPath the icon folder inside the plug-in, e.g. "icons/"
	 */
	public ImageRegistryEx(ImageRegistry registry, Plugin plugin, String iconPath) {
		this.registry = registry;
		this.baseURL = plugin.getBundle().getEntry("/" + iconPath); //$NON-NLS-1$
	}

	public URL getBaseURL() {
		return baseURL;
	}

	public Image get(String key) {
		return registry.get(key);
	}

	public ImageDescriptor getImageDescriptor(String key) {
		return registry.getDescriptor(key);
	}

	public void put(String key, ImageDescriptor descriptor) {
		registry.put(key, descriptor);
	}
}
