/*
 * Command handler that finds the project the user is working in and lets them change its active
 * build configuration. execute resolves the project, opens ActivateBuildConfigurationDialog when
 * the project has a CDT description with at least one configuration, and on OK marks the first
 * chosen configuration active and stores the description back. getAssociatedProject tries the
 * current selection first and then the active editor's input.
 */
package com.alrarix.tools.projects.ui.internal.build.actions;

import com.alrarix.tools.projects.ui.internal.ProjectsUIPlugin;

import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.handlers.HandlerUtil;

public class OpenActivateBuildConfigurationDialogHandler extends
		AbstractHandler {

	public Object execute(ExecutionEvent event) throws ExecutionException {
		IProject project = getAssociatedProject(event);
		if (project != null) {
			ICProjectDescription projectDescription = CoreModel
					.getDefault().getProjectDescription(project);
			// Guards the dialog constructor, which reads the configurations from the description
			// without a null check.
			if (projectDescription != null
					&& projectDescription.getConfigurations().length > 0) {
				ActivateBuildConfigurationDialog dlg = new ActivateBuildConfigurationDialog(
						HandlerUtil.getActiveShell(event), project);
				if (dlg.open() == Window.OK) {
					// The dialog also closes with OK after starting a build, but with an empty
					// result; this check skips activation in that case.
					if (dlg.getResult().length > 0) {
						ICConfigurationDescription des = (ICConfigurationDescription) dlg
								.getResult()[0];
						des.setActive();
						try {
							// Stores the description that now holds the newly active configuration
							// back for the project.
							CoreModel.getDefault().setProjectDescription(project, des.getProjectDescription());
						} catch (CoreException e) {
							// A failure is only logged; the user sees no error dialog.
							ProjectsUIPlugin.getDefault().getLog().log(new Status(IStatus.ERROR, "com.alrarix.tools.projects.ui", "Unable to activate build configuration: " + e.getLocalizedMessage()));
							}
					}
				}

			}
		}
		return null;
	}

	/**
	 * Returns null when neither the selection nor the editor yields a project, and execute then
	 * does nothing.
	 */
	private IProject getAssociatedProject(ExecutionEvent event) {
		Object selection = HandlerUtil.getCurrentSelection(event);
		// Use the first element of a structured selection
		if (selection instanceof StructuredSelection) {
			StructuredSelection ss = (StructuredSelection) selection;
			// An empty structured selection is left unchanged instead of being replaced by null.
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
