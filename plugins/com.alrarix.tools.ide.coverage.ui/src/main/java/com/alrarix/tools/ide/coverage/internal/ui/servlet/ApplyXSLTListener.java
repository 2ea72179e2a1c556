/*
 * Gathers everything written to out in memory, and getMessage returns all of it as one string.
 */
package com.alrarix.tools.ide.coverage.internal.ui.servlet;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Collects the trace of one report request.
 */
public class ApplyXSLTListener {
	private final StringWriter buffer = new StringWriter();

	/**
	 * Wraps the StringWriter directly, so printed text reaches the buffer without a flush.
	 */
	public final PrintWriter out = new PrintWriter(buffer, true);

	public String getMessage() {
		return buffer.toString();
	}
}
