/*
 * Parses memory-analysis text lines, one per call, and sends the events it builds to fireEvent.
 * The marker at the given offset selects the handler: stream start, trace, error, backtrace,
 * bands, bins or usage. Trace lines pair up: a '@' header (or a BT line with no open error) stores
 * backtrace addresses in fLastTraceBegin, and the next '+', '-', '<' or '>' line consumes it.
 * Error reports collect in fLastError across typed error lines and BT lines. They are emitted on
 * STARTEV, ENDEV, FINI or flush. The public entry points are synchronized because they share this
 * state.
 */
package com.alrarix.tools.ide.mat.internal.core.neutrino;

import com.alrarix.tools.ide.mat.core.collection.IBacktrace;
import com.alrarix.tools.ide.mat.core.collection.IMemoryBandsEvent.Band;
import com.alrarix.tools.ide.mat.core.collection.IMemoryBinsEvent.Bin;
import com.alrarix.tools.ide.mat.core.collection.impl.Backtrace;
import com.alrarix.tools.ide.mat.core.collection.impl.BacktraceLocator;
import com.alrarix.tools.ide.mat.core.collection.impl.MemoryBandsEvent;
import com.alrarix.tools.ide.mat.core.collection.impl.MemoryBinsEvent;
import com.alrarix.tools.ide.mat.core.collection.impl.MemoryErrorEvent;
import com.alrarix.tools.ide.mat.core.collection.impl.MemoryEvent;
import com.alrarix.tools.ide.mat.core.collection.impl.MemoryTraceEvent;
import com.alrarix.tools.ide.mat.core.collection.impl.MemoryUsageEvent;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;

public class QConnEventParser11 extends AEventParser {
	/**
	 * Version text found between the START keyword and the next colon; if no colon follows, the
	 * old value stays.
	 */
	String fVersion;

	/**
	 * Header waiting for its continuation line; it is null once a continuation has consumed it, so
	 * consecutive '@' lines merge into one header.
	 */
	EventTraceBegin fLastTraceBegin;
	/**
	 * Last consumed header. A continuation with no pending header reuses its pid, tid, cpu and
	 * timestamp, but its addresses are cleared.
	 */
	EventTraceBegin fSaveTraceBegin;
	/**
	 * Error report being assembled, or null when no report is open.
	 */
	EventError fLastError;
    /**
     * Last nonzero error timestamp, substituted into error lines that carry 0.
     */
    long lastTimeStamp = 0;

	/**
	 * Mutable error record: backtraces grows with each BT line, while ptrBacktraces holds the
	 * bracketed address list from the typed error line.
	 */
	private class EventError {
		int			severity;
		String		what = null;
		long		location = 0;
		BigInteger	ptraddress = BigInteger.ZERO;
		int			allocation_type = 0;
		long		allocation_size = 0;
		int			allocation_number = 0;
		int			cpu = 0;
		long		pid = 0;
		int			tid = 0;
		long		timestamp = 0;
		BigInteger []	backtraces;
		BigInteger []	ptrBacktraces = null;
		int			allocation_state = 0;
		String		desc = null;
	}

	private class EventTraceBegin {
		long		pid;
		int 		tid;
		int 		cpu;
		long		timestamp;
		BigInteger[]		addresses;

		EventTraceBegin(long pid, int tid, int cpu, long timestamp, BigInteger[] addresses) {
			this.pid = pid;
			this.tid = tid;
			this.cpu = cpu;
			this.timestamp = timestamp;
			this.addresses = addresses;
		}
	}

    @Override
	synchronized public void processCurrentLine(String currentLine, int offset) throws EventParserException {
		try {
			// params ends up one past the first colon at or after offset, which is where each
			// handler starts reading fields.
			int params = currentLine.indexOf(':', offset);
			if (params < 0) {
				throwParserException(-1, -1, currentLine, "missing event type");
			}
			params++;
	
			String eventName;
	
			// The checks run in this order and the first match wins; a line that matches none is
			// ignored without error.
			if ((eventName = getStreamInfo(currentLine, offset)) != null) {
				processStreamInfo(eventName, currentLine, params);
			} else if ((eventName = getTraceEvent(currentLine, offset)) != null) {
				processTraceEvent(eventName, currentLine, params);
			} else if ((eventName = getErrorDelimiter(currentLine, offset)) != null) {
				processErrorEvent(eventName, currentLine, params);
			} else if ((eventName = getErrorEvent(currentLine, offset)) != null) {
				processErrorEvent(eventName, currentLine, params);
			} else if ((eventName = getBacktrace(currentLine, offset)) != null) {
				// The whole line from offset is passed, because parseAddresses looks for the first
				// '[' from there.
				processBacktrace(currentLine, offset);
			} else if ((eventName = getBands(currentLine, offset)) != null) {
				processBands(currentLine, params);
			} else if ((eventName = getBins(currentLine, offset)) != null) {
				processBins(currentLine, params);
			} else if ((eventName = getUsage(currentLine, offset)) != null) {
				processUsage(currentLine, params);
			}
		} catch (NumberFormatException e) {
			throwParserException(currentLine, e);
		} catch (NoSuchElementException ex) {	
			throwParserException(currentLine, ex);
		}
	}

	private void processStreamInfo(String streamInfo, String currentLine, int params) throws EventParserException {
		// Only START lines have an effect; params moves past the keyword and its separator. For a
		// tail "START:v:n", fVersion becomes "v" and the pid is decoded from n to the end of the
		// line.
		if (currentLine.regionMatches(params, "START", 0, "START".length())) {
			params += "START".length();
			params++;
			
			// parse version
			int colon = currentLine.indexOf(':', params);
			if (colon != -1) {
				fVersion = currentLine.substring(params, colon);
			}

			// parse pid
			colon++;
			params = colon;
			long pid = EventParserUtil.decodeLong(currentLine, params, currentLine.length());

			// The event carries wall-clock time, not a timestamp from the line.
			MemoryEvent event = new MemoryEvent(0, System.currentTimeMillis(), pid);
			fireEvent(event);				
		}
	}

	private void processTraceEvent(String eventName, String currentLine, int params) throws EventParserException {
		if (eventName.equals("@")) {
			fLastTraceBegin = parseTraceBeginEvent(currentLine, params);
		} else {	
			// With no pending header, the saved one is reused with an empty address list so that
			// stale frames are not attached to this event.
			if (fLastTraceBegin == null) {
				fLastTraceBegin = fSaveTraceBegin;
				if (fLastTraceBegin == null) {
					throwParserException(currentLine, "missing trace event");
				}
				fLastTraceBegin.addresses = NO_ADDRESSES;
			}
			
			MemoryTraceEvent event = null;
			
			if (eventName.equals("+")) {
				event = parseTraceContinuation(1, currentLine, params);	// allocate
			} else if (eventName.equals("-")) {
				event = parseTraceContinuation(3, currentLine, params);	// free
			} else if (eventName.equals("<")) {
				event = parseTraceContinuation(5, currentLine, params);	// realloc, old block
			} else if (eventName.equals(">")) {
				event = parseTraceContinuation(4, currentLine, params);	// realloc, new block
			} 

			// The header is consumed even when the marker is unrecognized and no event is
			// produced.
			fSaveTraceBegin = fLastTraceBegin;
			fLastTraceBegin = null;

			if (event != null) {
				fireEvent(event);
			}
		}
	}

	private void processErrorEvent(String eventName, String currentLine, int params) throws EventParserException {
		// A new STARTEV first emits any report still open, so one report never absorbs another's
		// lines.
		if (eventName.equals("STARTEV")) {
			if (fLastError != null) {
				addErrorEvent();
			}
			fLastError = parseErrorBegin(currentLine, params);
		} else if (eventName.equals("ENDEV") || eventName.equals("FINI")) {
			if (fLastError != null) {
				addErrorEvent();
			}
			fLastError = null;
		} else {
			// A typed error line without a preceding STARTEV opens an implicit, blank report.
			if (fLastError == null) {
				fLastError = parseErrorBegin("", 0);
			}
			if (eventName.equals("ERROR")) {
				processErrorEvent(2, currentLine, params);	// ALLOCATOR_ERROR
			} else if (eventName.equals("WARNING")) {	
				processErrorEvent(1, currentLine, params);	// ALLOCATOR_WARNING	
			} else if (eventName.equals("LEAK")) {	
				processErrorEvent(3, currentLine, params);	// ALLOCATOR_LEAK
			} else if (eventName.equals("FATAL")) {
				processErrorEvent(4, currentLine, params);	// ALLOCATOR_FATAL
			} else if (eventName.equals("?")) {	
				processErrorEvent(0, currentLine, params);	// ALLOCATOR_UNKNOWN
			} else if (eventName.equals("BT")) {	
				processBacktrace(currentLine, params);
			} else {
				throwParserException(currentLine, "unknown error format");
			}
		}
	}

	@Override
	public synchronized void flush() {
		if (fLastError != null) {
			addErrorEvent();
		}
	}

	private void addErrorEvent() {
		
		IBacktrace [] backtraces = null;
		// Frames from BT lines take priority. Without them the error location becomes a single
		// frame, and a location of 0 gives no frames at all.
		if (fLastError.backtraces != null) {
			backtraces = new IBacktrace[fLastError.backtraces.length];
			for (int i = 0; i < backtraces.length; i++) {
				backtraces[i] = newBacktraceElement(fLastError.backtraces[i]);
			}
		} else {
			if (fLastError.location == 0) {
				backtraces = BacktraceLocator.EMPTY_BACKTRACES;
			} else {
				backtraces = new IBacktrace[1];
				backtraces[0] = newBacktraceElement(BigInteger.valueOf(fLastError.location));
			}
		}

		IBacktrace [] ptrBacktraces = null;
		if (fLastError.ptrBacktraces != null) {
			ptrBacktraces = new IBacktrace[fLastError.ptrBacktraces.length];
			for (int i = 0; i < ptrBacktraces.length; i++) {
				ptrBacktraces[i] = newBacktraceElement(fLastError.ptrBacktraces[i]);
			}
		} else {
			ptrBacktraces = BacktraceLocator.EMPTY_BACKTRACES;
		}
        // TODO: add a field to primary backtrace so we know we are looking
        // for a malloc'ed block
		BacktraceLocator eventLocator = new BacktraceLocator(fLastError.what, 
				fLastError.ptraddress, backtraces);
		BacktraceLocator allocLocator = new BacktraceLocator(
				MemoryErrorEvent.operationTypeToString(fLastError.allocation_type), 
				fLastError.ptraddress, ptrBacktraces);
		MemoryErrorEvent event = new MemoryErrorEvent(0, 
				fLastError.timestamp, fLastError.pid, fLastError.tid, fLastError.cpu,
				fLastError.severity, fLastError.allocation_state, 
				fLastError.allocation_type, fLastError.desc, eventLocator, allocLocator);

		// The report is cleared before firing, so a later flush or STARTEV cannot emit it twice.
		fLastError = null;
		fireEvent(event);	
	}

	/**
	 * Both arguments are ignored; the result always carries the field defaults.
	 */
	private EventError parseErrorBegin(String currentLine, int params) throws EventParserException {
		
		EventError lastError = new EventError();

		return lastError;
	}

	/**
	 * Splits colon-terminated fields in this order: what, location, pointer, operation char, size,
	 * allocation number, cpu, pid, tid, timestamp, bracketed addresses, state char, and
	 * description.
	 */
	private void processErrorEvent(int severity, String currentLine, int offset) throws EventParserException {
		String what = null;
		long location = 0;
		BigInteger ptraddress = BigInteger.ZERO;
		char allocation_type = 0;
		long allocation_size = 0;
		int allocation_number = 0;
		int cpu = 0;
		long pid = 0;
		int tid = 0;
		long timestamp = 0;
		BigInteger [] addresses = null;
		char allocation_state = 0;
		String desc = null;

		int comma;
		
		// The bound of 15 is above the 13 cases, so the loop normally ends when offset passes the
		// end of the line.
		for(int param = 0; param < 15 && offset < currentLine.length(); param++) {
			comma = currentLine.indexOf(':', offset);
			if (comma != -1) {
				switch(param) {
				case 0:
					what = currentLine.substring(offset, comma);
					break;

				case 1:		// location
					location = EventParserUtil.decodeLong(currentLine, offset, comma);
					break;

				case 2: {
					long l = EventParserUtil.decodeLong(currentLine, offset, comma);
					ptraddress = BigInteger.valueOf(l);
					break;
				}
				case 3:
					// Only the first character of the field is kept.
					allocation_type = currentLine.charAt(offset);
					break;

				case 4:
					allocation_size = EventParserUtil.parseInt(currentLine, offset, comma, 10);
					break;
					
				case 5:
					allocation_number = EventParserUtil.parseInt(currentLine, offset, comma, 10);
					break;
					
				case 6:
					cpu = EventParserUtil.decodeInt(currentLine, offset, comma);
					break;
					
				case 7:
					pid = EventParserUtil.parseLong(currentLine, offset, comma, 10);
					if (pid == -1) {
						// A pid of -1 sets param to 10, and the loop increment then makes it 11.
						// The next field is therefore read as the state char, which skips tid,
						// timestamp and addresses.
						param = 10;
					}
					break;
					
				case 8:
					tid = EventParserUtil.parseInt(currentLine, offset, comma, 10);
					break;

				case 9:
					timestamp = EventParserUtil.decodeLong(currentLine, offset, comma);
					break;
					
				case 10: {
					addresses = parseAddresses(currentLine, offset);	
					// continue after the closing ]
					int end = currentLine.indexOf(']', offset);
					if (end != -1) {
						// The addresses use colons inside brackets, so reading resumes two
						// characters past ']', skipping the bracket and its separator.
						comma = end + 1;
					}
					break;
				}
					
				case 11:
					allocation_state = currentLine.charAt(offset);
					break;
					
				case 12:
					// The description takes the rest of the line, colons included, and ends the
					// loop.
					desc = currentLine.substring(offset);
					comma = currentLine.length();
				}
				
			} else {
				comma = currentLine.length(); 
				// A final field with no trailing colon is taken as the description, whatever
				// position it holds.
				desc = currentLine.substring(offset);	// last parameter
			}
			
			offset = comma + 1;
		}
		
		
		// A pid of 0 or 1 is replaced by the inherited curPid and curTid whenever curPid is known.
		if (pid <= 1 && curPid > -1) {
			pid = curPid;
			tid = curTid;
		}

        if (timestamp == 0) {
            timestamp = lastTimeStamp;
        } else {
            lastTimeStamp = timestamp;
        }
        
		// Every field except backtraces is overwritten, so a second typed line in the same report
		// replaces the first line's values.
		fLastError.severity = severity;
		fLastError.what = what;
		fLastError.location = location;
		fLastError.ptraddress = ptraddress;
		fLastError.allocation_type = convertToOperationType(allocation_type);
		fLastError.allocation_size = allocation_size;
		fLastError.allocation_number = allocation_number;
		fLastError.cpu = cpu;
		fLastError.pid = pid;
		fLastError.tid = tid;
		fLastError.timestamp = timestamp;
		fLastError.ptrBacktraces = addresses;
		fLastError.allocation_state = convertToOperationState(allocation_state);
		fLastError.desc = desc;
	}

	/**
	 * With a report open, the addresses are appended to its frames: existing [a, b] plus [c] gives
	 * [a, b, c]. Without one, the line is handled as a '@' trace header.
	 */
	void processBacktrace(String currentLine, int offset) throws EventParserException {
		BigInteger [] addrs = parseAddresses(currentLine, offset);
		
		if (fLastError != null) {
			if (fLastError.backtraces == null) {
				fLastError.backtraces = new BigInteger[0];
			}
			
			BigInteger[] as = new BigInteger[fLastError.backtraces.length+addrs.length];
			System.arraycopy(fLastError.backtraces, 0, as, 0, fLastError.backtraces.length);
			System.arraycopy(addrs, 0, as, fLastError.backtraces.length, addrs.length);
			fLastError.backtraces = as;
		} else {
			processTraceEvent("@", currentLine, offset);				
		}
	}
	
	private EventTraceBegin parseTraceBeginEvent(String currentLine, int params) throws EventParserException {
		long pid = -1;
		int tid = -1;
		int cpu = -1;
		long timestamp = 0;
		
		BigInteger [] addresses = parseAddresses(currentLine, params);
		
		// Fields start two characters past the first ']', skipping it and the colon after it.
		int comma = currentLine.indexOf(']', params);
		if (comma == -1) {
			throwParserException(currentLine, "missing address ]");
		}
		comma += 2;	// skip :					

		int offset = comma;
		// Reads pid, tid, cpu and timestamp in that order; a last field with no trailing colon is
		// decoded as the timestamp.
		for(int param = 0; param < 4 && offset < currentLine.length(); param++) {
			comma = currentLine.indexOf(':', offset);
			if (comma != -1) {
				
				switch(param) {
				case 0:		// pid
					pid = EventParserUtil.parseLong(currentLine, offset, comma, 10);
					break;
					
				case 1:		// tid
					tid = EventParserUtil.parseInt(currentLine, offset, comma, 10);
					break;

				case 2:		// cpu
					cpu = EventParserUtil.parseInt(currentLine, offset, comma, 10);
					break;
					
				case 3:		// timestamp
					timestamp = EventParserUtil.decodeLong(currentLine, offset, comma);
					break;

				}
			} else {
				comma = currentLine.length();
				timestamp = EventParserUtil.decodeLong(currentLine, offset, comma);
			}
			
			offset = comma + 1;
		}

		// When a header is pending, a line without a pid only adds addresses: [a, b] plus [c]
		// gives [a, b, c]. A line with a pid updates the identity fields instead, and replaces the
		// addresses only when it lists more than one.
		if (fLastTraceBegin != null) {
			if (addresses != null && pid == -1) {
				if (fLastTraceBegin.addresses == null) {
					fLastTraceBegin.addresses = NO_ADDRESSES;
				}
				BigInteger[] as = new BigInteger[fLastTraceBegin.addresses.length+addresses.length];
				System.arraycopy(fLastTraceBegin.addresses, 0, as, 0, fLastTraceBegin.addresses.length);
				System.arraycopy(addresses, 0, as, fLastTraceBegin.addresses.length, addresses.length);
				fLastTraceBegin.addresses = as;
			} else {
				fLastTraceBegin.pid = pid;
				fLastTraceBegin.tid = tid;
				fLastTraceBegin.cpu = cpu;
				fLastTraceBegin.timestamp = timestamp;
				if (addresses != null && addresses.length > 1) {
					fLastTraceBegin.addresses = addresses;
				}
			}
			
			return fLastTraceBegin;
			
		} else {
			// With no pending header, a new one is built even if pid, tid and cpu stayed at -1.
			return new EventTraceBegin(pid, tid, cpu, timestamp, addresses);
		}
	}

	/**
	 * Reads up to five colon-separated fields after the marker and then builds a trace event from
	 * them together with the current header.
	 */
	private MemoryTraceEvent parseTraceContinuation(int type, String currentLine, int params) throws EventParserException {
		BigInteger pointer = null;
		int requestedSize = -1;
		int allocatedSize = -1;
		long pid = -1;
		int colon;
		int tid = -1;

		int offset = params;
		for(int param = 0; param < 5; param++) {
			colon = currentLine.indexOf(':', offset);
			if (colon != -1) {
				switch(param) {
				case 0:		// pointer
					long l = EventParserUtil.decodeLong(currentLine, offset, colon);
					pointer = BigInteger.valueOf(l);
					break;
					
				case 1:		// requested size
					requestedSize = EventParserUtil.parseInt(currentLine, offset, colon, 10);
					if (requestedSize == Integer.MAX_VALUE) {
						requestedSize = 0;
					}
					break;

				case 2:		// allocated size
					allocatedSize = EventParserUtil.parseInt(currentLine, offset, colon, 10);
					break;

				case 3:		// pid
					pid = EventParserUtil.parseLong(currentLine, offset, colon, 10);
					break;

				case 4:		// tid
					tid = EventParserUtil.parseInt(currentLine, offset, colon, 10);
					break;

				}
			} else if (colon < currentLine.length()) {

				// no trailing colon: the rest of the line is read as the tid
				colon = currentLine.length();
				if (tid == -1) {
					tid = EventParserUtil.parseInt(currentLine, offset, colon, 10);
				}
			}
			
			offset = colon + 1;
		}

		// Short lines are reinterpreted by field count. For "p:12:3" the fields become pid 12 and
		// tid 3 with both sizes 0. For "p:64:12:3" they become requested and allocated 64, pid 12
		// and tid 3.
		if (allocatedSize == -1) {
			pid = requestedSize;
			requestedSize = allocatedSize = 0;
		} else if (pid == -1) {
			pid = allocatedSize;
			allocatedSize = requestedSize;
		}
		
		// Values still at -1 come from the header, which processTraceEvent has made non-null
		// before calling.
		if (pid == -1) {
			pid = fLastTraceBegin.pid;
		}
		
		if (tid == -1) {
			tid = fLastTraceBegin.tid;
		}

		// Header addresses become the frames; a header reused from fSaveTraceBegin contributes
		// none.
		Backtrace[] backtraces = new Backtrace[fLastTraceBegin.addresses.length];
		for (int i = 0; i < backtraces.length; i++) {
			backtraces[i] = newBacktraceElement(fLastTraceBegin.addresses[i]);
		}

		BacktraceLocator locator = new BacktraceLocator(null, pointer,
				backtraces);

		MemoryTraceEvent event = new MemoryTraceEvent(0,
                fLastTraceBegin.timestamp,
				pid, tid,
				fLastTraceBegin.cpu, 
				type, requestedSize, allocatedSize, 0, locator);

		return event;
	}

	
	/**
	 * Reads overhead, used, free, pid and timestamp. A last field with no colon is the pid if none
	 * has been read yet, otherwise the timestamp: "o:u:f:12" gives pid 12 and timestamp 0.
	 */
	private void processUsage(String currentLine, int params) {
		long overheadmem = 0;
		long usemem = 0;
		long freemem = 0;
		long pid = -1;
		long timestamp = 0;
		int offset = params;
		int colon;

		for(int param=0; param < 5; param++) {
			colon = currentLine.indexOf(':', offset);
			if (colon != -1) {
				switch(param) {
				case 0: 
					overheadmem = EventParserUtil.parseLong(currentLine, offset, colon, 10);
					break;
				
				case 1:
					usemem = EventParserUtil.parseLong(currentLine, offset, colon, 10);
					break;
	
				case 2:
					freemem = EventParserUtil.parseLong(currentLine, offset, colon, 10);
					break;
	
				case 3:
					pid = EventParserUtil.parseLong(currentLine, offset, colon, 10);
				}
			} else if (colon < currentLine.length()) {
				colon = currentLine.length();
				if (pid == -1) {
					pid = EventParserUtil.parseLong(currentLine, offset, colon, 10);
				} else {
					timestamp = EventParserUtil.decodeLong(currentLine, offset, colon);
				}
			}
			offset = colon + 1;
		}

		MemoryUsageEvent event = new MemoryUsageEvent(0, timestamp, pid, overheadmem, usemem, freemem);
		fireEvent(event);
	}
	
	private void processBands(String currentLine, int params) {
		int offset = params;
		List<Band> list = new ArrayList<Band>();
		long pid = -1;
		long timestamp = 0;
		
		// Each '[' opens one band, so the list follows the order of the brackets in the line.
		while((offset = currentLine.indexOf('[', offset)) != -1) {
			offset++;
			Band band = processBand(currentLine, offset);
			list.add(band);
		}
		
		// After the loop offset is -1, which indexOf treats as 0, so the pid is read after the
		// first "]:" in the line and an optional timestamp after the next colon.
		offset = currentLine.indexOf("]:", offset);
		if (offset != -1) {
			offset += 2;
			int end = currentLine.indexOf(':', offset);
			if (end != -1) {
				pid = EventParserUtil.parseLong(currentLine, offset, end, 10);
				end++;
				timestamp = EventParserUtil.decodeLong(currentLine, end, currentLine.length());
			} else {
				pid = EventParserUtil.parseLong(currentLine, offset, currentLine.length(), 10);
			}
		}
		
		Band[] bands = new Band[list.size()];
		list.toArray(bands);
		
		MemoryBandsEvent event = new MemoryBandsEvent(0, timestamp, pid, bands);
		fireEvent(event);
	}

	/**
	 * Reads a bracket body such as "32:10:4]" as size 32, total 10 and free 4, switching the
	 * separator to ']' for the last field.
	 */
	private Band processBand(String currentLine, int offset) {
		long size = 0;
		long totalBlocks = 0;
		long freeBlocks = 0;
		char sep = ':';
		
		Band band = new Band();
		int index = offset;
		for (int param = 0; param < 3; param++) {
			offset = currentLine.indexOf(sep, index);
			if (offset != -1) {
				switch (param) {
				case 0:		// size
					size =  EventParserUtil.parseLong(currentLine, index, offset, 10);
					break;
				case 1:		// total blocks
					totalBlocks =  EventParserUtil.parseLong(currentLine, index, offset, 10);
					sep = ']';
					break;
				case 2:		// free blocks
					freeBlocks =  EventParserUtil.parseLong(currentLine, index, offset, 10);
					break;
				}
			}
			
			index = ++offset;
		}
		
		band.size = size;
		band.totalBlocks = totalBlocks;
		band.freesBlocks = freeBlocks;
		
		return band;
	}

	private void processBins(String currentLine, int params) {
		int offset = params;
		List<Bin> list = new ArrayList<Bin>();
		long pid = -1;
		long timestamp = 0;
		
		// Each '[' opens one bin; as with bands, the pid follows the first "]:" in the line.
		while((offset = currentLine.indexOf('[', offset)) != -1) {
			offset++;
			Bin bin = processBin(currentLine, offset);
			list.add(bin);
		}
		
		offset = currentLine.indexOf("]:", offset);
		if (offset != -1) {
			offset += 2;
			int end = currentLine.indexOf(':', offset);
			if (end != -1) {
				pid = EventParserUtil.parseLong(currentLine, offset, end, 10);
				end++;
				timestamp = EventParserUtil.decodeLong(currentLine, end, currentLine.length());
			} else {
				pid = EventParserUtil.parseLong(currentLine, offset, currentLine.length(), 10);
			}
		}
		
		Bin[] bins = new Bin[list.size()];
		list.toArray(bins);
		
		MemoryBinsEvent event = new MemoryBinsEvent(0, timestamp, pid, bins);
		fireEvent(event);
	}
	
	/**
	 * Reads "size:allocated:free]" in the same way as processBand, with ']' ending the third
	 * field.
	 */
	private Bin processBin(String currentLine, int offset) {
		long size = 0;
		long nAllocated = 0;
		long nFree = 0;
		char sep = ':';
		
		Bin bin = new Bin();
		int index = offset;
		for (int param = 0; param < 3; param++) {
			offset = currentLine.indexOf(sep, index);
			if (offset != -1) {
				switch (param) {
				case 0:		// size
					size =  EventParserUtil.parseLong(currentLine, index, offset, 10);
					break;
				case 1:		// allocated blocks
					nAllocated =  EventParserUtil.parseLong(currentLine, index, offset, 10);
					sep = ']';
					break;
				case 2:		// free blocks
					nFree =  EventParserUtil.parseLong(currentLine, index, offset, 10);
					break;
				}
			}
			
			index = ++offset;
		}
		
		bin.size = size;
		bin.nAllocate = nAllocated;
		bin.nFree = nFree;
		
		return bin;
	}

	
	/**
	 * Decodes the colon-separated entries between the first '[' at or after params and the next
	 * ']'. Empty brackets return NO_ADDRESSES, and "[a:b]" gives two entries.
	 */
	private BigInteger[] parseAddresses(String currentLine, int params) throws EventParserException {
		int comma;
		int offset = params;
		
		
		int start = currentLine.indexOf('[', offset);
		if (start == -1) {
			throwParserException(currentLine, "Missing address [");
		}
		
		int end = currentLine.indexOf(']', start);
		// This also covers a missing ']', since indexOf then returns -1.
		if (end < start) {
			throwParserException(currentLine, "Missing address ]");
		}
		
		BigInteger [] addresses = NO_ADDRESSES;	

		int i = 0;
		offset = start + 1;
		while(offset < end) {
			comma = currentLine.indexOf(':', offset);
			
			// the last address ends at ']'
			if (comma == -1 || comma >= end) {
				comma = end;
			}
			
			try {
				long l = EventParserUtil.decodeLong(currentLine, offset, comma);
				// The array grows by one element for each address, keeping earlier entries in
				// order.
				BigInteger[] dest = new BigInteger[i + 1];
				System.arraycopy(addresses, 0, dest, 0, i);
				dest[i] = BigInteger.valueOf(l);
				addresses = dest;
			} catch (NumberFormatException ex) {
				throwParserException(currentLine, ex);
			}
			offset = comma + 1;
			i++;
		}
		
		String library = null;

		// parse optional function info
		int open = currentLine.indexOf('(', params);
		// An opening '(' with no later ')' is reported as a parse error.
		if (open != -1) {
			int close = currentLine.indexOf(')', open);
			if (close == -1) {
				throwParserException(currentLine, "Missing closing )");
			}
			
			currentLine.indexOf('+', open);
			
			// find the library
			if (open > 0) {
				int lib = currentLine.indexOf(':', params);	// look for 'lib.so:function' before space
				if (lib == -1 || lib > open) {
					lib = currentLine.indexOf(' ', params);
				}
				
				if (lib != -1 && lib < open) {
					library = currentLine.substring(params, lib);
					if (library.length() == 0) {
						library = null;
					}
				}
			}
		}
		
		return addresses;
	}

	private static String getErrorDelimiter(String currentLine, int offset) {
		// Matches only at the exact offset, and STARTEV is tested before ENDEV.
		if (currentLine.regionMatches(offset, "STARTEV", 0, "STARTEV".length())) {
			return "STARTEV";
		}

		if (currentLine.regionMatches(offset, "ENDEV", 0, "ENDEV".length())) {
			return "ENDEV";
		}
		
		return null;
	}
    
    private Backtrace newBacktraceElement(BigInteger address) {
        // Uses the inherited resolver when one is set; otherwise the frame holds only the bare
        // address.
        if (fBacktraceResolver != null) {
            return fBacktraceResolver.getBacktrace(null, null,
                    BigInteger.ZERO, address);
        }

        return new Backtrace(address);
    }

    @Override
    public void processTerminated() {
        // NOP
    }
}
