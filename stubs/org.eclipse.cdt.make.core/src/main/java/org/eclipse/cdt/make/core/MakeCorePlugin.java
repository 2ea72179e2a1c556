/*
 * Stand-in for CDT's make core plug-in (CDT is not served): the bundle activator, make builder
 * settings (from build command arguments, a project's build spec or preferences), the make target
 * manager and the scanner discovery manager.
 */
package org.eclipse.cdt.make.core;

import java.util.Map;

import org.eclipse.cdt.make.core.scannerconfig.IDiscoveredPathManager;
import org.eclipse.cdt.make.internal.core.BuildInfo;
import org.eclipse.cdt.make.internal.core.MakeTargetManager;
import org.eclipse.cdt.make.internal.core.scannerconfig.DiscoveredPathManager;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Preferences;

public class MakeCorePlugin extends Plugin {
	public static final String PLUGIN_ID = "org.eclipse.cdt.make.core"; //$NON-NLS-1$
	public static final String MAKE_PROJECT_ID = PLUGIN_ID + ".make"; //$NON-NLS-1$
	private static MakeCorePlugin plugin;
	private MakeTargetManager targetManager;
	private DiscoveredPathManager discoveryManager;

	public MakeCorePlugin() {
		plugin = this;
	}

	public static MakeCorePlugin getDefault() {
		if (plugin == null)
			plugin = new MakeCorePlugin();
		return plugin;
	}

	public synchronized IMakeTargetManager getTargetManager() {
		if (targetManager == null)
			targetManager = new MakeTargetManager();
		return targetManager;
	}

	public synchronized IDiscoveredPathManager getDiscoveryManager() {
		if (discoveryManager == null)
			discoveryManager = new DiscoveredPathManager();
		return discoveryManager;
	}

	/** The settings of a builder from its build command arguments. */
	public static IMakeBuilderInfo createBuildInfo(Map<String, String> args, String builderID) {
		return new BuildInfo(args, null, builderID, null);
	}

	/** The settings of the builder in the project's build spec (saved back there). */
	public static IMakeBuilderInfo createBuildInfo(IProject project, String builderID) throws CoreException {
		return BuildInfo.forProject(project, builderID);
	}

	/** The default settings of a builder, kept in preferences. */
	public static IMakeBuilderInfo createBuildInfo(Preferences prefs, String builderID, boolean useDefaults) {
		return BuildInfo.forPreferences(prefs, builderID, useDefaults);
	}

	/** A folder of this plug-in's state area (for discovery input files). */
	public static IPath getWorkingDirectory() {
		return Platform.getStateLocation(Platform.getBundle(PLUGIN_ID));
	}
}
