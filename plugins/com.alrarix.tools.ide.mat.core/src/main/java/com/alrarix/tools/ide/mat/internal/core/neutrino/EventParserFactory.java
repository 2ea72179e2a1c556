package com.alrarix.tools.ide.mat.internal.core.neutrino;

import com.alrarix.tools.ide.mat.core.collection.DataCollectionException;

public class EventParserFactory {

	public static final String VERSION_12 = "1.2";
	public static final String VERSION_11 = "1.1";

	private static final String STREAM_INFO = "=";
	private static final String STREAM_START = "START";
	private static final char SEPARATOR_CHAR = ':';
	private static final String EVENT_BEGIN = "STARTEV";
	private static final String BANDS = "BANDS";
	private static final String BINS = "BINS";
	private static final String USAGE = "USAGE";

	/**
	 * Markers are tried in order and the first version found wins. An unrecognised version or a
	 * parse exception yields null, while a line with no marker gets the 1.2 parser.
	 */
	public static AEventParser newEventParser(String line, int offset) {
		try {
			String version = processStreamInfo(line, offset);
			if (version == null) {
				version = processEventDelimiter(line, offset);
			}
			if (version == null) {
				version = processBins(line, offset);
			}
			if (version == null) {
				version = processBands(line, offset);
			}
			if (version == null) {
				version = processUsage(line, offset);
			}
			if (version != null) {
				if (version.equals(VERSION_12)) {
					return new QConnEventParser12();
				}
				if (version.equals(VERSION_11)) {
					return new QConnEventParser11();
				}
				return null;
			}
		} catch (EventParserException | DataCollectionException e) {
			return null;
		}
		// no version information found: default to the 1.2 parser
		return new QConnEventParser12();
	}

	/**
	 * Determines whether this is an event delimiter or not.
	 * <p>
	 * Event delimiting string begins with {@value #EVENT_BEGIN} followed by a
	 * blank and the version, which ends at the next blank.
	 * <p>
	 * 
	 * @return protocol version number or <code>null</code> if it is not the
	 *         event delimiter string
	 */
	private static String processEventDelimiter(String line, int offset) {
		String version = null;
		if (line.regionMatches(offset, EVENT_BEGIN, 0, EVENT_BEGIN.length())) {
			offset += EVENT_BEGIN.length();
			// Exactly one character after STARTEV is skipped, and the version runs to the next
			// blank. For example "STARTEV 1.1 x" gives "1.1". With no later blank the result is
			// null.
			offset++; // skip blank separator
			int colon = line.indexOf(' ', offset);
			if (colon != -1) {
				version = line.substring(offset, colon);
			}
		}
		return version;
	}

	/**
	 * Determines whether this is start of stream or not. The line at
	 * <i>offset</i> must begin with "<code>=</code>" followed by one character
	 * and {@value #STREAM_START}.
	 * 
	 * @return protocol version or <code>null</code> when it isn't the start of a stream
	 * @throws EventParserException
	 * @throws DataCollectionException 
	 */
	private static String processStreamInfo(String line, int offset) throws EventParserException,
			DataCollectionException {
		String version = null;
		if (line.startsWith(STREAM_INFO, offset)) {
			// Steps over '=' and exactly one following character. For example "= START 1.2:..."
			// finds START at index 2, and the version runs from index 8 to the colon.
			offset += STREAM_INFO.length() + 1; // equals sign and white space
			if (line.regionMatches(offset, STREAM_START, 0, STREAM_START.length())) {
				offset += STREAM_START.length();
				offset++; // separator
				int colon = line.indexOf(SEPARATOR_CHAR, offset);
				if (colon != -1) {
					version = line.substring(offset, colon);
				}
			}
		}
		return version;
	}
	
	private static String processBands(String line, int offset) {
		// Heap dump lines exist only in the 1.2 protocol, so they imply that version.
		if (line.regionMatches(offset, BANDS, 0, BANDS.length())) {
			return VERSION_12;
		}
		return null;
	}
	
	private static String processBins(String line, int offset) {
		if (line.regionMatches(offset, BINS, 0, BINS.length())) {
			return VERSION_12;
		}
		return null;
	}
	
	private static String processUsage(String line, int offset) {
		if (line.regionMatches(offset, USAGE, 0, USAGE.length())) {
			return VERSION_12;
		}
		return null;
	}
	

}
