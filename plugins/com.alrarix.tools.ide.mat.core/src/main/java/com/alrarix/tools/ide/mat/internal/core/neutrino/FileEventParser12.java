/*
 * Reads a text trace one line at a time and routes each line to a handler by trying a series of
 * inherited classifiers in turn, where the first non-null result decides the handler. Stream START
 * lines set fVersion and fire a MemoryEvent with a process id. Trace lines build a
 * MemoryTraceEvent from seven whitespace-separated fields and store it in fCurrentTrace rather
 * than firing it. Number and token errors from any handler are turned into parser exceptions.
 * processFile opens a file and delegates to processReader, which calls flush once the input ends.
 */
package com.alrarix.tools.ide.mat.internal.core.neutrino;

import com.alrarix.tools.ide.mat.core.collection.impl.BacktraceLocator;
import com.alrarix.tools.ide.mat.core.collection.impl.MemoryEvent;
import com.alrarix.tools.ide.mat.core.collection.impl.MemoryTraceEvent;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.math.BigInteger;
import java.util.NoSuchElementException;

public class FileEventParser12 extends EventParser12 {

	@Override
	public void processCurrentLine(final String line, final int offset0) throws EventParserException {
			String type;
			int index;
			try {
			type = getStreamInfo(line, offset0);
			if (type != null) {
				// The payload starts at the first non-blank character after the type token.
				index = nextNonWhitespaceOffset(line, offset0 + type.length());
				if (index == offset0) {
					// Error
					throwParserException(-1, -1, line, "missing event type");
					}
				processStreamInfo(type, line, index);
				}
			else {
				type = getTraceEvent(line, offset0);
				if (type != null) {
					index = nextNonWhitespaceOffset(line, offset0 + type.length());
					if (index == offset0) {
						// Error
						throwParserException(-1, -1, line, "missing event type");
						}
					processTraceEvent(type, line, index);
					}
				else {
					type = getEventDelimiter(line, offset0);
					if (type != null) {
						processEventDelimiter(type, line, offset0 + type.length());
					}
				else {
					type = getErrorEvent(line, offset0);
					if (type != null) {
						// Error lines are split at the first colon after offset0, so the payload
						// passed on starts just past that colon.
						index = line.indexOf(':', offset0);
						if (index < 0) {
							// Error
							throwParserException(-1, -1, line, "missing event type");
							}
						processErrorEvent(type, line, index + 1);
						}
					else {
						type = getBacktrace(line, offset0);
						if (type != null) {
							index = nextNonWhitespaceOffset(line, offset0 + type.length());
							if (index < 0) {
								index++;
								}
							processBacktrace(type, line, index);
							}
						else {
							type = getBands(line, offset0);
							if (type != null) {
								// Bands, bins and usage lines look for the colon only after the
								// type token. Each handler gets only the line and the position
								// after the colon, not the type.
								index = line.indexOf(':', offset0 + type.length());
								if (index < 0) {
									// Error
									throwParserException(-1, -1, line, "missing event type");
									}
								processBands(line, index + 1);
								}
							else {
								type = getBins(line, offset0);
								if (type != null) {
									index = line.indexOf(':', offset0 + type.length());
									if (index < 0) {
										// Error
										throwParserException(-1, -1, line, "missing event type");
										}
									processBins(line, index + 1);
									}
								else {
									type = getUsage(line, offset0);
									if (type != null) {
										index = line.indexOf(':', offset0 + type.length());
										if (index < 0) {
											// Error
											throwParserException(-1, -1, line, "missing event type");
											}
										processUsage(line, index + 1);
										}
									}
								}
							}
						}
					}
				}
			}
			}
		catch (NumberFormatException e) {
			throwParserException(line, e);
			}
		catch (NoSuchElementException e) {
			throwParserException(line, e);
			}
		}

	private void processStreamInfo(String type, String line, int offset) throws EventParserException {
		// Only START is handled, and any other stream info is ignored. The extra increment skips
		// one separator after the keyword. For a payload "START v3 1234", fVersion becomes "v3"
		// and pid becomes 1234.
		if (line.regionMatches(offset, "START", 0, "START".length())) {
			offset += "START".length();
			offset++;
			int space = nextWhitespaceOffset(line, offset);
			if (space != -1) {
				fVersion = line.substring(offset, space);
				}

			offset = nextNonWhitespaceOffset(line, space);
			long pid = EventParserUtil.decodeLong(line, offset, line.length());
			// The event is stamped with the current wall-clock time, not a time taken from the
			// trace.
			MemoryEvent event = new MemoryEvent(0, System.currentTimeMillis(), pid);
			fireEvent(event);
			}
		}

	private void processTraceEvent(String type, String line, int offset) throws EventParserException {
		// addTraceEvent runs before the type is checked, so it also runs for lines that go on to
		// fail as unknown.
		addTraceEvent();

		// Maps each symbol to an operation code: + gives 1, - gives 3, < gives 5 and > gives 4.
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
	 * Fields come in a fixed order: pointer, requested size, allocated size, pid, tid, cpu,
	 * timestamp. For "0x7f 16 24 100 2 0 12345" this gives pointer 127, sizes 16 and 24, pid 100,
	 * tid 2, cpu 0 and timestamp 12345.
	 */
	private void processTraceEvent(int type, String line, int offset) throws EventParserException {
		BigInteger pointer = null;
		int requestedSize = -1;
		int allocatedSize = -1;
		long pid = -1;
		int tid = -1;
		int cpu = 0;
		long timestamp = 0;
		int offset0;
		int i = 0;

		// walk the line, each item is separated by white space.
		// So, get the current offset and walk to the white space.
		offset0 = offset;
		// Every field must be present. If a field's range starts at the end of the line, the parse
		// call throws NumberFormatException, and processCurrentLine reports it.
		while (i < 7) {
			offset = nextWhitespaceOffset(line, offset0);
			if (offset != -1) {
				switch (i) {
					case 0:
						// The pointer and timestamp use decodeLong, so they may carry a hex or
						// octal prefix, while the other fields are plain decimal.
						long p = EventParserUtil.decodeLong(line, offset0, offset);
						pointer = BigInteger.valueOf(p);
						break;
					case 1:
						requestedSize = EventParserUtil.parseInt(line, offset0, offset, 10);
						break;
					case 2:
						allocatedSize = EventParserUtil.parseInt(line, offset0, offset, 10);
						break;
					case 3:
						pid = EventParserUtil.parseLong(line, offset0, offset, 10);
						break;
					case 4:
						tid = EventParserUtil.parseInt(line, offset0, offset, 10);
						break;
					case 5:
						cpu = EventParserUtil.parseInt(line, offset0, offset, 10);
						break;
					case 6:
						timestamp = EventParserUtil.decodeLong(line, offset0, offset);
						break;
					}
				}
			else if (offset < line.length()) {
				offset = line.length();
				timestamp = EventParserUtil.decodeLong(line, offset0, offset);
				}
			i++;
			//Check for carriage return and ignore white spaces
			offset0 = nextNonWhitespaceOffset(line, offset);
		}

		BacktraceLocator locator = new BacktraceLocator(MemoryTraceEvent.operationTypeToString(type), pointer, null);
		MemoryTraceEvent event = new MemoryTraceEvent(0, timestamp, pid, tid, cpu, type, requestedSize, allocatedSize, 0, locator);
		// The event is kept in fCurrentTrace instead of being fired here.
		fCurrentTrace = event;
		}

	/**
	 * Returns line.length() when no whitespace follows, so the last token ends at the end of the
	 * line.
	 */
	private int nextWhitespaceOffset(String line, int offset) {
		while (offset < line.length()) {
			char c = line.charAt(offset);
			if (Character.isWhitespace(c)) {
				break;
				}
			offset++;
			}
		return offset;
		}

	private int nextNonWhitespaceOffset(String line, int offset) {
		while (offset < line.length()) {
			char c = line.charAt(offset);
			if (! Character.isWhitespace(c)) {
				break;
				}
			offset++;
			}

		return offset;
		}

	/**
	 * Process a reader stream until it is exhausted.  The caller must take
	 * care of closing the stream itself.
	 * @param stream
	 */
	public void processReader(Reader stream) throws IOException, EventParserException {
		// Each line is parsed from offset 0. A parser exception stops the loop, but flush still
		// runs.
		BufferedReader br = new BufferedReader(stream);
		try {
			String line = null;
			while ((line = br.readLine()) != null) {
				processCurrentLine(line, 0);
				}
			}
		finally {
			flush();
			}
		}

	@Override
	public  void processFile( final String file ) throws IOException, EventParserException {
		// FileReader decodes with the platform default charset. The reader is closed here because
		// processReader leaves closing to its caller.
		Reader fileReader = new  FileReader(file);
		try {
				processReader(fileReader);
			}
		finally {
			fileReader.close();
			}
		}
	}
