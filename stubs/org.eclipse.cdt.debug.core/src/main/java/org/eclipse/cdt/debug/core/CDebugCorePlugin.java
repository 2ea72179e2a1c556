/*
 * Stand-in for CDT's CDebugCorePlugin (CDT is not served): the C/C++ debug core plug-in: the debuggers contributed to org.eclipse.cdt.debug.core.CDebugger (<debugger id name platform class/>).
 */
package org.eclipse.cdt.debug.core;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Plugin;

public class CDebugCorePlugin extends Plugin {
	public static final String PLUGIN_ID = "org.eclipse.cdt.debug.core"; //$NON-NLS-1$
	private static CDebugCorePlugin plugin;

	public CDebugCorePlugin() {
		plugin = this;
	}

	/**
	 * Builds an instance when none has been constructed yet, whereas CDT's getDefault only returns
	 * the one the runtime activated.
	 */
	public static CDebugCorePlugin getDefault() {
		if (plugin == null)
			plugin = new CDebugCorePlugin();
		return plugin;
	}

	public static String getUniqueIdentifier() {
		return PLUGIN_ID;
	}

	/**
	 * Scans the registry on every call and returns a new wrapper each time, whereas CDT keeps the
	 * configurations it has read.
	 */
	public ICDebugConfiguration getDebugConfiguration(String id) {
		for (final IConfigurationElement e : Platform.getExtensionRegistry().getConfigurationElementsFor(PLUGIN_ID, "CDebugger")) { //$NON-NLS-1$
			if (!id.equals(e.getAttribute("id"))) //$NON-NLS-1$
				continue;
			return new ICDebugConfiguration() {
				@Override
				public String getName() {
					return e.getAttribute("name"); //$NON-NLS-1$
				}

				@Override
				public String getPlatform() {
					String p = e.getAttribute("platform"); //$NON-NLS-1$
					return p == null ? "*" : p; //$NON-NLS-1$
				}

				@Override
				public ICDIDebugger createDebugger() throws CoreException {
					return (ICDIDebugger) e.createExecutableExtension("class"); //$NON-NLS-1$
				}

				@Override
				public ICDebugger getDebugger() throws CoreException {
					return (ICDebugger) e.createExecutableExtension("class"); //$NON-NLS-1$
				}
			};
		}
		return null;
	}
}
