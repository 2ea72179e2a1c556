/*
 * Stand-in for CDT's IRestart (CDT is not served): a debug element that can restart its program.
 */
package org.eclipse.cdt.debug.core.model;

import org.eclipse.debug.core.DebugException;

public interface IRestart {
	boolean canRestart();

	void restart() throws DebugException;
}
