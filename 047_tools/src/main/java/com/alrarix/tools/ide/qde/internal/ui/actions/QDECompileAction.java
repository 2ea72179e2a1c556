/*
 * Compiles the resources picked in a structured selection with the QNX project builder. The
 * workbench calls selectionChanged to store the current selection, and run reads it later. run
 * turns each selected element into a resource and requires all of them to be in one project that
 * has the QNX nature. It joins their names with spaces and passes that list to the builder as the
 * "sources_to_compile" argument. It then saves the project's resources and runs a full build of
 * that builder inside a cancelable progress dialog.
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

/**
 * Action for compiling selected files. 
 * 
 */
public class QDECompileAction implements IObjectActionDelegate,
		IWorkbenchWindowActionDelegate {

	/**
	 * Set by selectionChanged; null when the last selection was not structured, and run then does
	 * nothing.
	 */
	IStructuredSelection selection;
	
	public QDECompileAction() {
		super();
	}

	/*
	 * @see IObjectActionDelegate#setActivePart(IAction, IWorkbenchPart)
	 */
	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
	}

	/*
	 * @see IActionDelegate#run(IAction)
	 */
	public void run(IAction action) {
		
		if (selection == null){
			return;
		}
		
		//First get the list of files we are going to compile
		final StringBuffer filesToCompile = new StringBuffer();
		IProject project = null;
		try{
			for (Iterator iter = selection.iterator(); iter.hasNext();) {
				Object element = iter.next();
				
				IResource res = null;
				if (element instanceof IResource)
					res = (IResource)element;
				else if (element instanceof IAdaptable) {
					IAdaptable adaptable = (IAdaptable)element;
					res = (IResource)adaptable.getAdapter(IResource.class);
				}
				// If any element is neither a resource nor adaptable to one, the whole action
				// stops silently and nothing is compiled, even if earlier elements were fine.
				if (res == null)
					return;
				
				IProject newProject = res.getProject();
				// The first element's project becomes the build target, and only that project is
				// checked for the QNX nature; every later element just has to be in the same
				// project.
				if (project == null){
					project = newProject;
					if (!project.hasNature("com.alrarix.tools.ide.qde.core.qnxnature")) { //$NON-NLS-1$
						MessageDialog.openError(QdeUiPlugin.getActiveWorkbenchShell(),
						Messages.getString("QDECompileAction.error_title"), //$NON-NLS-1$
						Messages.getString("This option is supported for QNX projects only")); //$NON-NLS-1$
						return;
					}
				} else if (!project.equals(newProject)){
					MessageDialog.openError(QdeUiPlugin.getActiveWorkbenchShell(), 
							Messages.getString("QDECompileAction.error_title"),  //$NON-NLS-1$
							Messages.getString("QDECompileAction.msg_diff_projects")); //$NON-NLS-1$
					return;
				}
				
				// Builds a space-separated list of plain file names, e.g. a.c then b.c gives "a.c
				// b.c".
				if (filesToCompile.length() > 0)
					filesToCompile.append(" "); //$NON-NLS-1$
				
				filesToCompile.append(res.getName());
			}
			
			// An empty selection never enters the loop, so no project is set and nothing is built.
			if (project == null){
				return;
			}
			
			//Compile files
			final IProject projectToBuild = project;
			ICommand config = QNXProjectNature.getBuildSpec(project.getDescription(), QNXProjectNature.getBuilderID());
			// The selected file list goes into the argument map of the project's builder command,
			// and that same map is handed to build below.
			final Map args = config.getArguments();
			args.put("sources_to_compile", filesToCompile.toString()); //$NON-NLS-1$
			
			// Saves resources first so the build compiles what is currently in the editors.
			CompileAction.saveAllResources(projectToBuild);
			
			try {
				ProgressMonitorDialog progressDlg = new ProgressMonitorDialog(QdeUiPlugin.getActiveWorkbenchShell());
				// fork=false runs the build on the UI thread while the dialog is shown;
				// cancelable=true lets the user interrupt it.
				progressDlg.run(false, true, new IRunnableWithProgress() {
				  public void run(IProgressMonitor monitor) {
					  try {
						  	projectToBuild.build(IncrementalProjectBuilder.FULL_BUILD,
							QNXProjectNature.getBuilderID(), args, monitor);
					    } catch (CoreException ex) {
						    QdeUiPlugin.log(ex);
					    }
				  }
				});
			} catch (InvocationTargetException ex) {
				QdeUiPlugin.log(ex);
			} catch (InterruptedException ex) {
				// The user cancelled the progress dialog; nothing else is done.
				return;
			}
		} catch (CoreException e){
			// Thrown by the nature check or by reading the project description; it is logged, and
			// no dialog is shown.
			QdeUiPlugin.log(e);
		}
	}

	/*
	 * @see IActionDelegate#selectionChanged(IAction, ISelection)
	 */
	public void selectionChanged(IAction action, ISelection selection) {
		if (selection instanceof IStructuredSelection) {
			this.selection = (IStructuredSelection) selection;
		} else {
			this.selection = null;
		}
	}

	/*
	 * @see IWorkbenchWindowActionDelegate#dispose()
	 */
	public void dispose() {
	}

	/*
	 * @see IWorkbenchWindowActionDelegate#init(IWorkbenchWindow)
	 */
	public void init(IWorkbenchWindow window) {
	}
}
