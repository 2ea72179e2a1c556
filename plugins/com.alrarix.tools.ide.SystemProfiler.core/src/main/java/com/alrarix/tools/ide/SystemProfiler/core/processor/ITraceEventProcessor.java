package com.alrarix.tools.ide.SystemProfiler.core.processor;

import com.alrarix.tools.ide.SystemProfiler.core.ITraceEventProvider;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * This interface represents a trace event processor.
 * Trace processors are filters. They can chose to
 * modify events in the stream, and process them in many ways.
 * All trace processors are loaded using the plugin mechanism
 * and are treated in the same way.
 * 
 */
public interface ITraceEventProcessor
{ 
    /**
     * Return the name of this processor.
     * @return String, the name of the processor. This is usually identical
     * 		   to the class name.
     */
    public String getName();
    
    /**
     * Initialize the processor with whatever information is contained in the
     * trace events.
     * @param eventProvider, the event provider. An event provider is required to access trace data
     * @param progress, an IProgressMonitor which is used to show progress bar, etc...
     */
    public void initialize( ITraceEventProvider eventProvider, IProgressMonitor progress);
    /**
     * Dispose of any resources and any cached data that is related to data within the trace
     */
    public void dispose();   
}
