/*
 * Provides a filter that keeps only trace elements whose CPU usage cache reports usage above zero.
 * run fetches the NeutrinoCPUUsageCacheProvider from the accessor and stores both in fields that
 * the returned filter reads on each select call.
 */
package com.alrarix.tools.ide.SystemProfiler.neutrino.core.filter;

import com.alrarix.tools.ide.SystemProfiler.core.ITraceElement;
import com.alrarix.tools.ide.SystemProfiler.core.accessor.AbstractEventAccessor;
import com.alrarix.tools.ide.SystemProfiler.core.filters.ITraceFilter;
import com.alrarix.tools.ide.SystemProfiler.core.filters.SystemProfilerFilterAdapter;
import com.alrarix.tools.ide.SystemProfiler.core.filters.TraceFilter;
import com.alrarix.tools.ide.SystemProfiler.neutrino.core.CacheProviders.NeutrinoAbstractCacheProvider;
import com.alrarix.tools.ide.SystemProfiler.neutrino.core.CacheProviders.NeutrinoCPUUsageCacheProvider;

import org.eclipse.jface.viewers.IStructuredSelection;

public class CPUUsageFilter extends SystemProfilerFilterAdapter {

	protected AbstractEventAccessor          accessor           = null;
	protected NeutrinoCPUUsageCacheProvider  usageCacheProvider = null;
	protected Integer                        One                = new Integer(
                                                                                        1);

	/**
	 * Offered for any accessor and selection; neither argument is examined.
	 */
	public boolean isValid(AbstractEventAccessor accessor,
			IStructuredSelection spart_selection) {
		return true;
	}

	public ITraceFilter run(AbstractEventAccessor Accessor,
			IStructuredSelection spart_selection) {

		this.accessor = Accessor;
		// The provider is looked up again on every run, so a later run replaces the provider that
		// earlier filters from this instance read through this field.
		usageCacheProvider = (NeutrinoCPUUsageCacheProvider) accessor
				.getEventCache(NeutrinoCPUUsageCacheProvider.class, One, null, null);

		// Selects elements that used some CPU time
		ITraceFilter localF = new TraceFilter() {
			public boolean select(ITraceElement element) {
				NeutrinoAbstractCacheProvider.element_cache usageCache = usageCacheProvider
						.getElementCacheItem(element);
				// Only the first usage_cache entry is checked; an element with no cache, no list
				// or an empty list is rejected.
				if (usageCache != null && usageCache.list != null
						&& usageCache.list.size() > 0
						&& ((NeutrinoCPUUsageCacheProvider.usage_cache) usageCache.list.get(0)).usage > 0) {
					return true;
				} else
					return false;
			}
		};
		return localF;
	}

}
