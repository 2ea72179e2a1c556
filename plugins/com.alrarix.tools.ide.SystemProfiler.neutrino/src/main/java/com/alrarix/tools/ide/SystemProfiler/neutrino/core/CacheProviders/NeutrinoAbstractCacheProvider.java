/*
 * Fills per-trace-element caches for a cycle range by passing every event of an event accessor to
 * a subclass's cacheEvent. updateCache stores the extra key and the cycle stride first.
 * fillElementCache then calls startCaching, feeds the events from the accessor's start index
 * through its end index, and calls stopCaching. isValid lets callers reuse the caches when the
 * request's key, stride and range match what was last filled, and isSameCycleStride lets
 * subclasses group cycles by that stride.
 */
package com.alrarix.tools.ide.SystemProfiler.neutrino.core.CacheProviders;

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

abstract public class NeutrinoAbstractCacheProvider implements
		ITraceEventCacheProvider {
	/**
	 * Holds the cached items of one trace element over the cached range.
	 */
	public class element_cache {
		public ArrayList list;

	}

	protected AbstractEventAccessor fEventAccessor;

	/**
	 * Caches are keyed weakly by trace element, so an entry can disappear once its element is no
	 * longer strongly referenced; getElementCache then makes a new empty one.
	 */
	protected WeakHashMap/* <ITraceElement, element_cache> */fCachedElements;

	protected long fCachedStartCycle;

	protected long fCachedEndCycle;

	/**
	 * Cycles per bucket. Only setExtraData changes it, so a null or unrecognised extraData keeps
	 * the previous stride.
	 */
	protected long fEventCycleStride;

	protected Object fExtraKey;

	public NeutrinoAbstractCacheProvider() {
		fCachedElements = new WeakHashMap();
	}

	public void initialize(AbstractEventAccessor eventAccessor,
			IProgressMonitor monitor) {
		fEventAccessor = eventAccessor;
	}

	public boolean matches(Object element) {
		return true;
	}

	/**
	 * The key check fails only when both keys are non-null and unequal. The stride is compared
	 * only when extraData is non-null, and a non-null extraData of any other type counts as stride
	 * 1.
	 */
	public boolean isValid(long cycle, long to, Object extraData, Object extraKey) {
		if (fExtraKey != null && extraKey != null
				&& !fExtraKey.equals(extraKey))
			return false;
		long eventStride = 1;
		if (extraData instanceof QLong) {
			QLong qlArg = ((QLong) extraData);
			long totalNormalizeUnits = qlArg.getDataLong(1);
			// Uses the same formula as setExtraData, so both sides agree: cycle 0, to 1000 and 10
			// units give stride 100 by integer division.
			eventStride = (to - cycle) / totalNormalizeUnits;
		} else if (extraData instanceof Long) {
			eventStride = ((Long) extraData).longValue();
		} else if (extraData instanceof Integer) {
			eventStride = ((Integer) extraData).longValue();
		}
		if (extraData != null) {
			return eventStride == fEventCycleStride
					&& fCachedStartCycle == cycle && fCachedEndCycle == to;
		} else {
			return fCachedStartCycle == cycle && fCachedEndCycle == to;
		}
	}

	public void setExtraKey(Object s) {
		fExtraKey = s;
	}

	/**
	 * Key and stride are set before filling because subclasses size their slices from
	 * fEventCycleStride in startCaching.
	 */
	public void updateCache(long cycle, long to, Object extraData, Object extraKey,
			IProgressMonitor monitor) {
		setExtraKey(extraKey);
		setExtraData(cycle, to, extraData);
		fillElementCache(cycle, to);
	}

	public void updateCache(long cycle, long to, SeekBlock startSeekBlock, Object extraData, Object extraKey,
			IProgressMonitor monitor) {
		updateCache(cycle, to, extraData, extraKey, monitor);
	}

	public element_cache getElementCacheItem(ITraceElement element) {
		return (element_cache) fCachedElements.get(element);
	}

	public AbstractEventAccessor getEventAccessor() {
		return fEventAccessor;
	}

	/**
	 * Unlike getElementCacheItem, which returns null for an unknown element, this creates and
	 * stores an empty cache whose list is still null.
	 */
	protected element_cache getElementCache(ITraceElement element) {
		element_cache cache = (element_cache) fCachedElements.get(element);
		if (cache == null) {
			cache = new element_cache();
			fCachedElements.put(element, cache);
		}
		return cache;
	}

	public boolean autoReloadSupported() {
		return true;
	}

	public void startCaching(long startCycle, long endCycle) {
		fCachedElements.clear();
		fCachedStartCycle = startCycle;
		fCachedEndCycle = endCycle;
	}

	abstract public void cacheEvent(TraceEvent event);

	public void stopCaching() {
	}

	protected void fillElementCache(long cycle, long to) {
		startCaching(cycle, to);
		long eArrayEnd, eArrayCursor;
		
		try {
			eArrayEnd = fEventAccessor.getEndIndex();
			eArrayCursor = fEventAccessor.getStartIndex();
		} catch(Exception e) {
			// If the index range cannot be read, the caches stay cleared, the cached range is
			// reset to an empty one so no request matches it, and stopCaching is not called.
			fCachedStartCycle = Long.MAX_VALUE;
			fCachedEndCycle = Long.MIN_VALUE;
			return;
		}
			
		ITraceEventProvider provider = fEventAccessor.getEventProvider();
		// The end index is inclusive.
		for ( ; eArrayCursor <= eArrayEnd; eArrayCursor++) {
			cacheEvent(provider.getEventByIndex(eArrayCursor));
		}
		stopCaching();
	}

	public void setExtraData(long startCycle, long endCycle, Object extraData) {
		if (extraData != null) {
			if (extraData instanceof QLong) {
				QLong qlArg = ((QLong) extraData);
				long totalNormalizeUnits = qlArg.getDataLong(1);
				fEventCycleStride = (endCycle - startCycle)
						/ totalNormalizeUnits;
			} else if (extraData instanceof Long) {
				fEventCycleStride = ((Long) extraData).longValue();
			} else if (extraData instanceof Integer) {
				fEventCycleStride = ((Integer) extraData).longValue();
			}
		}
	}

	/**
	 * Buckets are counted from cycle 0, not from the cached start. With stride 100, cycles 250 and
	 * 299 match but 299 and 300 do not. A stride of 0 or 1 requires equal cycles.
	 */
	protected boolean isSameCycleStride(long cycle1, long cycle2) {
		if (fEventCycleStride <= 1) {
			if (cycle1 == cycle2)
				return true;
		} else {
			if (cycle1 / fEventCycleStride == cycle2 / fEventCycleStride)
				return true;
		}
		return false;
	}

}
