package com.alrarix.tools.ide.profiler2.core.input;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Stub for IRunnableWithProgress.
 */
public interface ICoreRunnableWithProgress {

    /**
     * Runs profiling operation. 
     * 
     * @param monitor progress monitor
     * 
     * @throws InvocationTargetException
     * @throws InterruptedException
     */
    public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException;

}
