package com.alrarix.tools.ide.dbgmalloc.internal.core.neutrino;

import com.alrarix.tools.utils.target.IQConnDescriptor;
import com.alrarix.tools.utils.target.QConnSocket;
import com.alrarix.tools.utils.target.TargetLine;

import java.io.EOFException;
import java.io.IOException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;

/**
 * Communicates with the Neutrino target mem-event service to retrieve memory
 * event data.
 */
public class QConnMemEventService extends TargetLine {
	/**
	 * Commands are a command letter followed directly by the decimal pid, then any arguments: pid
	 * 1234 gives "d1234 verbose 1".
	 */
	private int fPid;
	private static final String MEMEVENT_SERVICE= "memevent";           //$NON-NLS-1$

	// Debugging memory library control
	private static final String CMD_GET= "g";                           //$NON-NLS-1$
	private static final String CMD_DBGMALLOC_CTRL= "d";                //$NON-NLS-1$
	private static final String CMD_ACTION_ASYNC= "a";                  //$NON-NLS-1$
	private static final String CMD_QUIT= "q";                          //$NON-NLS-1$
	private static final String CMD_RELEASE= "r";                       //$NON-NLS-1$
	
	private boolean bIsDisconnected;
	private boolean bIsDisposed;
	
	public QConnMemEventService(IQConnDescriptor qcd, int pid) throws IOException {
		super(qcd, MEMEVENT_SERVICE);
		fPid= pid;
        init();
	}

	public QConnMemEventService(QConnSocket qcs, int pid) throws IOException {
		super(qcs, MEMEVENT_SERVICE);
		fPid= pid;
        init();
	}

	/**
	 * Initializes the connection
	 */
	private void init() throws IOException {
	    // This runs during construction, so an instance exists only after this command was sent;
	    // pid 1234 gives "a1234 0". An IOException here propagates out of the constructor.
	    sendCommand(new StringBuffer().append(CMD_ACTION_ASYNC).append(Integer.toString(fPid)).append(" 0").toString()); //$NON-NLS-1$
	}
	
	/**
	 * Disconnects all event sources associated with
	 * this event service.
	 */
	public void release() throws IOException {
        sendCommand(new StringBuffer().append(CMD_RELEASE).append(Integer.toString(fPid)).toString()); //$NON-NLS-1$
	}

	/**
	 * Enable debugging output
	 * @param enable - Turn debugging on/off
	 * @param parser - parser for received events
	 * @param monitor - progress monitor
	 */
	public void enableDebugOutput(boolean enable,
	                EventParser parser,
	                IProgressMonitor monitor) throws IOException {
        // Every control call goes through updateCommandEvents, so events the target returns in
        // answer are handed to parser.
        updateCommandEvents(new StringBuffer().append(CMD_DBGMALLOC_CTRL).append(Integer.toString(fPid)).append(" verbose ").append(enable ? "1" : "0").toString(),  //$NON-NLS-1$//$NON-NLS-2$ //$NON-NLS-3$
                            parser, 
                            monitor);
	}
	
	/**
	 * Define the name of the file to which tracing data is written
	 * @param traceFile - name of the trace file
	 * @param parser - parser for received events
	 * @param monitor - progress monitor
	 * @throws java.io.IOException
	 */
	public void setTraceFile(String traceFile, 
	                         EventParser parser,
	                         IProgressMonitor monitor) throws IOException {
	    // A null file selects the "no file" variant rather than sending an empty name; the error
	    // and leak file setters do the same.
	    if ( traceFile != null ) {
		    updateCommandEvents(new StringBuffer().append(CMD_DBGMALLOC_CTRL).append(Integer.toString(fPid)).append(" trace_file ").append(traceFile).toString(),  //$NON-NLS-1$//$NON-NLS-2$ 
		                        parser, 
		                        monitor);
	    } else {
	        updateCommandEvents(new StringBuffer().append(CMD_DBGMALLOC_CTRL).append(Integer.toString(fPid)).append(" trace_no_trace_file").toString(),  //$NON-NLS-1$
	                            parser, 
	                            monitor);
	    }
	}
	
    /**
     * Define the name of the file to which error data is written
     * @param fileName - name of the error file
     * @param parser - parser for received events
     * @param monitor - progress monitor
     * @throws java.io.IOException
     */
    public void setErrorFile(String fileName, 
                             EventParser parser,
                             IProgressMonitor monitor) throws IOException {
        if ( fileName != null ) {
            updateCommandEvents(new StringBuffer().append(CMD_DBGMALLOC_CTRL).append(Integer.toString(fPid)).append(" error_file ").append(fileName).toString(),  //$NON-NLS-1$ //$NON-NLS-2$
                                parser,
                                monitor);
        } else {
            updateCommandEvents(new StringBuffer().append(CMD_DBGMALLOC_CTRL).append(Integer.toString(fPid)).append(" error_no_error_file").toString(),  //$NON-NLS-1$
                                parser, 
                                monitor);
        }
    }

    /**
     * Define the name of the file to which leak data is written
     * @param leaksFile - name of the leaks file
     * @param parser - parser for received events
     * @param monitor - progress monitor
     * @throws java.io.IOException
     */
    public void setLeaksFile(String leaksFile, 
                             EventParser parser,
                             IProgressMonitor monitor) throws IOException {
        if ( leaksFile != null ) {
            updateCommandEvents(new StringBuffer().append(CMD_DBGMALLOC_CTRL).append(Integer.toString(fPid)).append(" leak_file ").append(leaksFile).toString(),  //$NON-NLS-1$ //$NON-NLS-2$;
                                parser,
                                monitor);
        } else {
            updateCommandEvents(new StringBuffer().append(CMD_DBGMALLOC_CTRL).append(Integer.toString(fPid)).append(" leak_no_leak_file").toString(),  //$NON-NLS-1$
                                parser, 
                                monitor);
        }
    }

    /**
     * Define the depth of backtrace data associated with error events
     * @param depth - backtrace depth to store
     * @param parser - parser for received events
     * @param monitor - progress monitor
     * @throws java.io.IOException
     */
    public void setErrorBacktraceDepth(int depth, 
                                       EventParser parser,
                                       IProgressMonitor monitor) throws IOException {
        updateCommandEvents(new StringBuffer().append(CMD_DBGMALLOC_CTRL).append(Integer.toString(fPid)).append(" trace_depth ").append(depth).toString(),  //$NON-NLS-1$ //$NON-NLS-2$
                            parser,
                            monitor);
    }

    /**
     * Define the depth of backtrace data associated with memory 
     * allocations
     * @param depth - backtrace depth to store
     * @param parser - parser for received events
     * @param monitor - progress monitor
     * @throws java.io.IOException
     */
    public void setAllocationBacktraceDepth(int depth, 
                                            EventParser parser,
                                            IProgressMonitor monitor) throws IOException {
        updateCommandEvents(new StringBuffer().append(CMD_DBGMALLOC_CTRL).append(Integer.toString(fPid)).append(" trace_btdepth ").append(depth).toString(),  //$NON-NLS-1$ //$NON-NLS-2$
                            parser,
                            monitor);
    }

    /**
     * Enable out of bounds memory access detection
     * @param start if true then enable out-of-bounds checking
     * @param parser
     * @param monitor
     * @throws java.io.IOException
     */
    public void enableBoundsChecking(boolean start, 
                                     EventParser parser,
                                     IProgressMonitor monitor) throws IOException {
        updateCommandEvents(new StringBuffer().append(CMD_DBGMALLOC_CTRL).append(Integer.toString(fPid)).append(" fill_area ").append(start ? "1" : "0").toString(),  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                            parser,
                            monitor);
    }

    /**
     * Enable/disable heap checking
     * @param start - enable heap checking
     * @param parser - parser for received events
     * @param monitor - progress monitor
     * @throws java.io.IOException
     */
    public void enableHeapChecking(boolean start, 
                                   EventParser parser,
                                   IProgressMonitor monitor) throws IOException {
        updateCommandEvents(new StringBuffer().append(CMD_DBGMALLOC_CTRL).append(Integer.toString(fPid)).append(" ckchain ").append(start ? "1" : "0").toString(),  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                            parser,
                            monitor);
    }

    /**
     * Enable/disable dumping leaks on process exit
     * @param start - enable dumping leaks on exit
     * @param parser - parser for received events
     * @param monitor - progress monitor
     * @throws java.io.IOException
     */
    public void enableDumpLeaksOnExit(boolean start, 
                                      EventParser parser,
                                      IProgressMonitor monitor) throws IOException {
        updateCommandEvents(new StringBuffer().append(CMD_DBGMALLOC_CTRL).append(Integer.toString(fPid)).append(" dump_leaks ").append(start ? "1" : "0").toString(),  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                            parser,
                            monitor);
    }

    public void receiveEvents(EventParser parser,
                              IProgressMonitor monitor) throws IOException {
		// The get command carries no pid.
		updateCommandEvents(CMD_GET, parser, monitor);
	}

    public void dumpLeaks(EventParser parser,
                          IProgressMonitor monitor) throws IOException {
        updateCommandEvents(new StringBuffer().append(CMD_DBGMALLOC_CTRL).append(Integer.toString(fPid)).append(" trace_dump_unref").toString(), //$NON-NLS-1$
                            parser,
                            monitor);
    }
    
	/**
	 * The reply is one line holding the event count, followed by that many event lines. Progress
	 * is split 5 for the count and 95 for the events. A cancel returns false whatever the parser's
	 * state.
	 */
	private boolean updateCommandEvents(String command,
	                                    EventParser parser,
	                                    IProgressMonitor monitor) throws IOException {
        // A null monitor is replaced so the progress calls below need no null checks.
        if ( monitor == null ) {
            monitor = new NullProgressMonitor();
        }
		monitor.beginTask(Messages.getString("QConnMemEventService.progress.querying") , 100);          //$NON-NLS-1$
		String eventData= null;

		// Retrieve count of pending events.
		IProgressMonitor subMonitor= new SubProgressMonitor(monitor, 5);
		subMonitor.beginTask(Messages.getString("QConnMemEventService.progress.querying"), IProgressMonitor.UNKNOWN);    //$NON-NLS-1$
		sendCommand(command);	
		eventData= receiveResponse(); 
		// A closed stream is an error, unlike a malformed count.
		if (eventData == null) {
		    throw new EOFException("end of stream");            //$NON-NLS-1$
		}
		if (subMonitor.isCanceled()) {
			return false;
		}		
		subMonitor.done();

		// Retrieve each pending event as a line of text.
		subMonitor= new SubProgressMonitor(monitor, 95);
		int numEvents= 0;
		
		// A count that does not parse is logged and treated as zero, which takes the flush branch
		// below.
		try {
		    // Convert a String to an int.
		    numEvents= Integer.parseInt(eventData);
		} catch (NumberFormatException e) {
	        // Log a malformed count and treat it as no events.
		    parser.logException(e);
		}
		if (numEvents > 0) {
		    // Consume all of the events or receive an error or canceled the operation.
			subMonitor.beginTask(Messages.getString("QConnMemEventService.progress.receiving"), numEvents);  //$NON-NLS-1$
			for (int index= 0; index < numEvents; index++) {
				eventData= receiveResponse(); // Receive an event line.
				if (eventData == null) {      // Detect EOF condition.
					throw new EOFException("end of stream"); //$NON-NLS-1$
				}
				// Cancellation returns false at once, without parsing the line just read or
				// calling done() on either monitor.
				if (subMonitor.isCanceled()) {
					return false;
				}
				processNextLine(parser, eventData);
                subMonitor.worked(1);
			}
		} else {
            // With no pending events the parser is asked to flush what it holds.
            subMonitor.beginTask(Messages.getString("QConnMemEventService.progress.flushing"), IProgressMonitor.UNKNOWN);  //$NON-NLS-1$
		    parser.flush();
		}
		subMonitor.done();
		monitor.done();

		return parser.needsFlush();
	}

	/**
	 * Event lines are "<pid>:<tid>:<event>" with pid and tid in hex: "1f:2:x" gives pid 31, tid 2
	 * and event "x".
	 */
	private void processNextLine(EventParser parser, String eventData) {
		// Number and parser errors are logged and the line dropped, so one bad line does not stop
		// the rest of the batch.
		try {
            // Parse process ID
			int startPos= 0;
			int endPos= eventData.indexOf(':');
			if (endPos < 0) {
				parser.throwParserException(-1, -1, eventData, "missing pid");  //$NON-NLS-1$
			}
			int pid= Integer.parseInt(eventData.substring(startPos, endPos), 16);

			// Parse thread ID
			startPos= endPos + 1;
			endPos= eventData.indexOf(':', startPos+1);
			if (endPos < 0) {
				parser.throwParserException(pid, -1, eventData, "missing tid"); //$NON-NLS-1$
			}
			int tid= Integer.parseInt(eventData.substring(startPos, endPos), 16);

			// Parse event
			String line = eventData.substring(endPos + 1);
			parser.processLine( pid, tid, line );
		} catch (NumberFormatException e) {
	        // Just eat and log it.
		    parser.logException( e );
		} catch (EventParser.EventParserException e) {
            // Just eat and log it.
		    parser.logException( e );
		}
	}

    public void disconnect( boolean force ) throws IOException {
        // The flag is set before closing or sending quit, so a second call is a no-op even if the
        // first one threw.
        if ( bIsDisconnected ) {
            return;
        }
        bIsDisconnected = true;
        // force closes the socket without sending the quit command.
        if ( force ) {
            QConnSocket socket = getQConnSocket();
            if ( socket != null ) {
                socket.close();
            }
        } else {
            sendCommand( CMD_QUIT );
        }
    }

    public void dispose() {
        if ( bIsDisposed ) {
            return;
        }
        bIsDisposed = true;
        // dispose always forces the disconnect and ignores its IOException, so super.dispose()
        // always runs.
        try {
            disconnect( true );
        } catch (IOException e) {
            // Ignore.
        }
        super.dispose();
    }
}
