/*
 * Launches the project of a selected or edited resource with a launch configuration of the
 * delegate's type, reusing one or making it. Both public entry points adapt their input to an
 * IResource: for a selection that input is the first element, and for an editor it is the editor
 * input. They then share one private launch, which does nothing for a null resource and logs a
 * CoreException instead of throwing it. getLaunchConfiguration returns the first configuration of
 * that type whose project-name attribute equals the project's name. If none matches, it creates
 * one mapped to the project, saves it and returns it.
 */
package com.alrarix.tools.ide.bbt.debug.ui.internal.launch;

import com.alrarix.tools.ide.bbt.debug.core.internal.BBTLaunchConfigurationDescriptor;
import com.alrarix.tools.ide.bbt.debug.core.internal.launch.BBTLaunchConfigurationDelegate;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.Adapters;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Platform;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationType;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.debug.ui.ILaunchShortcut;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IEditorPart;

/**
 * Launches the device project of the selection or editor on a device, with the project's device
 * launch configuration, made when it has none.
 */
public class BBTLaunchShortcut implements ILaunchShortcut {

	public void launch(ISelection selection, String mode) {
		// Selections that are not structured, or are empty, do nothing; only the first element
		// counts, so with two projects selected only the first one is launched.
		if (selection instanceof IStructuredSelection && !selection.isEmpty()) {
			launch(Adapters.adapt(((IStructuredSelection) selection).getFirstElement(), IResource.class), mode);
		}
	}

	public void launch(IEditorPart editor, String mode) {
		launch(Adapters.adapt(editor.getEditorInput(), IResource.class), mode);
	}

	private void launch(IResource resource, String mode) {
		if (resource == null) {
			return;
		}
		try {
			// A failure to find, create or launch the configuration reaches the user only through
			// the platform log.
			DebugUITools.launch(getLaunchConfiguration(resource.getProject()), mode);
		} catch (CoreException e) {
			Platform.getLog(getClass()).log(e.getStatus());
		}
	}

	/**
	 * @return the project's first device launch configuration, or a new one
	 */
	private ILaunchConfiguration getLaunchConfiguration(IProject project) throws CoreException {
		ILaunchManager manager = DebugPlugin.getDefault().getLaunchManager();
		ILaunchConfigurationType type = manager.getLaunchConfigurationType(BBTLaunchConfigurationDelegate.LAUNCH_TYPE_ID);
		for (ILaunchConfiguration next : manager.getLaunchConfigurations(type)) {
			// Configurations are matched by project name, so after a project is renamed its old
			// configuration no longer matches and a new one is made.
			if (project.getName().equals(next.getAttribute(BBTLaunchConfigurationDescriptor.ATTR_PROJECT_NAME, ""))) { //$NON-NLS-1$
				return next;
			}
		}
		// The generated name is unique among existing launch configurations; the null container
		// keeps the configuration local to the workspace.
		ILaunchConfigurationWorkingCopy copy = type.newInstance(null, manager.generateLaunchConfigurationName(project.getName()));
		copy.setAttribute(BBTLaunchConfigurationDescriptor.ATTR_PROJECT_NAME, project.getName());
		copy.setMappedResources(new IResource[] { project });
		// doSave returns the saved configuration rather than the working copy, so the next launch
		// finds it in the loop above.
		return copy.doSave();
	}
}
