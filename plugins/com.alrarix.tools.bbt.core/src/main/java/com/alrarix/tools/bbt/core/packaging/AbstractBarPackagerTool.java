package com.alrarix.tools.bbt.core.packaging;

import com.alrarix.bbt.nativepackager.BarNativePackager;
import com.alrarix.tools.bbt.core.BlackBerryTabletCorePlugin;
import com.alrarix.tools.bbt.core.BlackBerryTabletHostConfiguration;
import com.alrarix.tools.bbt.core.sdk.IBBTConfiguration;
import com.alrarix.tools.bbt.core.sdk.IBlackBerryTabletSDKDescriptor;
import com.alrarix.tools.bbt.core.sdk.SDKToolResult;
import com.alrarix.tools.bbt.core.signing.IDebugToken;
import com.alrarix.tools.bbt.internal.core.QnxProcessBuilder;
import com.alrarix.tools.bbt.internal.core.nls.Messages;
import com.alrarix.tools.bbt.internal.core.sdk.AbstractSDKTool;
import com.alrarix.tools.bbt.internal.core.utils.BlackberryTabletSDKUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;

public abstract class AbstractBarPackagerTool extends AbstractSDKTool {

    private static final String NATIVE_PACKAGER_TOOL = "blackberry-nativepackager";

    public static enum PackagingMethod {
        RELEASE, DEVELOPMENT, DEBUG
    };

    /**
     * The lowest packager version that accepts arguments through an "@" command file.
     */
    public static final String PACKAGER_COMPATIBILITY_COMMAND_FILE_VERSION = "0.9.5";

    /**
     * These fields are package-private, so classes in this package can read them directly.
     */
    String debugHost = null;
    String packageArchitecture;
    Map<String, Collection<String>> files = null;
    Map<String, String> environmentVariables = null;
    String[] arguments = null;
    String extraPackagingOptions = null;
    List<BBTAsset> assets = null;
    IBBTConfiguration configuration = null;
    IDebugToken debugToken = null;
    String platformVersion;
    String runtimeWrapper;

    public AbstractBarPackagerTool(IBlackBerryTabletSDKDescriptor sdk, BlackBerryTabletHostConfiguration hostConfig,
            List<IPath> requiredTools) {
        super(sdk, hostConfig, requiredTools);
    }

    /**
     * Get packager tool name (eg blackberry-nativepackager)
     * @return packager tool name
     */
    protected abstract String getToolName();

    /**
     * Returns the options specific to the concrete packager. They are appended after the common
     * options and before env, args and files.
     */
    protected abstract Collection<String> getPackagerSpecificOptions();

    /**
     * Perform a validation of the current configuration and return a non ok status if
     * this configuration is not valid.
     *
     * @return status to report if configuration is valid
     */
    protected abstract IStatus validateOptions();

    /**
     * Sets the configuration to be used when packaging.
     * @param config
     */
    public void setConfiguration(IBBTConfiguration config) {
        this.configuration = config;
    }

    /**
     * Sets the IP address to use for a debug application on a target
     * @param debugHost
     *                  the IP address to use
     */
    public void setDebugHost(String debugHost) {
        this.debugHost = debugHost;
    }

    /**
     * The IP the packager will use for debugging
     * @return an IP address
     */
    public String getDebugHost() {
        return this.debugHost;
    }

    /**
     * Returns the architecture for which the package is intended.
     *
     * @return an architecture; can be null if no specific architecture was requested
     */
    public String getPackageArchitecture() {
        return this.packageArchitecture;
    }

    /**
     * Specifies the architecture for which the package is intended.
     *
     * @param architecture
     *            the architecture to set; null means no specific architecture is requested
     */
    public void setPackageArchitecture(String architecture) {
        this.packageArchitecture = architecture;
    }

    /**
     * Sets the files to be added to the BAR file.
     *
     * @param files
     *            files should be passed as a map between a target path and a set of files with local path relative to the
     *            target path.
     *
     * @deprecated use setAssets instead
     */
    @Deprecated
    public void setFiles(Map<String, Collection<String>> files) {
        this.files = files;
    }

    /**
     * Returns the files to be added to the BAR file.
     *
     * @deprecated use getAssets instead
     * @return a map between a target path and a set of files.
     */
    @Deprecated
    public Map<String, Collection<String>> getFiles() {
        return this.files;
    }

    /**
     * Sets the assets to be added to the BAR file.
     *
     * @param assets
     *            assets are a list a of BBTAssets that can safely expose path on a remote file system.
     */
    public void setAssets(List<BBTAsset> assets) {
        this.assets = assets;
    }

    /**
     * Returns the assets to be added to the BAR file.
     *
     * @return assets to be added to the BAR file
     * @see #setAssets(List)
     */
    public List<BBTAsset> getAssets() {
        return this.assets;
    }

    /**
     * Sets single environment variable to the BAR file.
     *
     * @param name
     *            environment variable name
     * @param value
     *        environment variable value
     */
    public void addEnvironmentVariable(String name, String value) {
        // The map is created lazily. Adding a name that already exists replaces its value.
        if (this.environmentVariables == null) {
            this.environmentVariables = new HashMap<String, String>();
        }
        this.environmentVariables.put(name, value);
    }

    /**
     * Sets environment variables to the BAR file.
     *
     * @param environment
     *            map of environment variables
     * @throws NullPointerException
     *             if environment is <code>null</code>
     */
    public void setEnvironmentVariables(Map<String, String> environment) {
        // A copy is kept, so later changes to the caller's map are not seen.
        this.environmentVariables = new HashMap<String, String>(environment);
    }

    /**
     * Gets environment variables set to the BAR file.
     *
     * @return unmodifiable map of environment variables.
     */
    public Map<String, String> getEnvironmentVariables() {
        if (environmentVariables == null) {
            return Collections.emptyMap();
        }
        return Collections.unmodifiableMap(environmentVariables);
    }

    /**
     * Sets arguments to be passed to the application.
     *
     * @param args
     *            arguments
     */
    public void setArguments(String[] args) {
        this.arguments = args;
    }

    /**
     * Gets arguments to be passed to the application.
     *
     * @return arguments
     */
    public String[] getArguments() {
        return this.arguments;
    }

    /**
     * Set extra packaging options.
     *
     * @param extraOptions
     *            extra packaging options
     */
    public void setExtraPackagingOptions(String extraOptions) {
        this.extraPackagingOptions = extraOptions;
    }

    /**
     * Picks extra packaging options.
     *
     * @return extra packaging options
     */
    public String getExtraPackagingOptions() {
        return this.extraPackagingOptions;
    }

    public void setDebugToken(IDebugToken debugToken) {
        this.debugToken = debugToken;
    }

    public IDebugToken getDebugToken() {
        return this.debugToken;
    }

    public void setPlatformVersion(String platformVersion) {
        this.platformVersion = platformVersion;
    }

    public String getPlatformVersion() {
        return this.platformVersion;
    }

    public void setRuntimeWrapper(String runtimeWrapper) {
        this.runtimeWrapper = runtimeWrapper;
    }

    public String getRuntimeWrapper() {
        return this.runtimeWrapper;
    }

    /**
     * Builds a BAR file from the set files or assets, also requesting the target file map
     * and the package manifest.
     *
     * @param barPath
     *            absolute path to the destination BAR file
     * @param workingDir
     *            working directory to launch the packager
     *
     * @param method
     *            the method used to create the package (DEBUG, DEVELOPMENT, RELEASE)
     * @param monitor
     *            progress monitor
     *
     *
     * @return Returns a SDKToolResult object with the output of the packaging operation,
     *            the command that has been executed, and the state of the operation at
     *            the end of this operation.
     *
     * @throws CoreException
     *             if the methods fails in any way to build the BAR file
     */
    public SDKToolResult packageSyncBar(String barPath, File workingDir, PackagingMethod method,
            IProgressMonitor monitor) throws CoreException {
        return packageBar(barPath, workingDir, method, true, monitor);
    }

    /**
     * Builds a BAR file from the set files or assets.
     *
     * @param barPath
     *            absolute path to the destination BAR file
     * @param workingDir
     *            working directory to launch the packager
     *
     * @param method
     *            the method used to create the package (DEBUG, DEVELOPMENT, RELEASE)
     * @param monitor
     *            progress monitor
     *
     *
     * @return Returns a SDKToolResult object with the output of the packaging operation,
     *            the command that has been executed, and the state of the operation at
     *            the end of this operation.
     *
     * @throws CoreException
     *             if the methods fails in any way to build the BAR file
     */
    public SDKToolResult packageBar(String barPath, File workingDir, PackagingMethod method,
            IProgressMonitor monitor) throws CoreException {
        return packageBar(barPath, workingDir, method, false, monitor);
    }

    private SDKToolResult packageBar(String barPath, File workingDir, PackagingMethod method, boolean isSync,
            IProgressMonitor monitor) throws CoreException {

        // Rejected with an unchecked exception even though the method declares CoreException.
        if ((files == null || files.isEmpty()) && (assets == null || assets.isEmpty())) {
            throw new IllegalArgumentException(Messages.ExternalBarPackager_1);
        }

        // This may create missing parent directories even if validateOptions then rejects the
        // configuration.
        validateDestination(barPath);

        IStatus statusToReport = this.validateOptions();
        if (!statusToReport.isOK()) {
            throw new IllegalArgumentException(statusToReport.getMessage());
        }

        List<String> cmd = new ArrayList<String>();
        // A sync run asks for the target file map and package manifest instead of -package. In
        // both cases the BAR path follows directly.
        if (isSync) {
            cmd.add("-targetFileMap");
            cmd.add("-packageManifest");
        } else {
            cmd.add("-package");
        }
        cmd.add(barPath);

        addPackagingParams(cmd, workingDir, method);

        return runCommand(workingDir, cmd, monitor);

    }

    /**
     * Argument order matters to the packager: configuration, target, extra options, mode flags,
     * platform values, tool-specific options, then env, args and finally the files section.
     */
    private void addPackagingParams(List<String> cmd, File workingDir, PackagingMethod method) throws CoreException {
        // The configuration flag is added only when a configuration is set and its name is
        // non-empty.
        String configName = this.configuration == null ? null : this.configuration.getName();
        if (configName != null && configName.length() > 0) {
            cmd.add("-configuration");
            cmd.add(this.configuration.getName());
        }

        cmd.add("-target");
        cmd.add(this.getPackagingTarget(method));

        // Options are split on single spaces only, so quoting is not honored and an option value
        // cannot contain a space.
        if (this.extraPackagingOptions != null && this.extraPackagingOptions.length() > 0) {
            String[] splittedExtraPackagingOptions = this.extraPackagingOptions.split(" ");
            for (String extraOption : splittedExtraPackagingOptions) {
                cmd.add(extraOption);
            }
        }

        // DEBUG implies development mode too, so -devMode and the debug token apply to both
        // DEVELOPMENT and DEBUG.
        if (method == PackagingMethod.DEVELOPMENT || method == PackagingMethod.DEBUG) {
            cmd.add("-devMode");

            if (this.debugToken != null) {
                cmd.add("-debugToken");
                cmd.add(this.debugToken.getPath().toOSString());
            }
        }

        // The debug host is passed only for DEBUG packaging and only when it is set.
        if (method == PackagingMethod.DEBUG) {
            if (this.debugHost != null) {
                cmd.add("-debugHost");
                cmd.add(this.debugHost);
            }
        }

        if (this.getPackageArchitecture() != null) {
            cmd.add("-platformArchitecture");
            cmd.add(this.getPackageArchitecture());
        }

        if (this.getPlatformVersion() != null) {
            cmd.add("-platformVersion");
            cmd.add(this.getPlatformVersion());
        }

        // An empty wrapper string is treated like null, and no flag is added.
        String runtimeWrapper = this.getRuntimeWrapper();
        if (runtimeWrapper != null && runtimeWrapper.length() > 0) {
            cmd.add("-runtimeWrapper");
            cmd.add(this.getRuntimeWrapper());
        }

        // Subclass options go after the common flags and before env, args and files. The returned
        // collection must not be null.
        cmd.addAll(this.getPackagerSpecificOptions());

        // Each variable is passed as its own "-env name=value" pair.
        if (environmentVariables != null && environmentVariables.size() > 0) {
            for (Map.Entry<String, String> entry : environmentVariables.entrySet()) {
                cmd.add("-env");
                cmd.add(entry.getKey() + "=" + entry.getValue());
            }
        }

        // Each argument becomes its own "-arg" pair, keeping the array order.
        if (arguments != null && arguments.length > 0) {
            for (String argument : arguments) {
                cmd.add("-arg");
                cmd.add(argument);
            }
        }

        /*
         * Files section
         */
        packageFilesOnCommandLine(workingDir, cmd);
    }

    /**
     * Adds files to package on the command line.
     *
     * @param workingDir
     *            working directory - used for root assets if there are no mapping rules
     * @param command
     *            command to add files to package
     */
    protected void packageFilesOnCommandLine(File workingDir, List<String> command) {
        // When the files map is set and non-empty, it takes precedence and assets are ignored.
        // Otherwise assets must be non-null, which packageBar checks before getting here.
        List<BBTAsset> restOfAssets = new ArrayList<BBTAsset>();
        if (files == null || files.isEmpty()) {
            for (BBTAsset asset : assets) {
                // An asset lying directly in the working directory with no target path is passed
                // by bare name. Every other asset is mapped explicitly with "-e".
                if (asset.getLocalOSPath(configuration).removeLastSegments(1).equals(new Path(workingDir.getAbsolutePath()))
                        && (asset.getTargetPath() == null || asset.getTargetPath().length() == 0)) {
                    command.add(asset.getName());
                } else {
                    restOfAssets.add(asset);
                }
            }
        } else {
            // The entry under the empty key lists root files, which are passed without a "-C"
            // prefix.
            Collection<String> rootFileList = files.get("");
            if (rootFileList != null) {
                for (String file : rootFileList) {
                    command.add(file);
                }
            }
        }

        if (files == null || files.isEmpty()) {
            for (BBTAsset asset : restOfAssets) {
                command.add("-e");
                command.add(asset.getLocalOSPath(configuration).toOSString());
                String targetPath = asset.getTargetPath();
                if (targetPath == null || targetPath.length() == 0) {
                    targetPath = asset.getName();
                } else if (targetPath.endsWith("/")) {
                    targetPath = targetPath + asset.getName();
                }
                command.add(targetPath);
            }
        } else {
            // Each non-empty key becomes "-C <target>" followed by that key's files.
            for (String target : files.keySet()) {
                if (!(target == null || target.length() == 0)) {
                    if (files.get(target).size() > 0) {
                        command.add("-C");
                        command.add(target);
                        for (String file : files.get(target)) {
                            command.add(file);
                        }
                    }
                }
            }
        }
    }

    /**
     * Get packaging target subcommand.
     *
     * @param method
     *            method subcommand for
     * @return method subcommand string
     */
    protected String getPackagingTarget(PackagingMethod method) {
        // Only DEBUG uses the "bar-debug" target. DEVELOPMENT and RELEASE both use "bar".
        if (method == PackagingMethod.DEBUG) {
            return "bar-debug";
        }
        return "bar";
    }

    /**
     * Run SDK command.
     *
     * @param targetDir
     *            working directory for command run
     *            (might be null)
     * @param command
     *            packager arguments to run; the packager tool path is prepended
     * @param monitor
     *            progress monitor
     * @return command run result
     */
    protected SDKToolResult runCommand(File targetDir, List<String> command, IProgressMonitor monitor) {
        File cmdFile = null;
        QnxProcessBuilder pb = getQNXProcessBuilder();
        try {
            if (BlackberryTabletSDKUtils.compareVersions(getSDK().getBarPackagerVersion(),
                    PACKAGER_COMPATIBILITY_COMMAND_FILE_VERSION) >= 0) {
                BufferedWriter bw = null;
                try {
                    cmdFile = File.createTempFile("packagingCommands", null);
                    bw = new BufferedWriter(new FileWriter(cmdFile));
                    for (String cmd : command) {
                        bw.write(cmd);
                        bw.newLine();
                    }
                } catch (IOException e) {
                    // Something fail but we won't manage it here to continue
                    // the execution of the packaging tool.
                    cmdFile = null;
                } finally {
                    try {
                        if (bw != null) {
                            try {
                                bw.flush();
                            } finally {
                                bw.close();
                            }
                            if (cmdFile != null) {
                                BlackBerryTabletCorePlugin.trace(cmdFile.getPath() + " populated with commands: "
                                        + command.toString());
                                BlackBerryTabletCorePlugin.trace("@: " + command.toString());
                                // The file now holds every argument, so the in-memory list is cleared
                                // and only the "@" reference is passed to the process.
                                command.clear();
                                command.add("@" + cmdFile.getPath());
                            }
                        }
                    } catch (IOException e) {
                        // Something fail but we won't manage it here to continue
                        // the execution of the packaging tool.
                        cmdFile = null;
                    }
                }
            }

            // Resolve tool name to the full path (by default we prefer
            // to run the SDK provided packager)
            command.addAll(0, constructToolpathFromPluginJAR(BarNativePackager.class.getName()));
            SDKToolResult result;

            try {
                int fProcessStatus = pb.execute(command, targetDir, null, monitor);
                // A non-zero exit code becomes an ERROR status that carries the code and the tool
                // output.
                if (fProcessStatus != 0) {
                    String errorMessage = Messages.ExternalBarPackager_packagingFailed + fProcessStatus
                            + System.getProperty("line.separator") + pb.getOutput();

                    BlackBerryTabletCorePlugin.trace(errorMessage);

                    if (cmdFile != null) {
                        cmdFile.delete();
                    }

                    result = new SDKToolResult(command.toString(), pb.getOutput(), new Status(IStatus.ERROR,
                            "com.alrarix.tools.bbt.core", fProcessStatus, errorMessage, null));
                } else {
                    result = new SDKToolResult(command.toString(), pb.getOutput());
                }
            } catch (InterruptedException exc) {
                // Process was interrupted
                monitor.setCanceled(true);
                // An interrupted run cancels the monitor and returns a result that carries no
                // error status.
                return new SDKToolResult(command.toString(), pb.getOutput());
            } catch (IOException exc) {
                // A failure to start or read the process is reported with status code 2 instead of
                // a process exit code.
                return new SDKToolResult(command.toString(), null, new Status(IStatus.ERROR,
                        "com.alrarix.tools.bbt.core", 2, exc.getLocalizedMessage(), exc));
            }

            return result;

        } finally {
            // The command file must exist until execute returns, so it is deleted here rather than
            // right after writing.
            if (cmdFile != null) {
                cmdFile.delete();
            }
        }
    }

    /**
     * Lists the contents of a bar file using -listManifest option of
     * the packager tool
     *
     * @param barFile
     *            the bar file to be parsed
     * @param workingDir
     *            the working directory in which the packager will be called, can be null
     * @param monitor
     *            progress monitor
     * @return an SDKToolResult instance containing the command, the packager
     *         output and the result status
     */
    public SDKToolResult parseBarManifest(String barFile, File workingDir, IProgressMonitor monitor) {

        List<String> cmd = new ArrayList<String>();
        cmd.add("-listManifest");
        cmd.add(barFile);

        return runCommand(workingDir, cmd, monitor);
    }

    /**
     * Checks if the provided file destination is suitable for a packaging
     * operation.
     *
     * @param barFile
     *            the path to be verified
     * @throws CoreException
     */
    public void validateDestination(String barFile) throws CoreException {
        // An existing file is accepted without further checks, and only a missing one has its
        // parent checked.
        File file = new File(barFile);

        // If the file doesn't exist yet we check it's parent folder
        if (!file.exists()) {
            File parent = file.getParentFile();
            // A bare relative name such as "out.bar" has no parent and is rejected.
            if (parent == null)
                throw new CoreException(new Status(IStatus.ERROR, "com.alrarix.tools.bbt.core",
                        Messages.ExternalBarPackager_2 + " " + barFile));

            // Missing parent folders are created here as a side effect of validation.
            if (!parent.exists()) {
                boolean result = parent.mkdirs();
                if (!result) {
                    throw new CoreException(new Status(IStatus.ERROR, "com.alrarix.tools.bbt.core",
                            Messages.ExternalBarPackager_2 + " " + parent.toString()));
                }
            }

        }
    }

    /**
     * Reads a packager command result (which should be a result from a -listManifest run) and
     * generates a map of the values.
     *
     * @param result
     *            the result to be parsed
     *
     * @return a map of manifest keys and corresponding values as found in the manifest
     *
     */
    public static Map<String, String> parseManifestResult(SDKToolResult result) {

        Map<String, String> map = new HashMap<String, String>();
        // Accepts "\r\n", "\n" and "\r" line endings.
        String[] lines = result.getOutput().split("\r?\n|\r");
        for (String line : lines) {
            // Splits only at the first colon, so "Package-Name: x:y" gives key "Package-Name" and
            // value "x:y". Lines without a colon are skipped, and a repeated key keeps its last
            // value.
            String[] splitted = line.split(":", 2);
            if (splitted.length == 2) {
                String key = splitted[0].trim();
                String val = splitted[1].trim();

                map.put(key, val);
            }
        }

        return map;
    }

    /**
     * Returns the full name of the package which will be generated from the provided BAR, made of the
     * package name and the package id.
     *
     * @param barFile
     *            the bar file which should be parsed in order to get its full name
     * @return the full name from the bar file specified
     * @throws CoreException
     *             if the packager could not list the manifest
     */
    public String getPackageFullName(File barFile) throws CoreException {
        SDKToolResult result = parseBarManifest(barFile.getAbsolutePath(), null, new NullProgressMonitor());
        if (!result.getStatus().isOK()) {
            throw new CoreException(result.getStatus());
        }
        Map<String, String> info = parseManifestResult(result);

        String isoName = info.get("Package-Name");
        String versionName = info.get("Package-Id");

        // For example, name "sample.app" and id "abc" give "sample.app.abc". A missing key shows
        // up as the text "null".
        return isoName + "." + versionName;
    }

    /**
     * Returns the path where the package will be installed and launched
     *
     * @param barFile
     *            the location of the bar file which is being deployed
     * @return the path on the target where the bar should be deployed
     * @throws CoreException
     *             if the packager could not list the manifest
     */
    @Deprecated
    public String getAppPathOnTarget(File barFile) throws CoreException {
        SDKToolResult result = parseBarManifest(barFile.getAbsolutePath(), null, new NullProgressMonitor());
        if (!result.getStatus().isOK()) {
            throw new CoreException(result.getStatus());
        }
        Map<String, String> info = parseManifestResult(result);

        String isoName = info.get("Package-Name");
        String versionName = info.get("Package-Id");

        // Hyphens in the id become dots, so id "ab-cd" gives "/apps/sample.app.ab.cd".
        return "/apps/" + isoName + "." + versionName.replace('-', '.');
    }

    public String getVersion() {
        return getVersion(BarNativePackager.class, new NullProgressMonitor());
    }

    public IBBTConfiguration getConfiguration() {
        return this.configuration;
    }

    public void getTargetFileMap(SDKToolResult toolResult, File destinationFile) throws IOException {
        PrintWriter out = null;
        try {
            if (!destinationFile.exists()) {
                destinationFile.createNewFile();
            }
            // PrintWriter truncates the file, so earlier content is replaced by the tool output.
            out = new PrintWriter(destinationFile);
            out.print(toolResult.getOutput());
        } finally {
            if (out != null) {
                out.close();
            }
        }
    }

    public Map<String, String> getTargetFileMap(File workingDirectory, PackagingMethod method, IProgressMonitor progress)
            throws CoreException {

        List<String> cmd = new ArrayList<String>();
        cmd.add("-targetFileMap");
        // A fixed relative BAR name, resolved against the working directory, is used only to
        // obtain the map. No destination validation is done for it.
        cmd.add("tmp.bar");

        addPackagingParams(cmd, workingDirectory, method);

        SDKToolResult result = runCommand(workingDirectory, cmd, progress);

        return getTargetFileMap(result);
    }

    public Map<String, String> getTargetFileMap(SDKToolResult toolResult) {

        Map<String, String> targetMap = null;

        // Returns null rather than an empty map when the tool run did not succeed.
        if (toolResult.getStatus().isOK()) {
            targetMap = new HashMap<String, String>();

            String[] lines = toolResult.getOutput().split("\r?\n|\r");
            for (String line : lines) {
                if (line.startsWith("target_map:")) {
                    line = line.substring("target_map:".length());
                    // Lines look like "target_map:lib/a.so=/src/a.so". Only the first "=" splits,
                    // giving key "lib/a.so" and value "/src/a.so". Lines without "=" are skipped.
                    String[] splitted = line.split("=", 2);
                    if (splitted.length == 2) {
                        String key = splitted[0].trim();
                        String val = splitted[1].trim();

                        targetMap.put(key, val);
                    }
                }
            }

        }
        return targetMap;

    }
}
