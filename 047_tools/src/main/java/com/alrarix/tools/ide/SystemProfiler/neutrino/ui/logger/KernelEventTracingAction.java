/*
 * Workbench action on a selected target element. It finds the project behind the target, loads the
 * logger property set, and fills in the target name, host, port and the local log and info file
 * paths. It then opens the logger configuration wizard on that project. run does nothing unless
 * selectionChanged has stored a structured selection whose first element is an ITargetElement.
 */
package com.alrarix.tools.ide.SystemProfiler.neutrino.ui.logger;

import com.alrarix.tools.ide.SystemProfiler.core.properties.SystemProfilerProperties;
import com.alrarix.tools.ide.target.core.ITargetDescriptor;
import com.alrarix.tools.ide.target.core.ITargetElement;
import com.alrarix.tools.ide.target.core.TargetCorePlugin;

import java.util.NoSuchElementException;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

public class KernelEventTracingAction implements IObjectActionDelegate{
	 /**
	  * Latest selection passed to selectionChanged; while it is null, run does nothing.
	  */
	 ISelection selection = null;
	 /**
	  * Reloaded on each run, so it holds only the set from the most recent run.
	  */
	 SystemProfilerProperties properties=null;

	public KernelEventTracingAction() {
	}

	public void run(IAction action) {
		if (selection instanceof IStructuredSelection) {
			Object obj = ((IStructuredSelection)selection).getFirstElement();	
            if (obj instanceof ITargetElement) {
            	ITargetElement sd=(ITargetElement)obj;
            	// Returns early when no resource backs the target definition; the cast requires a
            	// found resource to be an IProject.
            	IProject res = (IProject)TargetCorePlugin.findTargetResource(sd.getDefinition());
        		if (res == null){
        			return;
        		}
        		/*
        		 * Get the Logger properties
        		 */
        		try{
        			// If the logger properties cannot be loaded, the error is printed and the
        			// action stops.
        			properties = SystemProfilerProperties.getProperties(
        					"com.alrarix.tools.ide.SystemProfiler.ui.properties.logger"
        					);
        		}
        		catch(CoreException ex){
        			ex.printStackTrace();
        			return;
        		}
        		/*
        		 * Initialize the target settings and the log file and info file names
        		 */
        		try {
					// The project description's name becomes the target name; either exception
					// stops the action before the wizard opens.
					properties.setPropertyData("Target Name",res.getDescription().getName());
				} catch (NoSuchElementException e1) {
					e1.printStackTrace();
					return;
				} catch (CoreException e1) {
					e1.printStackTrace();
					return;
				}
        		ITargetDescriptor targetDescriptor = TargetCorePlugin.getTargetDescriptor(res);
        		properties.setPropertyData("Target Aias",targetDescriptor.getQconnHostName());
        		// The port is stored as a boxed Integer object.
        		properties.setPropertyData("Target Port",new Integer(targetDescriptor.getQconnPort()));
        		// Both files go directly in the project's location directory, named logfile.kev
        		// and infofile.txt.
        		properties.setPropertyData("Log file local name",""+res.getLocation()+"/logfile.kev");
        		properties.setPropertyData("Info file local name",""+res.getLocation()+"/infofile.txt");       		
        		try{        		
        			//open the configuration wizard
        			new LoggerWizardDialog(res.getFullPath());
        		}
        		catch(CoreException ex){
        			ex.printStackTrace();
        		}
            }
		}
	}




	/* (non-Javadoc)
	 * @see org.eclipse.ui.IActionDelegate#selectionChanged(org.eclipse.jface.action.IAction, org.eclipse.jface.viewers.ISelection)
	 */
	public void selectionChanged(IAction action, ISelection selection) {
		this.selection = selection;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IObjectActionDelegate#setActivePart(org.eclipse.jface.action.IAction, org.eclipse.ui.IWorkbenchPart)
	 */
	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
	}
}
