package com.alrarix.tools.ide.core;

import com.google.common.collect.Maps;
import com.alrarix.tools.ide.utils.EnvironmentReader;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Platform;

/**
 * An abstract implementations of Attributes common to several
 * SDKDescriptors
 *
 */
public abstract class AbstractSDKDescriptor implements ISDKDescriptor {

    // Constant to refer to environment variables
    public static final String ENV_PATH = "PATH"; //$NON-NLS-1$
    public static final String ENV_LD_LIBRARY_PATH = "LD_LIBRARY_PATH"; //$NON-NLS-1$
    public static final String ENV_DYLD_LIBRARY_PATH = "DYLD_LIBRARY_PATH"; //$NON-NLS-1$
    public static final String ENV_QNX_HOST = "QNX_HOST"; //$NON-NLS-1$
    public static final String ENV_QNX_TARGET = "QNX_TARGET"; //$NON-NLS-1$
    public static final String ENV_MAKEFLAGS = "MAKEFLAGS"; //$NON-NLS-1$

	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.core.ISDKDescriptor#getSpawnEnvironmentMap()
	 */
	@Override
	public Map<String, String> getSpawnEnvironmentMap() {
     
        // include the platform environment
        final Properties env = EnvironmentReader.getEnvironment();

        // include the QNX environment
        env.putAll(getRequiredQNXEnvironment());
        
        // QNX entries are added after the platform ones, so on a shared key such as PATH the QNX
        // value wins. The result is an immutable Guava map.
        return Maps.fromProperties(env);
	}

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.alrarix.tools.ide.core.ISDKDescriptor#getRequiredQNXEnvironment()
     */
    @Override
    public Map<String, String> getRequiredQNXEnvironment() {
        
        // Sized for the at most five entries put below. Off Windows, the library path variable is
        // the fifth.
        final Map<String, String> m = new HashMap<String, String>(5);

        m.put(ENV_PATH, getSpawnPathEnv());
        m.put(ENV_QNX_HOST, getHostPath().toString());
        
        m.put(ENV_QNX_TARGET, getTargetPath().toString());
        m.put(ENV_MAKEFLAGS,getMakeflags());
        
        // no library path variable on windows
        if (!runningOnWindows()) {
            // The key is DYLD_LIBRARY_PATH on Mac OS X and LD_LIBRARY_PATH elsewhere, as chosen by
            // getLibPathEnvName().
            m.put(getLibPathEnvName(), getSpawnLibpathEnv());
        }

        return m;
    }

    
    /* (non-Javadoc)
	 * @see com.alrarix.tools.ide.core.ISDKDescriptor#getLibPathEnvName()
     * 
     * Library path name differs on Linux and Mac OS X
	 */
    @Override
    public String getLibPathEnvName() {
    	if (System.getProperty("os.name").startsWith("Mac OS X")) { //$NON-NLS-1$ //$NON-NLS-2$
    		return ENV_DYLD_LIBRARY_PATH;
    	} else {
    		return ENV_LD_LIBRARY_PATH;
    	}
    }

    /* (non-Javadoc)
	 * @see com.alrarix.tools.ide.core.ISDKDescriptor#getMakeflags()
	 */
    @Override
    public String getMakeflags() {
    	// There is no space between the flag and the path. A target of /opt/qnx/target gives
    	// "-I/opt/qnx/target/usr/include".
    	StringBuffer buffer = new StringBuffer("-I");

        IPath path = getTargetPath().append("usr/include"); //$NON-NLS-1$
        buffer.append(path.toString());
    	
        return buffer.toString();
    }

    /* (non-Javadoc)
	 * @see com.alrarix.tools.ide.core.ISDKDescriptor#getSpawnLibpathEnv()
	 */
    @Override
    public String getSpawnLibpathEnv() {
        
        // don't use LIBPATH on win32
        if (!runningOnWindows()) {
            
            final StringBuffer buffer = new StringBuffer();

            String[] libPaths = getLibPaths();
            // Every entry is followed by a separator. With entries /a and /b and no current value,
            // a colon-separated system gets "/a:/b:", trailing separator included.
            for (String path : libPaths) {
                buffer.append(path);
                buffer.append(File.pathSeparatorChar);
            }

            // append any current LIBPATH?
            final String curPath = EnvironmentReader.get(getLibPathEnvName());
            if (curPath != null)
                buffer.append(curPath);

            return buffer.toString();
        } 
        return ""; // must be an empty string, not null //$NON-NLS-1$
    }
    
    /* (non-Javadoc)
	 * @see com.alrarix.tools.ide.core.ISDKDescriptor#getSpawnPathEnv()
	 */
    @Override
    public String getSpawnPathEnv() {
        
        final StringBuffer buffer = new StringBuffer();

        // append NDK bin locations onto path 
        String[] binPaths = getBinPaths();
        for (int i = 0; i < binPaths.length; i++) {
            // Host bin directories come first, then the Java bin directory, then the inherited
            // PATH. QNX tools therefore shadow same-named programs already on the PATH.
            IPath path = getHostPath().append(binPaths[i]);
            buffer.append(path.toOSString());
            buffer.append(File.pathSeparator);
        }
        
		// append the bin directory of the running java home to the path so
		// the java executable is always reachable

		buffer.append(System.getProperty("java.home") + "/bin"); //$NON-NLS-1$ //$NON-NLS-2$
		buffer.append(File.pathSeparator);

		// append any current PATH?
        final String curPath = EnvironmentReader.get(ENV_PATH);
        if (curPath != null)
            buffer.append(curPath);
                        
        return buffer.toString();
    }

    /**
     * Returns <code>true</code> if we're running on a windows system.
     * @return boolean true if running on windows system
     */
    private static boolean runningOnWindows() {
        final String os = Platform.getOS();
        
        // A null OS string counts as not Windows.
        if (os != null && os.equals(Platform.OS_WIN32)) {
            return true;
        }
        
        return false;
    }

    /**
     * Convenience method to return the NTO bin directories that we want
     * added onto the $PATH
     * 
     * The directories are relative to $QNX_HOST.
     * 
     * @return An array of bin directories relative to the host path.
     * */
    @Override
    public String[] getBinPaths() {
        final String version = getVersion();

        // workaround for missing cygwin support in 6.2.1.  Add the cygwin 
        // replacements onto the path.
        if ((version != null) && (version.equals("6.2.1")) //$NON-NLS-1$
              && runningOnWindows()) {
            // On Windows with 6.2.1, the cygwin replacements come right after usr/bin in search
            // order.
            return new String[] {"usr/bin", "usr/bin/cygwin_dll", "bin", "usr/sbin", "sbin"};  //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$//$NON-NLS-4$//$NON-NLS-5$
        } else {
            return new String[] {"usr/bin", "bin", "usr/sbin", "sbin"}; //$NON-NLS-1$ //$NON-NLS-2$//$NON-NLS-3$//$NON-NLS-4$
        }
    } 
    
    /**
     * Convenience method to return the NTO lib directories that we want
     * added onto the LD_LIBRARY_PATH
     * 
     * @return An array of fully qualified lib directories under $QNX_HOST,
     * 			followed by the QT lib directory; empty if the host or target path is a root.
     * */
    @Override
    public String[] getLibPaths() {
        
        IPath hostPath = getHostPath();
        IPath targetPath = getTargetPath();
        
        // Check for empty NDK
        if (hostPath.isRoot() || targetPath.isRoot()) {
            // With no lib paths, getSpawnLibpathEnv() yields only the inherited library path
            // value.
            return new String[] {};
        }

        // The last entry replaces the target's last segment with the host's last two segments.
        // Example: host /q/host/linux/x86 and target /q/target/qnx6 give
        // /q/target/linux/x86/usr/lib/qt4/lib.
        return new String[] { 
            hostPath.append("usr/lib").toOSString(), //$NON-NLS-1$
            // add the host libs so new shared libs are linked against
            hostPath.append("lib").toOSString(), //$NON-NLS-1$
            hostPath.append("lib/dll").toOSString(), //$NON-NLS-1$
            // adding QT libs so that qt based IDE tools can use
			getTargetPath().removeLastSegments(1)
					.append(hostPath.removeFirstSegments(hostPath
							.segmentCount() - 2)).append("usr/lib/qt4/lib") //$NON-NLS-1$
                    .toOSString() };
    }

}
