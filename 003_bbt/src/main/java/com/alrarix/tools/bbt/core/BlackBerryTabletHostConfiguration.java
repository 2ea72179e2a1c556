package com.alrarix.tools.bbt.core;

import java.io.File;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;

public class BlackBerryTabletHostConfiguration {

    /**
     * Returns local application data directory.  Creating the directory if it does not
     * already exist.
     * @return    Absolute path of the local application data directory
     */
    public IPath getLocalAppDir() {
        String osName = System.getProperty("os.name");
        String fileSep = System.getProperty("file.separator");
        String userHome = System.getProperty("user.home");

        final String RIM_DIR = "Research In Motion";
        String appDirName = "";
        if (osName.startsWith("Mac OS X")) {
            appDirName = userHome + fileSep + "Library" + fileSep + RIM_DIR;
        } else if (osName.startsWith("Linux"))  {
            appDirName = userHome + fileSep + ".rim";
        } else {
            if (osName.contains("Vista") || osName.contains("Windows 7")) {
                appDirName = userHome + fileSep + "AppData" + fileSep + "Local" + fileSep + RIM_DIR;
            } else {
                appDirName = userHome + fileSep + "Local Settings" + fileSep + "Application Data" + fileSep + RIM_DIR;
            }
        }

        if (appDirName.length() == 0) {
            appDirName = userHome + fileSep + RIM_DIR;
        }

        File appDir = new File(appDirName);
        if (!appDir.exists()) {
            // mkdir creates only the last segment, and its result is ignored. The path is returned
            // whether or not the directory exists.
            appDir.mkdir();
        }

        return Path.fromOSString(appDirName);
    }

    /**
     * Appends an '.bat' extension if running on windows OS
     * @param name executable name to test
     * @return IPath  executable path
     */
    public IPath getPlatformSpecificExecutablePath(String name){
    	// For example, "tool" becomes "tool.bat" on win32 and stays "tool" on every other OS.
    	IPath result = new Path(name);
		if("win32".equals(Platform.getOS())) //$NON-NLS-1$
		{
			result = result.addFileExtension("bat"); //$NON-NLS-1$
		}
		return result;
    }
}
