/*
 * Mutable holder for one launch's state, where callers fill public fields directly or use the
 * setters for project, host file path and connection; isConnected then reads back the connection
 * and process ID together.
 */
package com.alrarix.tools.ide.qde.debug.core.launch;

import com.alrarix.tools.ide.target.core.ISystemData;
import com.alrarix.tools.ide.target.core.ITargetConnection;
import com.alrarix.tools.utils.target.TargetFileDownload;
import com.alrarix.tools.utils.target.TargetServiceFile;
import com.alrarix.tools.utils.target.TargetServiceLaunch;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;

public class QDELaunchInformation {
	
    public TargetServiceLaunch launchService;
   
	public TargetServiceFile fileService;

	private IProject project; 
	private IPath localFilePath; 
	private ITargetConnection connection; 
	public ISystemData targetSystem;
	public int processID;
	public TargetFileDownload fileDownload;
	public IPath remoteFilePath;
	public IFile exeFile;
	public IPath coreFile;
	
	public IProject getProject(){
		return project; 
	}
	
	/**
	 * @return the filePath
	 */
	public IPath getFilePath() {
		// Returns the path stored by setLocalFilePath, not a remote path.
		return localFilePath;
	}
	/**
	 * @param filePath the filePath to set
	 */
	public void setLocalFilePath(IPath filePath) {
		this.localFilePath = filePath;
	}


	public void setProject(IProject project) {
		this.project = project; 
		
	}

	public ITargetConnection getConnection() {
		return connection;
	}

	public void setConnection(ITargetConnection connection) {
		this.connection = connection;
	}
	
	public boolean isProcessIdValid()
	{
		// Zero and negative IDs are invalid, and since processID defaults to 0, a fresh object
		// reports false until an ID is assigned.
		if(processID > 0 )
		{
			return true; 
		}
		return false; 
	}

	public boolean isConnected() {
		// Both parts are required: a connection with processID 0 still yields false.
		if (getConnection() != null && isProcessIdValid()) {
			//connected so we have connection and process is valid 
			return true; 
		}
		return false; 
	
		
	}

}
