/*
 * Offers an action that compiles one file by running a full build of its project through the QNX
 * builder, passing the file name in the builder arguments. Running it records the action on the
 * parent delegate, saves dirty editors of that project when the workbench save-before-build
 * preference is on, then builds inside a modal progress dialog. Errors from the build or the
 * dialog are logged; cancellation is ignored.
 */
package com.alrarix.tools.ide.qde.internal.ui.actions;

import com.alrarix.tools.ide.qde.core.QNXProjectNature;
import com.alrarix.tools.ide.qde.internal.ui.Messages;
import com.alrarix.tools.ide.qde.internal.ui.QdeUiPlugin;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;

public class CompileAction extends Action
{
	private BuildToolbarActionDelegate fParent;
	private IFile fFile;

	public CompileAction(BuildToolbarActionDelegate parent, IFile file) {
		super(Messages.getString("CompileAction.msgCompile") + file.getName()); //$NON-NLS-1$
		setFile(file);
		setParent(parent);
	}

	protected IFile getFile() {
		return fFile;
	}

	private void setFile(IFile file) {
		fFile = file;
	}

	public void run() {
		getParent().setLastAction(this);

		final IProject project = getFile().getProject();
		// Raw map handed to the builder; its only entry, sources_to_compile, holds the bare file
		// name, so a file at x/y/main.c is passed as main.c.
		final Map args = new HashMap();

		// Save dirty editors if possible but do not stop if not all are saved
		saveAllResources(project);

		args.put("sources_to_compile", getFile().getName()); //$NON-NLS-1$

		try {
			new ProgressMonitorDialog(
				QdeUiPlugin.getActiveWorkbenchShell()).run(false, true,
				new IRunnableWithProgress() {
					public void run(IProgressMonitor monitor) {
						try {
						    // Runs only the builder named by QNXProjectNature.getBuilderID, not
						    // every builder on the project, with the FULL_BUILD kind and the
						    // argument map.
						    project.build(IncrementalProjectBuilder.FULL_BUILD,QNXProjectNature.getBuilderID(),args, monitor);
						} catch (CoreException e) {
						    QdeUiPlugin.log(e);
						}
					}
				});
		} catch (InvocationTargetException e) {
			QdeUiPlugin.log(e);
		} catch (InterruptedException e) {
        }
	}


	/**
	 * @return Returns the parent.
	 */
	protected BuildToolbarActionDelegate getParent() {
		return fParent;
	}

	/**
	 * @param parent The parent to set.
	 */
	private void setParent(BuildToolbarActionDelegate parent) {
		fParent = parent;
	}

	/**
	 * Package-visible static helper that reads the workbench's own BuildAction save preference and
	 * returns at once when it is off. Otherwise it walks every window, page and dirty editor and
	 * saves, without prompting, only editors on a file of the given project, so other projects'
	 * unsaved files are left alone.
	 */
	static void saveAllResources(IProject project) {
		if (!org.eclipse.ui.actions.BuildAction.isSaveAllSet()) {
			return;
		}

		IWorkbenchWindow[] windows = QdeUiPlugin.getDefault().getWorkbench()
				.getWorkbenchWindows();
		for (int i = 0; i < windows.length; i++) {
			IWorkbenchPage[] pages = windows[i].getPages();
			for (int j = 0; j < pages.length; j++) {
				IWorkbenchPage page = pages[j];
				IEditorPart[] editors = page.getDirtyEditors();
				for (int k = 0; k < editors.length; k++) {
					IEditorPart editor = editors[k];
					IEditorInput input = editor.getEditorInput();
					if (input instanceof IFileEditorInput) {
						IFile inputFile = ((IFileEditorInput) input).getFile();
						if (project.equals(inputFile.getProject())) {
							page.saveEditor(editor, false);
						}
					}
				}
			}
		}
	}
}
