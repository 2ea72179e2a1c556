package com.alrarix.tools.ide.dbgmalloc.internal.core.model;

import com.alrarix.tools.ide.dbgmalloc.core.model.IAnalysisSession;
import com.alrarix.tools.ide.dbgmalloc.core.model.IBacktraceElement;
import com.alrarix.tools.ide.dbgmalloc.core.model.IMemoryActivity;
import com.alrarix.tools.ide.dbgmalloc.core.model.IMemoryErrorEvent;
import com.alrarix.tools.ide.dbgmalloc.core.model.IMemoryEvent;
import com.alrarix.tools.ide.dbgmalloc.core.model.IMemoryTraceEvent;
import com.alrarix.tools.ide.dbgmalloc.core.model.ISourceElement;
import com.alrarix.tools.ide.dbgmalloc.internal.core.util.Util;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;

import org.eclipse.cdt.core.IAddress;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;

/**
 * Utility class to write a set of events to a file.
 */
public class EventWriter implements Runnable {
	// delimiter separating fields in the events-file
	private static final String SEPARATOR = ":"; //$NON-NLS-1$
	
	// keywords identifying the type of each memory-event
	private static final String TRACE_BEGIN = "@"; //$NON-NLS-1$
	private static final String TRACE_ALLOC = "+"; //$NON-NLS-1$
	private static final String TRACE_FREE = "-"; //$NON-NLS-1$
	private static final String TRACE_REALLOC_IN = "<"; //$NON-NLS-1$
	private static final String TRACE_REALLOC_OUT = ">"; //$NON-NLS-1$
	
	private static final String ERROR_WARNING = "WARNING"; //$NON-NLS-1$
	private static final String ERROR_ERROR = "ERROR"; //$NON-NLS-1$
	private static final String ERROR_FATAL = "FATAL";	//$NON-NLS-1$
	private static final String ERROR_LEAK = "LEAK"; //$NON-NLS-1$
	
	private static final String ERROR_ALLOC_FREED = "f"; //$NON-NLS-1$
	private static final String ERROR_ALLOC_IN_USE = "u"; //$NON-NLS-1$
	
	private static final String ERROR_IN_MALLOC = "m"; //$NON-NLS-1$
	private static final String ERROR_IN_CALLOC = "c"; //$NON-NLS-1$
	private static final String ERROR_IN_REALLOC = "r"; //$NON-NLS-1$
	private static final String ERROR_IN_SPLIT = "i"; //$NON-NLS-1$
	private static final String ERROR_UNKNOWN = "?"; //$NON-NLS-1$

	private static final String BACKTRACE_BEGIN = "BT"; //$NON-NLS-1$
	private static final String BACKTRACE_ADDR = "@"; //$NON-NLS-1$
	private static final String BACKTRACE_END = "FINI"; //$NON-NLS-1$
	
	private static final int MIN_BUFFER_LENGTH = 16;	// size for new StringBuffer when constructing lines
	private static final float fOutputVersion = 1.1f;	// version of the events-file format we support

	private IAnalysisSession fSession;	// session the events belong to 
	private Writer fWriter = null;		// writer to write the events to the file
	private IMemoryEvent fLastEvent = null;	// the last event we wrote
	private long fLineCount = 0;	// total number of lines we have written
	
	// the timeout period time to close the file after inactivity
	// in milliseconds
	private static final int TIMEOUT_INTERVAL = 30 * 1000;	
	private static final int TIMEOUT_PRIORITY = 2;		// thread priority of the timeout thread
	
	private volatile boolean fThreadRunning = false;	// run thread state (running when true)
	private boolean fTimeoutEnabled = false;	// set to true when we are waiting for a timeout
	private boolean fReadyToRun = true;
	private Thread fTimeoutThread;

	private static final String LINE_SEPARATOR = "\r\n"; //$NON-NLS-1$
	private static final String CHARSET = "US-ASCII"; //$NON-NLS-1$
		
	/**
	 * @param session the session that the events belong to.
	 */
	public EventWriter(IAnalysisSession session) {
		super();
		fSession = session;
	}
	
	/**
	 * Disposes the event writer and all of it's resources.
	 */
	public void dispose() {
		shutdown();
	}
	
	/*
	 * Internal method to create the correct type of writer for the stream passed 
	 */
	protected Writer createWriter(OutputStream out) {
		try {
			// If the runtime rejects US-ASCII, the platform default encoding is used, so a writer
			// is always returned.
			return new BufferedWriter(new OutputStreamWriter(out, CHARSET));
		} catch(UnsupportedEncodingException e) {
			return new BufferedWriter(new OutputStreamWriter(out));
		}
	}

	/*
	 * Opens the events file for writing
	 */
	private void openFile()	throws IOException {
		IFile eFile = SessionReaderWriter.getEventsFile(fSession); 
		IPath epath = eFile.getLocation();
		// An events file with no local file-system location is not opened, and fWriter stays null.
		if (epath == null)
			return;
		try {
			SessionReaderWriter.createContainers(eFile);
		} catch(CoreException e) {
			return;		// ignore error
		}
		// The file is opened in append mode. Each reopen after a timeout adds another "=
		// Start:1.1" header after the previous "= End" line.
		fWriter = createWriter(new FileOutputStream(epath.toFile(), true));
		fWriter.write("= Start:" + fOutputVersion + LINE_SEPARATOR); //$NON-NLS-1$
		fLineCount++;
		Util.debugMessage("EventWriter: opening file " + epath); //$NON-NLS-1$
		
		// make sure the timeout thread is running and watching for timeouts
		if (!fThreadRunning) {
			fThreadRunning = true;
			if (fTimeoutThread == null || !fTimeoutThread.isAlive()) {
				fTimeoutThread = new Thread(this, "EventWriter Timeout Thread"); //$NON-NLS-1$
				fTimeoutThread.setDaemon(true);
				fTimeoutThread.setPriority(TIMEOUT_PRIORITY);
				fTimeoutThread.start();
			}
		}
	}
	
	/*
	 * Closes the events file for writing
	 */
	private void closeFile() throws IOException {
		if (fWriter != null) {
			Util.debugMessage("EventWriter: closing file"); //$NON-NLS-1$
			try {
				// Each open and close pair brackets its lines between "= Start" and "= End"
				// markers.
				fWriter.write("= " + "End" + LINE_SEPARATOR); //$NON-NLS-1$ //$NON-NLS-2$
				fLineCount++;
				fWriter.flush();
			} finally {
				// The writer is cleared even when the write or close throws, so the next write
				// opens the file again.
				try {
					fWriter.close();
				} finally {
					fWriter = null;
				}
			}
		}
	}
	
	/**
	 * Writes a string without any line termination to the file.
	 */
	public synchronized void write(String s) throws IOException {
		if (fWriter == null) 
			openFile();
		if (fWriter == null)
			return;
		fWriter.write(s);
		// This counts write calls, not newlines. The timeout thread compares this count before and
		// after its wait to detect activity.
		fLineCount++;
		// Every write re-arms the inactivity timeout.
		startTimer();
	}

	/**
	 * Writes a string to the events file, terminating
	 * with a newline.
	 */
	public void writeln(String s) throws IOException {
		write(s + LINE_SEPARATOR);
	}

	/**
	 * Writes a single newline to the file.
	 */
	public void writeln() throws IOException {
		write(LINE_SEPARATOR);
	}

	/**
	 * Causes the events handled so far to be written out.
	 */
	public void flush() throws IOException {
		if (fWriter != null)
			fWriter.flush();
		startTimer();
	}
	
	/**
	 * Shuts down the event writer. The saved events will be saved and the
	 * resources will be closed.
	 */
	public void shutdown() {
		try {
			closeFile();
		} catch(IOException e) {
		}
		// Clearing the last event makes the next trace event start with a fresh "@" location line.
		fLastEvent = null;
		fThreadRunning = false;
		stopTimer();	// tell it to exit the loop
	}
	
	/*
	 * Runs in its own thread watching for timeouts on the events
	 * stream. When no lines were written during the timeout
	 * interval it closes the file.
	 */
	public void run() {
		try {
			while (fThreadRunning) {
				try {
					// This uses the same monitor as startTimer and stopTimer, so their notify
					// calls wake these waits.
					synchronized(this) {
						if (!fTimeoutEnabled) {
							while (!fTimeoutEnabled && fThreadRunning) {
								fReadyToRun = true;
								wait();
							}
						} else {
							fReadyToRun = false;
							// A notify from a write ends the wait early. The count then differs,
							// so nothing is closed and the loop waits again with a new count.
							long preCount = fLineCount;
							wait(TIMEOUT_INTERVAL);	// check for timeouts periodically
							// The file is closed only after a full 30000 ms interval with no
							// write, while the timer is still enabled.
							if (fTimeoutEnabled && fWriter != null && fLineCount == preCount) {
								try {
									Util.debugMessage("EventWriter: timeout reached"); //$NON-NLS-1$
									closeFile();
								} catch (IOException e) {						
								}
							}
						}
					}
				} catch (InterruptedException e) {
				}
			}
		} finally {
			fThreadRunning = false;
		}
	}

	private synchronized void startTimer() {
		fTimeoutEnabled = true;
		notify();
	}
	
	private synchronized void stopTimer() {
		fTimeoutEnabled = false;
		notify();
	}
	
	/**
	 * Writes the given events to the events file
	 * associated with the analysis session.
	 */
	public void writeEvent(IMemoryEvent event) throws IOException {
		// An event from another session is logged and dropped, and fLastEvent is left unchanged.
		if (!event.getSession().equals(fSession)) {
			Util.logError("EventWriter: wrong session for event " + event.toString()); //$NON-NLS-1$
			return;
		}
		
		if (event instanceof IMemoryTraceEvent)
			writeTraceEvent((IMemoryTraceEvent)event);
		else if (event instanceof IMemoryErrorEvent)
			writeErrorEvent((IMemoryErrorEvent)event);
		// This is recorded even for events that are neither trace nor error events.
		fLastEvent = event;
	}
	
	/*
	 * Handles writing a new trace event to the file
	 */
	public void writeTraceEvent(IMemoryTraceEvent event) throws IOException {
		// Consecutive trace events at an equal location share one "@" header line. A null
		// location, or an error event in between, forces a new header.
		boolean newTrace = true;
		if (fLastEvent instanceof IMemoryTraceEvent) {
			IBacktraceElement loc = event.getEventLocation();
			if (loc != null && loc.equals(fLastEvent.getEventLocation()))
				newTrace = false;
		}
		if (newTrace)
			startNewTrace(event);		
		continueTrace(event);
	}

	/*
	 * Writes out the info identifying the location this event is on behalf of
	 */
	private void startNewTrace(IMemoryTraceEvent event) throws IOException {
		// The line is "@:" followed by the location string, or just "@:" when the location is
		// null.
		StringBuffer buf = new StringBuffer(MIN_BUFFER_LENGTH);
		buf.append(TRACE_BEGIN);
		buf.append(SEPARATOR);
		IBacktraceElement loc = event.getEventLocation();
		if (loc != null)
			appendLocationString(buf, loc);
		
		String s = buf.toString();
		Util.debugMessage("EventWriter: " + s); //$NON-NLS-1$
		writeln(s);
	}

	/*
	 * Internal utility method to append the text showing a location to the given string buffer 
	 */
	private void appendLocationString(StringBuffer buf, IBacktraceElement loc) {
		ISourceElement elem = fSession.getSourceLocator().getSourceElement(loc, false);
		// Library, function and offset are written only when no source is available and the offset
		// is not negative. Otherwise only "[address]" follows.
		if (elem != null && !elem.isSourceAvailable()) {
			String fn = elem.getFunctionName();
			int offset = elem.getFunctionOffset();
			if (fn != null && offset >= 0) {
				String l = elem.getLibraryName();
				if (l != null) {
					buf.append(l);
					buf.append(':');
				}
				buf.append('(');
				buf.append(fn);
				buf.append('+');
				buf.append(Util.toHexString(offset));
				buf.append(')');
			}
		}
		buf.append('[');
		buf.append(Util.toHexString(loc.getAddress()));
		buf.append(']');
	}
	/*
	 * Handles continuing to write a new trace event being reported
	 */
	private void continueTrace(IMemoryTraceEvent event) throws IOException {
		StringBuffer buf = new StringBuffer(MIN_BUFFER_LENGTH);
		
		IMemoryActivity activity = event.getActivity();
		boolean valid = false;
		// The marker depends on kind and operation. Kind 1 with malloc or calloc gives "+", kind 1
		// with realloc gives ">", kind 2 with realloc gives "<", and kind 2 with free gives "-".
		// Any other pair gives "?". A malloc of 32 bytes becomes "+:<pointer>:32".
		switch(activity.getKind()) {
			case 1 :	// allocation
				switch(activity.getOperation()) {
					case 1 :	// malloc
					case 2 :	// calloc
						buf.append(TRACE_ALLOC);
						valid = true;
						break;
					case 3 :	// realloc
						buf.append(TRACE_REALLOC_OUT);
						valid = true;
						break;
				}
				break;
			case 2 :	// deallocation
				switch(activity.getOperation()) {
					case 3 :	// realloc
						buf.append(TRACE_REALLOC_IN);
						valid = true;
						break;
					case 4 :	// free
						buf.append(TRACE_FREE);
						valid = true;
						break;
				}
				break;
		}
		if (!valid)
			buf.append(ERROR_UNKNOWN);

		buf.append(SEPARATOR);
		buf.append(Util.toHexString(event.getPointer()));
		buf.append(SEPARATOR);
		buf.append(activity.getSize());
		
		String s = buf.toString();
		Util.debugMessage("EventWriter: " + s); //$NON-NLS-1$
		writeln(s);
	}
	
	/**
	 * Writes the given error event to the events file
	 * associated with the analysis session.
	 */
	public void writeErrorEvent(IMemoryErrorEvent error) throws IOException {
		// The processor, process and thread fields are written as 0.
		int cpu = 0;	// TODO should retrieve the cpu,pid & tid from the event
		int pid = 0;
		int tid = 0; 
		
		StringBuffer buf = new StringBuffer(MIN_BUFFER_LENGTH);
		
		// severity field
		switch(error.getSeverity()) {
			case 0 :	// warning
				buf.append(ERROR_WARNING);
				break;
			case 1 :	// error
				if (error.isFatal())
					buf.append(ERROR_FATAL);
				else
					buf.append(ERROR_ERROR);
				break;
			default :
				buf.append(ERROR_UNKNOWN);
				break;
		}
		buf.append(SEPARATOR);
		
		// trap function field
		String fn = error.getTrapFunction();
		if (fn != null) 
			buf.append(fn);
		else
			buf.append(ERROR_UNKNOWN);
		buf.append(SEPARATOR);
		
		// address field
		IBacktraceElement loc = error.getEventLocation();
		if (loc != null)
			buf.append(Util.toHexString(loc.getAddress()));
		buf.append(SEPARATOR);
		
		// pointer value field
		IAddress ptr = error.getPointer();
		// A zero pointer is written as the literal "0x0" rather than through Util.toHexString.
		if (ptr.isZero())
			buf.append("0x0"); //$NON-NLS-1$
		else
			buf.append(Util.toHexString(ptr));
		buf.append(SEPARATOR);
		
		// heap operation field
		IMemoryActivity activity = error.getActivity();
		switch(activity.getOperation()) {
			case 1 :	// malloc
				buf.append(ERROR_IN_MALLOC);
				break;
			case 2 :	// calloc
				buf.append(ERROR_IN_CALLOC);
				break;
			case 3 :	// realloc
				buf.append(ERROR_IN_REALLOC);
				break;
			case 5 :	// split
				buf.append(ERROR_IN_SPLIT);
				break;
			default :
				buf.append(ERROR_UNKNOWN);
				break;
		}
		buf.append(SEPARATOR);
			
		// allocation size field
		buf.append(activity.getSize());
		buf.append(SEPARATOR);
		
		// allocation number field
		buf.append(activity.getNumber());
		buf.append(SEPARATOR);
			
		// processor number field
		buf.append(cpu);
		buf.append(SEPARATOR);

		// process id field
		buf.append(pid);
		buf.append(SEPARATOR);
			
		// thread id field
		buf.append(tid);
		buf.append(SEPARATOR);

		// allocation backtrace field
		IBacktraceElement[] allocBT = error.getAllocationBacktrace();
		// A non-empty allocation backtrace is written as "@ [a:b:c]". An empty one leaves the
		// field blank, but its separator is still written, so the field count stays fixed.
		if (allocBT.length > 0) {
			buf.append("@ ["); //$NON-NLS-1$
			for(int i = 0; i < allocBT.length; i++) {
				if (i > 0)
					buf.append(':');
				IAddress addr = allocBT[i].getAddress();
				if (addr.isZero())
					buf.append("0x0"); //$NON-NLS-1$
				else
					buf.append(Util.toHexString(addr));
			}
			buf.append(']');
		}
		buf.append(SEPARATOR);
		
		// allocation state field
		switch(activity.getState()) {
			case 1 :	// in use
				buf.append(ERROR_ALLOC_IN_USE);
				break;
			case 2 :	// freed
				buf.append(ERROR_ALLOC_FREED);
				break;
			default :	
				buf.append(ERROR_UNKNOWN);
				break;
		}
		buf.append(SEPARATOR);
		
		// error message field
		buf.append(error.getMessage());
		
		String s = buf.toString();
		Util.debugMessage("EventWriter: " + s); //$NON-NLS-1$
		writeln(s);
			
		// The event backtrace follows as separate "BT" lines after the error line.
		writeBacktrace(error.getEventBacktrace());
	}
	
	/*
	 * Internal method to write a backtrace to the events file.
	 * TODO coalesce common elements between successive backtrace writes
	 */
	private void writeBacktrace(IBacktraceElement[] bt) throws IOException {
		// Elements are written from the last index down to 0, one "BT:@ " line each. A "FINI:"
		// line always ends the block, even for an empty backtrace.
		for(int i = bt.length - 1; i >= 0; i--) {
			IBacktraceElement b = bt[i];
			
			StringBuffer buf = new StringBuffer(MIN_BUFFER_LENGTH);
			buf.append(BACKTRACE_BEGIN);
			buf.append(SEPARATOR);
			buf.append(BACKTRACE_ADDR);
			buf.append(' ');
			
			appendLocationString(buf, b);
			
			String s = buf.toString();
			Util.debugMessage("EventWriter: " + s); //$NON-NLS-1$
			writeln(s);
		}
		StringBuffer buf = new StringBuffer(MIN_BUFFER_LENGTH);
		buf.append(BACKTRACE_END).append(SEPARATOR);
		String s = buf.toString();
		Util.debugMessage("EventWriter: " + s); //$NON-NLS-1$
		writeln(s);
	}
}
