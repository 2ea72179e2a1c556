/*
 * Declares the controls for collecting coverage from a target process: choose the projects, set
 * the scan delay, start, pause and terminate. It also reports the launch, connection descriptor,
 * process id, error and bounded history, and it registers collection listeners.
 * CoverageCollectionEvent takes a session of this type as its source, and getState returns one of
 * the STATE_ codes.
 */
package com.alrarix.tools.ide.coverage.core;

import com.alrarix.tools.ide.coverage.core.model.ICoverageSession;
import com.alrarix.tools.utils.target.IQConnDescriptor;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunch;

/**
 * ICoverageCollectionSession
 * Manages the current coverage collection session WRT the targets.
 *
 */
public interface ICoverageCollectionSession {
	/**
	 * The codes run from 0 to 8 without gaps, and STATE_STOPPED is 0.
	 */
	public static final int STATE_STOPPED      = 0;
	public static final int STATE_STARTING     = 1;
	public static final int STATE_ATTACHING    = 2;
	public static final int STATE_ATTACHED     = 3;
	public static final int STATE_IDLE         = 4;
	public static final int STATE_DISCONNECTED = 5;
	public static final int STATE_STOPPING	   = 6;
	public static final int STATE_SCANNING	   = 7;
	public static final int STATE_PAUSED       = 8;
	
	ICoverageSession getCoverageSession();
	
	void setCoverageProjects(IProject[] projects) throws CoreException;
	
	/**
	 * The delay is given in whole seconds, as the parameter name states.
	 */
	void setScanDelay(int seconds);
	
	int getScanDelay();
	
	void start() throws CoreException;
	
	void setPaused(boolean paused);
	
	void terminate();
	
	ILaunch getLaunch();

	void addCollectionListener(ICoverageCollectionListener listener);
	
	void removeCollectionListener(ICoverageCollectionListener listener);
	
	int getState();
	
	boolean hasError();
	
	CoreException getError();
	
	IQConnDescriptor getQconnDescriptor();
	
	int getProcessID();

	void setCollectionHistorySize(int historySize);
	
	ICoverageCollectionHistory[] getCollectionHistory();
}
