/*
 * Command handler that builds a make target the user picks for the current project. execute
 * resolves the project, opens BuildProjectMakeTargetDialog when the project has make targets,
 * stores the chosen target's name under LAST_SELECTED_MAKE_TARGET and starts the build. The
 * dialog's constructor reads that name back to preselect the same target next time. A
 * CoreException thrown along the way is logged rather than rethrown.
 */
package com.alrarix.tools.projects.ui.internal.build.actions;

import com.alrarix.tools.projects.ui.internal.ProjectsUIPlugin;

import org.eclipse.cdt.make.core.IMakeTarget;
import org.eclipse.cdt.make.core.MakeCorePlugin;
import org.eclipse.cdt.make.ui.TargetBuild;
import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.handlers.HandlerUtil;

public class OpenBuildProjectMakeTargetDialogHandler extends AbstractHandler {
	/**
	 * Key of the project persistent property holding the name of the last target built from the
	 * dialog; BuildProjectMakeTargetDialog reads the same key.
	 */
	public static final QualifiedName LAST_SELECTED_MAKE_TARGET = new QualifiedName("com.alrarix.tools.project.ui", "lastSelectedMakeTarget");
	public Object execute(ExecutionEvent event) throws ExecutionException {
		IProject project = getAssociatedProject(event);
		if (project != null) {
			try {
				// Loaded here only to decide whether the dialog is worth opening; the dialog
				// fetches the target list again itself.
				IMakeTarget[] targetBuilders = MakeCorePlugin.getDefault()
						.getTargetManager().getTargets(project);
				if (targetBuilders != null && targetBuilders.length > 0) {
					Shell shell = HandlerUtil.getActiveShell(event);
					// Create dialog with project as its input
					BuildProjectMakeTargetDialog dlg = new BuildProjectMakeTargetDialog(shell,project);
					// Prompt user to select the target to build
					if (dlg.open() == Window.OK && dlg.getResult().length > 0) {
						Object[] result = dlg.getResult();
						if (result != null && result.length > 0){
							IMakeTarget target = (IMakeTarget)result[0];
							// Saved before the build is started, so the next dialog preselects
							// this target whatever the build does.
							project.setPersistentProperty(LAST_SELECTED_MAKE_TARGET, target.getName());
							  // Builds only the one target the user chose.
							  TargetBuild.buildTargets(shell,
									  new IMakeTarget[]{target});
						}
					}
				}
			} catch (CoreException e) {
				// Catches failures from reading the targets, constructing the dialog and storing
				// the property; the user is not notified.
				ProjectsUIPlugin
						.getDefault()
						.getLog()
						.log(new Status(IStatus.ERROR,
								"com.alrarix.tools.projects.ui",
								"Unable to make target: "
										+ e.getLocalizedMessage()));
			}

		}
		return null;
	}

	/**
	 * Same lookup order as in OpenActivateBuildConfigurationDialogHandler: first element of the
	 * selection, then the active editor's input, otherwise null.
	 */
	private IProject getAssociatedProject(ExecutionEvent event) {
		Object selection = HandlerUtil.getCurrentSelection(event);
		// Use the first element of a structured selection
		if (selection instanceof StructuredSelection) {
			StructuredSelection ss = (StructuredSelection) selection;
			if (ss.getFirstElement() != null) {
				selection = ss.getFirstElement();
			}
		}
		// Resolve the project from the selected element
		if (selection instanceof IProject) {
			return (IProject) selection;
		} else if (selection instanceof IResource) {
			// Returns directly without trying the editor; for the workspace root getProject gives
			// null.
			return ((IResource) selection).getProject();
		} else if (selection instanceof IAdaptable) {
			Object adapter = ((IAdaptable) selection)
					.getAdapter(IProject.class);
			if (adapter instanceof IProject) {
				return (IProject) adapter;
			}
		}
		// Command is triggered from an editor
		IEditorPart editor = HandlerUtil.getActiveEditor(event);
		// No active editor, e.g. the command was run from a view whose selection gave no project.
		if (editor == null) {
			return null;
		}
		IEditorInput editorInput = editor.getEditorInput();
		if (editorInput instanceof IAdaptable) {
			Object adapter = ((IAdaptable) editorInput)
					.getAdapter(IProject.class);
			if (adapter instanceof IProject) {
				return (IProject) adapter;
			}
		}
		// Fall back to the project of the edited file
		if (editorInput instanceof IFileEditorInput) {
			// Editor inputs that do not adapt to IProject but wrap a workspace file still yield
			// that file's project.
			return ((IFileEditorInput) editorInput).getFile().getProject();
		}
		return null;
	}
}
