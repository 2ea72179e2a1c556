/*
 * Counts how often each owner's run events move it between CPUs, in 100 time buckets, per owner
 * and for the whole trace. startCaching sets the bucket width, the global buckets and an empty
 * last-CPU map. Each cacheEvent call between startCaching and stopCaching compares an owner's CPU
 * with the CPU of its previous counted event. Per-owner bucket lists live in the element cache
 * entries of the base provider. Unlike the IPC provider, same-CPU pairs are counted too, so they
 * add to the transition count but not to the migration count.
 */
package com.alrarix.tools.ide.SystemProfiler.multicore.core;

import com.alrarix.tools.ide.SystemProfiler.core.ITraceElement;
import com.alrarix.tools.ide.SystemProfiler.core.TraceEvent;
import com.alrarix.tools.ide.SystemProfiler.core.cacheprovider.AbstractCacheProvider;
import com.alrarix.tools.ide.SystemProfiler.core.parser.TraceProcessElement;
import com.alrarix.tools.ide.SystemProfiler.core.parser.TraceThreadElement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class RunningMigrationCacheProvider extends AbstractCacheProvider implements IMigrationCacheProvider {

	int numDivisions = 100;	
	
	ArrayList fGlobalStats;
	int fNumCPUs;	
	HashMap fLastRunningCPU;
	double cyclesPerBucket;
	
	/**
	 * Creates the element's list on first use and pads it to the global bucket count, so list
	 * index equals bucket number.
	 */
	protected MigrationStatistics getElementStats(ITraceElement element, int bucket)
	{
		element_cache cache = getElementCache(element);
		if (cache.list == null)
			cache.list = new ArrayList(fGlobalStats.size());
		while (cache.list.size() < fGlobalStats.size())
		{			
			cache.list.add(new MigrationStatistics(fNumCPUs));						
		}
		return (MigrationStatistics) cache.list.get(bucket);
	}
	
	/**
	 * Same mapping as in the IPC provider: bucket width is the accessor's whole range divided by
	 * 100, and cycles at or past the end go to the last bucket.
	 */
	protected int getBucket(long cycle)
	{
		int bucket = (int) ((cycle - fEventAccessor.getStartCycle()) / cyclesPerBucket);
		return Math.min(bucket, fGlobalStats.size() - 1);
	}

	/**
	 * Matches a thread under the process with ID 1 whose own ID is at most the CPU count; such
	 * owners are never counted.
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
	
	public void startCaching(long startCycle, long endCycle) {		
		super.startCaching(startCycle, endCycle);
		// fNumCPUs must be set before isIdleThread and before any MigrationStatistics is built.
		fNumCPUs = fEventAccessor.getEventProvider().getCPUCount();
		fLastRunningCPU = new HashMap();
		cyclesPerBucket = (double) (fEventAccessor.getEndCycle() - fEventAccessor.getStartCycle()) / numDivisions;
		
		fGlobalStats = new ArrayList(numDivisions);
		for (int i = 0; i < numDivisions; i++)
			fGlobalStats.add(new MigrationStatistics(fNumCPUs));
	}

	public void cacheEvent(TraceEvent event) {
		// Only events with class 4 and event 1 are counted.
		if (event.getClassId() != 4)
			return;
		if (event.getEventId() != 1)
			return;

		ITraceElement owner = event.getOwner();
		if (owner == null || isIdleThread(owner))
			return;
		
		int cpu = event.getCPU();
		
		// An owner's first counted event only records its CPU. Example: the owner is seen on CPU
		// 0, then on 2, then on 2 again; this gives one count at (0,2) and one at (2,2).
		Integer lastCPU = (Integer) fLastRunningCPU.get(owner);
		if (lastCPU != null)
		{
			int bucket = getBucket(event.getCycle());
			MigrationStatistics stats = getElementStats(owner, bucket);
			stats.addMigration(lastCPU, cpu);
			((MigrationStatistics) fGlobalStats.get(bucket)).addMigration(lastCPU, cpu);
		}
		// Stored after counting, so the next event compares against this CPU.
		fLastRunningCPU.put(owner, new Integer(cpu));
	}

	public void stopCaching() {				
		// Dropping the map means a later startCaching starts every owner without a previous CPU.
		fLastRunningCPU=null;
		super.stopCaching();
	}

	public MigrationStatistics[] getGlobalMigrationStatistics() {
		if (fGlobalStats == null)
			return new MigrationStatistics[0];
		return (MigrationStatistics[]) fGlobalStats.toArray(new MigrationStatistics[fGlobalStats.size()]);
	}

	/**
	 * Only elements with a non-empty list are returned; a list exists only after at least one
	 * transition has been recorded for that element.
	 */
	public ITraceElement[] getMigratingElementList() {
		ArrayList elementList = new ArrayList();
		Iterator it = fCachedElements.keySet().iterator();
		while (it.hasNext()) 
		{
			ITraceElement element = (ITraceElement) it.next();			
			element_cache cache = getElementCache(element);
			if (cache != null && cache.list != null && cache.list.size() != 0)
				elementList.add(element);
		}
		return (ITraceElement[]) elementList.toArray(new ITraceElement[elementList.size()]);
	}

	/**
	 * Elements with no cache entry or no list yield an empty array.
	 */
	public MigrationStatistics[] getElementMigrationStatistics(ITraceElement element) {
		element_cache cache = getElementCache(element);
		if (cache == null || cache.list == null)
			return new MigrationStatistics[0];
		return (MigrationStatistics[]) cache.list.toArray(new MigrationStatistics[cache.list.size()]);
	}
	
}
