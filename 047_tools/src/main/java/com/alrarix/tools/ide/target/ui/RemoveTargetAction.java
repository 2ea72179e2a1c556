package com.alrarix.tools.ide.target.ui;

import com.alrarix.tools.ide.target.core.ISystemData;
import com.alrarix.tools.ide.target.core.ITargetElement;
import com.alrarix.tools.ide.target.core.TargetCorePlugin;

import org.eclipse.core.resources.IResource;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;

public class RemoveTargetAction extends Action 
	{
	ITargetElement system = null;

	public RemoveTargetAction( ITargetElement togo )
		{
		system = togo;
		}
	
	public RemoveTargetAction( ISystemData togo ) 
		{
		this(TargetCorePlugin.getDefault().getTargetRegistry().getTargetElementByName(togo.getSource().getSourceName()));
		}
	
	public void run() 
		{		
		if( system == null )
			return;
		
		// The target is removed by deleting its workspace resource. With no element or no resource
		// nothing happens, and a failed delete is reported to the user.
		IResource res = TargetCorePlugin.findTargetResource(system.getDefinition());

		if( res == null )
			return;
			
		try
			{
			res.delete( true, null );
			}
		catch( Exception e )
			{
			MessageDialog.openError( null, "Remove Target", "The target could not be removed: " + e.getMessage() );
			}
		}
	}
