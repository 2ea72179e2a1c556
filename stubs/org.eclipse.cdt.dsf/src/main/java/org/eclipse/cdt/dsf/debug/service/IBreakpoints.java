/*
 * Stand-in for CDT's IBreakpoints (CDT is not served): DSF breakpoints service types.
 */
package org.eclipse.cdt.dsf.debug.service;

import org.eclipse.cdt.dsf.datamodel.IDMContext;

public interface IBreakpoints {
	interface IBreakpointsTargetDMContext extends IDMContext {
	}
}
