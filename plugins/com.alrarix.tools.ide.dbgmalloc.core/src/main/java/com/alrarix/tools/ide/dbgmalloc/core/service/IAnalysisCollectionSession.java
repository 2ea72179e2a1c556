package com.alrarix.tools.ide.dbgmalloc.core.service;

import com.alrarix.tools.ide.dbgmalloc.core.model.IAnalysisSession;
import com.alrarix.tools.ide.qde.debug.core.IQNXProcess;

import org.eclipse.debug.core.ILaunch;

/**
 * An Analysis Collection Session represents a live analysis session to a
 * process running on the target. This session contains references to an
 * Analysis Session {@link IAnalysisSession} (the model) and a Process
 * {@link IQNXProcess} (the IDE representation of the target process).
 * 
 */
public interface IAnalysisCollectionSession {

	/**
	 * Session state: the session is attaching to the target.
	 */
	public static final int STATE_ATTACHING = 0;

	/**
	 * Session state: the session is attached.
	 */
	public static final int STATE_ATTACHED = 1;

	/**
	 * Session state: the session is receiving events.
	 */
	public static final int STATE_RECEIVING = 2;

	/**
	 * Session state: the session is idle.
	 */
	public static final int STATE_IDLE = 3;

	/**
	 * Session state: the session is suspended.
	 */
	public static final int STATE_SUSPENDED = 4;

	/**
	 * Session state: the session has been resumed.
	 */
	public static final int STATE_RESUMED = 5;

	/**
	 * Session state: the session is terminating.
	 */
	public static final int STATE_TERMINATING = 6;

	/**
	 * Session state: an error occurred while terminating.
	 */
	public static final int STATE_TERMINATING_ERROR = 7;

	/**
	 * Session state: the session has been terminated.
	 */
	public static final int STATE_TERMINATED = 8;

	/**
	 * Session state: the session has been disconnected.
	 */
	public static final int STATE_DISCONNECTED = 9;

	/**
	 * Returns the state of this analysis collection session. See the
	 * {@link #STATE_ATTACHING}, {@link #STATE_ATTACHED},
	 * {@link #STATE_RECEIVING}, {@link #STATE_IDLE}, {@link #STATE_SUSPENDED},
	 * {@link #STATE_RESUMED}, {@link #STATE_TERMINATING},
	 * {@link #STATE_TERMINATING_ERROR}, {@link #STATE_TERMINATED} and
	 * {@link #STATE_DISCONNECTED} constants.
	 * 
	 * @return current state id.
	 */
	public int getState();

	/**
	 * Returns the name of this analysis collection session.
	 * 
	 * @return the session name
	 */
	public String getName();
	
	/**
	 * Returns the process associated with this analysis collection session.
	 * 
	 * @return the process associated with this analysis collection session
	 */
	public IQNXProcess getProcess();

	/**
	 * Returns the launch associated with this analysis collection session.
	 * 
	 * @return the launch associated with this analysis collection session
	 */
	public ILaunch getLaunch();

	/**
	 * Returns the analysis session associated with this analysis collection
	 * session.
	 * 
	 * @return the analysis session associated with this session.
	 */
	public IAnalysisSession getSession();

	/**
	 * Returns whether the options can be set.
	 * 
	 * @return <code>true</code> if the options can currently be set,
	 *         <code>false</code> otherwise
	 */
	public boolean canSetOptions();

	/**
	 * Sets the options for this session.
	 * 
	 * @param options the new options
	 * @exception AnalysisServiceException if the options could not be set
	 */
	public void setOptions(IAnalysisCollectionOptions options) throws AnalysisServiceException;

	/**
	 * Returns the options of this session.
	 * 
	 * @return the options for this session.
	 */
	public IAnalysisCollectionOptions getOptions();

	/**
	 * Returns whether this session can dump its leaks.
	 * 
	 * @return <code>true</code> if session can currently dump leaks,
	 *         <code>false</code> otherwise
	 */
	public boolean canDumpLeaks();

	/**
	 * Requests a dump of the memory leaks of the process.
	 * 
	 * @exception AnalysisServiceException if the request failed
	 */
	public void dumpLeaks() throws AnalysisServiceException;

	/**
	 * Returns whether this session can be started.
	 * 
	 * @return <code>true</code> if session can currently be started, <code>false</code> otherwise
	 */
	public boolean canStart();

	/**
	 * Starts the analysis collection for this session.
	 * 
	 * @exception AnalysisServiceException if the session could not be started
	 */
	public void start() throws AnalysisServiceException;
	
	/**
	 * Returns whether this session can be terminated.
	 * 
	 * @return <code>true</code> if session can currently be terminated,
	 *         <code>false</code> otherwise
	 */
	public boolean canTerminate();

	/**
	 * Returns whether this session has been terminated.
	 * 
	 * @return <code>true</code> if this session has been terminated,
	 *         <code>false</code> otherwise
	 */
	public boolean isTerminated();

	/**
	 * Terminates this session.
	 * 
	 * @exception AnalysisServiceException if the request failed
	 */
	public void terminate() throws AnalysisServiceException;

	/**
	 * Returns whether this session can be suspended.
	 * 
	 * @return <code>true</code> if session can currently be suspended,
	 *         <code>false</code> otherwise
	 */
	public boolean canSuspend();

	/**
	 * Returns whether this session can be resumed.
	 * 
	 * @return <code>true</code> if session can currently be resumed,
	 *         <code>false</code> otherwise
	 */
	public boolean canResume();
	
	/**
	 * Returns whether this session is suspended.
	 * 
	 * @return <code>true</code> if this session is suspended, <code>false</code>
	 *         otherwise
	 */
	public boolean isSuspended();

	/**
	 * Suspends this session.
	 * 
	 * @exception AnalysisServiceException if the request failed
	 */
	public void suspend() throws AnalysisServiceException;

	/**
	 * Resumes this session.
	 * 
	 * @exception AnalysisServiceException if the request failed
	 */
	public void resume() throws AnalysisServiceException;
	
	/**
	 * Returns whether this session can be disconnected.
	 * 
	 * @return <code>true</code> if session can currently be disconnected,
	 *         <code>false</code> otherwise
	 */
	public boolean canDisconnect();

	/**
	 *  Returns whether this session has been disconnected. 
	 *  
	 *  @return <code>true</code> if this session has been disconnected,
	 *         <code>false</code> otherwise
	 */
	public boolean isDisconnected();

	/**
	 * Disconnects this session from the target.
	 * 
	 * @exception AnalysisServiceException if the request failed
	 */
	public void disconnect() throws AnalysisServiceException;
	
	/**
	 * Disposes of the resources associated with this session.
	 */
	public void dispose();
}
