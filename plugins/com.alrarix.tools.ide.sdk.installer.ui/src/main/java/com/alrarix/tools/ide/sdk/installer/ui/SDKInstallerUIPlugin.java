/*
 * Plugin activator that keeps the running instance in a static field between start and stop,
 * offers static logging helpers, and serves the installer's two images from the plugin image
 * registry. It registers those images on the first getImage call.
 */
package com.alrarix.tools.ide.sdk.installer.ui;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

public class SDKInstallerUIPlugin extends AbstractUIPlugin {
	public static final String	PLUGIN_ID					= "com.alrarix.tools.ide.sdk.installer.ui"; //$NON-NLS-1$

	private static SDKInstallerUIPlugin plugin;

	public static final String	IMG_INSTALLER_TEXT_ARROW					= "installer_text_arrow"; //$NON-NLS-1$
	public static final String  IMG_INSTALLER_VERTICAL_DASHLINES	= "installer_vertical_dashedlines";//$NON-NLS-1$
	private static final String	IMGPATH_INSTALLER_TEXT_ARROW			= "icons/installer_text_arrow.png";//$NON-NLS-1$
	private static final String	IMGPATH_INSTALLER_VERTICAL_DASHLINES   = "icons/dashedlines.png"; //$NON-NLS-1$
	/**
	 * Set once both image descriptors have been put, so getImage registers them only on its first
	 * call.
	 */
	boolean imageRegistryLoaded = false;

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		// Assigned after super.start so getDefault returns a started plugin; it is null before
		// start and after stop, and log() depends on it.
		plugin = this;
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		plugin = null;
		super.stop(context);
	}

	public static SDKInstallerUIPlugin getDefault() {
		return plugin;
	}

	public static void log(IStatus status) {
		getDefault().getLog().log(status);
	}

	public static void error(Exception e) {
		// Wraps the exception as an ERROR status with code 0, using its message as the text.
		log(new Status(IStatus.ERROR, PLUGIN_ID, 0, e.getMessage(), e));
	}

	public Image getImage(String id) {

		if (!imageRegistryLoaded) {
			getImageRegistry().put(IMG_INSTALLER_TEXT_ARROW,
					imageDescriptorFromPlugin(PLUGIN_ID, IMGPATH_INSTALLER_TEXT_ARROW));
			getImageRegistry().put(IMG_INSTALLER_VERTICAL_DASHLINES,
					imageDescriptorFromPlugin(PLUGIN_ID, IMGPATH_INSTALLER_VERTICAL_DASHLINES));
					imageRegistryLoaded = true;
		}
		// Any id other than the two registered ones yields null from the registry.
		return getImageRegistry().get(id);
	}

	public static ImageDescriptor getImageDescriptor(String path) {
		return imageDescriptorFromPlugin(PLUGIN_ID, path);
	}
}
