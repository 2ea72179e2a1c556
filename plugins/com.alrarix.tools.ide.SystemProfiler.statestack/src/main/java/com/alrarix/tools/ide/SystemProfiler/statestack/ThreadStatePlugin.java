package com.alrarix.tools.ide.SystemProfiler.statestack;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * Plug-in of the call stack and thread state views; holds the shared instance and the images
 * named in IUIConstants, found under "icons/".
 */
public class ThreadStatePlugin extends AbstractUIPlugin {

	public static final String PLUGIN_ID = "com.alrarix.tools.ide.SystemProfiler.statestack"; //$NON-NLS-1$

	private static ThreadStatePlugin plugin;

	public ThreadStatePlugin() {
		super();
		plugin = this;
	}

	/**
	 * Returns the shared instance.
	 */
	public static ThreadStatePlugin getDefault() {
		return plugin;
	}

	protected void initializeImageRegistry(ImageRegistry reg) {
		manage(reg, IUIConstants.KEY_REFRESH_IMAGE, IUIConstants.REFRESH_IMAGE);
		manage(reg, IUIConstants.KEY_STACKFRAME_IMAGE, IUIConstants.STACKFRAME_IMAGE);
	}

	private void manage(ImageRegistry reg, String key, String path) {
		reg.put(key, ImageDescriptor.createFromURL(FileLocator.find(getBundle(), new Path("$nl$/icons/" + path), null))); //$NON-NLS-1$
	}
}
