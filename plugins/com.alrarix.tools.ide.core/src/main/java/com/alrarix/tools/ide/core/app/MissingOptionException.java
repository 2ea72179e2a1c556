package com.alrarix.tools.ide.core.app;

/** Indicates a required option was missing from the command line. */
public class MissingOptionException extends UsageException {
	private static final long serialVersionUID = 1L;

	public MissingOptionException(String key) {
		// The key goes to the superclass as well as into the message.
		super("Missing required option: " + key, key);
	}

}
