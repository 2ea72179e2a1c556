package com.alrarix.tools.bbt.core.signing;

import org.eclipse.core.runtime.IPath;

/**
 * A debug token could not be created, read or parsed.
 */
public class DebugTokenLoadException extends Exception {

	private static final long serialVersionUID = 1L;

	private final IPath path;

	/**
	 * @param path the debug token's file
	 * @param message why it could not be loaded
	 */
	public DebugTokenLoadException(IPath path, String message) {
		super(message);
		this.path = path;
	}

	public IPath getPath() {
		return path;
	}
}
