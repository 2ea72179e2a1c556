package com.alrarix.tools.ide.qde.debug.core.launch;

import com.alrarix.tools.ide.target.core.ITargetConnection;
import com.alrarix.tools.ide.utils.target.TargetFileDownload;
import com.alrarix.tools.utils.target.TargetServiceFile;
import com.alrarix.tools.ide.utils.target.TargetServiceLaunch;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;

/**
 * Contains all necessary launch context data
 *
 */
public class QDELaunchInformation {

    /**
     * Public fields are set directly by launch code with no validation.
     */
    public IFile exeFile;
    public IPath coreFile;
    public IPath remoteFilePath;

    private IProject project;
    private IPath localFilePath;
    private ITargetConnection connection;
    /**
     * Stays 0 until assigned, which isProcessIdValid treats as no process.
     */
    public int processID;

    public TargetServiceLaunch launchService;
    public TargetServiceFile fileService;
    public TargetFileDownload fileDownload;

    /**
     * @return the IProject
     */
    public IProject getProject() {
        return this.project;
    }

    /**
     * @return The path of the file (executable) that is being deployed
     */
    public IPath getFilePath() {
        // This is the host-side path; the target-side path is remoteFilePath.
        return this.localFilePath;
    }

    /**
     * @param path the local file path of the file that is being deployed
     */
    public void setLocalFilePath(IPath path) {
        this.localFilePath = path;
    }

    /**
     * @param project the IProject to set
     */
    public void setProject(IProject project) {
        this.project = project;
    }

    /**
     * @return the ITargetConnection
     */
    public ITargetConnection getConnection() {
        return this.connection;
    }

    /**
     * @param connection the ITargetConnection to set
     */
    public void setConnection(ITargetConnection connection) {
        this.connection = connection;
    }

    /**
     * Only positive IDs count, so the default 0 or a negative value means no process has been
     * recorded.
     */
    public boolean isProcessIdValid() {
        if (this.processID > 0) {
            return true;
        }
        return false;
    }

    /** Post-launch validation of target success. */
    public boolean isConnected() {
        // Checks only that a connection object is set and a valid ID recorded, not that the
        // connection is still live.
        if (this.getConnection() != null && this.isProcessIdValid()) {
            return true;
        }
        return false;
    }
}
