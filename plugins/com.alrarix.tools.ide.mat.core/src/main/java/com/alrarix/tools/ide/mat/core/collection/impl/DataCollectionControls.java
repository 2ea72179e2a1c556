/*
 * Drives periodic collection. resume reads which kinds of data the options enable and the
 * capabilities allow, then schedules timer tasks that call the dump methods at those intervals.
 * update first pushes every option into the concrete setters, then resumes with intervals read
 * straight from the options. terminate cancels the timer and marks the controls inactive.
 */
package com.alrarix.tools.ide.mat.core.collection.impl;

import com.alrarix.tools.ide.mat.core.collection.DataCollectionException;
import com.alrarix.tools.ide.mat.core.collection.IDataCollection;
import com.alrarix.tools.ide.mat.core.collection.IDataCollectionCapabilities;
import com.alrarix.tools.ide.mat.core.collection.IDataCollectionControls;
import com.alrarix.tools.ide.mat.core.collection.IDataCollectionOptions;

import java.net.SocketException;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Timer tasks call the dump methods periodically. A SocketException cause sets socketClosed, so
 * a later resume terminates instead of scheduling the tasks again.
 */
public abstract class DataCollectionControls implements IDataCollectionControls {
	/**
	 * Each task catches its dump's failure, because an uncaught exception in a TimerTask kills the
	 * Timer thread and with it every other scheduled task.
	 */
	class TimerTaskSnapshots extends TimerTask {
		public void run() {
			try {
				dumpSnapshots();
			} catch (DataCollectionException e) {
				/* If the socket was closed, terminate and avoid another exception */ 
				if (e.getCause() != null && e.getCause() instanceof SocketException) {
					socketClosed = true;
				}
				e.printStackTrace( );
			}
		}
	};
	class TimerTaskLeaks extends TimerTask {
		public void run() {
			try {
				dumpLeaks();
			} catch (DataCollectionException e) {
				/* If the socket was closed, terminate and avoid another exception */ 
				if (e.getCause() != null && e.getCause() instanceof SocketException) {
					socketClosed = true;
				}
				e.printStackTrace( );
			}
		}
	};
	class TimerTaskTraces extends TimerTask {
		public void run() {
			try {
				dumpTraces();
			} catch (DataCollectionException e) {
				/* If the socket was closed, terminate and avoid another exception */ 
				if (e.getCause() != null && e.getCause() instanceof SocketException) {
					socketClosed = true;
				}
				e.printStackTrace( );
			}
		}
	};

	protected IDataCollection fDataCollection;
	protected Timer fScheduler;	
	protected boolean fActive;
	protected Properties fProperties = new Properties();
	
	/* If there was a write to a closed socket (SocketException), we can't resume the allocation */
	protected boolean socketClosed = false;
	
	public DataCollectionControls(IDataCollection dataCollection) {
		fDataCollection = dataCollection;
		// Starts inactive; nothing is scheduled until resume.
		setActive(false);
	}
	
	protected void setDataCollection(IDataCollection dataCollection) {
		fDataCollection = dataCollection;
	}
	
	public Properties getProperties( ) {
		return fProperties;
	}
	
	public boolean isActive() {
		return fActive;
	}

	public void setActive(boolean active) {
		fActive = active;
	}

	public IDataCollection getDataCollection( ) {
		return fDataCollection;
	}
	
	public void resume() throws DataCollectionException {
		
		int tracingPolling = 0;
		int leakPolling = 0;
		int	snapshotsPolling = 0;
		
		// An interval stays 0, meaning no dedicated task, unless its option is enabled and the
		// capability allows that dump. For example, tracing enabled with an interval of 500 but
		// canDumpTrace false gives 0.
		IDataCollectionCapabilities capabilities = getDataCollection().getDataCollectionCapabilities();
		IDataCollectionOptions options = getDataCollection().getDataCollectionOptions();
		if (options.isTracingEnabled()) {
			if (capabilities.canDumpTrace()) {
				tracingPolling = options.getTracingPollingInterval();
			}
		}
		if (options.isErrorDetectionEnabled()) {
			if (capabilities.canDumpLeaks()) {
				leakPolling = options.getLeakPollingInterval();
			}
		}
		if (options.isSnapshotEnabled()) {
			if (capabilities.canDumpSnapshots()) {
				snapshotsPolling = options.getSnapshotPollingInterval();
			}
		}
		
		resume(tracingPolling, leakPolling, snapshotsPolling);

	}

	
	protected void resume(int tracingPolling, int leakPolling, int snapshotsPolling) throws DataCollectionException {
		// Nothing here clears socketClosed, so once it is set, every later resume, including the
		// one from update, just terminates.
		if ( socketClosed ) {
			/* Close connection since the socket was closed and avoid exceptions */
			terminate();
			return;
		}
		setActive(true);
		// A fresh daemon Timer replaces any existing one, because a cancelled Timer cannot take
		// new tasks; its daemon thread does not keep the JVM alive.
		if ( fScheduler != null ) {
			fScheduler.cancel( );
		}
		fScheduler = new Timer( true );
		// The trace task is scheduled in every case: at the given period when it is positive,
		// otherwise at the fixed 1513 ms period. Timer.schedule rejects a period of zero or less,
		// hence the checks.
		TimerTask task1 = new TimerTaskTraces( );
		if ( tracingPolling > 0 ) {
			fScheduler.schedule( task1, 0, (long) tracingPolling );
		} else {
			// as backup
			fScheduler.schedule( task1, 0, 1513 );
		}
		
		// Leak and snapshot tasks exist only for positive intervals; every task starts immediately
		// with delay 0.
		if ( leakPolling > 0 ) {
			TimerTask task = new TimerTaskLeaks( );
			fScheduler.schedule( task, 0, (long) leakPolling );
		}
		
		if ( snapshotsPolling > 0 ) {
			TimerTask task = new TimerTaskSnapshots( );
			fScheduler.schedule( task, 0, (long) snapshotsPolling );
		}
	}
	
	public void terminate() {
		stopScheduler();
		setActive(false);
	}

	/**
	 * Nulling the field lets a later resume skip the cancel and makes repeated terminate calls
	 * harmless.
	 */
	protected void stopScheduler() {
		if ( fScheduler != null ) {
			fScheduler.cancel( );
			fScheduler = null;
		}
	}
	
	public void update(IDataCollectionOptions options) throws DataCollectionException {
		int tracingPolling = 0;
		int leakPolling = 0;
		int snapshotsPolling = 0;
		
		// Each enable flag is pushed before its sub-settings, and the sub-settings and interval
		// are read only when that feature is enabled. A disabled feature therefore keeps interval
		// 0 and gets no task.
		boolean errorDetectionEnabled = options.isErrorDetectionEnabled();
		enableErrorDetection(errorDetectionEnabled);
		if (errorDetectionEnabled) {
			boolean enabled;
			enabled = options.isVerifyStrParamEnabled();
			enableVerifyStrParam(enabled);
			enabled = options.isBoundsCheckingEnabled();
			enableBoundsChecking(enabled);
			enabled = options.isHeapCheckingEnabled();
			enableHeapChecking(enabled);
			enabled = options.isVerifyAllocParamEnabled();
			enableVerifyAllocParam(enabled);
			int flags = options.getErrorAction();
			setErrorAction(flags);
			int depth = options.getErrorBacktraceDepth();
			setErrorBacktraceDepth(depth);
			enabled = options.isDumpLeaksOnExitEnabled();
			enableDumpLeaksOnExit(enabled);
					
			// Unlike resume(), no capability check applies here, so an enabled option with a
			// positive interval schedules its task.
			leakPolling = options.getLeakPollingInterval();
		}
		boolean tracingEnabled = options.isTracingEnabled();
		enableTracing(tracingEnabled);
		if (tracingEnabled) {	
			int size;
			size = options.getMaxAllocationTracingSize();
			setMaxAllocationTracingSize(size);
			size = options.getMinAllocationTracingSize();
			setMinAllocationTracingSize(size);
			size = options.getAllocationBacktraceDepth();
			setAllocationBacktraceDepth(size);
			
			tracingPolling = options.getTracingPollingInterval();
		}
		
		boolean snapshotEnabled = options.isSnapshotEnabled();
		enableSnapshots(snapshotEnabled);
		if (snapshotEnabled) {
			snapshotsPolling = options.getSnapshotPollingInterval();
		}
		resume(tracingPolling, leakPolling, snapshotsPolling);
	}
}
