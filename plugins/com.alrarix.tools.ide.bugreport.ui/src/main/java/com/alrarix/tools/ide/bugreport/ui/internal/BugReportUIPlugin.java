package com.alrarix.tools.ide.bugreport.ui.internal;

import org.eclipse.core.runtime.Platform;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle: while the plug-in is active, the errors
 * logged on the platform log are turned into bug reports by the {@link ErrorReporter}.
 */
public class BugReportUIPlugin extends AbstractUIPlugin {

	// The plug-in ID
	public static final String PLUGIN_ID = "com.alrarix.tools.ide.bugreport.ui"; //$NON-NLS-1$

	private final ErrorReporter errorReporter = new ErrorReporter();

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		Platform.addLogListener(errorReporter);
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		Platform.removeLogListener(errorReporter);
		super.stop(context);
	}
}
