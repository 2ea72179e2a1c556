/*
 * Stand-in for CDT's IRunControl (CDT is not served): DSF run control service types.
 */
package org.eclipse.cdt.dsf.debug.service;

import org.eclipse.cdt.dsf.datamodel.IDMContext;

public interface IRunControl {
	interface IExecutionDMContext extends IDMContext {
	}

	interface IContainerDMContext extends IExecutionDMContext {
	}
}
