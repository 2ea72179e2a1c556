package com.alrarix.tools.ide.core.app;

/** Indicates an option that requires a value was passed without one. */
public class MissingValueException extends UsageException {
	private static final long serialVersionUID = 1L;

	public MissingValueException(String key) {
		// Thrown from Option.consume when the value is absent.
		super("Option requires a value: " + key, key);
	}

}
