/*
 * Builds one shared ImageRegistry the first time an image or descriptor is looked up, registering
 * three icons from the plugin bundle under fixed keys. Both public lookups go through getRegistry,
 * so the registry is filled before it is read.
 */
package com.alrarix.tools.ide.tftp.internal.ui;

import com.alrarix.tools.ide.tftp.core.TftpPlugin;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;

/**
 * The images of the TFTP user interface, keyed by the {@link ITftpConstants} names.
 */
public class TftpPluginImages {

	private static ImageRegistry registry;

	private static ImageRegistry getRegistry() {
		if (registry == null) {
			registry = new ImageRegistry();
			add(ITftpConstants.IMG_VIEW_TFTP, "icons/tftp_view.gif"); //$NON-NLS-1$
			add(ITftpConstants.IMG_LCL_FILE_STREAM, "icons/file_stream.gif"); //$NON-NLS-1$
			add(ITftpConstants.IMG_LCL_CLEAR, "icons/clear.gif"); //$NON-NLS-1$
		}
		return registry;
	}

	/**
	 * This may run only from getRegistry after the registry is assigned; called earlier, registry
	 * would still be null.
	 */
	private static void add(String key, String path) {
		registry.put(key, ImageDescriptor.createFromURL(TftpPlugin.getDefault().getBundle().getEntry(path)));
	}

	public static ImageDescriptor getImageDescriptor(String key) {
		return getRegistry().getDescriptor(key);
	}

	/**
	 * The image belongs to the registry, so callers must not dispose it.
	 */
	public static Image getImage(String key) {
		return getRegistry().get(key);
	}
}
