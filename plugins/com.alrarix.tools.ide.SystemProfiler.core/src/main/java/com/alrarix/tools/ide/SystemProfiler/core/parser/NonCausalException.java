/*
 * Checked exception that only carries a message string.
 */
package com.alrarix.tools.ide.SystemProfiler.core.parser;

public class NonCausalException extends Exception {
	public NonCausalException(String msg) {
		super(msg);
	}
}
