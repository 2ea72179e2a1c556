/*
 * Runs the remote-process prompter for the launch and stores either its integer result as the pid
 * or the thrown CoreException's status, for the caller to read once run has finished.
 */
package com.alrarix.tools.ide.qde.internal.ui.launch.dsf;

import com.alrarix.tools.ide.qde.debug.core.launch.IQDELaunch;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;

public class QDEDSFRemoteProcessPromptRunnable implements Runnable {
    
    /**
     * Stays null on success, and pid stays -1 when the prompter throws.
     */
    private IStatus status = null;
    
    private int pid = -1;

    private final IQDELaunch launch;
    
    public QDEDSFRemoteProcessPromptRunnable(IQDELaunch launch) {
        this.launch = launch;
    }

    
    @Override
    public void run() {
        try {
            pid = (Integer) new QDEDSFRemoteProcessPrompter().handleStatus(null, launch);
        } catch (CoreException e) {
            status = e.getStatus();
        }
    }
    
    public IStatus getStatus() {
        return status;
    }
    
    public int getPid() {
        return pid;
    }

}
