/*
 * Asks a target's system to refresh the given data keys. An element passed in, or one found by the
 * name of a system data source, is walked up from thread to process to system before the refresh
 * request is sent without a listener.
 */
package com.alrarix.tools.ide.target.ui;

import com.alrarix.tools.ide.target.core.IDataKey;
import com.alrarix.tools.ide.target.core.IDataKeyList;
import com.alrarix.tools.ide.target.core.ISystemData;
import com.alrarix.tools.ide.target.core.ITargetElement;
import com.alrarix.tools.ide.target.core.ProcessHelper;
import com.alrarix.tools.ide.target.core.TargetCorePlugin;
import com.alrarix.tools.ide.target.core.ThreadHelper;

import org.eclipse.jface.action.Action;

public class RefreshAction extends Action 
	{

	ITargetElement what;
	/**
	 * Stays null when the data constructor gets a string other than "processes" or "threads".
	 */
	IDataKey[] keys = null;
	
	public RefreshAction( ITargetElement target, IDataKey[] keys )
		{
		what=target;
		this.keys = keys;
		}
	
	/**
	 * "processes" selects the system process list and "threads" selects the process thread list;
	 * the string must not be null.
	 */
	public RefreshAction( ISystemData target, String refresh ) 
		{
		if( refresh.equals( "processes" ) )
			keys = new IDataKey[] { IDataKeyList.sysProcesses };
		else if( refresh.equals( "threads" ) )
			keys = new IDataKey[] { IDataKeyList.procThreads };
		// The target is the registered element whose name equals the data's source name.
		what=TargetCorePlugin.getDefault().getTargetRegistry().getTargetElementByName(target.getSource().getSourceName());
		}
	
	public void run() 
		{
		// get the system of this element. The system is the one to refresh
		// (type 1 is a process, type 2 a thread)
		ITargetElement oldwhat=what;
		// Any other type, such as a system, is refreshed as it is.
		if(what.getType()==1)
			oldwhat=ProcessHelper.getSystem(what);
		else if(what.getType()==2)
			oldwhat=ProcessHelper.getSystem(ThreadHelper.getProcess(what));
		// do refresh
		oldwhat.addRefreshRequest(keys, null, true );
		}
	}
