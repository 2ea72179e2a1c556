package com.alrarix.tools.ide.sysinfo.log.core;

import com.alrarix.tools.ide.sysinfo.log.internal.core.SysinfoLogConfiguration;
import com.alrarix.tools.ide.target.core.ITargetConfiguration;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.filesystem.URIUtil;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.variables.VariablesPlugin;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationType;
import org.eclipse.debug.core.ILaunchManager;

/**
 * Manages a collection of sysinfo launch configurations.
 */
public class SysinfoLogManager {
	/**
	 * Shared zero-length result for a launch with no readable log file list.
	 */
	private final ITargetConfiguration[] EMPTY_ARRAY = new ITargetConfiguration[0];

	/**
	 * Returns the collection of Sysinfo launches that currently exist.
	 * 
	 * @return
	 */
	public ILaunchConfiguration[] getSysinfoLaunches() {
		// Get launch manager
		ILaunchManager manager = DebugPlugin.getDefault().getLaunchManager();
		// Get the needed launch configuration type
		ILaunchConfigurationType type = manager
				.getLaunchConfigurationType("com.alrarix.tools.ide.sysinfo.log.core.logConfigurationType");
		try {
			return manager.getLaunchConfigurations(type);
		} catch (CoreException e) {
			SysinfoLogCorePlugin.log(e);
			// The failure is logged and an empty array is returned, so callers can still iterate.
			return new ILaunchConfiguration[0];
		}
	}

	/**
	 * Returns the sysinfo launch configuration associated with the target
	 * connection or null
	 * 
	 * @param connection
	 * @return
	 */
	public ILaunchConfiguration getLaunchConfigfor(ITargetConfiguration connection) {
		// Every sysinfo launch is scanned. The first one whose log configurations contain the
		// connection is returned, using the configurations' equals.
		ILaunchConfiguration[] config = getSysinfoLaunches();
		for (int i = 0; i < config.length; i++) {
			ITargetConfiguration[] logConfigs = getLogConfigurations(config[i]);
			if (Arrays.asList(logConfigs).contains(connection)) {
				return config[i];
			}
		}
		return null;
	}

	/**
	 * Returns the list of log configurations that are stored in the location.
	 * 
	 * @param uri
	 * @return
	 */
	public ITargetConfiguration[] getLogConfigurations(URI uri) {
		ArrayList result = new ArrayList();
		try {
			IFileStore store = EFS.getStore(uri);
			// Only direct children are listed. Subdirectories are skipped below and not descended
			// into.
			IFileStore[] children = store.childStores(0, null);
			for (int i = 0; i < children.length; i++) {
				try {
					if (!children[i].fetchInfo().isDirectory()) {
						SysinfoLogConfiguration sysConfig = new SysinfoLogConfiguration(
								children[i].toURI());
						// getInfo reads the file. Any child that fails to open or read is dropped
						// without logging.
						sysConfig.getInfo();
						result.add(sysConfig);
					}
				} catch (FileNotFoundException e) {
				} catch (CoreException e) {
				} catch (IOException e) {
				}
			}
		} catch (CoreException e) {
		}
		// If the location itself cannot be read, the result is an empty array.
		return (ITargetConfiguration[]) result
				.toArray(new ITargetConfiguration[result.size()]);
	}

	/**
	 * Returns the collection of log configurations associated with the launch configuration
	 * 
	 * @param config
	 * @return
	 */
	public ITargetConfiguration[] getLogConfigurations(ILaunchConfiguration config) {
		// Get the list of log files
		List fileList = null;
		try {
			// A null default means a missing attribute comes back as null, which is handled below.
			fileList = config.getAttribute(ISysinfoLogConfigurationConstants.ATTR_LOGFILE_LIST, (List) null);
		} catch (CoreException e) {
			SysinfoLogCorePlugin.log(e);
			return EMPTY_ARRAY;
		}

		if (fileList == null) {
			return EMPTY_ARRAY;
		}
		ArrayList result = new ArrayList();
		Iterator iter = fileList.iterator();
		while (iter.hasNext()) {
			SysinfoLogConfiguration config2 = null;
			try {
				String file = (String) iter.next();
				// Entries may contain string variables. These are expanded before the path is
				// turned into a URI.
				String location = VariablesPlugin.getDefault().getStringVariableManager()
							.performStringSubstitution(file);
				URI fileURI = URIUtil.toURI(location);

				config2 = new SysinfoLogConfiguration(fileURI);
				// The configuration is added only after its info reads successfully. Missing files
				// are skipped quietly, and other errors are logged.
				config2.getInfo();
				result.add(config2);
			} catch (FileNotFoundException e) {
				// The log may have been deleted, move on
			} catch (CoreException e) {
				SysinfoLogCorePlugin.log(e);
			} catch (IOException e) {
				SysinfoLogCorePlugin.log(e);
			}
		}
		return (ITargetConfiguration[]) result.toArray(new ITargetConfiguration[result.size()]);
	}
}
