package com.alrarix.tools.ide.debug.ui;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle
 */
public class Activator extends AbstractUIPlugin {

	// The plug-in ID
	public static final String PLUGIN_ID = "com.alrarix.tools.ide.debug.ui"; //$NON-NLS-1$

	public static final String IMG_TARGET_OK = "icons/arrow_green.png"; //$NON-NLS-1$
	public static final String IMG_TARGET_DISCONNECTED = "icons/arrow_x.png"; //$NON-NLS-1$
	public static final String IMG_TARGET_WARNING = "icons/warning_obj.gif"; //$NON-NLS-1$

	// The shared instance
	private static Activator plugin;

	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
	}

	public void stop(BundleContext context) throws Exception {
		plugin = null;
		super.stop(context);
	}

	/**
	 * Returns the shared instance
	 */
	public static Activator getDefault() {
		return plugin;
	}

	@Override
	protected void initializeImageRegistry(ImageRegistry reg) {
		for (String path : new String[] { IMG_TARGET_OK, IMG_TARGET_DISCONNECTED, IMG_TARGET_WARNING }) {
			reg.put(path, imageDescriptorFromPlugin(PLUGIN_ID, path));
		}
	}

	/**
	 * The image is owned by the registry; callers must not dispose it.
	 */
	public static Image getImage(String key) {
		return getDefault().getImageRegistry().get(key);
	}

	public static void log(IStatus status) {
		if (plugin != null)
			plugin.getLog().log(status);
	}

	public static void log(Throwable e) {
		log(new Status(IStatus.ERROR, PLUGIN_ID, e.getMessage(), e));
	}
}
