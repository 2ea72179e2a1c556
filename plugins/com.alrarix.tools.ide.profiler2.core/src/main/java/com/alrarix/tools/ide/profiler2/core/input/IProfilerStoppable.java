package com.alrarix.tools.ide.profiler2.core.input;

import org.eclipse.core.runtime.CoreException;

/**
 * Interface to be implemented by contexts that provide stoppable 
 * profiling mechanism.  
 * 
 * Note! If stopping/resuming profiling is required for an active profiling
 * session registered by session view, this interface must be implemented
 * and registered to context when creating new context. 
 * 
 */
public interface IProfilerStoppable {

    /**
     * Resume profiling.
     * 
     * @throws CoreException
     * 
     * @see IProfilerStoppable#pauseProfiling()
     */
    public void resumeProfiling() throws CoreException;

    /**
     * Pause profiling. Operation performed using this method
     * should not cause profiling to terminate. If 
     * pause/resume functionality is required, implementing
     * classes should implement this in some meaningful
     * manner (for example PTRACE_FREEZE_PROC for valgring).
     * 
     * @throws CoreException
     * 
     * @see IProfilerStoppable#resumeProfiling()
     */
    public void pauseProfiling() throws CoreException;

    /**
     * Tells if this process is able to be paused and resumed.
     * 
     * @return true if pause/resume is supported
     */
    public boolean isPauseResumeSupported();

}
