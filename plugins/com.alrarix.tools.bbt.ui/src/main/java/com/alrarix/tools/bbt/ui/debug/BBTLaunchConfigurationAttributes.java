package com.alrarix.tools.bbt.ui.debug;

import com.alrarix.tools.bbt.core.packaging.BBTAsset;
import com.alrarix.tools.bbt.core.sdk.IBBTConfiguration;
import com.alrarix.tools.bbt.internal.ui.Activator;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;

/**
 * Collection of BlackBerry Tools UI specific launch
 * configuration attributes.
 */
public class BBTLaunchConfigurationAttributes {
	
	/**
	 * Attribute name for the BAR packaging archive folder.
	 * The value is expected to be a project relative path.
	 */
	public static final String BAR_PACKAGING_FOLDER = "com.alrarix.tools.bbt.uiBARPackagingFolder"; //$NON-NLS-1$

	private BBTLaunchConfigurationAttributes( ) {
		// not used
	}
	
	/**
	 * Returns whether the launch configuration has a custom
	 * BAR packaging path configured for the BAR archive.
	 * 
	 * @param config The launch configuration
	 * @return Whether the launch configuration has a
	 * custom BAR packaging path.
	 */
	public static boolean hasBARPackagingPath(ILaunchConfiguration config) {
		boolean result = false;
		try {
			// A read failure is logged and treated as "no custom path", so callers fall back to
			// the default folder.
			result = config.hasAttribute(BAR_PACKAGING_FOLDER);
		} catch (CoreException e) {
			Activator.log(e.getStatus());
		}
		return result;
	}
	
	
	/**
	 * Reads and returns the raw BAR packaging path value from the configuration.
	 * <p>
	 * The path can be one of the following:
	 * <br>1) Is empty
	 * <br>2) Is a project name
	 * <br>3) Is a project relative folder path
	 * </p>
	 * <p>
	 * The path may be valid or invalid, exist or not exist.
	 * </p>
	 * <p>
	 * To get the fully resolved path, call {@link #getBARPackagingPath(ILaunchConfiguration, IBBTConfiguration)}
	 * instead.
	 * </p>
	 * 
	 * @param config The launch configuration
	 * @return The raw path string from the configuration,
	 * or an empty string if it doesnt exist or on error
	 */
	public static String getRawBARPackagingPath(ILaunchConfiguration config) {
		String result = ""; //$NON-NLS-1$
		try {
			result = config.getAttribute(BAR_PACKAGING_FOLDER, ""); //$NON-NLS-1$
		} catch (CoreException e) {
			Activator.log(e.getStatus());
		}
		return result;
	}
	
	/**
	 * Returns the BAR packaging path for the launch configuration.
	 * If the path attribute is empty or missing, the default path will be returned.
	 * <p>
	 * The returned path is a fully qualified path (i.e. it leads with a /).
	 * </p>
	 * 
	 * @param config The configuration to retrieve the path from
	 * @param configuration The BBT SDK configuration for the launch configuration
	 * @return The BAR packaging path
	 */
	public static IPath getBARPackagingPath(ILaunchConfiguration config, IBBTConfiguration configuration) {
		IPath result;
		String path = getRawBARPackagingPath(config);
		// Whitespace-only values count as unset, in line with setBARPackagingPath trimming what it
		// stores.
		if (path == null || path.length() == 0 || path.trim().length() == 0) {
			result = getDefaultBARPackagingPath(configuration);
		} else {
			// The raw value is always resolved under the project's workspace path; project "app"
			// with raw "out/bar" gives "/app/out/bar".
			result = configuration.getProject().getFullPath().append(path);
		}
		return result;
	}
	
	/**
	 * Returns the workspace folder holding the entry point, or the project root if there is no
	 * entry point, it lies outside the project location, or it sits directly in the project root.
	 * Project "app" at /ws/app with entry point /ws/app/bin/main gives "/app/bin".
	 */
	public static IPath getDefaultBARPackagingPath(IBBTConfiguration configuration) {
		IPath base = configuration.getProject().getFullPath();
		IPath result = base;
		BBTAsset entryPoint = configuration.getEntryPoint();
		if (entryPoint != null) {
			IPath progPath = entryPoint.getLocalOSPath(configuration);
			IPath resolvedBase = configuration.getProject().getLocation();
			// The entry point path is a file system path, so it is checked against the project's
			// file system location before being re-based onto the workspace path.
			if (progPath != null && resolvedBase.isPrefixOf(progPath)) {
				progPath = progPath.makeRelativeTo(resolvedBase);
				// One segment is the entry point file itself in the project root, whose folder is
				// the project root already.
				if (progPath.segmentCount() > 1) {
					result = result.append(progPath.removeLastSegments(1));
				}
			}
		}
		return result;
	}

	public static void removeBARPackagingPath(ILaunchConfigurationWorkingCopy config) {
		config.removeAttribute(BAR_PACKAGING_FOLDER);
	}
	
	public static void setBARPackagingPath(ILaunchConfigurationWorkingCopy config, String path) {
		// Null is stored as "", so the attribute still exists; hasBARPackagingPath then reports
		// true while getBARPackagingPath falls back to the default.
		config.setAttribute(BAR_PACKAGING_FOLDER, path == null ? "" : path.trim()); //$NON-NLS-1$
	}

}
