/*
 * Keeps one PartitionInformationCacheProvider per trace event provider and hands them out through
 * a single lazily created manager instance. getCache builds the cache on first request over the
 * provider's whole cycle range and registers the manager as that provider's listener. lookupCache
 * only returns a cache that already exists. dispose removes the entry and the listener
 * registration.
 */
package com.alrarix.tools.ide.SystemProfiler.aps.core;

import com.alrarix.tools.ide.SystemProfiler.core.ITraceEventProvider;
import com.alrarix.tools.ide.SystemProfiler.core.ITraceNotifyListener;
import com.alrarix.tools.ide.SystemProfiler.core.accessor.AbstractEventAccessor;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.NullProgressMonitor;

public class PartitionInformationCacheProviderManager implements
		ITraceNotifyListener {

	private static PartitionInformationCacheProviderManager INSTANCE = null;
	private Map eventProviderToPartitionCacheMap = null;

	private PartitionInformationCacheProviderManager() {
		super();
		eventProviderToPartitionCacheMap = new HashMap();
	}

	public static PartitionInformationCacheProviderManager getInstance() {
		if (INSTANCE == null)
			INSTANCE = new PartitionInformationCacheProviderManager();
		return INSTANCE;
	}

	/**
	 * Returns null when the provider is null or no Neutrino accessor can be obtained; nothing is
	 * stored in that case, so a later call tries again.
	 */
	public PartitionInformationCacheProvider getCache(
			ITraceEventProvider eventProvider) {
		if (eventProvider == null)
			return null;

		PartitionInformationCacheProvider provider = (PartitionInformationCacheProvider) this.eventProviderToPartitionCacheMap
				.get(eventProvider);
		if (provider == null) {
			AbstractEventAccessor accessor = null;
			try {
				accessor = AbstractEventAccessor
						.getEventAccessor("Neutrino");
			} catch (Exception e) {
				accessor = null;
			}
			if (accessor == null)
				return null;
			// The accessor is bound to this provider and set to its full start-to-end cycle range
			// before the cache is requested, so the cache covers the whole trace.
			accessor.initialize(eventProvider);
			accessor.setCycles(eventProvider.getStartCycle(),
					eventProvider.getEndCycle());

			Object result = accessor.getEventCache(
					PartitionInformationCacheProvider.class, new Long(
							eventProvider.getEndCycle()
									- eventProvider.getStartCycle()), null,
					new NullProgressMonitor());
			provider = (PartitionInformationCacheProvider) result;
			eventProviderToPartitionCacheMap.put(eventProvider, provider);
			eventProvider.addTraceNotifyListener(this);
		}
		return provider;
	}

	/**
	 * Unlike getCache, this never creates a cache; it returns null if none was built for the
	 * provider.
	 */
	public PartitionInformationCacheProvider lookupCache(
			ITraceEventProvider eventProvider) {
		if (eventProvider == null)
			return null;
		return (PartitionInformationCacheProvider) this.eventProviderToPartitionCacheMap
				.get(eventProvider);
	}

	public void dispose(ITraceEventProvider eventProvider) {
		this.eventProviderToPartitionCacheMap.remove(eventProvider);
		eventProvider.removeTraceNotifyListener(this);
	}

	public void change(ITraceEventProvider provider, boolean indexChanged) {
	}

	public void update(ITraceEventProvider provider, Object data, int id) {
	}

}
