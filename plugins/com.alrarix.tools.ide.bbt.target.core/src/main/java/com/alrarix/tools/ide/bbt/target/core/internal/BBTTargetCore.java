/*
 * OSGi activator that keeps its running instance in a static field between start and stop, and
 * gives the plug-in's instance-scope preferences and log to the rest of the plug-in.
 */
package com.alrarix.tools.ide.bbt.target.core.internal;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.osgi.framework.BundleContext;

/**
 * Activator of the device target plug-in.
 */
public class BBTTargetCore extends Plugin {

	public static final String PLUGIN_ID = "com.alrarix.tools.ide.bbt.target.core"; //$NON-NLS-1$

	/** nature of the target projects that stand for devices and simulators */
	public static final String NATURE_ID = PLUGIN_ID + ".nature"; //$NON-NLS-1$

	private static BBTTargetCore plugin;

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		// The field is set only after super.start succeeds, so getDefault returns null until the
		// bundle has started.
		plugin = this;
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		// The field is cleared before super.stop, so from then on getDefault returns null and both
		// log methods silently drop what they are given.
		plugin = null;
		super.stop(context);
	}

	public static BBTTargetCore getDefault() {
		return plugin;
	}

	public IEclipsePreferences getPreferenceStore() {
		// Each call resolves the instance-scope node for the plug-in id; callers must flush it to
		// persist changes.
		return InstanceScope.INSTANCE.getNode(PLUGIN_ID);
	}

	/**
	 * Wraps the throwable in an ERROR status that carries its message.
	 */
	public static void log(Throwable e) {
		log(new Status(IStatus.ERROR, PLUGIN_ID, e.getMessage(), e));
	}

	public static void log(IStatus status) {
		if (plugin != null)
			plugin.getLog().log(status);
	}
}
