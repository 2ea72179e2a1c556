package com.alrarix.tools.ide.coverage.core;

import com.alrarix.tools.ide.coverage.core.model.ICoverageSession;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

/**
 * Interface for controlling a coverage collection session
 * 
 */
public interface ICoverageCollectionSession {

    /**
     * The session is not yet running
     */
    public static final int STATE_STOPPED = 0;
    /**
     * The session is starting, attempting to attach the coverage collection
     * agent
     */
    public static final int STATE_STARTING = 1;
    /**
     * The collection agent is trying to attach to the target executable
     */
    public static final int STATE_ATTACHING = 2;
    /**
     * The collection agent is attached to the target executable, and has not
     * yet finished initializing. The method
     * ICoverageCollectionSession#setPaused(boolean) is still recognized.
     */
    public static final int STATE_ATTACHED = 3;
    /**
     * The collection agent is idle
     */
    public static final int STATE_IDLE = 4;
    /**
     * The collection agent is disconnected from the target executable
     */
    public static final int STATE_DISCONNECTED = 5;
    /**
     * The collection agent is stopping
     */
    public static final int STATE_STOPPING = 6;
    /**
     * The collection agent is doing a full rescan of the coverage map, the
     * collection agent can not be paused or terminated in this state. New
     * projects can still be added during this.
     */
    public static final int STATE_SCANNING = 7;
    /**
     * The collection agent is waiting to be signaled via
     * ICoverageCollectionSession#setPaused(boolean), at which time it will
     * transition back to STATE_SCANNING
     */
    public static final int STATE_PAUSED = 8;

    /**
     * Session property in the launch configuration that supply a reference to
     * the coverage session name
     */
    public final String COVERAGE_SESSION_ID = "coverage_session_id";

    /**
     * Get the coverage session that is being updated by this session
     * 
     * @return ICoverageSession
     */
    public ICoverageSession getCoverageSession();

    /**
     * Add an project to the scan set of the receiver. This can be called
     * regardless of the states current state; however the session must be in
     * the {@link ICoverageCollectionSession#STATE_STOPPED} state before it can be
     * {@link ICoverageCollectionSession#start()}
     * 
     * @param project The project to collect source info
     * @throws CoreException Thrown if the initialization of the coverage data
     *             model fails
     */
    public void addProjectRoot(IProject project) throws CoreException;

    /**
     * Start the session. The call may block until the collection agent can be
     * attached.
     * 
     * @throws CoreException if the session could not be started
     */
    public void start() throws CoreException;

    /**
     * Start the session. The call may block until the collection agent can be
     * attached.
     * 
     * @param monitor progress monitor
     * @throws CoreException if the session could not be started
     */
    public void start(IProgressMonitor monitor) throws CoreException;

    /**
     * Toggle the pause state of the session. If the session is in state
     * ICoverageCollectionSession#STATE_PAUSED and the value is false then the
     * session will resume scanning. If the session is in either
     * ICoverageCollectionSession#STATE_IDLE or STATE_SCANNING, and the value is
     * true, then the session will pause scanning. In the case of the state
     * ICoverageCollectionSession#STATE_SCANNING the scanning will halt after
     * the current source file finishes processing, otherwise it will only be
     * halted at the next regularly scheduled poll. If the session is not in one
     * of the above three states, then this method does nothing.
     * 
     * @param paused
     */
    public void setPaused(boolean paused);

    /**
     * Terminate the session.
     * 
     * @see #waitUntilFinish()
     */
    public void terminate();

    /**
     * Wait until the session has completely terminated. This call will busy
     * loop until the state of the session is
     * {@link ICoverageCollectionSession#STATE_STOPPED}.
     */
    public void waitUntilFinish() throws InterruptedException;

    /**
     * Add a listener for collection events
     * 
     * @param listener
     */
    public void addCollectionListener(ICoverageCollectionListener listener);

    /**
     * Remove a listener for collection events
     * 
     * @param listener
     */
    public void removeCollectionListener(ICoverageCollectionListener listener);

    /**
     * Get the state of the coverage connection
     * 
     * @return int
     */
    public int getState();

    /**
     * Return an status code indicating the success of the operation, possible
     * values are OK_Status CANCEL_STATUS ERROR
     * 
     * @return IStatus
     */
    public IStatus getStatus();

}
