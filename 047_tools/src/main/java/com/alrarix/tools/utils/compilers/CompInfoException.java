/*
 * Checked IOException subtype with an optional message; it adds no fields or behavior.
 */
package com.alrarix.tools.utils.compilers;

import java.io.IOException;

public class CompInfoException extends IOException {

	public CompInfoException() {
	}
		
	public CompInfoException(String msg) {
		super(msg);
	}
}
