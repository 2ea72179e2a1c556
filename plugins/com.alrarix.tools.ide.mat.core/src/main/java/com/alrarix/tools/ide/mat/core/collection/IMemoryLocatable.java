/*
 * Declares a memory event tied to a thread, a CPU and a backtrace locator; the error and trace
 * events extend it.
 */
package com.alrarix.tools.ide.mat.core.collection;

/**
 * Memory event that can be located by a backtrace
 *
 */
public interface IMemoryLocatable extends IMemoryEvent
{
    /**
     * Operation codes; realloc has separate alloc and free codes, and unknown is 0.
     */
    public final static int OPERATION_UNKNOWN = 0;
    public final static int OPERATION_MALLOC = 1;
    public final static int OPERATION_CALLOC = 2;
    public final static int OPERATION_FREE = 3;
    public final static int OPERATION_REALLOC_ALLOC = 4;
    public final static int OPERATION_REALLOC_FREE = 5;
    public final static int OPERATION_SPLIT = 6;
    public final static int OPERATION_NEW = 7;
    public final static int OPERATION_DELETE = 8;

    public int getTID();

    public int getCPU();

    public IBacktraceLocator getEventLocator();
}
