package com.alrarix.tools.ide.profiler.core;

import com.alrarix.tools.ide.profiler.internal.core.ProfilerManager;
import com.alrarix.tools.ide.profiler.internal.core.ProfilerTarget;
import com.alrarix.tools.ide.qde.debug.core.IQNXProcess;

import org.eclipse.core.runtime.Plugin;
import org.eclipse.debug.core.ILaunch;
import org.osgi.framework.BundleContext;

/**
 * Container for profiler specific data
 */
public class ProfilerPlugin extends Plugin {

	private static ProfilerPlugin plugin;
	private ProfilerManager fProfilerManager;

	public static final String PLUGIN_ID = "com.alrarix.tools.ide.profiler.core";

	public ProfilerPlugin() {
		// The framework creates the plugin and this sets the shared instance. getDefault returns
		// null until that happens.
		plugin = this;
	}

	/**
	 * Tries to retrieve the plugins' instance.
	 * <p>
	 * The instance is only available once the plugin has been created.
	 * Always check the return value of this method.
	 * 
	 * @return the plugin instance or <code>null</code>
	 */
	public static ProfilerPlugin getDefault() {
		return plugin;
	}

	public void stop(BundleContext context) throws Exception {
		// Shuts the manager down before the bundle stops. The manager exists only after start has
		// run.
		fProfilerManager.shutdown();
		super.stop(context);
	}

	public void start(BundleContext context) throws Exception {
		super.start(context);
		fProfilerManager = new ProfilerManager();
	}

	public IProfilerTarget createTarget(ILaunch launch, ProfilerTargetInfo info, String profTransType) {
		return new ProfilerTarget(launch, info, profTransType);
	}

	public IProfilerTarget createTarget(IQNXProcess process, ProfilerTargetInfo info, String profTransType) {
		return new ProfilerTarget(process, info, profTransType);
	}

	public static String getUniqueIdentifier() {
		// Falls back to the constant id when no plugin instance exists yet.
		if (getDefault() == null) {
			return PLUGIN_ID;
		}
		return getDefault().getBundle().getSymbolicName();
	}

}
