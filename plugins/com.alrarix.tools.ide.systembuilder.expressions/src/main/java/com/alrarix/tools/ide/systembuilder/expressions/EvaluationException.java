package com.alrarix.tools.ide.systembuilder.expressions;

/**
 * Thrown when an expression cannot be evaluated, for example when it reads a feature of a null
 * value or indexes something that is not a list.
 */
public class EvaluationException extends Exception {

	private static final long serialVersionUID = 1L;

	public EvaluationException(String message) {
		super(message);
	}

	public EvaluationException(Throwable cause) {
		super(cause);
	}
}
