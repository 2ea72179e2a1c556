package com.alrarix.tools.ide.SystemProfiler.aps;

import com.alrarix.tools.ide.SystemProfiler.core.ITraceElement;
import com.alrarix.tools.ide.SystemProfiler.core.ITraceEventProvider;
import com.alrarix.tools.ide.SystemProfiler.core.TraceEvent;
import com.alrarix.tools.ide.SystemProfiler.core.accessor.AbstractEventAccessor;
import com.alrarix.tools.ide.SystemProfiler.neutrino.core.CacheProviders.NeutrinoCPUUsageCacheProvider;
import com.alrarix.tools.ide.SystemProfiler.neutrino.core.CacheProviders.NeutrinoUsageCache;
import com.alrarix.tools.ide.SystemProfiler.neutrino.core.NeutrinoTraceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;

/**
 * Builds per-partition CPU shares and per-element rows for a cycle range of one trace.
 */
public class PartitionSummaryGenerator {
	
	/**
	 * The idle partition is keyed by this id; all usage of idle elements is billed to it.
	 */
	static final int IDLE_PARTITION_ID = -1;
	
	ITraceEventProvider fEventProvider;
	/**
	 * -1 in both bounds means no resync has run yet.
	 */
	long synchStart = -1;
	long synchEnd = -1;
	NeutrinoCPUUsageCacheProvider  fCPUCache;
	HashMap fAdaptivePartitionList;
	ArrayList fElementCPUUsageMapping;
	Set fElementsOnPartitions;
	
	public PartitionSummaryGenerator( ITraceEventProvider provider ) {
		fEventProvider = provider;
		fAdaptivePartitionList = new HashMap();
		fElementCPUUsageMapping = new ArrayList();
	}
	
	public ITraceEventProvider getProvider() {
		return fEventProvider;
	}
	
	/**
	 * Pulls the cycles from the provider, and caches them. 
	 * 
	 * @param monitor
	 */
	public void resync(IProgressMonitor monitor) {		
		resync( fEventProvider.getStartCycle(),  fEventProvider.getEndCycle(), monitor);
	}
	
	public long getSynchStart() {
		return synchStart;
	}
	
	
	public long getSynchEnd() {
		return synchEnd;
	}
	
	/**
	 * Start/End cycle values can both occur anywhere inside the trace
	 * file.
	 * 
	 * @param start
	 * @param end
	 * @param monitor
	 */
	public void resync( long start, long end, IProgressMonitor monitor ) {
		monitor.beginTask("Extracting partition summary information", 200);
		
		boolean reloadPartitions = false;
		// The partition list and element set are rebuilt only on the first run or when start falls
		// outside the range of the last rebuild; otherwise they are reused.
		if( (synchStart==-1 && synchEnd == -1) || start < synchStart || start > synchEnd ) {
			//if the cached values are invalid, we must re-cache.
			reloadPartitions = true;
			synchStart = start;
			synchEnd = end;
			
			//update the items that will be ON this chart.
			//aka, the partitions.
			updatePartitionList( new SubProgressMonitor(monitor, 100) );
			
		} else {
			//if the cache is valid, we need to reset the CPU usage.
			Iterator it = fAdaptivePartitionList.values().iterator();
			// Observed usage from the previous run must be zeroed before this run adds to it.
			while( it.hasNext() ) {
				((PartitionSummaryData)it.next()).setObservedCPUUsage(0);
			}			
		}
		
		//if inferPartitionInformation is true, then we will 
		//attempt to infer the available partitions from the trace data. 
		//we can only do this if the partitions have not been queried
		boolean inferPartitionInformation = fAdaptivePartitionList.size() == 0;		
		
		AbstractEventAccessor accessor;
		try {
			accessor = AbstractEventAccessor.getEventAccessor("Neutrino");
		} catch( Exception e ) {
			accessor = null;
		}
		// Without an accessor nothing is recomputed and monitor.done() is not called.
		if (accessor == null) {
			return;
		}
		
		accessor.initialize(fEventProvider);
		accessor.setCycles(start, end);
		
		// The full trace length in cycles, passed to the usage cache as its stride.
		long stride = fEventProvider.getEndCycle()-fEventProvider.getStartCycle();
		
		fCPUCache = accessor.getEventCache(NeutrinoCPUUsageCacheProvider.class, new Long(stride), null, new SubProgressMonitor(monitor, 100));
		
		fElementCPUUsageMapping.clear();
		
		// Element rows are rebuilt on every run, even when the partition list is kept.
		ITraceElement [] allElements = fEventProvider.getTraceElementManager().getAllElements();
		if( reloadPartitions ) {
			//only reload our list of elements on these partitions if we reloaded the partition list.
			fElementsOnPartitions = new HashSet(allElements.length);
		}
		
		for( int i = 0; i< allElements.length; i++ ) {			
			boolean isIdle = NeutrinoTraceUtil.isIdle(allElements[i], fEventProvider.getCPUCount());
			
			NeutrinoUsageCache[] caches = fCPUCache.getUsageCache(allElements[i]);
			// Elements with no usage data get no row and add nothing.
			if( caches == null || caches.length==0) continue;
			
			boolean hasPartitionData = false;
			
			for( int c = 0; c < caches.length; c++ ) {
				if( caches[c].partitionUsage == null ) continue;
				for( int p = 0; p < caches[c].partitionUsage.length; p++ ) {
					if( caches[c].partitionUsage[p].usage != 0 ) { 
						hasPartitionData = true;
						Integer id = null;
						// An idle element's usage goes to the idle partition, whatever id the
						// cache recorded.
						if( isIdle ) {
							id = new Integer( IDLE_PARTITION_ID );
						} else {
							id = new Integer( caches[c].partitionUsage[p].id );
						}
						
						PartitionSummaryData sd = (PartitionSummaryData)fAdaptivePartitionList.get(id);
						if( sd != null ) {
							double v = sd.getObservedCPUUsage();
							v+= caches[c].partitionUsage[p].usage;
							sd.setObservedCPUUsage(v);							
						} else if( inferPartitionInformation ) {
							//attempt to infer our partition list
							sd = new PartitionSummaryData( String.valueOf(id), id );							
							sd.setDesiredCPUUsage( PartitionSummaryData.UNKNOWN_DESIRED_CPU_USAGE );
							sd.setObservedCPUUsage( caches[c].partitionUsage[p].usage );
							fAdaptivePartitionList.put(id, sd);									
						}						
					}
				}
			}
			
			// Keeps elements seen on a partition in the last rebuild, so rows stay stable across
			// resyncs within that range.
			if( fElementsOnPartitions.contains(allElements[i]) || (!isIdle && hasPartitionData)) {
				//we only add a row in our summary if EITHER the thread was running in a partition we care about.
				//or it was on a partition in a previous/next synchronization
				fElementCPUUsageMapping.add(new ElementPartitionSummaryData(fEventProvider, allElements[i], fCPUCache));
				if( reloadPartitions ) {
					fElementsOnPartitions.add(allElements[i]);
				}
			}
		}
		
		PartitionSummaryData [] summaries = getPartitionCPUSummary();
		double total = 0;
		for( int i = 0; i < summaries.length; i++ ) {
			total += summaries[i].getObservedCPUUsage();
		}
		// Turns raw sums into shares, e.g. 30 and 10 become 0.75 and 0.25. A zero total leaves
		// every value at 0.
		if( total != 0 ) {
			for( int i = 0 ; i< summaries.length; i++ ) {
				double v = summaries[i].getObservedCPUUsage()/total;
				summaries[i].setObservedCPUUsage(v);
			}
		}
		
		monitor.done();
	}
	
	public PartitionSummaryData [] getPartitionCPUSummary() {		
		// Order follows the HashMap and is unspecified.
		return (PartitionSummaryData[])fAdaptivePartitionList.values().toArray(new PartitionSummaryData[0]);
	}
	
	public IElementPartitionSummaryData [] getElementPartitionSummaryData(boolean includeElementsWithNoPartitionUsage) {
		//this will keep only those items whose accumulated partition usage is non-zero.
		if(includeElementsWithNoPartitionUsage) {			
			List results = new ArrayList(fElementCPUUsageMapping.size());
			Iterator it = fElementCPUUsageMapping.iterator();
			while( it.hasNext() ) {
				IElementPartitionSummaryData data = (IElementPartitionSummaryData)it.next();
				long cycles = 0;				
				Iterator it2 = fAdaptivePartitionList.keySet().iterator();
				while( it2.hasNext() ) {
					cycles += data.getNSByPartition((Integer)it2.next());//these calls are expensive --- a cache could be used here instead
				}
				if( cycles != 0 ) {
					results.add(data);
				}
			}
			
			return (IElementPartitionSummaryData [])results.toArray(new IElementPartitionSummaryData [results.size()]);
		} else {
			return (IElementPartitionSummaryData [])fElementCPUUsageMapping.toArray(new IElementPartitionSummaryData [fElementCPUUsageMapping.size()]);
		}
	}
	
	/**
	 * Scans every event in the trace, not just the synced range. A later create event with the
	 * same id replaces the earlier entry.
	 */
	protected void updatePartitionList(IProgressMonitor monitor) {
		fAdaptivePartitionList.clear();
		Iterator it = fEventProvider.iterator();
		while( it.hasNext() ) {
			TraceEvent ev = (TraceEvent)it.next();
			// only APS class events describe partitions
			if (ev.getClassId() != 5) {
				continue;
			}
			switch (ev.getEventId()) {

			case 3:
				// partition created: id and name
				int id = ev.getDataInt(0);
				String name = ev.getDataString(4);
				PartitionSummaryData partition = new PartitionSummaryData(name, id);
				fAdaptivePartitionList.put(new Integer(id), partition);
				break;
				
			case 4:
				// partition budget changed: id and CPU percentage
				id = ev.getDataInt(0);
				int cpu = ev.getDataInt(4);
				PartitionSummaryData sd = (PartitionSummaryData)fAdaptivePartitionList.get(new Integer(id));
				if( sd != null ) {
					// Percent to fraction, e.g. 40 becomes 0.4. Budgets for ids not yet created
					// are dropped.
					sd.setDesiredCPUUsage(cpu/100.0);
				}
				break;
			}
		}		
		
		// With no partitions the list stays empty, so resync() infers partitions from usage
		// instead.
		if( fAdaptivePartitionList.size() > 0 ) {
			//add the idle partition whenever any partitions were found.
			PartitionSummaryData sd = new PartitionSummaryData("System Idle", IDLE_PARTITION_ID);
			sd.setDesiredCPUUsage(0);
			fAdaptivePartitionList.put(new Integer(sd.getId()), sd);
		}
	}
}
