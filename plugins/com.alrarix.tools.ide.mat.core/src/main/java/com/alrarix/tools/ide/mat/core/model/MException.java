package com.alrarix.tools.ide.mat.core.model;

/**
 * Exception thrown by members of the memory analysis model.
 *
 * @see IMElement
 */
public class MException extends Exception {
	
	private static final long serialVersionUID = 1L;

	/** 
	 * Creates a model exception without message or cause.
	 */
	public MException() {
	}

	/** 
	 * Creates a model exception for the given <code>Throwable</code>.
	 *
	 * @param e the <code>Throwable</code>
	 */
	public MException(Throwable e) {
		super(e);
	}

	/** 
	 * Creates a model exception with the given message.
	 *
	 * @param exception the message
	 */
	public MException(String exception) {
		// A String argument selects this constructor over the Throwable one. A bare null literal
		// is ambiguous between them and needs a cast.
		super(exception);
	}

	/** 
	 * Creates a model exception for the given exception.
	 *
	 * @param message the message explaining why the operation failed
	 * @param exception the exception
	 */
	public MException(String message, Throwable exception) {
		super(message, exception);
	}
}
