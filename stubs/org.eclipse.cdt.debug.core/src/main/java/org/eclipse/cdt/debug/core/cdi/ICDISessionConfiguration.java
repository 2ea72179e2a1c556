/*
 * Stand-in for CDT's ICDISessionConfiguration (CDT is not served): options of a debugger session.
 */
package org.eclipse.cdt.debug.core.cdi;

public interface ICDISessionConfiguration {
	boolean terminateSessionOnExit();
}
