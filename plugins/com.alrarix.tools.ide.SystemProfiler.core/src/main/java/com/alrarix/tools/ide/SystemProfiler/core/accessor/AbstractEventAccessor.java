package com.alrarix.tools.ide.SystemProfiler.core.accessor;

import com.alrarix.tools.ide.SystemProfiler.core.ITraceElement;
import com.alrarix.tools.ide.SystemProfiler.core.ITraceEventProvider;
import com.alrarix.tools.ide.SystemProfiler.core.SystemProfilerCorePlugin;
import com.alrarix.tools.ide.SystemProfiler.core.TraceEvent;
import com.alrarix.tools.ide.SystemProfiler.core.TraceUtil;
import com.alrarix.tools.ide.SystemProfiler.core.filters.ITraceFilter;
import com.alrarix.tools.ide.SystemProfiler.core.parser.SeekBlock;
import com.alrarix.tools.ide.SystemProfiler.core.parser.TraceEventIterator;

import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Platform;

/*
 * AbstractEventAccessor gives access to the events of a trace log
 * within a cycle range.
 */

abstract public class AbstractEventAccessor {
	protected static final int 			InitialMaximum = 500000;

	protected ITraceEventProvider 		eventProvider = null;
	protected ITraceFilter 				filter = null;
	protected ArrayList 				listeners;
	protected long 						startCycle = -1;
	protected long 						endCycle = -1;
	
	protected TraceEvent 				startEvent = null;
	protected TraceEvent 				endEvent = null;
	protected SeekBlock 				startSeekBlock = null;
	
	/**
	 * Fields default to -1 when not given.
	 */
	public static class InitialState {
		public int state = -1;
		public int cpu = -1;
		public int priority = -1;
		public int partition = -1;
		public InitialState() {
		}
		public InitialState( int state, int cpu, int priority, int partition ) {
			this.state = state;
			this.cpu = cpu;
			this.priority = priority;
			this.partition = partition;
		}
	}
	
	public static class CPUState {
		public boolean offline = false;
		public int requestedFrequency = 0;
		public int actualFrequency = 0;
		public int actualSleepState = 0;
		public int requestedSleepState = 0;
		/**
		 * Copies all five fields from the given state.
		 */
		public void set(CPUState state) {
			offline = state.offline;
			requestedFrequency = state.requestedFrequency;
			actualFrequency = state.actualFrequency;
			requestedSleepState = state.requestedSleepState;
			actualSleepState = state.actualSleepState;
		}
	}
	
	/*
	 * initialize is called when we obtain a new EventAccessor. The event provider is set,
	 * and the range is initialized to the entire trace log.
	 */
	public void initialize( ITraceEventProvider np ) {
		// Uses the provider's full cycle range.
		initialize( np, np.getStartCycle(), np.getEndCycle() );
	}
	
	/*
	 * initialize is called when we obtain a new EventAccessor. The event provider is set,
	 * and the range is initialized to the specified range
	 */
	public void initialize( ITraceEventProvider np, long start, long end ) {
		// Listeners from a previous initialize are dropped. The provider must be set before
		// setCycles reads its bounds.
		listeners = new ArrayList(1);
		eventProvider = np;
		setCycles( start, end );
	}

	/*
	 * Use addListener to be notified when the cycle-range changes.
	 */
	public void addListener( IEventAccessorListener listener ) {
		listeners.add( listener );
	}
	
	public void removeListener( IEventAccessorListener listener ) {
		listeners.remove( listener );
	}
		
	/*
	 * getEventProvider will return the currently active(used) event provider.
	 */
	public ITraceEventProvider getEventProvider() {
		return eventProvider;
	}

	/*
	 * getFilter will return the currently set filter.
	 */
	public ITraceFilter getFilter() {
		return filter;
	}

	/*
	 * setFilter will set the current filter. 
	 */
	public void setFilter(ITraceFilter filter) {
		this.filter = filter;
	}

	/*
	 * setCycles allows one to change the specified cycle range. Although
	 * startCycle and endCycle represent the range, the currently used range
	 * will be startEvent.getCycle() to endEvent.getCycle(). If one sets
	 * the same cycles when they were last set, nothing will happen. If we
	 * change the cycles, notify any registered listeners.
	 */
	public void setCycles( long start, long end ) {

		long logStartCycle = eventProvider.getStartCycle();
		long logEndCycle = eventProvider.getEndCycle();
		TraceEvent newStartEvent,newEndEvent;
		
		//bound check
		//note : from here on, any startCycle==logStartcycle should point to the first event
		//       any endCycle==logEndCycle should point to the last event
		if ( start == -1 ) start = logStartCycle;
		// -1 means the log's own bound. Both ends are then clamped into the log range, so start
		// may equal end.
		if ( end == -1 ) end = logEndCycle;
		if ( start < logStartCycle ) start = logStartCycle;
		else if ( start > logEndCycle ) start = logEndCycle;
		if ( end < logStartCycle ) end = logStartCycle;
		else if ( end > logEndCycle ) end = logEndCycle;
		
		//check for no range change
		if ( startCycle == start && endCycle == end ) return;
		
		//get the events matching the start and endCycles
		newStartEvent = eventProvider.getEventByCycle(start);
		newEndEvent = eventProvider.getEventByCycle(end);
		
		if ( newStartEvent==null || newEndEvent==null ) {
			//should never happen!!!!!
			SystemProfilerCorePlugin.log( "Received null events in what should be a valid range" );
			return;
		}
		
		//verify that the events are actually entirely within the specified range
		while ( newStartEvent.getCycle() > start ) {
			 newStartEvent = eventProvider.getEventByIndex(newStartEvent.getIndex()-1);
		}

		//verify that the events are actually entirely within the specified range
		while ( newEndEvent.getCycle() < end ) {
			 newEndEvent = eventProvider.getEventByIndex(newEndEvent.getIndex()+1);
		}

		startEvent = newStartEvent;
		endEvent = newEndEvent;
		startCycle = start;
		endCycle = end;
		
		/*
		 * Grab the start seek block so we can pass it to the cache providers... 
		 */
		startSeekBlock = getEventProvider().getNearestSeekBlock( startCycle );
		// Listeners run only after all range fields are updated.
		notifyListeners();
	}

	protected void notifyListeners() {
		for ( int i = 0; i < listeners.size(); i++ ) {
			((IEventAccessorListener)listeners.get(i)).cyclesChanged();
		}
	}
	
	/*
	 * getEventByIndex will return the event with event index = (startCycles' event index) + index
	 */
	public TraceEvent getEventByIndex( long index ) throws IndexOutOfBoundsException {
		// The index is relative to the range's first event: 0 is startEvent.
		if ( index < 0 ) throw new IndexOutOfBoundsException( Long.toString(index) );
		if ( index >= getTotalEvents() ) throw new IndexOutOfBoundsException( Long.toString(index) );
		return eventProvider.getEventByIndex( startEvent.getIndex() + index );
	}

	/*
	 * getEventByCycle will return the event provider's event for the specified cycle,
	 * which must lie within the current range.
	 */
	public TraceEvent getEventByCycle( long cycle ) throws IndexOutOfBoundsException {
		if ( cycle < getStartCycle() ) throw new IndexOutOfBoundsException( Long.toString(cycle) );
		if ( cycle > getEndCycle() ) throw new IndexOutOfBoundsException( Long.toString(cycle) );
		return eventProvider.getEventByCycle( cycle );
	}

	/*
	 * getTotalEvents returns the total amount of events in the current range.
	 */
	public long getTotalEvents() {
		// The count is inclusive. Start index 10 and end index 14 give 5 events.
		if ( startEvent == null || endEvent == null ) return 0;
		return endEvent.getIndex() - startEvent.getIndex() + 1;
	}

	/*
	 * getStartTime will return the startTime with offset 0 = first event of the log file.
	 */
	public long getStartTime() {
		// -1 means no range has been set yet.
		if ( getStartCycle() == -1 ) return 0;
		// Subtracting the log start makes 0 the first cycle of the log.
		return TraceUtil.cycle2ns( getStartCycle()-eventProvider.getStartCycle(), eventProvider );
	}
	
	/*
	 * getEndTime will return the endTime with offset 0 = first event of the log file.
	 */
	public long getEndTime() {
		if ( getEndCycle() == -1 ) return 0;
		return TraceUtil.cycle2ns( getEndCycle()-eventProvider.getStartCycle(), eventProvider );
	}

	/*
	 * getTotalTime will return the total time for range in NS.
	 */
	public long getTotalTime() {
		return TraceUtil.cycle2ns( getTotalCycles(), eventProvider );
	}

	/*
	 * getEventStartCycle returns the event's cycle pointed to by startcycle. This may be different to startCycle
	 */
	public long getEventStartCycle() {
		if ( startEvent == null ) return 0;
		return startEvent.getCycle();
	}
	
	/*
	 * getStartCycle returns the currently set startCycle. This may be different to eventStartCycle.
	 */
	public long getStartCycle() {
		return startCycle;
	}

	/*
	 * getStartIndex will return the index of the first event of the range.
	 */
	public long getStartIndex() {
		if ( startEvent == null ) return 0;
		return startEvent.getIndex();
	}

	/*
	 * getEventEndCycle returns the event's cycle pointed to by endcycle. This may be different to endCycle
	 */
	public long getEventEndCycle() {
		if ( endEvent == null ) return 0;
		return endEvent.getCycle();
	}
	
	/*
	 * getEndCycle returns the currently set endCycle. This may be different to eventEndCycle.
	 */
	public long getEndCycle() {
		return endCycle;
	}
	
	/*
	 * getEndIndex will return the index of the last event of the range.
	 */
	public long getEndIndex() {
		if ( endEvent == null ) return 0;
		return endEvent.getIndex();
	}
	
	/*
	 * getTotalCycles will return the total amount of cycles for range.
	 */
	public long getTotalCycles() {
		// Uses the requested cycles, not the covering events' cycles.
		if ( startEvent == null || endEvent == null ) return 0;
		return getEndCycle()-getStartCycle();
	}

	/*
	 * iterator will return an iterator into the current range. Event iterators shall
	 * be used like this: for ( Iterator it=iterator(); it.hasNext(); ) { TraceEvent e = (TraceEvent)it.next(); }
	 * Canceling the stepping during iteration can be done with a break;
	 */
	public Iterator iterator() {
		return iterator(null);
	}
	
	/*
	 * iterator will return an iterator into the current range. Event iterators shall
	 * be used like this: for ( Iterator it=iterator(filter); it.hasNext(); ) { TraceEvent e = (TraceEvent)it.next(); }
	 * Canceling the stepping during iteration can be done with a break;
	 */
	public Iterator iterator( ITraceFilter filter  ) {
		// With no range set, the provider's own iterator over the whole log is returned and the
		// filter argument is not used.
		if ( startCycle == -1 || endCycle == -1 ) return eventProvider.iterator();
		return new TraceEventIterator( eventProvider, getStartCycle(), getEndCycle(), filter );
	}


	/*
	 * getInitialState will return the initial event state (from above getStartCycle()) 
	 * for the specified trace component.
	 */
	public abstract long getInitialState( ITraceElement te );

	/*
	 * getInitialCPU will return the initial CPU (from above getStartCycle()) 
	 * for the specified trace component.
	 */
	public abstract int getInitialCPU( ITraceElement te );

	/*
	 * getInitialPriority will return the initial priority (from above getStartCycle())
	 * for the specified trace component. 
	 */
	public abstract int getInitialPriority( ITraceElement te );

	/*
	 * getInitialPartition will return the initial partition (from above getStartCycle())
	 * for the specificed trace component.
	 */
	public abstract int getInitialPartition( ITraceElement te );
	
	/*
	 * getInitialExtendedState will return the initial state, cpu, priority and partition
	 * for the specified ITraceElement.
	 */
	protected abstract InitialState getInitialExtendedState( ITraceElement te );

	/*
	 * getCPUInitialState will return the initial state of the given cpu.
	 */	
	public abstract CPUState getCPUInitialState( int cpu );

	/*
	 * Trace caching specific code. This allows one to associate a cache with the
	 * accessor and have it automatically updated for performance.
	 */

	final int EVENT_CACHE_LIMIT = 25;
	/**
	 * Filled from slot 0 onward. Slots after the last cache are null, and the most recently used
	 * cache sits at slot 0.
	 */
	ITraceEventCacheProvider[] eventCacheItems = new ITraceEventCacheProvider[EVENT_CACHE_LIMIT];
	
	/*
	 * getEventCache will return the event cache specified by eventClass and matching
	 * startCycle-endCycle and the extra key data. It will force a recaching
	 * if the data did not match the startCycle-endCycle range and extra data.
	 */
	@SuppressWarnings("unchecked")
	public <T extends ITraceEventCacheProvider> T getEventCache( Class<T> eventClass, Object extraargs, Object extrakey, IProgressMonitor monitor ) {
		T result = null;
	 
		// first search to see if we have a cache, if we do, just return it
		// it will update the ordering of the object to the start of the list
		for ( int i=0; i<eventCacheItems.length && eventCacheItems[i] != null; i++ ) {
			if ( eventClass.isInstance( eventCacheItems[i] ) ) {
				if ( ! eventCacheItems[i].matches( extrakey ) ) continue;
				result = (T)eventCacheItems[i];
				if ( i > 0 ) {
					// Shifts slots 0..i-1 right by one so the found cache can move to the front.
					System.arraycopy( eventCacheItems, 0, eventCacheItems, 1, i );	
					eventCacheItems[0] = result;
				}
				break;
			}
		}
		// no matching cache: create one and put it at the start of the list,
		// evicting the last item
		if ( result == null ) {
			result = instantiateCacheObject( eventClass );
			// An unregistered class returns null and nothing is stored.
			if (result == null) return null;
			result.initialize( this, monitor );
			// Shifting the whole array drops the cache in the last slot once all slots are full.
			System.arraycopy( eventCacheItems, 0, eventCacheItems, 1, eventCacheItems.length-1 );
			eventCacheItems[0] = result; 
		}
		
		//
		// if there are any events and if the current values are invalid, we
		// have to update the cache
		// the cache provider is responsible to make sure it's created
		// for the correct data (ie: we may have multiple provider objects
		// for a single class... multiple memory usage providers for from
		// various components for example.)
		//
		if ( getTotalEvents() > 0  && !result.isValid(startEvent.getCycle(),endEvent.getCycle(),extraargs,extrakey) ) {
			if ( SystemProfilerCorePlugin.getDefault().isDebugging() ) {
				System.out.println( "NUTS! Updating the cache for " + result.getClass().toString() );
			}
			
			result.updateCache(startEvent.getCycle(), endEvent.getCycle(), startSeekBlock, extraargs, extrakey, monitor );
		}
		
		return result;
	}

	/*
	 * instantiateCacheObject will lookup the right class based on the registry
	 */
	protected <T extends ITraceEventCacheProvider> T instantiateCacheObject(Class<T> eventClass) {
		String eventClassName = eventClass.getName();
		IExtensionRegistry registry = Platform.getExtensionRegistry();
		// A provider is chosen by its "class" attribute equalling the requested class name.
		// Creation exceptions are swallowed and the next element is tried.
		final IExtensionPoint providerExtension = registry.getExtensionPoint("com.alrarix.tools.ide.SystemProfiler.core.CacheProvider");
		IConfigurationElement[] config_elements = providerExtension.getConfigurationElements();
		for (int i=0; i<config_elements.length; i++ ) {
			try {
				String classString = config_elements[i].getAttribute("class");
				if ( classString != null && classString.equals(eventClassName) ) {
					return (T)config_elements[i].createExecutableExtension("class");
				}
			}
			catch (Exception e) {}
		}
		//no class has been found
		return null;
	}

	/*
	 * This method, when supported, will update all caches that have auto update support.
	 * Note that the extra-keydata given in this call is common to all of the caches. 
	 */
	public void updateAllCaches(Object extradata) {
		/*
		 * Conditional check to avoid overhead in less cases...
		 */
		if ( eventCacheItems.length == 0) return;
		if ( getTotalEvents() == 0 ) return;

		/*
		 * Setup the simple ranges...
		 */
		long startValue = getStartCycle();
		long endValue = getEndCycle();
		
		int numActives = 0;
		// Only caches with auto-reload are collected, so each event is fetched once and fed to all
		// of them.
		ITraceEventCacheProvider[] activeCacheMap = new ITraceEventCacheProvider[eventCacheItems.length];
		
		/*
		 * Initialize the cache map of all the providers that support auto-reload...
		 */
		for (int j=0;j<eventCacheItems.length;j++) {
			if ( eventCacheItems[j] != null && eventCacheItems[j].autoReloadSupported() ) {
				activeCacheMap[numActives] = eventCacheItems[j];
				numActives++;
			}
		}
		
		/*
		 * If numActive is 0... we have no work to do...
		 */
		if ( numActives == 0 ) return;
		
		/*
		 * First initialize the caches ...
		 */
		for (int j=0;j<numActives;j++) {
			// Extra data must be set before caching starts.
			activeCacheMap[j].setExtraData(startValue, endValue, extradata);
			activeCacheMap[j].startCaching(startValue, endValue);
		}
		
		/*
		 * Now step through the data relevant for the range most quickly...
		 */
		startValue = getStartIndex();
		endValue = getEndIndex();
		for ( long i=startValue; i<=endValue; i++) {
			TraceEvent ev = eventProvider.getEventByIndex(i);
			for (int j=0;j<numActives;j++) {
				activeCacheMap[j].cacheEvent(ev);
			}
		}
		
		/*
		 * Finally cleanup the caches...
		 */
		for (int j=0;j<numActives;j++) {
			activeCacheMap[j].stopCaching();
		}
	}

	/*
	 * zoomOnCycle will change the range to zoomValue percent of the log, centered around midCycle.
	 */
	public void zoomOnCycle( double zoomValue, long midCycle ) {
		// zoomValue is a percentage of the whole log; values above 100 are clamped to the full
		// log.
		double zoomFactor =  zoomValue / 100.0;

		if (zoomFactor > 1.0) {
			zoomFactor = 1.0;
		}
		
		// A log of 1,000,000 cycles at zoom 10 gives a 100,000-cycle window.
		long totalCycles =  (long)(((eventProvider.getEndCycle()-eventProvider.getStartCycle()) * zoomFactor));

		if ( totalCycles > eventProvider.getEndCycle()-eventProvider.getStartCycle() ) {
			setCycles( eventProvider.getStartCycle(), eventProvider.getEndCycle());
		} else {
			// -1 centers on the current range.
			if ( midCycle == -1 ) midCycle = (getTotalCycles() / 2) + getStartCycle();
			// Moves the center so the window stays inside the log. With the log at 0..1,000,000,
			// zoom 10 and midCycle 20,000, the center becomes 50,000 and the range is 0..100,000.
			if ( (midCycle-(totalCycles/2)) < eventProvider.getStartCycle()) midCycle = (totalCycles/2)+eventProvider.getStartCycle();
			if ( ((totalCycles/2)+midCycle) > eventProvider.getEndCycle()) midCycle = eventProvider.getEndCycle() - (totalCycles/2);
			setCycles( midCycle-(totalCycles/2), midCycle+(totalCycles/2) );
		}
	}
	
	/*
	 * zoomOnIndex will change the range around given midIndex.
	 */
	public void zoomOnIndex( float zoomValue, long midIndex ) {
		// Without an index, or with an index that has no event, zooms around the current range's
		// center.
		if ( midIndex == -1 ) {
			zoomOnCycle( zoomValue, -1 );
		} else {
			TraceEvent event = eventProvider.getEventByIndex(midIndex);
			if ( event != null ) {
				zoomOnCycle( zoomValue, event.getCycle() );
			} else {
				zoomOnCycle( zoomValue, -1 );
			}
		}
	}
	
	/*
	 * gotoCycle will simply recenter range over cycle maintaining the current range.
	 */
	public void gotoCycle( long cycle ) {
		// Keeps the current span as a percentage of the log. 250,000 of 1,000,000 cycles gives 25.
		float zoomValue = (float)( ((float)getTotalCycles() / (float)(eventProvider.getEndCycle()-eventProvider.getStartCycle()) ) * 100.0) ;
		zoomOnCycle( zoomValue, cycle );
	}

	/*
	 * gotoIndex will simply recenter the range over index maintaining the current range.
	 */
	public void gotoIndex( long index ) {
		float zoomValue = (float)( ((float)getTotalCycles() / (float)(eventProvider.getEndCycle()-eventProvider.getStartCycle()) ) * 100.0) ;
		zoomOnIndex( zoomValue, index );
	}
	
	/*
	 * getMatchingEvent will search the underlying for a matching event nearest to the given cycle. 
	 */
	public abstract TraceEvent getMatchingEvent(long cycle);

	/*
	 * getEventAccessor creates the registered event accessor with the given name,
	 * or the first registered one if name is null.
	 */
	static public AbstractEventAccessor getEventAccessor( String name ) throws CoreException {
		AbstractEventAccessor eventAcessor = null;
		IExtensionRegistry registry = Platform.getExtensionRegistry();
		final IExtensionPoint providerExtension = registry.getExtensionPoint("com.alrarix.tools.ide.SystemProfiler.core.EventAccessor");
		IConfigurationElement[] config_elements = providerExtension.getConfigurationElements();
		// The first element whose "name" matches wins; a null name takes the first registered one.
		// Returns null if none match. A CoreException from creation propagates.
		for (int i=0; i<config_elements.length; i++ ) {
			if ( name == null || name.equals(config_elements[i].getAttribute("name")) ) {
				eventAcessor = (AbstractEventAccessor)config_elements[i].createExecutableExtension("class");
				break;
			}
		}
		return eventAcessor;
	}
}
