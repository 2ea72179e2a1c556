package com.alrarix.tools.ide.trace.statistics;

import com.alrarix.tools.ide.SystemProfiler.core.ITraceElement;
import com.alrarix.tools.ide.SystemProfiler.core.ITraceEventProvider;
import com.alrarix.tools.ide.SystemProfiler.core.TraceCodes;
import com.alrarix.tools.ide.SystemProfiler.core.TraceEvent;
import com.alrarix.tools.ide.SystemProfiler.core.filters.ITraceElementFilter;
import com.alrarix.tools.ide.SystemProfiler.core.parser.ElementState;
import com.alrarix.tools.ide.SystemProfiler.core.parser.SeekBlock;
import com.alrarix.tools.utils.nto.QNXProcessThread;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;

/**
 * 
 * This class will gather statistics regarding events from a class implementing the ITraceEventProvider
 * interface.
 * 
 *
 */
public class GeneralStatisticsGatherer {

	final static int MAX_CPU_COUNT = 4; // unused
	
	/**
	 * Remembers, per element, the header and cycle of the state it last entered, so the next state
	 * change or the end of the window can close that interval.
	 */
	public class LastStateTracker
	{
		public int lastStateHeader;
		public long lastStateCycle;
		public int lastKernelHeader;
		public long lastKernelCycle;
	}
	
	/**
	 * Per-element result built after the event loop. eventStats is the element's list of
	 * EventStatistics, sorted by header. durationStats is the subset that recorded at least one
	 * duration.
	 */
	public class ElementSummaryStatistic
	{
		public ITraceElement element;
		public ArrayList eventStats;
		public ArrayList durationStats;
	}

	/**
	 * Count statistics for one event header. The header is rebuilt from its class and code, so two
	 * headers that differ only in other bits share one entry.
	 */
	public class EventStatistics
	{
		public int header;
		public TraceEventCountStatistic stats;
		
		public EventStatistics(int header)
		{
			this.header = TraceCodes.makeEventHeader(
							TraceCodes.getEventClass(header),
							TraceCodes.getEventCode(header));
			this.stats = new TraceEventCountStatistic();
		}
		
		/**
		 * This is an overload that takes an int, not an override of Object.equals, and it compares
		 * the stored header directly.
		 */
		public boolean equals(int extheader)
		{
			if(extheader == header){
				return(true);
			}
			
			return(false);
		}
	}
	
	public interface IEventStatisticsFilter
	{
		boolean select(EventStatistics stats);
	}
	
	// -------- important data members below -----
	HashMap fOwnerToArrayListMap;
	/**
	 * Filled only at the end of gatherStatistics, with one summary per element that has an event
	 * list.
	 */
	HashMap fOwnerToElementStatisticMap;
	/**
	 * The same kind of sorted list as the per-element lists, summed over all owners, plus every
	 * event whose owner is null.
	 */
	ArrayList fMasterEventList;
	/**
	 * Holds a LastStateTracker per element, or null once its last state has been closed.
	 */
	HashMap fElementStateMap;
	
	// cached class used as the key for the element state stored in seek blocks
	static Class assignerClass;
	
	/**
	 * Default constructor for the class.
	 */
	public GeneralStatisticsGatherer()
	{
	}
	
	/**
	 * Entry method for generating an event count of every event within an event provider.  This method will 
	 * 			count up all events starting with the first and ending at the last.
	 * 
	 * @param prov The event provider that the event data will be extracted from
	 */
	public void gatherStatistics(ITraceEventProvider prov, IProgressMonitor monitor)
	{
		// Uses the provider's full cycle range with no element filter.
		gatherStatistics(prov, prov.getStartCycle(), prov.getEndCycle(), null, monitor);
	}
	
	/**
	 * Entry method for generating an event count within the given cycle range 	
	 * 			contained within the event provider.  
	 * 
	 * @param prov The event provider that the event data will be extracted from
	 * @param startcycle The low cycle limit for events to be counted
	 * @param endcycle The high cycle limit for events to be counted
	 */
	public void gatherStatistics(ITraceEventProvider prov, long startcycle, long endcycle, IProgressMonitor monitor)
	{
		gatherStatistics(prov, startcycle, endcycle, null, monitor);
	}
	
	
	/**
	 * Entry method for generating an event count for the specified cycles within the requested
	 * 			event provider.  And an element filter may be provided to be to limit the events 
	 * 			only to the selected elements.  
	 * 
	 * @param prov the event provider that the event data will be extracted from
	 * @param startcycle The low cycle limit for events to be counted
	 * @param endcycle The high cycle limit for events to be counted
	 * @param elementfilter The filter that selects the trace elements to be queried
	 */
	public void gatherStatistics(ITraceEventProvider prov, long startcycle, long endcycle, ITraceElementFilter elementfilter, IProgressMonitor monitor) 
	{
		// variable definitions
		TraceEvent				ev;
		long					index;
		ITraceElement			owner;
		long					moncycle;
		
		// object allocation
		fOwnerToArrayListMap = new HashMap();
		fOwnerToElementStatisticMap = new HashMap();
		fElementStateMap = new HashMap();
		fMasterEventList = new ArrayList();
						
		// null checks
		if (prov == null){
			// Results from any earlier run were already discarded above, so a null provider leaves
			// every query returning empty results.
			return;
		}
		
		// The requested range is clamped to the provider's own range.
		startcycle = Math.max(prov.getStartCycle(), startcycle);
		endcycle = Math.min(prov.getEndCycle(), endcycle);
		
		if (elementfilter == null){
			// With no filter, every owner is accepted.
			elementfilter = new ITraceElementFilter(){
				public boolean select(ITraceElement element)
				{return(true);}
			};
		}
		
		if (monitor == null){
			monitor = new NullProgressMonitor();
		}
		
		// get the initial event
		ev = prov.getEventByCycle(startcycle);
		
		// make sure the event was found
		if(ev == null){
			return;
		}
		
		// get the index
		index = ev.getIndex();
		
		// check if we are on the correct cycle - if not then increment so the event index is after the start event
		if(ev.getCycle() < startcycle){
			// If the returned event lies before startcycle, the next index is the first event
			// inside the window.
			index++;
		}
		
		// need to simulate the correct state of the trace only when the startcycle is not the first event of the trace file
		simulateProperStateInitialization(prov, startcycle, elementfilter);

		// loop through the specified cycle range for matching elements
		
		long monscale = ((endcycle - startcycle) / Integer.MAX_VALUE) + 1;
		monitor.beginTask("Iterating through events", (int)((endcycle -startcycle) / monscale));
		// Progress is reported in cycles divided by monscale, matching the total given to beginTask.
		moncycle = startcycle;
		while(true){
			ev = prov.getEventByIndex(index++);
			
			// if event is null or outside cycle range - then stop loop
			if((ev == null) || (ev.getCycle() > endcycle)){
				break;
			}		
		
			if (monitor.isCanceled()){
				break;
			}			
			
			// Every 1000 events the monitor advances by the cycles covered since the last report.
			if ((index % 1000) == 0){
				monitor.subTask("Event index " + index);
				long monsteps = (ev.getCycle() - moncycle) / monscale;
				monitor.worked((int)monsteps);
				moncycle += monsteps * monscale;
			}

			owner = ev.getOwner();
			
			// Events without an owner bypass the filter and are always counted, into the master
			// list only.
			if ((owner != null) && !elementfilter.select(owner)){
				continue;
			}
			
			// counting current event information
			countEvent(ev);

		}
		
		// close off all pending states at the end cycle
		simulateProperStateTermination(endcycle);

		// copy HashMap of events-per-element to HashMap that stores element summary data
		ITraceElement[] coveredElements = getCoveredElements();
		// The covered elements are exactly the keys of fOwnerToArrayListMap, so eventStats is
		// never null here.
		for (int i = 0; i < coveredElements.length; i++){
			ElementSummaryStatistic elementSummary = new ElementSummaryStatistic();
			elementSummary.element = coveredElements[i];
			elementSummary.eventStats = (ArrayList)fOwnerToArrayListMap.get(coveredElements[i]);
			elementSummary.durationStats = new ArrayList();
			
			EventStatistics[] eventStatistics = (EventStatistics[])elementSummary.eventStats.toArray(new EventStatistics[0]);
			
			for (int e = 0; e < eventStatistics.length; e++){
				// Only headers that paired at least one start with an end are kept.
				if (eventStatistics[e].stats.hasDuration()){
					elementSummary.durationStats.add(eventStatistics[e]);
				}
			}
			
			fOwnerToElementStatisticMap.put(coveredElements[i], elementSummary);
		}
		
		monitor.done();
	}


	/**
	 * This method is responsible for counting up all statistics for the trace event
	 * 
	 * @param ev The event being counted
	 */
	protected void countEvent(TraceEvent ev)
	{
		// variable definitions
		ArrayList ownerList;
		ITraceElement owner;
		EventStatistics evstats;
		LastStateTracker tracker;
		
		// cache the owner here for speed consideration - called often in this loop
		owner = ev.getOwner();
		
		// allocation of global list if necessary
		if (fMasterEventList == null){
			fMasterEventList = new ArrayList();
		}
		
		// Events with no owner go only into the master list; the logGlobalEvent step below skips
		// them, so they are not counted twice.
		if (owner == null){
			// if owner is null, then just point to the master list, instead of organizing by owner
			ownerList = fMasterEventList;
		} else {
			// get owner-specific list to store the current event's statistics
			ownerList = (ArrayList)fOwnerToArrayListMap.get(owner);
		
			// allocation of owner-specific list if necessary
			if(ownerList == null){
				ownerList = new ArrayList();
				
				// store away owner list in HashMaped, based on current event's owner 
				fOwnerToArrayListMap.put(owner, ownerList);
			}
		}
		
		// translate some event headers and decide how the event is counted
		boolean logGlobalEvent = true;
		// When duration is false, an end event is counted but leaves any open start pending.
		boolean start = true;
		boolean duration = true;
		int newheader = TraceCodes.makeEventHeader(
									ev.getClassId(), 
									ev.getEventId());

		switch(ev.getClassId()){
			case 2:
				// codes above 128 are folded onto code % 128 and counted as end events without duration
				if (ev.getEventId() > 128){
					start = false;
					duration = false;
					newheader = TraceCodes.makeEventHeader(ev.getClassId(), ev.getEventId() % 128);
				}
				break;
				
			case 3:
				switch(ev.getEventId()){
				case 1:
					start = true;
					break;
				
				case 2:
					// counted under code 1 as an end event without duration
					start = false;
					duration = false;
					newheader = TraceCodes.makeEventHeader(ev.getClassId(), 1);
					break;
				
				default:
					break;
				}
				break;
						
			case 4:
				// Only codes that are valid thread states take part in state tracking. Other class
				// 4 events are counted like ordinary events.
				if((owner != null) && QNXProcessThread.validState(ev.getEventId())){
					tracker = (LastStateTracker)fElementStateMap.get(ev.getOwner());
					if (tracker != null){
						// close off the previous state of this element
						evstats = eventLookup(ownerList, tracker.lastStateHeader);
						evstats.stats.logEvent(ev.getCycle(), false, true);
						
						// the master list gets the whole interval of the previous state
						evstats = eventLookup(fMasterEventList, tracker.lastStateHeader);
						// Logging start and end back to back matters because one master entry is
						// shared by all elements. Interleaved starts from different elements would
						// otherwise pair with the wrong end. For example, a state entered at 1000
						// and left at 1600 records a duration of 600.
						evstats.stats.logEvent(tracker.lastStateCycle, true, true);
						evstats.stats.logEvent(ev.getCycle(), false, true);
					}
										
					// The new state's start is kept out of the master list, because the master list
					// receives state intervals only as start/end pairs, when they close.
					logGlobalEvent = false;
					// An element's first state event creates its tracker.
					if(tracker == null){
						tracker = new LastStateTracker();
					}
					
					// store this element's last state header / cycle information
					tracker.lastStateHeader = TraceCodes.makeEventHeader(ev.getClassId(), ev.getEventId());
					tracker.lastStateCycle = ev.getCycle();					
					
					fElementStateMap.put(ev.getOwner(), tracker);
				}
				break;
				
			default:
				break;
		}
		
		// get event statistic for event, from owner-specific event statistic list
		evstats = eventLookup(ownerList, newheader);	
		
		// log event information to overall event count structure
		evstats.stats.logEvent(ev.getCycle(), start, duration);
		
		if (logGlobalEvent){
			// Owner-less events are already in the master list through ownerList.
			if (owner != null){
				// get event statistic for event, from master complete event list to compile everything together
				evstats = eventLookup(fMasterEventList, newheader);
				
				// log event information to an overall event count structure
				evstats.stats.logEvent(ev.getCycle(), start, duration);
			}
		}
	}
	
	/**
	 * Seeds fElementStateMap with the thread state each filtered element holds at initCycle, so
	 * states already open when the window starts are counted from initCycle. It begins from the
	 * states saved in the nearest seek block, then replays state events up to initCycle.
	 */
	protected void simulateProperStateInitialization(ITraceEventProvider provider, long initCycle, 
			ITraceElementFilter filter){

		// we cant simulate event initialization on the first event
		if (provider.getStartCycle() == initCycle){
			return;
		}
		
		long startIndex = 0;
		HashMap localState = new HashMap();
		TraceEvent ev;
		SeekBlock block = provider.getNearestSeekBlock(initCycle);
		// Without a seek block, the replay starts from event index 0.
		if (block != null){
			startIndex = block.getEventIndex();
			// The block's states are indexed like getAllElements().
			ElementState[] states = block.getStateObject();
			ITraceElement[] allElements = provider.getTraceElementManager().getAllElements();
			
			for (int i = 0; i < allElements.length; i++){
				// An element whose saved state cannot be read gets no initial state from the block
				// and relies on the replay below.
				try	{
					ElementState state = states[i];
					if (state != null){
						localState.put(allElements[i], new Integer(state.getState()));
					}
				} catch (Exception e){
				}
			}
		}
		
		// replay the thread states between the seek block and the init cycle
		while(true){
			ev = provider.getEventByIndex(startIndex++);
			if (ev == null){
				break;
			}
			// Events at initCycle or later are left to the main loop in gatherStatistics.
			if (ev.getCycle() >= initCycle){
				break;
			}
			if(ev.getOwner() != null){
				switch(ev.getClassId()){
			
				case 4:
					if (QNXProcessThread.validState(ev.getEventId())){
						localState.put(ev.getOwner(), new Integer(ev.getEventId()));
					}
					break;
				}
			}
		}
			
		
		// push into statistics so that in produces correct type of information for statistics
			
		// allocation of global list if necessary
		if (fMasterEventList == null){
			fMasterEventList = new ArrayList();
		}			
		
		Set keys = localState.keySet();
		Iterator it = keys.iterator();
		
		while(it.hasNext()){
			ITraceElement owner = (ITraceElement)it.next();

			// Elements rejected by the filter get no tracker, so their inherited states are not
			// counted.
			if ((owner == null) || !filter.select(owner)){
				continue;
			}
			
			Integer state = (Integer)localState.get(owner);
			int newheader = TraceCodes.makeEventHeader(4, state.intValue());
			
			// initialize first states for the threads - since we don't know when these states went into effect, but
			// the states occurred before the window 
			LastStateTracker tracker = new LastStateTracker();
			tracker.lastStateHeader = newheader;
			// The real entry cycle lies before the window, so durations are measured from
			// initCycle.
			tracker.lastStateCycle = initCycle;
			fElementStateMap.put(owner, tracker);
			
			ArrayList ownerList = (ArrayList)fOwnerToArrayListMap.get(owner);
			
			// allocation of owner-specific list if necessary
			if(ownerList == null){
				ownerList = new ArrayList();
				
				// store away owner list in HashMaped, based on current event's owner 
				fOwnerToArrayListMap.put(owner, ownerList);
			}
			
			EventStatistics evstats = eventLookup(ownerList, newheader);
			evstats.stats.logEvent(initCycle, true, true);
			// the master list gets the state's interval as a start/end pair when it closes
		}
		
		localState = null;
		
	}

	/**
	 * Closes the last open state of each tracked element at terminationCycle. The owner list gets
	 * an end event, and the master list gets a full start/end pair.
	 */
	protected void simulateProperStateTermination(long terminationCycle){
		
		EventStatistics evstats;
		
		// close off the last known state of every tracked element at the termination cycle
		
		Set keys = fElementStateMap.keySet();
		Iterator it = keys.iterator();
		
		while(it.hasNext()){
			ITraceElement owner = (ITraceElement)it.next();

			if ((owner == null)){
				continue;
			}
						
			ArrayList ownerList = (ArrayList)fOwnerToArrayListMap.get(owner);
			if (ownerList == null){
				continue;
			}
			
			LastStateTracker tracker = (LastStateTracker)fElementStateMap.get(owner);
			if (tracker == null){
				continue;
			}		
			
			evstats = eventLookup(ownerList, tracker.lastStateHeader);
			evstats.stats.logEvent(terminationCycle, false, true);
			
			// the master list gets the whole interval of the last state
			evstats = eventLookup(fMasterEventList, tracker.lastStateHeader);
			evstats.stats.logEvent(tracker.lastStateCycle, true, true);
			evstats.stats.logEvent(terminationCycle, false, true);
			
			// Replacing the value of an existing key is not a structural change, so the key-set
			// iterator stays valid. The null marks the state as closed.
			fElementStateMap.put(owner, null);
		}
		
	}
		
	/**
	 * Convenience method for looking up the statistics of an event header.  If the lookup method is 
	 * 			not able to find an event object that is requested, then the method will then
	 * 			create the requested event for the user
	 * 
	 * @param list The trace events list object to search through
	 * @param header The header value that represents a unique event
	 */
	private EventStatistics eventLookup(ArrayList list, int header)
	{
		return eventLookup(list, header, true);
	}
	
	
	/**
	 * Convenience method for looking up the statistics of an event header in a list sorted by header.
	 * 			If the lookup method is not able to find an event object that is requested, then the method
	 * 			will create and insert it if create is true, otherwise null is returned. 
	 * 
	 * @param list The trace events list object to search through
	 * @param header The header value that represents a unique event
	 * @param create Set to true to create a missing event
	 */
	private EventStatistics eventLookup(ArrayList list, int header, boolean create)
	{
		// Lists must stay sorted ascending by header. New entries are inserted in place to keep
		// that order.
		EventStatistics stevevent, enevevent, evevent;
		int s, e, m;
		
		// use binary search to locate the event
		s = 0;
		e = list.size() - 1;
		stevevent = (e < 0) ? null : (EventStatistics)list.get(s);
		
		// Fast paths: a header below the first entry is inserted at index 0, and one above the
		// last entry is appended.
		if ((stevevent != null) && (header >= stevevent.header))
		{
			if (stevevent.header == header)
				return stevevent;
			
			enevevent = (EventStatistics)list.get(e);
			
			// did not find the event so then create it, and add it to the list
			if (enevevent.header < header){
				if (create){
					evevent = new EventStatistics(header);
					list.add(evevent);
				} else {
					evevent = null;
				}
				return evevent;
			}
			
			if (enevevent.header == header){
				return enevevent;
			}
			else
			{
				// The loop keeps list[s].header < header < list[e].header and stops when s and e
				// are adjacent, so s + 1 is the insertion point. For example, with headers 2, 5, 9
				// and header 7, m = 1 gives s = 1, the loop ends, and 7 goes in at index 2.
				while (e-s > 1)
				{
					m = (s+e)/2;
					evevent = (EventStatistics)list.get(m);
					if (evevent.header == header)
					{
						return evevent;
					}
					else if (evevent.header > header)
					{
						e = m;
						enevevent = evevent;
					}
					else
					{
						s = m;
						stevevent = evevent;
					}
				}
				
				// did not find the event so then create it, and insert it between its neighbours
				if (create){
					evevent = new EventStatistics(header);
					list.add(s + 1, evevent);
				} else {
					evevent = null;
				}
				return evevent;
			}
		}
		
		// did not find the event so then create it, and add it to the list
		if (create){
			evevent = new EventStatistics(header);
			// Reached for an empty list or a header below the first entry.
			list.add(0, evevent);
		} else {
			evevent = null;
		}
		
		return evevent;
	}
	
	/**
	 * This is a convenience method for summing up sets of data into one sum for an overall picture.  If the
	 * 			event class is -1, then all the events will be summed up into an 
	 * 			overall pile
	 * 
	 * @param list The list that contains the trace statistic's to be summed up
	 * @param eventClass The class value that specifies to the method how to select data
	 * @return The summed up event statistic is returned
	 */
	private EventStatistics accumulateEventStatistics(ArrayList list, int eventClass)
	{
		// variable initialization
		EventStatistics summedStatistics, tempStatistics;
		int i;
		
		// summed statistics that are accumulated and returned at the end of this method, created with an invalid event header
		summedStatistics = new EventStatistics(-1);
		
		// loop through all the trace statistic objects that are contained in the object
		for (i = 0; i < list.size(); i++)
		{
			tempStatistics = (EventStatistics)list.get(i);
			
			// if the event class is -1 then sum everything in the list together otherwise it is summed 
			// 		up depending on the class of the event in each statistic object
			if ((eventClass == -1) || 
					(eventClass == TraceCodes.getEventClass(tempStatistics.header))){
				// passed on condition so add statistics into summed statistic object
				summedStatistics.stats.addStatistics(tempStatistics.stats);
			}			
		}
		
		// return the summed statistics object here
		return summedStatistics;
	}
	
	/**
	 * Convenience method that returns a list of trace event statistics that represents the event data of 
	 * 		all events counted by the last gathering run.
	 * 
	 * @param filter The event statistic filter to use against the event statistic objects
	 * @return a list of trace event statistic objects of all counted events
	 */
	public EventStatistics[] getGlobalStatistics(final IEventStatisticsFilter filter)
	{
		// Null only before the first gatherStatistics call.
		if (fMasterEventList == null){
			return(new EventStatistics[0]);
		} else {
			return(extractStatistics(fMasterEventList, filter));
		}
	}
	
	/**
	 * Convenience method that returns a list of trace event statistics that represents the event data of the 
	 * 		requested trace element
	 * 
	 * @param element The trace element owner to be used for finding the list of trace event statistic objects 
	 * @return a list of trace event statistic objects for the requested trace element
	 */
	public EventStatistics[] getElementStatistics(ITraceElement element, final IEventStatisticsFilter filter)
	{
		ArrayList list;
		
		if (fOwnerToArrayListMap != null){
			list = (ArrayList)fOwnerToArrayListMap.get(element);
			
			// if list is null, then element does not exist in model so an empty array of event statistic objects
			//		is returned
			if(list != null){
				return extractStatistics(list, filter);
			}
		}
		
		return new EventStatistics[0];
	}
	
	/**
	 * A null filter returns every entry. The array is new, but the EventStatistics objects in it
	 * are the gatherer's own.
	 */
	private EventStatistics[] extractStatistics(ArrayList list, IEventStatisticsFilter filter){
		if (filter == null){
			return((EventStatistics[])list.toArray(new EventStatistics[0]));
		} else {
			ArrayList shortList = new ArrayList();
			for (int s = 0; s< list.size(); s++){
				EventStatistics stats = (EventStatistics)list.get(s);
				if (filter.select(stats))
					shortList.add(stats);
			}
			return((EventStatistics[])shortList.toArray(new EventStatistics[0]));
		}
	}

	/**
	 * Convenience method that returns a list of trace event statistics that represents the event data of the 
	 * 		requested list of trace elements
	 * 
	 * @param elements The array of TraceElement owner's to be used for finding the list of trace event 
	 * 		statistic objects 
	 * @return an array of trace event statistics objects for the requested the list of trace elements array
	 */
	public EventStatistics[] getElementStatistics(ITraceElement[] elements, final IEventStatisticsFilter filter)
	{
		// pre-initialize variables here for speed
		int i, e;
		EventStatistics smallStats, bigStats;
		
		if (fOwnerToArrayListMap == null){
			return(new EventStatistics[0]);
		}
		
		// bigList is built through eventLookup, so the merged result is sorted by header with one
		// entry per header.
		ArrayList bigList = new ArrayList();
		
		// for each element in the array here
		for (i = 0; i < elements.length; i++){
			
			// retrieve the current trace element statistics list
			ArrayList smallList = (ArrayList)fOwnerToArrayListMap.get(elements[i]);
			
			// elements without statistics are skipped
			if (smallList != null){
				// now for each of the statistics here, we want to merge the identical events into a summed result
				for (e = 0; e < smallList.size(); e++){
					smallStats = (EventStatistics)smallList.get(e);
					
					if (filter != null){
						if (!filter.select(smallStats)){
							continue;
						}
					}					
					
					// find the correct event from the merged list - if event is not there it will be created
					bigStats = eventLookup(bigList, smallStats.header);
					
					// place small trace event count statistic into large one
					bigStats.stats.addStatistics(smallStats.stats);
				}
			}
		}
		
		// return the summed events from the elements list
		return((EventStatistics[])bigList.toArray(new EventStatistics[0]));
	}
	
	/**
	 * This method translates a given set of parameters and returns an aggregate event to the user that 
	 * 			summarizes all the information that matches the input parameters.  
	 * 
	 * @param eventClass First parameter of the event, setting this value to -1 selects all events of 
	 * 			the element regardless of eventCode
	 * @param eventCode Second parameter of the event, if it is -1 the method
	 * 			will select all event codes of the given class from the given element
	 * @param element The trace element that event codes are to be selected from
	 * @param includekids Set to true for summary event statistics for the current element and all below
	 * @return This method returns a single trace event statistics objects that represents the parameters being
	 * 			queried for
	 */
	public EventStatistics getStatisticSummary(int eventClass, int eventCode, ITraceElement element, boolean includekids)
	{
		int i;
		EventStatistics tempstats, statssum;
		ITraceElement myself;
		
		// Null only before any gatherStatistics call. Summaries exist only for elements that had
		// events in the last run.
		if (fOwnerToElementStatisticMap == null){
			return(null);
		}
		

		ArrayList	allElements = new ArrayList();
		
		allElements.add(element);
		if (includekids == true){
			
			// Children are inserted right after their parent while the loop runs, so the whole
			// subtree below element is visited depth first.
			for (i = 0; i < allElements.size(); i++){
				myself = (ITraceElement)allElements.get(i);
				ITraceElement[] ttree = myself.getChildren();
				if (ttree.length > 0){
					allElements.addAll(i + 1, Arrays.asList(ttree));
				}
			}
		}
		
		statssum = new EventStatistics(TraceCodes.makeEventHeader(eventClass, eventCode));
		
		for (i = 0; i< allElements.size(); i++){
			tempstats = null;
			ElementSummaryStatistic summary = (ElementSummaryStatistic)fOwnerToElementStatisticMap.get(allElements.get(i));
			if (summary != null){
				if (eventClass != -1){
					if (eventCode != -1){
						tempstats = eventLookup(summary.eventStats, statssum.header, false);
					} else {
						// all event codes of the class are summed
						tempstats = accumulateEventStatistics(summary.eventStats, eventClass);
					}
				} else {
					// With eventClass -1, eventCode is ignored and every event of the element is
					// summed.
					tempstats = accumulateEventStatistics(summary.eventStats, eventClass);
				}
				
				if (tempstats != null){
					statssum.stats.addStatistics(tempstats.stats);			
				}
			}
		}
		
		return(statssum);
	}
	
	/**
	 * Method for retrieving an array of trace elements that were covered by the last gathering run
	 * 
	 * @return array of ITraceElement objects that were covered during the data collection
	 */
	public ITraceElement[] getCoveredElements(){
		
		// case where the hash map was never allocated, or initialized
		if (fOwnerToArrayListMap == null){
			return new ITraceElement[0];
		}
	
		// Only owners seen in the last run appear; owner-less events are not represented here.
		return (ITraceElement[])fOwnerToArrayListMap.keySet().toArray(new ITraceElement[0]);
	}


}
