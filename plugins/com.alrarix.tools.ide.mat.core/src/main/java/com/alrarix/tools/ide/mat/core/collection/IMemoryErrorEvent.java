/*
 * Declares a locatable memory event that describes a reported error: its severity, message, block
 * state and operation type, plus a second backtrace locator for where the block was allocated.
 */
package com.alrarix.tools.ide.mat.core.collection;

/**
 * Memory error event
 *
 */
public interface IMemoryErrorEvent extends IMemoryLocatable
{
    /**
     * Severity codes, with unknown as 0.
     */
    public final static int SEVERITY_WARNING = 1;
    public final static int SEVERITY_ERROR = 2;
    public final static int SEVERITY_LEAK = 3;
    public final static int SEVERITY_FATAL = 4;
    public final static int SEVERITY_UNKNOWN = 0;

    public final static int STATE_IN_USE = 1;
    public final static int STATE_FREED = 2;
    public final static int STATE_UNKNOWN = 0;

    public int getSeverity();

    public String getMessage();

    public int getState();
    
    public String stateToString();

    public int getOperationType();
    
    public IBacktraceLocator getAllocationLocator();
}
