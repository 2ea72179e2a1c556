/*
 * Declares a memory event that reports overhead, used and free memory amounts.
 */
package com.alrarix.tools.ide.mat.core.collection;

/**
 * Memory usage event
 *
 */
public interface IMemoryUsageEvent extends IMemoryEvent 
{
    public long getOverheadMemory();

    public long getUseMemory();

    public long getFreeMemory();

}
