/*
 * Stand-in for CDT's LaunchUIPlugin (CDT is not served): the C/C++ launch UI plug-in.
 */
package org.eclipse.cdt.launch.internal.ui;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class LaunchUIPlugin extends AbstractUIPlugin {
	public static final String PLUGIN_ID = "org.eclipse.cdt.launch"; //$NON-NLS-1$
	private static LaunchUIPlugin plugin;

	public LaunchUIPlugin() {
		plugin = this;
	}

	public static LaunchUIPlugin getDefault() {
		return plugin;
	}

	public static String getUniqueIdentifier() {
		return PLUGIN_ID;
	}

	public static Shell getShell() {
		IWorkbenchWindow w = PlatformUI.isWorkbenchRunning() ? PlatformUI.getWorkbench().getActiveWorkbenchWindow() : null;
		if (w != null)
			return w.getShell();
		Display d = Display.getCurrent() != null ? Display.getCurrent() : Display.getDefault();
		return d.getActiveShell();
	}

	public static void log(IStatus status) {
		Platform.getLog(LaunchUIPlugin.class).log(status);
	}

	public static void log(CoreException e) {
		log(e.getStatus());
	}

	public static void log(Throwable e) {
		log(new Status(IStatus.ERROR, PLUGIN_ID, String.valueOf(e.getMessage()), e));
	}
}
