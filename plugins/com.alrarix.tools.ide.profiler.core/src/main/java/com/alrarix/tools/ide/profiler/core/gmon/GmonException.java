/*
 * Signals a gmon header that could not be read or is unsupported.
 */
package com.alrarix.tools.ide.profiler.core.gmon;

import java.io.IOException;

public class GmonException extends IOException{
	private static final long serialVersionUID = 1L;

	public GmonException() {
	}

	public GmonException(String message) {
		super(message);
	}

}
