/*
 * Stand-in for CDT's ICDIExitInfo (CDT is not served): how a debugged program ended.
 */
package org.eclipse.cdt.debug.core.cdi;

public interface ICDIExitInfo {
	int getCode();
}
