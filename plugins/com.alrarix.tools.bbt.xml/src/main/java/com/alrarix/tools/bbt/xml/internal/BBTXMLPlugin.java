/*
 * Activator that keeps a static reference to the running plug-in and ties one descriptor validator
 * to the workspace for its lifetime. start adds the validator as a resource-change listener for
 * post-change and post-build events, and stop removes it.
 */
package com.alrarix.tools.bbt.xml.internal;

import com.alrarix.tools.bbt.xml.internal.ui.editor.bbtxml.validation.AppDescriptorValidator;

import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator of the descriptor editor framework.
 */
public class BBTXMLPlugin extends AbstractUIPlugin {

	public static final String PLUGIN_ID = "com.alrarix.tools.bbt.xml"; //$NON-NLS-1$

	private static BBTXMLPlugin plugin;

	private final AppDescriptorValidator validator = new AppDescriptorValidator();

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		// Set only after super.start has returned, so getDefault and error see null until then.
		plugin = this;
		// the descriptor check runs when a descriptor is saved and when a device project is built
		ResourcesPlugin.getWorkspace().addResourceChangeListener(validator, IResourceChangeEvent.POST_CHANGE | IResourceChangeEvent.POST_BUILD);
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		ResourcesPlugin.getWorkspace().removeResourceChangeListener(validator);
		plugin = null;
		super.stop(context);
	}

	public static BBTXMLPlugin getDefault() {
		return plugin;
	}

	public static void error(String message, Throwable e) {
		// Before start and after stop there is no instance to log through, so the message and
		// exception are dropped rather than causing an exception.
		if (plugin != null) {
			plugin.getLog().log(new Status(IStatus.ERROR, PLUGIN_ID, message, e));
		}
	}
}
