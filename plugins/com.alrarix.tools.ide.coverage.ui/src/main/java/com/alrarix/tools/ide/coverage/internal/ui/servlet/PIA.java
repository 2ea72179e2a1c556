/*
 * Parses a processing instruction's data into name/value pairs with a regular expression. Text
 * that does not match is skipped, and a repeated name keeps its last value.
 */
package com.alrarix.tools.ide.coverage.internal.ui.servlet;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.ProcessingInstruction;

/**
 * The pseudo-attributes of a processing instruction, e.g. href and type of xml-stylesheet.
 */
public class PIA {
	/**
	 * Group 2 holds a double-quoted value and group 3 a single-quoted one. For example,
	 * href="a.xsl" type='text/xsl' gives href=a.xsl and type=text/xsl.
	 */
	private static final Pattern ATTRIBUTE = Pattern.compile("([\\w:.-]+)\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)')"); //$NON-NLS-1$
	private final Map<String, String> attributes = new HashMap<String, String>();

	public PIA(ProcessingInstruction pi) {
		Matcher m = ATTRIBUTE.matcher(pi.getData());
		while (m.find())
			attributes.put(m.group(1), m.group(2) != null ? m.group(2) : m.group(3));
	}

	/**
	 * Returns null for a name that was not present.
	 */
	public String getAttribute(String name) {
		return attributes.get(name);
	}
}
