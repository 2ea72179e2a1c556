package com.alrarix.tools.ide.SystemProfiler.aps;

import java.net.URL;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * Eclipse UI plug-in activator for the APS views; it also registers the toolbar images.
 */
public class APSPlugin extends AbstractUIPlugin {

	
	/**
	 * Set when the platform constructs the activator and cleared in stop(), so getDefault()
	 * returns null before construction and after shutdown.
	 */
	private static APSPlugin plugin;
	
	/**
	 * The constructor.
	 */
	public APSPlugin() {
		plugin = this;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
	 */
	public void start(BundleContext context) throws Exception {
		super.start(context);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
	 */
	public void stop(BundleContext context) throws Exception {
		super.stop(context);
		// Cleared after super.stop() so the superclass shutdown can still reach the instance
		// through getDefault().
		plugin = null;
	}
	
	/**
	 * Returns the single instance of this plug-in runtime class.
	 */
	public static APSPlugin getDefault() {
		return plugin;
	}
	
	/**
	 * Initializes the image registry by declaring all of the required
	 * graphics. This involves creating JFace image descriptors describing
	 * how to create/find the image should it be needed.
	 * The image is not actually allocated until requested.
	 *
	 * Prerequisites:
	 *   - The image registry must be lazy. I.e., images must not be allocated at this time.
	 */
	protected void initializeImageRegistry(ImageRegistry reg) {
		// Keys are looked up by name elsewhere, so renaming one means changing every lookup.
		manage(reg, "KEY_SELECTED_TIME_RANGE", "toggleselection.gif"); //$NON-NLS-1$ //$NON-NLS-2$
		manage(reg, "KEY_REFRESH", "refresh.gif"); //$NON-NLS-1$ //$NON-NLS-2$
		manage(reg, "KEY_IDLE", "idle.gif"); //$NON-NLS-1$ //$NON-NLS-2$
	}
	
	/**
	 * Returns an image descriptor for the image file at the given
	 * plug-in relative path.
	 *
	 * @param path the path
	 * @return the image descriptor
	 */
	public static ImageDescriptor getImageDescriptor(String path) {
		// The id must match this bundle's symbolic name, or no image is found.
		return AbstractUIPlugin.imageDescriptorFromPlugin("com.alrarix.tools.ide.SystemProfiler.aps", path);//$NON-NLS-1$
	}

    private ImageDescriptor create(String path) {
        return ImageDescriptor.createFromURL(makeImageURL(path));
    }


    private void manage(ImageRegistry reg, String name, String path) {
        reg.put(name, create(path));
    }

    private URL makeImageURL(String iconpath) {
        // "$nl$" lets FileLocator pick a locale-specific copy of the icon first; find() returns
        // null when no file matches.
        String path = "$nl$/icons/" + iconpath;
        return FileLocator.find(getBundle(), new Path(path), null);
    }
}
