/*
 * Activator of the UI plug-in. The constructor publishes the instance that getDefault returns, and
 * start sets the preference defaults. The static helpers give access to the workspace, the active
 * window, a shell and a display.
 */
package com.alrarix.tools.ide.dbgmalloc.internal.ui;

import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator of the memory analysis UI plug-in.
 */
public class MemoryAnalysisUIPlugin extends AbstractUIPlugin {

	private static final String PLUGIN_ID = "com.alrarix.tools.ide.dbgmalloc.ui"; //$NON-NLS-1$

	private static MemoryAnalysisUIPlugin fgPlugin;

	public MemoryAnalysisUIPlugin() {
		// Stored statically so getDefault can reach the instance that the framework creates.
		fgPlugin = this;
	}

	/**
	 * The preference defaults must be set before the preference page is built.
	 */
	public void start(BundleContext context) throws Exception {
		super.start(context);
		// Runs after super.start so the preference store is available.
		AnalysisPreferencePage.initDefaults(getPreferenceStore());
	}

	public static MemoryAnalysisUIPlugin getDefault() {
		return fgPlugin;
	}

	public static String getUniqueIdentifier() {
		return PLUGIN_ID;
	}

	public static IWorkspace getWorkspace() {
		return ResourcesPlugin.getWorkspace();
	}

	public static IWorkbenchWindow getActiveWorkbenchWindow() {
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow();
	}

	public static Shell getShell() {
		IWorkbenchWindow window = getActiveWorkbenchWindow();
		// With no active window, which is the case off the UI thread, falls back to the display's
		// active shell, which can itself be null.
		return window != null ? window.getShell() : getStandardDisplay().getActiveShell();
	}

	public static Display getStandardDisplay() {
		Display display = Display.getCurrent();
		// Display.getCurrent is null off the UI thread, so the default display is used instead.
		return display != null ? display : Display.getDefault();
	}
}
