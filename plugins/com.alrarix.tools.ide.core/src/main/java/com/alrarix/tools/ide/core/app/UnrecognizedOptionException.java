package com.alrarix.tools.ide.core.app;

/** Indicates an invalid option in the command line. */
public class UnrecognizedOptionException extends UsageException {
	private static final long serialVersionUID = 1L;

	public UnrecognizedOptionException(String key) {
		// The key is the raw argument exactly as given.
		super("Unrecognized option: " + key, key);
	}

}
