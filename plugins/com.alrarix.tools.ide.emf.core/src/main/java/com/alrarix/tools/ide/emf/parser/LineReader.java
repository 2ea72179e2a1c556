package com.alrarix.tools.ide.emf.parser;

import com.google.common.collect.Lists;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.Collections;
import java.util.List;

class LineReader extends BufferedReader {

	private static class LineData implements Comparable<LineData> {
		int offset;

		int length;

		LineData(int offset, int length) {
			this.offset = offset;
			this.length = length;
		}

		public int compareTo(LineData o) {
			return offset - o.offset;
		}
	}

	private LineData dummy = new LineData(-1, -1);

	private final List<LineData> lines = Lists.newArrayList();

	private int charCount = 0;

	private boolean done;

	LineReader(Reader input) {
		super(input);
	}

	int lineOfOffset(int offset) {
		dummy.offset = offset;
		final int index = Collections.binarySearch(lines, dummy);
		// Line numbers are 1-based. With lines at offsets 0 and 10, offset 5 gives insertion point
		// 1, so line 1; offsets 10 and 12 give line 2.
		if (index >= 0) { // lucky find, offset is at BOL
			return index+1;
		}
		// not found: index is (-(insertion point) - 1), return the insertion point
		return -index - 1;

	}

	int offsetOfPosition(int line, int positionInLine) {
		LineData data = lines.get(line - 1);
		if (positionInLine < 0) {
			// a negative position counts back from the end of the line,
			// including one newline character
			positionInLine = 1 + data.length + positionInLine;
		}
		return data.offset + positionInLine;
	}

	/**
	 * While reading lines, records the offset and length of each line. A
	 * '\n' ends the line; a '\r' is counted as a terminator character but is
	 * not included in the line.
	 *
	 * {@inheritDoc}
	 */
	@Override
	public String readLine() throws IOException {
		if (done) {
			return null;
		}
		StringBuilder result = new StringBuilder(32);
		int term = 0;
		int c;
		for (c = read(); c >= 0; c = read()) {
			switch (c) {
			case '\n':
				++term;
				break;
			case '\r':
				++term;
				continue;
			default:
				result.append((char) c);
				continue;
			}
			break;
		}
		// Set only at end of input. An end of input before any char of a new line gives null.
		done = c < 0;
		if (done && result.length() == 0 && term == 0) {
			return null;
		}
		LineData line = new LineData(charCount, result.length());
		// Terminators are counted so offsets stay at raw positions; "\r\n" adds 2, and a lone '\r'
		// does not end the line.
		charCount += line.length + term;
		lines.add(line);
		return result.toString();
	}

}
