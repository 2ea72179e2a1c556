package com.alrarix.tools.ide.qde.debug.core.launch;

import com.alrarix.tools.ide.qde.debug.core.IQNXProcess;
import com.alrarix.tools.ide.target.core.ITargetConnection;
import com.alrarix.tools.utils.target.TargetServiceFile;
import com.alrarix.tools.utils.target.TargetServiceLaunch;

import java.io.File;

import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.debug.core.ILaunch;

/**
 * Launch that also carries its target side: the target connection, the executable's paths on host
 * and target, extra files and library paths, and the process to debug.
 */
public interface IQDELaunch extends ILaunch {
    
    /**
     * Get the target connection of this launch.
     * @return the target connection
     */
    public ITargetConnection getTargetConnection();
    
    /**
     * Declared to throw CoreException, so callers must handle failure to get the target process
     * ID.
     */
    public int getTargetProcessId() throws CoreException;

    /**
     * Get the local system path on host for target executable
     * @return the local executable
     */
    public File getLocalExecutable();

    /**
     * Get the remote path on target system to executable
     * @return path for executable
     */
    public IPath getRemoteExecutable();

    /**
     * Get the file system service.
     * @return the file service  
     * @throws CoreException 
     */
    public TargetServiceFile getFileService() throws CoreException ;
    
    /**
     * 
     * @return the launch service
     * @throws CoreException 
     */
    public TargetServiceLaunch getLaunchService() throws CoreException;

    /**
     * 
     * @return project linked to
     */
    public ICProject getProject();

    
    /**
     * Setters and adders that fill in this launch's host files, target files, library search
     * paths, remote executable and process, paired with the getters above.
     */
    public void addLocalFile(File file);
    public void addRemoteFile(IPath path);
    public void addLibPath(IPath path);
    public void setRemoteExecutable(IPath path);
    public IPath[] getLibPaths();
    public void setProcessToDebug(IQNXProcess process);
    public void setTargetProcessId(int id);
    /**
     * @return the IQNXProcess representing the target process to debug
     * 
     */
    public IQNXProcess getProcessToDebug();
}
