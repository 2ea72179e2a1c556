package com.alrarix.tools.ide.SystemProfiler.core.processor;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * ITraceEventProcessorManager
 * 
 * The engine that manages and creates trace event processors
 */
public interface ITraceEventProcessorManager {

    /**
     * Returns an event processor by class name. 
     * 
     * @param processorType - the processor type
     * @param monitor - the progress monitor
     * 
     * @return Object
     */
    public Object getDataProcessorByClass(Class processorType, IProgressMonitor monitor);
}
