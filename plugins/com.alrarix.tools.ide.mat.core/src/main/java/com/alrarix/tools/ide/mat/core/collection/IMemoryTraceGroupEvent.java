package com.alrarix.tools.ide.mat.core.collection;

/**
 * Interface for receiving trace group data during collection.
 */
public interface IMemoryTraceGroupEvent extends IMemoryTraceEvent, IMemoryGroupEvent
{
    /**
     * Both values describe the group as a whole. The average comes back as a whole long, not a
     * fraction.
     */
    long getAverageRequestSize();
    
	long getMaxRequestSize();

	long getSumRequestSize();
}
