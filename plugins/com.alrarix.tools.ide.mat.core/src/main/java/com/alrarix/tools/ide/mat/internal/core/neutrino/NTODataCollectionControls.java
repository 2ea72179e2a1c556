/*
 * Controls memory-event collection for a target process, mostly by forwarding each option change
 * to a memory control service that a subclass supplies, turning IOExceptions into
 * DataCollectionException. On the first resume it starts a reader thread, which runs the
 * subclass's runQconnThread, and a processing thread, which drains a shared EventProcessorQueue
 * into an EventProcessor. The queue object is also the monitor that every wait and notifyAll here
 * uses. When the reader ends, it clears its field and notifies the queue. This lets the processing
 * thread flush leftover events, run the collector's indexing epilogue and mark the collection
 * inactive. Termination either interrupts reading at once or, on exit, waits in a separate thread
 * bounded by an idle timeout and a total timeout.
 */
package com.alrarix.tools.ide.mat.internal.core.neutrino;

import com.alrarix.tools.ide.mat.core.collection.DataCollectionException;
import com.alrarix.tools.ide.mat.core.collection.IDataCollection;
import com.alrarix.tools.ide.mat.core.collection.IDataCollectionConstants;
import com.alrarix.tools.ide.mat.core.collection.IDataCollectionOptions;
import com.alrarix.tools.ide.mat.core.collection.IMemoryEvent;
import com.alrarix.tools.ide.mat.core.collection.impl.DataCollectionControls;
import com.alrarix.tools.ide.mat.core.collection.impl.DataCollector;
import com.alrarix.tools.ide.mat.core.neutrino.INTODataCollection;
import com.alrarix.tools.ide.mat.core.neutrino.INTODataCollectionControls;
import com.alrarix.tools.ide.mat.core.neutrino.INTODataCollectionOptions;
import com.alrarix.tools.ide.mat.core.neutrino.INTODataCollector;
import com.alrarix.tools.ide.mat.internal.core.MATDebug;
import com.alrarix.tools.ide.mat.internal.core.neutrino.mapping.ObjectMappingResolver;
import com.alrarix.tools.ide.qde.core.IQDELaunchConfigurationConstants;
import com.alrarix.tools.utils.target.QConnSocket;

import java.io.IOException;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;

public abstract class NTODataCollectionControls extends DataCollectionControls
		implements INTODataCollectionControls {

	/**
	 * True from the start of the processing loop until its shutdown and indexing finish, so
	 * isActive keeps reporting active while queued events are still being written.
	 */
	protected boolean fDataProcessing = false;
	/**
	 * True only while dataProcessingShutdown runs the collector's flush and epilogue; written
	 * under the queue lock.
	 */
	protected boolean fDataIndexing = false;
	/**
	 * Null before startThreads and again after the reader finishes, because
	 * notifyReadingTerminated clears it. The processing loop runs only while it is non-null, and
	 * resume starts threads only when it is null.
	 */
	protected Thread fQConnReadingThread;
	protected Thread fDataProcessingThread;
	protected Thread fTerminationThread;
	protected ObjectMappingResolver fObjectMappingResolver;
	/**
	 * Millisecond timestamp of the last recorded activity, set by setLastActivity;
	 * joinQConnReadingThread measures idle time against it.
	 */
	protected long lastActivity;
	/**
	 * Once true, joinQConnReadingThread switches from the idle timeout to the shorter
	 * end-of-stream timeout.
	 */
	protected boolean endOfStream;
	/**
	 * Holds events passed from the reader to the processor, and is the lock for every wait and
	 * notifyAll between the reader, the processor and the termination code.
	 */
	protected EventProcessorQueue queue;
	protected EventProcessor eproc;

	/**
	 * Set by terminateOnExit so that a following terminate call skips interrupting the reader and
	 * only clears this flag.
	 */
	private boolean terminateOnExit;
	/**
	 * Makes attachDebugger launch at most one debug session per instance.
	 */
	private boolean debuggerAttached = false;


	

	/**
	 * Builds the mapping resolver from the collection's project, program, architecture, library
	 * paths, binary search paths, socket and PID. If any of the three caught exceptions occurs, it
	 * is printed and the resolver stays null. The queue and event processor are created in every
	 * case.
	 */
	public NTODataCollectionControls(INTODataCollection dataCollection) {
		super(dataCollection);
		try {
			INTODataCollection dc = getNTODataCollection();
			String projectName = dc.getProjectName();
			String programName = dc.getProgramName();
			String arch = dc.getArch();
			IPath[] extraPaths = dc.getExtraLibraryPaths();
			QConnSocket qcs = getQconnSocket();
			fObjectMappingResolver = new ObjectMappingResolver(projectName,
					arch, extraPaths, dataCollection.getDataCollectionOptions()
							.getBinarySearchPaths(), qcs, dc.getPID(),
					new Path(programName));
		} catch (DataCollectionException e) {
			e.printStackTrace();
		} catch (CoreException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		queue = new EventProcessorQueue();
		eproc = new EventProcessor(getCollector());
	}
	
	/**
	 * Returns no socket unless overridden. Because the constructor calls it, an override runs
	 * before the subclass's own field initializers.
	 */
	protected QConnSocket getQconnSocket() {
		return null;
	}

	public INTODataCollection getNTODataCollection() {
		return (INTODataCollection) getDataCollection();
	}

	/**
	 * Yields null when the collector lookup throws, so the EventProcessor can be built without a
	 * collector.
	 */
	private INTODataCollector getCollector() {
		INTODataCollector collector = null;
		try {
			collector = getNTODataCollection().getNTODataCollector();
		} catch (DataCollectionException e) {
		}
		return collector;
	}

	public void dumpLeaks() throws DataCollectionException {
		MATDebug.debugQCONNRequests("dump leaks");
		try {
			IMemControlService service = getMemEventService();
			service.dumpLeaks();
		} catch (IOException e) {
			throw new DataCollectionException(e);
		}
	}

	/**
	 * Each control method asks for the service anew on every call instead of caching it.
	 */
	protected abstract IMemControlService getMemEventService()
			throws IOException;

	/**
	 * waitForDataCollectionToStop catches this exception, so termination goes on without a trace
	 * dump.
	 */
	public void dumpTraces() throws DataCollectionException {
		throw new UnsupportedOperationException();
	}

	/**
	 * Sets the configured trace file first, so the snapshot dump that follows goes to that file.
	 */
	public void dumpSnapshots() throws DataCollectionException {
		MATDebug.debugQCONNRequests("dump snapshots");
		try {
			IMemControlService service = getMemEventService();
			INTODataCollectionOptions nOptions = getNTODataCollection()
					.getNTODataCollectionOptions();
			String file = nOptions.getTraceFile();
			service.setTraceFileOnly(file);
			service.dumpSnapshots();
		} catch (IOException e) {
			throw new DataCollectionException(e);
		}
	}

	/**
	 * When disabled, null is passed to setTraceFile; when enabled, the trace file from the NTO
	 * options is used.
	 */
	public void enableTracing(boolean enabled) throws DataCollectionException {
		MATDebug.debugQCONNRequests("enable tracing: " + enabled);
		String file = null;
		if (enabled) {
			INTODataCollectionOptions nOptions = getNTODataCollection()
					.getNTODataCollectionOptions();
			file = nOptions.getTraceFile();
		}
		setTraceFile(file);
	}

	/**
	 * Logs the request, then fails whatever the argument is.
	 */
	public void enableControlThread(boolean enabled)
			throws DataCollectionException {
		MATDebug.debugQCONNRequests("enable control thread: " + enabled);
		throw new DataCollectionException("Command not supported");
	}

	public void enableDebugOutput(boolean enabled) throws DataCollectionException {
		MATDebug.debugQCONNRequests("enable control debug output: " + enabled);
		try {
			IMemControlService service = getMemEventService();
			service.enableDebugOutput(enabled);
		} catch (IOException e) {
			throw new DataCollectionException(e);
		}
	}

	public void enableBoundsChecking(boolean enabled)
			throws DataCollectionException {
		MATDebug.debugQCONNRequests("enable bounds checking: " + enabled);
		try {
			IMemControlService service = getMemEventService();
			service.enableBoundsChecking(enabled);
		} catch (IOException e) {
			throw new DataCollectionException(e);
		}
	}

	public void enableDumpLeaksOnExit(boolean enabled)
			throws DataCollectionException {
		MATDebug.debugQCONNRequests("enable dumping leaks on exit: " + enabled);
		try {
			IMemControlService service = getMemEventService();
			service.enableDumpLeaksOnExit(enabled);
		} catch (IOException e) {
			throw new DataCollectionException(e);
		}
	}

	public void enableHeapChecking(boolean enabled)
			throws DataCollectionException {
		MATDebug.debugQCONNRequests("enable heap checking: " + enabled);
		try {
			IMemControlService service = getMemEventService();
			service.enableHeapChecking(enabled);
		} catch (IOException e) {
			throw new DataCollectionException(e);
		}
	}

	public void setAllocationBacktraceDepth(int depth)
			throws DataCollectionException {
		MATDebug.debugQCONNRequests("set allocation backtrace depth: " + depth);
		try {
			IMemControlService service = getMemEventService();
			service.setAllocationBacktraceDepth(depth);
		} catch (IOException e) {
			throw new DataCollectionException(e);
		}
	}

	public void setErrorBacktraceDepth(int depth)
			throws DataCollectionException {
		MATDebug.debugQCONNRequests("set error backtrace depth: " + depth);
		try {
			IMemControlService service = getMemEventService();
			service.setErrorBacktraceDepth(depth);
		} catch (IOException e) {
			throw new DataCollectionException(e);
		}
	}

	public void setErrorFile(String errFile) throws DataCollectionException {
		throw new UnsupportedOperationException();
	}

	public void setEventFile(String eventFile) throws DataCollectionException {
		throw new UnsupportedOperationException();
	}

	public void setTraceFile(String traceFile) throws DataCollectionException {
		MATDebug.debugQCONNRequests("set trace file: " + traceFile);
		try {
			IMemControlService service = getMemEventService();
			service.setTraceFile(traceFile);
		} catch (IOException e) {
			throw new DataCollectionException(e);
		}
	}

	public void setMaxAllocationTracingSize(int max)
			throws DataCollectionException {
		MATDebug.debugQCONNRequests("set max allocation tracing size: " + max);
		try {
			IMemControlService service = getMemEventService();
			service.setMaxAllocationTracingSize(max);
		} catch (IOException e) {
			throw new DataCollectionException(e);
		}

	}

	public void setMinAllocationTracingSize(int min)
			throws DataCollectionException {
		MATDebug.debugQCONNRequests("set min allocation tracing size: " + min);
		try {
			IMemControlService service = getMemEventService();
			service.setMinAllocationTracingSize(min);
		} catch (IOException e) {
			throw new DataCollectionException(e);
		}

	}

	/**
	 * Disposes the service, the same as quit does.
	 */
	protected void release() throws DataCollectionException {
		MATDebug.debugQCONNRequests("release service");
		try {
			IMemControlService service = getMemEventService();
			service.dispose();
		} catch (IOException e) {
			throw new DataCollectionException(e);
		}
	}

	protected void quit() throws DataCollectionException {
		MATDebug.debugQCONNRequests("quit service");
		try {
			IMemControlService service = getMemEventService();
			service.dispose();
		} catch (IOException e) {
			throw new DataCollectionException(e);
		}
	}

	/**
	 * Disabling turns off the string, bounds, heap and allocation checks and sets the action to
	 * log-and-continue, leaving the file null. Enabling reads the trace file. Both branches end in
	 * setEventFile, which throws UnsupportedOperationException in this class.
	 */
	public void enableErrorDetection(boolean enabled)
			throws DataCollectionException {
		String file = null;
		if (!enabled) {
			// disable all error detection capabilities:
			enableVerifyStrParam(false);
			enableBoundsChecking(false);
			enableHeapChecking(false);
			enableVerifyAllocParam(false);
			setErrorAction(IDataCollectionConstants.ACTION_LOG_AND_CONTINUE);
		} else {
			INTODataCollectionOptions nOptions = getNTODataCollection()
					.getNTODataCollectionOptions();
			file = nOptions.getTraceFile();
		}
		setEventFile(file);
	}

	/**
	 * Has no effect in this class for either value.
	 */
	public void enableSnapshots(boolean enabled) throws DataCollectionException {
	}

	public void enableVerifyStrParam(boolean enabled)
			throws DataCollectionException {
		MATDebug.debugQCONNRequests("enable verify Str: " + enabled);
		try {
			IMemControlService service = getMemEventService();
			service.enableVerifyStr(enabled);
		} catch (IOException e) {
			throw new DataCollectionException(e);
		}
	}

	public void setErrorAction(int flags) throws DataCollectionException {
		MATDebug.debugQCONNRequests("set error action: " + flags);
		try {
			IMemControlService service = getMemEventService();
			service.setErrorAction(flags);
		} catch (IOException e) {
			throw new DataCollectionException(e);
		}
	}

	public void enableVerifyAllocParam(boolean enabled)
			throws DataCollectionException {
		MATDebug.debugQCONNRequests("enable verify realloc/free: " + enabled);
		try {
			IMemControlService service = getMemEventService();
			service.enableVerifyAlloc(enabled);
		} catch (IOException e) {
			throw new DataCollectionException(e);
		}
	}

	/**
	 * Applies the base options first, then, for NTO options only, sends the debug-output flag to
	 * the service.
	 */
	public void update(IDataCollectionOptions options)
			throws DataCollectionException {
		super.update(options);
		if (options instanceof INTODataCollectionOptions) {
			INTODataCollectionOptions ntoOptions = (INTODataCollectionOptions) options;
			enableDebugOutput(ntoOptions.isDebugOutputEnabled());
		}
	}

	/**
	 * Threads start only while the reader field is null. That holds on the first resume and again
	 * after a previous reader has finished, so a later resume starts a new pair.
	 */
	public void resume() throws DataCollectionException {
		if (fQConnReadingThread == null)
			startThreads();
		super.resume();
	}

	/**
	 * Static, so it changes the timeout for every instance. waitForDataCollectionToStop uses it as
	 * the idle limit and a quarter of it as the end-of-stream limit, for example 10000 ms and 2500
	 * ms.
	 */
	public static void setActivityTimeout(long millis) {
		ACTIVITY_TIMEOUT = millis;
	}

	/**
	 * Always stops the scheduler. If terminateOnExit ran before, the background wait is left alone
	 * and the flag is reset. Otherwise any pending termination thread and the reader are
	 * interrupted.
	 */
	public void terminate() {
		stopScheduler();
		if (!terminateOnExit) {
			MATDebug.debugMsg("terminate request");
			if (fTerminationThread != null) {
				fTerminationThread.interrupt();
			}
			terminateReadingThread();
		}
		terminateOnExit = false;
	}

	/**
	 * Runs waitForDataCollectionToStop on a new thread so the caller does not block. The thread
	 * clears its own field when done, even if the wait throws.
	 */
	public void terminateOnExit() {
		terminateOnExit = true;
		MATDebug.debugMsg("terminate request on exit");
		stopScheduler();
		fTerminationThread = new Thread("Process Termination") {
			public void run() {
				try {
					waitForDataCollectionToStop();
				} finally {
					fTerminationThread = null;
				}
			}
		};
		fTerminationThread.start();
	}

	/**
	 * The notifyAll wakes threads blocked in queue.wait so they recheck their loop conditions at
	 * once instead of after up to one second.
	 */
	protected void terminateReadingThread() {

		if (fQConnReadingThread != null) {
			fQConnReadingThread.interrupt();
			synchronized (queue) {
				queue.notifyAll();
			}
		}
	}

	/**
	 * Defaults: 10 seconds of inactivity, or 30 minutes (1800000 ms) in total.
	 */
	static long ACTIVITY_TIMEOUT = 10000;
	static long TOTAL_TIMEOUT = 1800000;

	/**
	 * Dumps traces only while active, then waits for the reader, then interrupts it, then waits
	 * for the processing thread with whatever remains of the total timeout. For example, if the
	 * reader wait took 12000 ms, processing gets 1788000 ms.
	 */
	protected void waitForDataCollectionToStop() {
		if (isActive()) {
			try {
				dumpTraces();
			} catch (DataCollectionException | UnsupportedOperationException e1) {
				// ignored
				e1.printStackTrace();
			}
		}
		long startTerminating = System.currentTimeMillis();
		joinQConnReadingThread(ACTIVITY_TIMEOUT, ACTIVITY_TIMEOUT/4, TOTAL_TIMEOUT);
		terminateReadingThread();
		joinDataProcessingThread(TOTAL_TIMEOUT
				- (System.currentTimeMillis() - startTerminating));
	}

	/**
	 * Wakes at least once a second. It stops when the reader field is null, idle time reaches the
	 * active limit, elapsed time reaches timeOut, or the thread is interrupted. After endOfStream
	 * is seen, the idle limit drops to endOfStreamTimeout. With the defaults, 2500 ms without
	 * activity then ends the wait.
	 */
	protected void joinQConnReadingThread(long idleTimeout, long endOfStreamTimeout, long timeOut) {
		long startTerminating = System.currentTimeMillis();
		long timeSinse = 0;
		long activeTimeout = idleTimeout;
		long currentTimeMillis = startTerminating;
		setLastActivity();// for case when we are here from <code>waitForDataCollectionToStop</code> and inactive
		synchronized (queue) {
			while (fQConnReadingThread != null && timeSinse < activeTimeout
					&& currentTimeMillis - startTerminating < timeOut) {
				try {
					// Waiting releases the queue lock, so notifyReadingTerminated and
					// terminateReadingThread can take it and wake this loop.
					queue.wait(1000);
					currentTimeMillis = System.currentTimeMillis();
					timeSinse = currentTimeMillis - lastActivity;
					if(endOfStream) {
						activeTimeout = endOfStreamTimeout;
					}
					
				} catch (InterruptedException e) {
					break;
				}
			}
			// The two checks below only log which limit ended the wait; both may log at once.
			if (timeSinse > activeTimeout) {
				MATDebug.debugMsg("activity time out: "
						+ activeTimeout + " time: "
						+ timeSinse);
			}
			if (currentTimeMillis - startTerminating > timeOut) {
				MATDebug.debugMsg("total time out: "+(currentTimeMillis - startTerminating)+" of "+timeOut);
			}
		}
	}

	/**
	 * Polls once a second until the processing thread field is null or timeOut elapses, and
	 * returns on interrupt. A zero or negative timeOut skips the loop.
	 */
	protected void joinDataProcessingThread(long timeOut) {
		synchronized (queue) {
			long startTerminating = System.currentTimeMillis();
			long currentTimeMillis = startTerminating;
			while (fDataProcessingThread != null 
					&& currentTimeMillis - startTerminating < timeOut) {
				try {
					queue.wait(1000);
					currentTimeMillis = System.currentTimeMillis();
					if(!queue.isAvailable()&&fDataIndexing) {
						//indexing in progress and it is only operation we require here
					}
				} catch (InterruptedException e) {
					return;
				}
			}
		}
	}

	/**
	 * Remains true after the base reports inactive, for as long as the processing thread is still
	 * draining or indexing.
	 */
	public boolean isActive() {
		if (super.isActive())
			return true;
		else if (fDataProcessing)
			return true;

		return false;
	}

	/**
	 * Synchronized on this instance, not on the queue that the join loop holds while reading
	 * lastActivity.
	 */
	synchronized void setLastActivity() {
		lastActivity = System.currentTimeMillis();
	}

	/**
	 * Stops background processing, flushes events, then runs the collector's epilogue with
	 * indexing on. Failures of the flush and the epilogue are ignored. If the collector cannot be
	 * obtained, it returns early, but the finally still clears fDataIndexing.
	 */
	void dataProcessingShutdown() {
		MATDebug.debugMsg("start indexing");
		synchronized (queue) {
			fDataIndexing = true;
		}
		try {
			DataCollector dataCollector;
			try {
				dataCollector = getDataCollector();
			} catch (DataCollectionException e1) {
				e1.printStackTrace();
				return;
			}
			dataCollector.stopBackgroundProcessing();
			try {
				dataCollector.flushEvents();
			} catch (DataCollectionException e) {
			}
			try {
				// Renames the calling thread, normally the processing thread, so it shows as
				// indexing during the epilogue.
				Thread.currentThread().setName("Database Indexing");
				dataCollector.setIndexing(true);
				dataCollector.epilogue();
			} catch (DataCollectionException e) {
			}
		} finally {
			synchronized (queue) {
				fDataIndexing = false;
			}
			MATDebug.debugMsg("end indexing");
		}
	}

	/**
	 * The state-change event code depends only on the new active value.
	 */
	public void setActive(boolean active) {
		super.setActive(active);
		IDataCollection collection = getDataCollection();
		collection.fireStateChangeEvent(collection,
				active ? 8 : 4);
	}

	private DataCollector getDataCollector() throws DataCollectionException {
		return (DataCollector) getNTODataCollection().getDataCollector();
	}

	/**
	 * The reader's finally calls notifyReadingTerminated even if runQconnThread throws, which
	 * clears the field and so ends the processing loop.
	 */
	public void startThreads() {
		fQConnReadingThread = new Thread("QConn Memory Events reader") {
			public void run() {
				try {
					runQconnThread();
				} finally {
					notifyReadingTerminated();
				}
			}
		};
		fDataProcessingThread = new Thread("Processing Memory Events") {
			public void run() {
				runEventProcessing();
			}
		};

		fQConnReadingThread.start();
		fDataProcessingThread.start();
	}

	/**
	 * The field is cleared before the notify, so woken waiters see null when they recheck.
	 */
	protected void notifyReadingTerminated() {
		fQConnReadingThread = null;
		synchronized (queue) {
			queue.notifyAll();
		}
	}

	protected abstract void runQconnThread();

	/**
	 * Takes everything currently queued in one call; returns true only if at least one event was
	 * handled.
	 */
	private boolean processQueue() {

		IMemoryEvent[] events = queue.deQueueEvents();
		if (events.length > 0) {
			eproc.handleEvents(events);
			return true;
		}
		return false;
	}

	/**
	 * Processes batches while the reader is alive and waits up to one second on the queue when it
	 * is empty. The finally runs on a normal exit, an exception or an interrupt alike: it drains
	 * leftover events, runs the shutdown and indexing, clears the flags and marks the collection
	 * inactive.
	 */
	protected void runEventProcessing() {

		try {
			synchronized (queue) {
				fDataProcessing = true;
			}
			while (fQConnReadingThread != null) {
				boolean proceesed = processQueue();
				if (!proceesed) {
					synchronized (queue) {
						try {
							queue.wait(1000);
						} catch (InterruptedException e) {
							return; // get out
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return;
		} finally {
			MATDebug.debugMsg("data processing terminating");
			
			try {
				// Events may have been queued between the last loop check and the reader's end.
				processQueue(); // finish in-memory processing
			} catch (Exception e) {
			}
			
			try {
				dataProcessingShutdown();
			} catch (Exception e) {
			}
			synchronized (queue) {
				fDataProcessing = false;
			}
			// Cleared only after indexing, so joinDataProcessingThread keeps waiting through it.
			// No notify follows, so the join loop sees the change on its next one-second poll.
			fDataProcessingThread = null;
			setActive(false);
			MATDebug.debugMsg("data processing terminated");
		}
	}

	/**
	 * Works only with launch-based options. It copies the launch configuration under a unique
	 * name, switches the copy to attach mode for the given PID and launches it in debug mode. Any
	 * other option type throws, and a second call after success does nothing.
	 */
	public void attachDebugger(int pid) throws DataCollectionException {
		if(debuggerAttached) {
			return;
		}
		INTODataCollectionOptions options = getNTODataCollection().getNTODataCollectionOptions();
		if (options instanceof NTOLaunchDataCollectionOptions) {
			NTOLaunchDataCollectionOptions ntoOptions = (NTOLaunchDataCollectionOptions) options;
			ILaunchConfiguration original = ntoOptions.getLaunchConfiguration();
			String newName = DebugPlugin.getDefault().getLaunchManager()
	        .generateUniqueLaunchConfigurationNameFrom( original.getName() );
			try {
				ILaunchConfigurationWorkingCopy wc = original.copy(newName);
				// The copy is launched with the tool delegates attribute set to null, so the
				// original's active tool delegates are not carried into the debug launch.
				wc.setAttribute( IQDELaunchConfigurationConstants.ATTR_ACTIVE_TOOL_DELEGATES, (List)null );
				wc.setAttribute( "org.eclipse.cdt.launch.DEBUGGER_START_MODE", "attach" );
				wc.setAttribute("org.eclipse.cdt.launch.ATTACH_PROCESS_ID", pid);
				wc.launch("debug", null);
				debuggerAttached = true;
			} catch (CoreException e) {
				throw new DataCollectionException(e);
			}
		} else {
			throw new DataCollectionException("Not implementd");
		}
	}


}
