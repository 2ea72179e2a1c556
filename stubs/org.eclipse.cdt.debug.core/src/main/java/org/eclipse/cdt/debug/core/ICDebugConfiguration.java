/*
 * Stand-in for CDT's ICDebugConfiguration (CDT is not served): a debugger contributed to org.eclipse.cdt.debug.core.CDebugger.
 */
package org.eclipse.cdt.debug.core;

import org.eclipse.core.runtime.CoreException;

public interface ICDebugConfiguration {
	String getName();

	String getPlatform();

	ICDIDebugger createDebugger() throws CoreException;

	ICDebugger getDebugger() throws CoreException;
}
