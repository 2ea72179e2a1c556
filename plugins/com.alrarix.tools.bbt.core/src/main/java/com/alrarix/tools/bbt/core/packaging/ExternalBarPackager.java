package com.alrarix.tools.bbt.core.packaging;

import com.alrarix.tools.bbt.core.BlackBerryTabletCorePlugin;
import com.alrarix.tools.bbt.core.BlackBerryTabletSDKManager;
import com.alrarix.tools.bbt.core.ExternalBarCommand;
import com.alrarix.tools.bbt.core.QnxProcessBuilder;
import com.alrarix.tools.bbt.internal.core.utils.BlackberryTabletSDKUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;

/**
 * Class which wraps all BlackBerry Tablet Packager interactions
 *
 */
public abstract class ExternalBarPackager extends ExternalBarCommand {

    public static final String BAR_EXTENTION = ".bar"; //$NON-NLS-1$

    /**
     * Fields are package-private; null means the setting was never made.
     */
    String debugHost = null;
    Map<String, Collection<String>> files = null;
    Map<String, String> environmentVariables = null;
    String extraPackagingOptions = null;
    List<BBTAsset> assets = null;

    /**
     * DEVELOPMENT packages in development mode.
     * RELEASE packages without development mode.
     * DEBUG packages for the bar-debug target in development mode.
     */
    public enum PackagingMethod {
        RELEASE, DEVELOPMENT, DEBUG
    };

    /**
     * From this SDK version on, runCommand passes the arguments through a command file instead of
     * the command line.
     */
    public static final String PACKAGER_COMPATIBILITY_COMMAND_FILE_VERSION = "0.9.5"; //$NON-NLS-1$

    protected abstract String getToolName();

    protected abstract Collection<String> getPackagerSpecificOptions();

    protected abstract IStatus validateOptions();

    /**
     * Sets the host passed to the packager with -debugHost.
     *
     * Parameter for {@link com.alrarix.tools.bbt.core.packaging.ExternalBarPackager.PackagingMethod#DEBUG}
     *
     */
    public void setDebugHost(String host) {
        debugHost = host;
    }

    /**
     * @return see {@link ExternalBarPackager#setDebugHost(String)}
     */
    public String getDebugHost() {
        return debugHost;
    }

    /**
     * Sets the collection of files to be packaged into bar file.
     * @param files the files to add to the bar, a map of filename pattern root path to file name patterns
     */
    public void setFiles(Map<String, Collection<String>> files) {
        this.files = files;
    }

    /**
     * @return see {@link ExternalBarPackager#setFiles(Map)}
     */
    public Map<String, Collection<String>> getFiles() {
        return files;
    }

    /**
     * Sets the collection of files to be packaged into bar file, with content specified as
     * {@link BBTAsset}
     * @param assets the files to add to the bar
     */
    public void setAssets(List<BBTAsset> assets) {
		this.assets = assets;
    }

    /**
     * <p>assets Gets the collection of files to be packaged into bar file</p>
     * @return see {@link ExternalBarPackager#setAssets(List)}
     */
    public List<BBTAsset> getAssets() {
        return assets;
    }

    /**
     * <p>Adds an environment variable passed to the packager with -env</p>
     * @param name the variable name
     * @param value the variable value
     */
    public void addEnvironmentVariable(String name, String value) {
        if (environmentVariables == null) {
            environmentVariables = new HashMap<String, String>();
        }
        environmentVariables.put(name, value);
    }

    /**
     * <p>Sets the environment variables passed to the packager with -env</p>
     * @param variables a map of all variables to set
     */
    public void setEnvironmentVariables(Map<String, String> variables) {
        // Stores a copy of the map; a null map throws NullPointerException.
        environmentVariables = new HashMap<String, String>(variables);
    }

    /**
     * <p>Gets the environment variables passed to the packager with -env</p>
     * @return the variables see {@link ExternalBarPackager#setEnvironmentVariables(Map)} or {@link ExternalBarPackager#addEnvironmentVariable(String, String)}
     */
    public Map<String, String> getEnvironmentVariables() {
        // Returns a read-only view, not a copy; an empty map if no variable was ever set.
        if (environmentVariables == null) {
            return Collections.emptyMap();
        }
        return Collections.unmodifiableMap(environmentVariables);
    }

    /**
     * <p>The extra packaging options to be sent to the packager</p>
     * @param options the additional packaging arguments
     */
    public void setExtraPackagingOptions(String options) {
        extraPackagingOptions = options;
    }

    /**
     * <p>The extra packaging options to be sent to the packager, see {@link ExternalBarPackager#setExtraPackagingOptions(String)}</p>
     * @return a string of packaging options
     */
    public String getExtraPackagingOptions() {
        return extraPackagingOptions;
    }

    /**
     * <p>Runs the packager tool</p>
     * @param sdkPath path to the SDK to be used to run the packager
     * @param barPath path for barfile to create
     * @param workingDirectory directory to use as the current directory for the packager
     * @param method determine whether this is a release, development or debug packaging task, see {@link com.alrarix.tools.bbt.core.packaging.ExternalBarPackager.PackagingMethod}
     * @param monitor for tracking the job's progress
     *
     * @return see {@link ExternalBarCommand.BarCommandResult}
     * @throws CoreException if the destination directory cannot be created
     */
    public BarCommandResult packageBar(IPath sdkPath, String barPath, File workingDirectory, PackagingMethod method, IProgressMonitor monitor) throws CoreException {
        // At least one source of files is required. When both are given, the files map wins and
        // assets are ignored.
        if ((files == null || files.isEmpty()) && (assets == null || assets.isEmpty())) {
            throw new IllegalArgumentException(Messages.ExternalBarPackager_1);
        }

        // The destination directory is created before the options are validated, so it can remain
        // even when validation fails.
        validateDestination(barPath);

        // Runs before getPackagerSpecificOptions because a subclass may change its fields here.
        IStatus statusOK = validateOptions();
        if (!statusOK.isOK()) {
            throw new IllegalArgumentException(statusOK.getMessage());
        }

        List<String> command = new ArrayList<String>();

        command.add("-package"); //$NON-NLS-1$
        command.add("-target"); //$NON-NLS-1$

        // Add "-target bar" or "-target bar-debug"
        if (method == PackagingMethod.DEBUG) {
            command.add("bar-debug"); //$NON-NLS-1$
        } else {
            command.add("bar"); //$NON-NLS-1$
        }

        // DEBUG implies development mode as well. method must not be null, or equals throws
        // NullPointerException.
        if (method.equals(PackagingMethod.DEVELOPMENT) || method.equals(PackagingMethod.DEBUG)) {
            command.add("-devMode"); //$NON-NLS-1$
        }

        if (method == PackagingMethod.DEBUG) {
            if (debugHost != null) {
                command.add("-debugHost"); //$NON-NLS-1$
                command.add(debugHost);
            }
        }

        // Argument order: bar path, root-level files, tool-specific options, -env pairs, then the
        // -C groups or -e entries, then the extra options.
        command.add(barPath);
        List<BBTAsset> fNonRootFiles = new ArrayList<BBTAsset>();
        if (files == null || files.isEmpty()) {
            for (BBTAsset asset : assets) {
                // An asset is passed by bare name only when its local file sits directly in the
                // working directory and its target path is empty. Every other asset is sent later
                // with -e.
                if (asset.getLocalOSPath(null).removeLastSegments(1).equals(new Path(workingDirectory.getAbsolutePath())) && asset.getTargetPath().length() == 0) {
                    command.add(asset.getName());
                } else {
                    fNonRootFiles.add(asset);
                }
            }
        } else if (files.get("") != null) { //$NON-NLS-1$
            for (String s : files.get("")) { //$NON-NLS-1$
                command.add(s);
            }
        }

        command.addAll(getPackagerSpecificOptions());

        if (environmentVariables != null && environmentVariables.size() > 0) {
            for (Map.Entry<String, String> entry : environmentVariables.entrySet()) {
                command.add("-env"); //$NON-NLS-1$
                command.add(entry.getKey() + "=" + entry.getValue()); //$NON-NLS-1$
            }
        }

        if (files != null && !files.isEmpty()) {
            for (String root : files.keySet()) {
                // skip files we already added as root level
                if (root == null || root.length() == 0) {
                    continue;
                }

                if (files.get(root).size() > 0) {
                    command.add("-C"); //$NON-NLS-1$
                    command.add(root);
                    for (String f : files.get(root)) {
                        command.add(f);
                    }
                }
            }
        } else {
            for (BBTAsset asset : fNonRootFiles) {
                command.add("-e"); //$NON-NLS-1$
                command.add(asset.getLocalOSPath(null).toOSString());
                // The target is target path plus name with no separator inserted, e.g. "assets/" +
                // "icon.png".
                command.add(asset.getTargetPath() + asset.getName());
            }
        }

        if (extraPackagingOptions != null && extraPackagingOptions.length() > 0) {
            // The string is split on single spaces with no quoting: a value that contains a space
            // is cut in two, and repeated spaces produce empty arguments.
            String[] extraPackagerOptionsList = extraPackagingOptions.split(" "); //$NON-NLS-1$
            for (String option : extraPackagerOptionsList) {
                command.add(option);
            }
        }

        return runCommand(sdkPath, workingDirectory, getToolName(), command, monitor);
    }

    protected BarCommandResult runCommand(IPath sdkPath, File workingDirectory, String tool, List<String> command, IProgressMonitor monitor) {

		BufferedWriter out = null; 
		File tmpCommandFile = null;
        // On newer SDKs the arguments go into a temp file, one per line. If the temp file cannot
        // be created, the arguments stay on the command line.
        if (BlackberryTabletSDKUtils.compareVersions(BlackBerryTabletSDKManager.getManager().getSdkVer(), PACKAGER_COMPATIBILITY_COMMAND_FILE_VERSION) >= 0) {
			// write the arguments to a temporary command file, one per line
			try {
				// The UUID makes the prefix unique. A null suffix makes createTempFile use ".tmp".
				tmpCommandFile = File.createTempFile("packagingCommands" + UUID.randomUUID(), null); //$NON-NLS-1$
			} catch (IOException e) {
			}
			if (tmpCommandFile != null) {
				try {
					out = new BufferedWriter(new FileWriter(tmpCommandFile));
					for (String commandLine : command) {
						out.write(commandLine);
						out.newLine();
					}
				} catch (IOException e) {
					if (out != null) {
						try {
							out.close();
						} catch (IOException e2) {
						}
						out = null;
					}
					tmpCommandFile.delete();
					tmpCommandFile = null;
				} finally {
					try {
						if (out != null) {
							try {
								out.flush();
							} finally {
								out.close();
							}
							BlackBerryTabletCorePlugin.trace(tmpCommandFile.getPath() + " populated with commands: " + command.toString()); //$NON-NLS-1$
							// Clears and refills the caller's list in place, leaving the single
							// "@file" argument.
							command.clear();

							// the packager reads its arguments from the file named after "@"
							command.add("@" + tmpCommandFile.getPath()); //$NON-NLS-1$
						}
					} catch (IOException e) {
						tmpCommandFile = null;
					}
				}
			}
        }
		IPath path = getBinProgPath(sdkPath, getToolName());

        // The program path is inserted after any command-file substitution, so it is never written
        // into the file.
        command.add(0, path.toOSString());

        int rc = -1;
        QnxProcessBuilder qpb = new QnxProcessBuilder();
        try {
            rc = qpb.execute(command, workingDirectory, null, monitor);
            // A non-zero exit code returns an error status that holds the code and the tool
            // output. The temp file is deleted first.
            if (rc != 0) {
                String message = Messages.ExternalBarPackager_packagingFailed + rc + System.getProperty("line.separator") + qpb.getOutput(); //$NON-NLS-1$
                BlackBerryTabletCorePlugin.trace(message);
				if (tmpCommandFile != null) {
					tmpCommandFile.delete();
				}
                return new BarCommandResult(command.toString(), qpb.getOutput(), new Status(IStatus.ERROR, "com.alrarix.tools.bbt.core", message)); //$NON-NLS-1$
            }
        } catch (InterruptedException e) {
            // Interruption marks the monitor canceled and falls through to the normal result
            // below.
            monitor.setCanceled(true);
        } catch (IOException e) {
            if (tmpCommandFile != null) {
                tmpCommandFile.delete();
            }
            return new BarCommandResult(command.toString(), qpb.getOutput(), new Status(IStatus.ERROR, "com.alrarix.tools.bbt.core", e.getMessage(), e)); //$NON-NLS-1$
        }
        
        if (tmpCommandFile != null) {
            tmpCommandFile.delete();
        }
        // When a command file was used, the reported command shows "@path" rather than the
        // individual arguments, and that file has already been deleted.
        return new BarCommandResult(command.toString(), qpb.getOutput());
    }

    /**
     * <p>Show a manifest for an existing barfile.</p>
     *
     * @param sdkPath path to the SDK to be used to run the packager
     * @param barPath path of the existing barfile
     * @param workingDirectory directory to use as the current directory for the packager
     * @param monitor for tracking the job's progress
     *
     * @return a {@link BarCommandResult} containing the output of the packager
     *
     */
    public BarCommandResult parseBarManifest(IPath sdkPath, String barPath, File workingDirectory, IProgressMonitor monitor) {
        List<String> command = new ArrayList<String>();
        command.add("-listManifest"); //$NON-NLS-1$
        command.add(barPath);
        return runCommand(sdkPath, workingDirectory, getToolName(), command, monitor);
    }

    /**
     * Ensures that the specified destination bar path exists.
     *
     * @param barFile the bar to be created
     * @throws CoreException if the directory could not be created or there is no parent directory
     */
    public void validateDestination(String barFile) throws CoreException {
        // An existing path needs nothing. A bare name such as "app.bar" has no parent and is
        // rejected. Missing parent directories are created.
        File barFileObj = new File(barFile);
        if (!barFileObj.exists()) {
            File barDirectory = barFileObj.getParentFile();
            if (barDirectory == null) {
                throw new CoreException(new Status(IStatus.ERROR, "com.alrarix.tools.bbt.core", Messages.ExternalBarPackager_2 + " " + barFile)); //$NON-NLS-1$ //$NON-NLS-2$
            }

            if (!barDirectory.exists()) {
                boolean result = barDirectory.mkdirs();
                if (!result) {
                    throw new CoreException(new Status(IStatus.ERROR, "com.alrarix.tools.bbt.core", Messages.ExternalBarPackager_2 + " " + barDirectory.toString())); //$NON-NLS-1$ //$NON-NLS-2$
                }
            }
        }
    }

    /**
     * <p>Parses the key value pairs out of the bar manifest result as returned by {@link ExternalBarPackager#parseBarManifest(IPath, String, File, IProgressMonitor)}</p>
     * @param result the bar manifest command result
     * @return a map of k,v pairs from the manifest source
     */
    public static Map<String, String> parseManifestResult(BarCommandResult result) {
        Map<String, String> values = new HashMap<String, String>();
        // Handles \n, \r\n and \r line endings.
        String[] lines = result.getOutput().split("\r?\n|\r"); //$NON-NLS-1$
        for (String line : lines) {
            // Only lines with a colon are kept. The key ends at the first colon and the value is
            // the rest of the line, possibly empty. A repeated key keeps its last value.
            String[] keyValue = line.split(":", 2); //$NON-NLS-1$
            if (keyValue.length == 2) {
                values.put(keyValue[0].trim(), keyValue[1].trim());
            }
        }
        return values;
    }
}
