/*
 * Stand-in for CDT's IProcesses (CDT is not served): DSF processes service types.
 */
package org.eclipse.cdt.dsf.debug.service;

import org.eclipse.cdt.dsf.datamodel.IDMContext;

public interface IProcesses {
	interface IProcessDMContext extends IDMContext {
	}
}
