package com.alrarix.tools.ide.mat.core.collection;

/**
 * Represents a memory event.
 *
 */
public interface IMemoryEvent
{
    /**
     * Every event interface in this package extends this one, so every event carries these three
     * long values.
     */
    long getEventID();
    
    long getPID();

    long getTimeStamp();
}
