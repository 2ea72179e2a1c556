/*
 * Creates the bundle's plugin instance and keeps it in a static field, so other code can reach
 * logging, the workspace and a state directory through static calls. start stores the instance
 * after the superclass start and then initialises tracing. stop clears it before the superclass
 * stop, so getDefault returns null outside that window. The logging helpers wrap messages and
 * exceptions in ERROR statuses tagged with the plugin id.
 */
package com.alrarix.tools.ide.profiler2.core;

import java.io.File;

import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

public class Activator extends AbstractUIPlugin {

	public static final String PLUGIN_ID = "com.alrarix.tools.ide.profiler2.core"; //$NON-NLS-1$

	// The shared instance
	private static Activator plugin;
	
	
	/**
	 * The constructor
	 */
	public Activator() {
	}


	
	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
	 */
	public void start(BundleContext context) throws Exception {
		super.start(context);
		// Set only after the superclass start returns and before tracing is initialised, so code
		// run from init can already reach the instance through getDefault.
		plugin = this;
		ProfilerCoreTracing.init();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
	 */
	public void stop(BundleContext context) throws Exception {
		// Cleared before the superclass stop, so getDefault returns null from here on and
		// getStateLocationAlways switches to its fallback directory.
		plugin = null;
		super.stop(context);
	}

	/**
	 * Returns the shared instance
	 *
	 * @return the shared instance
	 */
	public static Activator getDefault() {
		return plugin;
	}

    
	public void log(IStatus status){
	    getLog().log(status);
	}
	
	public void log(Throwable e){
	    // The exception message becomes the status text and may be null; the severity constant is
	    // also passed as the status code.
	    log(new Status(IStatus.ERROR, PLUGIN_ID, IStatus.ERROR, e.getMessage(), e));
	}
	
	public void log(String s){
	    log(new Status(IStatus.ERROR, PLUGIN_ID, IStatus.ERROR, s, null));
	}
	
	public static IWorkspace getWorkspace(){
	    return ResourcesPlugin.getWorkspace();
	}
	
	public static IPath getStateLocationAlways(){
	    // Works without a running plugin: with no shared instance it falls back to a .profiler2
	    // directory under the user.home directory.
	    if(plugin == null){
	        String home = System.getProperty("user.home");
	        File dir = new File(home, ".profiler2");
	        // The result of mkdir is ignored, so the path is returned whether the directory
	        // already existed, was created or could not be made.
	        dir.mkdir();
	        return new Path(dir.getPath());
	    }
	    return plugin.getStateLocation();
	}
	
	public IStatus getErrorStatus(Throwable e){
	    return new Status(IStatus.ERROR, PLUGIN_ID, IStatus.ERROR, e.getMessage(), e);
	}
	
}
