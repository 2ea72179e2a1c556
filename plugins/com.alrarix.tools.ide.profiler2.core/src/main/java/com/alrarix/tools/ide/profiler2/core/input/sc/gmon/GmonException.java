package com.alrarix.tools.ide.profiler2.core.input.sc.gmon;

import java.io.IOException;

/**
 * Thrown when a gmon header cannot be read or its format is not supported.
 */
public class GmonException extends IOException {
	private static final long serialVersionUID = 1L;

	public GmonException(String message) {
		super(message);
	}
}
