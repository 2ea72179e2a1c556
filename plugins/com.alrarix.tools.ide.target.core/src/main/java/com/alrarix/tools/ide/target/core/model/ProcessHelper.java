/*
 * Static helpers that read process data out of an ITargetDataElement of type TYPE_PROC. Each one
 * rejects null or non-process elements and turns the stored Object into a primitive, string or
 * array, with a fallback when the value is absent or of another type. The sentinels differ by
 * getter: some return -1 for a wrong element and 0 for missing data, others use -1 for both, so
 * callers must check which applies. Delta helpers compare the value at the element's current
 * refresh index with the value one index earlier in the key's data set. Parent and child processes
 * are found by scanning the children of the process's enclosing element, with
 * SystemHelper.getProcess doing the pid lookup.
 */
package com.alrarix.tools.ide.target.core.model;

import com.alrarix.tools.utils.nto.QNXMMap;
import com.alrarix.tools.utils.target.MallocBinData;

import java.util.ArrayList;
import java.util.List;

public class ProcessHelper {

	/**
	 * Returns -1 both for a wrong element and for a missing or non-Integer pid, so -1 also means
	 * "no pid"; getChildProcesses depends on that.
	 */
	public static int getPid( ITargetDataElement element ) {
		if( element == null || element.getType() != ITargetElement.TYPE_PROC ) {
			return -1;
		}
		Object pid = element.getData(IDataKeyList.procPid);
		if( pid instanceof Integer ) {
			return ((Integer)pid).intValue();
		}
		return -1;
	}

	/**
	 * Only a wrong element gives -1; a missing or non-Integer count gives 0.
	 */
	public static int getThreadCount( ITargetDataElement element ) {
		if( element == null || element.getType() != ITargetElement.TYPE_PROC ) {
			return -1;
		}
		Object threadCount = element.getData(IDataKeyList.procThreadCount);
		if( threadCount instanceof Integer ) {
			return ((Integer)threadCount).intValue();
		}
		return 0;
	}
	
	/**
	 * Scans the process's children while holding proc's monitor and returns the first whose
	 * ThreadHelper.getTid equals tid, or null when none matches.
	 */
	public static ITargetDataElement getThread( int tid, ITargetDataElement proc) {
		if (proc == null || proc.getType() != ITargetElement.TYPE_PROC) {
			return null;
		}
		synchronized( proc ) {
			ITargetDataElement[] threads = proc.getChildren();
			for (int i = 0; i < threads.length; i++) {
				if (ThreadHelper.getTid(threads[i]) == tid) {
					return threads[i];
				}
			}
		}
		return null;
	}

	/**
	 * Keeps only the text after the last '/', so "/usr/bin/foo" gives "foo", a name with no slash
	 * is returned whole, and "dir/" gives "".
	 */
	public static String getShortName( ITargetDataElement element ) {
		if( element == null || element.getType() != ITargetElement.TYPE_PROC ) {
			return null;
		}
		String name = element.getName();
		int i = name.lastIndexOf('/');
		if( i == -1 ) {
			return name;
		}
		return name.substring(i+1);
	}
	
	/**
	 * Only a Long is accepted; any other stored type falls through to 0.
	 */
	public static long getCPUTime( ITargetDataElement element ) {
		if( element == null || element.getType() != ITargetElement.TYPE_PROC ) {
			return -1;
		}
		Object cpuTime = element.getData(IDataKeyList.procCPUTime);
		if( cpuTime instanceof Long ) {
			return ((Long)cpuTime).longValue();
		}
		return 0;
	}
	
 	/**
 	 * Returns the value stored one refresh before the element's current index for key. It gives
 	 * null when there is no data set, no current index, or no earlier index. Unlike the typed
 	 * getters, it does not check the element's type.
 	 */
 	public static Object getPreviousData(ITargetDataElement element, DataKey key) {
 		ITargetDataSet dataSet = element.getDataSet(key);
 		if( dataSet != null ) {
 	 		IRefreshIndex latest = element.getCurrentIndex(key);
 			if( latest != null ) {
 				IRefreshIndex previous = dataSet.getPreviousIndex(latest);
 				if( previous != null ) {
 					return dataSet.getData(previous);
 				}
 			}
 		}
 		return null;
 	}

 	/**
 	 * Computes current minus previous, reading both as Number so Integer and Long data both work.
 	 * Example: previous 1500 and current 2300 give 800. With a single sample, previous is set
 	 * equal to current, so the result is 0. With no data set or no current index, both stay 0 and
 	 * the result is also 0.
 	 */
 	public static long getLongDelta(ITargetDataElement element, DataKey key) {
 		long previousCPUTime = 0;
 		long currentCPUTime = 0;
 		ITargetDataSet dataSet = element.getDataSet(key);
 		if( dataSet != null ) {
 	 		IRefreshIndex latest = element.getCurrentIndex(key);
 			if( latest != null ) {
				currentCPUTime = ((Number)dataSet.getData(latest)).longValue();
 				IRefreshIndex previous = dataSet.getPreviousIndex(latest);
 				if( previous != null ) {
 					previousCPUTime = ((Number)dataSet.getData(previous)).longValue();
 				} else {
 					previousCPUTime = currentCPUTime;
 				}
 			}
 		}
 		return currentCPUTime - previousCPUTime;
 	}

 	/**
 	 * Returns the change in CPU time between the most recent refresh and
 	 * the one preceding it. This helper does not make any timing assumptions
 	 * about the calling frequency.
 	 * 
 	 * @param element
 	 * @return CPU time delta, 0 if there is no previous value, or -1 if the
 	 *         element is not a process
 	 */
 	public static long getCPUTimeDelta(ITargetDataElement element) {
 		// getLongDelta does not check the element type, so the -1 for non-processes must be
 		// decided here.
 		if( element == null || element.getType() != ITargetElement.TYPE_PROC ) {
 			return -1;
 		}
 		return getLongDelta(element, IDataKeyList.procCPUTime);
 	}


	/**
	 * Same sentinels as getCPUTime: -1 for a wrong element, 0 for missing or non-Long data.
	 */
	public static long getStartTime(ITargetDataElement element) {
		if( element == null || element.getType() != ITargetElement.TYPE_PROC ) {
			return -1;
		}
		Object startTime = element.getData(IDataKeyList.procStartTime);
		if( startTime instanceof Long ) {
			return ((Long)startTime).longValue();
		}
		return 0;
	}
	
	/**
	 * Returns null only for a wrong element; missing arguments give an empty string.
	 */
	public static String getArguments(ITargetDataElement element) {
		if( element == null || element.getType() != ITargetElement.TYPE_PROC ) {
			return null;
		}
		Object args = element.getData(IDataKeyList.procArgs);
		if( args instanceof String ) {
			return (String)args;
		}
		return ""; //$NON-NLS-1$
	}
	/**
	 * Missing data gives a one-element array holding an empty string, so callers see a length of
	 * 1, not 0.
	 */
	public static String[] getEnvironment(ITargetDataElement element) {
		if( element == null || element.getType() != ITargetElement.TYPE_PROC ) {
			return null;
		}
		Object env = element.getData(IDataKeyList.procEnv);
		if( env instanceof String[] ) {
			return (String[])env;
		}
		return new String[] {""}; //$NON-NLS-1$
	}

	/**
	 * A wrong element gives null; missing or mistyped data gives an empty array, so callers can
	 * loop over the result without a null check.
	 */
	public static IProcessMemoryMap[] getMemory(ITargetDataElement element) {
		if( element == null || element.getType() != ITargetElement.TYPE_PROC ) {
			return null;
		}
		Object map = element.getData(IDataKeyList.procMemMap);
		if( map != null && map instanceof IProcessMemoryMap[] ) {
			return (IProcessMemoryMap[])map;
		}
		return new ProcessMemoryMap[] {};
	}

	/**
	 * Adds up the sizes of the matching map entries. Example: entries of 4096 and 8192 give 12288.
	 * A non-process element makes getMemory return null, so the result is 0 rather than -1.
	 */
	public static long getAllocatedStackSize(ITargetDataElement element) {
		long stackSize = 0;
		IProcessMemoryMap[] mMap = getMemory(element);
		if (mMap != null) {
			for (int i = 0; i < mMap.length; i++) {
				// Type 1 entries whose flags mark a physical stack
				if (mMap[i].getType() == 1
						&& QNXMMap.isStackPhysical(mMap[i].getFlags())) {
					stackSize += mMap[i].getSize();
				}
			}
		}
		return stackSize;
	}

	/**
	 * Same -1 / 0 pattern as the other size getters, keyed on procCodeSize.
	 */
	public static long getCodeSize(ITargetDataElement element) {
		if ( element == null || element.getType() != ITargetElement.TYPE_PROC) {
			return -1;
		}		
		Object codeSize = element.getData(IDataKeyList.procCodeSize);
		if (codeSize instanceof Long) {
			return ((Long) codeSize).longValue();
		}
		return 0;
	}

	public static long getDataSize(ITargetDataElement element) {
		if ( element == null || element.getType() != ITargetElement.TYPE_PROC) {
			return -1;
		}		
		Object codeSize = element.getData(IDataKeyList.procDataSize);
		if (codeSize instanceof Long) {
			return ((Long) codeSize).longValue();
		}
		return 0;
	}

	public static long getHeapSize(ITargetDataElement element) {
		if ( element == null || element.getType() != ITargetElement.TYPE_PROC) {
			return -1;
		}		
		Object codeSize = element.getData(IDataKeyList.procHeapSize);
		if (codeSize instanceof Long) {
			return ((Long) codeSize).longValue();
		}
		return 0;
	}

	/**
	 * Reads the stored procCoidCount directly; it is not derived from the length of the
	 * getConnections array.
	 */
	public static int getConnectionCount(ITargetDataElement element) {
		if ( element == null || element.getType() != ITargetElement.TYPE_PROC) {
			return -1;
		}
		Object coidCount = element.getData(IDataKeyList.procCoidCount);
		if ( coidCount instanceof Integer ) {
			return ((Integer)coidCount).intValue();
		}
		return 0;
	}
	
	/**
	 * Gets the open connections ids of the requested type for the given process.
	 * @param includeNormal Flag indicating that normal connection ids should be returned.
	 * @param includeSideChannel Flag indicating that side channel connection ids should be returned.
	 * @param element The element for the requested process.
	 * @return The array of connection ids.
	 */
	public static IProcessCOID[] getConnections( boolean includeNormal, boolean includeSideChannel, ITargetDataElement element ) {
		if( element == null || element.getType() != ITargetElement.TYPE_PROC ) {
			return null;
		}
		Object connections = element.getData(IDataKeyList.procCoids);
		if ( connections instanceof IProcessCOID[] ) {
			IProcessCOID[] coidArr = (IProcessCOID[])connections;
			// With both flags set, the stored array is returned unfiltered, with no copy made.
			if( includeNormal && includeSideChannel ) {
				return coidArr;
			}

			// Each connection goes through at most one branch, since isSideChannel is either true
			// or false; with both flags false the result is empty.
			List coids = new ArrayList();
			// Pick out the requested connection types.
			for( int i=0; i < coidArr.length; i++ ) {
				if( includeNormal && !coidArr[i].isSideChannel() ) {
					coids.add(coidArr[i]);
				} else if( includeSideChannel && coidArr[i].isSideChannel() ) {
					coids.add(coidArr[i]);
				}
			}
			return (IProcessCOID[])coids.toArray(new IProcessCOID[0]);
		}
		// Missing connection data gives an empty array, while a wrong element gives null.
		return new IProcessCOID[0];
	}

	/**
	 * -1 is the sentinel for both a wrong element and missing data; as a long mask, -1 also has
	 * all 64 bits set.
	 */
	public static long getIgnoredSignalMask( ITargetDataElement element ) {
		if ( element == null || element.getType() != ITargetElement.TYPE_PROC ) {
			return -1;
		}
		Object sigIgnore = element.getData( IDataKeyList.procSigIgnore );
			if( sigIgnore instanceof Long ) {
				return ((Long)sigIgnore).longValue();
			}
	        return -1;
	}
	public static long getPendingSignalMask( ITargetDataElement element ) {
		if ( element == null || element.getType() != ITargetElement.TYPE_PROC ) {
			return -1;
		}
		Object sigPending = element.getData( IDataKeyList.procSigPending );
		if( sigPending instanceof Long ) {
			return ((Long)sigPending).longValue();
		}
	    return -1;
    }

	/**
	 * Returns the element itself when it is a process, otherwise null.
	 */
	public static ITargetDataElement getFamily(ITargetDataElement element) {
		if( element == null || element.getType() != ITargetElement.TYPE_PROC )
			return null;
		return element;
	}
	
	/**
	 * effective selects procEuid; otherwise procUid is read. Both cases share the -1 sentinel.
	 */
	public static int getUID( boolean effective, ITargetDataElement element ) {
		if ( element == null || element.getType() != ITargetElement.TYPE_PROC ) {
			return -1;
		}
		Object uid = null;
		if( effective ) {
			uid = element.getData( IDataKeyList.procEuid );
		} else {
			uid = element.getData( IDataKeyList.procUid );
		}
		if( uid instanceof Integer ) {
			return ((Integer)uid).intValue();
		}
		return -1;
	}
	
	/**
	 * effective selects procEgid; otherwise procGid is read.
	 */
	public static int getGID( boolean effective, ITargetDataElement element ) {
		if ( element == null || element.getType() != ITargetElement.TYPE_PROC ) {
			return -1;
		}
		Object gid = null;
		if( effective ) {
			gid = element.getData( IDataKeyList.procEgid );
		} else {
			gid = element.getData( IDataKeyList.procGid );
		}
		if( gid instanceof Integer ) {
			return ((Integer)gid).intValue();
		}
		return -1;
	}

	public static int getGroup( ITargetDataElement element ) {
		if ( element == null || element.getType() != ITargetElement.TYPE_PROC ) {
			return -1;
		}
		Object group = element.getData( IDataKeyList.procGroup );
		if ( group instanceof Integer ) {
			return ((Integer)group).intValue();
		}
		return -1;
	}

	public static int getSession( ITargetDataElement element ) {
		if ( element == null || element.getType() != ITargetElement.TYPE_PROC ) {
			return -1;
		}
		Object session = element.getData( IDataKeyList.procSession );
		if ( session instanceof Integer ) {
			return ((Integer)session).intValue();
		}
		return -1;
	}

	/**
	 * Resolves the stored parent pid among the children of this process's own parent element.
	 * SystemHelper.getProcess returns null unless that element is TYPE_SYS or no child has that
	 * pid.
	 */
	public static ITargetDataElement getParent( ITargetDataElement process ) {
		if( process == null || process.getType() != ITargetElement.TYPE_PROC ) {
			return null;
		}
		Object parent = process.getData( IDataKeyList.procParent );
		if( parent instanceof Integer ) {
			return SystemHelper.getProcess( ((Integer)parent).intValue(), process.getParent() );
		}
		return null;
	}
	
	public static int getParentPid( ITargetDataElement process ) {
		if( process == null || process.getType() != ITargetElement.TYPE_PROC ) {
			return -1;
		}
		Object parent = process.getData( IDataKeyList.procParent );
		if( parent instanceof Integer ) {
			return ((Integer)parent).intValue();
		}
		return -1;
	}

	/**
	 * Returns the sibling processes whose parent pid equals this process's pid. It gives an empty
	 * array, never null, for a wrong element or a missing pid.
	 */
	public static ITargetDataElement[] getChildProcesses( ITargetDataElement parent ) {
		if( parent == null || parent.getType() != ITargetElement.TYPE_PROC ) {
			return new ITargetDataElement[0];
		}
		int pid = getPid(parent);
		// Without this check, a pid of -1 would match every sibling whose getParentPid also gives
		// -1 because its parent data is missing.
		if( pid == -1 )
			return new ITargetDataElement[0];
		List result = new ArrayList();
		ITargetDataElement proc = parent.getParent();
		ITargetDataElement[] processes = proc.getChildren();
		if( processes != null ) {
			for( int i=0; i < processes.length; i++ ) {
				if( getParentPid(processes[i]) == pid ) {
					result.add(processes[i]);
				}
			}
		}
		return (ITargetDataElement[])result.toArray(new ITargetDataElement[0]);
	}

	/**
	 * No type check here, unlike getCPUTimeDelta; the result is the raw getLongDelta value.
	 */
	public static long getDataSizeDelta(ITargetDataElement element) {
	        return getLongDelta(element, IDataKeyList.procDataSize);
	}

	public static long getHeapSizeDelta(ITargetDataElement element) {
	        return getLongDelta(element, IDataKeyList.procHeapSize);
	}

	/**
	 * Gives null when the stored bin data is not a Long[][].
	 */
	public static MallocBinData[] getMallocBinStats(ITargetDataElement element) {
		return getMallocBinStats(element.getData(IDataKeyList.procMallocBinStats));
	}

	/**
	 * Each row holds four Longs, passed in order to MallocBinData. An index at or beyond the row
	 * count gives null.
	 */
	public static MallocBinData getMallocBinStat(Object bindData, int iBinIndex) {
		if (bindData instanceof Long[][]) {
			Long[][] bindata = (Long[][]) bindData;
			if (iBinIndex < bindata.length) {
				return new MallocBinData(bindata[iBinIndex][0],
						bindata[iBinIndex][1], bindata[iBinIndex][2],
						bindata[iBinIndex][3]);
			}
		}
		return null;
	}

	/**
	 * Builds one MallocBinData per row, so the result length equals the number of rows.
	 */
	public static MallocBinData[] getMallocBinStats(Object bindData) {
		if (bindData instanceof Long[][]) {
			Long[][] bindata = (Long[][]) bindData;
			MallocBinData[] result = new MallocBinData[bindata.length];
			for (int i = 0; i < result.length; i++) {
				result[i] = new MallocBinData(bindata[i][0], bindata[i][1],
						bindata[i][2], bindata[i][3]);
			}
			return result;
		}
		return null;
	}

	/**
	 * The stored value must be a Number or null; null gives 0.
	 */
	public static long getLong(DataKey key, ITargetDataElement element) {
		Number data = (Number) element.getData(key);
		if (data != null) {
			return data.longValue();
		} else {
			return 0;
		}
	}

	/**
	 * Same as getLong, but reads the value stored at the given refresh index instead of the
	 * current one.
	 */
	public static long getLong(DataKey key, ITargetDataElement element,
			IRefreshIndex index) {
		Number data = (Number) element.getData(key, index);
		if (data != null) {
			return data.longValue();
		} else {
			return 0;
		}
	}

	
}
