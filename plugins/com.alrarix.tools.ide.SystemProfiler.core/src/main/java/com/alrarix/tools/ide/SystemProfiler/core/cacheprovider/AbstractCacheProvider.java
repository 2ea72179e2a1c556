/*
 * Builds a per-element cache of trace events for one cycle window; subclasses decide in cacheEvent
 * what each event adds. updateCache stores the key and stride and then calls fillElementCache.
 * That call clears the map, records the window, and feeds each event in the accessor's index range
 * to cacheEvent between startCaching and stopCaching. isValid lets callers reuse the cache while
 * key, window and stride match the last fill. initialize must run first, because filling reads the
 * stored accessor.
 */
package com.alrarix.tools.ide.SystemProfiler.core.cacheprovider;

import com.alrarix.tools.ide.SystemProfiler.core.ITraceElement;
import com.alrarix.tools.ide.SystemProfiler.core.ITraceEventProvider;
import com.alrarix.tools.ide.SystemProfiler.core.TraceEvent;
import com.alrarix.tools.ide.SystemProfiler.core.accessor.AbstractEventAccessor;
import com.alrarix.tools.ide.SystemProfiler.core.accessor.ITraceEventCacheProvider;
import com.alrarix.tools.ide.SystemProfiler.core.parser.SeekBlock;
import com.alrarix.tools.ide.SystemProfiler.core.properties.QLong;

import java.util.ArrayList;
import java.util.WeakHashMap;

import org.eclipse.core.runtime.IProgressMonitor;

public abstract class AbstractCacheProvider implements ITraceEventCacheProvider {

	protected AbstractEventAccessor fEventAccessor;
	protected long fCachedStartCycle;
	protected long fCachedEndCycle;
	/**
	 * Written only by setExtraData; it stays 0 until a recognized extradata arrives, and
	 * isSameCycleStride treats any value up to 1 as exact cycle matching.
	 */
	protected long fEventCycleStride;
	protected Object fExtraKey;

	public void initialize(AbstractEventAccessor eventaccessor,IProgressMonitor monitor) {
		fEventAccessor = eventaccessor;
	}

	public boolean matches(Object extrakey) {
		return true;
	}

	public boolean isValid(long startcycle,long endcycle,Object extradata,Object extrakey) {
		// The key check applies only when both the stored and the given key are non-null.
		if(fExtraKey != null && extrakey != null && fExtraKey.equals(extrakey) == false) return false;
		long eventstride=1;
		// Derives the requested stride as setExtraData does: a QLong gives the window span divided
		// by its getDataLong(1), so 0..1000 with 100 gives 10; an unrecognized type leaves 1.
		if(extradata instanceof QLong)
			eventstride = (endcycle - startcycle) / ((QLong) extradata).getDataLong(1);
		else if(extradata instanceof Long)
			eventstride = ((Long) extradata).longValue();
		else if(extradata instanceof Integer)
			eventstride = ((Integer) extradata).intValue();  

		if(extradata != null) {
			if(eventstride != fEventCycleStride) return false;
			if(fCachedStartCycle == startcycle && fCachedEndCycle == endcycle) return true;
		} else {
			if(fCachedStartCycle == startcycle && fCachedEndCycle == endcycle) return true;
		}
		return false;
	}

	public void updateCache(long startcycle,long endcycle,SeekBlock startSeekBlock,Object extradata,Object extrakey,IProgressMonitor monitor) {
		// Key and stride are stored before filling, so a later isValid with the same arguments
		// returns true.
		setExtraKey(extrakey);
		setExtraData(startcycle,endcycle,extradata);

		fillElementCache(startcycle,endcycle,startSeekBlock);
	}

	public void setExtraKey(Object extrakey) {
		fExtraKey = extrakey;
	}

	public element_cache getElementCacheItem(ITraceElement element) {
		return (element_cache) fCachedElements.get(element);
	}

	public AbstractEventAccessor getEventAccessor() {
		return fEventAccessor;
	}
	
	protected WeakHashMap fCachedElements = new WeakHashMap();

	public class element_cache {
		public ArrayList list;
	}
	
	/*======================= Cache Mechanism ======================= */
	protected element_cache getElementCache(ITraceElement element) {
		// Creates the entry on first use; its list starts null, so the subclass filling it must
		// assign one.
		element_cache ecache = (element_cache) fCachedElements.get(element);
		if(ecache == null) {
			ecache = new element_cache();
			fCachedElements.put(element,ecache);
		}
		return ecache;
	}

	//Automatically reload the cache once wiped out
	public boolean autoReloadSupported() {
		return true;
	}

	public void startCaching(long startCycle,long endCycle) {
		fCachedElements.clear();
		fCachedStartCycle = startCycle;
		fCachedEndCycle = endCycle;
	}
	public abstract void cacheEvent(TraceEvent ev);
	public void stopCaching() { }

	protected void fillElementCache(long startCycle,long endCycle,SeekBlock startSeekBlock) {
		startCaching(startCycle,endCycle);
		long endindex,index;
		// If the accessor cannot report its index range, the method returns with the map already
		// cleared and stopCaching not called.
		try {
			endindex = fEventAccessor.getEndIndex();
			index = fEventAccessor.getStartIndex();
		} catch (Exception e) { return; }
		
		ITraceEventProvider provider = fEventAccessor.getEventProvider();
		// Both ends are inclusive, so a range of 5 to 7 passes three events to cacheEvent.
		for(;index <= endindex;index++) {
			TraceEvent ev = provider.getEventByIndex(index);
			cacheEvent(ev);
		}
		stopCaching();
	}

	public void setExtraData(long startcycle,long endcycle,Object extradata) {
		if(extradata != null) {
			if(extradata instanceof QLong) {
				fEventCycleStride = (endcycle - startcycle) / ((QLong) extradata).getDataLong(1);
			} else if(extradata instanceof Long) {
				fEventCycleStride = ((Long) extradata).longValue();
			} else if(extradata instanceof Integer) {
				fEventCycleStride = ((Integer) extradata).intValue();  
			}
		}
	}

	public boolean isSameCycleStride(long cycle,long cycle2) {
		// Cycles match when they fall in the same stride bucket: with stride 10, 23 and 29 both
		// give bucket 2 and match, while 29 and 30 give 2 and 3 and do not.
		if(fEventCycleStride <= 1) {
			if(cycle == cycle2) return true;
			return false;
		}
		long bucket1 = (cycle / fEventCycleStride);
		long bucket2 = (cycle2 / fEventCycleStride);
		if(bucket1 == bucket2) return true;
		return false;
	}

}
