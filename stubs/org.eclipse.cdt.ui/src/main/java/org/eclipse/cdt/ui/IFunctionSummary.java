/*
 * Stand-in for CDT's IFunctionSummary (CDT is not served): the summary of a C/C++ function.
 */
package org.eclipse.cdt.ui;

public interface IFunctionSummary {
	String getName();
}
