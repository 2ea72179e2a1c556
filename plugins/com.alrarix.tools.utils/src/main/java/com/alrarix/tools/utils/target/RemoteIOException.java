/*
 * An IOException subtype that adds no state, only message constructors.
 */
package com.alrarix.tools.utils.target;

import java.io.IOException;

public class RemoteIOException extends IOException {
	public RemoteIOException() {
		super();
	}
	public RemoteIOException(String msg) {
		super(msg);
	}
}
