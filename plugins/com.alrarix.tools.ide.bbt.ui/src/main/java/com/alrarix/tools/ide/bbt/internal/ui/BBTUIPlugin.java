/*
 * Plug-in activator that keeps the running instance in a static field, fills the image registry
 * under the public key constants, and offers static helpers that build statuses, write them to the
 * plug-in log and print trace output. start must have run before any log helper is called, because
 * each one goes through getDefault(), which is null before start and after stop. The trace helpers
 * instead fall back to printing whenever there is no instance. The base class builds the image
 * registry lazily and fills it through initializeImageRegistry, so the keys resolve only once the
 * plug-in is active.
 */
package com.alrarix.tools.ide.bbt.internal.ui;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle
 */
public class BBTUIPlugin extends AbstractUIPlugin {
	
	/**
	 * Image registry key, like ICON_RUN and ICON_DEBUG below; each key is tied to its image only
	 * by the put calls in initializeImageRegistry.
	 */
	public static final String ICON_EXPORT_RELEASE_BUILD = "export_release_build"; //$NON-NLS-1$
	
	public static final String ICON_RUN = "run"; //$NON-NLS-1$
	
	public static final String ICON_DEBUG = "debug"; //$NON-NLS-1$

	/**
	 * Debug option read by trace(String); output appears only when this option is "true" and the
	 * plug-in runs in debug mode.
	 */
	public static final String TRACE = "com.alrarix.tools.ide.bbt.ui/debug"; //$NON-NLS-1$

	// The plug-in ID
	public static final String PLUGIN_ID = "com.alrarix.tools.ide.bbt.ui"; //$NON-NLS-1$

	// The shared instance
	private static BBTUIPlugin plugin;

	/**
	 * Registry keys for the workflow images; each is paired with the IMGPATH_ constant of the same
	 * suffix in initializeImageRegistry.
	 */
	public static final String IMG_DEVICE_SIM = "simdevice";
	
	public static final String IMG_DEVICE_SIM_LIGHT = "simdevice_light";
	
	public static final String IMG_DEVICE_SIM_DEV = "simdevice_dev";
	
	public static final String IMG_DEVICE_SIM_DEV_LIGHT = "simdevice_dev_light";
	
	public static final String IMG_DEVICE_Q = "qdevice";
	
	public static final String IMG_DEVICE_Q_LIGHT = "qdevice_light";
	
	public static final String IMG_DEVICE_Q_DEV = "qdevice_dev";
	
	public static final String IMG_DEVICE_Q_DEV_LIGHT = "qdevice_dev_light";
	
	public static final String IMG_ARROW = "arrow";
	
	public static final String IMG_ARROW_GREEN = "arrow_green";
	
	public static final String IMG_ARROW_X = "arrow_x";
	
	public static final String IMG_ARROW_WARNING = "arrow_warning";
	
	public static final String IMG_ARROW_BREAK = "arrow_break";
	
	public static final String IMG_CONNECTION_USB = "usbconnection";
	
	public static final String IMG_CONNECTION_WIFI = "wificonnection";
	
	/**
	 * Unlike the other keys, this one is itself a file name, and the same string is used as the
	 * image path relative to the plug-in root.
	 */
	public static final String IMG_MOMENTICS = "momentics16.png";

	
	/**
	 * Image paths relative to this plug-in's root, passed to imageDescriptorFromPlugin together
	 * with PLUGIN_ID.
	 */
	private static final String IMGPATH_CONNECTION_WIFI = "icons/workflow/wi-fi_dark.png";
	
	private static final String IMGPATH_CONNECTION_USB = "icons/workflow/usb_dark.png";
	
	private static final String IMGPATH_DEVICE_SIM = "icons/workflow/device_simulator_dark.png";
	
	private static final String IMGPATH_DEVICE_SIM_LIGHT = "icons/workflow/device_simulator_light.png";
	
	private static final String IMGPATH_DEVICE_SIM_DEV = "icons/workflow/device_simulator_dark_dev.png";
	
	private static final String IMGPATH_DEVICE_SIM_DEV_LIGHT = "icons/workflow/device_simulator_light_dev.png";
	
	private static final String IMGPATH_DEVICE_Q = "icons/workflow/device_q_dark.png";
	
	private static final String IMGPATH_DEVICE_Q_LIGHT = "icons/workflow/device_q_light.png";
	
	private static final String IMGPATH_DEVICE_Q_DEV = "icons/workflow/device_q_dark_dev.png";
	
	private static final String IMGPATH_DEVICE_Q_DEV_LIGHT = "icons/workflow/device_q_light_dev.png";
	
	private static final String IMGPATH_ARROW = "icons/workflow/arrow.png";
	
	private static final String IMGPATH_ARROW_GREEN = "icons/workflow/arrow_green.png";
	
	private static final String IMGPATH_ARROW_X = "icons/workflow/arrow_x.png";
	
	private static final String IMGPATH_ARROW_WARNING = "icons/workflow/arrow_warning.png";
	
	private static final String IMGPATH_ARROW_BREAK = "icons/workflow/arrow_break.png";
	
	/**
	 * The constructor
	 */
	public BBTUIPlugin() {
	}
	

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
	 */
	public void start(BundleContext context) throws Exception {
		super.start(context);
		// Published only after super.start returns, so getDefault never hands out a half-started
		// instance.
		plugin = this;
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
	 */
	public void stop(BundleContext context) throws Exception {
		// Cleared before super.stop, so static helpers called during or after shutdown see null:
		// log helpers must not be used then, and trace prints unconditionally.
		plugin = null;
		super.stop(context);
	}

	/**
	 * Returns the shared instance
	 *
	 * @return the shared instance
	 */
	public static BBTUIPlugin getDefault() {
		return plugin;
	}

	/**
	 * Wraps a CoreException's own status so it is not lost. Example: ERROR requested and the
	 * nested status is ERROR gives a MultiStatus holding just the nested one. WARNING requested
	 * and the nested status is ERROR gives a MultiStatus holding a WARNING status with t plus the
	 * nested status, and the result takes the highest child severity, ERROR. Any other throwable,
	 * or null, gives a plain Status. The code is always -1.
	 */
	public static IStatus status(int severity, String message, Throwable t) {
		if (t instanceof CoreException) {
			IStatus nested = ((CoreException) t).getStatus();
			if (nested.getSeverity() == severity) {
				return new MultiStatus(PLUGIN_ID, -1, new IStatus[] { nested }, message, t);
			} else {
				IStatus parent = new Status(severity, PLUGIN_ID, -1, message, t);
				return new MultiStatus(PLUGIN_ID, -1, new IStatus[] { parent, nested }, message, null);
			}
		}
		
		return new Status(severity, PLUGIN_ID, -1, message, t);
	}

	/**
	 * All four log helpers dereference getDefault() and so need a started plug-in.
	 */
	public static void log(IStatus status) {
		getDefault().getLog().log(status);
	}

	public static void log(int severity, String message, Throwable t) {
		getDefault().getLog().log(status(severity, message, t));
	}

	public static void error(String message, Throwable t) {
		getDefault().getLog().log(status(IStatus.ERROR, message, t));
	}

	public static void warning(String message, Throwable t) {
		getDefault().getLog().log(status(IStatus.WARNING, message, t));
	}
	
	protected void initializeImageRegistry(ImageRegistry reg) {
		super.initializeImageRegistry(reg);
		
		reg.put(ICON_EXPORT_RELEASE_BUILD, imageDescriptorFromPlugin(PLUGIN_ID, "$nl$/icons/full/obj16/export_release_build_wiz.gif")); //$NON-NLS-1$
		// Run and debug icons come from the Eclipse debug UI bundle, not this plug-in; $nl$ lets
		// the platform pick a locale-specific variant of the path.
		reg.put(ICON_RUN, imageDescriptorFromPlugin("org.eclipse.debug.ui", "$nl$/icons/full/etool16/run_exc.gif")); //$NON-NLS-1$
		reg.put(ICON_DEBUG, imageDescriptorFromPlugin("org.eclipse.debug.ui", "$nl$/icons/full/etool16/debug_exc.gif")); //$NON-NLS-1$
		reg.put(IMG_DEVICE_SIM, imageDescriptorFromPlugin(PLUGIN_ID, IMGPATH_DEVICE_SIM));
		reg.put(IMG_DEVICE_SIM_LIGHT, imageDescriptorFromPlugin(PLUGIN_ID, IMGPATH_DEVICE_SIM_LIGHT));
		reg.put(IMG_DEVICE_SIM_DEV, imageDescriptorFromPlugin(PLUGIN_ID, IMGPATH_DEVICE_SIM_DEV));
		reg.put(IMG_DEVICE_SIM_DEV_LIGHT, imageDescriptorFromPlugin(PLUGIN_ID, IMGPATH_DEVICE_SIM_DEV_LIGHT));
		reg.put(IMG_DEVICE_Q, imageDescriptorFromPlugin(PLUGIN_ID, IMGPATH_DEVICE_Q));
		reg.put(IMG_DEVICE_Q_LIGHT, imageDescriptorFromPlugin(PLUGIN_ID, IMGPATH_DEVICE_Q_LIGHT));
		reg.put(IMG_DEVICE_Q_DEV, imageDescriptorFromPlugin(PLUGIN_ID, IMGPATH_DEVICE_Q_DEV));
		reg.put(IMG_DEVICE_Q_DEV_LIGHT, imageDescriptorFromPlugin(PLUGIN_ID, IMGPATH_DEVICE_Q_DEV_LIGHT));
		reg.put(IMG_ARROW, imageDescriptorFromPlugin(PLUGIN_ID, IMGPATH_ARROW));
		reg.put(IMG_ARROW_GREEN, imageDescriptorFromPlugin(PLUGIN_ID, IMGPATH_ARROW_GREEN));
		reg.put(IMG_ARROW_WARNING, imageDescriptorFromPlugin(PLUGIN_ID, IMGPATH_ARROW_WARNING));
		reg.put(IMG_ARROW_X, imageDescriptorFromPlugin(PLUGIN_ID, IMGPATH_ARROW_X));
		reg.put(IMG_ARROW_BREAK, imageDescriptorFromPlugin(PLUGIN_ID, IMGPATH_ARROW_BREAK));
		reg.put(IMG_CONNECTION_USB, imageDescriptorFromPlugin(PLUGIN_ID, IMGPATH_CONNECTION_USB));
		reg.put(IMG_CONNECTION_WIFI, imageDescriptorFromPlugin(PLUGIN_ID, IMGPATH_CONNECTION_WIFI));
		reg.put(IMG_MOMENTICS, imageDescriptorFromPlugin(PLUGIN_ID, "momentics16.png"));
		
	}

	public static void trace(String trace) {
		trace(TRACE, trace);
	}

	public static void trace(String option, String trace) {
		// No instance (not started, or already stopped): print without checking any option.
		if (getDefault() == null) {
			System.out.println(trace);
		}
		else {
			String value = Platform.getDebugOption(option);
			// Boolean.valueOf(null) is false, so an unset option suppresses output; both the debug
			// mode and the option must be on.
			if (getDefault().isDebugging() && Boolean.valueOf(value)) {
				System.out.println(trace);
			}
		}
	}


}
