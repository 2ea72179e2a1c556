/*
 * Turns text lines of a memory-trace protocol into error, usage, heap-band and heap-bin events,
 * and sends them out through the inherited fireEvent. Usage, band and bin lines are fired at once.
 * Error events are held in fCurrentError and fired only when a new error line, a frame delimiter
 * or flush arrives. Backtrace lines come separately and are appended to the held error's or
 * trace's locator, or parked in pendingTrace when neither is held. Error lines for which
 * countColons reports fewer than 12 colons go through an older field layout. Both error parsers
 * share lastTimeStamp so that a reported zero timestamp reuses the last nonzero one.
 */
package com.alrarix.tools.ide.mat.internal.core.neutrino;

import com.alrarix.tools.ide.mat.core.collection.IBacktrace;
import com.alrarix.tools.ide.mat.core.collection.IMemoryBandsEvent;
import com.alrarix.tools.ide.mat.core.collection.IMemoryBinsEvent;
import com.alrarix.tools.ide.mat.core.collection.impl.Backtrace;
import com.alrarix.tools.ide.mat.core.collection.impl.BacktraceLocator;
import com.alrarix.tools.ide.mat.core.collection.impl.MemoryBandsEvent;
import com.alrarix.tools.ide.mat.core.collection.impl.MemoryBinsEvent;
import com.alrarix.tools.ide.mat.core.collection.impl.MemoryErrorEvent;
import com.alrarix.tools.ide.mat.core.collection.impl.MemoryLocatable;
import com.alrarix.tools.ide.mat.core.collection.impl.MemoryTraceEvent;
import com.alrarix.tools.ide.mat.core.collection.impl.MemoryUsageEvent;

import java.math.BigInteger;
import java.util.ArrayList;

public abstract class EventParser12 extends AEventParser {

	protected String fVersion;
	/**
	 * Trace event being assembled; backtrace lines append to its locator when no error is held,
	 * and addTraceEvent fires and clears it.
	 */
	protected MemoryTraceEvent fCurrentTrace;
	/**
	 * Error event parsed but not yet fired, so that later backtrace lines can still be attached to
	 * it.
	 */
	protected MemoryErrorEvent fCurrentError;
	/**
	 * Field 1 of the last error line; if nonzero when the error fires and the error has no
	 * backtraces, it becomes that error's single backtrace address.
	 */
	protected long extraTraceInfoForError; // store trace address for error

	protected boolean oldProtocol = false;

	/**
	 * Addresses from the most recent backtrace line that found no held error or trace; each such
	 * line replaces it rather than adding to it.
	 */
	protected IBacktrace[] pendingTrace;

	/**
	 * Last nonzero timestamp seen on an error line, substituted whenever an error line reports 0.
	 */
	private long lastTimeStamp;
	
	/**
	 * Fires current trace event and resets its state
	 */
	protected void addTraceEvent() {
		// Does nothing when no trace is held; pendingTrace is dropped together with the trace.
		if (fCurrentTrace != null) {
			fireEvent(fCurrentTrace);
			fCurrentTrace = null;
			pendingTrace = null;
		}
	}
	
	/**
	 * Fires the held error, first giving it a one-element backtrace built only from the field-1
	 * address when nothing else was attached.
	 */
	protected void addErrorEvent() {
		if (fCurrentError != null) {
			if (extraTraceInfoForError != 0 && fCurrentError.getEventLocator().getBacktraces().length == 0) {
				Backtrace[] bts = new Backtrace[1];
				bts[0] = newBacktraceElement(null, null, null, BigInteger.valueOf(extraTraceInfoForError));
				((BacktraceLocator)fCurrentError.getEventLocator()).setBacktraces(bts);
			}
			// Reset before firing so a stale address cannot attach to the next error.
			extraTraceInfoForError = 0;
			fireEvent(fCurrentError);
			fCurrentError = null;
		}		
	}
	
	/**
	 * Fires any pending error event when a frame delimiter is reached.
	 */
	protected void processEventDelimiter(String type, String line, int offset) throws EventParserException {
			addErrorEvent();
	}

	@Override
	public synchronized void flush() {
		// The error is fired before the trace, so listeners see any held error ahead of the held
		// trace.
		addErrorEvent(); // as above
		addTraceEvent();
	}
	
	/**
	 * Maps the type token to a severity (? 0, WARNING 1, ERROR 2, LEAK 3, FATAL 4) and parses the
	 * rest of the line; only one error is ever held because the previous one is fired first.
	 */
	protected void processErrorEvent(String type, String line, int offset) throws EventParserException {
		// When error is followed by a [error] without anything, fire previous error
		addErrorEvent();
		if (type.equals("ERROR")) {
			processErrorEvent(2, line, offset);
		} else if (type.equals("WARNING")) {
			processErrorEvent(1, line, offset);
		} else if (type.equals("LEAK")) {
			processErrorEvent(3, line, offset);
		} else if (type.equals("FATAL")) {
			processErrorEvent(4, line, offset);
		} else if (type.equals("?")) {
			// errors of unknown severity
			processErrorEvent(0, line, offset);
		} else {
			// The previous error has already been fired by this point, so an unknown type loses
			// nothing that was pending.
			throwParserException(line, "unkown error format");
		}
	}
	
	protected void processBacktrace(String type, String line, int offset ) throws EventParserException
	{
		Backtrace[] backtraces = parseAddresses(line, offset);
		BacktraceLocator locator = null;
		// A held error takes precedence over a held trace; only a held trace accepts @ lines.
		if (fCurrentError != null && type == "BT") {
			locator = (BacktraceLocator) fCurrentError.getEventLocator();
		} else if (fCurrentTrace != null && (type == "@" || type == "BT")) {
			locator = (BacktraceLocator) fCurrentTrace.getEventLocator();
		} 
		IBacktrace[] newBts = null;
		if (locator != null) {
			IBacktrace[] bts = locator.getBacktraces();
			if (bts == null) {
				bts = NO_BACKTRACES;
			}
			// New addresses are appended after the existing ones, with null treated as empty; e.g.
			// 2 existing plus 3 parsed gives a 5-element array.
			newBts = new IBacktrace[bts.length + backtraces.length];
			System.arraycopy(bts, 0, newBts, 0, bts.length);
			System.arraycopy(backtraces, 0, newBts, bts.length, backtraces.length);
			locator.setBacktraces(newBts);
		} else {
			// trace without an outstanding error or trace 
			// put that in pending
			pendingTrace = backtraces;
		}
	}
	
	/**
	 * Parses the 12-colon layout
	 * what:traceAddr:pointer:allocType:size:?:cpu:pid:tid:timestamp:[addrs]:state:description.
	 * Field 5 is read but ignored. The resulting event is held, not fired.
	 */
	protected void processErrorEvent(int severity, String line, int offset) throws EventParserException {
		int colCount = countColons(line, offset);
		if (colCount < 12) {
			processOldErrorEvent(severity, line, offset, colCount);
			return;
		}
		String what = null;
		BigInteger pointer = BigInteger.ZERO;
		char allocation_type = 0;
		long allocation_size = 0;
		int cpu = 0; 
		long pid = 0;
		int tid = 0;
		long timestamp = 0;
		Backtrace[] ptrBacktraces = null; 
		char allocation_state = 0;
		String desc = null;
		int index = offset;
		// Each pass takes the text from index up to the next colon as field i, then moves index
		// past that colon; at most 15 fields are read.
		for (int i = 0; i < 15 && index < line.length(); i++, index = offset + 1) {
			offset = line.indexOf(':', index);
			if (offset != -1) {
				switch (i) {
					case 0: what = line.substring(index, offset); break;
					case 1: 
						extraTraceInfoForError = EventParserUtil.decodeLong(line, index, offset);
						break;
					case 2: 
					{
						long ptr = EventParserUtil.decodeLong(line, index, offset);
						pointer = BigInteger.valueOf(ptr);
						break;
					}
					case 3: allocation_type = line.charAt(index); break;
					case 4: allocation_size = EventParserUtil.parseInt(line, index, offset, 10); break;
					case 6: cpu = EventParserUtil.decodeInt(line, index, offset); break;
					case 7: pid = EventParserUtil.parseLong(line, index, offset, 10); break;
					case 8: tid = EventParserUtil.parseInt(line, index, offset, 10); break;
					case 9: 
						timestamp = EventParserUtil.decodeLong(line, index, offset); 
						if (timestamp == 0) {
							// If 0 was reported, use the time stamp from the previous memory packet
							timestamp = lastTimeStamp;
						} else {
							lastTimeStamp = timestamp;
						}
						break;
					// Field 10 is a bracketed list that may itself contain colons, so offset jumps
					// to the character after ']' and the next field starts past the "]:" pair;
					// e.g. "[0x1:0x2]:A:..." leaves field 11 at "A".
					case 10: 
						ptrBacktraces = parseAddresses(line, index); 
						int end = line.indexOf(']',index); 
						if (end != -1) {
							end++;
							offset = end;
						}
						break;
					case 11: allocation_state = line.charAt(index); break;
					// The description takes the rest of the line, colons included, and setting
					// offset to the length ends the loop.
					case 12: desc = line.substring(index); offset = line.length(); break;
					default:
						break;
				}
			} else {
				// With no colon left, the remaining text becomes the description and the loop ends
				// because index passes the end.
				offset = line.length();
				desc = line.substring(index);
			}
		}
		int type = convertToOperationType(allocation_type);
		// A leak without a description gets one built from the size, e.g. "memory leak of size
		// 64".
		if (desc == null && severity == 3) {
			desc = "memory leak of size " + allocation_size;
		}
		// Two locators: allocLocator holds the operation type name, the pointer and the field-10
		// addresses, while locator holds the error kind and pointer and starts with no backtraces.
		BacktraceLocator allocLocator = new BacktraceLocator(MemoryLocatable.operationTypeToString(type),pointer, ptrBacktraces);
		BacktraceLocator locator = new BacktraceLocator(what, pointer, null);
		MemoryErrorEvent event = new MemoryErrorEvent(0, timestamp, pid, tid, cpu, severity, convertToOperationState(allocation_state), type, desc, locator, allocLocator);
		fCurrentError = event;
	}
	
	/**
	 * Handles shorter layouts. cpu defaults to 1 and pid and tid default to curPid and curTid,
	 * because some layouts omit those fields. Size is never read here, so leaks get no size-based
	 * description.
	 */
	private void processOldErrorEvent(int severity, String line, int offset, int cols) throws EventParserException {
		String what = null;
		BigInteger pointer = BigInteger.ZERO;
		char allocation_type = 0;
		int cpu = 1; // default to cpu 1 for old style logs
		long pid = curPid;
		int tid = curTid;
		long timestamp = 0;
		Backtrace[] ptrBacktraces = null; 
		char allocation_state = 0;
		String desc = null;
		int index = offset;
		for (int i = 0; i < 15 && index < line.length(); i++, index = offset + 1) {
			offset = line.indexOf(':', index);
			if (offset != -1) {
				switch (i) {
					case 0: what = line.substring(index, offset); break;
					case 1: 
						extraTraceInfoForError = EventParserUtil.decodeLong(line, index, offset);
						break;
					case 2: 
					{
						long ptr = EventParserUtil.decodeLong(line, index, offset);
						pointer = BigInteger.valueOf(ptr);
						break;
					}
					case 3: allocation_type = line.charAt(index); break;
					case 5: 
						// With fewer than 10 colons, i jumps from 5 to 9 and the loop increment
						// makes it 10, so the field after field 5 is read as the trace address and
						// cpu, pid, tid and timestamp keep their defaults.
						if (cols < 10) {
							i += 4;
						}
						break;
					case 6: cpu = EventParserUtil.decodeInt(line, index, offset); break;
					case 7: pid = EventParserUtil.parseLong(line, index, offset, 10); break;
					case 8: tid = EventParserUtil.parseInt(line, index, offset, 10); break;
					case 9: 
						timestamp = EventParserUtil.decodeLong(line, index, offset); 
						if (timestamp == 0) {
							// If 0 was reported, use the time stamp from the previous memory packet
							timestamp = lastTimeStamp;
						} else {
							lastTimeStamp = timestamp;
						}
						// With exactly 10 colons, i becomes 11 and the loop makes it 12, so the
						// next field is taken as the description and both trace address and state
						// are skipped.
						if (cols == 10) {
							// old style log.  Error event without backtrace
							i = 11;
						}
						break;
					case 10: 
						// In this layout field 10 is one bare address rather than a bracketed
						// list, so it yields exactly one backtrace with no library, function or
						// base.
						long traceAddress = EventParserUtil.decodeLong(line, index, offset);
						Backtrace[] bts = new Backtrace[1];
						bts[0] = newBacktraceElement(null,  null, null, BigInteger.valueOf(traceAddress));
						ptrBacktraces = bts;
						break;
					case 11: allocation_state = line.charAt(index); break;
					case 12: desc = line.substring(index); offset = line.length(); break;
					default:
						break;
				}
			} else {
				offset = line.length();
				desc = line.substring(index);
			}
		}
		int type = convertToOperationType(allocation_type);
		BacktraceLocator allocLocator = new BacktraceLocator(MemoryLocatable.operationTypeToString(type),pointer, ptrBacktraces);
		BacktraceLocator locator = new BacktraceLocator(what, pointer, null);
		MemoryErrorEvent event = new MemoryErrorEvent(0, timestamp, pid, tid, cpu, severity, convertToOperationState(allocation_state), type, desc, locator, allocLocator);
		fCurrentError = event;
	}
	

	/**
	 * Processes a usage event 
	 * @param line
	 * @param offset
	 */
	protected void processUsage(String line, int offset) {
		
		// Fields are overhead:used:free:pid with an optional trailing timestamp; e.g.
		// "10:20:30:42:1a" sets pid 42 from the colon-ended field and decodes the timestamp from
		// "1a". A -1 pid marks that no pid has been parsed yet.
		long overheadmem = 0, usemem = 0, freemem = 0, pid = -1, timestamp = 0;
		int index = offset;
		for (int i = 0; i < 5; i++) {
			offset = line.indexOf(':', index);
			if (offset != -1) {
				switch (i)
				{
				case 0: overheadmem = EventParserUtil.parseLong(line, index, offset, 10); break;
				case 1: usemem = EventParserUtil.parseLong(line, index, offset, 10); break;
				case 2: freemem = EventParserUtil.parseLong(line, index, offset, 10);  break;
				case 3: pid = EventParserUtil.parseLong(line, index, offset, 10); break;
				default:
					break;
				}
			} else if (offset < line.length()) {
				offset = line.length();
				// The last field without a trailing colon is the pid if none has been read yet,
				// otherwise the timestamp.
				if (pid == -1) {
					pid = EventParserUtil.parseLong(line, index, offset, 10);
				} else {
					timestamp = EventParserUtil.decodeLong(line, index, offset);				
				}
			}
			index = ++offset;
		}
		MemoryUsageEvent event = new MemoryUsageEvent(0, timestamp, pid, overheadmem, usemem, freemem);
		fireEvent(event);
	}
	
	/**
	 * Process heap bands information in the form
	 * 10:1:0]1:0:0]:1075:1 
	 * @param line
	 * @param offset
	 */
	protected void processBands(String line, int offset ) {
		// Builds one Band per '[' in the line, then reads pid and an optional timestamp after
		// "]:"; e.g. trailer "]:1075:1" gives pid 1075 and a timestamp decoded from "1".
		ArrayList list = new ArrayList<>();
		long pid = -1, timestamp = 0;
		while ((offset = line.indexOf('[', offset)) != -1) {
			offset++;
			IMemoryBandsEvent.Band band = processBand(line, offset);
			list.add(band);
		}
		// The while loop leaves offset at -1, and String.indexOf treats a negative start as 0, so
		// this finds the first "]:" in the whole line.
		offset = line.indexOf("]:", offset);
		if (offset != -1) {
			offset += 2;
			int ts = line.indexOf(':', offset);
			if (ts != -1) {
				pid = EventParserUtil.parseLong(line, offset, ts, 10);
				++ts;
				timestamp = EventParserUtil.decodeLong(line, ts, line.length());
			} else {
				// Without a second colon, the whole trailer is the pid and the timestamp stays 0.
				pid = EventParserUtil.parseLong(line, offset, line.length(), 10);
			}
		}
		IMemoryBandsEvent.Band[] bands = new IMemoryBandsEvent.Band[list.size()];
		list.toArray(bands);
		MemoryBandsEvent event = new MemoryBandsEvent(0,  timestamp, pid, bands);
		fireEvent(event);
	}
	
	

	/**
	 * Process a heap band information 
	 * 1:0:0]
	 * @param line
	 * @param offset
	 * @return the parsed band
	 */
	protected IMemoryBandsEvent.Band processBand(String line, int offset) {
		long size = 0;
		long totalBlocks = 0;
		long freeBlocks = 0;
		int index = offset;
		char sep = ':';
		IMemoryBandsEvent.Band band = new IMemoryBandsEvent.Band();
		// The separator switches from ':' to ']' after the second field, so "1:0:0]" gives size 1,
		// total blocks 0 and free blocks 0, and the third value stops at the bracket.
		for (int i = 0; i < 3; i++) {
			offset = line.indexOf(sep, index);
			if (offset != -1) {
				switch (i) {
					case 0: size = EventParserUtil.parseLong(line, index, offset, 10); break;
					case 1: totalBlocks = EventParserUtil.parseLong(line, index, offset, 10); sep = ']'; break;
					case 2: freeBlocks = EventParserUtil.parseLong(line, index, offset, 10); break;
				}
			}
			index = ++offset;
		}
		band.size = size;
		band.totalBlocks = totalBlocks;
		band.freesBlocks = freeBlocks;
		return band;
	}
	
	/**
	 * Process heap bins information in the form
	 * ...0:5:0]
	 * @param line
	 * @param offset
	 */
	protected void processBins(String line, int offset) {
		// Same structure as processBands: one Bin per '[', then pid and optional timestamp read
		// from the first "]:" in the line, since offset is -1 after the loop.
		ArrayList list = new ArrayList<>();
		long pid = -1, timestamp = 0;
	
		while ((offset = line.indexOf('[', offset)) != -1) {
			offset++;
			IMemoryBinsEvent.Bin bin = processBin(line, offset);
			list.add(bin);
		}
		offset = line.indexOf("]:", offset);
		if (offset != -1) {
			offset += 2;
			int ts = line.indexOf(':', offset);
			if (ts != -1) {
				pid = EventParserUtil.parseLong(line, offset, ts, 10);
				++ts;
				timestamp = EventParserUtil.decodeLong(line, ts, line.length());
			} else {
				pid = EventParserUtil.parseLong(line, offset, line.length(), 10);
			}
		}
		IMemoryBinsEvent.Bin[] bins = new IMemoryBinsEvent.Bin[list.size()];
		list.toArray(bins);
		MemoryBinsEvent event = new MemoryBinsEvent(0,  timestamp, pid, bins);
		fireEvent(event);
	}

	/**
	 * Process a heap Bin information 
	 * 1:5:0]
	 * @param line
	 * @param offset
	 * @return the parsed bin
	 */
	protected IMemoryBinsEvent.Bin processBin(String line, int offset) {
		long size = 0;
		long nAllocated = 0;
		long nFree = 0;
		int index = offset;
		char sep = ':';
		IMemoryBinsEvent.Bin bin = new IMemoryBinsEvent.Bin();
		// As in processBand, the third field ends at ']'; e.g. "1:5:0]" gives size 1, 5 allocated
		// and 0 free.
		for (int i = 0; i < 3; i++) {
			offset = line.indexOf(sep, index);
			if (offset != -1) {
				switch (i) {
					case 0: size = EventParserUtil.parseLong(line, index, offset, 10); break;
					case 1: nAllocated = EventParserUtil.parseLong(line, index, offset, 10); sep = ']'; break;
					case 2: nFree = EventParserUtil.parseLong(line, index, offset, 10); break;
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
	 * Parses a string in the format of  <code>(....) [ 0xd6820 ] </code>
	 * where the first section (which is optional) contains the binary info and symbol.  The 
	 * second portion is the list of addresses for the backtrace lines.
	 * 
	 * @param line the line in format <code>(....) [ 0xd6820 ]</code>
	 * @param offset the start index of the address
	 * @return an array of backtrace elements, one per address
	 */
	protected Backtrace[] parseAddresses(String line, int offset) throws EventParserException {
		int index, off = offset;
		String dllName = null;
		BigInteger base = null;
		String function = null;
		
		// The optional parenthesised part yields library name and base from its first two
		// colon-ended fields; text up to ')' becomes the function once no further colon is found.
		int dllInfoStart = line.indexOf('(', offset);
		if (dllInfoStart != -1) {
			int dllInfoEnd = line.indexOf(')', dllInfoStart);
			if (dllInfoEnd == -1) {
				throwParserException(line, "Missing closing )");
			}
			
			int infoIndex = dllInfoStart + 1;
			for (index = 0; index < 3; index++, infoIndex = offset + 1) {
				offset = line.indexOf(':', infoIndex);
				if (offset == -1) {
					function = line.substring(infoIndex, dllInfoEnd);
					break;
				}
				
				switch (index) {
					case 0:	dllName = line.substring(infoIndex, offset); break;
					case 1: 
					{
						long baseValue = EventParserUtil.decodeLong(line, infoIndex, offset);
						base = BigInteger.valueOf(baseValue);
						break;
					}
					case 2: function = line.substring(infoIndex, offset); break;
				}
			}
		}
		
		// The parenthesis parse moved offset, so the bracket search restarts from the caller's
		// start position.
		offset = off;
		int addrStart = line.indexOf('[', offset);
		if (addrStart == -1) {
			throwParserException(line, "Missing address [");
		}
		
		int addrEnd = line.indexOf(']', addrStart);
		// Also catches a missing ']' (index -1), which is always below addrStart.
		if (addrEnd < addrStart) {
			throwParserException(line, "Missing address ]");
		}
		
		BigInteger[] addresses = NO_ADDRESSES;
		// Each colon-separated value before ']' is decoded, and the array grows by one per value;
		// "[0x10:0x20]" gives two addresses, and "[]" gives none.
		for (index = 0, addrStart++; addrStart < addrEnd; index++, addrStart = offset + 1) {
			offset = line.indexOf(':', addrStart);
			if (offset == -1 || offset >= addrEnd) {
				offset = addrEnd;
			}

			try {
				long addr = EventParserUtil.decodeLong(line, addrStart, offset);
				BigInteger[] dest = new BigInteger[index + 1];
				System.arraycopy(addresses, 0, dest, 0, index);
				dest[index] = BigInteger.valueOf(addr);
				addresses = dest;
			} catch (NumberFormatException nfe) {
				// Malformed addresses are reported as parser exceptions rather than escaping as
				// NumberFormatException.
				throwParserException(line, nfe);
			}
		}
		// One Backtrace per address, all sharing the same library name, function and base parsed
		// from the parenthesised part.
		Backtrace[] bts = new Backtrace[addresses.length];
		
		for (int i = 0; i < bts.length; i++) {
			BigInteger pc = addresses[i];
			bts[i] = newBacktraceElement(dllName, function, base, pc);
		}
		return bts;
	}
	
}
