/*
 * For each of 100 equal time buckets of the trace, records every pair of consecutive CPUs on which
 * an owner was seen running, both in total and per owner. The inherited caching cycle drives it.
 * startCaching resets the counters and the last-CPU map. cacheEvent receives each event and
 * compares a running event's CPU with the owner's previous one, and stopCaching drops the map.
 * Per-owner bucket lists live in the inherited element cache, and the getters read the global
 * buckets and those lists afterwards.
 */
package com.alrarix.tools.ide.SystemProfiler.multicore.core;

import com.alrarix.tools.ide.SystemProfiler.core.ITraceElement;
import com.alrarix.tools.ide.SystemProfiler.core.TraceEvent;
import com.alrarix.tools.ide.SystemProfiler.core.parser.TraceProcessElement;
import com.alrarix.tools.ide.SystemProfiler.core.parser.TraceThreadElement;
import com.alrarix.tools.ide.SystemProfiler.neutrino.core.CacheProviders.NeutrinoAbstractCacheProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class RunningMigrationCacheProvider extends NeutrinoAbstractCacheProvider implements IMigrationCacheProvider {

	int numDivisions = 100;

	
	ArrayList		fGlobalStats;
	
	int fNumCPUs;
	/**
	 * Maps each owner to the Integer CPU of its last running event; it exists only between
	 * startCaching and stopCaching.
	 */
	HashMap	fLastRunningCPU;
	
	double cyclesPerBucket;

	protected MigrationStatistics getElementStats(ITraceElement element, int bucket)
	{
		// The list is padded with empty statistics up to the bucket count, so index bucket exists.
		element_cache cache = getElementCache(element);
		if(cache.list == null)
			cache.list = new ArrayList(fGlobalStats.size());
		while(cache.list.size() < fGlobalStats.size())
			cache.list.add(new MigrationStatistics(fNumCPUs));
		return (MigrationStatistics)cache.list.get(bucket);
	}
	
	protected int getBucket(long cycle)
	{
		// Measured from the trace start; a cycle exactly at the trace end would give numDivisions
		// and is moved into the last bucket.
		int bucket = (int)((cycle - fEventAccessor.getStartCycle())/cyclesPerBucket);
		// events at the very end of the trace belong to the last bucket
		if(bucket >= numDivisions)
			bucket = numDivisions - 1;
		return bucket;
	}
	
	/**
	 * Owners matching this test (threads of process ID 1 numbered up to the CPU count) are skipped
	 * by cacheEvent, so they add no migrations.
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
	
	
	@Override
	public void startCaching(long startCycle, long endCycle) {
		// The superclass runs first, then the counters below are replaced, so each caching pass
		// starts from zero.
		super.startCaching(startCycle, endCycle);

		fNumCPUs = fEventAccessor.getEventProvider().getCPUCount();
		fLastRunningCPU = new HashMap();
		
		// The full trace span divided into numDivisions parts, independent of the startCycle and
		// endCycle passed in.
		cyclesPerBucket = (fEventAccessor.getEndCycle() - fEventAccessor.getStartCycle())/numDivisions;
		fGlobalStats = new ArrayList(numDivisions);
		for(int i = 0; i < numDivisions; i++)
		{
			fGlobalStats.add(new MigrationStatistics(fNumCPUs));
		}
	}
	
	public void cacheEvent(TraceEvent event)
	{
		// only kernel class (4) "running" events (1) are of interest
		if(event.getClassId() != 4)
			return;
		if(event.getEventId() != 1)
			return;
		
		ITraceElement owner = event.getOwner();
		if(owner == null || isIdleThread(owner))
			return;
		
		int cpu = event.getCPU();
		
		Integer lastCPU = (Integer)fLastRunningCPU.get(owner); 	
		
		// An owner's first running event only seeds the map; pairs start from its second one. For
		// example, running on CPU 0 and then on CPU 2 at a cycle in bucket 7 adds one 0-to-2 entry
		// to that owner's bucket 7 and to global bucket 7.
		if(lastCPU != null)
		{
			int bucket = getBucket(event.getCycle());
			MigrationStatistics stats = getElementStats(owner, bucket);
			stats.addMigration(lastCPU.intValue(), cpu);
			((MigrationStatistics)fGlobalStats.get(bucket)).addMigration(lastCPU.intValue(), cpu);
		}
		
		// Updated on every running event, so each pair is measured against the immediately
		// preceding event.
		fLastRunningCPU.put(owner, new Integer(cpu));
	}

	@Override
	public void stopCaching() {
		// cacheEvent reads this map, so no event may be cached after this point until startCaching
		// runs again.
		fLastRunningCPU = null;
		
		super.stopCaching();
	}
	
	public MigrationStatistics[] getGlobalMigrationStatistics()
	{
		return (MigrationStatistics[])fGlobalStats.toArray(new MigrationStatistics[fGlobalStats.size()]);
	}

	public ITraceElement[] getMigratingElementList()
	{
		ArrayList elementList = new ArrayList();
		// Walks the inherited cached-element map and keeps only owners whose bucket list exists
		// and is non-empty; getElementStats creates that list on an owner's first recorded pair.
		Iterator it = fCachedElements.keySet().iterator();
		while(it.hasNext())
		{
			ITraceElement element = (ITraceElement)it.next();
			element_cache cache = getElementCache(element);
			if(cache != null && cache.list != null && cache.list.size() != 0)
				elementList.add(element);
		}
		return (ITraceElement[])elementList.toArray(new ITraceElement[elementList.size()]);
	}
	
	public MigrationStatistics[] getElementMigrationStatistics(ITraceElement element)
	{
		element_cache cache = getElementCache(element);
		if(cache == null || cache.list == null)
			return new MigrationStatistics[0];
		return (MigrationStatistics[])cache.list.toArray(new MigrationStatistics[cache.list.size()]);
	}

}
