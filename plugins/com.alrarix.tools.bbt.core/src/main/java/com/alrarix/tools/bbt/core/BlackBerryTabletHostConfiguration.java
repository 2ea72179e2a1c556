package com.alrarix.tools.bbt.core;

import java.io.File;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;

/**
 * This class provides methods to retrieve the configuration of the BlackBerry Tablet SDK on the host system.
 */
public class BlackBerryTabletHostConfiguration {
    /**
     * Shared instance; the class holds no state.
     */
    public static final BlackBerryTabletHostConfiguration INSTANCE = new BlackBerryTabletHostConfiguration();

    /**
     * retrieve the local application data directory, creating it if missing
     *
     * @return the path to the local application data directory
     */
    public IPath getLocalAppDir() {
        // The directory is chosen from os.name. For example, Windows 7 with home C:\Users\a gives
        // C:\Users\a\AppData\Local plus rimDir. XP, 2000 and 2003 use Local Settings\Application
        // Data, Mac OS X uses Library, and anything else uses .rim under the home.
        String osName = System.getProperty("os.name"); //$NON-NLS-1$
        String fileSep = System.getProperty("file.separator"); //$NON-NLS-1$
        String userHome = System.getProperty("user.home"); //$NON-NLS-1$
        String rimDir, appDirName = "", appRelDirName = "Library"; //$NON-NLS-1$ //$NON-NLS-2$
        rimDir = "Research In Motion"; //$NON-NLS-1$

        if (osName.startsWith("Mac OS X")) { //$NON-NLS-1$
            appDirName = userHome + fileSep + appRelDirName + fileSep + rimDir;
        } else if (osName.startsWith("Windows")) { //$NON-NLS-1$
            if (osName.contains("Windows XP") || //$NON-NLS-1$
                osName.contains(" 2000") || //$NON-NLS-1$
                osName.contains(" 2003")) { //$NON-NLS-1$
                appRelDirName = "Local Settings" + fileSep + "Application Data"; //$NON-NLS-1$ //$NON-NLS-2$
            } else {
                appRelDirName = "AppData" + fileSep + "Local";  //$NON-NLS-1$//$NON-NLS-2$
            }
            appDirName = userHome + fileSep + appRelDirName + fileSep + rimDir;
        } else {
            appDirName = userHome + fileSep + ".rim"; //$NON-NLS-1$
        }

        if (appDirName.length() == 0) {
            appDirName = userHome + fileSep + rimDir;
        }

        File appDir = new File(appDirName);
        if (!appDir.exists()) {
            appDir.mkdirs();
        }

        return org.eclipse.core.runtime.Path.fromOSString(appDirName);
    }

    /**
     * @return the path to the local configuration of the BlackBerry Tablet SDK
     */
    public IPath getQNXConfigurationPath() {
        // Linux gets a lowercase directory name without spaces; every other system gets the spaced
        // name.
        if(System.getProperty("os.name").startsWith("Linux")) {
            return getLocalAppDir().append("bbndk");  //$NON-NLS-1$
        } else {
            return getLocalAppDir().append("BlackBerry Native SDK");  //$NON-NLS-1$
        }
    }

    public IPath getPlatformSpecificExecutablePath(String name) {
        IPath result = new Path(name);
        // On win32 the tool is a batch file, so "tool" becomes "tool.bat"; elsewhere the name is
        // unchanged.
        if ("win32".equals(Platform.getOS())) {  //$NON-NLS-1$
            result = result.addFileExtension("bat");
        }
        return result;
    }
}
