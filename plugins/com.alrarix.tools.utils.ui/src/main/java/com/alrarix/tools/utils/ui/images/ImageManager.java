package com.alrarix.tools.utils.ui.images;

import com.alrarix.tools.utils.ui.core.UtilsUIPlugin;

import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.jface.resource.ImageDescriptor;

public class ImageManager {

	public static void initialize( final ImageRegistryEx imageRegistry, 
			final String key, final String icon_location ) {
		createManaged(imageRegistry, key, icon_location );
	}
	
	/**
	 * Looks up the key first, so the first file registered under a key wins and later calls with
	 * another file name leave the descriptor unchanged.
	 */
	private static ImageDescriptor createManaged( final ImageRegistryEx imageRegistry, final String key, final String fileName) {
		ImageDescriptor res= imageRegistry.getImageDescriptor(key);
		if (res == null) {
			res= ImageDescriptor.createFromURL(makeIconFileURL( imageRegistry.getBaseURL(), fileName ) );
			imageRegistry.put(key, res);
		}
		return res;
	}

	/**
	 * Resolves an icon file name against a base URL.
	 * @param prefix the base URL
	 * @param name the icon file name
	 * @return the resolved URL, or null if it is malformed
	 */
	private static URL makeIconFileURL( URL prefix, String name) {
		try {
			return new URL(prefix, name);
		} catch (MalformedURLException e) {
			// Failure is logged, not thrown; the caller gets null.
			UtilsUIPlugin.log( e);
		}
		return null;
	}
}
