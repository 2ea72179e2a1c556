/*
 * Parses one text line of a memory-event stream, starting at the given offset where the event type
 * begins, and turns it into events for the listeners of the base parser. processCurrentLine asks
 * the base class's type getters in a fixed order and hands the matching handler the position just
 * past the first colon. Stream START lines record the protocol version and fire a MemoryEvent
 * carrying the pid, and END lines mark the end of the stream. Trace lines are split on colons into
 * up to seven fields and become a MemoryTraceEvent stored in fCurrentTrace. Number and tokenizing
 * errors are rethrown as EventParserException.
 */
package com.alrarix.tools.ide.mat.internal.core.neutrino;

import com.alrarix.tools.ide.mat.core.collection.IBacktrace;
import com.alrarix.tools.ide.mat.core.collection.impl.BacktraceLocator;
import com.alrarix.tools.ide.mat.core.collection.impl.MemoryEvent;
import com.alrarix.tools.ide.mat.core.collection.impl.MemoryLocatable;
import com.alrarix.tools.ide.mat.core.collection.impl.MemoryTraceEvent;

import java.math.BigInteger;
import java.util.NoSuchElementException;

public class QConnEventParser12 extends EventParser12 {

	public QConnEventParser12() {

	}

	/**
	 * Synchronized so that the parser state written by the handlers (fCurrentTrace, oldProtocol,
	 * fVersion, the end-of-stream flag) is changed by only one line at a time.
	 */
	public synchronized void processCurrentLine(String line, int offset) throws EventParserException {
		String type;
		int colonOffet;
		try {
			// The type field must be followed by a colon, and every handler gets the position one
			// past it as the start of its payload.
			colonOffet = line.indexOf(':', offset);
			if (colonOffet < 0) {
				throwParserException(-1, -1, line, "missing event type");
			}
			colonOffet++;
			// The first getter that recognizes the line wins, so reordering these checks changes
			// how an ambiguous line is classified; a line that matches none is silently ignored.
			if ((type = getStreamInfo(line, offset)) != null) {
		        processStreamInfo(type, line, colonOffet);
			}
			else if ((type = getTraceEvent(line, offset)) != null) {
		        processTraceEvent(type, line, colonOffet);
			}
			else if ((type = getEventDelimiter(line, offset)) != null) {
				processEventDelimiter(type, line, colonOffet);
			}
			else if ((type = getErrorEvent(line, offset)) != null) {
				processErrorEvent(type, line, colonOffet);
			}
			else if ((type = getBacktrace(line, offset)) != null) {
				processBacktrace(type, line, colonOffet);
			}
			else if ((type = getBands(line, offset)) != null) {
				processBands(line, colonOffet);
			}
			else if ((type = getBins(line, offset)) != null) {
				processBins(line, colonOffet);
			}
			else if ((type = getUsage(line, offset)) != null) {
				processUsage(line, colonOffet);
			}
		}
		catch (NumberFormatException e) {
			throwParserException(line, e);
		}
		catch (NoSuchElementException e) {
			throwParserException(line, e);
		}
	}


	/**
	 * The payload is expected to be START, a one-character separator, a version up to the next
	 * colon, and then the pid running to the end of the line; any other payload except END is
	 * ignored.
	 */
	private void processStreamInfo(String type, String line, int offset) {
		if (line.regionMatches(offset, "START", 0, "START".length())) {
			offset += "START".length();
			offset++;
        	int colon = line.indexOf(':', offset);
        	if (colon != -1) {
        		fVersion = line.substring(offset, colon);
        	}
        	int pidStart = colon + 1;
        	long pid = EventParserUtil.decodeLong(line, pidStart, line.length());
			// The event is stamped with the host's clock rather than a time taken from the stream.
			MemoryEvent event = new MemoryEvent(0L, System.currentTimeMillis(), pid);
        	fireEvent(event);
        	// A START clears the end-of-stream flag, so a stream can be restarted after an END.
        	setEndOfStream(false);
		}
		else if (line.regionMatches(offset, "END", 0, "END".length())) {
			setEndOfStream(true);
		}
	}



	private void processTraceEvent(String type, String line, int offset) throws EventParserException {
		// addTraceEvent runs before fCurrentTrace is replaced below.
		addTraceEvent();
		// The one-character type selects the operation code: "+" gives 1, "-" gives 3, "<" gives 5
		// and ">" gives 4; any other symbol is rejected.
		if (type.equals("+")) {
			processTraceEvent(1, line, offset);
		}
		else if (type.equals("-")) {
			processTraceEvent(3, line, offset);
		}
		else if (type.equals("<")) {
			processTraceEvent(5, line, offset);
		}
		else if (type.equals(">")) {
			processTraceEvent(4, line, offset);
		}
		else {
			throwParserException(line, "unknown trace event");
		}
	}



	/**
	 * Fields in full order are pointer, requested size, allocated size, pid, tid, cpu and
	 * timestamp; sizes, pid, tid and cpu are parsed as decimal, while pointer and timestamp go
	 * through decodeLong.
	 */
	private void processTraceEvent(int type, String line, int start) {
        BigInteger pointer = null;
        int requestedSize = -1;
        int allocatedSize = -1;
        long pid = -1;
        int tid = -1;
        int cpu = 0;
        long timestamp = 0;
        int fields = countColons(line, start);
        int offset = start;
        int len = line.length();
        // Once a line with too few fields is seen, oldProtocol is set and nothing in this class
        // clears it again.
        if(fields < 5) {
			oldProtocol = true;
		}
        // At most seven fields are read; index skips past the previous colon, and the last field
        // ends at the end of the line when no colon remains.
        for (int i = 0, index = offset; i < 7 && index < len; i++, index = offset+1) {
			offset = line.indexOf(':', index);
			if(offset ==-1) {
				offset = len;
			}
			// A line for which countColons gives 3 has no pointer or sizes: its four values are
			// read as pid, tid, cpu and timestamp by jumping straight to case 3.
			if(fields == 3 && i == 0) {
				i = 3;
			} 
        	switch(i) {
    	   		case 0: {
    	    		long p = EventParserUtil.decodeLong(line, index, offset);
    	            pointer = BigInteger.valueOf(p);
    	    		break;
    	    	}
    	   		case 1:
    	   			requestedSize = EventParserUtil.parseInt(line, index, offset, 10);
        			break;
        		case 2:
        			allocatedSize = EventParserUtil.parseInt(line, index, offset, 10);
        			break;
        		case 3:
        			pid = EventParserUtil.parseLong(line, index, offset, 10);
        			break;
        		case 4:
        			tid = EventParserUtil.parseInt(line, index, offset, 10);
        			break;
        		case 5:
        			cpu = EventParserUtil.parseInt(line, index, offset, 10);
	    			break;
	    		case 6:
	    			timestamp = EventParserUtil.decodeLong(line, index, offset);
	    			break;
        	}
		}
        // When the line carries no pid or tid, the values last recorded by the parser are used
        // instead.
        if(pid == -1) {
        	pid = curPid;
        }
        if(tid == -1) {
        	tid = curTid;
        }
    	IBacktrace[] bts = null;
	    // Only the old protocol attaches the pending backtraces here; otherwise the locator starts
	    // with none.
	    if(oldProtocol) {
	    	bts = pendingTrace;
	    }
        BacktraceLocator locator = new BacktraceLocator(MemoryLocatable.operationTypeToString(type), pointer, bts);
	    MemoryTraceEvent event = new MemoryTraceEvent(0L, timestamp, pid, tid, cpu, type, requestedSize, allocatedSize, 0L, locator);
	    fCurrentTrace = event;
	    if(oldProtocol) {
			/* In the old protocol the trace is queued immediately. */
    		addTraceEvent();
		}
	}

	
}
