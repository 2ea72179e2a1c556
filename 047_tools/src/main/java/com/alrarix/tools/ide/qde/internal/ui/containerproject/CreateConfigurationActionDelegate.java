/*
 * Adds a new build configuration to the project picked in the workbench. The workbench calls
 * selectionChanged to record the project, but only when it has the container nature; otherwise
 * fProject stays null. It calls setActivePart to record the shell that parents every dialog. run
 * then builds a configuration under the first unused default name and opens ConfigurationDialog
 * for the user to edit it. After the dialog is confirmed, the container is validated, and the
 * configuration is registered and saved only if validation reports OK.
 */
package com.alrarix.tools.ide.qde.internal.ui.containerproject;

import com.alrarix.tools.ide.qde.internal.core.containerproject.ContainerProjectBuildConfiguration;
import com.alrarix.tools.ide.qde.internal.core.containerproject.ContainerProjectManager;
import com.alrarix.tools.ide.qde.internal.core.containerproject.ContainerProjectNature;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.actions.ActionDelegate;

/**
 * Create a new container project configuration
 */
public class CreateConfigurationActionDelegate extends ActionDelegate implements IObjectActionDelegate {

    private IProject fProject;
    private Shell fActiveShell;

    /*
     * @see IActionDelegate#run(IAction)
     */
    public void run(IAction action) {
        
        // The name comes from getTempName, so with BuildConfiguration1 already defined the new
        // entry starts as BuildConfiguration2.
        ContainerProjectBuildConfiguration config = new ContainerProjectBuildConfiguration(fProject, getTempName());

        ContainerProjectManager manager = ContainerProjectManager.getContainerProjectManager();
        ConfigurationDialog confDialog = new ConfigurationDialog(fActiveShell, config);
        if (confDialog.open() == Window.OK) {
            try {
                // The configuration is added and saved only when the severity is exactly OK; on a
                // warning or an error the edited object is dropped without notice.
                IStatus status = new ValidateContainerStatus(fActiveShell).validateContainer(fProject, true);
                if (status.getSeverity() == IStatus.OK) {
                    manager.addConfiguration(config);
                    manager.saveProjectConfigurations(fProject, fActiveShell);
                }
            } catch (Exception e) {
                // Any exception from validation, registration or saving ends up here, and its
                // message is appended to a fixed error text.
                MessageDialog.openError(fActiveShell, "Container project management", "Error adding new configuration:" + e.getMessage());
                e.printStackTrace();
            }            
        }
    }

    /*
     * @see IActionDelegate#selectionChanged(IAction, ISelection)
     */
    public void selectionChanged(IAction action, ISelection selection) {
        // The field is cleared first so that every early return below leaves no stale project from
        // an earlier selection.
        fProject = null;
        if ( !(selection instanceof IStructuredSelection) ) {
            return;
        }
        Object selectedElement = ((IStructuredSelection) selection).getFirstElement();
        if (selectedElement == null) {
            return;
        }
        if (!(selectedElement instanceof IProject)) {
            // Non-project elements such as resources are asked for an IProject adapter; a null
            // adapter ends the method with fProject still null.
            if (selectedElement instanceof IAdaptable) {
                selectedElement = ((IAdaptable) selectedElement).getAdapter(IProject.class);
                if (selectedElement == null) {
                    return;
                }
            }
        }
        try {
            // Only projects carrying the container nature are kept; a CoreException from the
            // nature check also leaves fProject null.
            if (((IProject)selectedElement).hasNature(ContainerProjectNature.NATURE_ID)) {
                fProject = (IProject)selectedElement;
            }
        } catch (CoreException e) {
            e.printStackTrace();
        }
    }

    /*
     * @see IObjectActionDelegate#setActivePart(IAction, IWorkbenchPart)
     */
    public void setActivePart(IAction action, IWorkbenchPart targetPart) {
        fActiveShell = targetPart.getSite().getShell();
    }

    /**
     * Tries BuildConfiguration1, BuildConfiguration2 and so on, and returns the first name the
     * manager has no configuration for. For example, if 1 and 2 exist, the third try returns
     * BuildConfiguration3. If the lookup throws, the search stops and an empty name is returned.
     */
    private String getTempName() {
        int i = 0;
        for (;;) {
            String name = "BuildConfiguration" + (i + 1);
            try {
                if (ContainerProjectManager.getContainerProjectManager().getConfiguration(fProject, name) == null) {
                    return name;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return "";
            }
            i++;
        }
    }
}
