package com.alrarix.tools.bbt.core.deployment;

import com.alrarix.bbt.deploy.Deploy;
import com.alrarix.tools.bbt.core.BlackBerryTabletCorePlugin;
import com.alrarix.tools.bbt.core.BlackBerryTabletHostConfiguration;
import com.alrarix.tools.bbt.core.sdk.IBlackBerryTabletSDKDescriptor;
import com.alrarix.tools.bbt.core.sdk.SDKToolResult;
import com.alrarix.tools.bbt.core.targets.ITarget;
import com.alrarix.tools.bbt.core.targets.ITargetCredentials;
import com.alrarix.tools.bbt.core.targets.credentials.PersistedTargetCredentialsProvider;
import com.alrarix.tools.bbt.internal.core.nls.Messages;
import com.alrarix.tools.bbt.internal.core.sdk.AbstractSDKTool;
import com.alrarix.tools.bbt.internal.core.targets.credentials.ITargetCredentialsProviderRegistry;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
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
 * Manages launching deploy
 *
 */
public class BarDeployerTool extends AbstractSDKTool {

    /**
     * Base name only; the host configuration adds any platform suffix.
     */
    private static final String DEPLOYER_SCRIPT = "blackberry-deploy"; //$NON-NLS-1$

    /**
     * These become the status code of a failed result. Codes 3 and 4 separate an authentication
     * failure with attempts left from one with none left.
     */
    public static final int GENERAL_ERROR_EXIT_CODE = 1;
    public static final int DEPLOY_EXCEPTION_EXIT_CODE = 2;
    public static final int AUTHENTICATION_FAILED_TRY_AGAIN_EXIT_CODE = 3;
    public static final int AUTHENTICATION_FAILED_ATTEMPTS_EXCEEDED_EXIT_CODE = 4;

    public static enum DeploymentMethod {
        TEST, INSTALL, UNINSTALL, TERMINATE, LAUNCH, HOLD, IS_RUNNING, LIST_DEVICE_INFO, INSTALL_DEBUG_TOKEN, EXITCODE, PUT_FILE, GET_FILE
    }

    public static enum TestResult {
        OK, OK_AUTH, FAIL
    }

    /**
     * INSTALL_LAUNCH_AND_HOLD copies this list, so this static block must stay above that one
     * (static blocks run in textual order).
     */
    public static final List<DeploymentMethod> INSTALL_AND_LAUNCH = new ArrayList<DeploymentMethod>(2);

    static {
        INSTALL_AND_LAUNCH.add(DeploymentMethod.INSTALL);
        INSTALL_AND_LAUNCH.add(DeploymentMethod.LAUNCH);
    }

    public static final List<DeploymentMethod> INSTALL_LAUNCH_AND_HOLD = new ArrayList<DeploymentMethod>(3);

    static {
        INSTALL_LAUNCH_AND_HOLD.addAll(INSTALL_AND_LAUNCH);
        INSTALL_LAUNCH_AND_HOLD.add(DeploymentMethod.HOLD);
    }

    private String fullPackageName;

    private String remotePath;
    private String localPath;
    private String devicePassword;

    /**
     * Construct a tool
     *
     * @param sdk is the installation on which the tool operates
     * @param hostConfig is the current configuration
     */
    public BarDeployerTool(IBlackBerryTabletSDKDescriptor sdk, BlackBerryTabletHostConfiguration hostConfig) {
        super(sdk, hostConfig, Collections.singletonList(hostConfig.getPlatformSpecificExecutablePath(DEPLOYER_SCRIPT)));
    }

    @Override
    protected void finalize() throws Throwable {
        deploy.shutdownHttpClient();
    }

    /**
     * Test connection
     *
     * @param target target for the test
     * @param monitor progress monitor for this operation
     * @return the result of the connection test
     */
    public TestResult testConnection(ITarget target, IProgressMonitor monitor) {
        // The empty, non-null password skips the credential lookup and adds no -password argument,
        // so nothing is prompted.
        setInteractive(false);
        String previousPassword = getDevicePassword();
        setDevicePassword(""); //$NON-NLS-1$
        SDKToolResult result = deploy(null, ResourcesPlugin.getWorkspace().getRoot().getLocation().toFile(), target, null, Collections.singleton(DeploymentMethod.TEST), monitor);
        setDevicePassword(previousPassword);
        switch (result.getStatus().getCode()) {
            // Either authentication failure still means the device answered, so it counts as
            // reachable.
            case AUTHENTICATION_FAILED_TRY_AGAIN_EXIT_CODE:
            case AUTHENTICATION_FAILED_ATTEMPTS_EXCEEDED_EXIT_CODE:
                return TestResult.OK_AUTH;
            default:
                return result.getStatus().isOK() ? TestResult.OK : TestResult.FAIL;
        }
    }

    /**
     * Lists the device info through a fake device entry
     *
     * @param hostname for a tested device
     * @param password for a tested device
     * @param monitor progress monitor for this operation
     * @return the device properties
     * @throws CoreException if unable to parse device properties
     */
    public synchronized DeviceInfo getDeviceInfo(String hostname, String password, IProgressMonitor monitor) throws CoreException {
        setInteractive(false);
        // A null password becomes empty, so no stored or prompted credentials are used for this
        // hostname-only device.
        String previousPassword = getDevicePassword();
        setDevicePassword(password == null ? "" : password); //$NON-NLS-1$
        SDKToolResult result = deploy(null, ResourcesPlugin.getWorkspace().getRoot().getLocation().toFile(), new FakeDevice(hostname), null, Collections
                .singleton(DeploymentMethod.LIST_DEVICE_INFO), monitor);
        setDevicePassword(previousPassword);
        if (!result.getStatus().isOK()) {
            throw new CoreException(result.getStatus());
        }
        return parseDeviceInfoResult(result);
    }

    /**
     * Queries the specified target for its device properties
     *
     * @param target target for query
     * @param interactiveMode indicates interactive mode
     * @return the device properties
     * @throws CoreException if unable to parse device properties
     */
    public synchronized DeviceInfo getDeviceInfo(ITarget target, boolean interactiveMode) throws CoreException {
        // Uses whatever device password is currently set; null triggers a credential lookup in
        // deploy().
        setInteractive(interactiveMode);
        SDKToolResult result = deploy(target, DeploymentMethod.LIST_DEVICE_INFO, new NullProgressMonitor());
        if (!result.getStatus().isOK()) {
            throw new CoreException(result.getStatus());
        }
        return parseDeviceInfoResult(result);
    }

    public boolean interactive = true;
    /**
     * One Deploy per tool, but every run is serialized on the class lock below.
     */
    private final Deploy deploy = new Deploy();

    /**
     * @param target the target for the deploy
     * @param deploymentMethod the deployment method used
     * @param monitor is a progress reporting monitor
     * @return the result indicating status of the deploy
     */
    public SDKToolResult deploy(ITarget target, DeploymentMethod deploymentMethod, IProgressMonitor monitor) {
        // Uses the package name from setFullPackageName and the debug host from setDebugHost, with
        // no BAR path.
        return deploy(null, null, false, null, target, this.debugHost, Collections.singleton(deploymentMethod), monitor);
    }

    /**
     * @param barPath The BAR file to deploy to the device
     * @param workingDirectory the directory for the deploy to run in
     * @param target the target for the deploy
     * @param debugHost the host of the IDE (null for auto)
     * @param deploymentMethods the deployment method(s) used
     * @param monitor is a progress reporting monitor
     * @return the result indicating status of the deploy
     */
    @Deprecated
    public SDKToolResult deploy(String barPath, File workingDirectory, ITarget target, String debugHost, Collection<DeploymentMethod> deploymentMethods,
        IProgressMonitor monitor) {
        return deploy(barPath, null, false, workingDirectory, target, debugHost, deploymentMethods, monitor);
    }

    /**
     * @param barPath The BAR file to deploy to the device
     * @param mappingFilePath where to find the mapping file for remapping - could be null
     * @param noSync disable sync operation with blackberry-deploy
     * @param workingDirectory the directory for the deploy to run in
     * @param target the target for the deploy
     * @param debugHost the host of the IDE (null for auto)
     * @param deploymentMethods the deployment method(s) used
     * @param monitor is a progress reporting monitor
     * @return the result indicating status of the deploy
     */
    public SDKToolResult deploy(String barPath, String mappingFilePath, boolean noSync, File workingDirectory, ITarget target, String debugHost, Collection<DeploymentMethod> deploymentMethods,
        IProgressMonitor monitor) {
        // Use a preset password if any; on authentication failure the credentials are asked again a few times.
        String password = getDevicePassword();

        // Arguments are emitted in this fixed order, not the order of the collection. For example,
        // INSTALL_LAUNCH_AND_HOLD with "a.bar" on host h gives: -launchApp -installApp
        // -debugNative -package a.bar -device h.
        List<String> command = new ArrayList<String>();

        uniqueCommand(deploymentMethods, command, DeploymentMethod.TEST, "-test"); //$NON-NLS-1$
        uniqueCommand(deploymentMethods, command, DeploymentMethod.UNINSTALL, "-uninstallApp"); //$NON-NLS-1$
        uniqueCommand(deploymentMethods, command, DeploymentMethod.TERMINATE, "-terminateApp"); //$NON-NLS-1$
        uniqueCommand(deploymentMethods, command, DeploymentMethod.IS_RUNNING, "-isAppRunning"); //$NON-NLS-1$
        uniqueCommand(deploymentMethods, command, DeploymentMethod.EXITCODE, "-exitCode"); //$NON-NLS-1$
        uniqueCommand(deploymentMethods, command, DeploymentMethod.LIST_DEVICE_INFO, "-listDeviceInfo"); //$NON-NLS-1$
        uniqueCommand(deploymentMethods, command, DeploymentMethod.INSTALL_DEBUG_TOKEN, "-installDebugToken", barPath); //$NON-NLS-1$
        uniqueCommand(deploymentMethods, command, DeploymentMethod.PUT_FILE, "-putFile", getLocalPath(), getRemotePath()); //$NON-NLS-1$
        uniqueCommand(deploymentMethods, command, DeploymentMethod.LAUNCH, "-launchApp"); //$NON-NLS-1$
        // INSTALL and HOLD bypass the size check and come after every uniqueCommand call. If they
        // were added before LAUNCH, two arguments would already be present and
        // INSTALL_LAUNCH_AND_HOLD would throw.
        addCommand(deploymentMethods, command, DeploymentMethod.INSTALL, "-installApp"); //$NON-NLS-1$
        addCommand(deploymentMethods, command, DeploymentMethod.HOLD, "-debugNative"); //$NON-NLS-1$
        // These three act on the device rather than a package, so no package, map or sync
        // arguments are added. Otherwise a non-blank barPath wins over fullPackageName.
        if (!deploymentMethods.contains(DeploymentMethod.LIST_DEVICE_INFO) && !deploymentMethods.contains(DeploymentMethod.INSTALL_DEBUG_TOKEN)
                && !deploymentMethods.contains(DeploymentMethod.TEST)) {
            if (barPath != null && barPath.trim().length() != 0) {
                command.add("-package");//$NON-NLS-1$
                command.add(barPath);
            } else {
                command.add("-package-fullname");//$NON-NLS-1$
                command.add(fullPackageName);
            }

            if (mappingFilePath != null) {
                command.add("-map");//$NON-NLS-1$
                command.add(mappingFilePath);
            }

            if (noSync) {
                command.add("-noSync");//$NON-NLS-1$
            }
        }
        command.add("-device"); //$NON-NLS-1$
        // The target must be non-null.
        command.add(target.getHostname());
        if (debugHost != null) {
            command.add("-debugHost"); //$NON-NLS-1$
            command.add(debugHost);
        }
        // Only a null password triggers a lookup: the registry is asked for attempt 1 in
        // interactive mode, persisted credentials otherwise. With no credentials the tool is never
        // run.
        if (password == null) {
            ITargetCredentials credentials = interactive ? ITargetCredentialsProviderRegistry.INSTANCE.getCredentials(target, 1) : PersistedTargetCredentialsProvider.getTargetCredentials(target, false);
            if (credentials != null) {
                password = credentials.getPassword();
            } else {
                // could not authenticate with target, fail
                SDKToolResult result = new SDKToolResult("", Messages.BarDeployerTool_unableToAuthenticateWithTarget); //$NON-NLS-1$
                result.setStatus(new Status(IStatus.ERROR, BlackBerryTabletCorePlugin.PLUGIN_ID, Messages.BarDeployerTool_unableToAuthenticateWithTarget));
                return result;
            }
        }
        // Attempt number passed to the credentials registry on retry. The first try used attempt 1
        // or a preset password. Retries continue while i is at most 5, so the tool runs at most
        // five times.
        int i = 2;
        for (;;) {
            ByteArrayOutputStream arrayOut = new ByteArrayOutputStream();
            int rc = 0;

            try {
                // A fresh copy per pass appends the password exactly once. It also keeps the
                // password out of command, which is traced and stored in results.
                List<String> deployCommands = new ArrayList<String>(command);
                if (password != null && password.length() > 0) {
                    deployCommands.addAll(Arrays.asList("-password", password)); //$NON-NLS-1$
                }
                // Synchronize all calls to deploy
                synchronized (BarDeployerTool.class) {
                    // setOut and run must stay inside one lock held across all instances, or
                    // concurrent deploys would write into each other's buffers.
                    deploy.setOut(new PrintStream(arrayOut));
                    // trace the command without the password
                    BlackBerryTabletCorePlugin.trace("Deploy: " + command.toString()); //$NON-NLS-1$
                    // process output is captured in deploy
                    deploy.run(deployCommands.toArray(new String[deployCommands.size()]));
                }
            } catch (IOException e) {
                // An I/O failure is reported with code 2 and no retry.
                rc = DEPLOY_EXCEPTION_EXIT_CODE;
                SDKToolResult result = new SDKToolResult(command.toString(), "Error: " + e.getMessage()); //$NON-NLS-1$
                verifyDeploymentResult(deploymentMethods, result, rc);
                return result;
            } catch (Deploy.LoginAuthException e) {
                int rem = e.getRemaining();
                // Zero remaining attempts gives code 4 and stops. Otherwise code 3, and only
                // interactive mode asks for new credentials and loops.
                rc = rem == 0 ? AUTHENTICATION_FAILED_ATTEMPTS_EXCEEDED_EXIT_CODE : AUTHENTICATION_FAILED_TRY_AGAIN_EXIT_CODE;
                SDKToolResult result = new SDKToolResult(command.toString(), "Error: " + e.getMessage());  //$NON-NLS-1$
                verifyDeploymentResult(deploymentMethods, result, rc);
                if (rc == AUTHENTICATION_FAILED_TRY_AGAIN_EXIT_CODE && interactive) {
                    ITargetCredentials credentials = i <= 5 ? ITargetCredentialsProviderRegistry.INSTANCE.getCredentials(target, i) : null;
                    if (credentials != null) {
                        password = credentials.getPassword();
                        i++;
                        continue;
                    }
                }
                return result;
            } catch (Exception e) {
                // Any other exception gives code 1.
                rc = GENERAL_ERROR_EXIT_CODE;
                SDKToolResult result = new SDKToolResult(command.toString(), "Error: " + e.getMessage());  //$NON-NLS-1$
                verifyDeploymentResult(deploymentMethods, result, rc);
                return result;
            }

            // A normal run keeps rc 0. The captured text is decoded with the platform default
            // charset.
            String output = arrayOut.toString();
            SDKToolResult result = new SDKToolResult(command.toString(), output);
            // When a success marker is found, the status is left as constructed.
            verifyDeploymentResult(deploymentMethods, result, rc);
            return result;
        }
    }

    /**
     * @param barPath The BAR file to deploy to the device
     * @param workingDirectory the directory for the deploy to run in
     * @param target the target for the deploy
     * @param debugHost the host of the IDE (null for auto)
     * @param deploymentMethods the deployment method(s) used
     * @param monitor is a progress reporting monitor
     * @param password to use if no stored password
     * @return the result indicating status of the deploy
     */
    @Deprecated
    public SDKToolResult deploy(String barPath, File workingDirectory, ITarget target, String debugHost, Collection<DeploymentMethod> deploymentMethods, IProgressMonitor monitor, String password) {
        // The password stays stored on the tool, so later calls reuse it.
        devicePassword = password;
        return deploy(barPath, null, false, workingDirectory, target, debugHost, deploymentMethods, monitor);
    }

    /**
     * Get the password from the deploy
     *
     * @return password or null
     */
    public String getDevicePassword() {
        return devicePassword;
    }

    /**
     * @param devicePassword The devicePassword to set.
     */
    public void setDevicePassword(String devicePassword) {
        this.devicePassword = devicePassword;
    }

    /**
     * Throws when the method is requested and command already holds more than one argument. For
     * example, -installDebugToken with a path fills two slots, so a later PUT_FILE throws.
     */
    private void uniqueCommand(Collection<DeploymentMethod> deploymentMethods, List<String> command, DeploymentMethod deploymentMethod, String... args) {
        if (deploymentMethods.contains(deploymentMethod)) {
            if (command.size() > 1) {
                throw new IllegalArgumentException(Messages.ExternalBarDeployer_invalidCombination);
            }
            addCommand(deploymentMethods, command, deploymentMethod, args);
        }
    }

    private void addCommand(Collection<DeploymentMethod> deploymentMethods, List<String> command, DeploymentMethod deploymentMethod, String... args) {
        if (deploymentMethods.contains(deploymentMethod)) {
            for (int i = 0; i < args.length; i++) {
                String string = args[i];
                command.add(string);
            }
        }
    }

    /**
     * Decides success from the "result" values of the output. If no marker matches, it sets an
     * error status whose code is rc.
     */
    private static void verifyDeploymentResult(Collection<DeploymentMethod> deploymentMethods, SDKToolResult result, int rc) {
        // verify the success markers
        List<String> resultReturnValues = result.getReturnValues("result"); //$NON-NLS-1$
        String error = null;
        if (resultReturnValues != null) {
            // red-zone terminate match
            if (deploymentMethods.contains(DeploymentMethod.TERMINATE) && resultReturnValues.size() == 1 && resultReturnValues.contains("Terminated")) { //$NON-NLS-1$
                return;
            }
            // red-zone launch parsing
            if (deploymentMethods.contains(DeploymentMethod.LAUNCH) && resultReturnValues.size() == 1) {
                try {
                    parseLaunchResultForPID(result);
                    return;
                } catch (CoreException e) {
                    // not success
                }
            }
            // red-zone isRunning parsing
            if (deploymentMethods.contains(DeploymentMethod.IS_RUNNING)) {
                try {
                    parseIsRunningResult(result);
                    return;
                } catch (CoreException e) {
                    // not success
                }
            }
            // red-zone listDeviceInfo parsing
            if (deploymentMethods.contains(DeploymentMethod.LIST_DEVICE_INFO)) {
                try {
                    parseDeviceInfoResult(result);
                    return;
                } catch (CoreException e) {
                    // not success
                }
            }
            // red-zone uninstall match
            if (deploymentMethods.contains(DeploymentMethod.UNINSTALL)) {
                // For uninstall, these two failure texts also count as success.
                if (resultReturnValues.contains("success") ||  //$NON-NLS-1$
                    resultReturnValues.contains("ok") ||  //$NON-NLS-1$
                    resultReturnValues.contains("failure 500 DnameMissingError") ||  //$NON-NLS-1$
                    resultReturnValues.contains("failure 500 cannot determine package name")) {  //$NON-NLS-1$
                    return;
                }
            } else if (resultReturnValues.contains("success") || resultReturnValues.contains("ok")) { //$NON-NLS-1$ //$NON-NLS-2$
                return;
            }
        }
        // The first "Error:" line, if any, becomes the status message.
        error = parseErrorResult(result);
        // not success post processing
        if (deploymentMethods.contains(DeploymentMethod.TEST)) {
            // test fails only due to return code, not result
            result.setStatus(new Status(error == null ? IStatus.OK : IStatus.ERROR, BlackBerryTabletCorePlugin.PLUGIN_ID, rc, error, null));
        } else if (error != null) {
            result.setStatus(new Status(IStatus.ERROR, BlackBerryTabletCorePlugin.PLUGIN_ID, rc, error, null));
        } else {
            // Without an "Error:" line, the message is the fixed text followed by the raw output.
            result.setStatus(new Status(IStatus.ERROR, BlackBerryTabletCorePlugin.PLUGIN_ID, rc, Messages.ExternalBarDeployer_deploymentFailed + result.getOutput(), null));
        }
    }

    /**
     * Parse the results for is running
     *
     * @param result to be parsed
     * @throws CoreException if not present
     * @return whether the app is running
     */
    public static boolean parseIsRunningResult(SDKToolResult result) throws CoreException {
        // Needs exactly one value. parseBoolean gives true only for "true" in any case, so "TRUE"
        // is true and "yes" is false.
        if (result.getReturnValues("result").size() == 1) { //$NON-NLS-1$
            try {
                return Boolean.parseBoolean(result.getReturnValues("result").get(0)); //$NON-NLS-1$
            } catch (NumberFormatException e) {
            }
        }
        throw new CoreException(new Status(IStatus.ERROR, BlackBerryTabletCorePlugin.PLUGIN_ID, Messages.ExternalBarDeployer_isRunningFailed));
    }

    /**
     * Parse the results for launch returning the pid
     *
     * @param result
     * @throws CoreException
     * @return the pid
     */
    public static int parseLaunchResultForPID(SDKToolResult result) throws CoreException {
        Integer pid = null;
        // The first value that parses as an integer wins and the rest are skipped, e.g. ["ok",
        // "1234"] gives 1234.
        for (String returnValue : result.getReturnValues("result")) { //$NON-NLS-1$
            try {
                pid = Integer.valueOf(returnValue);
            } catch (NumberFormatException e) {
            }
            if (pid != null) {
                return pid;
            }
        }
        throw new CoreException(new Status(IStatus.ERROR, BlackBerryTabletCorePlugin.PLUGIN_ID, Messages.ExternalBarDeployer_pidFailed));
    }

    /**
     * Parse the results for the device info
     *
     * @param result
     * @throws CoreException
     * @return the device info
     */
    public static DeviceInfo parseDeviceInfoResult(SDKToolResult result) throws CoreException {
        return new DeviceInfo(result);
    }

    /**
     * Parse the results for error line
     *
     * @param infoResult
     * @return a trimmed error message or null
     */
    public static String parseErrorResult(SDKToolResult infoResult) {
        // Splits on \r\n, \n or \r. The prefix must start the line, e.g. "Error: device busy "
        // gives "device busy".
        for (String line : infoResult.getOutput().split("\r?\n|\r")) { //$NON-NLS-1$
            if (line.startsWith("Error:")) { //$NON-NLS-1$
                return line.substring("Error:".length()).trim();  //$NON-NLS-1$
            }
        }
        return null;
    }

    /**
     * Parse the results for exit code
     *
     * @param result
     * @throws CoreException
     * @return the exit code
     */
    public static int parseExitCode(SDKToolResult result) throws CoreException {
        Integer exitCode = null;
        // The exit code is the trimmed last line. split drops trailing empty strings, so "a\n3\n"
        // gives 3; empty output throws.
        String[] outputLines = result.getOutput().split("\r?\n|\r"); //$NON-NLS-1$
        if (outputLines.length != 0) {
            String ec = outputLines[outputLines.length - 1].trim();
            try {
                exitCode = Integer.valueOf(ec);
            } catch (NumberFormatException e) {
                // ignore
            }
        }
        if (exitCode != null) {
            return exitCode;
        }
        throw new CoreException(new Status(IStatus.ERROR, BlackBerryTabletCorePlugin.PLUGIN_ID, Messages.ExternalBarDeployer_exitCodeFailed));
    }

    /**
     * @param interactive
     */
    public void setInteractive(boolean interactive) {
        this.interactive = interactive;
    }

    /**
     * @param fullPackageName The fullPackageName to set.
     */
    public void setFullPackageName(String fullPackageName) {
        this.fullPackageName = fullPackageName;
    }

    /**
     * @return Returns the remotePath.
     */
    public String getRemotePath() {
        return remotePath;
    }

    /**
     * @param removePath The remotePath to set.
     */
    public void setRemotePath(String removePath) {
        this.remotePath = removePath;
    }

    /**
     * @return Returns the localPath.
     */
    public String getLocalPath() {
        return localPath;
    }

    /**
     * @param localPath The localPath to set.
     */
    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    /**
     * @param fullPackageName the package to get the exit code for
     * @return the application exit code
     * @param target the target running the application
     * @throws CoreException
     */
    public int getExitCode(String fullPackageName, ITarget target) throws CoreException {
        setInteractive(false);
        setFullPackageName(fullPackageName);
        // The status is not checked; only the output's last line matters.
        SDKToolResult result = deploy(target, DeploymentMethod.EXITCODE, new NullProgressMonitor());
        return parseExitCode(result);
    }

    /**
     * @param fullPackageName the package to terminate
     * @param target the target running the application
     * @throws CoreException
     */
    public void terminateApp(String fullPackageName, ITarget target) throws CoreException {
        setInteractive(false);
        setFullPackageName(fullPackageName);
        SDKToolResult result = deploy(target, DeploymentMethod.TERMINATE, new NullProgressMonitor());
        if (!result.getStatus().isOK()) {
            throw new CoreException(result.getStatus());
        }
    }

    /**
     * @param fullPackageName the package to see if it is terminated or not
     * @param target the target running the application
     * @return whether or not the app is running
     * @throws CoreException if status is not ok
     */
    public boolean isAppRunning(String fullPackageName, ITarget target) throws CoreException {
        setInteractive(false);
        setFullPackageName(fullPackageName);
        SDKToolResult result = deploy(target, DeploymentMethod.IS_RUNNING, new NullProgressMonitor());
        return parseIsRunningResult(result);
    }

    /**
     * @param target The target who's device info is desired
     * @return the result capturing the device information
     * @throws CoreException if device is unreachable
     */
    public SDKToolResult listDeviceInfo(ITarget target) throws CoreException {
        // Prompts for credentials if needed. A malformed listing throws from the DeviceInfo
        // constructor.
        setInteractive(true);
        SDKToolResult result = deploy(target, DeploymentMethod.LIST_DEVICE_INFO, new NullProgressMonitor());
        if (result.getStatus().isOK()) {
            parseDeviceInfoResult(result);
        }
        return result;
    }

    public int launchApp(String fullPackageName, ITarget target) throws CoreException {
        // Keeps the current interactive setting, unlike the sibling methods.
        setFullPackageName(fullPackageName);
        SDKToolResult result = deploy(target, DeploymentMethod.LAUNCH, new NullProgressMonitor());
        if (!result.getStatus().isOK()) {
            throw new CoreException(result.getStatus());
        }
        try {
            return parseLaunchResultForPID(result);
        } catch (Exception e) {
            // If no pid is found, the first "Error:" line is preferred as the message.
            String err = parseErrorResult(result);
            if (err != null) {
                throw new CoreException(new Status(IStatus.ERROR, BlackBerryTabletCorePlugin.PLUGIN_ID, err));
            } else {
                throw new CoreException(new Status(IStatus.ERROR, BlackBerryTabletCorePlugin.PLUGIN_ID, Messages.ExternalBarDeployer_pidFailed));
            }
        }
    }

    /**
     * Used by the three-argument deploy; null adds no -debugHost argument.
     */
    private String debugHost;

    public String getDebugHost() {
        return debugHost;
    }

    public void setDebugHost(String debugHost) {
        this.debugHost = debugHost;
    }

    public String getVersion() {
        return getVersion(Deploy.class, new NullProgressMonitor());
    }

}
