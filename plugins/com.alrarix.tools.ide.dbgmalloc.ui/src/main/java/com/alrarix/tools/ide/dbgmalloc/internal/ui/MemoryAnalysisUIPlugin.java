package com.alrarix.tools.ide.dbgmalloc.internal.ui;

import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * The activator of the memory analysis UI plug-in.
 */
public class MemoryAnalysisUIPlugin extends AbstractUIPlugin {

	private static final String PLUGIN_ID = "com.alrarix.tools.ide.dbgmalloc.ui"; //$NON-NLS-1$

	private static MemoryAnalysisUIPlugin fgPlugin;

	public MemoryAnalysisUIPlugin() {
		fgPlugin = this;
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
		return window != null ? window.getShell() : getStandardDisplay().getActiveShell();
	}

	public static Display getStandardDisplay() {
		Display display = Display.getCurrent();
		return display != null ? display : Display.getDefault();
	}
}
