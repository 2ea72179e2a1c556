/*
 * Stand-in for the Eclipse OCL API (org.eclipse.ocl), which no registry serves: the members the
 * system builder calls. The evaluation of the OCL subset it needs is in org.eclipse.ocl.ecore.
 */
package org.eclipse.ocl;

public class ParserException extends Exception {
	private static final long serialVersionUID = 1L;

	public ParserException(String msg) {
		super(msg);
	}
}
