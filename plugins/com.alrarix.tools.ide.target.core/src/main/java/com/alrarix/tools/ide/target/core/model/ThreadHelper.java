/*
 * Reads the attributes of a thread element from the target data model. Each getter first rejects a
 * null element or one whose type is not ITargetElement.TYPE_THREAD. It then fetches one
 * IDataKeyList value with getData and returns it only if it has the expected boxed type. The
 * fallback value differs from getter to getter, so callers must check the right sentinel for each
 * one. Process-level facts come from the parent element through ProcessHelper: the pid, and the
 * memory maps that getThreadStack walks to find a thread's stack mappings. getLongDelta compares
 * the current and previous samples of a numeric key.
 */
package com.alrarix.tools.ide.target.core.model;

import com.alrarix.tools.utils.nto.QNXMMap;

import java.util.ArrayList;
import java.util.List;

public class ThreadHelper {

    /**
     * These are public, non-final static ints, and several share the same number across different
     * prefixes, so a value alone does not show which group it belongs to.
     */
    public static int STATE_STACK_SIZE = 0;
    public static int STATE_JOIN_TID = 0;
    public static int STATE_SYNC_ID = 0;
    public static int STATE_CONN_ND = 0;
    public static int STATE_SYNC_OBJ = 1;
    public static int STATE_CONN_PID = 1;
    public static int STATE_CONN_COID = 2;
    public static int STATE_CONN_CHID = 3;
    public static int STATE_CONN_SCOID = 4;
    public static int STATE_CHAN_ID = 0;
    public static int STATE_WAITPG_PID = 0;
    public static int STATE_WAITPG_VADDR = 1;
    public static int STATE_WAITPG_FLAGS = 2;

    /**
     * Get thread tid
     * 
     * @param element
     * @return
     */
    public static int getTid( ITargetDataElement element ) {
        // Returns -1 both for an element that is not a thread and for a thread whose tid entry is
        // missing or not an Integer.
        if( element == null || element.getType( ) != ITargetElement.TYPE_THREAD ) {
            return -1;
        }
        Object o = element.getData( IDataKeyList.threadTid );
        if( o instanceof Integer )
            return ( (Integer)o ).intValue( );
        return -1;
    }

    /**
     * Get thread pid
     * 
     * @param element
     * @return
     */
    public static int getPid( ITargetDataElement element ) {
        if( element == null || element.getType( ) != ITargetElement.TYPE_THREAD )
            return -1;
        // The pid is not stored on the thread element; it is read from the parent element via
        // ProcessHelper.getPid.
        return ProcessHelper.getPid( element.getParent( ) );
    }

    /**
     * Get thread state
     * 
     * @param element
     * @return
     */
    public static int getState( ITargetDataElement element ) {
        if( element == null || element.getType( ) != ITargetElement.TYPE_THREAD )
            return -1;
        Object o = element.getData( IDataKeyList.threadState );
        if( o instanceof Integer )
            return ( (Integer)o ).intValue( );
        return -1;
    }

    /**
     * Get thread blocked information.
     * 
     * @param element
     * @return
     */
    public static String getBlockedInfo( ITargetDataElement element ) {
        // Returns null for a non-thread element but "" for a thread with no String under
        // threadBlocked, so callers can tell the two cases apart.
        if( element == null || element.getType( ) != ITargetElement.TYPE_THREAD )
            return null;
        Object o = element.getData( IDataKeyList.threadBlocked );
        if( o instanceof String )
            return (String)o;
        return ""; //$NON-NLS-1$
    }

    public static Integer[] getBlockedRaw( ITargetDataElement element ) {
        // Same split as getBlockedInfo: null for a non-thread, and a new empty array when the data
        // is absent or not an Integer[].
        if( element == null || element.getType( ) != ITargetElement.TYPE_THREAD )
            return null;
        Object o = element.getData( IDataKeyList.threadBlockedData );
        if( o instanceof Integer[] )
            return (Integer[])o;
        return new Integer[0];
    }

    /**
     * Get thread priority
     * 
     * @param element
     * @return
     */
    public static int getPriority( ITargetDataElement element ) {
        if( element == null || element.getType( ) != ITargetElement.TYPE_THREAD )
            return -1;
        Object o = element.getData( IDataKeyList.threadPriority );
        if( o instanceof Integer )
            return ( (Integer)o ).intValue( );
        return -1;
    }

    /**
     * Get thread scheduling algorithm
     * 
     * @param element
     * @return
     */
    public static int getSchedulingAlg( ITargetDataElement element ) {
        if( element == null || element.getType( ) != ITargetElement.TYPE_THREAD )
            return -1;
        Object obj = element.getData( IDataKeyList.threadPolicy );
        if( obj instanceof Integer )
            return ( (Integer)obj ).intValue( );
        return -1;
    }

    /**
     * Get thread runmask
     * 
     * @param element
     * @return
     */
    public static Integer[] getRunmask( ITargetDataElement element ) {
        if( element == null || element.getType( ) != ITargetElement.TYPE_THREAD )
            return null;
        Object o = element.getData( IDataKeyList.threadRunmask );
        if( o instanceof Integer[] )
            return (Integer[])o;
        return new Integer[0];
    }

    public static Integer[] getInheritedRunmask( ITargetDataElement element ) {
        if( element == null || element.getType( ) != ITargetElement.TYPE_THREAD )
            return null;
        Object o = element.getData( IDataKeyList.threadInheritedRunmask );
        if( o instanceof Integer[] )
            return (Integer[])o;
        return new Integer[0];
    }

    /**
     * Get thread last cpu.
     * 
     * @param element
     * @return
     */
    public static int getLastCPU( ITargetDataElement element ) {
        // Unlike most getters here, a thread with no Integer under threadLastCpu yields 0, not -1;
        // -1 is kept for null or non-thread elements.
        if( element == null || element.getType( ) != ITargetElement.TYPE_THREAD )
            return -1;
        Object o = element.getData( IDataKeyList.threadLastCpu );
        if( o instanceof Integer )
            return ( (Integer)o ).intValue( );
        return 0;
    }

    /**
     * Get thread last channel.
     * 
     * @param element
     * @return
     */
    public static int getLastChannel( ITargetDataElement element ) {
        if( element == null || element.getType( ) != ITargetElement.TYPE_THREAD )
            return -1;
        Object o = element.getData( IDataKeyList.threadLastChannel );
        if( o instanceof Integer )
            return ( (Integer)o ).intValue( );
        return -1;
    }

    /**
     * Get thread cpu-time.
     * 
     * @param element
     * @return
     */
    public static long getCPUTime( ITargetDataElement element ) {
        // A missing CPU time yields 0, while a non-thread yields -1; the value must be stored as a
        // Long, so an Integer entry also falls back to 0.
        if( element == null || element.getType( ) != ITargetElement.TYPE_THREAD )
            return -1;
        Object o = element.getData( IDataKeyList.threadCPUTime );
        if( o instanceof Long )
            return ( (Long)o ).longValue( );
        return 0;
    }

    /**
     * Get thread start-time.
     * 
     * @param element
     * @return
     */
    public static long getStartTime( ITargetDataElement element ) {
        if( element == null || element.getType( ) != ITargetElement.TYPE_THREAD )
            return -1;
        Object o = element.getData( IDataKeyList.threadStartTime );
        if( o instanceof Long )
            return ( (Long)o ).longValue( );
        return 0;
    }

    /**
     * Get thread mapped stack size
     * 
     * @param element
     * @return
     */
    public static long getStackSize( ITargetDataElement element ) {
        // getStackSize reads threadStackMapped and falls back to 0, whereas getVStackSize reads
        // threadStackSize and falls back to -1; getStackComponents depends on that -1.
        if( element == null || element.getType( ) != ITargetElement.TYPE_THREAD )
            return -1;
        Object o = element.getData( IDataKeyList.threadStackMapped );
        if( o instanceof Long )
            return ( (Long)o ).longValue( );
        return 0;
    }

    /**
     * Get thread stack size.
     * 
     * @param element
     * @return
     */
    public static long getVStackSize( ITargetDataElement element ) {
        if( element == null || element.getType( ) != ITargetElement.TYPE_THREAD )
            return -1;
        Object o = element.getData( IDataKeyList.threadStackSize );
        if( o instanceof Long )
            return ( (Long)o ).longValue( );
        return -1;
    }

    /**
     * Get thread stack base.
     * 
     * @param element
     * @return
     */
    public static long getStackBase( ITargetDataElement element ) {
        if( element == null || element.getType( ) != ITargetElement.TYPE_THREAD )
            return -1;
        Object o = element.getData( IDataKeyList.threadStackBase );
        if( o instanceof Long )
            return ( (Long)o ).longValue( );
        return -1;
    }

    public static IProcessMemoryMap[] getStackComponents( ITargetDataElement element ) {
        if( element == null || element.getType( ) != ITargetElement.TYPE_THREAD )
            return null;
        // Both values use -1 to mean missing, and either one being -1 returns an empty array
        // without scanning any maps.
        long base = getStackBase( element );
        long size = getVStackSize( element );
        if( base == -1 || size == -1 )
            return new IProcessMemoryMap[0];
        // The memory maps searched here belong to the thread's parent element.
        return getThreadStack( base, size, ProcessHelper.getMemory( element.getParent( ) ) );
    }

    /**
     * Get thread ip.
     * 
     * @param element
     * @return
     */
    public static long getIP( ITargetDataElement element ) {
        if( element == null || element.getType( ) != ITargetElement.TYPE_THREAD )
            return -1;
        Object o = element.getData( IDataKeyList.threadIp );
        if( o instanceof Long )
            return ( (Long)o ).longValue( );
        return -1;
    }

    /**
     * Get thread sp.
     * 
     * @param element
     * @return
     */
    public static long getSP( ITargetDataElement element ) {
        if( element == null || element.getType( ) != ITargetElement.TYPE_THREAD )
            return -1;
        Object o = element.getData( IDataKeyList.threadSp );
        if( o instanceof Long )
            return ( (Long)o ).longValue( );
        return -1;
    }

    public static long getBlockedSignalMask( ITargetDataElement element ) {
        if( element == null || element.getType( ) != ITargetElement.TYPE_THREAD )
            return -1;
        Object o = element.getData( IDataKeyList.threadSigBlocked );
        if( o instanceof Long )
            return ( (Long)o ).longValue( );
        return -1;
    }

    public static long getPendingSignalMask( ITargetDataElement element ) {
        if( element == null || element.getType( ) != ITargetElement.TYPE_THREAD )
            return -1;
        Object o = element.getData( IDataKeyList.threadSigPending );
        if( o instanceof Long )
            return ( (Long)o ).longValue( );
        return -1;
    }

    /**
     * Collects the contiguous mappings of type 1 starting at base until size is covered.
     * 
     * @param base
     * @param size
     * @param qnxmap
     * @return
     */
    public static IProcessMemoryMap[] getThreadStack( long base, long size, IProcessMemoryMap[] qnxmap ) {
        // The outer loop repeats full passes over qnxmap because the mappings need not be sorted.
        // Each pass appends any qualifying mapping whose start equals crtaddr and then moves
        // crtaddr to its end. Example: base 0x1000, size 0x3000, qnxmap [B at 0x2000 size 0x2000,
        // A at 0x1000 size 0x1000]. Pass one skips B and takes A, giving crtsize 0x1000 and
        // crtaddr 0x2000. Pass two takes B, crtsize reaches 0x3000 and both loops end, giving [A,
        // B].
        List stack = new ArrayList( );
        long crtsize = 0;
        long crtaddr = base;

        while( crtsize < size ) {
            int os = stack.size( );
            for( int i = 0; i < qnxmap.length && crtsize < size; i++ ) {
                IProcessMemoryMap m = qnxmap[i];
                // Only mappings for which QNXMMap.getType returns 1 qualify; the switch ignores
                // all other types.
                switch( QNXMMap.getType( m.getFlags( ) ) ) {
                    case 1:
                        if( m.getVAddr( ) == crtaddr ) {
                            stack.add( m );
                            // The last mapping is added whole, so the summed sizes can exceed
                            // size.
                            crtsize += m.getSize( );
                            // crtaddr only advances while more coverage is still needed.
                            if( crtsize < size ) {
                                crtaddr += m.getSize( );
                            }
                        }
                        break;
                }
            }
            // A pass that added nothing means no qualifying mapping starts at crtaddr, so the
            // partial list collected so far is returned instead of looping forever.
            if( os == stack.size( ) )
                break;
        }
        return (IProcessMemoryMap[])stack.toArray( new IProcessMemoryMap[0] );
    }

    /**
     * Get thread name.
     * 
     * @param element
     * @return
     */
    public static String getThreadName( ITargetDataElement element ) {
        if( element == null || element.getType( ) != ITargetElement.TYPE_THREAD )
            return null;
        // Like getBlockedInfo, this returns null for a non-thread element and "" when no String
        // name is stored.
        Object o = element.getData( IDataKeyList.threadName );
        if( o instanceof String )
            return (String)o;
        return ""; //$NON-NLS-1$
    }

    public static long getLongDelta( ITargetDataElement element, DataKey key ) {
        // There is no null or type check on element here, so any element with a data set for key
        // works. The result is the current sample minus the previous one. It is 0 when there is no
        // data set, no current index or no previous sample. Example: current 500 and previous 320
        // give 180.
        ITargetDataSet dataSet = element.getDataSet( key );
        long cval = 0;
        long pval = 0;
        if( dataSet != null ) {
            IRefreshIndex currentIndex = element.getCurrentIndex( key );
            if( currentIndex != null ) {
                // Stored samples must be non-null Numbers, because they are cast and unboxed
                // without any check.
                Number n = (Number)dataSet.getData( currentIndex );
                cval = n.longValue( );
                IRefreshIndex previousIndex = dataSet.getPreviousIndex( currentIndex );
                if( previousIndex != null ) {
                    n = (Number)dataSet.getData( previousIndex );
                    pval = n.longValue( );
                } else {
                    // With only one sample, pval equals cval, so the delta is 0 rather than the
                    // full value.
                    pval = cval;
                }
            }
        }
        return cval - pval;
    }

    public static long getCPUTimeDelta( ITargetDataElement element ) {
        // Returns -1 for a non-thread element; a thread with no CPU-time data set gets 0 from
        // getLongDelta.
        if( element == null || element.getType( ) != ITargetElement.TYPE_THREAD )
            return -1;
        return getLongDelta(element,IDataKeyList.threadCPUTime );
    }
}
