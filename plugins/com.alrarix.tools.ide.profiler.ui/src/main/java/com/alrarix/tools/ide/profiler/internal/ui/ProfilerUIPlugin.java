/*
 * A plug-in singleton. The constructor records itself as the shared instance and loads the
 * resource bundle. The static helpers then reach the workbench, the bundle and the plug-in log
 * through that instance. Failures are turned into IStatus values: a CoreException keeps its own
 * status, and any other throwable becomes an ERROR status with this plug-in's id.
 */
package com.alrarix.tools.ide.profiler.internal.ui;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * The application profiler UI plug-in: shared instance, resource bundle and logging helpers.
 */
public class ProfilerUIPlugin extends AbstractUIPlugin {

	public static final String PLUGIN_ID = "com.alrarix.tools.ide.profiler.ui"; //$NON-NLS-1$

	private static ProfilerUIPlugin plugin;
	private ResourceBundle resourceBundle;

	public ProfilerUIPlugin() {
		// This is set first so that the static helpers see this instance. getActiveWorkbenchWindow
		// and both log methods dereference it without a check. getResourceString accepts null.
		plugin = this;
		try {
			resourceBundle = ResourceBundle.getBundle("com.alrarix.tools.ide.profiler.internal.ui.ProfilerUIPluginResources"); //$NON-NLS-1$
		} catch (MissingResourceException x) {
			// A missing bundle is not fatal. getResourceString then returns every key unchanged.
			resourceBundle = null;
		}
	}

	public static ProfilerUIPlugin getDefault() {
		return plugin;
	}

	public static String getUniqueIdentifier() {
		return PLUGIN_ID;
	}

	public static IWorkspace getWorkspace() {
		return ResourcesPlugin.getWorkspace();
	}

	public static IWorkbenchWindow getActiveWorkbenchWindow() {
		return getDefault().getWorkbench().getActiveWorkbenchWindow();
	}

	/**
	 * Returns the string from the plug-in's resource bundle, or 'key' if not found.
	 */
	public static String getResourceString(String key) {
		ResourceBundle bundle = getDefault() == null ? null : getDefault().resourceBundle;
		try {
			return bundle == null ? key : bundle.getString(key);
		} catch (MissingResourceException e) {
			return key;
		}
	}

	public static void log(IStatus status) {
		getDefault().getLog().log(status);
	}

	public static void log(Throwable e) {
		// For example, a CoreException is logged with its own status, while an exception whose
		// message is null is logged as ERROR with the text "null" from String.valueOf.
		if (e instanceof CoreException)
			log(((CoreException) e).getStatus());
		else
			log(new Status(IStatus.ERROR, PLUGIN_ID, IStatus.ERROR, String.valueOf(e.getMessage()), e));
	}

	public static void errorDialog(Shell shell, String title, String message, Throwable t) {
		// The failure is logged before the dialog opens, and the dialog's status is built by the
		// same rule as log(Throwable).
		log(t);
		IStatus status = t instanceof CoreException ? ((CoreException) t).getStatus()
				: new Status(IStatus.ERROR, PLUGIN_ID, IStatus.ERROR, String.valueOf(t.getMessage()), t);
		ErrorDialog.openError(shell, title, message, status);
	}
}
