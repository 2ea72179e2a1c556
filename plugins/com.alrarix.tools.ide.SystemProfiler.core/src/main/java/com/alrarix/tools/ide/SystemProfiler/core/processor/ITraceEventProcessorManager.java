package com.alrarix.tools.ide.SystemProfiler.core.processor;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * ITraceEventProcessorManager Interface implemented by the class
 * responsible for the "incremental filter controller" mechanism.
 */
public interface ITraceEventProcessorManager
{
    /**
     * Return a pointer to the instance of the Incremental Filter loaded
     * by this engine. If the requested object is not loaded, a new one is
     * instantiated.
     * @param toLoadClass, the class from which you want an object instance
     * @param progress, an IProgressMonitor which is used to verify user cancel
     */
    public <T> T getDataProcessorByClass(Class<T> toLoadClass, IProgressMonitor progress);
    
    /**
     * Return a pointer to the instance of a processor if
     * one is already loaded.
     * NULL is returned if the requested filter instance is not already loaded.
     * @param toLoadClass, the class from which you want an object instance
     */
    public <T> T isProcessorLoaded( Class<T> toLoadClass );
}
