package com.alrarix.tools.ide.welcome;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.SWT;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * Holds the shared instance used by the static logging helpers, so those helpers work only while
 * the bundle is started.
 */
public class Activator extends AbstractUIPlugin {

	public final static String PLUGIN_ID = "com.alrarix.tools.ide.welcome"; //$NON-NLS-1$
	public static final String SPINNER = PLUGIN_ID + ".images.spinner";//$NON-NLS-1$

	// The shared instance
	private static Activator plugin;

	/**
	 * The constructor
	 */
	public Activator() {
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
	 */
	@Override
    public void start( BundleContext context ) throws Exception {
		super.start( context );
		plugin = this;
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
	 */
	@Override
    public void stop( BundleContext context ) throws Exception {
		plugin = null;
		super.stop( context );
	}

	/**
	 * Returns the shared instance
	 * @return the shared instance
	 */
	public static Activator getDefault() {
		return plugin;
	}

	/**
	 * Returns the status for the exception.
	 *
	 * @param severity
	 * @param message
	 * @param exception
	 * @return status
	 */
	public static IStatus status( int severity, String message, Throwable exception ) {
		IStatus result;
		// A CoreException's own status is kept. With the same severity it becomes the only child;
		// otherwise the new status and the nested one sit side by side, and the MultiStatus takes
		// the higher severity of the two.
		if ( exception instanceof CoreException ) {
			IStatus nested = ( (CoreException)exception ).getStatus();
			if ( nested.getSeverity() == severity ) {
				result = new MultiStatus( PLUGIN_ID, -1, new IStatus[] { nested }, message, exception );
			} else {
				IStatus parent = new Status( severity, PLUGIN_ID, -1, message, exception );
				result = new MultiStatus( PLUGIN_ID, -1, new IStatus[] { parent, nested }, message, null );
			}
		} else {
			result = new Status( severity, PLUGIN_ID, -1, message, exception );
		}

		return result;
	}

	/**
	 * Log a status to the plug-in log
	 *
	 * @param status
	 */
	public static void log( IStatus status ) {
		getDefault().getLog().log( status );
	}

	/**
	 * Log a message to the plug-in log
	 *
	 * @param severity
	 * @param message
	 * @param exception
	 */
	public static void log( int severity, String message, Throwable exception ) {
		getDefault().getLog().log( status( severity, message, exception ) );
	}

	/**
	 * Log an error message to the plug-in log
	 *
	 * @param message
	 * @param exception
	 */
	public static void error( String message, Throwable exception ) {
		getDefault().getLog().log( status( IStatus.ERROR, message, exception ) );
	}

	/**
	 * Log a warning message to the plug-in log
	 *
	 * @param message
	 * @param exception
	 */
	public static void warning( String message, Throwable exception ) {
		getDefault().getLog().log( status( IStatus.WARNING, message, exception ) );
	}

	public static int getBrowserType() {
		String osVersion = System.getProperty( "os.name" );
		// Only Windows XP forces the Mozilla engine; everywhere else SWT.NONE selects the
		// platform's default browser.
		if ( osVersion.contains( "Windows XP" ) ) {
			return SWT.MOZILLA;
		}

		return SWT.NONE;
	}

}
