package com.alrarix.tools.ide.SystemProfiler.core.filters;

import com.alrarix.tools.ide.SystemProfiler.core.ITraceEventProvider;

/**
 * Trace filter that relies on some persistent state of stored identifiers.
 * 
 *  
 */
public interface IProviderDependentTraceFilter {
    /**
     * Inform the filter of changes to the current trace event provider.
     * 
     * @param provider
     *            the current event provider
     */
    void updateProvider(ITraceEventProvider provider);
}
