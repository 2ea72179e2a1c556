/*
 * Writes an XML declaration and then nested elements, indenting each line by one tab per open
 * element. Callers must pair every startTag with an endTag in nesting order, because tab counts
 * open elements and inline records whether the last start tag kept its end tag on the same line.
 */
package com.alrarix.tools.ide.mat.core.export;

import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import java.util.Map;

/**
 * Writes indented UTF-8 XML: an element per startTag/endTag pair, its attributes from a map.
 */
public class XmlWriter extends PrintWriter {

	/**
	 * Count of open elements; endTag decrements it before indenting, so the end tag lines up with
	 * its start tag.
	 */
	private int tab;
	private boolean inline;

	public XmlWriter(OutputStream output) throws UnsupportedEncodingException {
		super(new OutputStreamWriter(output, "UTF8")); //$NON-NLS-1$
		println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"); //$NON-NLS-1$
	}

	public void startTag(String name, Map attributes) {
		startTag(name, attributes, true);
	}

	/**
	 * Opens an element; without newLine its end tag follows on the same line.
	 */
	public void startTag(String name, Map attributes, boolean newLine) {
		printTabulation();
		print('<');
		print(name);
		if (attributes != null) {
			for (Iterator it = attributes.entrySet().iterator(); it.hasNext();) {
				Map.Entry entry = (Map.Entry) it.next();
				// Entries with a null value are left out, and attributes appear in the map's
				// iteration order.
				if (entry.getValue() != null) {
					print(' ');
					print(entry.getKey());
					print("=\""); //$NON-NLS-1$
					print(escape(entry.getValue().toString()));
					print('"');
				}
			}
		}
		print('>');
		inline = !newLine;
		if (newLine) {
			println();
		}
		tab++;
	}

	public void endTag(String name) {
		tab--;
		if (!inline) {
			printTabulation();
		}
		inline = false;
		print("</"); //$NON-NLS-1$
		print(name);
		println('>');
	}

	private void printTabulation() {
		for (int i = 0; i < tab; i++) {
			print('\t');
		}
	}

	/**
	 * A"b&c becomes A&quot;b&amp;c; single quotes stay unchanged because values are always
	 * double-quoted.
	 */
	private static String escape(String s) {
		StringBuilder buf = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&': buf.append("&amp;"); break; //$NON-NLS-1$
			case '<': buf.append("&lt;"); break; //$NON-NLS-1$
			case '>': buf.append("&gt;"); break; //$NON-NLS-1$
			case '"': buf.append("&quot;"); break; //$NON-NLS-1$
			default: buf.append(c);
			}
		}
		return buf.toString();
	}
}
