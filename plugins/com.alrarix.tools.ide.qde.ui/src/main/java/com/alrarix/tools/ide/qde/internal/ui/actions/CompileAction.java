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
import org.eclipse.ui.actions.BuildAction;

/**
 * Compiles a single file by asking its project's builder for a full build limited to that file's
 * name. Running it records itself on the parent delegate, saves the project's dirty editors when
 * the workbench save-before-build preference is on, and then runs the build in a modal, cancelable
 * progress dialog on the UI thread.
 */
public class CompileAction extends Action {

	private BuildToolbarActionDelegate fParent;
	private IFile fFile;

	public CompileAction(BuildToolbarActionDelegate parent, IFile file) {
		super(Messages.getString("CompileAction.msgCompile") //$NON-NLS-1$
				+ file.getName());
		setFile(file);
		setParent(parent);
	}


	/* ------------------------------------------------ */
	/* Accessor Method Section Start */
	protected IFile getFile() {
	    return fFile;
	}
	private void setFile(IFile file) {
	    fFile = file;
	}
    protected BuildToolbarActionDelegate getParent() {
	    return fParent;
	}
	private void setParent(BuildToolbarActionDelegate parent) {
	    fParent = parent;
	}
    /* Accessor Method Section End */
	/* ------------------------------------------------ */


	public void run() {
		getParent().setLastAction(this);
		final IProject project = getFile().getProject();
		final Map args = new HashMap();
		// Saving first lets the build see the editor contents rather than the last saved files.
		saveAllResources(project);
		// Only the bare file name is passed, e.g. "main.c" for src/main.c, so the builder receives
		// no folder path.
		args.put("sources_to_compile", getFile().getName()); //$NON-NLS-1$
		try {
			new ProgressMonitorDialog(QdeUiPlugin.getActiveWorkbenchShell())
					.run(false, true, new IRunnableWithProgress() {
						public void run(IProgressMonitor monitor) {
							try {
								// Unlike a plain project build, this names the builder by id and
								// hands it the args map; a CoreException is logged and does not
								// reach the dialog.
								project.build(
										IncrementalProjectBuilder.FULL_BUILD,
										QNXProjectNature.getBuilderID(), args,
										monitor);
							} catch (CoreException e) {
								QdeUiPlugin.log(e);
							}
						}
					});
		} catch (InvocationTargetException e1) {
			QdeUiPlugin.log(e1);
		} catch (InterruptedException e2) {
		}

	}
    /* Saves the project's dirty editors when the workbench
     * "save before build" preference is set.
     */
    static void saveAllResources(IProject project) {
        
        if (!BuildAction.isSaveAllSet())
            return;

        // Every open window and page is searched, since an editor for a project file may be open
        // in any of them.
        IWorkbenchWindow[] windows= QdeUiPlugin.getDefault().getWorkbench().getWorkbenchWindows();
        for (int i= 0; i < windows.length; i++) {
            IWorkbenchPage[] pages= windows[i].getPages();
            for (int j= 0; j < pages.length; j++) {
                IWorkbenchPage page= pages[j];
                IEditorPart[] editors= page.getDirtyEditors();
                for (int k= 0; k < editors.length; k++) {
                    IEditorPart editor= editors[k];
                    IEditorInput input= editor.getEditorInput();
                    if (input instanceof IFileEditorInput) {
                        IFile inputFile= ((IFileEditorInput) input).getFile();
                        // Dirty editors on files of other projects, or on inputs that are not
                        // workspace files, are left unsaved.
                        if (project.equals(inputFile.getProject())) {
                            // Passing false saves without asking the user to confirm.
                            page.saveEditor(editor, false);
                        }
                    }
                }
            }
        }
    }
}
