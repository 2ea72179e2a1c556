package com.alrarix.tools.bbt.core.deployment;

import com.alrarix.tools.bbt.core.BlackBerryTabletCorePlugin;
import com.alrarix.tools.bbt.core.ExternalBarCommand;
import com.alrarix.tools.bbt.core.QnxProcessBuilder;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * A class that launches a deployer and parses the results.
 */
public class ExternalBarDeployer extends ExternalBarCommand {
	/**
	 * The actions the deployer can perform.
	 */
	public static enum DeploymentMethod {
		INSTALL, UNINSTALL, TERMINATE, LAUNCH, HOLD, IS_RUNNING, LIST_DEVICE_INFO, INSTALL_DEBUG_TOKEN
	}

	/**
	 * A convenience list initialized with deployment methods therefore
	 * prohibiting the requirement to attempt to recreate the list. Only the
	 * "install" and "launch" deployment methods are supplied.
	 */
	public static final List<DeploymentMethod> INSTALL_AND_LAUNCH = new ArrayList<DeploymentMethod>();
	static {
		INSTALL_AND_LAUNCH.add(DeploymentMethod.INSTALL);
		INSTALL_AND_LAUNCH.add(DeploymentMethod.LAUNCH);
	}

	/**
	 * A convenience list initialized with deployment methods therefore
	 * prohibiting the requirement to attempt to recreate the list. Only the
	 * "install", "debug", and "launch" deployment methods are supplied.
	 */
	public static final List<DeploymentMethod> INSTALL_LAUNCH_AND_HOLD = new ArrayList<DeploymentMethod>();
	static {
		// Static blocks run in textual order, so INSTALL_AND_LAUNCH is already filled here.
		INSTALL_LAUNCH_AND_HOLD.addAll(INSTALL_AND_LAUNCH);
		INSTALL_LAUNCH_AND_HOLD.add(DeploymentMethod.HOLD);
	}

	/**
	 * Deploy the built BAR via the BlackBerry Tablet OS SDK and return the
	 * result of the operation.
	 * 
	 * @param sdkPath
	 *            Path to the SDK
	 * @param barPath
	 *            Path of the bar to deploy to the device
	 * @param workingDirectory
	 *            Directory to run the command in
	 * @param host
	 *            IP address of device
	 * @param password
	 *            Password of device
	 * @param debugHost
	 *            Value passed as "-debugHost", can be null.
	 * @param deploymentMethods
	 *            See {@link DeploymentMethod} for a list of values. One of
	 *            the enumeration values can be supplied, or one of the set
	 *            comparison values provided:
	 *            {@link ExternalBarDeployer#INSTALL_AND_LAUNCH} and
	 *            {@link ExternalBarDeployer#INSTALL_LAUNCH_AND_HOLD}.
	 * @param monitor
	 * @return A result object from the "bar" command being launched
	 */
	public static BarCommandResult deploy(IPath sdkPath, String barPath,
			File workingDirectory, String host, String password, String debugHost,
			Collection<DeploymentMethod> deploymentMethods,
			IProgressMonitor monitor) {

		// Only a single deployment method or one of the preset combinations
		// is supported
		if (deploymentMethods.size() != 1
				&& !(deploymentMethods.size() == INSTALL_AND_LAUNCH.size() && deploymentMethods
						.containsAll(INSTALL_AND_LAUNCH))
				&& !(deploymentMethods.size() == INSTALL_LAUNCH_AND_HOLD.size() && deploymentMethods
						.containsAll(INSTALL_LAUNCH_AND_HOLD))) {
			// Accepted are any single method, exactly {INSTALL, LAUNCH} or exactly {INSTALL,
			// LAUNCH, HOLD}; an empty collection is rejected.
			throw new IllegalArgumentException(
					Messages.ExternalBarDeployer_invalidCombination);
		}

		IPath deploy = getBinProgPath(sdkPath, "blackberry-deploy"); //$NON-NLS-1$

		List<String> command = new ArrayList<String>();
		command.add(deploy.toOSString());

		// Flags are added in this fixed order, whatever the order of the collection.
		if (deploymentMethods.contains(DeploymentMethod.INSTALL)) {
			command.add("-installApp"); //$NON-NLS-1$
		}
		if (deploymentMethods.contains(DeploymentMethod.UNINSTALL)) {
			command.add("-uninstallApp"); //$NON-NLS-1$
		}
		if (deploymentMethods.contains(DeploymentMethod.TERMINATE)) {
			command.add("-terminateApp"); //$NON-NLS-1$
		}
		if (deploymentMethods.contains(DeploymentMethod.LAUNCH)) {
			command.add("-launchApp"); //$NON-NLS-1$
		}
		if (deploymentMethods.contains(DeploymentMethod.IS_RUNNING)) {
			command.add("-isAppRunning"); //$NON-NLS-1$
		}
		if (deploymentMethods.contains(DeploymentMethod.HOLD)) {
			command.add("-debugNative"); //$NON-NLS-1$
		}
		if (deploymentMethods.contains(DeploymentMethod.LIST_DEVICE_INFO)) {
			command.add("-listDeviceInfo"); //$NON-NLS-1$
		}
		if (deploymentMethods.contains(DeploymentMethod.INSTALL_DEBUG_TOKEN)) {
			// For this method barPath is the token file itself, and no "-package" is added below.
			command.add("-installDebugToken"); //$NON-NLS-1$
			command.add(barPath);
		}

		// Every method except device info and debug token acts on the package at barPath.
		if (!deploymentMethods.contains(DeploymentMethod.LIST_DEVICE_INFO) &&
			!deploymentMethods.contains(DeploymentMethod.INSTALL_DEBUG_TOKEN)) {
			command.add("-package"); //$NON-NLS-1$
			command.add(barPath);
		}

		command.add("-device"); //$NON-NLS-1$
		command.add(host);
		// "-debugHost" is left out entirely when debugHost is null.
		if (debugHost != null) {
			command.add("-debugHost");
			command.add(debugHost);
		}

		command.add("-password"); //$NON-NLS-1$
		command.add(password);

		QnxProcessBuilder builder = new QnxProcessBuilder();
		try {
			int rc = builder.execute(command, workingDirectory, null, monitor);
			// A nonzero exit code returns an error result at once, without parsing the "result::"
			// values.
			if (rc != 0) {
				String message = Messages.ExternalBarDeployer_deploymentFailed3
						+ rc + System.getProperty("line.separator")
						+ builder.getOutput();
				BlackBerryTabletCorePlugin.trace(message);
				return new BarCommandResult(command.toString(),
						builder.getOutput(), new Status(IStatus.ERROR,
								"com.alrarix.tools.bbt.core", message));
			}
		} catch (InterruptedException e) {
			// An interruption falls through, so whatever output was captured is still parsed and
			// verified.
			monitor.setCanceled(true);
		} catch (IOException e) {
			String message = Messages.ExternalBarDeployer_deploymentFailed
					+ builder.getOutput();
			BlackBerryTabletCorePlugin.trace(message);
			return new BarCommandResult(command.toString(),
					builder.getOutput(), new Status(IStatus.ERROR,
							"com.alrarix.tools.bbt.core", message, e));
		}

		// Starts with OK status; verifyDeploymentResult may replace it with an error.
		BarCommandResult result = new BarCommandResult(command.toString(),
				builder.getOutput());

		verifyDeploymentResult(deploymentMethods, result);

		return result;
	}

	/**
	 * Attempt to verify that the command above was successful, using the output
	 * from a {@link BarCommandResult} object.
	 * 
	 * @param deploymentMethods
	 *            The collection of {@link DeploymentMethod} objects supplied to
	 *            or, derived from, the {@link #deploy} method. One of
	 *            the enumeration values can be supplied, or one of the set
	 *            comparison values provided:
	 *            {@link ExternalBarDeployer#INSTALL_AND_LAUNCH} and
	 *            {@link ExternalBarDeployer#INSTALL_LAUNCH_AND_HOLD}.
	 * @param result
	 *            The result to verify; its status is set to an error on
	 *            failure
	 */
	private static void verifyDeploymentResult(
			Collection<DeploymentMethod> deploymentMethods, BarCommandResult result) {
		boolean success = false;

		List<String> resultReturnValues = result.getReturnValues("result");

		// Terminate, a single launch, is-running and device info commands get
		// their own checks; failed launch and is-running checks fall back to
		// the generic "success"/"ok" check
		if (resultReturnValues != null) {
			// Terminate succeeds only when the single result value is "Terminated".
			if (deploymentMethods.contains(DeploymentMethod.TERMINATE)
					&& resultReturnValues.size() == 1
					&& resultReturnValues.contains("Terminated")) {
				success = true;
			}
			// A lone LAUNCH needs exactly one result value, and it must parse as an integer PID.
			if (!success && deploymentMethods.size() == 1
					&& deploymentMethods.contains(DeploymentMethod.LAUNCH)
					&& resultReturnValues.size() == 1) {
				try {
					parseLaunchResultForPID(result);
					success = true;
				} catch (CoreException e) {
				}
			}
			if (!success && deploymentMethods.size() == 1
					&& deploymentMethods.contains(DeploymentMethod.IS_RUNNING)) {
				try {
					// Succeeds whenever there is exactly one result value; see
					// parseIsRunningResult.
					parseIsRunningResult(result);
					success = true;
				} catch (CoreException e) {
				}
			}
			if (!success) {
				// A failed device info parse does not fall back to the "success"/"ok" check.
				if (deploymentMethods.size() == 1
						&& deploymentMethods.contains(DeploymentMethod.LIST_DEVICE_INFO)) {
					try {
						parseDeviceInfoResult(result);
						success = true;
					} catch (CoreException e) {
					}
				} else if (resultReturnValues.contains("success")
						|| resultReturnValues.contains("ok") ) {
					success = true;
				}
			}
		}
		if (!success) {
			// The error message carries the full tool output.
			result.setStatus(new Status(IStatus.ERROR,
					"com.alrarix.tools.bbt.core",
					Messages.ExternalBarDeployer_deploymentFailed
							+ result.getOutput()));
		}
	}

	public static boolean parseIsRunningResult(BarCommandResult result)
			throws CoreException {
		// Exactly one result value is required; Boolean.parseBoolean maps "true" in any letter
		// case to true and any other text to false.
		if (result.getReturnValues("result").size() == 1) {
			try {
				return Boolean.parseBoolean(result.getReturnValues("result")
						.get(0));
			} catch (NumberFormatException e) {
			}
		}
		throw new CoreException(new Status(IStatus.ERROR,
				"com.alrarix.tools.bbt.core",
				Messages.ExternalBarDeployer_isRunningFailed));
	}

	public static int parseLaunchResultForPID(BarCommandResult result)
			throws CoreException {
		Integer pid = null;
		// The first value that parses as an integer wins; for ["x", "1234"] the PID is 1234.
		for (String returnValue : result.getReturnValues("result")) {
			try {
				pid = Integer.valueOf(returnValue);
			} catch (NumberFormatException e) {
			}
			if (pid != null) {
				return pid;
			}
		}
		// Also thrown when there are no result values at all.
		throw new CoreException(new Status(IStatus.ERROR,
				"com.alrarix.tools.bbt.core",
				Messages.ExternalBarDeployer_pidFailed));
	}

	public static Map<String, String> parseDeviceInfoResult(BarCommandResult result)
			throws CoreException {
		Map<String, String> deviceInfo = new HashMap<String, String>();
		// Device properties follow the "[n]@deviceproperties" line as key::value lines
		if (result.getReturnValues("result").size() == 0) {
			boolean parsingDeviceProperties = false;

			String[] outputLines = result.getOutput().split("\r?\n|\r");
			for (String line : outputLines) {
				// A section starts at a line beginning with "[n]@deviceproperties" and ends at the
				// first later line without "::".
				if (line.startsWith("[n]@deviceproperties")) {
					parsingDeviceProperties = true;
				} else if (parsingDeviceProperties && line.contains("::")) {
					String[] split = line.split("::", -1);
					deviceInfo.put(split[0], split[1]);
				} else {
					parsingDeviceProperties = false;
				}
			}
		}
		// No properties found, or result lines present, both count as failure.
		if (deviceInfo.isEmpty()) {
			throw new CoreException(new Status(IStatus.ERROR,
					"com.alrarix.tools.bbt.core",
					Messages.ExternalBarDeployer_unableToListDeviceInfo));
		}
		return deviceInfo;
	}

	public static String parseErrorResult(BarCommandResult infoResult) {
		final String ERROR_LINE_PREFIX = "Error:";
		// Example: "Error: device not found" returns "device not found"; only the first such line
		// is used, and null is returned when none starts with "Error:".
		String[] outputLines = infoResult.getOutput().split("\r?\n|\r");
		for (String line : outputLines) {
			if (line.startsWith(ERROR_LINE_PREFIX)) {
				return line.substring(ERROR_LINE_PREFIX.length()).trim();
			}
		}
		return null;
	}
}
