/*
 * Reads a program's embedded usage text and name=value info from named sections of an ELF
 * executable. The constructor loads the "QNX_usage" and "QNX_info" sections into strings, using an
 * empty string when a section is absent, and then disposes the reader. getUseMessage selects the
 * usage block for the file's base name and substitutes "%C" with that name. parseInfo splits the
 * info text into pairs once and caches them for getUseInfo and getAllUseInfo.
 */
package com.alrarix.tools.ide.builder.core.utils;

import java.io.File;
import java.io.IOException;
import java.util.StringTokenizer;
import java.util.Vector;

import org.eclipse.cdt.utils.elf.Elf;
import org.eclipse.cdt.utils.elf.Elf.Section;

public class QNXUse {

	public static final String INFO_NAME = "NAME";
	public static final String INFO_DESCRIPTION = "DESCRIPTION";
	public static final String INFO_DATE = "DATE";

	public static final String INFO_STATE = "STATE";
	public static final String INFO_HOST = "HOST";
	public static final String INFO_USER = "USER";
	public static final String INFO_ID = "ID";
	public static final String INFO_VENDOR = "VENDOR";

	public class InfoPair {
		public final String name;
		public final String value;

		public InfoPair(String n, String v) {
			name = n;
			value = v;
		}

		@Override
		public String toString() {
			return name + " = " + value;
		}
	}

	/**
	 * The constructor sets filename, rawUseage and rawInfo; infoPairs stays null until parseInfo
	 * first runs.
	 */
	String filename = null;
	String rawUseage = null;
	String rawInfo = null;
	InfoPair[] infoPairs = null;

	/**
	 * Compares each section's toString with the name, exactly and case-sensitively, and returns
	 * the first match or null.
	 */
	private Section getSection(Section sections[], String name)
			throws IOException {
		for (int i = 0; i < sections.length; i++) {
			if (sections[i].toString().compareTo(name) == 0)
				return sections[i];
		}
		return null;
	}

	public QNXUse(String filename) throws IOException {
		Section section;

		this.filename = filename;
		Elf elf = new Elf(filename);
		// Section loading happens inside try so that dispose in finally releases the file even
		// when a read throws.
		try {
		Section[] sections = elf.getSections();

		// Get the useage message
		section = getSection(sections, "QNX_usage");
		if (section != null) {
			rawUseage = new String(section.loadSectionData());
		} else {
			rawUseage = "";
		}

		// Get QNX_info
		section = getSection(sections, "QNX_info");
		if (section != null) {
			rawInfo = new String(section.loadSectionData());
		} else {
			rawInfo = "";
		}
		} finally {
			// release the underlying file
			elf.dispose();
		}
	}

	/**
	 * Blocks start with a header line "%-name". For "%-ls\nA\n%-cp\nB" and name "ls", start is 4
	 * (the header's newline) and end is 6 (just before the next "%"), giving "\nA". A zero start
	 * means no header matched, so the whole text is returned.
	 */
	protected String getSubUsage(String full, String name) {
		int start = 0;
		int end = 0;

		for (int i = 0; i < full.length(); i++) {
			if (full.charAt(i) == '%') {
				if (full.charAt(i + 1) == '-') {
					if (start == 0) {
						int eol = full.indexOf('\n', i + 2);
						String temp = full.substring(i + 2, eol);
						if (temp.compareTo(name) == 0) {
							start = eol;
						}
					} else if (end == 0) {
						end = i - 1;
					}
				}
			}
		}
		if (end == 0)
			end = full.length();
		if (start == 0) {
			return full;
		} else {
			return full.substring(start, end);
		}
	}

	public String getUseMessage() {
		int j;
		if (rawUseage != null) {
			File file = new File(filename);
			String usage = getSubUsage(rawUseage, file.getName());
			StringBuffer buffer = new StringBuffer(usage);
			for (j = 0; j < buffer.length(); j++) {
				// Each "%C" pair becomes the file's base name, and the scan continues after the
				// inserted text.
				if ((buffer.charAt(j) == '%') && (buffer.charAt(j + 1) == 'C')) {
					buffer.replace(j, j + 2, file.getName());
				}
			}
			return buffer.toString();
		}
		return new String("");
	}

	/**
	 * Each line is split at its first '=', so "ID=a=b" gives name "ID" and value "a=b". Lines
	 * without '=' are skipped. This method always returns true.
	 */
	protected boolean parseInfo() {
		int i, equals;

		if (infoPairs != null)
			return true;

		Vector v = new Vector(16);
		StringTokenizer topTok = new StringTokenizer(rawInfo, "\n");
		while (topTok.hasMoreTokens()) {
			StringBuffer buffer = new StringBuffer(topTok.nextToken());
			equals = -1;
			for (i = 0; i < buffer.length(); i++) {
				if (buffer.charAt(i) == '=') {
					equals = i;
					break;
				}
			}
			if (equals != -1) {
				String name = buffer.substring(0, equals);
				String value = buffer.substring(equals + 1);
				v.add(new InfoPair(name, value));
			}
		}
		infoPairs = (InfoPair[]) v.toArray(new InfoPair[0]);
		return true;
	}

	/**
	 * The first pair with an exactly matching name wins when names repeat; a missing key yields
	 * "".
	 */
	public String getUseInfo(String key) {
		if (parseInfo()) {
			for (int i = 0; i < infoPairs.length; i++) {
				if (infoPairs[i].name.compareTo(key) == 0)
					return infoPairs[i].value;
			}
			return "";
		}
		return "";
	}

	public InfoPair[] getAllUseInfo() {
		if (parseInfo()) {
			return infoPairs;
		} else {
			return new InfoPair[0];
		}
	}

	public static void main(String args[]) {
		try {
			QNXUse use;

			use = new QNXUse("/usr/photon/bin/pterm");
			System.err.println(use.getUseMessage());
			QNXUse.InfoPair[] pairs = use.getAllUseInfo();
			for (int i = 0; i < pairs.length; i++) {
				System.err.println(pairs[i].toString());
			}
			return;
		} catch (java.io.IOException e) {
			return;
		}
	}
}
