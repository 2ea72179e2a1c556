package com.alrarix.tools.ide.qde.debug.internal.ui;

import com.alrarix.tools.ide.qde.core.IQDELaunchConfigurationConstants;
import com.alrarix.tools.ide.qde.debug.core.QDEDebugCorePlugin;
import com.alrarix.tools.ide.target.core.ISystemData;
import com.alrarix.tools.ide.target.core.TargetCorePlugin;
import com.alrarix.tools.utils.target.IQConnDescriptor;
import com.alrarix.tools.ide.utils.target.TargetProcess;
import com.alrarix.tools.ide.utils.target.TargetServiceLaunch;

import java.io.IOException;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Properties;

import org.eclipse.cdt.launch.internal.ui.LaunchUIPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.model.ILaunchConfigurationDelegate;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

/**
 *
 * Delegate used for launching applications onto the target.
 */
public class QdeTargetAppLaunchConfigurationDelegate
		implements
			ILaunchConfigurationDelegate {

	/**
	 * Launches the application onto the target.
	 * @param configuration configuration to launch
	 * @param mode launch mode (run, debug)
	 * @param launch resource to attach built launch configuration
	 * @param monitor progress monitor
	 * @exception CoreException cannot complete launch
	 */
	public void launch(ILaunchConfiguration configuration, String mode,
			ILaunch launch, IProgressMonitor monitor) throws CoreException {

		// make sure we have a monitor to use
		if (monitor == null) {
			monitor = new NullProgressMonitor();
		}

		String targetName = configuration.getAttribute(
				IQDELaunchConfigurationConstants.ATTR_TARGET_NAME, ""); //$NON-NLS-1$
		String prog = configuration.getAttribute(
				"org.eclipse.cdt.launch.PROGRAM_NAME", ""); //$NON-NLS-1$ //$NON-NLS-2$
		String args = configuration.getAttribute(
				"org.eclipse.cdt.launch.PROGRAM_ARGUMENTS", ""); //$NON-NLS-1$ //$NON-NLS-2$

		// see if we should create a pty for this process
		boolean createConsole = configuration.getAttribute(
				IQDELaunchConfigurationConstants.ATTR_TARGET_APP_CREATE_CONSOLE,
				false);

		// see if we should use a given pty for this process
		// if not specified pick a pty dynamically
		String usePty = "dontusethepty"; //$NON-NLS-1$
		// "dontusethepty" and "pickaptyforme" are sentinels compared in the PTY step below, not
		// real PTY names.
		if (createConsole) {
			usePty = configuration.getAttribute(
					IQDELaunchConfigurationConstants.ATTR_TARGET_USE_PTY,
					"pickaptyforme"); //$NON-NLS-1$
		}

		int count = configuration.getAttribute(
				IQDELaunchConfigurationConstants.ATTR_NUM_ENV_VARS, 0);
		String[][] env = new String[count][2];

		for (int nextEnvVar = 0; nextEnvVar < env.length; nextEnvVar++) {
			// Entries are keyed by index, so ATTR_ENV_NAME + ".0" and ATTR_ENV_VALUE + ".0" form
			// the first pair. A count of 0 gives an empty array and no variables.
			env[nextEnvVar][0] = configuration.getAttribute(
					IQDELaunchConfigurationConstants.ATTR_ENV_NAME + "."
							+ nextEnvVar, ""); //$NON-NLS-1$
			env[nextEnvVar][1] = configuration.getAttribute(
					IQDELaunchConfigurationConstants.ATTR_ENV_VALUE + "."
							+ nextEnvVar, ""); //$NON-NLS-1$
		}

		/*
		 * Get the target from the target plugin.
		 */
		ISystemData target = TargetCorePlugin.findSystemDataBySourceName(targetName);
		if (target == null) {
			MessageDialog.openInformation(LaunchUIPlugin.getShell(), Messages
					.getString("QdeTargetAppLaunchConfigurationDelegate.msg_title_err"), //$NON-NLS-1$
					Messages
							.getString("QdeTargetAppLaunchConfigurationDelegate.msg_msg_err_no_target") + " (" + targetName + ")"); //$NON-NLS-1$ //$NON-NLS-2$
			QDEDebugCorePlugin.log(new Status(IStatus.ERROR, QDEDebugCorePlugin.getUniqueIdentifier(), -1,
					Messages.getString("QdeTargetAppLaunchConfigurationDelegate.err_target_not_fnd"), null));  //$NON-NLS-1$
			// This early return skips monitor.done().
			return;
		}

		/*
		 * Launch the process.  Be sure to get a appProc from the launch
		 * in case a debugger or shell is started to console output
		 */
		TargetServiceLaunch serviceLaunch = null;
		IProcess appProc = null;
		try {
			monitor.subTask(Messages
					.getString("QdeTargetAppLaunchConfigurationDelegate.mon_launching") + prog); //$NON-NLS-1$

			// Transfer launch attributes to TargetServiceLaunch.
			IQConnDescriptor qconn = (IQConnDescriptor) target.getSource()
					.getSourceObject();
			serviceLaunch = new TargetServiceLaunch(qconn);

			Properties globalEnv = serviceLaunch.getEnvars();
			for (int nextEnvVar = 0; nextEnvVar < env.length; nextEnvVar++) {
				if (globalEnv.containsKey(env[nextEnvVar][0])) {
					// The configured value must win over the global one. Removing the key here
					// keeps the loop below from setting that variable a second time with the
					// global value.
					globalEnv.remove(env[nextEnvVar][0]);
				}
				serviceLaunch.setEnv(env[nextEnvVar][0], env[nextEnvVar][1]);
			}

			// Whatever global variables are left, those not overridden by the configuration, are
			// passed on. A null enumeration is tolerated.
			Enumeration e = globalEnv.propertyNames();
			while (e != null && e.hasMoreElements()) {
				String key = (String) e.nextElement();
				serviceLaunch.setEnv(key, globalEnv.getProperty(key));
			}

			// Create a process with a console.
			if (createConsole) {
				serviceLaunch.setFlags(32768);
			}

			try {
				// Apply selection to PTY.
				if (usePty.equals("dontusethepty")) { //$NON-NLS-1$
					serviceLaunch.setPTY(null); // turn off PTY
				} else {
					// The default leaves the launch's PTY setting as it is.
					if (usePty.equals("pickaptyforme")) { //$NON-NLS-1$
						// leave alone, default means pick a PTY for me.
					} else {
						serviceLaunch.setPTY(usePty);
					}
				}
			} catch (IOException exc) {
				// versionObsolete returns normally only when the target release contains "6.2.0"
				// or "6.2.1" and the user chooses to continue. In every other case it throws an
				// IOException, and the outer catch then disposes the launch and reports the error.
				versionObsolete(exc, target, Messages.getString("QdeTargetAppLaunchConfigurationDelegate.setUsePty")); //$NON-NLS-1$
			}

			// The command line is the program plus a space plus its arguments, so empty arguments
			// leave a trailing space.
			serviceLaunch.setCommand(prog, prog + ' ' + args);

			// Launch the process.
			TargetProcess p = new TargetProcess(serviceLaunch);

			// If the process is launched with a console then create an
			// instance of a launch and associate it with the process.
			if (createConsole) {
				monitor.subTask(Messages.getString("QdeTargetAppLaunchConfigurationDelegate.mon_console")); //$NON-NLS-1$
				String name = MessageFormat.format("{0} on {1} pid {2} ({3})", //$NON-NLS-1$
						new String[]{
								prog,
								targetName,
								Integer.toString(serviceLaunch.getPid()),
								DateFormat.getInstance().format(
										new Date(System.currentTimeMillis()))});
				// appProc is assigned before start(), so if start() throws, the catch can
				// terminate it.
				appProc = QDEDebugCorePlugin.newProcess(launch, p, name);
				serviceLaunch.start();

			} else {
				// Without a console, just report the pid of the process.
				MessageDialog.openInformation(LaunchUIPlugin.getShell(),
						Messages.getString("QdeTargetAppLaunchConfigurationDelegate.msg_title_launch"), //$NON-NLS-1$
						Messages
								.getString("QdeTargetAppLaunchConfigurationDelegate.msg_msg_launch") //$NON-NLS-1$
								+ serviceLaunch.getPid());
			}
		} catch (IOException e) {
			if (serviceLaunch != null) {
				serviceLaunch.dispose();
			}
			// appProc is non-null only on the console path.
			if (appProc != null) {
				appProc.terminate();
			}
			MessageDialog.openError(LaunchUIPlugin.getShell(), Messages
					.getString("QdeTargetAppLaunchConfigurationDelegate.msg_title_launch"), //$NON-NLS-1$
					e.getMessage());
		}

		// Reached on success and after an IOException, but not when a CoreException propagates.
		monitor.done();
	}

	private void versionObsolete(final Exception exc, ISystemData target,
			final String optionDescription) throws IOException {
		String version = target.getProperty("RELEASE"); //$NON-NLS-1$
		if ((version != null)
				&& (version.indexOf("6.2.1") != -1 || version.indexOf("6.2.0") != -1)) { //$NON-NLS-1$//$NON-NLS-2$
			final Shell shell = LaunchUIPlugin.getShell();
			// A one-element array lets the anonymous Runnable hand the answer back. syncExec
			// blocks until the dialog closes, so cont[0] holds the answer before it is read.
			final boolean cont[] = new boolean[]{true};

			// With no shell the user cannot be asked, so the launch is stopped.
			if (shell == null) {
				throw new IOException(
						Messages
								.getString("QdeTargetAppLaunchConfigurationDelegate.err_no_shell")); //$NON-NLS-1$
			} else {
				shell.getDisplay().syncExec(new Runnable() {
					public void run() {
						cont[0] = MessageDialog
								.openQuestion(
										shell,
										Messages
												.getString("QdeTargetAppLaunchConfigurationDelegate.titleContinue"), //$NON-NLS-1$
										Messages
												.getString("QdeTargetAppLaunchConfigurationDelegate.reqContinue_1") //$NON-NLS-1$
												+ optionDescription
												+ exc.getMessage()
												+ Messages
														.getString("QdeTargetAppLaunchConfigurationDelegate.reqContinue_2")); //$NON-NLS-1$
					}
				});

				if (cont[0])
					return;
			}
		}
		// Reached for a missing or non-matching release, or when the user declines.
		throw new IOException(
				Messages
						.getString("QdeTargetAppLaunchConfigurationDelegate.errStopLaunch")); //$NON-NLS-1$
	}
}
