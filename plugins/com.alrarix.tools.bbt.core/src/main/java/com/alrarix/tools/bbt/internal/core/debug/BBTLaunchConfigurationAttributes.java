package com.alrarix.tools.bbt.internal.core.debug;

import com.alrarix.tools.bbt.core.BlackBerryTabletCorePlugin;
import com.alrarix.tools.bbt.core.packaging.BBTAsset;
import com.alrarix.tools.bbt.core.sdk.IBBTConfiguration;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;

/**
 * Utility class to handle launch configuration attribute to the BlackBerry 
 * Tablet launch configuration.
 * <p>
 * Currently handles the following attributes:
 * <ul>
 * <li>BARPackagingFolder: destination path of the <code>.bar</code> file</li>
 * </ul>
 */
public class BBTLaunchConfigurationAttributes {

	public static final String BAR_PACKAGING_FOLDER = "com.alrarix.tools.bbt.core.BARPackagingFolder";
	
	/**
	 * Private constructor to prevent instantiation.
	 */
	private BBTLaunchConfigurationAttributes() { }
	
	/**
	 * Returns whether the given launch configuration contains
	 * <code>BARPackagingFolder</code> attribute.
	 * 
	 * @param config launch configuration
	 * @return <code>true</code> if <code>BARPackagingFolder</code> attribute is 
	 * set, <code>false</code> otherwise.
	 */
	public static boolean hasBARPackagingPath(ILaunchConfiguration config) {
		boolean result = false;
		try {
			result = config.hasAttribute(BAR_PACKAGING_FOLDER);
		} catch (CoreException e) {
			// Read failures are logged and reported as an absent attribute.
			BlackBerryTabletCorePlugin.log(e.getStatus());
		}
		return result;
	}
	
	/**
	 * Returns the path to the destination folder of the BAR package, as
	 * specified by the user.
	 * <p>
	 * Returns an empty string if the configuration doesn't have a
	 * BAR packaging attribute or if it cannot be read.
	 * <p>
	 * This method returns the raw attribute - which may be associated with 
	 * a completely different project. This is not for use through the UI.
	 * 
	 * @param config
	 * @return the raw path as specified in the attributes
	 */
	public static String getRawBARPackagingPath(ILaunchConfiguration config) {
		String result = "";
		try {
			result = config.getAttribute(BAR_PACKAGING_FOLDER, "");
		} catch (CoreException e) {
			BlackBerryTabletCorePlugin.log(e.getStatus());
		}
		return result;
	}

	/**
	 * Returns the full workspace path to the destination folder of the BAR package.
	 * 
	 * @param config
	 * @param configuration
	 * @return the path set in the attributes, relative to the project, or the
	 * default path when none is set
	 */
	public static IPath getBARPackagingPath(ILaunchConfiguration config, IBBTConfiguration configuration) {
		String path = getRawBARPackagingPath(config);

		IPath result;
		
		// A blank or whitespace-only value falls back to the default. Otherwise the value is taken
		// relative to the project, so "out/bar" in project P gives "/P/out/bar".
		if (path != null && path.length() != 0 && path.trim().length() != 0) {
			result = configuration.getProject().getFullPath().append(path);
		} else {
			result = getDefaultBARPackagingPath(configuration);
		}

		return result;
}

	/**
	 * Returns the folder of the entry point within the project, or the
	 * project itself when the entry point is not inside a sub-folder.
	 */
	public static IPath getDefaultBARPackagingPath(IBBTConfiguration configuration) {
		IPath base = configuration.getProject().getFullPath();
		
		IPath result = base;
		
		BBTAsset entryPoint = configuration.getEntryPoint();
		if (entryPoint != null) {
			IPath progPath = entryPoint.getLocalOSPath(configuration);

			// The entry point path is a file system location, so it is compared with the project
			// location. The relative remainder is then appended to the workspace path in base.
			IPath resolvedBase = configuration.getProject().getLocation();
			
			// Entry points outside the project location are ignored and leave the project root as
			// the result.
			if (progPath != null && resolvedBase.isPrefixOf(progPath)) {
				progPath = progPath.makeRelativeTo(resolvedBase);
				// A single segment means the entry point sits at the project root. For example,
				// "bin/app" gives "/P/bin", while "app" keeps "/P".
				if (progPath.segmentCount() > 1) {
					result = result.append(progPath.removeLastSegments(1));
				}
			}
		}
		
		return result;
	}

	/**
	 * Removes the BAR packaging path attribute from the given configuration
	 * working copy.
	 * 
	 * @param config launch configuration working copy.
	 */
	public static void removeBARPackagingPath(ILaunchConfigurationWorkingCopy config) {
		config.removeAttribute(BAR_PACKAGING_FOLDER);
	}
	
	/**
	 * Sets the BAR packaging path attribute to the give path. A <code>null</code>
	 * value will reset the attribute to empty string.
	 * <p>
	 * An empty string value will cause the packaging to use its default value.
	 * 
	 * @param config launch configuration working copy
	 * @param path
	 */
	public static void setBARPackagingPath(ILaunchConfigurationWorkingCopy config, String path) {
		// Stored values are trimmed, and null becomes empty, which getBARPackagingPath treats as
		// "use the default".
		config.setAttribute(BAR_PACKAGING_FOLDER, path == null ? "" : path.trim());
	}

}
