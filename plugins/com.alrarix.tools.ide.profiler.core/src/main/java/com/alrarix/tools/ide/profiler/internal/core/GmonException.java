/*
 * IOException subtype thrown when a gmon header is too short or unsupported.
 */
package com.alrarix.tools.ide.profiler.internal.core;

import java.io.IOException;

public class GmonException extends IOException {
	public GmonException() {
		super();
	}
	public GmonException(String message) {
		super(message);
	}
}
