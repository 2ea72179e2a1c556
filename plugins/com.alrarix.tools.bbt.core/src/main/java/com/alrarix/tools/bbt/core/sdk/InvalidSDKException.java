package com.alrarix.tools.bbt.core.sdk;

/**
 * Thrown when an operation needs an SDK and the one found does not validate.
 */
public class InvalidSDKException extends Exception {

	private static final long serialVersionUID = 1L;

	public InvalidSDKException(String message) {
		super(message);
	}
}
