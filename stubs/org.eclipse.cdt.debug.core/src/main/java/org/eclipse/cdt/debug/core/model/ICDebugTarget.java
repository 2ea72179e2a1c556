/*
 * Stand-in for CDT's ICDebugTarget (CDT is not served): a C/C++ debug target.
 */
package org.eclipse.cdt.debug.core.model;

import org.eclipse.debug.core.model.IDebugTarget;

public interface ICDebugTarget extends IDebugTarget {
	CDebugElementState getState();

	Object getCurrentStateInfo();

	boolean isPostMortem();
}
