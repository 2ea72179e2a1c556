package com.alrarix.tools.ide.SystemProfiler.core.filters;

import com.alrarix.tools.ide.SystemProfiler.core.ITraceElement;

/**
 * Interface to check out if particular {@link ITraceElement} should be
 * selected or deselected.
 * 
 *  
 */
public interface ITraceElementFilter {

    /**
     * Selects or deselects specified {@link ITraceElement} based on a
     * criteria, provided by the implementor of this interface.
     * 
     * @param element
     *            the {@link ITraceElement} to be checked
     * @return <code>true</code> if element is selected or <code>false</code>
     *         otherwise
     */
    boolean select(ITraceElement element);
}
