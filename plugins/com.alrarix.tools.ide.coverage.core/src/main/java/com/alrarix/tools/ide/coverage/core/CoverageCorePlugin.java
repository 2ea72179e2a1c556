package com.alrarix.tools.ide.coverage.core;

import com.alrarix.tools.ide.coverage.core.model.ICoverageModel;
import com.alrarix.tools.ide.coverage.internal.core.gcc.SessionManager;
import com.alrarix.tools.ide.coverage.internal.core.model.CoverageModelManager;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.BundleContext;

public class CoverageCorePlugin extends Plugin {
    private static CoverageCorePlugin plugin;

    /**
	 * Default constructor
	 */
    public CoverageCorePlugin() {
        super();
        // The framework creates this instance, and the constructor publishes it as the shared
        // singleton. Until then getDefault returns null.
        plugin = this;
    }

    /**
	 * Get the default plugin instance.
	 * @return CoverageCorePlugin
	 */
    public static CoverageCorePlugin getDefault() {
        return plugin;
    }

    /**
	 * Get a shared instance of the plugins uniqueIdentifier.
	 * 
	 * @return String
	 */
    public static String getUniqueIdentifier() {
        // This fallback lets getUniqueIdentifier work before the plugin instance exists, for
        // example from static code that builds statuses early.
        if (getDefault() == null) {
            // If the default instance is not yet initialized,
            // return a static identifier.
            return "com.alrarix.tools.ide.coverage.core"; //$NON-NLS-1$
        }
        return getDefault().getBundle().getSymbolicName();
    }

    /**
     * 
     * @see org.eclipse.core.runtime.Plugin#stop(BundleContext)
     */
    @Override
    public void stop(BundleContext context) throws Exception {
        // The session and model managers shut down before the bundle stops, so they can still use
        // the plugin while cleaning up.
        SessionManager.getDefault().shutdown();
        CoverageModelManager.shutdown();
        super.stop(context);
    }

    /**
	 * 
	 * @see org.eclipse.core.runtime.Plugin#start(BundleContext)
	 */
    @Override
    public void start(BundleContext context) throws Exception {
        // The SessionManager starts before super.start, so sessions are available by the time the
        // bundle is reported as started.
        SessionManager.getDefault().startup();
        super.start(context);
    }
    
    /**
     * Add a status to the log
     * 
     * @param status
     * @see ILog#log(IStatus)
     */
    public static void log(IStatus status) {
        // This needs getDefault to be non-null; logging before the plugin is constructed throws a
        // NullPointerException.
        getDefault().getLog().log(status);
    }

    /**
     * Add an error message to the log
     * 
     * @param message Message text
     */
    public static void logErrorMessage(String message) {
        log(new Status(IStatus.ERROR, getUniqueIdentifier(), IStatus.ERROR, message, null));
    }

    /**
     * Add a throwable to the log
     * 
     * @param e Throwable to log
     */
    public static void log(Throwable e) {
    	if (e instanceof InvocationTargetException) {
    		// The underlying cause is logged, not the reflective wrapper, so the message names the
    		// real failure.
    		e = ((InvocationTargetException) e).getTargetException();
        }
        // When getMessage is null, toString is used so the log entry still shows the exception
        // class.
        IStatus status = new Status(IStatus.ERROR, getUniqueIdentifier(), 0,
        		e.getMessage() == null ? e.toString() : e.getMessage(), e); 
        log(status);
    }
    
    /**
     * Return the coverage model
     * @return the coverage model
     */
    public ICoverageModel getCoverageModel() {
        return CoverageModelManager.getDefault().getCoverageModel();
    }
}
