/*
 * Replays trace events up to a given cycle position to find which state each trace element was
 * last in, then splits some states further by CPU, priority or sync pointer. getStateInformation
 * walks the events in provider order. It uses lastStateMap to track the queue each owner is
 * currently in, and a TreeMap from state key to queue. Each state-class event either moves its
 * owner into a new queue or removes it from its current one. The non-empty queues become
 * fStateQueueList, in key order, which getStateQueues returns. processStateReasons then adds sub
 * queues using the reason event stored for each element. getStateQueues is empty until
 * getStateInformation has run.
 */
package com.alrarix.tools.ide.SystemProfiler.statestack.core;

import com.alrarix.tools.ide.SystemProfiler.core.ITraceElement;
import com.alrarix.tools.ide.SystemProfiler.core.ITraceEventProvider;
import com.alrarix.tools.ide.SystemProfiler.core.TraceEvent;
import com.alrarix.tools.ide.SystemProfiler.core.datainterpreter.core.IDataExtractor;
import com.alrarix.tools.ide.SystemProfiler.core.datainterpreter.core.IDataResult;
import com.alrarix.tools.utils.nto.QNXProcessThread;
import com.alrarix.tools.utils.Fmt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeMap;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;

public class ThreadStateGatherer
{
	ITraceEventProvider fEventProvider;
	/**
	 * Rebuilt on each getStateInformation run and holds only non-empty top-level state queues, in
	 * ascending state-key order.
	 */
	ArrayList fStateQueueList;

	public ThreadStateGatherer( ITraceEventProvider provider )
	{
		fEventProvider = provider;
		fStateQueueList = new ArrayList();
	}
	
	
	public void getStateInformation( long positionCycle, IProgressMonitor iipMonitor )
	{
		IProgressMonitor ipMonitor = iipMonitor;
		TreeMap activeStateMap = new TreeMap();
		HashMap lastStateMap = new HashMap();

		// percent is the progress step. With a monitor it reports 5 per step, about 20 reports in
		// all. With no monitor, reports go to a NullProgressMonitor and the step spans the whole
		// event count.
		int percent = 5;				// we will report 20 times
		if (ipMonitor == null)
		{
			ipMonitor = new NullProgressMonitor(); // no reporting
			percent = 100;
		}
		int currentPercent = 0;
		// Number of event indexes per step, e.g. 2000 events at 5 percent gives 100, so a report
		// fires once the index has moved more than 100 past the last reported index.
		long percentIndexLength = (fEventProvider.getEventCount() * percent) / 100L;
		long lastIndexReported = 0;
		ipMonitor.beginTask("Looking for thread states", 100); // fixed size progress monitor
		Iterator it = fEventProvider.iterator();
		while (it.hasNext())
		{
			TraceEvent ev = (TraceEvent)it.next();
			ITraceElement owner = ev.getOwner();
			// The first event after positionCycle ends the scan, so every later event in iterator
			// order is ignored.
			if ( ev.getCycle() > positionCycle )
			{
				break;
			}
			
			if (ev.getIndex() - lastIndexReported > percentIndexLength) // this event has passed a section
			{
				lastIndexReported = ev.getIndex();
				currentPercent += percent;
				ipMonitor.worked(percent);
				ipMonitor.subTask("Processing event " + lastIndexReported + " (" + currentPercent + "%)");
			}
			
			if ( owner != null )
			{
				if ( ev.getClassId() == 4 ) // do only for state events
				{
					switch(ev.getEventId())
					{
						case 0:
						case 25:
						{
							// Takes the owner out of its current queue without placing it in
							// another one.
							purgeElement(lastStateMap, owner);
							break;
						}
						
						case 128:
						case 256:
						{
							// drop the owner and all of its children
							purgeAll(lastStateMap, owner);
							break;
						}
						
						default:
						{
							// Any other event id is treated as a state key when validState accepts
							// it, and the event itself is stored as the reason.
							int state = ev.getEventId();
							if (QNXProcessThread.validState(state))
							{
								setState(lastStateMap, activeStateMap, owner, state, ev);
							}
							break;
						}
					}
				}
			}
		}
		// The list is cleared only after the scan, then refilled from the TreeMap in key order,
		// skipping queues that purges have emptied.
		fStateQueueList.clear();
		it = activeStateMap.values().iterator();
		while (it.hasNext())
		{
			StateQueue sq = (StateQueue)it.next();
			if ( sq.getContainedElements().length > 0 )
			{
				fStateQueueList.add(sq);
			}
		}
		
		
		// Now we try to narrow our state categories a any deeper reasons why stuff is the way it is.
		ipMonitor.subTask("Tracking down sub state reasons");
		// Must come after the list is rebuilt, because it reads the queues through getStateQueues.
		processStateReasons();
		ipMonitor.done();
	}
	
	
	/**
	 * Dispatches on the state key; keys without a case get no sub queues.
	 */
	protected void processStateReasons()
	{
		StateQueue[] stateQueues = getStateQueues();
		for( int i = 0 ; i < stateQueues.length ; i++ )
		{
			switch (stateQueues[i].getStateKey())
			{
				case 1:
				{
					processRunningState(stateQueues[i]);
					break;
				}
				case 2:
				{
					processReadyState(stateQueues[i]);
					break;
				}
				// blocked on a sync object: look back for the event naming it
				case 13:
				{
					processSyncState(stateQueues[i], 2, 80, 0 );
					break;
				}
				case 14:
				{
					processSyncState(stateQueues[i], 2, 82, 0 );
					break;
				}
				case 17:
				{
					processSyncState(stateQueues[i], 2, 85, 0 );
					break;
				}
				default:
				{
					break;
				}
			}
		}
	}
	
	
	/**
	 * When there is more than one CPU, an element is first filed under a CPU sub queue labelled
	 * one-based (CPU index 0 gives "CPU 1"). It is then filed under a priority sub queue of that
	 * CPU queue, or of the state queue itself on a single CPU.
	 */
	protected void processRunningState( StateQueue stateQueue )
	{
		ITraceElement[] elements = stateQueue.getContainedElements();
		for( int i = 0 ; i < elements.length ; i++ )
		{
			TraceEvent ev = (TraceEvent)stateQueue.getElementReason(elements[i]);
			if ( ev != null )
			{
				StateQueue associateQueue = stateQueue;
				if (fEventProvider.getCPUCount() > 1)
				{
					associateQueue = stateQueue.associatedSubQueue(elements[i], ev.getCPU(), "CPU " + (ev.getCPU() + 1), ev);
				}
				// now get the priority and associate again
				IDataExtractor extractor = ev.getEventProvider().getDataExtractionManager().getDataExtractor(ev);
				IDataResult result = extractor.getDataResult("priority", ev.getDataArray(), 0, ev.isLittleEndian()); //$NON-NLS-1$
				// Priority sub queues are made only for results of type 2 with non-null data;
				// otherwise the element stays where it is.
				if (result != null && result.getType() == 2)
				{
					Number priorityNumber = (Number)result.getData();
					if (priorityNumber != null)
					{
						associateQueue.associatedSubQueue(elements[i], priorityNumber.intValue(), "Priority " + priorityNumber.intValue(), ev);
					}
				}
			}
		}		
	}
	
	
	/**
	 * Like processRunningState but without the CPU split, so priority sub queues hang directly off
	 * the state queue.
	 */
	protected void processReadyState( StateQueue stateQueue )
	{
		ITraceElement[] elements = stateQueue.getContainedElements();
		for( int i = 0 ; i < elements.length ; i++ )
		{
			TraceEvent ev = (TraceEvent)stateQueue.getElementReason(elements[i]);
			if ( ev != null )
			{
				// now get the priority and associate again
				IDataExtractor extractor = ev.getEventProvider().getDataExtractionManager().getDataExtractor(ev);
				IDataResult result = extractor.getDataResult("priority", ev.getDataArray(), 0, ev.isLittleEndian()); //$NON-NLS-1$
				if (result != null && result.getType() == 2)
				{
					Number priorityNumber = (Number)result.getData();
					if (priorityNumber != null)
					{
						stateQueue.associatedSubQueue(elements[i], priorityNumber.intValue(), "Priority " + priorityNumber.intValue(), ev);
					}
				}
			}
		}		
	}
	
	
	/**
	 * Looks back up to 20 events before each element's reason event. The nearest one with the same
	 * owner and the given class and event ids is used; the int at syncPtrByteOffset becomes the
	 * sub-queue key, shown as 8 hex digits. If no match is found, the element gets no sub queue.
	 */
	protected void processSyncState( StateQueue stateQueue, int classID, int eventID, int syncPtrByteOffset )
	{
		ITraceElement[] elements = stateQueue.getContainedElements();
		for( int i = 0 ; i < elements.length ; i++ )
		{
			TraceEvent reasonEvent = (TraceEvent)stateQueue.getElementReason(elements[i]);
			// search the preceding 20 events for the one carrying the sync pointer
			for( int e = 1 ; e <= 20 ; e++ )
			{
				// Null results are skipped, so the look-back simply stops finding candidates at
				// the start of the trace.
				TraceEvent mutexEvent = fEventProvider.getEventByIndex(reasonEvent.getIndex() - e);
				if ( mutexEvent != null )
				{
					ITraceElement owner = mutexEvent.getOwner();
					if ( owner != null && owner.equals(elements[i]))
					{
						if ( mutexEvent.getClassId() == classID && mutexEvent.getEventId() == eventID)
						{
							int id = mutexEvent.getDataInt(syncPtrByteOffset);
							stateQueue.associatedSubQueue(elements[i], id, "Sync Pointer " + Fmt.toHex( 8, id ), mutexEvent ); //$NON-NLS-1$
							break;
						}
					}
				}
			}
		}
	}
	
	
	public StateQueue[] getStateQueues()
	{
		return (StateQueue[])fStateQueueList.toArray(new StateQueue[fStateQueueList.size()]);
	}

	
	
	/**
	 * Depth-first: the element is purged first, then each child and its descendants.
	 */
	protected void purgeAll( HashMap lastStateMap, ITraceElement element )
	{
		purgeElement(lastStateMap, element);
		ITraceElement[] kids = element.getChildren();
		for( int i = 0 ; i < kids.length ; i++ )
		{
			purgeAll(lastStateMap, kids[i]);
		}
	}
	
	
	/**
	 * Does nothing for an element that has never been given a state.
	 */
	protected void purgeElement( HashMap lastStateMap, ITraceElement element )
	{
		StateQueue stateQueue = (StateQueue)lastStateMap.get(element);
		if (stateQueue != null)
		{
			stateQueue.removeElement(element);
		}
	}
	
	
	/**
	 * Removing the element from its previous queue first keeps it in at most one top-level queue.
	 * For example, an owner in state 2 that gets a state-1 event is removed from queue 2 and
	 * appended to queue 1 with that event as its reason. Queues are created lazily and named by
	 * QNXProcessThread.toString.
	 */
	protected void setState( HashMap lastStateMap, TreeMap activeStateMap, ITraceElement element, int stateKey, Object why )
	{
		purgeElement(lastStateMap, element);
		// An Integer key makes the TreeMap order queues numerically by state.
		Integer intStateKey = new Integer(stateKey);
		StateQueue stateQueue = (StateQueue)activeStateMap.get(intStateKey);
		if (stateQueue == null)
		{
			stateQueue = new StateQueue(stateKey, QNXProcessThread.toString(stateKey));
			activeStateMap.put(intStateKey, stateQueue);
		}
		
		stateQueue.addElement(element, why);
		lastStateMap.put(element, stateQueue);
	}
}
