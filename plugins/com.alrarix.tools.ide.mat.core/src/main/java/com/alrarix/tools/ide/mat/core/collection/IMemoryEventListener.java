package com.alrarix.tools.ide.mat.core.collection;

/**
 * The memory event recieved from a collector are channelled through a listener.
 */
public interface IMemoryEventListener
{

    /**
     * Receives one event per call.
     */
    void handleEvent(IMemoryEvent memoryEvent);
    
}
