package com.alrarix.tools.bbt.core.packaging;

import com.alrarix.tools.bbt.core.BlackBerryTabletCorePlugin;
import com.alrarix.tools.bbt.core.BlackBerryTabletHostConfiguration;
import com.alrarix.tools.bbt.core.QnxProcessBuilder;
import com.alrarix.tools.bbt.core.sdk.AbstractSDKTool;
import com.alrarix.tools.bbt.core.sdk.IBBTConfiguration;
import com.alrarix.tools.bbt.core.sdk.IBlackBerryTabletSDKDescriptor;
import com.alrarix.tools.bbt.core.sdk.SDKToolResult;
import com.alrarix.tools.bbt.core.signing.IDebugToken;
import com.alrarix.tools.bbt.core.utils.BlackberryTabletSDKUtils;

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
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;

/**
 *
 * Abstract BAR packager tool implementation. Allows custom implementation
 * to be plugged to extract common functionality and methods.
 *
 */
public abstract class AbstractBarPackagerTool extends AbstractSDKTool{

	/**
	 * Indicates the packaging method. Release, development or debug.
	 *
	 */
	public enum PackagingMethod{
		/**
		 * Only DEBUG selects the bar-debug target. DEVELOPMENT and DEBUG both add -devMode and the
		 * debug token, if one is set.
		 */
		RELEASE,
		DEVELOPMENT,
		DEBUG
	}

	/**
	 * the minimal packager version that reads the packaging commands from a file
	 */
	public static final String PACKAGER_COMPATIBILITY_COMMAND_FILE_VERSION = "0.9.5";

	// debug host
	String debugHost=null;
	// Package architecture
	String packageArchitecture;
	// files to be included in the package
	Map<String, Collection<String>> files=null;
	//environment variables to be set in the package
	Map<String, String> environmentVariables=null;
	//arguments that the application will receive, treated as literal strings
	String[] arguments=null;
	// options that may or may not be supported in some versions of the packager
	String extraPackagingOptions=null;
	// assets to be shipped in the package
	List<BBTAsset> assets=null;
	IBBTConfiguration configuration=null;
	IDebugToken debugToken=null;

	/**
	 * Override to return the name of the tool to run
	 * @return the name of the tool to run
	 */
	protected abstract String getToolName();
	/**
	 * Override to provide packager specific list of options
	 * @return the list of options for the packager
	 */
	protected abstract Collection<String> getPackagerSpecificOptions();

	/**
	 * Override to perform the classes' specific input parameter validation, if any
	 * @return the status of the packaging options
	 */
	protected abstract IStatus validateOptions();


	/**
	 *
	 * @param sdk the sdk on which the tool is running the packaging process.
	 * @param hostConfig tool configuration to run the process into.
	 * @param requiredTools the tools required by this packager.
	 */
	public AbstractBarPackagerTool(IBlackBerryTabletSDKDescriptor sdk,
			BlackBerryTabletHostConfiguration hostConfig,
			List<IPath> requiredTools) {
		super(sdk, hostConfig, requiredTools);

	}

	/**
	 * Sets the {@link IBBTConfiguration configuration} to be used for building the package
	 * @param configuration the configuration to be used for building the package
	 */
	public void setConfiguration(IBBTConfiguration configuration) {
		this.configuration = configuration;
	}

	/**
	 * Sets the debug host, as either a resolved IP address or a network host name.<br>
	 * It is only used for {@link PackagingMethod#DEBUG debug packaging}
	 *
	 * @param debugHost
	 */
	public void setDebugHost(String debugHost) {
		this.debugHost = debugHost;
	}

	/**
	 * Returns the debug host set for the package
	 *
	 * @return
	 */
	public String getDebugHost() {
		return this.debugHost;
	}

	/**
	 * Returns the architecture for which this package will be built.<br>
	 * see {@link #setPackageArchitecture(String)}.
	 *
	 * @return the architecture of the package or <code>null</code> if not set
	 */
	public String getPackageArchitecture() {
		return packageArchitecture;
	}

	/**
	 * Sets the architecture for which the package should be created.
	 *
	 * @param packageArchitecture the architecture, or <code>null</code> to set no specific architecture
	 */
	public void setPackageArchitecture(String packageArchitecture) {
		this.packageArchitecture=packageArchitecture;
	}


	/**
	 * Set the files, along with their locations, to be packaged <br>
	 * <em><b>nb:</b> when files are set, the {@link #setAssets(List) assets} are not packaged.</em>
	 * <b>Files under the empty key are passed as-is and must be under the working directory given to
	 * {@link #packageBar(String, File, PackagingMethod, IProgressMonitor) packageBar()}</b>
	 *
	 * @param files a map of files to be packaged, keyed by the directory they are relative to.
	 */
	public void setFiles(Map<String, Collection<String>> files) {
		this.files=files;
	}

	/**
	 * Gets the files that were set for packaging
	 * @return the files set for packaging
	 */
	public Map<String, Collection<String>> getFiles() {
		return files;
	}

	/**
	 * Allows adding files as assets to the package
	 * @param assets
	 */
	public void setAssets(List<BBTAsset> assets) {
		this.assets = assets;
	}

	/**
	 * Returns the assets added to the packager
	 * @return
	 */
	public List<BBTAsset> getAssets() {
		return assets;
	}

	/**
	 * Adds an environment variable to be set in the package
	 *
	 * @param key
	 * @param value
	 */
	public void addEnvironmentVariable(String key, String value) {
		if (environmentVariables == null){
			environmentVariables = new HashMap<String, String>();
		}
		environmentVariables.put(key, value);
	}

	/**
	 * Sets the environment variables to be set in the package
	 *
	 * @param environmentVariables
	 */
	public void setEnvironmentVariables(Map<String, String> environmentVariables) {
		// Copies the map, so later changes to the argument are not seen here. A null argument
		// throws.
		this.environmentVariables = new HashMap<String, String>(environmentVariables);
	}

	/**
	 * Gets the environment variables that were set for packaging
	 * @return the environment variables set for packaging
	 */
	public Map<String, String> getEnvironmentVariables() {
		if (environmentVariables == null) {
			return Collections.emptyMap();
		}
		return Collections.unmodifiableMap(environmentVariables);
	}

	/**
	 * Sets the arguments to be passed to the application.<br>
	 * <b>Note that no parsing is done on these strings, they will be included as-is in the packaging command</b>
	 *
	 * @param arguments
	 */
	public void setArguments(String[] arguments) {
		this.arguments=arguments;
	}

	/**
	 * Gets the arguments that were set for the package
	 *
	 * @return the arguments to pass to the application in the package
	 */
	public String[] getArguments() {
		return arguments;
	}

	/**
	 * Sets some extra packager options. These options will be added "as-is"
	 * and allows extending the packager with options not yet supported by
	 * the packager options. There is no validation done on these options.<br>
	 * <b>nb:</b> Because split is done on whitespace, options will not be allowed to have whitespace in them.
	 * @param extraPackagingOptions
	 */
	public void setExtraPackagingOptions(String extraPackagingOptions) {
		this.extraPackagingOptions = extraPackagingOptions;
	}

	/**
	 * Gets the extra packaging options that were set
	 * @return
	 */
	public String getExtraPackagingOptions() {
		return extraPackagingOptions;
	}

	/**
	 * Sets the debug token to be used for development and debug packages.
	 * If not set, no debug token is passed to the packager.
	 *
	 * @param debugToken
	 */
	public void setDebugToken(IDebugToken debugToken) {
		this.debugToken = debugToken;
	}

	/**
	 * Returns the debug token set for the packager, if any is set.
	 *
	 * @return
	 */
	public IDebugToken getDebugToken() {
		return this.debugToken;
	}

	/**
	 * Launches the packager on the set parameters to package the files passed into the provided method, in the target output file (BAR)
	 *
	 * @param barPath is the path to the output bar file.
	 * @param method indicates the method to use
	 * @param workingDirectory the directory in which the packaging will be run
	 * @param monitor a progress monitor to request cancellation.
	 * @throws CoreException
	 *
	 * @return a build status indicating if the packaging was successful
	 */
	public SDKToolResult packageBar(String barPath,File workingDirectory,PackagingMethod method, IProgressMonitor monitor) throws CoreException{

		// Either files or assets must be non-empty. Validation happens before the command is
		// built. It may create the destination's parent directory as a side effect.
		if ((files == null || files.isEmpty()) && (assets == null || assets.isEmpty()))throw new IllegalArgumentException(Messages.ExternalBarPackager_1);
		validateDestination(barPath);
		IStatus validateResult = validateOptions();
		if(!validateResult.isOK())throw new IllegalArgumentException(validateResult.getMessage());

		List<String> cmd = new ArrayList<String>();
		cmd.add("-package"); //$NON-NLS-1$
		// An empty configuration id is treated the same as no configuration.
		String configId = configuration == null ? null : configuration.getId();
		if(configId != null && configId.length() > 0) {
			cmd.add("-configuration"); //$NON-NLS-1$
			cmd.add(configuration.getId());
		}
		cmd.add("-target"); //$NON-NLS-1$
		cmd.add(getPackagingTarget(method));
		if(method.equals(PackagingMethod.DEVELOPMENT) || method.equals(PackagingMethod.DEBUG)){
			cmd.add("-devMode"); //$NON-NLS-1$
			//if using a custom debug token
			if (debugToken != null) {
				cmd.add("-debugToken");
				cmd.add(debugToken.getPath().toOSString());
			}
		}
		if(method == PackagingMethod.DEBUG) {
			if(this.debugHost != null) {
				cmd.add("-debugHost"); //$NON-NLS-1$
				cmd.add(debugHost);
			}
		}

		if(getPackageArchitecture() != null) {
			cmd.add("-platformArchitecture"); //$NON-NLS-1$
			cmd.add(getPackageArchitecture());
		}

		cmd.add(barPath);

		//List of assets that weren't taken care of by the choices of local working directories
		List<BBTAsset> ASSETS = new ArrayList<BBTAsset>();

		// With no files set, assets are split into two groups. Those lying directly in the working
		// directory with no target path are passed by bare name. The rest are passed later with
		// -e. For example, with working dir /w, /w/icon.png becomes "icon.png", while /w/res/a.png
		// becomes "-e /w/res/a.png a.png".
		if(files == null || files.isEmpty()) {
			// assets located directly in the working directory with no target path are added by name
			for(BBTAsset next : this.assets) {
				if(next.getLocalOSPath(configuration).removeLastSegments(1).equals(new Path(workingDirectory.getAbsolutePath())) && (next.getTargetPath() == null || next.getTargetPath().length() == 0)) {
					cmd.add(next.getName());
				}
				else ASSETS.add(next);
			}
		}

		else if(files.get("") != null){//add the files that were directly added, they should be under working dir to be included in packaging
			for(String file : files.get("")){
				cmd.add(file);
			}
		}
		cmd.addAll(getPackagerSpecificOptions());

		//add the environment variables
		if(environmentVariables != null && environmentVariables.size() > 0){
			for (Map.Entry<String, String> entry : environmentVariables.entrySet()) {
				cmd.add("-env");
				cmd.add(entry.getKey() + "=" + entry.getValue());
			}
		}

		//add the arguments to the command
		if(this.arguments != null && this.arguments.length > 0){
			for (String argument : arguments) {
				cmd.add("-arg");
				cmd.add(argument);
			}

		}

		//add the files to be packaged to the command
		if(files != null && !files.isEmpty()){
			// Each "-C dir" group makes the following paths relative to dir. Keys with an empty
			// collection are skipped, so no -C is emitted without paths after it.
			List<String> keys = new ArrayList<String>(files.keySet());

			for (String targetDir : keys) {
				//the ""-keyed entry was already added
				if(targetDir == null || targetDir.length() == 0){
					continue;
				}
				if(files.get(targetDir).size()>0){
					cmd.add("-C");
					cmd.add(targetDir);
					for(String path : files.get(targetDir)){
						cmd.add(path);
					}
				}
			}
		}
		else{
			for( BBTAsset asset : ASSETS){//add the remaining assets with their target paths
				String localPath = asset.getLocalOSPath(configuration).toOSString();
				String localDir = asset.getTargetPath();

				cmd.add("-e");
				cmd.add(localPath);

				//deal with null or empty target directory.
				if(localDir == null || localDir.length() == 0){
					localDir= asset.getName();
				}else{
					//deal with a trailing / in the target
					if (localDir.endsWith("/")){
						localDir = localDir + asset.getName();
					}
				}

				cmd.add(localDir);

			}
		}

		// push extra options at the end of the command
		if(this.extraPackagingOptions != null && this.extraPackagingOptions.length() > 0){
			// Split on each single space, so quoted values are not kept together. These options
			// always come last in the command.
			String[] splitOptions = extraPackagingOptions.split(" ");
			for (String splitOption : splitOptions) {
				cmd.add(splitOption);
			}

		}

		return runCommand(workingDirectory, cmd, monitor);
	}

	/**
	 * Gets the (valid) packaging target for the packager,
	 * based on the packaging method, for that particular packager
	 *
	 * @param method
	 * @return
	 */
	protected String getPackagingTarget(PackagingMethod method){
		// DEVELOPMENT and RELEASE share the bar target and differ only by -devMode.
		if(method == PackagingMethod.DEBUG){
			 return "bar-debug"; //$NON-NLS-1$
		}
		return "bar";
	}

	/**
	 *
	 * Runs the command, writing the possibly large list of commands
	 * to a file to avoid hitting OS command-line-length limitations
	 *
	 * @param workingDirectory
	 * @param commands
	 * @param monitor
	 * @return
	 */
	protected SDKToolResult runCommand(File workingDirectory, List<String> commands, IProgressMonitor monitor){
		File commandsFile = null;
		// use a file to avoid command line limitation
		if (BlackberryTabletSDKUtils.compareVersions(getSDK().getBarPackagerVersion(), PACKAGER_COMPATIBILITY_COMMAND_FILE_VERSION) >= 0 ) {
			try {
				// The random UUID in the prefix keeps concurrent runs from picking related names.
				commandsFile = File.createTempFile("packagingCommands" + UUID.randomUUID(), null);
			} catch (IOException e1) {
				commandsFile = null;
			}
			if(commandsFile != null) {
				BufferedWriter out = null;
				try {
					out = new BufferedWriter(new FileWriter(commandsFile));
					for (String command : commands) {
						out.write(command);
						out.newLine();
					}
				} catch (IOException e) {
					commandsFile = null;
				}
				finally {
					try {
						if(out != null) {
							try {
								out.flush();
							} finally {
								out.close();
							}
							if(commandsFile != null) {
								BlackBerryTabletCorePlugin.trace(commandsFile.getPath()+" populated with commands: "+commands.toString());
								// clear commands and create the call with the @ notation with the path to the commands' file
								BlackBerryTabletCorePlugin.trace("@: "+commands.toString());
								// commands is the caller's list and is changed in place. After this it
								// holds only the @ reference.
								commands.clear();
								commands.add("@" + commandsFile.getPath());
							}
						}
					} catch(IOException e) {// what do we do if we can't close the file?
						commandsFile = null;
					}
				}
			}
		}

		// The tool path must come first. It is inserted after the @ swap, so it is never written
		// into the file. Like the swap, this insertion also alters the caller's list.
		commands.add(0, constructToolFullPath(getToolName()).toOSString());

		// run the command
		QnxProcessBuilder builder = new QnxProcessBuilder();
		try {
			int rc = builder.execute(commands, workingDirectory, null,monitor);

			// A non-zero exit code becomes an error status carrying the code and the packager
			// output. The commands file is deleted on this path too.
			if (rc != 0){
				String message = Messages.ExternalBarPackager_packagingFailed + rc + System.getProperty("line.separator") + builder.getOutput(); //$NON-NLS-1$
				BlackBerryTabletCorePlugin.trace(message);
				if(commandsFile != null){
					commandsFile.delete();
				}
				return new SDKToolResult(commands.toString(),builder.getOutput(),new Status(IStatus.ERROR, "com.alrarix.tools.bbt.core", message));
			}
		} catch (InterruptedException ex) {
			// Interruption marks the monitor cancelled and then falls through to a normal result
			// with whatever output was captured.
			monitor.setCanceled(true);
		} catch (IOException e) {
			return new SDKToolResult(commands.toString(),null,new Status(IStatus.ERROR, "com.alrarix.tools.bbt.core", e.getLocalizedMessage(),e));
		}

		//delete the commands file we created
		if(commandsFile != null){
			commandsFile.delete();
		}

		return new SDKToolResult(commands.toString(),builder.getOutput());
	}


	/**
	 * Queries the packager for the manifest of the BAR
	 *
	 * @param barPath the Path to the bar to extract the manifest from
	 * @param workingDirectory the working directory within which to run the packager.
	 * @return an SDKToolResult which will contain any error and the output of the packager
	 */
	public SDKToolResult parseBarManifest(String barPath, File workingDirectory, IProgressMonitor monitor){
		List<String> cmd = new ArrayList<String>();
		cmd.add("-listManifest"); //$NON-NLS-1$
		cmd.add(barPath);
		return runCommand(workingDirectory, cmd,monitor);
	}

	/**
	 *
	 * make sure that the tool can actually write where it needs to
	 */
	public void validateDestination(String barFile) throws CoreException{
		// A bare relative name such as "out.bar" has no parent and is rejected. A missing parent
		// directory is created, and failure to create it is an error.
		File f = new File(barFile);
		if (!f.exists()){
			File parent = f.getParentFile();
			if (parent == null){
				throw new CoreException(new Status(IStatus.ERROR,"com.alrarix.tools.bbt.core", Messages.ExternalBarPackager_2 + " " + barFile)); //$NON-NLS-1$
			}

			if (!parent.exists()){
				boolean ret = parent.mkdirs();
				if (!ret ){
					throw new CoreException(new Status(IStatus.ERROR,"com.alrarix.tools.bbt.core", Messages.ExternalBarPackager_2 + " " + parent.toString())); //$NON-NLS-1$
				}
			}
		}
	}

	/**
	 * Parses the packaging tool result expecting a manifest to extract the values from
	 * @param result
	 * @return
	 */
	public static Map<String,String> parseManifestResult(SDKToolResult result){
		Map<String,String> map = new HashMap<String,String>();
		// Lines may end in \n, \r\n or a lone \r. Each line is split at its first colon only, so
		// "Package-Id: a:b" gives key "Package-Id" and value "a:b". Lines without a colon are
		// skipped, and a repeated key keeps its last value.
		String [] lines = result.getOutput().split("\r?\n|\r"); //$NON-NLS-1$
		for (String line : lines) {
			String [] l = line.split(":",2); //$NON-NLS-1$
			if (l.length == 2){
				map.put(l[0].trim(), l[1].trim());
			}
		}
		return map;
	}

	/**
	 * Returns the full name of the package <code>Package-Name.Package-Id</code>.
	 *
	 * @param barPath an absolute path to the bar
	 *
	 * @return the package full name
	 * @throws CoreException if the packager could not list the manifest
	 */
	public String getPackageFullName(File barPath) throws CoreException{
		// A key missing from the manifest shows up as the text "null" in the result. Package-Name
		// my.app with Package-Id abc gives "my.app.abc".
		SDKToolResult result = parseBarManifest(barPath.getAbsolutePath(), null,new NullProgressMonitor());
		if (!result.getStatus().isOK()){
			throw new CoreException(result.getStatus());
		}
		Map<String, String> manifest = parseManifestResult(result);

		String author = manifest.get("Package-Name"); //$NON-NLS-1$
		String id = manifest.get("Package-Id"); //$NON-NLS-1$
		String name = author+"."+id; //$NON-NLS-1$
		return name;
	}
	/**
	 * Gets the device path where the application will be installed,
	 * built from the package name and id of the BAR manifest.
	 *
	 * @return the application path on the target device
	 * @throws CoreException if the packager could not list the manifest
	 */
	@Deprecated
	public String getAppPathOnTarget(File barPath) throws CoreException {
		SDKToolResult result = parseBarManifest(barPath.getAbsolutePath(), null,new NullProgressMonitor());
		if (!result.getStatus().isOK()){
			throw new CoreException(result.getStatus());
		}
		Map<String, String> manifest = parseManifestResult(result);

		String author = manifest.get("Package-Name"); //$NON-NLS-1$
		String id = manifest.get("Package-Id"); //$NON-NLS-1$
		// Hyphens in the id become dots, so id "a-b" gives "/apps/my.app.a.b".
		String appPath = "/apps/"+ author + "." + id.replace('-','.');
		return appPath;
	}

	/**
	 * Returns the version string of the packager tool
	 * 
	 * @param monitor
	 * @return
	 */
	public String getVersion(IProgressMonitor monitor){
		// A null monitor is replaced by a NullProgressMonitor.
		return getVersion(getToolName(), monitor != null ? monitor : new NullProgressMonitor());
	}
}
