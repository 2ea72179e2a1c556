package com.alrarix.tools.ide.dbgmalloc.core;

import com.alrarix.tools.ide.dbgmalloc.core.model.IAnalysisModelManager;
import com.alrarix.tools.ide.dbgmalloc.core.service.IAnalysisServiceManager;
import com.alrarix.tools.ide.dbgmalloc.internal.core.model.ModelManager;
import com.alrarix.tools.ide.dbgmalloc.internal.core.neutrino.AnalysisServiceProvider;
import com.alrarix.tools.ide.dbgmalloc.internal.core.service.ServiceManager;

import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

/**
 * The memory analysis core plugin class.
 */
public class MemoryAnalysisCorePlugin extends Plugin {

	/** The single instance of this plugin. */
	private static MemoryAnalysisCorePlugin fgInstance;
	/** The id of this plugin. */
	private static final String PLUGIN_ID = "com.alrarix.tools.ide.dbgmalloc.core";

	/**
	 * Constructor
	 */
	public MemoryAnalysisCorePlugin() {
		super();
		// The framework constructs the plugin once; getDefault() returns null until then.
		fgInstance = this;
	}

	/**
	 * Returns the default core plugin instance.
	 */
	public static MemoryAnalysisCorePlugin getDefault() {
		return fgInstance;
	}

	/**
	 * Returns the workspace instance from the platform.
	 */
	public static IWorkspace getWorkspace() {
		return ResourcesPlugin.getWorkspace();
	}

	/**
	 * Returns an unique identifier for this plugin.
	 */
	public static String getUniqueIdentifier() {
		// Before construction the bundle is unavailable, so the constant id is used instead.
		if (getDefault() == null) {
			// If the default instance is not yet initialized,
			// return a static identifier.
			return PLUGIN_ID;
		}
		return getDefault().getBundle().getSymbolicName();
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
	 */
	public void start(BundleContext context) throws Exception {
		super.start(context);
		ServiceManager.getDefault().startup();
		// The service manager is started and given its provider before the model manager starts,
		// so the provider is already registered when the model starts.
		ServiceManager.getDefault().addServiceProvider(new AnalysisServiceProvider());
		ModelManager.getDefault().startup();
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
	 */
	public void stop(BundleContext context) throws Exception {
		try {
			// Shutdown runs in the reverse of start order: the model first, then the services it
			// was started after.
			ModelManager.getDefault().shutdown();
			ServiceManager.getDefault().shutdown();
			savePluginPreferences();
		} finally {
			// Runs even if a shutdown or the preference save throws, so the bundle always stops.
			super.stop(context);
		}
	}
	
	/**
	 * Returns the model manager instance.
	 * 
	 * @return analysis model manager
	 */
	public static IAnalysisModelManager getModelManager() {
		return ModelManager.getDefault();
	}

	/**
	 * Returns the service manager instance.
	 * 
	 * @return service manager
	 */
	public static IAnalysisServiceManager getServiceManager() {
		return ServiceManager.getDefault();
	}
}
