package com.alrarix.tools.ide.dbgmalloc.internal.core.neutrino;

import com.alrarix.tools.ide.dbgmalloc.core.MemoryAnalysisCorePlugin;
import com.alrarix.tools.ide.dbgmalloc.core.model.IAnalysisSession;
import com.alrarix.tools.ide.dbgmalloc.core.model.IMemoryErrorEvent;
import com.alrarix.tools.ide.dbgmalloc.core.model.IMemoryEvent;
import com.alrarix.tools.ide.dbgmalloc.core.model.IMemoryTraceEvent;
import com.alrarix.tools.ide.dbgmalloc.core.service.AnalysisServiceEvent;
import com.alrarix.tools.ide.dbgmalloc.core.service.AnalysisServiceException;
import com.alrarix.tools.ide.dbgmalloc.core.service.IAnalysisCollectionOptions;
import com.alrarix.tools.ide.dbgmalloc.core.service.IAnalysisCollectionSession;
import com.alrarix.tools.ide.dbgmalloc.internal.core.util.Util;
import com.alrarix.tools.ide.qde.debug.core.IQNXProcess;
import com.alrarix.tools.utils.target.IQConnDescriptor;
import com.alrarix.tools.ide.utils.target.TargetServiceLaunch;

import java.io.EOFException;
import java.io.IOException;
import java.util.ArrayList;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.ILaunch;

/**
 * This class provides a start/stop/restart session for data collection from a
 * Neutrino target.
 * 
 * While active, this class continually reads the data stream produced by the
 * target's QConn memory analysis service. Error, leak and trace events are
 * parsed into instances of {@link IMemoryEvent} and forwarded to listeners in
 * batches as service events.
 * 
 * In support of interactive analysis sessions, a session can be commanded to
 * terminate, suspend, resume, disconnect, dump leaks, and set options.
 */
public class AnalysisCollectionSession implements IAnalysisCollectionSession, EventParser.IEventParserCollector, EventParser.IEventParserLogService, Runnable, Timeout.ITimeoutListener {

	private String fName;
	private IAnalysisCollectionOptions fOptions;
	private IAnalysisCollectionOptions fOldOptions;

	private IQNXProcess fProcess;
	private int fPid;
	private ILaunch fLaunch;
	private IAnalysisSession fSession;

	// conditions
	private volatile boolean fRunning = false;
	/**
	 * Mirrors bIsSuspended. It is volatile because the loop reads it without holding the lock.
	 */
	private volatile boolean fPaused = false;	
	private boolean fCollectEvents = false;
	private int fState;
	private Exception fLastError = null;
	// states
	private boolean bIsDisposed = false;
	private boolean bIsTerminated = false;
	private boolean bIsSuspended = false;
	private boolean bIsDisconnected = false;
	private boolean bDumpLeaks = false;
	private boolean bChangeOptions = false;

	private boolean bShowTraceEvents = true;
	private boolean bShowErrorEvents = true;
	private boolean bShowLeakEvents = true;
	/**
	 * Seconds between automatic leak dumps; 0 disables them.
	 */
	private int fLeakCheckInterval = 0;
	private long fLastLeakCheckTimestamp = 0;
	/* private */boolean fTerminateImmediately = false;
	private Timeout fServiceTimeout;
	private boolean fTimedOut = false;
	/**
	 * QConn memory service connection
	 */
	private QConnMemEventService fService = null;
	/* private */boolean fCleanupDone = false;
	private Thread fMainThread = null;
	/** 
	 * Polling Interval 
	 * (to allow changes after construction)
	 */
	private int fPollingInterval = 1000;
	/**
	 * Reused scratch list, cleared before and after each batch.
	 */
	private ArrayList fNewEvents = new ArrayList();
	private long fEventCount = 0;

	
	/**
	 * Creates a new collection session on an existing process.
	 * 
	 * @param name
	 * @param options
	 * @param process
	 * @param session
	 * @throws AnalysisServiceException
	 */
	public AnalysisCollectionSession(String name, IAnalysisCollectionOptions options, IQNXProcess process,
			IAnalysisSession session) throws AnalysisServiceException {

		fName = name;
		fOptions = options;
		fOldOptions = null;
		fProcess = process;
		fLaunch = process.getLaunch();
		fSession = session;
		fPid = process.getTargetLaunch().getPid();
		fServiceTimeout = new Timeout("Collection Timeout Thread", 5000, this);

		try {
			// State 0 is fired before the service exists and state 1 only after it was created. An
			// IOException becomes an AnalysisServiceException with code 5010.
			setState(0);

			// create qconn service and send initial options
			TargetServiceLaunch launch = process.getTargetLaunch();
			// This constructor uses the socket of the process's target launch. The other
			// constructor connects through a descriptor and leaves fProcess null.
			fService = new QConnMemEventService(launch.getQConnSocket(), fPid);
			setInitialOptions(fOptions);

			setState(1);

		} catch (IOException e) {
			throwAnalysisServiceException("Target request failed: cannot start", //$NON-NLS-1$
					5010, e);
		}
	}

	/**
	 * Creates a new collection session on the process with the given pid,
	 * reached through the given QConn descriptor.
	 * 
	 * @param name
	 * @param options
	 * @param launch
	 * @param qcd
	 * @param pid
	 * @param session
	 * @throws AnalysisServiceException
	 */
	public AnalysisCollectionSession(String name, IAnalysisCollectionOptions options, ILaunch launch, IQConnDescriptor qcd,
			int pid, IAnalysisSession session) throws AnalysisServiceException {

		fName = name;
		fOptions = options;
		fOldOptions = null;
		fSession = session;
		fLaunch = launch;
		fPid = pid;
		fServiceTimeout = new Timeout("Collection Timeout Thread", 5000, this);

		try {
			setState(0);

			// create qconn service and send initial options
			fService = new QConnMemEventService(qcd, fPid);
			setInitialOptions(fOptions);

			setState(1);

		} catch (IOException e) {
			throwAnalysisServiceException("Target request failed: cannot start", //$NON-NLS-1$
					5010, e);
		}
	}

	public String getName() {

		return fName;
	}

	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.dbgmalloc.core.service.IAnalysisCollectionSession#getOptions()
	 */
	public IAnalysisCollectionOptions getOptions() {

		return fOptions;
	}

	public IAnalysisCollectionSession getCollectionSession() {

		return this;
	}

	public IAnalysisSession getSession() {

		return fSession;
	}

	public IQNXProcess getProcess() {

		return fProcess;
	}

	public ILaunch getLaunch() {

		return fLaunch;
	}

	public synchronized boolean canStart() {

		if (!fRunning && !bIsTerminated && !bIsDisconnected) {
			return true;
		}
		return false;
	}

	/**
	 * Starts the collection thread.
	 */
	public void start() throws AnalysisServiceException {

		// A terminated or disconnected session can never be started again.
		if (canStart()) {
			synchronized (this) {
				fCollectEvents = true;
				fMainThread = new Thread(this, "Memory Analysis Thread"); //$NON-NLS-1$
				fMainThread.start();
			}

		} else {
			throwAnalysisServiceException("Target request failed: cannot start", 5010, null); //$NON-NLS-1$

		}
	}

	public synchronized boolean canTerminate() {

		if (fRunning && !bIsTerminated) {
			return true;
		}
		return false;
	}

	public synchronized boolean isTerminated() {

		return bIsTerminated;
	}

	/**
	 * Requests termination of the collection thread.
	 */
	public void terminate() throws AnalysisServiceException {

		if (canTerminate()) {
			synchronized (this) {
				bIsTerminated = true;
				// If the collection thread does not wind down before the timeout fires,
				// timeoutReached forces cleanup.
				fServiceTimeout.start();
				setState(8);
				notifyAll();
			}

		} else {
			throwAnalysisServiceException("Target request failed: cannot terminate", //$NON-NLS-1$
					5010, null);
		}
	}

	/**
	 * Returns <code>true</code> if the session is running and can be
	 * suspended, otherwise <code>false</code>.
	 */
	public synchronized boolean canSuspend() {

		if (fRunning && !bIsTerminated && !bIsSuspended && !bIsDisconnected) {
			return true;
		}
		return false;
	}

	/**
	 * Returns <code>true</code> if the session is running and suspended, otherwise <code>false</code>.
	 *
	 * @return <code>true</code> if the session is running and suspended, otherwise <code>false</code>.
	 */
	public synchronized boolean isSuspended() {

		if (fRunning && bIsSuspended) {
			return true;
		}
		return false;
	}

	/**
	 * Suspends the collection session. Event collection is paused until the
	 * session is resumed.
	 */
	public void suspend() throws AnalysisServiceException {

		if (canSuspend()) {
			synchronized (this) {
				bIsSuspended = true;
				fPaused = true;
				setState(4);
				notifyAll();
			}

		} else {
			throwAnalysisServiceException("Target request failed: cannot suspend", //$NON-NLS-1$
					5010, null);
		}
	}

	public synchronized boolean canResume() {

		if (fRunning && !bIsTerminated && bIsSuspended && !bIsDisconnected) {
			return true;
		}
		return false;
	}

	/**
	 * Resumes a suspended collection session.
	 */
	public void resume() throws AnalysisServiceException {

		if (canResume()) {
			synchronized (this) {
				bIsSuspended = false;
				fPaused = false;
				setState(5);
				notifyAll();
			}

		} else {
			throwAnalysisServiceException("Target request failed: cannot resume", //$NON-NLS-1$
					5010, null);
		}
	}

	public synchronized boolean canDisconnect() {

		if (fRunning && !bIsDisconnected) {
			return true;
		}
		return false;
	}

	public synchronized boolean isDisconnected() {

		return bIsDisconnected;
	}

	/**
	 * Requests the collection thread to disconnect from the target.
	 */
	public void disconnect() throws AnalysisServiceException {

		if (canDisconnect()) {
			synchronized (this) {
				bIsDisconnected = true;
				notifyAll();
			}
		} else {
			throwAnalysisServiceException("Target request failed: cannot disconnect", //$NON-NLS-1$
					5010, null);
		}
	}

	public synchronized boolean isDisposed() {

		return bIsDisposed;
	}

	/**
	 * Disposes the collection session: stops forwarding events and marks the
	 * session as no longer running and terminated.
	 */
	public synchronized void dispose() {

		// Nothing is notified here, so the loop exits after its current pass or its current
		// polling wait.
		fCollectEvents = false;
		fRunning = false;
		bIsTerminated = true;
	}

	private boolean isAlive() {

		// A suspended or disconnected session accepts no options or leak dumps.
		if (fService != null && fRunning && !bIsTerminated && !bIsSuspended && !bIsDisconnected) {
			return true;
		}
		return false;
	}

	public synchronized boolean canDumpLeaks() {

		if (canSetOptions() && !bDumpLeaks && bShowLeakEvents) {
			return true;
		}
		return false;
	}

	/**
	 * Requests a leak dump from the collection thread.
	 */
	public void dumpLeaks() throws AnalysisServiceException {

		if (canDumpLeaks()) {
			synchronized (this) {
				bDumpLeaks = true;
				notifyAll();
			}
		} else {
			throwAnalysisServiceException("Target request failed: cannot dump leaks", //$NON-NLS-1$
					5010, null);
		}
	}

	public boolean canSetOptions() {

		// While a change is pending, further setOptions calls are refused until the collection
		// thread has applied it.
		if (isAlive() && fOptions.isControlThreadEnabled() && !bChangeOptions) {
			return true;
		}
		return false;
	}

	/**
	 * Stores the new options; the collection thread applies them later.
	 */
	public void setOptions(IAnalysisCollectionOptions options) throws AnalysisServiceException {

		if (canSetOptions()) {
			synchronized (this) {
				// Equal options are accepted as a no-op. The previous options are kept so
				// updateOptions can send only the differences.
				if (fService != null && !options.equals(fOptions)) {
					fOldOptions = fOptions;
					fOptions = options;
					bChangeOptions = true;
					notifyAll();
				}
			}

		} else {
			throwAnalysisServiceException("Target request failed: cannot change options", //$NON-NLS-1$
					5010, null);
		}
	}

	/**
	 * Sets up the client-side settings from the initial options.
	 */
	private void setInitialOptions(IAnalysisCollectionOptions options) throws AnalysisServiceException {

	
		// client settings
		fPollingInterval = options.getPollingInterval();
		// Only client-side filtering and timing are set here. Auto leak checking keeps interval 0
		// unless it is enabled.
		bShowTraceEvents = options.isTracingEnabled();
		bShowErrorEvents = options.isErrorDetectionEnabled();
		bShowLeakEvents = options.isLeakDetectionEnabled();
		if (options.isAutoLeakCheckEnabled()) {
			fLeakCheckInterval = options.getAutoLeakCheckInterval();
		}
	}

	/**
	 * Compares the newly assigned options with the old ones and sends only the
	 * changed options to the service. Changes to the memory library, the
	 * output files or the control thread setting are rejected.
	 */
	private void updateOptions(IAnalysisCollectionOptions newOptions, IAnalysisCollectionOptions oldOptions,
			EventParser parser, IProgressMonitor monitor) throws AnalysisServiceException, IOException {

		// check to see if any major qconn changes are being made
		String lib = newOptions.getMemoryLibrary();
		// Library, output files and control thread are checked before anything is sent, so a
		// rejected change sends no commands to the service.
		if (!equalsOrBothNull(oldOptions.getMemoryLibrary(), lib)) {
			throwAnalysisServiceException("Target request failed: cannot change options", 5010, null); //$NON-NLS-1$
		}

		String errFile = newOptions.getErrorFile();
		if (!equalsOrBothNull(oldOptions.getErrorFile(), errFile)) {
			throwAnalysisServiceException("Target request failed: cannot change options", 5010, null); //$NON-NLS-1$
		}

		String traceFile = newOptions.getTraceFile();
		if (!equalsOrBothNull(oldOptions.getTraceFile(), traceFile)) {
			throwAnalysisServiceException("Target request failed: cannot change options", 5010, null); //$NON-NLS-1$
		}

		String leaksFile = newOptions.getLeaksFile();
		if (!equalsOrBothNull(oldOptions.getLeaksFile(), leaksFile)) {
			throwAnalysisServiceException("Target request failed: cannot change options", 5010, null); //$NON-NLS-1$
		}

		boolean controlThreadEnabled = newOptions.isControlThreadEnabled();
		if (controlThreadEnabled != oldOptions.isControlThreadEnabled()) {
			throwAnalysisServiceException("Target request failed: cannot change options", 5010, null); //$NON-NLS-1$
		}

		// assume that client options modify internal state
		// following option checks

		boolean errorDetectionEnabled = newOptions.isErrorDetectionEnabled();
		if (errorDetectionEnabled != oldOptions.isErrorDetectionEnabled()) {
			bShowErrorEvents = errorDetectionEnabled;
			// Disabling error detection sends a null file. The same pattern is used for the trace
			// and leak files below.
			fService.setErrorFile((errorDetectionEnabled ? newOptions.getErrorFile() : null), parser, monitor);
		}

		boolean fillAreaEnabled = newOptions.isBoundsCheckingEnabled();
		if (fillAreaEnabled != oldOptions.isBoundsCheckingEnabled()) {
			fService.enableBoundsChecking(fillAreaEnabled, parser, monitor);
		}

		boolean checkChainEnabled = newOptions.isHeapCheckingEnabled();
		if (checkChainEnabled != oldOptions.isHeapCheckingEnabled()) {
			fService.enableHeapChecking(checkChainEnabled, parser, monitor);
		}

		int errorBTDepth = newOptions.getErrorBacktraceDepth();
		if (errorBTDepth != oldOptions.getErrorBacktraceDepth()) {
			fService.setErrorBacktraceDepth(errorBTDepth, parser, monitor);
		}

		boolean tracingEnabled = newOptions.isTracingEnabled();
		if (tracingEnabled != oldOptions.isTracingEnabled()) {
			bShowTraceEvents = tracingEnabled;
			fService.setTraceFile((tracingEnabled ? newOptions.getTraceFile() : null), parser, monitor);
		}

		boolean leakDetectionEnabled = newOptions.isLeakDetectionEnabled();
		if (leakDetectionEnabled != oldOptions.isLeakDetectionEnabled()) {
			bShowLeakEvents = leakDetectionEnabled;
			fService.setLeaksFile((leakDetectionEnabled ? newOptions.getLeaksFile() : null), parser, monitor);
		}

		boolean autoLeakCheckEnabled = newOptions.isAutoLeakCheckEnabled();
		if (autoLeakCheckEnabled != oldOptions.isAutoLeakCheckEnabled()) {
			if (autoLeakCheckEnabled) {
				fLeakCheckInterval = newOptions.getAutoLeakCheckInterval();
			} else {
				// An interval of 0 turns off the automatic leak check in run.
				fLeakCheckInterval = 0;
			}
		}

		boolean dumpLeaksEnabled = newOptions.isDumpLeaksOnExitEnabled();
		if (dumpLeaksEnabled != oldOptions.isDumpLeaksOnExitEnabled()) {
			fService.enableDumpLeaksOnExit(dumpLeaksEnabled, parser, monitor);
		}

		int allocBTDepth = newOptions.getAllocationBacktraceDepth();
		if (allocBTDepth != oldOptions.getAllocationBacktraceDepth()) {
			fService.setAllocationBacktraceDepth(allocBTDepth, parser, monitor);
		}

		boolean enableDebugOutput = newOptions.isDebugOutputEnabled();
		if (enableDebugOutput != oldOptions.isDebugOutputEnabled()) {
			fService.enableDebugOutput(enableDebugOutput, parser, monitor);
		}

		int pollingInterval = newOptions.getPollingInterval();
		if (pollingInterval != oldOptions.getPollingInterval()) {
			fPollingInterval = pollingInterval;
		}
	}

	private static boolean equalsOrBothNull(Object a, Object b) {

		if (a == null && b == null) {
			return true;
		} else if (a != null) {
			return a.equals(b);
		} else {
			// a is null here, so b is not null, and this returns false.
			return b.equals(a);
		}
	}

	public synchronized int getState() {

		return fState;
	}

	public Exception getLastError() {

		return fLastError;
	}

	/** 
	 * A NullProgressMonitor Subclass that can be used to terminate an
	 * operation without response.
	 */
	private IProgressMonitor fMonitor = new NullProgressMonitor() {

		// Cancellation follows the package-visible flag, so long service operations can be
		// abandoned. While the flag is false this monitor never reports cancellation.
		public boolean isCanceled() {

			return fTerminateImmediately;
		}
	};

	/**
	 * This method provides the running loop for a data collection session.
	 * Each pass applies pending option changes, performs a pending or
	 * automatic leak dump, or otherwise receives events. When no command was
	 * issued and no new events arrived, the thread waits for the polling
	 * interval or until it is notified.
	 */
	public void run() {

		// fRunning is set only once the thread runs, and canSuspend, canTerminate and the other
		// checks depend on it.
		fRunning = true;
		EventParser parser = new EventParser(fSession, fPid, this, this);
		boolean commandIssued = false;
		long lastEventCount = 0;

		try {
			while (fRunning) {
				lastEventCount = fEventCount;
				commandIssued = false;
				/* collect only while running and not paused
				 * 
				 */
				if (fRunning && !fPaused) {
					// State 2 is fired on every active pass and state 3 when the pass found
					// nothing to do.
					setState(2);

					/* change options or issue commands
					 * 
					 */
					if (bChangeOptions) {
						commandIssued = true;
						changeOptions(parser, fMonitor);
					}
					/* dump leaks
					 * check for automatic leak dumping conditions
					 *  time expired and the leaks command is on 
					 */
					if (fLeakCheckInterval > 0 && canDumpLeaks() && (System.currentTimeMillis() - fLastLeakCheckTimestamp) > fLeakCheckInterval * 1000) {
						bDumpLeaks = true;
					}
					// Only one command runs per pass. If options changed in this pass, bDumpLeaks
					// stays set and the dump happens on the next pass.
					if (!commandIssued && bDumpLeaks) {
						commandIssued = true;
						dumpLeaks(parser, fMonitor);
					}

					/* receive event buffers
					 */

					if (!commandIssued) {
						receiveEvents(parser, fMonitor);

					}
				}

				/* check to stop the session, one way or another
				 * 
				 */
				if ((fProcess != null && fProcess.isTerminated()) || bIsTerminated || bIsDisconnected) {
					fRunning = false;
				}

				/* wait for new commands if no actions preformed
				 * 
				 */
				if (!commandIssued && (lastEventCount == fEventCount)) {
					if (fRunning && !fPaused) {
						setState(3);
					}
					if (fRunning) {
						synchronized (this) {
							try {
								// The wait releases the monitor. notifyAll from suspend, resume,
								// terminate, disconnect, dumpLeaks and setOptions ends it early.
								// An interrupt is swallowed here; timeoutReached clears fRunning
								// as well, so the loop still exits.
								wait(fPollingInterval);
							} catch (InterruptedException ex) {
							}
						}
					}
				}
			}
		} catch (Exception e) {
			Util.log(e);
			fLastError = new CoreException(new Status(IStatus.ERROR, MemoryAnalysisCorePlugin.getUniqueIdentifier(), -1, "Internal Error", e)); //$NON-NLS-1$

		} finally {
			// parse events in buffer and cleanup
			parser.flush();
			fRunning = false;
			synchronized (this) {
				notifyAll();
			}
			cleanup();
		}
	}

	// util methods for the above thread
	private void receiveEvents(EventParser parser, IProgressMonitor monitor) throws CoreException {

		fServiceTimeout.start();
		try {
			fService.receiveEvents(parser, monitor);
		} catch (IOException e) {
			fRunning = false;
			// End of stream ends collection quietly. Any other IO error is wrapped, recorded by
			// run as fLastError and turns the final state into 7.
			if (!(e instanceof EOFException)) {
				throw new CoreException(new Status(IStatus.ERROR, MemoryAnalysisCorePlugin.getUniqueIdentifier(), 0, new StringBuffer("IO Error:").append(e.toString()).toString(), e)); //$NON-NLS-1$
			}
		} finally {
			fServiceTimeout.stop();
		}
	}

	private void dumpLeaks(EventParser parser, IProgressMonitor monitor) throws CoreException {

		Util.debugMessage("dumping leaks at " + System.currentTimeMillis()); //$NON-NLS-1$
		fServiceTimeout.start();
		try {
			fService.dumpLeaks(parser, monitor);
		} catch (IOException e) {
			fRunning = false;
			if (!(e instanceof EOFException)) {
				throw new CoreException(new Status(IStatus.ERROR, MemoryAnalysisCorePlugin.getUniqueIdentifier(), 0, new StringBuffer("IO Error:").append(e.toString()).toString(), e)); //$NON-NLS-1$
			}
		} finally {
			fServiceTimeout.stop();
			bDumpLeaks = false;
			// The timestamp is reset even when the dump failed, so automatic dumps are spaced from
			// the last attempt.
			fLastLeakCheckTimestamp = System.currentTimeMillis();
		}
	}

	private void changeOptions(EventParser parser, IProgressMonitor monitor) throws CoreException {

		Util.debugMessage("changing options " + fOptions); //$NON-NLS-1$
		fServiceTimeout.start();
		try {
			updateOptions(fOptions, fOldOptions, parser, monitor);
		} catch (AnalysisServiceException e) {
			Util.log(e);
			synchronized (this) {
				fOptions = fOldOptions;
			}
		} catch (IOException e) {
			fRunning = false;
			if (!(e instanceof EOFException)) {
				throw new CoreException(new Status(IStatus.ERROR, MemoryAnalysisCorePlugin.getUniqueIdentifier(), 0, new StringBuffer("IO Error:").append(e.toString()).toString(), e)); //$NON-NLS-1$
			}
		} finally {
			fServiceTimeout.stop();
			// Cleared even when updateOptions rejected the change, so setOptions can be called
			// again.
			bChangeOptions = false;
		}
	}

	private void cleanup() {

		// Both the collection thread and timeoutReached call this, so the flag keeps the service
		// from being disposed twice and the final states from being fired twice.
		if (claimCleanup()) {
			if (fService != null) {
				fService.dispose();
			}

			// Two state events follow each other: first 6 or 7 (7 after an error or a timeout),
			// then 9 if disconnected or 8 otherwise.
			if (fLastError == null && !fTimedOut) {
				setState(6);
			} else {
				setState(7);
			}
			bIsSuspended = false;
			if (bIsDisconnected) {
				setState(9);
			} else {
				bIsTerminated = true;
				bIsDisconnected = false;
				setState(8);
			}
		}
	}

	private synchronized boolean claimCleanup() {

		if (fCleanupDone) {
			return false;
		}
		fCleanupDone = true;
		return true;
	}

	private void setState(int state) {

		// fState is written under the lock, but listeners are notified outside it.
		synchronized (this) {
			fState = state;
		}
		fireServiceEvent(new AnalysisServiceEvent(this, 1, state));
	}

	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.dbgmalloc.internal.core.neutrino.EventParser.IEventParserCollector#collectEvents(com.alrarix.tools.ide.dbgmalloc.core.model.IMemoryEvent[])
	 * Event parser interface
	 * ------------------------------ ------------------------------ -----------            
	 */
	public void collectEvents(IMemoryEvent[] events) {

		// Every batch from the parser restarts the timeout, even a batch that is dropped below.
		fServiceTimeout.start();
		// After dispose the parser may still deliver events. They are dropped and not counted.
		if (!fCollectEvents) {
			// we keep getting events, but don't forward them
			return;
		}

		fNewEvents.clear();
		for (int i = 0; i < events.length; i++) {
			IMemoryEvent event = events[i];
			if (event instanceof IMemoryTraceEvent) {
				// Trace
				if (!bShowTraceEvents) {
					continue;
				}
			} else if (event instanceof IMemoryErrorEvent) {
				// Error report; severity 2 marks a leak
				IMemoryErrorEvent errorEvent = (IMemoryErrorEvent) event;
				if (errorEvent.getSeverity() == 2) {
					if (!bShowLeakEvents) {
						continue;
					}
				} else {
					if (!bShowErrorEvents) {
						continue;
					}
				}
			}

			fNewEvents.add(event);
		}
		IMemoryEvent[] filteredEvents = (IMemoryEvent[]) fNewEvents.toArray(new IMemoryEvent[fNewEvents.size()]);
		fNewEvents.clear();

		// An empty batch fires no event and leaves fEventCount unchanged, which lets run go idle.
		if (filteredEvents.length > 0) {
			fEventCount += filteredEvents.length;
			fireServiceEvent(new AnalysisServiceEvent(this, fState, filteredEvents));
		}
	}

	public void logException(Throwable e) {

		// we don't do anything with these yet other than log them
		Util.log(e);
	}

	private void fireServiceEvent(AnalysisServiceEvent event) {

		MemoryAnalysisCorePlugin.getServiceManager().fireServiceEventSet(new AnalysisServiceEvent[] { event });
	}

	private void throwAnalysisServiceException(String message, int code, Throwable exception) throws AnalysisServiceException {

		throw new AnalysisServiceException(new Status(IStatus.ERROR, MemoryAnalysisCorePlugin.getUniqueIdentifier(), code, message, exception));
	}

	public void timeoutReached() {

		fTimedOut = true;
		// fMainThread is cleared so a later timeout does not interrupt the thread again.
		if (fMainThread != null) {
			fMainThread.interrupt();
			fMainThread = null;
			fRunning = false;
		}
		cleanup();
	}
}
