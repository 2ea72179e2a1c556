package com.alrarix.tools.bbt.internal.core.sdk;

import com.alrarix.tools.bbt.core.BlackBerryTabletCorePlugin;
import com.alrarix.tools.bbt.core.BlackBerryTabletHostConfiguration;
import com.alrarix.tools.bbt.core.sdk.IBlackBerryTabletSDKDescriptor;
import com.alrarix.tools.bbt.internal.core.QnxProcessBuilder;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.osgi.util.NLS;

/**
 * Base class for all SDK tools
 */
public abstract class AbstractSDKTool {
	private final IBlackBerryTabletSDKDescriptor sdk;
	private final List<IPath> requiredTools;
	private final BlackBerryTabletHostConfiguration hostConfig;
	private Map<String, String> spawnEnvironmentVariables;
	
	/**
	 * The list is kept as passed, not copied, so later changes to the caller's list show through
	 * getRequiredTools.
	 */
	protected AbstractSDKTool(IBlackBerryTabletSDKDescriptor sdk, BlackBerryTabletHostConfiguration hostConfig, List<IPath> requiredTools) {
		this.sdk = sdk;
		this.hostConfig = hostConfig;
		this.requiredTools = requiredTools;
	}
	
	public final IBlackBerryTabletSDKDescriptor getSDK() {
		return sdk;
	}
	
	public final BlackBerryTabletHostConfiguration getHostConfig() {
		return hostConfig;
	}
	
	/**
	 * @return an unmodifiable list of the tools this tool requires
	 */
	public List<IPath> getRequiredTools() {
		return Collections.unmodifiableList(requiredTools);
	}
	
	
	
	/**
	 * Constructs and returns a full path to the executable. 
	 * @param tool Name of the executable
	 * @return An absolute path to the executable
	 */
	protected IPath constructToolFullPath(String tool) {
		// The host configuration supplies the platform-specific executable name, which is resolved
		// against the SDK tools directory.
		return getSDK().getToolsPath().addTrailingSeparator().append(getHostConfig().getPlatformSpecificExecutablePath(tool));
	}
	
	/**
	 * Returns the lib directory within the com.alrarix.tools.bbt.clt bundle
	 * 
	 * @return the location of the libs directory for the CLT bundle
	 */
	protected File getPluginJarLibDirectory() {
		try {
			// find gives a bundle URL. toFileURL turns it into a file URL (extracting the folder
			// from a jarred bundle), so getFile yields a file system path.
			URL libs = FileLocator.find(Platform.getBundle("com.alrarix.tools.bbt.clt"),new Path("lib"), null);
			URL resolvedLibs = FileLocator.toFileURL(libs);
			return new File(resolvedLibs.getFile());
		} catch ( IOException e ) {
			BlackBerryTabletCorePlugin.error(e);
		}
		// Null is returned on failure, so callers must check for it.
		return null;
	}
	
	/** 
	 * Gets the path to the java executable under the \bin directory of the
	 * running JVM, so it can be used on the command line.
	 * @return A string path to the running jvm
	 */
	private String getPathToJava() {
		// Child tools run on the same JVM as the IDE. The ".exe" suffix is added only on Windows.
		StringBuffer result = new StringBuffer(System.getProperty("java.home"));
		result.append('/');
		result.append("bin");
		result.append('/');
		result.append("java");
		if ( Platform.OS_WIN32.equals(Platform.getOS())) {
			result.append(".exe");
		}
		return result.toString();
	}
	
	/**
	 * Constructs a list of arguments for execution from plugin JAR
	 * 
	 * @param toolClass The class to run from the plugin JAR
	 * @return A list of arguments
	 */
	protected List<String> constructToolpathFromPluginJAR(String toolClass) {
		List<String> results = new ArrayList<String>();
		results.add(getPathToJava());
		// Headless mode means the tools never need a display.
		results.add("-Djava.awt.headless=true");
		results.add("-Dfile.encoding=UTF-8");
		results.add("-Xmx512M");
		results.add("-cp");
		// The classpath is every .jar in lib, joined by the path separator. For example, a.jar and
		// b.jar on Unix give lib/a.jar:lib/b.jar. If lib cannot be found, the argument is empty.
		// ProcessBuilder passes it as one argument, so it needs no quotes.
		StringBuffer libsBuf = new StringBuffer();
		File libsDirectory = getPluginJarLibDirectory();
		if ( libsDirectory != null ) {
			// listFiles has no defined order, so the jar order on the classpath is not fixed.
			File[] jars = libsDirectory.listFiles(new FileFilter() {
				public boolean accept(File file) {
					return file.getName().endsWith(".jar");
				}
			});
			for ( int i = 0 ; i < jars.length ; i++ ) {
				if ( i != 0 ) {
					libsBuf.append(File.pathSeparator);
				}
				libsBuf.append(libsDirectory);
				libsBuf.append(File.separator);
				libsBuf.append(jars[i].getName());
			}
		}
		results.add(libsBuf.toString());
		results.add(toolClass);
		return results;
	}
	
	/**
	 * Runs a tool from the CLT bundle to determine its version.
	 * @param clazz The tool class to run
	 * @param monitor Progress monitor passed to the process execution
	 * @return A string containing the version, or "0.0.0" if it could not be determined
	 */
	public String getVersion(Class clazz, IProgressMonitor monitor) {
		ArrayList<String> commands = new ArrayList<String>();
		commands.addAll(constructToolpathFromPluginJAR(clazz.getName()));
		commands.add("-version");
		QnxProcessBuilder builder = new QnxProcessBuilder();
		try {
			// This builder does not get the spawn environment that getQNXProcessBuilder applies.
			int rc = builder.execute(commands, null, null, monitor);
			if ( rc == 0 ) {
				// Only the first output line counts, and it must be three space-separated words
				// with "version" in the middle. For example, "tool version 1.2.3" gives "1.2.3".
				String[] outputLines = builder.getOutput().split("\r?\n|\r");
				String[] response = outputLines[0].trim().split(" ");
				if ( response.length == 3 && response[1].equals("version") ) {
					return response[2];
				}
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		} catch (IOException e) {
		}
		// A non-zero exit, another format, interruption and I/O errors all end here with "0.0.0".
		BlackBerryTabletCorePlugin.trace(NLS.bind("Error parsing -version output for tool {0}. Builder output was {1}", clazz, builder.getOutput()));
		return "0.0.0";
	}
	
	public void setSpawnEnvironmentVariables(Map<String, String> spawnEnvironmentVariables) {
		this.spawnEnvironmentVariables = spawnEnvironmentVariables;
	}
	
	protected QnxProcessBuilder getQNXProcessBuilder() {
		QnxProcessBuilder result = new QnxProcessBuilder();
		// Every builder from this method gets the environment last set by
		// setSpawnEnvironmentVariables.
		result.setEnvironment(spawnEnvironmentVariables);
		return result;
	}
}
