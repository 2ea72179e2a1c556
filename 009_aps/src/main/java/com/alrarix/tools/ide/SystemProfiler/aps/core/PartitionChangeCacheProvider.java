/*
 * Builds, for one cycle range at a time, a list of per-owner critical ranges from the trace's
 * events. initialize must run before updateCache, which takes the event provider from the stored
 * accessor. updateCache rescans the range and rebuilds the list, and getCriticalEvents iterates
 * the result. isValid lets a caller skip the rescan when the range equals the last one scanned.
 * The caching callbacks and setExtraData do nothing, so the list changes only through updateCache.
 */
package com.alrarix.tools.ide.SystemProfiler.aps.core;

import com.alrarix.tools.ide.SystemProfiler.core.ITraceEventProvider;
import com.alrarix.tools.ide.SystemProfiler.core.TraceEvent;
import com.alrarix.tools.ide.SystemProfiler.core.accessor.AbstractEventAccessor;
import com.alrarix.tools.ide.SystemProfiler.core.accessor.ITraceEventCacheProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Collects the critical ranges of thread events within a cycle range.
 */
public class PartitionChangeCacheProvider implements ITraceEventCacheProvider {
    public class PartitionRange {
        long fStartCycle;
        long fEndCycle;
        int fPartitionId;
        /**
         * @param startCycle
         *            The startCycle to set.
         */
        public void setStartCycle(long startCycle) {
            this.fStartCycle = startCycle;
        }
        /**
         * @return Returns the startCycle.
         */
        public long getStartCycle() {
            return fStartCycle;
        }
        /**
         * @param endCycle
         *            The endCycle to set.
         */
        public void setEndCycle(long endCycle) {
            this.fEndCycle = endCycle;
        }
        /**
         * @return Returns the endCycle.
         */
        public long getEndCycle() {
            return fEndCycle;
        }
        public int getPartitionID() {
        	return fPartitionId;
        }
    }
    
    /**
     * One critical span of one owner, with the id read from its opening event at data offset 16.
     * updateCache writes these fields directly rather than through the setters.
     */
    public class CriticalRange {
        long fStartCycle;
        long fEndCycle;
        int fPartitionId;
        /**
         * @param startCycle
         *            The startCycle to set.
         */
        public void setStartCycle(long startCycle) {
            this.fStartCycle = startCycle;
        }
        /**
         * @return Returns the startCycle.
         */
        public long getStartCycle() {
            return fStartCycle;
        }
        /**
         * @param endCycle
         *            The endCycle to set.
         */
        public void setEndCycle(long endCycle) {
            this.fEndCycle = endCycle;
        }
        /**
         * @return Returns the endCycle.
         */
        public long getEndCycle() {
            return fEndCycle;
        }
        public int getPartitionID() {
        	return fPartitionId;
        }
    }

    AbstractEventAccessor fEventAccessor;
    ArrayList fPartitionChangeList = new ArrayList();
    ArrayList fCriticalRangeList = new ArrayList();
    /**
     * Cycle range of the last updateCache call. Both start at 0, so before any update isValid is
     * true only for the range 0 to 0.
     */
    long fLastStartCycle, fLastEndCycle;

    public void initialize(AbstractEventAccessor eventAccessor, IProgressMonitor monitor) {
        fEventAccessor = eventAccessor;
    }    
    

    public boolean autoReloadSupported() {
        return false;
    }

    /**
     * Extra data and key are ignored. True means the list from the last updateCache covers exactly
     * this range.
     */
    public boolean isValid(long startcycle, long endcycle, Object extradata, Object extrakey) {
        if (fLastStartCycle == startcycle && fLastEndCycle == endcycle) {
            return true;
        }
        return false;
    }    
    
    public boolean matches(Object extrakey) {
        return false;
    }
    
    public void setExtraData(long startcycle, long encycle, Object extraData) {    
    }
    
    /**
     * Clears and refills the list in one pass, so it only ever holds ranges for the latest
     * requested range.
     */
    public void updateCache(long startcycle, long endcycle, Object extradata, Object extrakey, IProgressMonitor monitor) {
        fLastStartCycle = startcycle;
        fLastEndCycle = endcycle;
        fPartitionChangeList.clear();
        fCriticalRangeList.clear();
        
        ITraceEventProvider provider = fEventAccessor.getEventProvider();
        PartitionRange[] lastPartitionRange = new PartitionRange[provider.getCPUCount()];
        // Maps each owner to its open range, so an owner has at most one open range at a time.
        HashMap pendingCriticals = new HashMap();
        Iterator it = provider.iterator(fLastStartCycle, fLastEndCycle);
        for (; it.hasNext();) {
            TraceEvent ev = (TraceEvent) it.next();
            
            // The 24-byte minimum guarantees that the id and flags ints at offsets 16 and 20 are
            // present.
            if (ev.getClassId() == 0x04 && ev.getEventId() == 0x01 &&
                    ev.getDataLength() >= 24) {
                int id = ev.getDataInt(16);
                int flags = ev.getDataInt(20);
                // The bit masked by 4 opens a range, and a repeated set bit while one is open is
                // ignored. Example: an owner's events at cycles 100 (set), 150 (set) and 200
                // (clear) give one range from 100 to 200, carrying the id from cycle 100.
                if ((flags & 4) != 0) {
                    CriticalRange range = (CriticalRange) pendingCriticals.get(ev.getOwner());
                    if (range == null) {
                        range = new CriticalRange();
                        fCriticalRangeList.add(range);
                        range.fStartCycle = ev.getCycle();
                        range.fPartitionId = id;
                        pendingCriticals.put(ev.getOwner(), range);
                    }                    
                } else {
                    // A qualifying event without the bit closes the owner's open range, if there
                    // is one.
                    CriticalRange range = (CriticalRange) pendingCriticals.remove(ev.getOwner());
                    if (range != null) {
                        range.fEndCycle = ev.getCycle();
                    }                    
                }                
            }
        }

        for (int i = 0;i < lastPartitionRange.length;i++) {
            if (lastPartitionRange[i] != null) {
                lastPartitionRange[i].fEndCycle = endcycle;
                lastPartitionRange[i] = null;
            }
        }
        // Ranges still open after the scan end at the requested end cycle. For example, a range
        // opened at 900 in a scan to 1000 ends at 1000.
        for (it = pendingCriticals.values().iterator();it.hasNext();) {
            CriticalRange range = (CriticalRange) it.next();
            range.fEndCycle = endcycle;
        }
    }
    
    public void startCaching(long startCycle, long endCycle) {
    }

    public void cacheEvent(TraceEvent event) {
    }

    public void stopCaching() {
    }

    /**
     * Ranges appear in the order their opening events were met during the scan.
     */
    public Iterator getCriticalEvents() {
        return fCriticalRangeList.iterator();
    }   
}
