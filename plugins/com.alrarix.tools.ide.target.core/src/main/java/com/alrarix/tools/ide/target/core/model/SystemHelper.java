/*
 * Static helpers for a system element (TYPE_SYS) in the target data model. They cover process
 * lookup by pid among its children; host, CPU, memory and boot-time data; endianness; and change
 * detection across refreshes. Each getter rejects null or non-system elements with its own
 * sentinel, and the debug messages are built only when TargetDebug.debugEnabled is true. Host name
 * and CPU prefer the stored sysProperties map and use their dedicated keys only when no map is
 * stored. getSystem walks up the parent chain to find the system that owns any element.
 */
package com.alrarix.tools.ide.target.core.model;

import com.alrarix.tools.ide.target.internal.core.TargetDebug;

import java.util.Map;
import java.util.Properties;

public class SystemHelper {

    /**
     * Returns the first child whose pid matches, scanning under the system element's monitor; null
     * means no match or not a system.
     */
    public static ITargetDataElement getProcess( int pid, ITargetDataElement sys ) {
        if( sys == null || sys.getType() != ITargetElement.TYPE_SYS ) {
            return null;
        }
        synchronized(sys) {
            ITargetDataElement[] children = sys.getChildren();
            for( int i=0; i < children.length; i++ ) {
                if( ProcessHelper.getPid(children[i]) == pid ) {
                    return children[i];
                }
            }
        }
        if( TargetDebug.debugEnabled() )
            TargetDebug.debugMsg("Process "+pid+" not found for "+sys, TargetDebug.DEBUG_GET_DATA); //$NON-NLS-1$ //$NON-NLS-2$
        return null;
    }
    
    /**
     * Checks only dynamic keys and returns true at the first one whose data set reports a change
     * at its current index. An empty key array gives false.
     */
    public static boolean hasChangeSinceLastRefresh(ITargetDataElement element, DataKey procKeys[]) {
        for (int i = 0; i < procKeys.length; i++) {
            if( procKeys[i].isDynamic() ) {
                ITargetDataSet dataSet = element.getDataSet(procKeys[i]);
                IRefreshIndex latest = element.getCurrentIndex(procKeys[i]);
                if (latest != null && dataSet != null && dataSet.hasChangedOn(latest)) 
                    return true;
            }
        }
        return false;
    }
    
    /**
     * When a properties map exists, its HOSTNAME is used even if absent, with no fallback to
     * sysHostName. A null result is turned into "".
     */
    public static String getHostName( ITargetDataElement sys ) {
        if( sys == null || sys.getType() != ITargetElement.TYPE_SYS ) {
            return null;
        }
        Properties properties = getProperties(sys);
        String hostName = null;
        if( properties != null ) {
            hostName = properties.getProperty("HOSTNAME"); //$NON-NLS-1$
        } else {
            Object hostNameO = sys.getData(IDataKeyList.sysHostName);
            if( hostNameO instanceof String )
                hostName = (String)hostNameO;
        }
        if( hostName == null )
            return ""; //$NON-NLS-1$
        return hostName;
    }

    /**
     * Cuts at the first '/': "host/1" gives "host". When k is 0 or -1 the name is kept whole, so
     * "/x" stays "/x".
     */
    public static String getShortName( ITargetDataElement sys ) {
        if( sys == null || sys.getType() != ITargetElement.TYPE_SYS ) {
            return null;
        }
        String name = getHostName(sys);
        int k = name.indexOf('/');
        if( k <= 0 ) {
            return name;
        }
        return name.substring(0, k );
    }
    
    /**
     * false covers both a non-system element and missing endian data.
     */
    public static boolean isLittleEndian( ITargetDataElement sys ) {
        if( sys == null || sys.getType() != ITargetElement.TYPE_SYS ) {
            return false;
        }
        Object data = sys.getData(IDataKeyList.sysLittleEndian);
        if( data instanceof Boolean ) 
            return ((Boolean)data).booleanValue();
        if( TargetDebug.debugEnabled() )
            TargetDebug.debugMsg("No endian data could be retrieved", TargetDebug.DEBUG_GET_DATA); //$NON-NLS-1$
        return false;
    }


    public static long getMemory( ITargetDataElement sys ) {
        if( sys == null || sys.getType() != ITargetElement.TYPE_SYS ) {
            return -1;
        }
        Object data = sys.getData(IDataKeyList.sysTotalMemory);
        if( data instanceof Long ) {
            return ((Long)data).longValue();
        } 
        if( TargetDebug.debugEnabled() ) {
            TargetDebug.debugMsg("Total Memory could not be retrieved", TargetDebug.DEBUG_GET_DATA); //$NON-NLS-1$
        }
        return -1;
    }

    public static long getFreeMemory( ITargetDataElement sys ) {
        if( sys == null || sys.getType() != ITargetElement.TYPE_SYS ) {
            return -1;
        }
        Object data = sys.getData(IDataKeyList.sysFreeMemory);
        if( data instanceof Long ) {
            return ((Long)data).longValue();
        } 
        if( TargetDebug.debugEnabled() ) {
            TargetDebug.debugMsg("Free Memory could not be retrieved", TargetDebug.DEBUG_GET_DATA); //$NON-NLS-1$
        }
        return -1;
    }

    /**
     * Current free memory minus the previous sample. Example: 5000 then 4200 gives -800. A single
     * sample, missing data, or a non-system element all give 0.
     */
    public static long getFreeMemoryDelta( ITargetDataElement sys ) {
        // By default return no change. 
        // Only return a change if we can actually detect it.
        if( sys == null || sys.getType() != ITargetElement.TYPE_SYS ) {
            return 0;
        }
        long prevFreeMemory = 0;
        long freeMemory = 0;
        ITargetDataSet dataSet = sys.getDataSet(IDataKeyList.sysFreeMemory);
        if( dataSet != null ) {
            IRefreshIndex latest = sys.getCurrentIndex(IDataKeyList.sysFreeMemory);
            if( latest != null ) {
                freeMemory = ((Number)dataSet.getData(latest)).longValue();
                IRefreshIndex previous = dataSet.getPreviousIndex(latest);
                if( previous != null ) {
                    prevFreeMemory = ((Number)dataSet.getData(previous)).longValue();
                } else {
                    // We didn't have a previous value to compare with.
                    prevFreeMemory = freeMemory;
                }
            }
        } 
	    return freeMemory - prevFreeMemory;
    }

    public static long getBootTime( ITargetDataElement sys ) {
        if( sys == null || sys.getType() != ITargetElement.TYPE_SYS ) {
            return -1;
        }
        Object data = sys.getData(IDataKeyList.sysBootTime);
        if( data instanceof Long ) {
            return ((Long)data).longValue();
        } 
        if( TargetDebug.debugEnabled() ) {
            TargetDebug.debugMsg("Boot Time could be retrieved", TargetDebug.DEBUG_GET_DATA); //$NON-NLS-1$
        }
        return -1;
    }

    /**
     * 0 is the sentinel here; getCPUInfo uses this count to size its array.
     */
    public static int getCPUCount( ITargetDataElement sys ) {
        if( sys == null || sys.getType() != ITargetElement.TYPE_SYS ) {
            return 0;
        }
        Object data = sys.getData(IDataKeyList.sysNumCpus);
        if( data instanceof Integer ) {
            return ((Integer)data).intValue();
        } 
        if( TargetDebug.debugEnabled() ) {
            TargetDebug.debugMsg("CPU Count could be retrieved", TargetDebug.DEBUG_GET_DATA); //$NON-NLS-1$
        }
        return 0;
    }


    public static long getCPUSpeed( ITargetDataElement sys ) {
        if( sys == null || sys.getType() != ITargetElement.TYPE_SYS ) {
            return 0;
        }
        Object data = sys.getData(IDataKeyList.sysCpuSpeed);
        if( data instanceof Long ) {
            return ((Long)data).longValue();
        } 
        if( TargetDebug.debugEnabled() ) {
            TargetDebug.debugMsg("CPU Speed could be retrieved", TargetDebug.DEBUG_GET_DATA); //$NON-NLS-1$
        }
        return 0;
    }

    /**
     * Builds one entry per CPU, each the same getCPU string; a count of 0 gives an empty array.
     */
    public static String[] getCPUInfo( ITargetDataElement sys ) {
        if( sys == null || sys.getType() != ITargetElement.TYPE_SYS ) {
            return null;
        }
        String[] info = new String[getCPUCount(sys)];
        String cpu = getCPU(sys);
        for( int i=0; i < info.length; i++  ) {
            info[i] = cpu;
        }
        return info;
    }

	/**
	 * Gives "" for a wrong element. With a properties map present, a missing CPU property is
	 * returned as null.
	 */
	public static String getCPU(ITargetDataElement element) {
		if( element == null || element.getType() != ITargetElement.TYPE_SYS )
			return ""; //$NON-NLS-1$
		Properties properties = getProperties(element);
		String cpu = ""; //$NON-NLS-1$
		if( properties != null ) { 
			cpu = properties.getProperty("CPU"); //$NON-NLS-1$
		} else {
			Object data = element.getData(IDataKeyList.sysCpuArch);
			if( data instanceof String )
				cpu = (String)data;
		}
		return cpu;
	}

	/**
	 * Returns the stored sysProperties value as Properties when it is a Map, else null.
	 */
	public static Properties getProperties(ITargetDataElement element) {
		if( element == null || element.getType() != ITargetElement.TYPE_SYS )
			return null;
		Object data = element.getData(IDataKeyList.sysProperties);
		if( data instanceof Map )
			return (Properties)data;
		return null;
	}	

    /**
     * Walks up through getParent until it reaches a TYPE_SYS element. It returns null when the
     * chain ends without one, and casts the result to ITargetDataElement.
     */
    public static ITargetDataElement getSystem(ITargetElement element) {
        while( element != null && element.getType() != ITargetElement.TYPE_SYS )
            element = element.getParent();
        return (ITargetDataElement)element;
    }
}
