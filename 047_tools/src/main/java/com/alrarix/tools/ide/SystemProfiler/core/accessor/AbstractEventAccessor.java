package com.alrarix.tools.ide.SystemProfiler.core.accessor;

import com.alrarix.tools.ide.SystemProfiler.core.ITraceElement;
import com.alrarix.tools.ide.SystemProfiler.core.ITraceEventProvider;
import com.alrarix.tools.ide.SystemProfiler.core.SystemProfilerCorePlugin;
import com.alrarix.tools.ide.SystemProfiler.core.TraceEvent;
import com.alrarix.tools.ide.SystemProfiler.core.TraceUtil;
import com.alrarix.tools.ide.SystemProfiler.core.filters.ITraceEventFilter;
import com.alrarix.tools.ide.SystemProfiler.core.filters.ITraceFilter;
import com.alrarix.tools.ide.SystemProfiler.core.parser.TraceEventIterator;
import com.alrarix.tools.ide.SystemProfiler.core.profiling.ProfilingManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.NoSuchElementException;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * @brief This is the base class used to access any kind of event.
 * 
 * This class provides the access to any kind of event. It supports filtering of
 * such events. It transforms iterator calls into calls to the data provider
 * (@see com.alrarix.tools.ide.SystemProfiler.core.ITraceEventProvider).
 * 
 * Cycles and indexes are provided as the abstraction used in data and filter
 * access.
 * 
 */
public abstract class AbstractEventAccessor {
	/** This holds the cached starting event */
	protected TraceEvent startEvent;
	/** This holds the cached ending event */
	protected TraceEvent endEvent;
	/** This holds the event provider */
	protected ITraceEventProvider eventProvider;
	/** This holds the event filter (currently unused) */

	protected ITraceEventFilter eventFilter;

	/** This holds all the listeners in a list */
	protected ArrayList listeners;

	/**
	 * This constructor initializes all internal variables to null, forcing an
	 * NPE when used prior to being initialized.
	 */
	public AbstractEventAccessor() {
		startEvent = null;
		endEvent = null;
		eventProvider = null;
		eventFilter = null;
	}

	/**
	 * @brief This method initializes the accessor so it is usable.
	 * @param provider
	 *            The provider that is used for determining events cycles.
	 * 
	 * This method gets the starting and ending cycle from the provider and
	 * forces an initialize with those two values.
	 */
	public void initialize(ITraceEventProvider provider) {
		ProfilingManager profileManager = ProfilingManager.getProfilingManager();
		if (profileManager.isProfiling()) {
			profileManager.recordEntry(this, profileManager.getMethodId(this, METHOD_NAME_initialize,
																		METHOD_PARAMETERS_initialize));
		}
		// The full provider range is requested; setCycles then clamps the end to getEndCycle() -
		// 1.
		initialize(provider, provider.getStartCycle(), provider.getEndCycle());
		if (profileManager.isProfiling()) {
			profileManager.recordExit(this, profileManager.getMethodId(this, METHOD_NAME_initialize,
																		METHOD_PARAMETERS_initialize));
		}
	}

	/**
	 * @brief This method initializes the object to be usable.
	 * @param startCycle
	 *            This is the starting cycle the user wants.
	 * @param endCycle
	 *            This is the ending cycle the user wants.
	 * 
	 * This is the advance initializer call. This function allows for the
	 * accessor to be dealing only with a portion of the trace. The provided
	 * range is truncated to the provider's range. The cycles are set last in
	 * the initializer in order to generate the events via the function calls
	 * contained in setCycles() method.
	 */
	public void initialize(ITraceEventProvider provider, long startCycle, long endCycle) {
		ProfilingManager profileManager = ProfilingManager.getProfilingManager();
		if (profileManager.isProfiling()) {
			profileManager.recordEntry(this, profileManager.getMethodId(this, METHOD_NAME_initialize));
		}
		// The listener list is created here, not in the constructor. addListener before initialize
		// fails, and re-initializing drops all listeners added earlier.
		listeners = new ArrayList(1);
		eventProvider = provider;
		// setCycles must come last because it reads eventProvider and notifies listeners.
		setCycles(startCycle, endCycle);
		if (profileManager.isProfiling()) {
			profileManager.recordExit(this, profileManager.getMethodId(this, METHOD_NAME_initialize));
		}
	}

	/**
	 * @brief This function adds a listener to the listener list.
	 * @param listener
	 *            This is the listener to add to the list
	 * 
	 * The listener is added by this function and is notified at every display
	 * range change.
	 */
	public void addListener(IEventAccessorListener listener) {
		ProfilingManager profileManager = ProfilingManager.getProfilingManager();
		if (profileManager.isProfiling()) {
			profileManager.recordEntry(this, profileManager.getMethodId(this, METHOD_NAME_addListener,
																		METHOD_PARAMETERS_addListener));
		}
		listeners.add(listener);
		if (profileManager.isProfiling()) {
			profileManager.recordExit(this, profileManager.getMethodId(this, METHOD_NAME_addListener,
																		METHOD_PARAMETERS_addListener));
		}
	}

	/**
	 * @brief This function removes a listener from the listener list.
	 * @param listener
	 *            This is the listener to remove from the list
	 * 
	 * @seealso addListener()
	 */
	public void removeListener(IEventAccessorListener listener) {
		ProfilingManager profileManager = ProfilingManager.getProfilingManager();
		if (profileManager.isProfiling()) {
			profileManager.recordEntry(this, profileManager.getMethodId(this, METHOD_NAME_removeListener,
																		METHOD_PARAMETERS_removeListener));
		}
		listeners.remove(listener);
		if (profileManager.isProfiling()) {
			profileManager.recordExit(this, profileManager.getMethodId(this, METHOD_NAME_removeListener,
																		METHOD_PARAMETERS_removeListener));
		}
	}

	/**
	 * @brief This function retreives the current assigned trace event provider.
	 * @return ITraceEventProvider is the assigned trace provider.
	 */
	public ITraceEventProvider getEventProvider() {
		return eventProvider;
	}

	/**
	 * @brief This function retreives the current assigned trace filiter.
	 * @return ITraceEventFilter is the assigned trace filiter
	 */
	public ITraceEventFilter getFilter() {
		return eventFilter;
	}

	/**
	 * @brief This function assigns the new trace filiter
	 * @param filter
	 *            is the filter to apply to the new events with.
	 * 
	 * This function replaces the current assigned trace filiter with the new
	 * one.
	 */
	public void setFilter(ITraceEventFilter filter) {
		// The filter is only stored here; getFilter is its only reader in this class.
		eventFilter = filter;
	}

	/**
	 * @brief This function updates the current cycles range used by the
	 *        accessor.
	 * @param startCycle
	 *            is the starting cycle to use
	 * @param endCycle
	 *            is the ending cycle to use
	 * 
	 * This function clamps the range to the provider's cycles and looks up the
	 * new start/end events. If the clamped range is empty nothing changes. If
	 * both cycles map to the same event, the end event is moved to the next
	 * one. The listeners are notified when the range changed.
	 * 
	 * @throws NoSuchElementException if the start or end event can't be found
	 * @see AbstractEventAccessor
	 */
	public void setCycles(long startCycle, long endCycle) {
		ProfilingManager profileManager = ProfilingManager.getProfilingManager();
		if (profileManager.isProfiling()) {
			profileManager.recordEntry(this, profileManager.getMethodId(this, METHOD_NAME_setCycles,
																		METHOD_PARAMETERS_setCycles));
		}
		long first = Math.max(eventProvider.getStartCycle(), startCycle);
		// The provider's end cycle is treated as exclusive, so the last usable cycle is
		// getEndCycle() - 1. For example, a provider spanning 100..200 with a request of 50..500
		// gives first = 100 and last = 199.
		long last = Math.min(eventProvider.getEndCycle() - 1, endCycle);
		// A range that is empty after clamping is ignored. The events stay as they were, no
		// listener is called and nothing is thrown.
		if (first > last) {
			// The exit is recorded on early returns too, so each recorded entry keeps a matching
			// exit.
			if (profileManager.isProfiling()) {
				profileManager.recordExit(this, profileManager.getMethodId(this, METHOD_NAME_setCycles,
																			METHOD_PARAMETERS_setCycles));
			}
			return;
		}
		TraceEvent newStart = eventProvider.getEventByCycle(first);
		TraceEvent newEnd = eventProvider.getEventByCycle(last);
		// Both lookups finish before any field is assigned. A failed lookup therefore throws and
		// leaves the current range untouched.
		if ((newStart == null) || (newEnd == null)) {
			if (profileManager.isProfiling()) {
				profileManager.recordExit(this, profileManager.getMethodId(this, METHOD_NAME_setCycles,
																			METHOD_PARAMETERS_setCycles));
			}
			throw new NoSuchElementException("Could not retreive first/last event");
		}

		// If the same events are found again, listeners are not notified. The null checks cover
		// the first call from initialize, when neither event is set yet.
		if (startEvent != null && endEvent != null
			&& startEvent.equals(newStart) && endEvent.equals(newEnd)) {
			if (profileManager.isProfiling()) {
				profileManager.recordExit(this, profileManager.getMethodId(this, METHOD_NAME_setCycles,
																			METHOD_PARAMETERS_setCycles));
			}
			return;
		}
		startEvent = newStart;
		endEvent = newEnd;

		// When both cycles land on the same event, the end moves to the next event by index. The
		// range then covers two events instead of one.
		if (startEvent.equals(endEvent)) {
			endEvent = eventProvider.getEventByIndex(startEvent.event_index + 1);
		}

		// Notify listeners
		for (int index = 0; index < listeners.size(); index++) {
			((IEventAccessorListener)listeners.get(index)).cyclesChanged();
		}
		if (profileManager.isProfiling()) {
			profileManager.recordExit(this, profileManager.getMethodId(this, METHOD_NAME_setCycles,
																		METHOD_PARAMETERS_setCycles));
		}
	}

	/**
	 * @brief This function zoom on the provided cycle.
	 * @param zoomValue
	 *            is the zoom value in percent.
	 * @param cycle
	 *            is the cycle on which we are zooming.
	 * 
	 * First, this calculates the range from the zoom value and the provider's
	 * start and end cycle. If this range is bigger than the provider's range
	 * then the whole provider's range is used. Otherwise, if the user is
	 * specifing a -1 midcycle the current assigned range mid cycle is used,
	 * then the cycle value is checked against start and end cycle from the
	 * provider. If the range ends up before start or after end cycle then it
	 * is adjusted.
	 * 
	 * @see AbstractEventAccessor.setCycles
	 */
	public void zoomOnCycle(double zoomValue, long cycle) {
		ProfilingManager profileManager = ProfilingManager.getProfilingManager();
		if (profileManager.isProfiling()) {
			profileManager.recordEntry(this, profileManager.getMethodId(this, METHOD_NAME_zoomOnCycle,
																		METHOD_PARAMETERS_zoomOnCycle));
		}
		// The percentage becomes a fraction, capped at 1 so the window is never wider than the
		// provider's span. For example, 150 becomes 1.0.
		zoomValue /= 100;
		if (zoomValue > 1) zoomValue = 1;
		// For a span of 1000 cycles and zoomValue 25, range = 250.
		long range = (long) ((eventProvider.getEndCycle() - eventProvider.getStartCycle()) * zoomValue);
		if (range > (eventProvider.getEndCycle() - eventProvider.getStartCycle())) {
			setCycles(eventProvider.getStartCycle(), eventProvider.getEndCycle());
		} else {
			// A cycle of -1 means "keep the current centre". For example, a start of 400 and a
			// total of 200 gives 500.
			if (cycle == -1) cycle = getTotalCycles() / 2 + getStartCycle();

			// This shifts the centre so the window does not begin before the provider's start.
			// With the provider starting at 0, range 250 and cycle 50, the centre becomes 125 and
			// the window 0..250.
			if ((cycle - (range / 2)) < eventProvider.getStartCycle()) cycle = (range / 2) + eventProvider.getStartCycle();

			// This runs after the start-side shift, so the end side decides when both would apply.
			if ((cycle + (range / 2)) > eventProvider.getEndCycle()) cycle = eventProvider.getEndCycle() - (range / 2);

			// setCycles clamps the end to the provider's end cycle minus one, so the window may
			// come out one cycle short.
			setCycles(cycle - (range / 2), cycle + (range / 2));
		}
		if (profileManager.isProfiling()) {
			profileManager.recordExit(this, profileManager.getMethodId(this, METHOD_NAME_zoomOnCycle,
																		METHOD_PARAMETERS_zoomOnCycle));
		}
	}

	/**
	 * @brief This function zoom on the provided index.
	 * @param zoomValue
	 *            is the zoom value in percent.
	 * @param index
	 *            is the index for the event on which we are zooming.
	 * 
	 * @see AbstractEventAccessor.zoomOnCycle
	 */
	public void zoomOnIndex(float zoomValue, long index) {
		ProfilingManager profileManager = ProfilingManager.getProfilingManager();
		if (profileManager.isProfiling()) {
			profileManager.recordEntry(this, profileManager.getMethodId(this, METHOD_NAME_zoomOnIndex,
																		METHOD_PARAMETERS_zoomOnIndex));
		}
		// An index of -1, or one with no event, falls back to zooming on the current centre. The
		// float zoom value widens to double.
		if (index == -1) zoomOnCycle(zoomValue, -1);
		else {
			TraceEvent event = eventProvider.getEventByIndex(index);
			if (event == null) zoomOnCycle(zoomValue, -1);
			else zoomOnCycle(zoomValue, event.cycle);
		}
		if (profileManager.isProfiling()) {
			profileManager.recordExit(this, profileManager.getMethodId(this, METHOD_NAME_zoomOnIndex,
																		METHOD_PARAMETERS_zoomOnIndex));
		}
	}

	/**
	 * @brief This method allows access to the n-eth specified event.
	 * @param index
	 *            Is the event index (it is mapped on the assigned range)
	 * @return TraceEvent describing the specified event. May be NULL if none has
	 *         been found.
	 * 
	 * This function is functionally equivalent to the getEventByIndex method
	 * belonging to eventProvider except that the index is within bound of the
	 * assigned range. If the user tries to access an event that is not witin
	 * range an exception is trown.
	 */
	public TraceEvent getEventByIndex(long index) throws IndexOutOfBoundsException {
		// The index is relative to the start event: 0 maps to startEvent.event_index. Accepted
		// values run from 0 through getTotalEvents() - 1.
		if (index < 0) { throw new IndexOutOfBoundsException(index + ""); }
		if ((index) >= getTotalEvents()) { throw new IndexOutOfBoundsException(index + ""); }
		return eventProvider.getEventByIndex(startEvent.event_index + index);
	}

	/**
	 * @brief This method allows access to the N-eth specified event.
	 * @param cycle
	 *            Is the event cycle
	 * @return TraceEvent describing the specified event. May be NULL if none has
	 *         been found. 
	 */
	public TraceEvent getEventByCycle(long cycle) throws IndexOutOfBoundsException {
		// The cycle must lie between the current start and end event cycles, inclusive at both
		// ends.
		if (cycle < startEvent.cycle) throw new IndexOutOfBoundsException(cycle + "");
		if (cycle > endEvent.cycle) throw new IndexOutOfBoundsException(cycle + "");
		return eventProvider.getEventByCycle(cycle);
	}

	/**
	 * @brief Returns the event matching the event at the given index.
	 * @param index
	 *            is the event index which to find the matching event.
	 * @return TraceEvent describing the matching event.
	 */
	public abstract TraceEvent getMatchingEvent(long index);

	/**
	 * @brief Accessor on the number of events within the assigned range.
	 * @return long representing the number of events
	 * 
	 * Will return the specified range of index
	 */
	public long getTotalEvents() {
		// This returns 0 before any range is set and 1 when only one end is set. Otherwise it is
		// an inclusive index count: indexes 10 and 14 give 5.
		return (endEvent == null || startEvent == null) ? ((endEvent == null && startEvent == null) ? 0L : 1L)
														: endEvent.event_index - startEvent.event_index + 1;
	}

	/**
	 * helper function to convert from cycles to ns
	 */
	protected long cycle2ns(long cycle) {
		return TraceUtil.cycle2ns(cycle, eventProvider);
	}

	/**
	 * Accessor on the starting time in nano sec of the given assigned range.
	 */
	public long getStartTime() {
		// Times are measured from the provider's start cycle, not from cycle 0.
		return cycle2ns(startEvent.cycle - eventProvider.getStartCycle());
	}

	/**
	 * Accessor on the end time in nano sec of the given assigned range.
	 */
	public long getEndTime() {
		return cycle2ns(endEvent.cycle - eventProvider.getStartCycle());
	}

	/**
	 * Accessor of the total time
	 */
	public long getTotalTime() {
		return cycle2ns(getTotalCycles());
	}

	/**
	 * Context specific Accessor on the start cycle for the given assigned
	 * range.
	 */
	public long getStartCycle() {
		return startEvent.cycle;
	}

	/**
	 * Context specific Accessor on the start event index for the given assigned
	 * range.
	 */
	public long getStartIndex() {
		return startEvent.event_index;
	}

	/**
	 * Context specific Accessor on the end cycle for the given assigned
	 * range.
	 */
	public long getEndCycle() {
		return endEvent.cycle;
	}

	/**
	 * Context specific Accessor on the end event index for the given assigned
	 * range.
	 */
	public long getEndIndex() {
		return endEvent.event_index;
	}

	/**
	 * Context specific Accessor on the total CPU cycles that are part of the
	 * assigned display range.
	 */
	public long getTotalCycles() {
		// This measures between the found events, not the requested cycles, so it can be narrower
		// than what was passed to setCycles.
		return (endEvent.cycle - startEvent.cycle);
	}

	public Iterator iterator() {
		return iterator(null);
	}

	public Iterator iterator(ITraceFilter filter) {
		return new TraceEventIterator(eventProvider, getStartCycle(), getEndCycle(), filter);
	}

	/**
	 * This helper class is used to communicate the initial state of a trace
	 */
	public static class InitialState {
		public int state;
		public int extra;
		public int cpu;

		public InitialState() {
			state = -1;
			cpu = -1;
			extra = 0;
		}

		public InitialState(int state_code, int cpu_code, int extra_code) {
			state = state_code;
			cpu = cpu_code;
			extra = extra_code;
		}
	}

	// methods implemented by the accessors to get the initial state

	/**
	 * Returns the initial state of the trace.
	 */
	public abstract long getInitialState(ITraceElement filter);

	public abstract int getInitialExtra(ITraceElement filter);

	public abstract int getInitialCPU(ITraceElement filter);

	protected abstract InitialState getInitialExtendedState(ITraceElement filter);

	// Cache Management Methods
	final int EVENT_CACHE_LIMIT = 25;
	/**
	 * The cache list is most-recently-used first, slot 0 newest. Non-null entries are packed at
	 * the front with nulls after them, at most EVENT_CACHE_LIMIT of them.
	 */
	ITraceEventCacheProvider[] eventCacheItems = new ITraceEventCacheProvider[EVENT_CACHE_LIMIT];
	private static final String METHOD_NAME_initialize = "initialize";
	private static final Class[] METHOD_PARAMETERS_initialize = new Class[] {com.alrarix.tools.ide.SystemProfiler.core.ITraceEventProvider.class};
	private static final String METHOD_NAME_addListener = "addListener";
	private static final Class[] METHOD_PARAMETERS_addListener = new Class[] {com.alrarix.tools.ide.SystemProfiler.core.accessor.IEventAccessorListener.class};
	private static final String METHOD_NAME_removeListener = "removeListener";
	private static final Class[] METHOD_PARAMETERS_removeListener = new Class[] {com.alrarix.tools.ide.SystemProfiler.core.accessor.IEventAccessorListener.class};
	private static final String METHOD_NAME_setCycles = "setCycles";
	private static final Class[] METHOD_PARAMETERS_setCycles = new Class[] {long.class, long.class};
	private static final String METHOD_NAME_zoomOnCycle = "zoomOnCycle";
	private static final Class[] METHOD_PARAMETERS_zoomOnCycle = new Class[] {double.class, long.class};
	private static final String METHOD_NAME_zoomOnIndex = "zoomOnIndex";
	private static final Class[] METHOD_PARAMETERS_zoomOnIndex = new Class[] {float.class, long.class};
	private static final String METHOD_NAME_instantiateCacheObject = "instantiateCacheObject";
	private static final Class[] METHOD_PARAMETERS_instantiateCacheObject = new Class[] {java.lang.Class.class};
	private static final String METHOD_NAME_updateAllCaches = "updateAllCaches";
	private static final String METHOD_NAME_gotoHome = "gotoHome";
	private static final String METHOD_NAME_gotoEnd = "gotoEnd";
	private static final String METHOD_NAME_pageRight = "pageRight";
	private static final String METHOD_NAME_pageLeft = "pageLeft";
	private static final String METHOD_NAME_gotoCycle = "gotoCycle";
	private static final Class[] METHOD_PARAMETERS_gotoCycle = new Class[] {long.class};
	private static final String METHOD_NAME_gotoIndex = "gotoIndex";
	private static final Class[] METHOD_PARAMETERS_gotoIndex = new Class[] {long.class};

	public Object getEventCache(Class cache, Object extraparam, Object key, IProgressMonitor monitor) {
		int last_used;
		ITraceEventCacheProvider current;
		// First look for the current cache in the cache list
		for (last_used = 0,current = null; last_used < eventCacheItems.length; last_used++) {
			current = eventCacheItems[last_used];
			if (current == null) break;
			// A hit needs both the class relationship and a matching key. Entries of the same
			// class with other keys are kept side by side.
			if (current.getClass().isAssignableFrom(cache) && current.matches(key)) {
				// ok its a match, we need to move to the front.
				if (last_used > 0) {
					// Slots 0..last_used-1 shift down by one, overwriting the hit's old slot. For
					// example, a hit at 3 moves slots 0, 1 and 2 into 1, 2 and 3.
					System.arraycopy(eventCacheItems, 0, eventCacheItems, 1, last_used);
					eventCacheItems[0] = current; // move the cache record back to slot 0
				}
				break;
			}
			// Reset on a miss, so a scan that ends without a match leaves current null.
			current = null;
		}

		if (current == null) {
			// if we didn't find it we will need to create it;
			current = instantiateCacheObject(cache);
			// When no extension supplies the class, nothing is cached and the caller gets null.
			if (current == null) return null;
			current.initialize(this, monitor);
			// move all objects one slot down possibly discarding the one at
			// position EVENT_CACHE_LIMIT-1
			System.arraycopy(eventCacheItems, 0, eventCacheItems, 1, eventCacheItems.length - 1);
			eventCacheItems[0] = current;
		}
		// check if the current cached data is still valid.
		if (!current.isValid(startEvent.cycle, endEvent.cycle, extraparam, key)) {
			current.updateCache(startEvent.cycle, endEvent.cycle, extraparam, key, monitor);
		}
		return current;
	}

	protected ITraceEventCacheProvider instantiateCacheObject(Class cache) {
		ProfilingManager profileManager = ProfilingManager.getProfilingManager();
		if (profileManager.isProfiling()) {
			profileManager.recordEntry(this, profileManager.getMethodId(this,
																		METHOD_NAME_instantiateCacheObject,
																		METHOD_PARAMETERS_instantiateCacheObject));
		}
		String cache_class_name = cache.getName();
		// Extensions of the "CacheProvider" point are matched by their "class" attribute against
		// the requested class's full name. The first one that instantiates and casts is returned.
		IExtensionPoint extensionPoint = SystemProfilerCorePlugin.getDefault().getDescriptor().getExtensionPoint("CacheProvider");
		IConfigurationElement[] configElements = extensionPoint.getConfigurationElements();
		for (int i = 0; i < configElements.length; i++) {
			try {
				String my_class_name = configElements[i].getAttribute("class");
				if (my_class_name != null && my_class_name.equals(cache_class_name)) {
					ITraceEventCacheProvider provider = (ITraceEventCacheProvider)configElements[i].createExecutableExtension("class");
					if (profileManager.isProfiling()) {
						profileManager.recordExit(this,
																						profileManager.getMethodId(this,
																													METHOD_NAME_instantiateCacheObject,
																													METHOD_PARAMETERS_instantiateCacheObject));
					}
					return provider;
				}
			}
			catch (Exception e) {
			}// continue on to next element
		}
		if (profileManager.isProfiling()) {
			profileManager.recordExit(this, profileManager.getMethodId(this, METHOD_NAME_instantiateCacheObject,
																		METHOD_PARAMETERS_instantiateCacheObject));
		}
		// This is reached when no element matched or every matching one failed to instantiate.
		return null;
	}

	public void updateAllCaches(Object extradata) {
		ProfilingManager profileManager = ProfilingManager.getProfilingManager();
		if (profileManager.isProfiling()) {
			profileManager.recordEntry(this, profileManager.getMethodId(this, METHOD_NAME_updateAllCaches));
		}
		for (int i = 0; i < eventCacheItems.length; i++) {
			ITraceEventCacheProvider current = eventCacheItems[i];
			// Only caches that support auto reload are fed. Each one gets startCaching and
			// setExtraData, then every event in range, then stopCaching.
			if (current != null && eventCacheItems[i].autoReloadSupported()) {
				eventCacheItems[i].startCaching(getStartCycle(), getEndCycle());
				eventCacheItems[i].setExtraData(extradata);
			}
		}

		long cindex = getTotalEvents();
		for (long i = 0; i < cindex; i++) {
			TraceEvent te;
			try {
				// An out-of-range exception is treated like a missing event and ends the pass.
				te = getEventByIndex(i);
			}
			catch (Exception e) {
				te = null;
			}
			if (te == null) break;
			if (te.cycle > getEndCycle()) break;
			if (te.cycle < getStartCycle()) {
				if (profileManager.isProfiling()) {
					profileManager.recordExit(this, profileManager.getMethodId(this, METHOD_NAME_updateAllCaches));
				}
				return;
			}
			for (int j = 0; j < eventCacheItems.length; j++) {
				ITraceEventCacheProvider current = eventCacheItems[j];
				if (current != null && eventCacheItems[j].autoReloadSupported()) eventCacheItems[j].cacheEvent(te);
			}
		}
		for (int i = 0; i < eventCacheItems.length; i++) {
			ITraceEventCacheProvider current = eventCacheItems[i];
			if (current != null && eventCacheItems[i].autoReloadSupported()) {
				eventCacheItems[i].stopCaching();
			}
		}
		if (profileManager.isProfiling()) {
			profileManager.recordExit(this, profileManager.getMethodId(this, METHOD_NAME_updateAllCaches));
		}
	}

	public void gotoHome() {
		ProfilingManager profileManager = ProfilingManager.getProfilingManager();
		if (profileManager.isProfiling()) {
			profileManager.recordEntry(this, profileManager.getMethodId(this, METHOD_NAME_gotoHome));
		}
		// The current width is kept and the window moves to the provider's start.
		setCycles(eventProvider.getStartCycle(), eventProvider.getStartCycle() + getTotalCycles());
		if (profileManager.isProfiling()) {
			profileManager.recordExit(this, profileManager.getMethodId(this, METHOD_NAME_gotoHome));
		}
	}

	public void gotoEnd() {
		ProfilingManager profileManager = ProfilingManager.getProfilingManager();
		if (profileManager.isProfiling()) {
			profileManager.recordEntry(this, profileManager.getMethodId(this, METHOD_NAME_gotoEnd));
		}
		// The current width is kept and the window moves to the provider's end. setCycles clamps
		// the end to one cycle before it.
		setCycles(eventProvider.getEndCycle() - getTotalCycles(), eventProvider.getEndCycle());
		if (profileManager.isProfiling()) {
			profileManager.recordExit(this, profileManager.getMethodId(this, METHOD_NAME_gotoEnd));
		}
	}

	public void pageRight() {
		ProfilingManager profileManager = ProfilingManager.getProfilingManager();
		if (profileManager.isProfiling()) {
			profileManager.recordEntry(this, profileManager.getMethodId(this, METHOD_NAME_pageRight));
		}
		long oldIndex = getStartIndex();
		// The view moves by three quarters of its width, so the last quarter of the old view stays
		// visible. For example, start 1000 and width 400 give 1300..1700.
		long new_cycle = getStartCycle() + ((getTotalCycles() * 3) / 4);
		long end_cycle = new_cycle + getTotalCycles();
		setCycles(new_cycle, end_cycle);
		// If the move did not change the start event, as can happen where events are sparse, the
		// view jumps to the event after the current end instead. gotoCycle keeps the width.
		if (oldIndex == getStartIndex() && endEvent != null && endEvent.event_index + 1 < eventProvider.getEventCount()) {
			gotoCycle(eventProvider.getEventByIndex(endEvent.event_index + 1).cycle);
		}
		if (profileManager.isProfiling()) {
			profileManager.recordExit(this, profileManager.getMethodId(this, METHOD_NAME_pageRight));
		}
	}

	public void pageLeft() {
		ProfilingManager profileManager = ProfilingManager.getProfilingManager();
		if (profileManager.isProfiling()) {
			profileManager.recordEntry(this, profileManager.getMethodId(this, METHOD_NAME_pageLeft));
		}
		long oldIndex = getStartIndex();
		// Same as pageRight but moving left: start 1000 and width 400 give 600..1000.
		long new_cycle = getStartCycle() - ((getTotalCycles() * 3) / 4);
		long end_cycle = new_cycle + getTotalCycles();
		setCycles(new_cycle, end_cycle);
		// If the start event did not change, the view jumps to the event before the current start.
		if (oldIndex == getStartIndex() && startEvent != null && startEvent.event_index > 0) {
			gotoCycle(eventProvider.getEventByIndex(startEvent.event_index - 1).cycle);
		}
		if (profileManager.isProfiling()) {
			profileManager.recordExit(this, profileManager.getMethodId(this, METHOD_NAME_pageLeft));
		}
	}

	public void gotoCycle(long cycle) {
		ProfilingManager profileManager = ProfilingManager.getProfilingManager();
		if (profileManager.isProfiling()) {
			profileManager.recordEntry(this, profileManager.getMethodId(this, METHOD_NAME_gotoCycle,
																		METHOD_PARAMETERS_gotoCycle));
		}
		// The current width is expressed as a percentage of the provider span, so zoomOnCycle
		// keeps it. For example, a width of 250 in a span of 1000 gives 25.0. Float rounding can
		// make the recomputed width differ slightly for large cycle counts.
		float percent = (float) (((float) getTotalCycles()) / (eventProvider.getEndCycle() - eventProvider.getStartCycle()));
		percent *= 100.0;
		zoomOnCycle(percent, cycle);
		if (profileManager.isProfiling()) {
			profileManager.recordExit(this, profileManager.getMethodId(this, METHOD_NAME_gotoCycle,
																		METHOD_PARAMETERS_gotoCycle));
		}
	}

	public void gotoIndex(long index) {
		ProfilingManager profileManager = ProfilingManager.getProfilingManager();
		if (profileManager.isProfiling()) {
			profileManager.recordEntry(this, profileManager.getMethodId(this, METHOD_NAME_gotoIndex,
																		METHOD_PARAMETERS_gotoIndex));
		}
		// Same width-preserving percentage as gotoCycle, with the target given by event index.
		float percent = (float) (((float) getTotalCycles()) / (eventProvider.getEndCycle() - eventProvider.getStartCycle()));
		percent *= 100.0;
		zoomOnIndex(percent, index);
		if (profileManager.isProfiling()) {
			profileManager.recordExit(this, profileManager.getMethodId(this, METHOD_NAME_gotoIndex,
																		METHOD_PARAMETERS_gotoIndex));
		}
	}
}
