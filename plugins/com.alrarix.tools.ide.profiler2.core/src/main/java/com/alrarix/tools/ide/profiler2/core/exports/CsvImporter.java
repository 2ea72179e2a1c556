/*
 * Parses comma-separated records from a character stream, one logical record per readLine call,
 * undoing the quoting that CsvExporter applies. A quoted field may span several physical lines,
 * and the parser then keeps reading lines into the same field.
 */
package com.alrarix.tools.ide.profiler2.core.exports;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class CsvImporter {
	private BufferedReader reader;

	private String lineSep;

	public CsvImporter(InputStream st) {
		reader = new BufferedReader(new InputStreamReader(st));
		// getting platform dependant line separator
		lineSep = System.getProperty("line.separator"); //$NON-NLS-1$
	}

	public List readLine() throws IOException {
		ArrayList res = new ArrayList();
		StringBuffer curField = new StringBuffer();
		// The state survives across physical lines within one call. For example, "a""b",c gives
		// the fields a"b and c.
		int state = 0;// 0-regular field 1-entered quote 2-first quote occured
		// inside quoted field
		while (true) {
			String line = reader.readLine();
			if (line == null) {
				// Returns null once the reader has no more lines, so callers loop until null.
				return null;
			}
			char[] bytes = new char[line.length()];
			line.getChars(0, line.length(), bytes, 0);
			for (int i = 0; i < bytes.length; i++) {
				char c = bytes[i];
				switch (state) {
				case 0:
					if (c == '"') {
						state = 1;
					} else if (c == ',') {
						res.add(curField.toString());
						curField = new StringBuffer();
					} else {
						curField.append(c);
					}
					break;
				case 1:
					if (c == '"') {
						state = 2;
					} else {
						curField.append(c);
					}
					break;
				case 2:
					// A second quote right after a closing one is an escaped quote, so it is
					// appended and the field stays quoted.
					if (c == '"') {
						curField.append(c);
						state = 1;
					} else {
						// Any other character after a closing quote ends the quoted part; a comma
						// ends the field, and anything else is kept as text.
						state = 0;
						if (c == ',') {
							res.add(curField.toString());
							curField = new StringBuffer();
						} else {
							curField.append(c);
						}
					}
					break;
				}
			}
			switch (state) {
			case 0:
			case 2:
				// The field in progress always ends the record, so an empty line gives one empty
				// field and n unquoted commas give n+1 fields.
				res.add(curField.toString());
				return res;
			case 1:// if we continue with quoted field, continue even after line
				// break
				curField.append(lineSep);
				break;
			}
		}
	}
}
