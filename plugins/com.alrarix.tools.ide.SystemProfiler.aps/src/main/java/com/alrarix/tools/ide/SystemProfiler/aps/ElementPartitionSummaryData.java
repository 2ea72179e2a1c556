/*
 * Reports how much time one trace element used, in total and per partition. It sums cycle counts
 * from the CPU usage cache and converts the sum to nanoseconds through the trace event provider.
 * The cache is queried again on every call, so the results follow whatever the cache holds at that
 * moment.
 */
package com.alrarix.tools.ide.SystemProfiler.aps;

import com.alrarix.tools.ide.SystemProfiler.core.ITraceElement;
import com.alrarix.tools.ide.SystemProfiler.core.ITraceEventProvider;
import com.alrarix.tools.ide.SystemProfiler.core.TraceUtil;
import com.alrarix.tools.ide.SystemProfiler.neutrino.core.CacheProviders.NeutrinoCPUUsageCacheProvider;
import com.alrarix.tools.ide.SystemProfiler.neutrino.core.CacheProviders.NeutrinoUsageCache;

public class ElementPartitionSummaryData implements
		IElementPartitionSummaryData {

	ITraceEventProvider fEventProvider;
	ITraceElement fElement;
	NeutrinoCPUUsageCacheProvider fCache;	
	
	public ElementPartitionSummaryData(ITraceEventProvider provider, ITraceElement element, NeutrinoCPUUsageCacheProvider  cache) {
		fEventProvider = provider;
		fElement = element;
		fCache = cache;
	}
	
	public ITraceElement getElement() {
		return fElement;
	}
	
	public long getTotalNS() {		
		NeutrinoUsageCache[] fCacheData = fCache.getUsageCache(fElement);
		long cycles = 0;
		for( int i = 0; i < fCacheData.length; i++) {			
			// Adds the cycles of every CPU entry in every cache record of this element, regardless
			// of partition.
			for( int c = 0; c < fCacheData[i].cpuUsage.length; c++) {				
				cycles+=fCacheData[i].cpuUsage[c].cycles;
			}			
		}
		return  TraceUtil.cycle2ns(cycles, fEventProvider, false);
	}

	public long getNSByPartition(int id) {
		NeutrinoUsageCache[] fCacheData = fCache.getUsageCache(fElement);
		long cycles = 0;
		for( int i = 0; i < fCacheData.length; i++) {
			NeutrinoUsageCache.PartitionUsage usage = fCacheData[i].getPartitionUsage(id);
			// A record with no usage for this partition id returns null and adds nothing.
			if( usage != null ) {
				cycles += usage.cycles;
			}
		}
		return TraceUtil.cycle2ns(cycles,  fEventProvider, false);
	}
}
