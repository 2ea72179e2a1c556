package com.alrarix.tools.utils.ui.core;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator of the UI utilities plug-in. Images are kept in the image registry under their
 * icon path, e.g. "icons/clcl16/filter.gif".
 */
public class UtilsUIPlugin extends AbstractUIPlugin {

	public static final String PLUGIN_ID = "com.alrarix.tools.utils.ui"; //$NON-NLS-1$

	// The shared instance.
	private static UtilsUIPlugin plugin;

	public UtilsUIPlugin() {
		super();
		plugin = this;
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		plugin = null;
		super.stop(context);
	}

	/**
	 * Returns the shared instance.
	 */
	public static UtilsUIPlugin getDefault() {
		return plugin;
	}

	/**
	 * Returns the image of the given icon path, loading it into the registry on first use.
	 */
	public Image getImage(String iconPath) {
		ImageRegistry registry = getImageRegistry();
		Image image = registry.get(iconPath);
		if (image == null) {
			registry.put(iconPath, getImageDescriptor(iconPath));
			image = registry.get(iconPath);
		}
		return image;
	}

	public static ImageDescriptor getImageDescriptor(String iconPath) {
		return imageDescriptorFromPlugin(PLUGIN_ID, iconPath);
	}

	public static IWorkbenchPage getActivePage() {
		IWorkbenchWindow window = getDefault().getWorkbench().getActiveWorkbenchWindow();
		return window != null ? window.getActivePage() : null;
	}

	public static void log(IStatus status) {
		getDefault().getLog().log(status);
	}

	public static void log(Throwable e) {
		log(new Status(IStatus.ERROR, PLUGIN_ID, e.getMessage(), e));
	}

	public static void error(String message) {
		log(new Status(IStatus.ERROR, PLUGIN_ID, message));
	}
}
