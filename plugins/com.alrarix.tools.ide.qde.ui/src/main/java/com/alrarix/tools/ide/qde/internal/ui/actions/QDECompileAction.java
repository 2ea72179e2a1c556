/*
 * Compiles the selected resources by running a full build of their common project with the
 * nature's builder. The selected names are joined into a sources_to_compile argument for that
 * builder. Every element must resolve to a resource in the same project, and that project must
 * have the checked nature. Otherwise the action stops, showing an error dialog for a wrong
 * project. The build runs in a cancelable progress dialog after the project's resources are saved.
 */
package com.alrarix.tools.ide.qde.internal.ui.actions;

import com.alrarix.tools.ide.qde.core.QNXProjectNature;
import com.alrarix.tools.ide.qde.internal.ui.Messages;
import com.alrarix.tools.ide.qde.internal.ui.QdeUiPlugin;

import java.lang.reflect.InvocationTargetException;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.core.resources.ICommand;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

public class QDECompileAction implements IObjectActionDelegate, IWorkbenchWindowActionDelegate {

	/**
	 * The last structured selection, or null so that run returns at once.
	 */
	IStructuredSelection selection;

	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
	}

	public void run(IAction action) {
		if(selection==null)return;
		
		IProject project=null;
		StringBuffer filesToCompile=new StringBuffer();
		try{
		
			Iterator iterator=selection.iterator();
			while(iterator.hasNext()){
				
				IResource resource=null;
				Object element=iterator.next();
				// Elements resolve to a resource directly or through an adapter. A single
				// unresolvable element ends the whole action without a message.
				if(element instanceof IResource)resource=(IResource)element;
				else if(element instanceof IAdaptable){
				   resource= ((IAdaptable)element).getAdapter(IResource.class);				   
				}
				if(resource==null)return;
				
				IProject tmpProject=resource.getProject();
				// The first resource fixes the project, and only that project's nature is checked.
				// Each later resource must belong to the same project.
				if(project==null){
					project=tmpProject;
					boolean isQNXProject=project.hasNature("com.alrarix.tools.ide.qde.core.qnxnature");
					if(!isQNXProject){
						MessageDialog.openError(QdeUiPlugin.getActiveWorkbenchShell(),
								Messages.getString("QDECompileAction.error_title"), //$NON-NLS-1$
						Messages.getString("This option is supported for QNX projects only") //$NON-NLS-1$
				);
						return;
					}				
					
				}else if(!project.equals(tmpProject)){
					MessageDialog.openError(QdeUiPlugin.getActiveWorkbenchShell(),
							Messages.getString("QDECompileAction.error_title"),
							Messages.getString("QDECompileAction.msg_diff_projects")
							);
					return;
				}
				// Only bare names are joined, separated by single spaces: a.c and b.c give "a.c
				// b.c".
				if(filesToCompile.length()>0)filesToCompile.append(" ");
				filesToCompile.append(resource.getName());
			}
			// An empty selection leaves the project null, so no build starts.
			if(project==null)return;
			final IProject projectToBuild=project;			
			ICommand builder=QNXProjectNature.getBuildSpec(project.getDescription(),QNXProjectNature.getBuilderID());
			// The builder arguments from the project's build spec receive the extra
			// sources_to_compile entry and are then passed to the build.
			final Map args=builder.getArguments();
			
			args.put("sources_to_compile",filesToCompile.toString());
				
			// Saving happens before the progress dialog opens, so it runs outside its monitor.
			CompileAction.saveAllResources(projectToBuild);		
			
			// With fork set to false the build runs in the UI thread, and the second flag makes it
			// cancelable. Build failures inside are logged, not shown.
			new ProgressMonitorDialog(QdeUiPlugin.getActiveWorkbenchShell()).run(false, true,
					new IRunnableWithProgress(){
				public void run(IProgressMonitor monitor) {
					try{
						
						projectToBuild.build(IncrementalProjectBuilder.FULL_BUILD,
								QNXProjectNature.getBuilderID(),
								args,        
								monitor);	
					}catch(CoreException e){
						QdeUiPlugin.log(e);
					}
				}
			});
			
		}catch(CoreException e){
			QdeUiPlugin.log(e);
		} catch (InvocationTargetException e) {
			QdeUiPlugin.log(e);
		} catch (InterruptedException e) {
			
		}
	}

	public void selectionChanged(IAction action, ISelection selection) {
		// Any other kind of selection clears the field, so run then does nothing.
		if(selection instanceof IStructuredSelection)this.selection=(IStructuredSelection)selection;
		else this.selection=null;
	}

	public void dispose() {
	}

	public void init(IWorkbenchWindow window) {
	}

}
