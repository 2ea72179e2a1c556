package com.alrarix.tools.utils;

import com.google.common.collect.ImmutableList;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A buffered reader that records the offset and length of each line read thru the reader
 */
public class LineReader extends BufferedReader {

	/**
	 * Contains information about the offset and length of a line read thru a reader
	 */
	public class LineData implements Comparable<LineData> {

		int offset;
		int length;
		
		LineData(int offset, int length) {
			this.offset = offset;
			this.length = length;
		}

		/**
		 * Retrieves the offset of this line from the start of the input
		 * 
		 * @return the offset of this line
		 */
		public int getOffset() {
			return offset;
		}
		
		/**
		 * Retrieves the length of this line, including its line terminator
		 * 
		 * @return the length of this line
		 */
		public int getLength() {
			return length;
		}

		/**
		 * Compares the offset of the specified {@code LineData} with the offset of this object. Allows {@code LineData}
		 * objects to be used with Java's standard binary search
		 * 
		 * @param o
		 *            - the {@code LineData} to compare
		 * @return a negative integer, zero, or a positive integer as the offset of this object is less than, equal to,
		 *         or greater than the offset of the specified object
		 */
		public int compareTo(LineData o) {
			// For non-negative offsets the subtraction cannot overflow.
			return offset - o.offset;
		}

		@Override
		public String toString() {
			StringBuilder result = new StringBuilder(16);
			result.append('(').append(offset).append(':').append(length).append(')');
			return result.toString();
		}
	}

	private final List<LineData> lines;
	private final LineData dummy;
	private int charCount;
	private LineData currentLine;
	private int prev;
	private String terminator;
	private boolean done;

	/**
	 * Creates a new buffering reader
	 * 
	 * @param input
	 *            - the reader to buffer
	 */
	public LineReader(Reader input) {
		super(input);
		lines = new ArrayList<LineData>();
		// Reused as the search key in lineOfOffset; its length is never read.
		dummy = new LineData(-1, -1);
		charCount = 0;
		currentLine = new LineData(charCount, 0);
	}

	/**
	 * Retrieves an immutable copy of the internal list of {@code LineData} containing offset and length information
	 * about each line read thru this reader
	 * 
	 * @return a list of all line data read so far thru this reader
	 */
	public List<LineData> getLines() {
		return ImmutableList.copyOf(lines);
	}

	/**
	 * Retrieves the terminating character of a line. If no line terminator has been read thru this reader, the
	 * system-specific line separator is returned. Otherwise, the line seperator used by the input is returned.
	 * 
	 * @return the terminating character of a line
	 */
	public String getTerminator() {
		return terminator != null ? terminator : System.getProperty("line.separator");
	}

	@Override
	public int read() throws IOException {
		int result = super.read();
		switch (result) {
		case '\n':
			if (terminator == null) {
				terminator = prev == '\r' ? "\r\n" : "\n";
			}
			consume(result);
			makeLine();
			break;
		default:
			consume(result);
			break;
		}
		return result;
	}

	/**
	 * Counts one char per character read. The first end of input closes the pending line even when
	 * it is empty, so input ending in a newline records a final zero-length line. Later
	 * end-of-input reads change nothing.
	 */
	private void consume(int ch) {
		if (ch >= 0) {
			++charCount;
			++currentLine.length;
			prev = ch;
		}
		else if (!done) {
			done = true;
			makeLine();
		}
	}

	@Override
	public int read(char[] cbuf, int off, int len) throws IOException {
		// Routed through read() so every char is counted. Returns -1 only when no char was read
		// before the end.
		int result = 0;
		int end = off + len;
		for (; off < end; ++off, ++result) {
			int ch = read();
			if (ch >= 0) {
				cbuf[off] = (char) ch;
			}
			else {
				if (result == 0) {
					result = -1;
				}
				break;
			}
		}
		return result;
	}

	@Override
	public String readLine() throws IOException {
		// Returns null once the end of input is reached before any char of a new line is read.
		if (done) {
			return null;
		}
		StringBuilder result = new StringBuilder(32);
		int c = read();
		if (c < 0) {
			return null;
		}
		int terminators = 0;
		loop: while (c >= 0) {
			switch (c) {
			case '\n':
				break loop;
			// Only a run of '\r' directly before the newline or the end is removed. A '\r' inside
			// the line is kept.
			case '\r':
				++terminators;
				break;
			default:
				terminators = 0;
				break;
			}
			result.append((char) c);
			c = read();
		}
		if (terminators > 0) {
			result.delete(result.length() - terminators, result.length());
		}
		return result.toString();
	}

	private void makeLine() {
		lines.add(currentLine);
		// After the end of input there is no current line; consume never touches it again because
		// done is set.
		currentLine = done ? null : new LineData(charCount, 0);
	}

	/**
	 * Retrieves the offset of the specified line relative to the start of the input
	 * 
	 * @param line
	 *            - the line number, 0 based
	 * @return the offset of the specified line
	 */
	public int getOffsetOf(int line, int positionInLine) {
		// Takes a 0-based line. A negative position counts back from one past the line's end: with
		// offset 10 and length 5, position -1 gives 15.
		LineData data = lines.get(line);
		if (positionInLine < 0) {
			positionInLine = data.length + 1 + positionInLine;
		}
		return data.offset + positionInLine;
	}

	/**
	 * Retrieves the length of the specified line, including the line terminator
	 * 
	 * @param line
	 *            - the line number
	 * @return the length of the specified line
	 */
	public int getLengthOfLine(int line) {
		LineData data = lines.get(line);
		return data.length;
	}

	/**
	 * Finds the line in which the specified offset is contained. The line terminator is considered to be part of the
	 * line
	 * 
	 * @param offset
	 *            - the offset to search for
	 * @return the line number containing the specified offset
	 */
	public int lineOfOffset(int offset) {
		// Lines are appended in offset order, so the binary search is valid. An exact line start
		// gives index + 1; otherwise the insertion point counts the lines that start before the
		// offset. Both results are 1-based: with lines at 0, 4 and 9, offsets 4 and 6 both give 2.
		// The shared dummy makes concurrent calls interfere.
		dummy.offset = offset;
		int index = Collections.binarySearch(lines, dummy);
		if (index >= 0) {
			return index + 1;
		}
		else {
			return -index - 1;
		}
	}

	/**
	 * Finds the offset of an specified position in the specified line
	 * 
	 * @param line
	 *            - the line number
	 * @param positionInLine
	 *            - the position in the line
	 * @return the offset of the specified position in the specified line
	 */
	public int offsetOfPosition(int line, int positionInLine) {
		// Takes a 1-based line, unlike getOffsetOf.
		LineData data = lines.get(line - 1);
		if (positionInLine < 0) {
			positionInLine = data.length + 1 + positionInLine;
		}
		return data.offset + positionInLine;
	}
	
}
