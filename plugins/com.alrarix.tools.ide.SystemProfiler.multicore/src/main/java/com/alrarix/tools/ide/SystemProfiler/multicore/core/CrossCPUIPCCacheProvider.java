/*
 * Counts cross-CPU message deliveries found by NeutrinoIPCTracker, in 100 time buckets, both for
 * the whole trace and for each receiving owner. initialize must run first, since it stores the
 * accessor. updateCache then rebuilds every count, replays IPC events through a listener, and
 * records the range it served. The streaming hooks (startCaching, cacheEvent, stopCaching) do
 * nothing, so all work happens in updateCache. The query methods read the global bucket list and
 * the per-owner map left by the last update.
 */
package com.alrarix.tools.ide.SystemProfiler.multicore.core;

import com.alrarix.tools.ide.SystemProfiler.core.ITraceElement;
import com.alrarix.tools.ide.SystemProfiler.core.TraceEvent;
import com.alrarix.tools.ide.SystemProfiler.core.accessor.AbstractEventAccessor;
import com.alrarix.tools.ide.SystemProfiler.core.accessor.ITraceEventCacheProvider;
import com.alrarix.tools.ide.SystemProfiler.core.parser.SeekBlock;
import com.alrarix.tools.ide.SystemProfiler.core.parser.TraceProcessElement;
import com.alrarix.tools.ide.SystemProfiler.core.parser.TraceThreadElement;
import com.alrarix.tools.ide.SystemProfiler.neutrino.core.NeutrinoIPCTracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.eclipse.core.runtime.IProgressMonitor;

public class CrossCPUIPCCacheProvider implements ITraceEventCacheProvider, IMigrationCacheProvider {

	/**
	 * Number of time buckets that the accessor's full cycle range is split into.
	 */
	int numDivisions = 100;	
	AbstractEventAccessor fEventAccessor;
	long fStartCycle;
	long fEndCycle;
	/**
	 * Maps each receiving owner to its list of per-bucket MigrationStatistics; list index equals
	 * bucket number.
	 */
	HashMap fElementStats;
	ArrayList fGlobalStats;
	int fNumCPUs;
	double cyclesPerBucket;
	
	/**
	 * Returns null here; per-owner lookups go through getMigrationStatistic instead.
	 */
	protected MigrationStatistics getElementStats(ITraceElement element, int bucket)
	{
		return null;
	}
	
	/**
	 * Buckets span the accessor's whole range, not the startcycle/endcycle given to updateCache.
	 * Example: start 1000, end 201000 gives 2000 cycles per bucket, so cycle 5500 maps to 2; a
	 * cycle equal to the end gives 100, which is clamped to 99.
	 */
	protected int getBucket(long cycle)
	{
		int bucket = (int) ((cycle - fEventAccessor.getStartCycle()) / cyclesPerBucket);
		return Math.min(bucket, fGlobalStats.size() - 1);
	}

	/**
	 * True only for a thread whose parent is the process with ID 1 and whose own ID is at most the
	 * CPU count.
	 */
	protected boolean isIdleThread(ITraceElement element)
	{
		if (!(element instanceof TraceThreadElement))
			return false;
		ITraceElement parent = element.getParent();
		if (parent == null || parent.getID() != 1 || !(parent instanceof TraceProcessElement))
			return false;
		if (element.getID() > fNumCPUs)
			return false;
		return true;
	}	
	
	public MigrationStatistics[] getGlobalMigrationStatistics() {
		// Before any updateCache there are no buckets, so an empty array is returned.
		if (fGlobalStats == null)
			return new MigrationStatistics[0];
		return (MigrationStatistics[]) fGlobalStats.toArray(new MigrationStatistics[fGlobalStats.size()]);
	}

	/**
	 * Lists every owner that has at least one counted cross-CPU receive, in HashMap iteration
	 * order.
	 */
	public ITraceElement[] getMigratingElementList() {
		ArrayList elementList = new ArrayList();
		if (fElementStats != null)
		{
			Iterator it = fElementStats.keySet().iterator();
			while (it.hasNext()) 
			{
				ITraceElement element = (ITraceElement) it.next();			
				elementList.add(element);
			}
		}
		return (ITraceElement[]) elementList.toArray(new ITraceElement[elementList.size()]);
	}

	public MigrationStatistics[] getElementMigrationStatistics(ITraceElement element) {
		ArrayList list = (ArrayList) fElementStats.get(element);
		if (list == null || list.size() == 0)
			return new MigrationStatistics[0];
		return (MigrationStatistics[]) list.toArray(new MigrationStatistics[list.size()]);
	}
	
	public void initialize(AbstractEventAccessor accessor, IProgressMonitor monitor) {		
		fEventAccessor = accessor;				
	}

	/**
	 * Creates the owner's list on first use; bucket must be below the global bucket count.
	 */
	protected MigrationStatistics getMigrationStatistic(ITraceElement element, int bucket)
	{
		ArrayList list = (ArrayList) fElementStats.get(element);
		if (list == null)
		{
			// The loop below pads every bucket, so list index always equals bucket number.
			list = new ArrayList(fGlobalStats.size());
			fElementStats.put(element, list);
		}
		while (list.size() < fGlobalStats.size())
		{			
			list.add(new MigrationStatistics(fNumCPUs));						
		}
		return (MigrationStatistics) list.get(bucket);
	}
	
	public void updateCache(final long startcycle, final long endcycle, SeekBlock startSeekBlock, Object extradata,
			Object extrakey, IProgressMonitor monitor) {			
		// CPU count and bucket width are taken fresh on each update, and all counts restart from
		// zero.
		fNumCPUs = fEventAccessor.getEventProvider().getCPUCount();
		cyclesPerBucket = (double) (fEventAccessor.getEndCycle() - fEventAccessor.getStartCycle()) / numDivisions;
		
		fGlobalStats = new ArrayList(numDivisions);
		for (int i = 0; i < numDivisions; i++)
			fGlobalStats.add(new MigrationStatistics(fNumCPUs));
		fElementStats = new HashMap();		
		
		NeutrinoIPCTracker.IPCEventListener listener = new NeutrinoIPCTracker.IPCEventListener() {
			
			public void IPCSendFound(TraceEvent event) {				
			}
			
			public void IPCReplyFound(TraceEvent sendEvent, TraceEvent receiveEvent, TraceEvent replyEvent) {
				
			}
			
			// Counts a receive at or after startcycle whose send ran on a different CPU, once in
			// the global bucket and once for the receiving owner.
			public void IPCReceiveFound(TraceEvent sendEvent, TraceEvent receiveEvent) {
				long receiveCycle = receiveEvent.getCycle();
				if (receiveCycle < startcycle)
					return;
				int fromCPU = sendEvent.getCPU();
				int toCPU = receiveEvent.getCPU();
				// Same-CPU pairs are skipped, so the matrix diagonal stays zero here.
				if (fromCPU == toCPU)
					return;
				int bucket = getBucket(receiveCycle);			
				MigrationStatistics stat = (MigrationStatistics) fGlobalStats.get(bucket);
				stat.addMigration(fromCPU, toCPU);
				stat = getMigrationStatistic(receiveEvent.getOwner(), bucket);
				stat.addMigration(fromCPU, toCPU);
			}			
		};
		NeutrinoIPCTracker ipcTracker = new NeutrinoIPCTracker();
		// Tracking runs from the provider's start cycle up to endcycle; the listener drops
		// receives earlier than startcycle.
		ipcTracker.runTracker(fEventAccessor.getEventProvider(), fEventAccessor.getEventProvider().getStartCycle(), endcycle, monitor, listener);
		// These bounds are what isValid compares against.
		fStartCycle = startcycle;
		fEndCycle = endcycle;
		
	}
	
	public boolean autoReloadSupported() {
		return false;
	}

	public void startCaching(long startCycle, long endCycle) {		
	
	}

	public void cacheEvent(TraceEvent event) {		
	}
	
	public void stopCaching() {
				
	}

	public boolean isValid(long startcycle, long endcycle, Object extradata, Object extrakey) {
		// Valid only for exactly the same range; extradata and extrakey play no part.
		if (fStartCycle == startcycle && fEndCycle == endcycle)
			return true;
		return false;
	}

	public boolean matches(Object extrakey) {
		// Only a null key matches.
		if (extrakey == null)
			return true;
		return false;
	}

	public void setExtraData(long startcycle, long encycle, Object extraData) {
		
	}


}
