/*
 * Stand-in for CDT's AbstractCLaunchDelegate (CDT is not served): the base of C/C++ launch delegates: reads and checks the project and program of a launch configuration.
 */
package org.eclipse.cdt.launch;

import java.io.IOException;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.util.Date;
import java.util.Map;
import java.util.Properties;

import org.eclipse.cdt.core.CCorePlugin;
import org.eclipse.cdt.core.IBinaryParser;
import org.eclipse.cdt.core.IBinaryParser.IBinaryObject;
import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.cdt.debug.core.CDebugUtils;
import org.eclipse.cdt.debug.core.ICDebugConfiguration;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.core.model.IPersistableSourceLocator;
import org.eclipse.debug.core.model.LaunchConfigurationDelegate;

public abstract class AbstractCLaunchDelegate extends LaunchConfigurationDelegate {
	protected abstract String getPluginID();

	public static String getProjectName(ILaunchConfiguration configuration) throws CoreException {
		return CDebugUtils.getProjectName(configuration);
	}

	public static String getProgramName(ILaunchConfiguration configuration) throws CoreException {
		return CDebugUtils.getProgramName(configuration);
	}

	public static IPath getProgramPath(ILaunchConfiguration configuration) throws CoreException {
		return CDebugUtils.getProgramPath(configuration);
	}

	public static ICProject getCProject(ILaunchConfiguration configuration) throws CoreException {
		return CDebugUtils.getCProject(configuration);
	}

	protected void abort(String message, Throwable exception, int code) throws CoreException {
		throw new CoreException(new Status(IStatus.ERROR, getPluginID(), code, message, exception));
	}

	/** Ends the launch quietly: an OK status carries the reason. */
	protected void cancel(String message, int code) throws CoreException {
		throw new CoreException(new Status(IStatus.OK, getPluginID(), code, message, null));
	}

	/** The label of a debug target: the debugger's name and the launch time. */
	protected String renderTargetLabel(ICDebugConfiguration debugConfig) {
		String time = DateFormat.getInstance().format(new Date(System.currentTimeMillis()));
		return MessageFormat.format("{0} ({1})", debugConfig.getName(), time); //$NON-NLS-1$
	}

	protected ICProject verifyCProject(ILaunchConfiguration config) throws CoreException {
		return CDebugUtils.verifyCProject(config);
	}

	protected IPath verifyProgramPath(ILaunchConfiguration config) throws CoreException {
		return CDebugUtils.verifyProgramPath(config);
	}

	/** The program as read by its project's binary parsers; an error if none reads it. */
	protected IBinaryObject verifyBinary(ICProject project, IPath exePath) throws CoreException {
		for (IBinaryParser parser : CCorePlugin.getDefault().getBinaryParser(project == null ? null : project.getProject())) {
			try {
				IBinaryParser.IBinaryFile f = parser.getBinary(exePath);
				if (f instanceof IBinaryObject)
					return (IBinaryObject) f;
			} catch (IOException e) {
				// try the next parser
			}
		}
		abort("Program is not a recognized executable: " + exePath, null, 0); //$NON-NLS-1$
		return null;
	}

	/** The program of the configuration, a file of its project. */
	protected IFile getProgramFile(ILaunchConfiguration config) throws CoreException {
		return verifyCProject(config).getProject().getFile(getProgramName(config));
	}

	public static String[] getProgramArgumentsArray(ILaunchConfiguration config) throws CoreException {
		return LaunchUtils.getProgramArgumentsArray(config);
	}

	/** The environment variables the configuration sets. */
	protected Properties getEnvironmentProperty(ILaunchConfiguration config) throws CoreException {
		Properties env = new Properties();
		env.putAll(config.getAttribute(ILaunchManager.ATTR_ENVIRONMENT_VARIABLES, Map.of()));
		return env;
	}

	protected String renderProcessLabel(String commandLine) {
		return MessageFormat.format("{0} ({1})", commandLine, DateFormat.getInstance().format(new Date())); //$NON-NLS-1$
	}

	protected String renderDebuggerProcessLabel() {
		return renderProcessLabel("gdb"); //$NON-NLS-1$
	}

	/** Gives the launch the source locator of its configuration type when it has none. */
	protected void setSourceLocator(ILaunch launch, ILaunchConfiguration config) throws CoreException {
		String id = config.getType().getSourceLocatorId();
		if (launch.getSourceLocator() == null && id != null) {
			IPersistableSourceLocator locator = DebugPlugin.getDefault().getLaunchManager().newSourceLocator(id);
			locator.initializeDefaults(config);
			launch.setSourceLocator(locator);
		}
	}
}
