package com.alrarix.tools.ide.qde.debug.core;

import com.alrarix.tools.ide.qde.debug.internal.core.QNXProcess;
import com.alrarix.tools.ide.qde.debug.internal.core.QdeSerialSession;
import com.alrarix.tools.ide.utils.target.TargetProcess;

import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.cdt.debug.core.cdi.CDIException;
import org.eclipse.cdt.debug.core.cdi.ICDISession;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.osgi.framework.BundleContext;

public class QDEDebugCorePlugin extends Plugin {

	/** The default QDEDebugCorePlugin plugin instance. */
	private static QDEDebugCorePlugin plugin;

	/** 
	 * Bundle of all plugin messages.
	 */
	private ResourceBundle resourceBundle;
	
	public static final String PLUGIN_ID = "com.alrarix.tools.ide.qde.debug.core"; //$NON-NLS-1$

	/** 
	 * Set from the tracing debug option (disabled by default) 
	 * <code>com.alrarix.tools.ide.qde.debug.core/debug/upload</code>.
	 */
	public static boolean DEBUG_UPLOAD = false;
	static {
		// Read once when the class loads. A later change to the debug option has no effect until
		// restart.
		DEBUG_UPLOAD = "true".equalsIgnoreCase( //$NON-NLS-1$
				Platform.getDebugOption( "com.alrarix.tools.ide.qde.debug.core/debug/upload" ) ); //$NON-NLS-1$
	}
	
	/**
	 * Create the QDEDebugCorePlugin plugin and cache its default instance
	 */
	public QDEDebugCorePlugin() {
		super();
		// Static singleton, so getDefault returns null until the platform has created the plugin.
		plugin = this;
		try {
			// A missing bundle leaves resourceBundle null instead of failing plugin construction.
			resourceBundle = ResourceBundle.getBundle("com.alrarix.tools.ide.qde.debug.core.CorePluginResources");
		} catch (MissingResourceException x) {
			resourceBundle = null;
		}
	}

	/**
	 * Return the default QDEDebugCorePlugun plugin instance
	 */
	public static QDEDebugCorePlugin getDefault() {
		return plugin;
	}

	/** 
	 * Returns the string for the given key from the plugin's resource bundle,
	 * or the key itself if it is missing.
	 */
	public static String getResourceString( String key ) {
		// A missing key returns the key itself, so callers still get some displayable text.
		ResourceBundle bundle = QDEDebugCorePlugin.getDefault().getResourceBundle();
		try {
			return bundle != null ? bundle.getString( key ) : key;
		} 
		catch( MissingResourceException e ) {
			return key;
		}
	}
	
	public ResourceBundle getResourceBundle() {
		return resourceBundle;
	}

	/**
	 * Returns the unique  identifier for this plug-in.
	 */
	public static String getUniqueIdentifier() {
		// Falls back to the constant id when no plugin instance exists yet.
		if ( QDEDebugCorePlugin.getDefault() == null ) {
			return PLUGIN_ID;
		}
		return QDEDebugCorePlugin.getDefault().getBundle().getSymbolicName();
	}

	/**
	 * Creates a serial launch session for the given configuration and executable.
	 * @param config
	 * @param exe
	 * @return session
	 * @throws CDIException
	 */
	public static ICDISession getSerialLaunchSession(ILaunchConfiguration config, IFile exe)
	throws CDIException {
		return new QdeSerialSession().createSerialLaunchSession(config, exe);
	}

	public static String getQNXCommandFactoryID() {
		return "com.alrarix.tools.ide.qde.debug.internal.core.QNXCommandFactory";
	}

	public static IQNXProcess newProcess(ILaunch launch, TargetProcess service, String description ) {
		return new QNXProcess( launch, service, description, null );
	}

	public static void log(IStatus status) {
		getDefault().getLog().log(status);
	}

	private static BundleContext bundleContext;

	public void start(BundleContext context) throws Exception {
		super.start(context);
		bundleContext = context;
	}

	public static BundleContext getBundleContext() {
		return bundleContext;
	}

	public static void error(String message, Throwable e) {
		log(new Status(IStatus.ERROR, PLUGIN_ID, message, e));
	}

	public static void warning(String message, Throwable e) {
		log(new Status(IStatus.WARNING, PLUGIN_ID, message, e));
	}

	/**
	 * One error is returned as it is when it is a CoreException; several become one exception
	 * with a status for each.
	 */
	public CoreException createCoreException(List<Exception> errors) {
		if (errors.size() == 1 && errors.get(0) instanceof CoreException) {
			return (CoreException) errors.get(0);
		}
		MultiStatus status = new MultiStatus(PLUGIN_ID, IStatus.ERROR, "errors", null); //$NON-NLS-1$
		for (Exception e : errors) {
			status.add(e instanceof CoreException ? ((CoreException) e).getStatus() : new Status(IStatus.ERROR, PLUGIN_ID, String.valueOf(e.getMessage()), e));
		}
		return new CoreException(status);
	}

	public static void log(Throwable e) {
		// Logged under the qde.core id, not PLUGIN_ID.
		log(new Status(IStatus.ERROR, "com.alrarix.tools.ide.qde.core", IStatus.ERROR, "Error", e)); //$NON-NLS-1$ //$NON-NLS-2$
	}
	
	/**
	 * Log a message to the trace
	 */
	public static void debugLog( String text ) {
		// Prints nothing while the plugin is not instantiated.
		if ( getDefault() == null ) return;
		
		String message = MessageFormat.format(
				"[{0}] {1}",  //$NON-NLS-1$
				new SimpleDateFormat("hh:mm:ss SSSS").format(new Date(System.currentTimeMillis())), //$NON-NLS-1$
				text );

		// Long messages are cut into 100-character lines, each but the last ending in a backslash.
		// E.g. 250 characters print as 100, 100 and 50.
		while ( message.length() > 100 ) {
			String fragment = message.substring( 0, 100 );
			message = message.substring(100);
			System.out.println(fragment + "\\"); //$NON-NLS-1$
		}
		System.out.println(message);
	}
 	
}
