/*
 * Object action that profiles one or more selected gmon output files against a program binary
 * chosen by the user. It relies on selectionChanged having stored the selection before run is
 * called, then adapts the first element to an IFile and looks up its C project. It fills a
 * selection dialog with that project's binaries, collects the file-system paths of every selected
 * file, then builds, saves and launches a private gmon launch configuration. Finally it switches a
 * workbench window to the profiler perspective. Any CoreException on the way ends in an error
 * dialog.
 */
package com.alrarix.tools.ide.profiler.internal.ui.actions;

import com.alrarix.tools.ide.profiler.internal.ui.ProfilerUIPlugin;
import com.alrarix.tools.ide.profiler.internal.ui.launch.GmonLaunchDelegate;

import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.model.IBinary;
import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.cdt.ui.CElementLabelProvider;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfigurationType;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.internal.ui.DebugUIPlugin;
import org.eclipse.debug.ui.IDebugUIConstants;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.ElementListSelectionDialog;

public class GmonActionDelegate implements org.eclipse.ui.IObjectActionDelegate {
	IStructuredSelection fSelection;
	
	/**
	 * Static cache of the IResource Class, loaded by name on first use and shared by all
	 * instances; a ClassNotFoundException is rethrown as NoClassDefFoundError.
	 */
	static Class cachedResourceClass;
	
	public void run(IAction action) {
		Object elSem = fSelection.getFirstElement();
		
		if( elSem instanceof IAdaptable){
			IAdaptable adapter = (IAdaptable)elSem;
		
			// Adapting to IResource lets resources shown through other model elements be accepted;
			// the result may still be something other than an IFile.
			Class clazz = cachedResourceClass;
			if(clazz == null){
				try {
					clazz = Class.forName("org.eclipse.core.resources.IResource");
				} catch (ClassNotFoundException e) {
					throw new NoClassDefFoundError(e.getMessage());
				}
				cachedResourceClass = clazz;
			}
			elSem = adapter.getAdapter(clazz);
		}
		
		// A selection that does not resolve to a file ends the action without any message.
		if( !(elSem instanceof IFile)){
			return;
		}
		
		IFile file = (IFile)elSem;
		IBinary binary = null;
		
		// The C project is found by the file's project name; null means the project is not a C
		// project, which gets an information dialog instead of a launch.
		ICProject cproject = CoreModel.getDefault().getCModel().getCProject(file.getProject().getName());
		
		if(cproject == null){
			MessageDialog.openInformation( 	ProfilerUIPlugin.getShell(), 
								ProfilerUIPlugin.getResourceString("GmonActionDelegate.Project_required_1"), //$NON-NLS-1$
								ProfilerUIPlugin.getResourceString("GmonActionDelegate.Not_a_CProject_2"));			 //$NON-NLS-1$
			return;
		}
		
		try {
			IBinary[] binaries = cproject.getBinaryContainer().getBinaries();
		
			ILabelProvider lp = new CElementLabelProvider();
			ElementListSelectionDialog dlg = new ElementListSelectionDialog(ProfilerUIPlugin.getShell(), lp);
			        
			dlg.setElements(binaries);
			dlg.setMessage(ProfilerUIPlugin.getResourceString("GmonActionDelegate.Choose_the_program_which_generated_the_gmon.out_3"));         //$NON-NLS-1$
			dlg.setTitle(ProfilerUIPlugin.getResourceString("GmonActionDelegate.Program_Selection_4"));        //$NON-NLS-1$
			int res = dlg.open();
			// The dialog returns 0 for OK, so any other result, such as cancel, stops before
			// anything is launched.
			if (res != 0)
				return;
	
			binary = (IBinary) dlg.getFirstResult();
			        
			ILaunchManager lman = DebugPlugin.getDefault().getLaunchManager();
			ILaunchConfigurationType launchType = lman.getLaunchConfigurationType("com.alrarix.tools.ide.profiler.ui.gmonLaunchType");		 //$NON-NLS-1$
			// Every selected element, not just the first, is adapted to a file and its OS path
			// added, so several gmon files can be analysed against the one chosen binary.
			Iterator iter = fSelection.iterator();
			ArrayList gmonList = new ArrayList();
			
			while(iter.hasNext()){
				IAdaptable adapter = (IAdaptable)iter.next();
			
				Class clazz = cachedResourceClass;
				if(clazz == null){
					try {
						clazz = Class.forName("org.eclipse.core.resources.IResource");
					} catch (ClassNotFoundException e) {
						throw new NoClassDefFoundError(e.getMessage());
					}
					cachedResourceClass = clazz;
				}
				IFile gmonfile = (IFile)adapter.getAdapter(clazz);
				gmonList.add( gmonfile.getLocation().toOSString() ); 
			}
	                        
			// A null container makes this a local configuration; its name is the resource prefix
			// plus the project name.
			ILaunchConfigurationWorkingCopy wc = launchType.newInstance( null,
			                        ProfilerUIPlugin.getResourceString("GmonActionDelegate.Profile__5")+ //$NON-NLS-1$
			                        file.getProject().getName());  
			// Marking it private keeps the generated configuration out of the launch dialogs and
			// history.
			wc.setAttribute(IDebugUIConstants.ATTR_PRIVATE, true);
			wc.setAttribute("org.eclipse.cdt.launch.PROJECT_ATTR", file.getProject().getName()); //$NON-NLS-1$
			wc.setAttribute(GmonLaunchDelegate.ATTR_GMON_FILE_LIST, gmonList);
			// The program is stored as the binary's path relative to its project, in OS form.
			wc.setAttribute("org.eclipse.cdt.launch.PROGRAM_NAME", binary.getUnderlyingResource().getProjectRelativePath().toOSString()); //$NON-NLS-1$
			// The working copy is saved before launching so the launch runs from the stored
			// attributes.
			wc.doSave();
			wc.launch(ProfilerUIPlugin.getResourceString("GmonActionDelegate.run_6"), null); //$NON-NLS-1$
	
			// The same perspective id is used to pick the window and then to show the perspective
			// in it.
			IWorkbenchWindow window = getWindowForPerspective("com.alrarix.tools.ide.profiler.ui.ProfilerPerspective"); //$NON-NLS-1$
			window.getWorkbench().showPerspective("com.alrarix.tools.ide.profiler.ui.ProfilerPerspective", window); //$NON-NLS-1$
		} catch (CoreException e) {
			ProfilerUIPlugin.errorDialog(ProfilerUIPlugin.getShell(), 
					ProfilerUIPlugin.getResourceString("GmonActionDelegate.Launch_Failed_7"), //$NON-NLS-1$
					ProfilerUIPlugin.getResourceString("GmonActionDelegate.An_exception_occurred_while_launching_8"), e);	 //$NON-NLS-1$
			
		}
	}

    /**
     * Picks a window in this order: the debug UI's active window if it already shows the
     * perspective, then any window that shows it, then the plugin's active window, then the first
     * open window, and null only when no window exists.
     */
    private IWorkbenchWindow getWindowForPerspective(String perspectiveId) {
        IWorkbenchWindow window= DebugUIPlugin.getActiveWorkbenchWindow();
        if (isWindowShowingPerspective(window, perspectiveId)) {
            return window;
        }
        IWorkbenchWindow[] windows= PlatformUI.getWorkbench().getWorkbenchWindows();
        for (int i= 0; i < windows.length; i++) {
            window= windows[i];
            if (isWindowShowingPerspective(window, perspectiveId)) {
                return window;
            }
        }
        window= ProfilerUIPlugin.getActiveWorkbenchWindow();
        if (window != null) {
            return window;
        }
        if (windows.length > 0) {
            return windows[0];
        }
        return null;
    }    
    
    /**
     * True only when the window, its active page and that page's perspective are all non-null and
     * the perspective id matches.
     */
    private boolean isWindowShowingPerspective(IWorkbenchWindow window, String perspectiveId) {
        if (window != null) {
            IWorkbenchPage page= window.getActivePage();
            if (page != null) {
                IPerspectiveDescriptor perspectiveDescriptor = page.getPerspective();
                if (perspectiveDescriptor != null && perspectiveDescriptor.getId().equals(perspectiveId)) {
                    return true;
                }
            }
        }
        return false;
    }



	public void selectionChanged(IAction action, ISelection selection) {
		// The selection stored here is read by run, which uses its first element and then iterates
		// all of it.
		fSelection =  (IStructuredSelection)selection;
	}

	public void setActivePart(IAction action, IWorkbenchPart workbench) {
		// not needed
	}

}
