/*
 * Declares a locatable trace event that carries requested and allocated sizes, an allocation flag
 * and a matching event's ID.
 */
package com.alrarix.tools.ide.mat.core.collection;

/**
 * Memory trace event
 *
 */
public interface IMemoryTraceEvent extends IMemoryLocatable
{
    public int getTraceKind();

    public long getRequestedSize();

    public long getAllocatedSize();

    public boolean isMatched();

    public boolean isAllocation();

    public long getMatchingEventID();

}
