/*
 * Finds, within one requested cycle window, the spans during which a thread's class-4/id-1 events
 * carry bit 4 in the flags word, and keeps them as CriticalRange objects. initialize must run
 * first, because it supplies the accessor whose event provider updateCache reads. updateCache
 * records the window, clears both lists and walks the window's events. For each owner it opens at
 * most one range at a time, closes it at that owner's first event without the bit, and gives any
 * range still open the window's end cycle. isValid reports whether a window equals the cached one,
 * and getCriticalEvents iterates the ranges built by the last update.
 */
package com.alrarix.tools.ide.SystemProfiler.aps.core;

import com.alrarix.tools.ide.SystemProfiler.core.ITraceEventProvider;
import com.alrarix.tools.ide.SystemProfiler.core.TraceEvent;
import com.alrarix.tools.ide.SystemProfiler.core.accessor.AbstractEventAccessor;
import com.alrarix.tools.ide.SystemProfiler.core.accessor.ITraceEventCacheProvider;
import com.alrarix.tools.ide.SystemProfiler.core.parser.SeekBlock;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.eclipse.core.runtime.IProgressMonitor;

public class PartitionChangeCacheProvider implements ITraceEventCacheProvider {
    /**
     * Cycle span tied to a partition id; updateCache writes fEndCycle directly instead of using
     * the setter.
     */
    public class PartitionRange {
        long fStartCycle;
        long fEndCycle;
        int fPartitionId;
        
        public void setStartCycle(long cycle) {
            fStartCycle = cycle;
        }
        public long getStartCycle() {
            return fStartCycle;
        }
        public void setEndCycle(long end) {
            fEndCycle = end;
        }
        public long getEndCycle() {
            return fEndCycle;
        }
        public int getPartitionID() {
            return fPartitionId;
        }
    }
    /**
     * Span of one owner's critical run: start cycle and partition id come from the event that
     * opened it, end cycle from the event that closed it or from the window end.
     */
    public class CriticalRange {
        long fStartCycle;
        long fEndCycle;
        int fPartitionId;
        
        public void setStartCycle(long cycle) {
            fStartCycle = cycle;
        }
        public long getStartCycle() {
            return fStartCycle;
        }
        public void setEndCycle(long end) {
            fEndCycle = end;
        }
        public long getEndCycle() {
            return fEndCycle;
        }
        public int getPartitionID() {
            return fPartitionId;
        }
    }
    
	/**
	 * Both lists are cleared and rebuilt on every updateCache, so iterators from an earlier call
	 * see the lists as they are now.
	 */
	ArrayList fPartitionChangeList = new ArrayList();
	ArrayList fCriticalRangeList = new ArrayList();
	/**
	 * Window of the last updateCache. Both start at 0, so before any update a query for window
	 * 0..0 already counts as valid.
	 */
	long fLastStartCycle;
	long fLastEndCycle;
    AbstractEventAccessor fEventAccessor;
	
	public void initialize(AbstractEventAccessor eventAccessor, IProgressMonitor monitor) {
	    fEventAccessor = eventAccessor;
	}
	
	public boolean autoReloadSupported() {
		return false;
	}

	public void cacheEvent(TraceEvent event) {
	    
	}
	
	public boolean isValid(long startcycle, long endcycle, Object extradata,
			Object extrakey) {
	    // Needs an exact match: a window lying inside the cached one still returns false.
	    if (fLastStartCycle == startcycle && fLastEndCycle == endcycle) {
	        return true;
	    }
		return false;
	}
	
	public boolean matches(Object extrakey) {
		return false;
	}
	
	public Iterator getCriticalEvents() {
	    return fCriticalRangeList.iterator();
	}

	public void setExtraData(long startcycle, long encycle, Object extraData) {
	}
	
	public void startCaching(long startCycle, long endCycle) {
	}
	
	public void stopCaching() {

	}

	public void updateCache(long startcycle, long endcycle,
			SeekBlock startSeekBlock, Object extradata, Object extrakey,
            IProgressMonitor monitor) {
	    fLastStartCycle = startcycle;
	    fLastEndCycle = endcycle;
		fPartitionChangeList.clear();
		fCriticalRangeList.clear();
		ITraceEventProvider provider = fEventAccessor.getEventProvider();
		Iterator it = provider.iterator(fLastStartCycle, fLastEndCycle);
		// One slot per CPU reported by the provider.
		PartitionRange[] lastPartitionRange = new PartitionRange[provider.getCPUCount()];
		
		// Maps an owner to its open range, so each owner has at most one pending range.
		HashMap pendingCriticals = new HashMap();
		while (it.hasNext()) {
			TraceEvent ev = (TraceEvent) it.next();
			if (ev.getClassId() == 4) {
			    switch (ev.getEventId()) {
			    case 1:
			        // The length check guards the reads at offsets 16 and 20; shorter events are
			        // skipped.
			        if (ev.getDataLength() >= 24) {
			            // partition id at offset 16, thread flags at offset 20
    			        int id = ev.getDataInt(16);
    			        int flags = ev.getDataInt(20);
    			        // flag 4 marks a thread running critical; a cleared flag ends its range
    			        if ((flags & 4) == 0) {
    			            // The range is removed from the pending map, so a later flagged event
    			            // opens a new range. Example: flagged events at cycles 100 and 150, an
    			            // unflagged one at 200 and a flagged one at 300 give the ranges
    			            // 100–200 and 300–window end.
    			            CriticalRange range = (CriticalRange)pendingCriticals.remove(ev.getOwner());
    			            if (range != null) {
    			                range.fEndCycle = ev.getCycle();
    			            }
    			            continue;
    			        }
    			        CriticalRange range = (CriticalRange)pendingCriticals.get(ev.getOwner());
    			        // A flagged event for an owner whose range is already open leaves that
    			        // range alone, so the start stays at the first flagged cycle.
    			        if (range == null) {
        			        range = new CriticalRange();
        			        fCriticalRangeList.add(range);
        			        range.fStartCycle = ev.getCycle();
        			        range.fPartitionId = id;
        			        pendingCriticals.put(ev.getOwner(), range);
    			        }
			        }
			        continue;
			    }
			}
		}
		for (int i = 0; i < lastPartitionRange.length; i++) {
			if (lastPartitionRange[i] != null) {
				lastPartitionRange[i].fEndCycle = endcycle;
				lastPartitionRange[i] = null;
			}
		}
		// close the critical ranges still open at the end of the window
		it = pendingCriticals.values().iterator();
		while (it.hasNext()) {
		    CriticalRange range = (CriticalRange)it.next();
		    range.fEndCycle = endcycle;
		}
	}
}
