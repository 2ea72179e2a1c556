package com.alrarix.tools.ide.packages.core;

/**
 * A package or one of its description files cannot be read.
 */
public class PackagesException extends Exception {

	private static final long serialVersionUID = 1L;

	public PackagesException(String message) {
		super(message);
	}
}
