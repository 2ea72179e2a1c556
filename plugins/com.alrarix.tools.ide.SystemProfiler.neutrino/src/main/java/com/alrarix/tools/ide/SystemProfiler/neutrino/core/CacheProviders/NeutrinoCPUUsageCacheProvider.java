/*
 * Splits the cached cycle range into slices of fEventCycleStride cycles and sums, per element and
 * slice, the cycles it ran on each CPU, together with the priorities and partitions seen.
 * startCaching sizes the slice lists of thread, interrupt and handler elements and seeds one owner
 * stack per CPU from the accessor's initial state. cacheEvent follows ownership changes on each
 * CPU, and when an owner stops, updateElement spreads its run from last_running to the event's
 * cycle over the slices. stopCaching closes runs still open at the range end, lets each slice
 * compute its usage, and drops the per-pass state.
 */
package com.alrarix.tools.ide.SystemProfiler.neutrino.core.CacheProviders;

import com.alrarix.tools.ide.SystemProfiler.core.ITraceElement;
import com.alrarix.tools.ide.SystemProfiler.core.SystemProfilerCorePlugin;
import com.alrarix.tools.ide.SystemProfiler.core.TraceEvent;
import com.alrarix.tools.ide.SystemProfiler.core.parser.TraceInterruptElement;
import com.alrarix.tools.ide.SystemProfiler.core.parser.TraceInterruptHandlerElement;
import com.alrarix.tools.ide.SystemProfiler.core.parser.TraceThreadElement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;
import java.util.Stack;
import java.util.TreeSet;

public class NeutrinoCPUUsageCacheProvider extends
		NeutrinoAbstractCacheProvider {
	/**
	 * Open-run state of one element: last_running is the cycle its current run began, and -1 means
	 * no run is open, which wasAdded reports as true.
	 */
	public final class RuntimeUsage {
		public long last_running = -1;
		public int cpu = -1;
		public int priority = -1;
		public int partition = -1;
		public void markAsAdded() {
			last_running = -1;
		}
		public boolean wasAdded() {
			if (last_running == -1)
				return true;
			else return false;
		}
		public void clear() {
			last_running = -1;
			cpu = -1;
			priority = -1;
			partition = -1;
		}
		
	}
	/** Array of integers for each possible priority values, 
	 * used to avoid creating many Integer objects */
	static Integer[] fixedPriorityMap;
	/**
	 * Both tables hold 256 entries, so updateElement can record only priorities and partitions
	 * from 0 to 255.
	 */
	static Integer[] fixedPartitionMap;
	ITraceElement[] fConsumingElements;
	
	TreeSet fObservedPartitions;
	TreeSet fObservedPriorities;
	
	/**
	 * Open-run state per element, created on demand by getRuntimeUsage and cleared by stopCaching.
	 */
	HashMap<ITraceElement,RuntimeUsage> runtimeUsage = new HashMap<ITraceElement,RuntimeUsage>();
	ITraceElement[] elements;
	/**
	 * One stack per CPU. The top is the element running now, and entries below it are owners it
	 * displaced that can be resumed later.
	 */
	Stack/*<ITraceElement>*/[] fRuntimeOwnerStack = null;
	static {
		fixedPriorityMap = new Integer[256];
		for (int i=0; i<fixedPriorityMap.length; i++) {
			fixedPriorityMap[i] = new Integer(i);
		}
		fixedPartitionMap = new Integer[256];
		for (int i=0; i<fixedPartitionMap.length; i++) {
			fixedPartitionMap[i] = new Integer(i);
		}
	}
	
	public void cacheEvent(TraceEvent event) {

		if (event.getCycle() < fCachedStartCycle || event.getCycle() > fCachedEndCycle)
			return;

		
		int classId = event.getClassId();
		int eventId = event.getEventId();
		int cpu = event.getCPU();
		// Class 2 events only repair a CPU's stack. Class 3 events 1 to 4 and class 4 event 1 go
		// on to the ownership code below, and every other event is ignored.
		switch (classId) {
		case 2: {
			// if the only entry on this cpu is a thread assume things are OK and leave
			int cpuStackEntryCount = fRuntimeOwnerStack[cpu].size();
			ITraceElement element = (cpuStackEntryCount > 0) ? ((ITraceElement)fRuntimeOwnerStack[cpu].peek()) : null;
			if (cpuStackEntryCount == 1 && (element instanceof TraceThreadElement) ) {
				return;
			}
			// missing thread running on this cpu or missing an interrupt exit
			if (cpuStackEntryCount == 0) {
				SystemProfilerCorePlugin.log("Missing RUNNING events for CPU Usage");
			} else if (cpuStackEntryCount > 1) {
				SystemProfilerCorePlugin.log("Likely missing INTERRUPT EXIT events for CPU Usage");
			} else {
				SystemProfilerCorePlugin.log("Current owner is not a thread, likely missing RUNNING and INTERRUPT EXIT events for CPU Usage");
			}
			
			// drop all non-thread entries, accounting for their usage so far
			for (int i = fRuntimeOwnerStack[cpu].size()-1; i>=0; i--) {
				ITraceElement entry = (ITraceElement)fRuntimeOwnerStack[cpu].get(i);
				if(! (entry instanceof TraceThreadElement)) {
					fRuntimeOwnerStack[cpu].remove(i);
					RuntimeUsage runtimeUsage = getRuntimeUsage(entry);
					if (!runtimeUsage.wasAdded()) {
						updateElement(entry,runtimeUsage.last_running, event.getCycle(), runtimeUsage.cpu, runtimeUsage.priority, runtimeUsage.partition);
						runtimeUsage.markAsAdded();
					}
				} 
			}
			// if nothing is left on this cpu, the event owner thread becomes the current owner
			ITraceElement owner = event.getOwner();
			if (fRuntimeOwnerStack[cpu].isEmpty() && owner instanceof TraceThreadElement) {
				RuntimeUsage runtimeUsage = getRuntimeUsage(owner);
				if (!runtimeUsage.wasAdded()) {
					updateElement(owner,runtimeUsage.last_running, event.getCycle(), runtimeUsage.cpu, runtimeUsage.priority, runtimeUsage.partition);        			
					runtimeUsage.markAsAdded();
				}
				// Passing false restarts the run at this cycle and records this CPU; priority
				// and partition are kept.
				setRuntimeUsage(runtimeUsage, event, false);        			
				fRuntimeOwnerStack[cpu].push(owner);
			}
			return;
		}

		case 3:
			switch(eventId) {
				case 1: 
				case 2: 
				case 3: 
				case 4:
					break;
				default:
					return;
			}
			break;
		case 4:
			switch(eventId) {
				case 1:
					break;
				default:
					return;
			}
			break;
		default:
			return;
		}
		
		ITraceElement owner = event.getOwner();	
		if(owner == null) return;
		// get the current owner
		ITraceElement currentOwner = null;
		if (!fRuntimeOwnerStack[cpu].isEmpty()) currentOwner = (ITraceElement)fRuntimeOwnerStack[cpu].peek();
		// current owner is not a thread, so we should be in an interrupt or handler
		if (currentOwner != null && classId == 4 && ! (currentOwner instanceof TraceThreadElement)) {
			// first update the owner's usage data
			RuntimeUsage runtimeUsage = getRuntimeUsage(owner);
			setRuntimeUsage(runtimeUsage, event, false);        	
			runtimeUsage.markAsAdded();
			// replace the topmost thread below the interrupt entries
			for (int i = fRuntimeOwnerStack[cpu].size()-1; i>=0; i--) {
				if (fRuntimeOwnerStack[cpu].get(i) instanceof TraceThreadElement) {
					fRuntimeOwnerStack[cpu].set(i, owner);
					return;
				}
			}
			// no thread running currently, put the owner at the bottom of the stack
			fRuntimeOwnerStack[cpu].add(0, owner);
			return;
		} else if (currentOwner != null) {
			RuntimeUsage runtimeUsage = getRuntimeUsage(currentOwner);
			if (!runtimeUsage.wasAdded()) {
				updateElement(currentOwner,runtimeUsage.last_running, event.getCycle(), runtimeUsage.cpu, runtimeUsage.priority, runtimeUsage.partition);        			
	        	runtimeUsage.markAsAdded();
			}
			if (!fRuntimeOwnerStack[cpu].isEmpty()) fRuntimeOwnerStack[cpu].pop();
		}
		boolean resumedThread = false;
		if (classId == 3) {
			switch (eventId) {
			case 2:
			case 4:
				if (!fRuntimeOwnerStack[cpu].isEmpty()) {
					// resume the previous owner on this cpu
					owner = (ITraceElement)fRuntimeOwnerStack[cpu].pop();
					resumedThread = true;
				} else owner = null;
				break;
			default:
				// keep the previous owner below the new one
				if (currentOwner != null) fRuntimeOwnerStack[cpu].push(currentOwner);
				break;
			}
		} else {
			// all previous owners on this cpu are discarded
			fRuntimeOwnerStack[cpu].clear();
		}
		// A null owner here means an exit event found nothing to resume, so the CPU is left with
		// an empty stack.
		if (owner != null) {
			RuntimeUsage runtimeUsage = getRuntimeUsage(owner);
			if (!runtimeUsage.wasAdded()) {
				updateElement(owner,runtimeUsage.last_running, event.getCycle(), runtimeUsage.cpu, runtimeUsage.priority, runtimeUsage.partition);        			
				runtimeUsage.markAsAdded();
			}
			setRuntimeUsage(runtimeUsage, event, resumedThread);        			
			fRuntimeOwnerStack[cpu].push(owner);
		}
	}
	
	/**
	 * Always restarts the run at the event's cycle. When samethread is true, the stored cpu,
	 * priority and partition are kept. Priority comes from getDataInt(8) and partition from
	 * getDataInt(16), each only for class 4 events whose data is long enough; otherwise the old
	 * values stay.
	 */
	private final void setRuntimeUsage(RuntimeUsage usage, TraceEvent event, boolean samethread) {
		usage.last_running = event.getCycle();
		if(samethread) return;
		usage.cpu = event.getCPU();
		// CPU usage includes priority and partition
		if (event.getClassId() == 4) {
			if (event.getDataLength() >= 12) {
				usage.priority = event.getDataInt(8);
			}
			if (event.getDataLength() >= 20) {
				usage.partition = event.getDataInt(16);
			}
		}
	}
	
	final protected RuntimeUsage getRuntimeUsage(ITraceElement element) {
		RuntimeUsage usage = runtimeUsage.get(element);
		if(usage == null) {
			usage = new RuntimeUsage();
			runtimeUsage.put(element, usage);
		}
		return usage;
	}
	
	/**
	 * A null elements means startCaching has not run since the last stopCaching, so there is
	 * nothing to finish.
	 */
	public void stopCaching() {
		if(elements == null) return;
		
		long last_running;
		int i, j;
		
		// account for elements still running at the end of the range
		for(i=0; i<fRuntimeOwnerStack.length; i++) {
			if (!fRuntimeOwnerStack[i].isEmpty()) {
				// Only the top entry of each CPU is closed at fCachedEndCycle; entries below it
				// are discarded without adding usage. get is used instead of getRuntimeUsage so no
				// state is created here.
				ITraceElement element = (ITraceElement)fRuntimeOwnerStack[i].pop();
				RuntimeUsage usage = runtimeUsage.get(element);
				if(usage != null) {
					if(!usage.wasAdded()) {
						last_running = usage.last_running;
						updateElement(element, last_running, fCachedEndCycle, usage.cpu, usage.priority, usage.partition);
					}
				}
				fRuntimeOwnerStack[i].clear();
			}
		}			
		
		// compute the usage of every slice
		for(i=0; i<elements.length; i++) {
			if(elements[i] instanceof TraceInterruptElement ||
			   elements[i] instanceof TraceInterruptHandlerElement ||
			   elements[i] instanceof TraceThreadElement) {
				ArrayList list = getElementCache(elements[i]).list;
				for(j=0; j<list.size(); j++) {
					NeutrinoUsageCache cache = (NeutrinoUsageCache)list.get(j);
					// Every slice of each thread, interrupt and handler element receives the
					// stride through makeUsage once all runs are added.
					cache.makeUsage(fEventCycleStride);
				}
			}
		}
		// Clearing elements makes a second stopCaching return early, and clearing
		// fConsumingElements makes getCPUConsumingElements recompute from the new caches.
		runtimeUsage.clear();
		elements = null;
		fRuntimeOwnerStack = null;
		fConsumingElements = null;
		super.stopCaching();
	}
	
	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.SystemProfiler.neutrino.core.CacheProviders.NeutrinoAbstractCacheProvider#startCaching(long, long)
	 */
	public void startCaching(long startCycle, long endCycle) {
		// Unlike the base class, this does not clear fCachedElements. Existing slice lists are
		// reused: they are cleared in place when their size already equals totalSlices and
		// replaced otherwise.
		int cpuCount = fEventAccessor.getEventProvider().getCPUCount();

		fCachedStartCycle = startCycle;
		fCachedEndCycle = endCycle;
		
		elements = fEventAccessor.getEventProvider().getTraceElementManager().getAllElements();
		fObservedPartitions = new TreeSet();
		fObservedPriorities = new TreeSet();

		fRuntimeOwnerStack =  new Stack[cpuCount];
		for (int i=0; i< fRuntimeOwnerStack.length; i++) {
			fRuntimeOwnerStack[i] = new Stack();
		}
		// Needs fCachedStartCycle, fCachedEndCycle and fEventCycleStride already set; updateCache
		// sets the stride before filling.
		setTotalSlices();
		
		ITraceElement element;
		for(int i=0; i<elements.length; i++) {
			if(elements[i] instanceof TraceThreadElement 
					|| elements[i] instanceof TraceInterruptElement
					|| elements[i] instanceof TraceInterruptHandlerElement) {
				if(getElementCache(elements[i]).list == null || getElementCache(elements[i]).list.size()!= totalSlices) {
					getElementCache(elements[i]).list = new ArrayList(totalSlices);
				}
				ArrayList list = getElementCache(elements[i]).list;
				for(int j=0; j<list.size(); j++) {
					NeutrinoUsageCache cache = (NeutrinoUsageCache)list.get(j); 
					if(cache == null) {
						list.set(j, new NeutrinoUsageCache(cpuCount));
					} else cache.clear();
				}
				// A fresh list starts empty, so this loop fills it to totalSlices entries; a
				// reused list already has that many.
				for(int j=list.size(); j<totalSlices; j++) {
					list.add(new NeutrinoUsageCache(cpuCount));
				}
				// element is already running at the start of the range
				if(fEventAccessor.getInitialState(elements[i]) == 1L) {
					element = elements[i];
					int cpu = fEventAccessor.getInitialCPU(element);
						RuntimeUsage runtimeUsage = getRuntimeUsage(element);
						runtimeUsage.cpu = cpu;
						runtimeUsage.last_running = fCachedStartCycle;
						runtimeUsage.priority = fEventAccessor.getInitialPriority(elements[i]);
						runtimeUsage.partition = fEventAccessor.getInitialPartition(elements[i]);
						// replace the element currently recorded on that cpu
						if (!fRuntimeOwnerStack[cpu].isEmpty()) {
							ITraceElement currentOwner = (ITraceElement)fRuntimeOwnerStack[cpu].pop();
							RuntimeUsage tmpUsage = this.runtimeUsage.get(currentOwner);
							if (tmpUsage != null && !tmpUsage.wasAdded()) {
								updateElement(currentOwner,tmpUsage.last_running, fCachedStartCycle, tmpUsage.cpu, tmpUsage.priority, tmpUsage.partition);
							}
						}
						fRuntimeOwnerStack[cpu].push(element);
				}
			}
		}
	}

	/**
	 * Ceiling division of the range by the stride, with a minimum of 1. For example, range 0 to
	 * 1000 with stride 300 gives (1000 + 299) / 300 = 4 slices, and a stride of 0 gives a single
	 * slice.
	 */
	private void setTotalSlices() {
		if (fEventCycleStride == 0) {
			totalSlices = 1;
		} else {
			totalSlices = (int) ((double) (fCachedEndCycle -  fCachedStartCycle + // for rounding up 
					(fEventCycleStride - 1)) / fEventCycleStride);
			if (totalSlices <= 0) totalSlices = 1;
		}
	}

	protected int totalSlices;
	
	public int getTotalSlices() {
		return totalSlices;
	}
	
	public long getSliceCycleSize() {
		return fEventCycleStride;
	}
	
	/**
	 * Cycles at or beyond the range ends clamp to the first or last slice. With start 0 and stride
	 * 300, cycle 650 falls in slice 2 and cycle 1000 in slice 3.
	 */
	public int getSliceIndex (long cycle) {
		if (cycle <= fCachedStartCycle) return 0;
		if (cycle >= fCachedEndCycle) return totalSlices -1 ;
		if(fEventCycleStride == 0) return 0;
		return (int)((cycle - fCachedStartCycle) / fEventCycleStride);		
	}
	
	public long getSliceStartCycle(int slice) {
		return fCachedStartCycle + slice * fEventCycleStride;
	}

	/**
	 * The last slice is cut at the range end, so slice 3 of that example runs from 900 to 1000,
	 * not 1200.
	 */
	public long getSliceEndCycle(int slice) {
		return Math.min(getSliceStartCycle(slice) + fEventCycleStride, fCachedEndCycle);
	}

	/**
	 * Collects every cached element with positive cycles on some CPU in some slice, stopping at
	 * the first such slice for each element. The result is kept until the next stopCaching.
	 */
	public ITraceElement[] getCPUConsumingElements() {
		if (fConsumingElements != null) return fConsumingElements;
		ArrayList consumingElements = new ArrayList();
		Object[] allElements = fCachedElements.keySet().toArray();
		
		ITraceElement element;
		element_cache cache;
		int i, j;
		for(i=0; i<allElements.length; i++) {
			element = (ITraceElement)allElements[i];
			cache = getElementCache(element);
			if(cache == null || cache.list == null || cache.list.size() == 0) continue;
			for(j=0; j<cache.list.size(); j++) {
				NeutrinoUsageCache e = (NeutrinoUsageCache)cache.list.get(j);
				if(e == null || e.cpuUsage == null) continue;
				boolean valid = false;
				for(int k = 0; k<e.cpuUsage.length; k++) {
					if(e.cpuUsage[k].cycles > 0) {
						consumingElements.add(element);
						valid = true;
						break;
					}
				}
				if (valid) break;
			}
		}

		fConsumingElements = (ITraceElement[])consumingElements.toArray(new ITraceElement[consumingElements.size()]);
		return fConsumingElements;
	}

	public Integer[] getObservedPartitions() {
		return (Integer[])fObservedPartitions.toArray(new Integer[fObservedPartitions.size()]);
	}

	public Integer[] getObservedPriorities() {
		return (Integer[])fObservedPriorities.toArray(new Integer[fObservedPriorities.size()]);
	}

	/**
	 * For an element with no cache, this stores an empty entry and returns an empty array.
	 */
	public NeutrinoUsageCache[] getUsageCache(ITraceElement element) {
		element_cache cache = getElementCache(element);
		if(cache == null || cache.list == null || cache.list.size() == 0) return new NeutrinoUsageCache[0];
		return (NeutrinoUsageCache[])cache.list.toArray(new NeutrinoUsageCache[cache.list.size()]); 
	}
	
	/**
	 * A run inside one slice is added whole; otherwise each slice from startSlice to endSlice gets
	 * its overlap with the run. With start 0 and stride 300, a run from 250 to 700 adds 50 cycles
	 * to slice 0, 300 to slice 1 and 100 to slice 2, 450 in total.
	 */
	private void updateElement(ITraceElement element, long startCycle, long endCycle, int cpu, int priority, int partition) {
		int startSlice = getSliceIndex(startCycle);
		int endSlice = getSliceIndex(endCycle);
		// record all priorities and partitions observed
		if (priority >= 0) {
			Integer observedPriority = fixedPriorityMap[priority];
			if (!fObservedPriorities.contains(observedPriority))
				fObservedPriorities.add(observedPriority);
		}
		if (partition >= 0) {
			Integer observedPartition = fixedPartitionMap[partition];
			if (!fObservedPartitions.contains(observedPartition))
				fObservedPartitions.add(observedPartition);
		}
		
		if(startSlice == endSlice) {
			((NeutrinoUsageCache)getElementCache(element).list.get(startSlice)).add(endCycle-startCycle, cpu , priority, partition);
		} else {
			for(int i=startSlice; i<=endSlice; i++) {
				long start = Math.max(startCycle, getSliceStartCycle(i));
				long end = Math.min(endCycle, getSliceEndCycle(i));
				((NeutrinoUsageCache)getElementCache(element).list.get(i)).add(end-start,cpu,priority, partition);
			}
		}
	}

	public boolean autoReloadSupported() {
		return false;
	}
}
