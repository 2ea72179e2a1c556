/*
 * Declares a memory event that groups other memory events as its children.
 */
package com.alrarix.tools.ide.mat.core.collection;

/**
 * Memory group event
 *
 */
public interface IMemoryGroupEvent extends IMemoryEvent 
{
    public IMemoryEvent[] getChildren();

    public int size();
    
}
