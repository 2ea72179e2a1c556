package com.alrarix.tools.bbt.core.deployment;

import com.alrarix.tools.bbt.core.BlackBerryTabletHostConfiguration;
import com.alrarix.tools.bbt.core.QnxProcessBuilder;
import com.alrarix.tools.bbt.core.sdk.AbstractSDKTool;
import com.alrarix.tools.bbt.core.sdk.IBlackBerryTabletSDKDescriptor;
import com.alrarix.tools.bbt.core.sdk.SDKToolResult;
import com.alrarix.tools.bbt.core.targets.ITarget;
import com.alrarix.tools.bbt.core.targets.ITargetCredentials;
import com.alrarix.tools.bbt.core.targets.credentials.ITargetCredentialsProviderRegistry;
import com.alrarix.tools.bbt.core.targets.credentials.PersistedTargetCredentialsProvider;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;

/**
 * A blackberry-deployer tool wrapper
 */
public class BarDeployerTool extends AbstractSDKTool {

    /**
     * Specifies what function the blackberry-deploy should perform.
     */
    public enum DeploymentMethod {
        /**
         * Deploys BAR to target
         */
        INSTALL,
        /**
         * Removes BAR from target
         */
        UNINSTALL,
        /**
         * Terminate BAR on target
         */
        TERMINATE,
        /**
         * Run BAR on target
         */
        LAUNCH,
        /**
         * Pause BAR from executing
         */
        HOLD,
        /**
         * Check to see if BAR is running
         */
        IS_RUNNING,
        /**
         * List information about the device
         */
        LIST_DEVICE_INFO,
        /**
         * Installs a development token
         */
        INSTALL_DEBUG_TOKEN,
        /**
         * Get exit code of the application after it finish execution
         */
        EXITCODE,
        /**
         * Put local file to the device
         */
        PUT_FILE,
        /**
         * Copies a file from the device to host
         */
        GET_FILE
    }

    private final static String DEPLOYER_SCRIPT = "blackberry-deploy"; //$NON-NLS-1$

    /**
     * Exit code that triggers a credential prompt and a retry when interactive.
     */
    private static int AUTHENTICATION_FAILED_TRY_AGAIN_EXIT_CODE = 3;
    private String fullPackageName;
    private String remotePath;
    private String localPath;
    private String devicePassword;
    private String debugHost;

    /**
     * Deploys to the applications with the following DeploymentMethod types:
     * <ul>
     * <li>DeploymentMethod.INSTALL</li>
     * <li>DeploymentMethod.LAUNCH</li>
     * </ul>
     */
    public final static List<DeploymentMethod> INSTALL_AND_LAUNCH;

    /**
     * Deploys to the applications with the following DeploymentMethod types:
     * <ul>
     * <li>DeploymentMethod.INSTALL</li>
     * <li>DeploymentMethod.LAUNCH</li>
     * <li>DeploymentMethod.HOLD</li>
     * </ul>
     */
    public final static List<DeploymentMethod> INSTALL_LAUNCH_AND_HOLD;

    static {
        // deploy emits flags in a fixed order, so the order of these lists does not affect the
        // command line.
        INSTALL_AND_LAUNCH = new ArrayList<DeploymentMethod>(2);
        INSTALL_AND_LAUNCH.add(DeploymentMethod.INSTALL);
        INSTALL_AND_LAUNCH.add(DeploymentMethod.LAUNCH);
        INSTALL_LAUNCH_AND_HOLD = new ArrayList<DeploymentMethod>(3);
        INSTALL_LAUNCH_AND_HOLD.addAll(INSTALL_AND_LAUNCH);
        INSTALL_LAUNCH_AND_HOLD.add(DeploymentMethod.HOLD);
    }

    /**
     * Set to false if you expect the sending the wrong password to
     * control/deploy should not result in a pin prompt.
     */
    public boolean interactive = true;

    public BarDeployerTool(IBlackBerryTabletSDKDescriptor sdk, BlackBerryTabletHostConfiguration hostConfig) {
        super(sdk, hostConfig, Collections.singletonList(hostConfig.getPlatformSpecificExecutablePath(DEPLOYER_SCRIPT)));
    }

    /**
     * Used to verify that we can communicate with the target by listing its
     * device information.
     * 
     * @param target
     * @param password
     * @param monitor
     * @return The result from a blackberry-deploy to the target
     */
    public SDKToolResult testConnection(ITarget target, String password, IProgressMonitor monitor) {
        setDevicePassword(password);
        // Stores the password on the instance, so later deploys also try it first.
        // LIST_DEVICE_INFO sends no package option and no debug host, and the tool runs in the
        // workspace root.
        SDKToolResult result = deploy(null, ResourcesPlugin.getWorkspace().getRoot().getLocation().toFile(), target, null, Collections
                .singleton(DeploymentMethod.LIST_DEVICE_INFO), monitor);
        return result;
    }

    /**
     * Performs the specified deployment method for the current full package
     * name on the specified target.
     * 
     * @param target
     *            the target host to perform the deployment upon
     * @param deploymentMethod
     *            how to deploy the project to the target host
     * @param monitor
     *            progress monitor
     * @return SDKToolResult of blackberry-deploy
     */
    public SDKToolResult deploy(final ITarget target, final DeploymentMethod deploymentMethod, final IProgressMonitor monitor) {
        // Always selects the package by fullPackageName and uses the debugHost field; the working
        // directory is null.
        return deploy(null, null, target, debugHost, Collections.singleton(deploymentMethod), monitor);
    }

    /**
     * Performs the specified deployment method and calls blackberry-deploy
     * 
     * @param barPath = can be local VM path or remote BAR path, it can be null if other arguments are provided when the deploymentMethod is {@link DeploymentMethod#INSTALL_DEBUG_TOKEN} or {@link DeploymentMethod#LIST_DEVICE_INFO}, otherwise fullPackageName is used
     * @param workingDirectory =the directory where to launch the command
     * @param target
     *            the target host to perform the deployment upon
     * @param debugHost the IP address of the debugger, or null
     * @param deploymentMethods
     *            how to deploy the project to the target host. It cannot be null and can contain only one of the following:
     *            <ul>
     *            <li>{@link DeploymentMethod#IS_RUNNING}</li>
     *            <li>{@link DeploymentMethod#LAUNCH}</li>
     *            <li>{@link DeploymentMethod#TERMINATE}</li>
     *            <li>{@link DeploymentMethod#UNINSTALL}</li>
     *            <li>{@link DeploymentMethod#EXITCODE}</li>
     *            <li>{@link DeploymentMethod#INSTALL_DEBUG_TOKEN}</li>
     *            <li>{@link DeploymentMethod#PUT_FILE}</li>
     *            <li>{@link DeploymentMethod#LIST_DEVICE_INFO}</li>
     *            </ul>
     *            and can be combined with {@link DeploymentMethod#INSTALL} and
     *            {@link DeploymentMethod#HOLD}
     * @param monitor
     *            progress monitor
     * @return SDKToolResult of blackberry-deploy
     */
    public SDKToolResult deploy(final String barPath, final File workingDirectory, final ITarget target, final String debugHost, final Collection<DeploymentMethod> deploymentMethods,
            final IProgressMonitor monitor) {
        String password = getDevicePassword();

        final List<String> command = new ArrayList<String>();
        command.add(constructToolFullPath(DEPLOYER_SCRIPT).toOSString());
        // Every uniqueCommand call must stay ahead of the addCommand calls below. uniqueCommand
        // throws IllegalArgumentException as soon as the list holds more than the executable, so
        // any two of these methods together always fail. INSTALL and HOLD are added afterwards, so
        // either can join any one of them. Flag order follows these calls, not the collection
        // order: INSTALL_AND_LAUNCH yields "-launchApp -installApp".
        uniqueCommand(deploymentMethods, command, DeploymentMethod.UNINSTALL, "-uninstallApp"); //$NON-NLS-1$
        uniqueCommand(deploymentMethods, command, DeploymentMethod.TERMINATE, "-terminateApp"); //$NON-NLS-1$
        uniqueCommand(deploymentMethods, command, DeploymentMethod.IS_RUNNING, "-isAppRunning"); //$NON-NLS-1$
        uniqueCommand(deploymentMethods, command, DeploymentMethod.EXITCODE, "-exitCode"); //$NON-NLS-1$
        uniqueCommand(deploymentMethods, command, DeploymentMethod.LIST_DEVICE_INFO, "-listDeviceInfo");//$NON-NLS-1$
        uniqueCommand(deploymentMethods, command, DeploymentMethod.INSTALL_DEBUG_TOKEN, "-installDebugToken", barPath);//$NON-NLS-1$
        uniqueCommand(deploymentMethods, command, DeploymentMethod.PUT_FILE, "-putFile", getLocalPath(), getRemotePath());//$NON-NLS-1$
        uniqueCommand(deploymentMethods, command, DeploymentMethod.LAUNCH, "-launchApp");//$NON-NLS-1$
        addCommand(deploymentMethods, command, DeploymentMethod.INSTALL, "-installApp");//$NON-NLS-1$
        addCommand(deploymentMethods, command, DeploymentMethod.HOLD, "-debugNative");//$NON-NLS-1$

        // unneeded for those commands
        if (!deploymentMethods.contains(DeploymentMethod.LIST_DEVICE_INFO) && !deploymentMethods.contains(DeploymentMethod.INSTALL_DEBUG_TOKEN)) {
            // A null or blank barPath selects the package by fullPackageName, so that must be set
            // beforehand. PUT_FILE also receives one of these package options.
            if (barPath == null || barPath.trim().length() == 0) {
                command.add("-package-fullname");//$NON-NLS-1$
                command.add(fullPackageName);
            } else {
                command.add("-package");//$NON-NLS-1$
                command.add(barPath);
            }
        }

        command.add("-device");//$NON-NLS-1$
        command.add(target.getHostname());
        if (debugHost != null) {
            command.add("-debugHost"); //$NON-NLS-1$
            command.add(debugHost);
        }
        // A preset password (testConnection, setDevicePassword, the deprecated deploy) skips the
        // providers for the first run only. Later attempts still ask the registry.
        if (password == null) {
            // in non-interactive mode only the persisted credentials are used, without prompting
            ITargetCredentials credentials = interactive ? ITargetCredentialsProviderRegistry.INSTANCE.getCredentials(target, 1)
                    : PersistedTargetCredentialsProvider.getTargetCredentials(target);
            if (credentials == null) {
                // Without credentials the tool is not run at all, and an error result is returned.
                return new SDKToolResult("", Messages.BarDeployerTool_unableToAuthenticateWithTarget, new Status(IStatus.ERROR, "com.alrarix.tools.bbt.core", Messages.BarDeployerTool_unableToAuthenticateWithTarget)); //$NON-NLS-1$ //$NON-NLS-2$
            }
            password = credentials.getPassword();
        }
        // Attempt number passed to the credentials registry; attempt 1 was the lookup above.
        // Retries use attempts 2 through 5, so an interactive call runs the tool at most five
        // times.
        int i = 2;
        while (true) {
            QnxProcessBuilder builder = new QnxProcessBuilder();
            try {
                // Rebuilt from command on every attempt, so retries do not pile up "-password"
                // pairs. The command string stored in the result never contains the password.
                List<String> deployCommands = new ArrayList<String>(command);
                // A null or empty password sends no -password argument at all.
                if (password != null && password.length() > 0) {
                    deployCommands.addAll(Arrays.asList("-password", password)); //$NON-NLS-1$
                }
                int rc = builder.execute(deployCommands, workingDirectory, null, monitor);
                // Exit code 3 means the password was rejected. In non-interactive mode it falls
                // through and is verified like any other run.
                if (rc == AUTHENTICATION_FAILED_TRY_AGAIN_EXIT_CODE && interactive && i <= 5) {
                    // authentication failed: ask again for the credentials and retry
                    ITargetCredentials credentials = ITargetCredentialsProviderRegistry.INSTANCE.getCredentials(target, i);
                    // When the registry returns null or the attempt limit has passed, the output
                    // of the last run is returned.
                    if (credentials != null && i <= 5) {
                        password = credentials.getPassword();
                        i++;
                        continue;
                    }
                }
            } catch (InterruptedException e) {
                // The cancellation is recorded on the monitor. A result is still built from
                // whatever output was captured.
                monitor.setCanceled(true);
            } catch (IOException e) {
                return new SDKToolResult(command.toString(), builder.getOutput(), new Status(IStatus.ERROR, "com.alrarix.tools.bbt.core", Messages.ExternalBarDeployer_deploymentFailed + builder.getOutput(), e)); //$NON-NLS-1$
            }
            // Verification only sets an error status on the result; deploy itself never throws for
            // a failed run.
            SDKToolResult result = new SDKToolResult(command.toString(), builder.getOutput());
            verifyDeploymentResult(deploymentMethods, result);
            return result;
        }
    }

    /**
     * Performs the specified deployment method and calls blackberry-deploy
     * 
     * @param barPath = can be local VM path or remote BAR path, it can be null if other arguments are provided depending on the deploymentMethod
     * @param workingDirectory =the directory where to launch the command
     * @param target
     *            the target host to perform the deployment upon
     * @param debugHost the IP address of the debugger, or null
     * @param deploymentMethods
     *            how to deploy the project to the target host. It cannot be null
     * @param monitor
     *            progress monitor
     * @param password is the device password to use for authentication
     * @return SDKToolResult of blackberry-deploy
     * @deprecated use {@link #deploy(String, File, ITarget, String, Collection, IProgressMonitor)} that uses the password from the ITargetCredentialProvider and {@link #setDevicePassword(String)} instead.
     */
    @Deprecated
    public SDKToolResult deploy(final String barPath, final File workingDirectory, final ITarget target, final String debugHost, final Collection<DeploymentMethod> deploymentMethods,
            final IProgressMonitor monitor, final String password) {
        // Stored on the instance, so this password also applies to later deploys.
        devicePassword = password;
        return deploy(barPath, workingDirectory, target, debugHost, deploymentMethods, monitor);
    }

    /**
     * @return the password used during the status tests or runs
     */
    public String getDevicePassword() {
        return devicePassword;
    }

    /**
     * Sets the device password to specified password. A preset password overrides the use of the credential providers for the first login attempt.
     * 
     * @param devicePassword
     */
    public void setDevicePassword(String devicePassword) {
        this.devicePassword = devicePassword;
    }

    protected void uniqueCommand(final Collection<DeploymentMethod> deploymentMethods, final List<String> command, final DeploymentMethod deploymentMethod, final String... args) {
        if (deploymentMethods.contains(deploymentMethod)) {
            // Index 0 is the executable, so a size above 1 means another method already added its
            // flag.
            if (command.size() > 1) {
                throw new IllegalArgumentException(Messages.ExternalBarDeployer_invalidCombination);
            }
            addCommand(deploymentMethods, command, deploymentMethod, args);
        }
    }

    protected void addCommand(final Collection<DeploymentMethod> deploymentMethods, final List<String> command, final DeploymentMethod deploymentMethod, final String... args) {
        if (deploymentMethods.contains(deploymentMethod)) {
            for (int i = 0; i < args.length; i++) {
                String arg = args[i];
                command.add(arg);
            }
        }
    }

    /**
     * Leaves the status untouched on success and sets an ERROR status otherwise. A null "result"
     * list always ends in error. The checks run in order, and the first one that accepts returns.
     */
    private static void verifyDeploymentResult(final Collection<DeploymentMethod> deploymentMethods, final SDKToolResult result) {
        List<String> resultReturnValues = result.getReturnValues("result"); //$NON-NLS-1$
        if (resultReturnValues != null) {
            // a successful terminate reports the single return value "Terminated"
            if (deploymentMethods.contains(DeploymentMethod.TERMINATE) && resultReturnValues.size() == 1 && resultReturnValues.contains("Terminated")) { //$NON-NLS-1$
                return;
            }
            // A LAUNCH passes here only with exactly one return value that parses as an integer
            // PID.
            if (deploymentMethods.contains(DeploymentMethod.LAUNCH) && resultReturnValues.size() == 1) {
                try {
                    parseLaunchResultForPID(result);
                    return;
                } catch (CoreException e) {
                    // not a launch result, continue
                }
            }
            if (deploymentMethods.contains(DeploymentMethod.IS_RUNNING)) {
                try {
                    parseIsRunningResult(result);
                    return;
                } catch (CoreException e) {
                    // not an is running result, continue
                }
            }
            // Accepted when DeviceInfo finds at least one key/value line, which it reads only when
            // "result" holds no values. Otherwise the "success"/"ok" check below decides.
            if (deploymentMethods.contains(DeploymentMethod.LIST_DEVICE_INFO)) {
                try {
                    parseDeviceInfoResult(result);
                    return;
                } catch (CoreException e) {
                    // not a device info result, continue
                }
            }
            // For UNINSTALL the generic check in the else branch is skipped.
            if (deploymentMethods.contains(DeploymentMethod.UNINSTALL)) {
                // an uninstall may also return "failure 500 DnameMissingError", which is accepted
                if (resultReturnValues.contains("success") || resultReturnValues.contains("ok") || resultReturnValues.contains("failure 500 DnameMissingError")) { //$NON-NLS-1$ //$NON-NLS-2$
                    return;
                }
            } else if (resultReturnValues.contains("success") || resultReturnValues.contains("ok")) { //$NON-NLS-1$ //$NON-NLS-2$
                return;
            }
        }
        // Prefer the first "Error:" line of the output; otherwise the whole output is appended to
        // the generic failure message.
        String error = parseErrorResult(result);
        if (error != null) {
            result.setStatus(new Status(IStatus.ERROR, "com.alrarix.tools.bbt.core", error)); //$NON-NLS-1$
        } else {
            result.setStatus(new Status(IStatus.ERROR, "com.alrarix.tools.bbt.core", Messages.ExternalBarDeployer_deploymentFailed + result.getOutput())); //$NON-NLS-1$
        }
    }

    /**
     * Parse the deployment result for the <code>is running</code> specific response.
     * 
     * @param result
     * @return Whether or not the queried application is running
     * @throws CoreException 
     */
    public static boolean parseIsRunningResult(final SDKToolResult result) throws CoreException {
        // Requires exactly one return value. Boolean.parseBoolean is true only for "true" in any
        // case, so any other single value reads as not running.
        if (result.getReturnValues("result").size() == 1) {//$NON-NLS-1$ 
            try {
                return Boolean.parseBoolean((String) result.getReturnValues("result").get(0));//$NON-NLS-1$
            } catch (NumberFormatException e) {
                // malformed, fall through to exception
            }
        }
        throw new CoreException(new Status(IStatus.ERROR, "com.alrarix.tools.bbt.core", Messages.ExternalBarDeployer_isRunningFailed)); //$NON-NLS-1$
    }

    /**
     * Get the PID if the application was launched
     * 
     * @param result
     * @return the PID of the deployed application if it was launched
     * @throws CoreException
     */
    public static int parseLaunchResultForPID(final SDKToolResult result) throws CoreException {
        // Return values ["starting", "1234"] give 1234. No integer among them raises
        // CoreException.
        Integer pid = null;
        for (String returnValue : result.getReturnValues("result")) {//$NON-NLS-1$
            // multiple return values are possible... we'll only take the first integer value we encounter.
            try {
                pid = Integer.valueOf(returnValue);
            } catch (NumberFormatException e) {
                continue;
            }
            if (pid != null) {
                return pid;
            }
        }
        throw new CoreException(new Status(IStatus.ERROR, "com.alrarix.tools.bbt.core", Messages.ExternalBarDeployer_pidFailed)); //$NON-NLS-1$
    }

    /**
     * Parse the deployment result for the <code>information</code> specific response.
     * 
     * @param result
     * @return a map like object whose keys are described in {@link DeviceInfo}
     * @throws CoreException 
     */
    public static DeviceInfo parseDeviceInfoResult(final SDKToolResult result) throws CoreException {
        return new DeviceInfo(result);
    }

    /**
     * Parse the deployment result for a specific error.
     * 
     * @param infoResult
     * @return an error message or null if no known errors produced.
     */
    public static String parseErrorResult(final SDKToolResult infoResult) {
        final String ERROR_LINE_PREFIX = "Error:";//$NON-NLS-1$
        // Matches only at the start of a line and is case-sensitive: "Error: Device not found"
        // gives "Device not found". The split accepts \r\n, \n and \r line ends.
        final String[] outputLines = infoResult.getOutput().split("\r?\n|\r"); //$NON-NLS-1$
        for (String line : outputLines) {
            if (line.startsWith(ERROR_LINE_PREFIX)) {
                return line.substring(ERROR_LINE_PREFIX.length()).trim();
            }
        }
        return null;
    }

    /**
     * Parse the exit code response to get the exit code from the command
     * 
     * @param result
     * @return the exit code
     * @throws CoreException 
     */
    public static int parseExitCode(final SDKToolResult result) throws CoreException {
        Integer exitCode = null;
        // String.split drops trailing empty strings, so output "...\n0\n" still ends with "0".
        // Output made only of line breaks gives no lines, and empty output gives one empty line;
        // both end in CoreException.
        final String[] outputLines = result.getOutput().split("\r?\n|\r"); //$NON-NLS-1$
        if (outputLines.length != 0) {
            // the exit code is expected on the last output line
            String ec = outputLines[outputLines.length - 1].trim();
            try {
                exitCode = Integer.valueOf(ec);
            } catch (NumberFormatException e) {
                // Could not convert result, fall through to exception
            }
        }
        if (exitCode != null) {
            return exitCode;
        }
        throw new CoreException(new Status(IStatus.ERROR, "com.alrarix.tools.bbt.core", Messages.ExternalBarDeployer_exitCodeFailed)); //$NON-NLS-1$
    }

    /**
     * Set interactive
     * 
     * @param interactive
     *            -
     *            set to false if you expect the sending the wrong password to
     *            control/deploy should not result in a pin prompt.
     */
    public void setInteractive(boolean interactive) {
        this.interactive = interactive;
    }

    /**
     * @param fullPackageName fully qualified package name
     */
    public void setFullPackageName(final String fullPackageName) {
        this.fullPackageName = fullPackageName;
    }

    /**
     * @return the remote path where a local file should be copied to. It must be writable from the remote process
     */
    public String getRemotePath() {
        return remotePath;
    }

    /**
     * Sets the remote path where the local file should be copied. It must be writably from the remotely executed tool 
     * @param removePath the full remote file path
     */
    public void setRemotePath(String removePath) {
        remotePath = removePath;
    }

    /**
     * @return the local file to be used for remote operations
     */
    public String getLocalPath() {
        return localPath;
    }

    /**
     * Sets the local file to be copied to the device.
     * @param localPath is the full path of the local file.
     */
    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    /**
     * Returns the exit code of an application on specific device. The package must be already deployed to the device
     * 
     * @param fullPackageName is the fully qualified package name
     * @param target is the target
     * @return The Integer result of the command
     * @throws CoreException if the exit code could not be read
     */
    public int getExitCode(final String fullPackageName, final ITarget target) throws CoreException {
        // Leaves the instance non-interactive for later calls and overwrites fullPackageName.
        // terminateApp and isAppRunning do the same.
        setInteractive(false);
        setFullPackageName(fullPackageName);
        SDKToolResult result = deploy(target, DeploymentMethod.EXITCODE, new NullProgressMonitor());
        return parseExitCode(result);
    }

    /**
     * Terminate the application running on a specific device. The package must be already deployed to the device
     * 
     * @param fullPackageName
     * @param target 
     * @throws CoreException
     */
    public void terminateApp(final String fullPackageName, final ITarget target) throws CoreException {
        setInteractive(false);
        setFullPackageName(fullPackageName);
        SDKToolResult result = deploy(target, DeploymentMethod.TERMINATE, new NullProgressMonitor());
        if (!result.getStatus().isOK()) {
            throw new CoreException(result.getStatus());
        }
    }

    /**
     * Check if an application is running on a specific device
     * 
     * @param fullPackageName is the fully qualified package name of the application to be tested.
     * @param target 
     * @return true if the current application is detected to be running and false if not
     * @throws CoreException
     */
    public boolean isAppRunning(String fullPackageName, ITarget target) throws CoreException {
        setInteractive(false);
        setFullPackageName(fullPackageName);
        SDKToolResult result = deploy(target, DeploymentMethod.IS_RUNNING, new NullProgressMonitor());
        return parseIsRunningResult(result);
    }

    /**
     * Gets the device info and outputs the results
     * 
     * @param target 
     * @return result the result from the list device
     * @throws CoreException 
     */
    public SDKToolResult listDeviceInfo(ITarget target) throws CoreException {
        // Switches interactive mode back on for this and all later calls.
        setInteractive(true);
        SDKToolResult result = deploy(target, DeploymentMethod.LIST_DEVICE_INFO, new NullProgressMonitor());
        if (result.getStatus().isOK()) {
            // Parsed again so that a run accepted through "success" or "ok" without any device
            // info lines still throws CoreException.
            BarDeployerTool.parseDeviceInfoResult(result);
        }
        return result;
    }

    /**
     * Launches an application
     * 
     * @param fullPackageName is the fully qualified package name
     * @param target 
     * @return the pid of the started process
     * @throws CoreException 
     */
    public int launchApp(String fullPackageName, ITarget target) throws CoreException {
        // Keeps whatever interactive setting an earlier call left.
        setFullPackageName(fullPackageName);
        SDKToolResult result = deploy(target, DeploymentMethod.LAUNCH, new NullProgressMonitor());
        if (!result.getStatus().isOK()) {
            throw new CoreException(result.getStatus());
        }
        try {
            return BarDeployerTool.parseLaunchResultForPID(result);
        } catch (Exception e) {
            String err = BarDeployerTool.parseErrorResult(result);
            if (err != null) {
                throw new CoreException(new Status(IStatus.ERROR, "com.alrarix.tools.bbt.core", err)); //$NON-NLS-1$
            }
            throw new CoreException(new Status(IStatus.ERROR, "com.alrarix.tools.bbt.core", Messages.ExternalBarDeployer_pidFailed)); //$NON-NLS-1$
        }
    }

    /**
     * Gets the IP address of the debugger
     * @return the IP address of the debugger
     */
    public String getDebugHost() {
        return debugHost;
    }

    /**
     * Sets the IP address of the debugger
     * @param debugHost the IP address of the debugger
     */
    public void setDebugHost(String debugHost) {
        this.debugHost = debugHost;
    }

}
