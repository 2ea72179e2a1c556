/*
 * Stand-in for CDT's ICommand (CDT is not served): a command of a DSF command control, with its result type.
 */
package org.eclipse.cdt.dsf.debug.service.command;

import org.eclipse.cdt.dsf.datamodel.IDMContext;

public interface ICommand<V> {
	IDMContext getContext();
}
