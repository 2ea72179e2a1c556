/*
 * Label provider for a summary row. SummaryPerUsage carries an already combined usage cache with
 * no trace element. The provider labels the name column Summary, and the parent class computes the
 * time columns from that cache.
 */
package com.alrarix.tools.ide.SystemProfiler.CPUUsage.pane;

import com.alrarix.tools.ide.SystemProfiler.neutrino.core.CacheProviders.NeutrinoCPUUsageCacheProvider;
import com.alrarix.tools.ide.SystemProfiler.neutrino.core.CacheProviders.NeutrinoUsageCache;

public class SummaryCPUUsageLabelProvider extends CPUUsageLabelProvider {	
	public SummaryCPUUsageLabelProvider(int flags) {
		super(flags);
	}
	public String getColumnText(Object element, int columnIndex) {
		if (!(element instanceof SummaryPerUsage)) {
			return super.getColumnText(element, columnIndex);
		}
		SummaryPerUsage rowUsage = (SummaryPerUsage) element;
		switch (columnIndex) {
		// Column 0 is answered here because the parent would ask the row's null element for its
		// full name.
		case 0:
			return "Summary";
		default:
			return super.getColumnText(rowUsage, columnIndex);
		}
	}
	public static class SummaryPerUsage extends CPUUsageContentProvider.PerUsage {
		NeutrinoUsageCache fUsageCache;
		public SummaryPerUsage(NeutrinoUsageCache cache, NeutrinoCPUUsageCacheProvider provider) {
			super(null, provider);
			fUsageCache = cache;
		}
		/**
		 * Returning the given cache skips the parent's lookup by element, so every time query on
		 * this row reads that cache.
		 */
		public NeutrinoUsageCache getCombinedUsage() {
			return fUsageCache;
		}
	} 	 
}
