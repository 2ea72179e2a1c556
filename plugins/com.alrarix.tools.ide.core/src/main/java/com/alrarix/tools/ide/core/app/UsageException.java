package com.alrarix.tools.ide.core.app;

/** Indicates a command line that does not match the application's options. */
public class UsageException extends Exception {
	private static final long serialVersionUID = 1L;

	private final String key;

	public UsageException(String message, String key) {
		super(message);
		this.key = key;
	}

	/** Returns the option key, or the raw argument, that the problem is about. */
	public String getKey() {
		return key;
	}
}
