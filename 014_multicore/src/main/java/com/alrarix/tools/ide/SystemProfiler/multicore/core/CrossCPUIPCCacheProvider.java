/*
 * Counts, for each of 100 equal time buckets across the whole trace, how many IPC messages were
 * received on a different CPU from the one that sent them, both in total and per receiving owner.
 * initialize must run first to store the event accessor. updateCache then rebuilds every counter
 * by running a NeutrinoIPCTracker over the trace and tallying each send/receive pair in its
 * listener. The requested range is remembered so that isValid can tell whether a later request
 * matches the cached counts. The getters expose the global buckets, the owners that had such
 * receives, and each owner's buckets.
 */
package com.alrarix.tools.ide.SystemProfiler.multicore.core;

import com.alrarix.tools.ide.SystemProfiler.core.ITraceElement;
import com.alrarix.tools.ide.SystemProfiler.core.TraceEvent;
import com.alrarix.tools.ide.SystemProfiler.core.accessor.AbstractEventAccessor;
import com.alrarix.tools.ide.SystemProfiler.core.accessor.ITraceEventCacheProvider;
import com.alrarix.tools.ide.SystemProfiler.core.parser.TraceProcessElement;
import com.alrarix.tools.ide.SystemProfiler.core.parser.TraceThreadElement;
import com.alrarix.tools.ide.SystemProfiler.neutrino.core.NeutrinoIPCTracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.eclipse.core.runtime.IProgressMonitor;

public class CrossCPUIPCCacheProvider implements ITraceEventCacheProvider, IMigrationCacheProvider {

	/**
	 * Number of buckets the trace span is split into; updateCache sizes the global list with it
	 * and getBucket clamps to it.
	 */
	int numDivisions = 100;
	AbstractEventAccessor fEventAccessor;

	/**
	 * Range of the last updateCache call, compared by isValid.
	 */
	long fStartCycle;
	long fEndCycle;
		
	/**
	 * Maps each receiving owner to its list of per-bucket statistics, filled lazily by
	 * getMigrationStatistic.
	 */
	HashMap fElementStats;	
	
	ArrayList		fGlobalStats;
	
	int fNumCPUs;
	/**
	 * Trace span divided by numDivisions, set in updateCache before any event is bucketed.
	 */
	double cyclesPerBucket;
	


	protected MigrationStatistics getElementStats(ITraceElement element, int bucket)
	{
		return null;
	}
	
	protected int getBucket(long cycle)
	{
		// Measured from the trace start, not the requested range. With a trace from 0 to
		// 1,000,000, each bucket spans 10,000 cycles: cycle 995,000 maps to bucket 99, and cycle
		// 1,000,000 gives 100, which is clamped below.
		int bucket = (int)((cycle - fEventAccessor.getStartCycle())/cyclesPerBucket);
		// events at the very end of the trace belong to the last bucket
		if(bucket >= numDivisions)
			bucket = numDivisions - 1;
		return bucket;
	}
	
	/**
	 * True only for a thread element whose parent is a process with ID 1 and whose own ID is at
	 * most the CPU count read by updateCache.
	 */
	protected boolean isIdleThread(ITraceElement element)
	{
		if(!(element instanceof TraceThreadElement))
			return false;
		
		ITraceElement parent = element.getParent();
		if(parent == null || parent.getID() != 1 || !(parent instanceof TraceProcessElement))
			return false;
		
		if(element.getID() > fNumCPUs)
			return false;
		
		return true;
	}
	
	public MigrationStatistics[] getGlobalMigrationStatistics()
	{
		return (MigrationStatistics[])fGlobalStats.toArray(new MigrationStatistics[fGlobalStats.size()]);
	}

	public ITraceElement[] getMigratingElementList()
	{
		ArrayList elementList = new ArrayList();
		// Takes every key in fElementStats, that is each owner with at least one cross-CPU receive
		// since the last updateCache, in hash-map order.
		Iterator it = fElementStats.keySet().iterator();
		while(it.hasNext())
		{
			ITraceElement element = (ITraceElement)it.next();
			elementList.add(element);
		}
		return (ITraceElement[])elementList.toArray(new ITraceElement[elementList.size()]);
	}
	
	public MigrationStatistics[] getElementMigrationStatistics(ITraceElement element)
	{
		// An owner with no recorded receive yields an empty array rather than null.
		ArrayList list = (ArrayList)fElementStats.get(element);
		if(list == null || list.size() == 0)
			return new MigrationStatistics[0];
		return (MigrationStatistics[])list.toArray(new MigrationStatistics[list.size()]);
	}

	public void initialize(AbstractEventAccessor source, IProgressMonitor monitor)
	{
		// Must precede updateCache, which reads the accessor for the CPU count, the trace bounds
		// and the event provider.
		fEventAccessor = source;
	}
		
	protected MigrationStatistics getMigrationStatistic(ITraceElement element, int bucket)
	{
		ArrayList list = (ArrayList)fElementStats.get(element);
		if(list == null)
		{
			// The loop below pads the list with empty statistics up to the bucket count: a first
			// hit in bucket 5 leaves the other entries empty and bucket 5 at index 5.
			list = new ArrayList(fGlobalStats.size());
			fElementStats.put(element, list);
		}
			
		while(list.size() < fGlobalStats.size())
			list.add(new MigrationStatistics(fNumCPUs));
		return (MigrationStatistics)list.get(bucket);
	}

	public void updateCache(final long startcycle, final long endcycle, Object extradata, Object extrakey, IProgressMonitor monitor) {
 
		// Everything below is rebuilt from scratch, so statistics from a previous call are
		// discarded.
		fNumCPUs = fEventAccessor.getEventProvider().getCPUCount();
		
		// Based on the full trace span rather than startcycle to endcycle, so a bucket index means
		// the same trace position whatever range is requested.
		cyclesPerBucket = (fEventAccessor.getEndCycle() - fEventAccessor.getStartCycle())/numDivisions;
		fGlobalStats = new ArrayList(numDivisions);
		for(int i = 0; i < numDivisions; i++)
		{
			fGlobalStats.add(new MigrationStatistics(fNumCPUs));
		}

		fElementStats = new HashMap();

		
		NeutrinoIPCTracker.IPCEventListener listener = new NeutrinoIPCTracker.IPCEventListener()
		{

			public void IPCSendFound(TraceEvent event)
			{
				
			}

			public void IPCReceiveFound(TraceEvent sendEvent, TraceEvent receiveEvent)
			{
				
				long receiveCycle = receiveEvent.getCycle();
				if(receiveCycle < startcycle)
					return; // skip receives before the requested range
				
				int fromCPU = sendEvent.getCPU();
				int toCPU = receiveEvent.getCPU();
				
				// A receive on the sending CPU is not a cross-CPU message and is not counted.
				if(fromCPU == toCPU)
					return;
				
				int bucket = getBucket(receiveCycle);
				
				MigrationStatistics stat = (MigrationStatistics)fGlobalStats.get(bucket);
				stat.addMigration(fromCPU, toCPU);
				// Each migration is counted twice: once in the global bucket and once in the
				// receiving owner's bucket.
				stat = getMigrationStatistic(receiveEvent.getOwner(), bucket);
				stat.addMigration(fromCPU, toCPU);
			}

			public void IPCReplyFound(TraceEvent sendEvent, TraceEvent receiveEvent, TraceEvent replyEvent)
			{
				
			}

		};
		

		
		NeutrinoIPCTracker ipcTracker = new NeutrinoIPCTracker();
		// Tracking starts at the event provider's first cycle rather than at startcycle, so sends
		// before the range can still pair with receives inside it; the listener drops receives
		// earlier than startcycle.
		ipcTracker.runTracker(fEventAccessor.getEventProvider(), fEventAccessor.getEventProvider().getStartCycle(), endcycle, monitor, listener);
		// Recorded only after the tracker finishes; these are the values isValid compares.
		fStartCycle = startcycle;
		fEndCycle = endcycle;
	    
	}
	
	
	public boolean autoReloadSupported()
	{
		return false;
	}

	public void startCaching(long cycle1, long cycle2)
	{
	}
	
	public void cacheEvent(TraceEvent event)
	{
	}
	public void stopCaching()
	{
	}
	public boolean isValid(long startcycle, long endcycle, Object extradata, Object extrakey) {
		if(fStartCycle == startcycle 
		   && fEndCycle == endcycle)
			return true;
		return false;
	}	

	public boolean matches(Object key)
	{
		// Only a null key matches this provider.
		if(key == null)
			return true;
		return false;
	}	

	public void setExtraData(long startcycle, long encycle, Object extraData)
	{
	}



}
