/*
 * Stand-in for CDT's BuildException (CDT is not served): a failure in the managed build model.
 */
package org.eclipse.cdt.managedbuilder.core;

public class BuildException extends Exception {
	private static final long serialVersionUID = 1L;

	public BuildException(String msg) {
		super(msg);
	}
}
