/*
 * Builds a per-element cache of trace events over a cycle range, as a base for concrete providers.
 * updateCache stores the stride taken from extradata, then fillElementCache runs startCaching
 * (clearing the element map and recording the range), passes each in-range event from the accessor
 * to the subclass's cacheEvent, and finishes with stopCaching. isValid compares a later request
 * against the stored range and stride to decide whether the cache can be reused. While
 * ProfilingManager is profiling, isValid, startCaching and fillElementCache record entry and exit.
 */
package com.alrarix.tools.ide.SystemProfiler.neutrino.core.CacheProviders;

import com.alrarix.tools.ide.SystemProfiler.core.ITraceElement;
import com.alrarix.tools.ide.SystemProfiler.core.TraceEvent;
import com.alrarix.tools.ide.SystemProfiler.core.accessor.AbstractEventAccessor;
import com.alrarix.tools.ide.SystemProfiler.core.accessor.ITraceEventCacheProvider;
import com.alrarix.tools.ide.SystemProfiler.core.profiling.ProfilingManager;

import java.util.ArrayList;
import java.util.WeakHashMap;

import org.eclipse.core.runtime.IProgressMonitor;

public abstract class NeutrinoAbstractCacheProvider implements ITraceEventCacheProvider {
	protected AbstractEventAccessor fEventAccessor;
	protected long	fCachedStartCycle;
	protected long	fCachedEndCycle;
	/**
	 * Width in cycles of the slots used by isSameCycleStride. It stays 0 until setExtraData
	 * receives a Long or Integer, and a value of 0 or 1 turns slot merging off.
	 */
	protected long fEventCycleStride;
	public NeutrinoAbstractCacheProvider() {
	}

	public void initialize(AbstractEventAccessor accessor,
			IProgressMonitor monitor) {
		fEventAccessor = accessor;
	}

	public boolean matches(Object extrakey) {
		return true;
	}

	/**
	 * A numeric extradata must also match the stored stride, while any other extradata checks only
	 * the range. Example: a cache of 100..200 with stride 10 gives true for (100, 200, Integer
	 * 10), false for Integer 5, and true for a String.
	 */
	public boolean isValid(long startcycle, long endcycle, Object extradata, Object extrakey) {
		if (ProfilingManager.getProfilingManager().isProfiling())
			ProfilingManager.getProfilingManager().recordEntry(this,
					ProfilingManager.getMethodId(this, METHOD_NAME_isValid, METHOD_PARAMETERS_isValid));
		Long eventstride = null;
		if (extradata instanceof Long) {
			eventstride = (Long)extradata;
		}
		else if (extradata instanceof Integer) {
			eventstride = new Long(((Integer)extradata).longValue());
		}

		if (eventstride != null) {
			if (ProfilingManager.getProfilingManager().isProfiling())
				ProfilingManager.getProfilingManager().recordExit(this,
						ProfilingManager.getMethodId(this, METHOD_NAME_isValid, METHOD_PARAMETERS_isValid));
			return ((eventstride.longValue() == fEventCycleStride)
						&& (fCachedStartCycle == startcycle) && (fCachedEndCycle == endcycle));
		}
		else {
			if (ProfilingManager.getProfilingManager().isProfiling())
				ProfilingManager.getProfilingManager().recordExit(this,
						ProfilingManager.getMethodId(this, METHOD_NAME_isValid, METHOD_PARAMETERS_isValid));
			return (((fCachedStartCycle == startcycle) && (fCachedEndCycle == endcycle)));
		}
	}

	/**
	 * The stride has to be set before filling because subclasses call isSameCycleStride while
	 * caching.
	 */
	public void updateCache(long startcycle, long endcycle, Object extradata, Object extrakey, IProgressMonitor monitor) {
		setExtraData(extradata);
		fillElementCache(startcycle, endcycle);
	}

	public class element_cache {
		public ArrayList list;
	}

	public element_cache getElementCacheItem(ITraceElement element) {
		return (element_cache)fCachedElements.get(element);
	}

	/**
	 * Keyed by trace element, with a value type chosen by the subclass: element_cache for most,
	 * InitialState for the initial-state provider. Because this is a WeakHashMap, an entry can
	 * vanish once its element is no longer strongly reachable.
	 */
	protected WeakHashMap fCachedElements = new WeakHashMap();

	private static final String METHOD_NAME_isValid = "isValid";
	private static final Class[] METHOD_PARAMETERS_isValid = new Class[] { long.class, long.class, Object.class, Object.class };
	private static final String METHOD_NAME_fillElementCache = "fillElementCache";
	private static final Class[] METHOD_PARAMETERS_fillElementCache = new Class[] { long.class, long.class };
	private static final String METHOD_NAME_startCaching = "startCaching";
	private static final Class[] METHOD_PARAMETERS_startCaching = new Class[] { long.class, long.class };
	private static final String METHOD_NAME_stopCaching = "stopCaching";

	/**
	 * Creates the entry on first use, unlike getElementCacheItem, which returns null. The new
	 * entry's list stays null until a subclass assigns one.
	 */
	protected element_cache getElementCache(ITraceElement element) {
		element_cache ecache = (element_cache)fCachedElements.get(element);
		if (ecache == null) {
			ecache = new element_cache();
			fCachedElements.put(element, ecache);
		}
		return ecache;
	}

	public boolean autoReloadSupported() {
		return true;
	}

	public void startCaching(long startCycle, long endCycle) {
		if (ProfilingManager.getProfilingManager().isProfiling())
			ProfilingManager.getProfilingManager().recordEntry(this,
					ProfilingManager.getMethodId(this, METHOD_NAME_startCaching, METHOD_PARAMETERS_startCaching));
		fCachedElements.clear();
		fCachedStartCycle = startCycle;
		fCachedEndCycle = endCycle;
		if (ProfilingManager.getProfilingManager().isProfiling())
			ProfilingManager.getProfilingManager().recordExit(this,
					ProfilingManager.getMethodId(this, METHOD_NAME_startCaching, METHOD_PARAMETERS_startCaching));
	}
	public abstract void cacheEvent(TraceEvent event);

	public void stopCaching() {
	}

	protected void fillElementCache(long startCycle, long endCycle) {
		if (ProfilingManager.getProfilingManager().isProfiling())
			ProfilingManager.getProfilingManager().recordEntry(this,
					ProfilingManager.getMethodId(this, METHOD_NAME_fillElementCache, METHOD_PARAMETERS_fillElementCache));
		startCaching(startCycle, endCycle);
		long endindex = fEventAccessor.getTotalEvents();
		TraceEvent	ev;
		// Events are read from index 0 and assumed to be in cycle order. Earlier events are
		// skipped, and the walk ends at the first event past the range, a null event or a failed
		// read. Example: with range 100..200 and cycles 90, 150, 210, 90 is skipped, 150 is cached
		// and 210 stops the loop.
		for (long index = 0; index < endindex; index++) {
			try {
				ev = fEventAccessor.getEventByIndex(index);
			} catch (Exception e) {
				ev = null;
			}
			if ((ev == null) || (ev.cycle > fCachedEndCycle))
				break;
			if (ev.cycle < fCachedStartCycle) {
				continue;
			}

			cacheEvent(ev);
		}
		stopCaching();
		if (ProfilingManager.getProfilingManager().isProfiling())
			ProfilingManager.getProfilingManager().recordExit(this,
					ProfilingManager.getMethodId(this, METHOD_NAME_fillElementCache, METHOD_PARAMETERS_fillElementCache));
	}

	/**
	 * Null or non-numeric extradata leaves the previous stride in place.
	 */
	public void setExtraData(Object extradata) {
		Long eventstride = null;
		if (extradata instanceof Long) {
			eventstride = (Long)extradata;
		}
		else if (extradata instanceof Integer) {
			eventstride = new Long(((Integer)extradata).longValue());
		}
		if (eventstride != null) {
			fEventCycleStride = eventstride.longValue();
		}
	}

	/**
	 * Slots start at fCachedStartCycle. Example: with start 100 and stride 10 the slots are
	 * [100,110), [110,120) and so on, so 103 and 109 share a slot while 109 and 110 do not. A
	 * cycle outside every slot starting below fCachedEndCycle gives false.
	 */
	protected boolean isSameCycleStride(long cycle, long cycle2) {
		if (fEventCycleStride <= 1) {
			return false;
		}
		// Check whether both cycles fall into the same stride-sized slot
		// of the cached range.
		for (long i = fCachedStartCycle; i < fCachedEndCycle; i+=fEventCycleStride) {
			if ((cycle >= i) && (cycle < (i + fEventCycleStride)) &&
				(cycle2 >= i) && (cycle2 < (i + fEventCycleStride))) {
				return true;
			}
		}
		return false;
	}

}
