/*
 * Provides a filter that keeps elements whose NeutrinoStatesCacheProvider list holds more than one
 * state_cache entry. run stores the accessor and provider in fields read by the returned filter.
 */
package com.alrarix.tools.ide.SystemProfiler.neutrino.core.filter;

import com.alrarix.tools.ide.SystemProfiler.core.ITraceElement;
import com.alrarix.tools.ide.SystemProfiler.core.accessor.AbstractEventAccessor;
import com.alrarix.tools.ide.SystemProfiler.core.filters.ITraceFilter;
import com.alrarix.tools.ide.SystemProfiler.core.filters.SystemProfilerFilterAdapter;
import com.alrarix.tools.ide.SystemProfiler.core.filters.TraceFilter;
import com.alrarix.tools.ide.SystemProfiler.neutrino.core.CacheProviders.NeutrinoAbstractCacheProvider;
import com.alrarix.tools.ide.SystemProfiler.neutrino.core.CacheProviders.NeutrinoStatesCacheProvider;

import org.eclipse.jface.viewers.IStructuredSelection;

public class StateActivityFilter extends SystemProfilerFilterAdapter {

	protected AbstractEventAccessor          accessor           = null;
	protected NeutrinoStatesCacheProvider    statesCacheProvider   = null;
	protected Integer                        One                = new Integer(
			1);

	public boolean isValid(AbstractEventAccessor accessor,
			IStructuredSelection spart_selection) {
		return true;
	}

	public ITraceFilter run(AbstractEventAccessor accessor,
			IStructuredSelection spart_selection) {

		this.accessor = accessor;
		// Each run replaces the provider that every filter created by this instance reads.
		statesCacheProvider = (NeutrinoStatesCacheProvider) accessor
				.getEventCache(NeutrinoStatesCacheProvider.class, One, null, null);

		// Selects elements that changed state at least once
		ITraceFilter localF = new TraceFilter() {
			public boolean select(ITraceElement element) {
				NeutrinoAbstractCacheProvider.element_cache statesCache = statesCacheProvider
						.getElementCacheItem(element);
				// More than one entry is needed. With the states provider, an element's first
				// state event after the cache start already yields two entries: the leading
				// initial-state interval plus the new one.
				if (statesCache != null && statesCache.list != null
						&& statesCache.list.size() > 1)
					return true;
				else
					return false;
			}
		};

		return localF;
	}

}
