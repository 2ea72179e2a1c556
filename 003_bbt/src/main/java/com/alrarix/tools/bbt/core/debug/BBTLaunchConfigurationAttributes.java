package com.alrarix.tools.bbt.core.debug;

import com.alrarix.tools.bbt.core.BlackBerryTabletCorePlugin;
import com.alrarix.tools.bbt.core.packaging.BBTAsset;
import com.alrarix.tools.bbt.core.sdk.IBBTConfiguration;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;

/**
 * Utility class for the BB debug launch configuration
 */
public class BBTLaunchConfigurationAttributes {
	
	/**
	 * Launch configuration attribute name for BAR packaging folder
	 */
	public static final String BAR_PACKAGING_FOLDER = BlackBerryTabletCorePlugin.PLUGIN_ID + ".BARPackagingFolder"; //$NON-NLS-1$
	
	private BBTLaunchConfigurationAttributes() {
	}

	/**
	 * Check if a launch configuration has the BAR packaging folder set
	 * @param config
	 * @return true if one is set
	 */
    public static boolean hasBARPackagingPath(ILaunchConfiguration config) {
        // A CoreException is logged and reported as false.
        boolean result = false;
        try {
            result = config.hasAttribute(BAR_PACKAGING_FOLDER);
        } catch (CoreException e) {
        	// Log the error
        	BlackBerryTabletCorePlugin.log(e.getStatus());
        }

        return result;
    }
    
	/**
	 * Get the raw BAR packaging folder set in the launch configuration. No default value or path conversion takes place here.
	 * @param config
	 * @return The raw BAR packaging folder as it is stored in the launch configuration
	 */
    public static String getRawBARPackagingPath(ILaunchConfiguration config) {
        // Read errors are logged and yield "", which getBARPackagingPath treats as unset.
        String result = ""; //$NON-NLS-1$
        try {
            result = config.getAttribute(BAR_PACKAGING_FOLDER, ""); //$NON-NLS-1$
        } catch (CoreException e) {
        	// Log the error
        	BlackBerryTabletCorePlugin.log(e.getStatus());
        }
        return result;
    }
    
	/**
	 * Get the BAR packaging folder set in the launch configuration
	 * @param config
	 * @return An absolute path to the BAR packaging folder
	 */
    public static IPath getBARPackagingPath(ILaunchConfiguration config, IBBTConfiguration configuration) {
        String path = getRawBARPackagingPath(config);

        IPath result;
        // Null, empty and whitespace-only values all fall back to the default.
        if (path == null || path.length() == 0 || path.trim().length() == 0) {
            result = getDefaultBARPackagingPath(configuration);
        } else {
            // Path is relative to the project
            result = configuration.getProject().getFullPath().append(path);
        }

        return result;
    }
	
	/**
	 * Get the default BAR packaging folder
	 * @param configuration
	 * @return The default BAR packaging folder
	 */
    public static IPath getDefaultBARPackagingPath(IBBTConfiguration configuration) {
        // Example with project location /ws/P. A program at /ws/P/src/app gives /P/src, and one at
        // /ws/P/app gives /P. A program outside /ws/P, or with no local path, gives /P.
        IPath base = configuration.getProject().getFullPath();
        // The default BAR packaging folder is the program's folder when the
        // program lies inside the project; otherwise, or if the program file
        // is not available yet, the default is the project folder.
        IPath result = base; 

    	BBTAsset entryPoint = configuration.getEntryPoint();
    	if (entryPoint != null){
            IPath progPath = entryPoint.getLocalOSPath(configuration);
            // The check uses the project's file-system location, because progPath is an OS path
            // rather than a workspace path.
            IPath resolvedBase = configuration.getProject().getLocation();

            if (progPath != null && resolvedBase.isPrefixOf(progPath)) {
                progPath = progPath.makeRelativeTo(resolvedBase);

                if (progPath.segmentCount() > 1) { //There are some folders in the path
                    result = result.append(progPath.removeLastSegments(1));
                }
            }
        }

        return result;
    }
	
	/**
	 * Remove the BAR packaging folder setting from a launch configuration
	 * @param config
	 */
    public static void removeBARPackagingPath(ILaunchConfigurationWorkingCopy config) {
        config.removeAttribute(BAR_PACKAGING_FOLDER);
    }
    
	/**
	 * Set the BAR packaging folder setting into a launch configuration as a path relative to the project
	 * @param config
	 * @param path
	 */
    public static void setBARPackagingPath(ILaunchConfigurationWorkingCopy config, String path) {
        // Null is stored as "". Trimming turns whitespace-only input into "", which reads back as
        // the default folder.
        config.setAttribute(BAR_PACKAGING_FOLDER, path == null ? "" : path.trim()); //$NON-NLS-1$
    }
}
