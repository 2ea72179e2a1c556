/*
 * Launches a program over a serial debug session: it builds the executable path and arguments,
 * asks the debug core plugin for a serial session, and sets arguments and environment on each
 * session target. Then, for each target, it wraps the target's process and the session process as
 * launch processes and creates a CDI debug target. Any failure to open the session or to set
 * options aborts the launch with a CoreException.
 */
package com.alrarix.tools.ide.qde.internal.ui.launch;

import com.alrarix.tools.ide.qde.core.IQDELaunchConfigurationConstants;
import com.alrarix.tools.ide.qde.debug.core.QDEDebugCorePlugin;
import com.alrarix.tools.ide.qde.internal.ui.Messages;
import com.alrarix.tools.ide.qde.internal.ui.QdeUiPlugin;

import java.text.DateFormat;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import org.eclipse.cdt.debug.core.CDIDebugModel;
import org.eclipse.cdt.debug.core.cdi.CDIException;
import org.eclipse.cdt.debug.core.cdi.ICDISession;
import org.eclipse.cdt.debug.core.cdi.model.ICDIRuntimeOptions;
import org.eclipse.cdt.debug.core.cdi.model.ICDITarget;
import org.eclipse.cdt.launch.AbstractCLaunchDelegate;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.model.IProcess;

public class SerialLaunchConfigurationDelegate extends AbstractCLaunchDelegate {
	
	/* (non-Javadoc)
	 * @see org.eclipse.debug.core.model.ILaunchConfigurationDelegate#launch(org.eclipse.debug.core.ILaunchConfiguration, java.lang.String, org.eclipse.debug.core.ILaunch, org.eclipse.core.runtime.IProgressMonitor)
	 */
	public void launch(ILaunchConfiguration config, String mode, ILaunch launch, IProgressMonitor monitor) throws CoreException {
		// Substituting a no-op monitor lets the subTask and done calls below run without null
		// checks.
		if (monitor == null) {
			monitor = new NullProgressMonitor();
		}
		IFile exeFile = getProgramFile(config);

		// Create the command array
		String[] arguments = getProgramArgumentsArray(config);
		// Holds the executable's OS path followed by the arguments; only the first entry is used,
		// as the process label.
		ArrayList command = new ArrayList( 1 + arguments.length );
		command.add( exeFile.getLocation().toOSString() );
		command.addAll( Arrays.asList(arguments));
		String[] commandArray = (String[]) command.toArray( new String[command.size()] );

		// Defaults to "run" when the start mode is absent; only that mode reads the stop-in-main
		// setting.
		String debugMode = config.getAttribute("org.eclipse.cdt.launch.DEBUGGER_START_MODE", "run"); //$NON-NLS-1$ //$NON-NLS-2$
		//		Start the debugger session
		ICDISession dsession = null;
		Process debugger = null;
		try {
			monitor.subTask(Messages.getString("SerialLaunchConfigurationDelegate.msgCreateSession")); //$NON-NLS-1$
			dsession = QDEDebugCorePlugin.getSerialLaunchSession(config, exeFile);
			debugger = dsession.getSessionProcess();
		} catch (CDIException e){
			// abort throws, so when the session cannot be created the code below never sees a null
			// dsession.
			abort(Messages.getString("SerialLaunchConfigurationDelegate.msgSessionFailed"), e, 150); //$NON-NLS-1$
		}
		
		ICDITarget[] dtargets = dsession.getTargets();
		for (int i = 0; i < dtargets.length; i++) {
			ICDIRuntimeOptions opt = dtargets[i].getRuntimeOptions();
			try {
				// An error here or on the environment ends the launch with code 510 or 511, naming
				// the configuration.
				opt.setArguments(getProgramArgumentsArray(config));
			} catch (CDIException e1) {
				abort(Messages.getString("SerialLaunchConfigurationDelegate.err_setting_args") + ' ' + config.getName(), e1, 510); //$NON-NLS-1$
				e1.printStackTrace();
			}
			try {
				opt.setEnvironment(getEnvironmentProperty(config));
			} catch (CDIException e2) {
				abort(Messages.getString("SerialLaunchConfigurationDelegate.err_setting_environment") + ' ' + config.getName(), e2, 511); //$NON-NLS-1$
				e2.printStackTrace();
			}
		}
		
		for (int i = 0; i < dtargets.length; i++) {
			Process process = dtargets[i].getProcess();
			IProcess iprocess = DebugPlugin.newProcess(launch, process, renderProcessLabel(commandArray[0]));
			IProcess debuggerProcess = null;
			if (debugger != null) {
				// The session process is wrapped again on each pass, so every target gets its own
				// debugger process entry.
				debuggerProcess = DebugPlugin.newProcess(launch, debugger, renderDebuggerProcessLabel());
			}
			boolean stopInMain = false;
			if (debugMode.equals("run")) { //$NON-NLS-1$
				stopInMain = config.getAttribute("org.eclipse.cdt.launch.DEBUGGER_STOP_AT_MAIN", false); //$NON-NLS-1$
			}
			setSourceLocator(launch, config);
			monitor.subTask(Messages.getString("SerialLaunchConfigurationDelegate.msgRunProcess")); //$NON-NLS-1$
			// Each target is labelled with the executable, the serial port and the launch time.
			CDIDebugModel.newDebugTarget(launch, dtargets[i], renderTargetLabel(config), iprocess, debuggerProcess, exeFile, true, false, stopInMain);
		}
		monitor.done();
	}

	/**
	 * Builds a label such as "app on /dev/ser1 (time)"; an unreadable program falls back to
	 * "Unknown exe" and a missing or unreadable port to an "Unknown port" text.
	 */
	private String renderTargetLabel(ILaunchConfiguration config) {
		String format = "{0} on {1} ({2})"; //$NON-NLS-1$
		String timestamp = DateFormat.getInstance().format(
				new Date(System.currentTimeMillis()));
		String exeName;
		try {
			exeName = getProgramFile(config).getName();
		} catch (Exception e) {
			exeName = "Unknown exe";
		}
		String serialPort;
		try {
			serialPort = config.getAttribute(IQDELaunchConfigurationConstants.ATTR_SERIAL_PORT, "Unknown Port");
		} catch ( Exception e ){
			serialPort = "Unknown port";
		}
		return MessageFormat.format(format, new String[] { exeName, serialPort, timestamp });
	}

	/**
	 * Gives the base launch delegate this plugin's identifier as the owner of the launch.
	 */
	protected String getPluginID() {
		return QdeUiPlugin.getUniqueIdentifier();
	}	
}
