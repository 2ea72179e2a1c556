/*
 * Holds a source file name and line number, both fixed at construction and returned as given by
 * the two getters.
 */
package com.alrarix.tools.ide.mudflap.core.internal.model;

import com.alrarix.tools.ide.mudflap.core.model.ISourceLocation;

public class SourceLocation implements ISourceLocation {
	private final String file;
	private final int line;

	public SourceLocation(String file, int line) {
		this.file = file;
		this.line = line;
	}

	public String getSourceFile() {
		return file;
	}

	public int getSourceLine() {
		return line;
	}
}
