/*
 * An Eclipse debug launch extended with the context needed to debug a process on a remote target.
 * It carries the target connection, the target process and its id, the local and remote
 * executables, and the project. It also hands out file, launch and control service handles,
 * collects extra local and remote files and target library paths, and holds a filter deciding
 * which remote processes may be picked for debugging.
 */
package com.alrarix.tools.ide.qde.debug.core.launch;

import com.google.common.base.Predicate;
import com.alrarix.tools.ide.qde.debug.core.IQNXProcess;
import com.alrarix.tools.ide.target.core.ITargetConnection;
import com.alrarix.tools.ide.utils.target.TargetServiceCntl;
import com.alrarix.tools.utils.target.TargetServiceFile;
import com.alrarix.tools.ide.utils.target.TargetServiceLaunch;

import java.io.File;

import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.debug.core.ILaunch;

public interface IQDELaunch extends ILaunch {
    ITargetConnection getTargetConnection();

    void setTargetConnection(ITargetConnection connection);

    /**
     * Declared to throw CoreException, so callers must handle a failed lookup of the id; its
     * setter does not throw.
     */
    int getTargetProcessId() throws CoreException;

    File getLocalExecutable();

    IPath getRemoteExecutable();

    /**
     * Each service getter may throw CoreException, so obtaining a file, launch or control handle
     * can fail.
     */
    TargetServiceFile getFileService() throws CoreException;

    TargetServiceLaunch getLaunchService() throws CoreException;

    TargetServiceCntl getControlService() throws CoreException;

    ICProject getProject();

    void addLocalFile(File file);

    void addRemoteFile(IPath file);

    /**
     * The path is a location on the target, not the host; getLibPaths returns the collected paths
     * as an array.
     */
    void addLibPath(IPath pathOnTarget);
    
    void setRemoteExecutable(IPath path);
    
    IPath[] getLibPaths();

    void setProcessToDebug(IQNXProcess process);

    void setTargetProcessId(int processId);
    
    IQNXProcess getProcessToDebug();

    /**
     * Set filter on which remote process may be selected to debug.
     *
     * @param filter the selection filter
     */
    void setRemoteProcessSelectionFilter(Predicate<Object> filter);
    
    /**
     * Returns the filter on which remote process may be selected to debug.
     *
     * @return the selection filter
     */
    Predicate<Object> getRemoteProcessSelectionFilter();
}
