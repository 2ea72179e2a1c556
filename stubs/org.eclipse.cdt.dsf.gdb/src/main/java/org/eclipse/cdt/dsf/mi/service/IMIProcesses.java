/*
 * Stand-in for CDT's IMIProcesses (CDT is not served): the DSF processes service of gdb.
 */
package org.eclipse.cdt.dsf.mi.service;

import org.eclipse.cdt.dsf.datamodel.IDMContext;
import org.eclipse.cdt.dsf.debug.service.IProcesses;
import org.eclipse.cdt.dsf.debug.service.IRunControl.IContainerDMContext;

public interface IMIProcesses extends IProcesses {
	IProcessDMContext createProcessContext(IDMContext controlDmc, String pid);

	IContainerDMContext createContainerContext(IProcessDMContext processDmc, String groupId);
}
