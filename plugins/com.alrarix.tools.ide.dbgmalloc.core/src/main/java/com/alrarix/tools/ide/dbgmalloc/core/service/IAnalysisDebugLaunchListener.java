package com.alrarix.tools.ide.dbgmalloc.core.service;

import com.alrarix.tools.ide.dbgmalloc.core.model.IAnalysisSession;
import com.alrarix.tools.ide.qde.debug.core.IQNXProcess;

import org.eclipse.debug.core.ILaunch;

/**
 * Listeners are registered through IAnalysisServiceManager.addDebugLaunchListener and are asked to
 * start a debugger on an analysed process.
 */
public interface IAnalysisDebugLaunchListener {
	
	/**
	 * Launches a debugger for the given session.
	 * 
	 * @param session the analysis session
	 * @param process the process to debug
	 * @param launch the launch
	 */
	public void launchDebugger(IAnalysisSession session, IQNXProcess process, ILaunch launch);


}
