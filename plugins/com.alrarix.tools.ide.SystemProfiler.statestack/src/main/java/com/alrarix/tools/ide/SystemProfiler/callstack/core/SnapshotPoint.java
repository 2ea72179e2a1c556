/*
 * Records one point in a trace where a call stack was captured: the event's provider, index and
 * cycle, plus the stack node current at that point.
 */
package com.alrarix.tools.ide.SystemProfiler.callstack.core;

import com.alrarix.tools.ide.SystemProfiler.core.ITraceEventProvider;
import com.alrarix.tools.ide.SystemProfiler.core.TraceEvent;

public class SnapshotPoint 
{
    ITraceEventProvider fEventProvider;
    CallStackNode fStack;
    long fIndex;
    long fCycle;
    
    public SnapshotPoint(TraceEvent ev, CallStackNode snapshot) {
        fEventProvider = ev.getEventProvider();
        fIndex = ev.getIndex();
        fCycle = ev.getCycle();
        fStack = snapshot;
    }
    
    /**
     * Fetches the event again from the provider by index on each call, rather than holding the
     * event itself.
     */
    public TraceEvent getTraceEvent() {
        return fEventProvider.getEventByIndex(fIndex);
    }
    
    public long getCycle() {
        // we can answer for the cycle without having to go through the trace event provider
        return fCycle;
    }
    
    public CallStackNode getStack() {
        return fStack;
    }
}
