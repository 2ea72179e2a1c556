/*
 * Launches the profiler on one or more selected gmon.out data files. The first selected resource
 * must lie in a C project; the user then picks the program that produced the data from that
 * project's binaries, and every selected file's filesystem location is collected into a list.
 * These values go into a new saved launch configuration named after the project, which is launched
 * in profile mode before switching perspective. Cancelling the program dialog ends the action
 * without launching.
 */
package com.alrarix.tools.ide.profiler.internal.ui.actions;

import com.alrarix.tools.ide.profiler.internal.ui.ProfilerUIPlugin;
import com.alrarix.tools.ide.profiler.internal.ui.launch.ProfilerLaunchDelegate;

import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.model.IBinary;
import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.cdt.ui.CElementLabelProvider;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.window.Window;
import org.eclipse.ui.dialogs.ElementListSelectionDialog;

public class GmonActionDelegate extends AbstractProfilerLaunchAction {

	public void run( IAction action ) {
		
		
		Object element = getSelection().getFirstElement();
		// Views often select adaptable model objects rather than resources, so the first element
		// is adapted to an IResource and only a file continues.
		if( element instanceof IAdaptable )
			element = (((IAdaptable)element).getAdapter(IResource.class));
		
		if( element instanceof IFile ) {
			// Holds the first selected file; its project supplies both the C project lookup and
			// the configuration's project attribute.
			IFile project = (IFile)element;
			
			IBinary exe = null;			
			ICProject cProject = CoreModel.getDefault().getCModel().getCProject( project.getProject().getName() );
			
			// A file outside a C project has no binaries to choose from, so the user is told and
			// nothing launches.
			if( cProject == null ) {
				MessageDialog.openInformation( getPart().getSite().getShell(), 
						ProfilerUIPlugin.getResourceString("GmonActionDelegate.Project_required_1"), //$NON-NLS-1$
						ProfilerUIPlugin.getResourceString("GmonActionDelegate.Not_a_CProject_2") );  //$NON-NLS-1$
				return;
			}
				
			try {									
				IBinary[] binaries = cProject.getBinaryContainer().getBinaries();
				ILabelProvider labelProvider = new CElementLabelProvider();
				
				ElementListSelectionDialog dialog = new ElementListSelectionDialog( getPart().getSite().getShell(), labelProvider );
				dialog.setElements( binaries );
				dialog.setMessage( ProfilerUIPlugin.getResourceString("GmonActionDelegate.Choose_the_program_which_generated_the_gmon.out_3") ); //$NON-NLS-1$
				dialog.setTitle( ProfilerUIPlugin.getResourceString("GmonActionDelegate.Program_Selection_4") ); //$NON-NLS-1$
				if( dialog.open() == Window.OK ) {				
					// Only the first chosen binary is used as the program.
					exe = (IBinary)dialog.getFirstResult();				
				} else {
					return;
				}				
					
				// Unlike the project lookup, which used only the first element, every selected
				// element is adapted and its absolute OS path collected, so several data files
				// feed a single launch.
				Iterator iter = getSelection().iterator();
				
				ArrayList gmonList = new ArrayList();
				while( iter.hasNext() ) {
					IAdaptable adapt = (IAdaptable)iter.next();
					IFile gmonfile = (IFile)adapt.getAdapter( IResource.class );
					gmonList.add( gmonfile.getLocation().toOSString() );
				} 
								
				ILaunchConfigurationWorkingCopy wc = ProfilerLaunchDelegate.createLaunchConfiguration(
										ProfilerUIPlugin.getResourceString("GmonActionDelegate.Profile__5") + project.getProject().getName()); //$NON-NLS-1$
				
				wc.setAttribute( ProfilerLaunchDelegate.ATTR_GMON_FILE_LIST, gmonList );
				wc.setAttribute( "org.eclipse.cdt.launch.PROJECT_ATTR", project.getProject().getName() ); //$NON-NLS-1$
				// The program is stored relative to its project, so a binary at Debug/app in
				// project demo is recorded as Debug/app next to the project name demo.
				wc.setAttribute( "org.eclipse.cdt.launch.PROGRAM_NAME", exe.getUnderlyingResource().getProjectRelativePath().toOSString() ); //$NON-NLS-1$

				ILaunchConfiguration lc = wc.doSave();
				
				// With a null monitor the launch runs on the calling thread without progress
				// reporting.
				lc.launch( "profile", null ); //$NON-NLS-1$
				swtichToPerspective();				
					
			} catch( CoreException e ) {
				// A CoreException from reading binaries, saving or launching ends here in one
				// error dialog.
				ProfilerUIPlugin.errorDialog( getPart().getSite().getShell(), 
						ProfilerUIPlugin.getResourceString("GmonActionDelegate.Launch_Failed_7"), //$NON-NLS-1$
						ProfilerUIPlugin.getResourceString("GmonActionDelegate.An_exception_occurred_while_launching_8"), e );  //$NON-NLS-1$
			}			
		}
	}	


}
