/*
 * Declares a memory event that reports a library load or unload, with its address and size.
 */
package com.alrarix.tools.ide.mat.core.collection;

/**
 * Library loading event
 *   
 */
public interface ILibraryLoadingEvent extends IMemoryEvent 
{
    public final static int LOAD = 1;
    public final static int UNLOAD = 2;
    
    public int getType();
    
    public long getAddress();
    
    public long getSize();
    
}
