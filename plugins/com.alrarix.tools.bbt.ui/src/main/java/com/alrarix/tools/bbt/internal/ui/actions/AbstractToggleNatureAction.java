/*
 * Adds or removes a project nature on each project in the current workbench selection, acting as
 * an object-action delegate. The workbench calls setActivePart to record the shell and pick the
 * mode from the action id, and selectionChanged to store the selection; run then walks that stored
 * selection. Adding opens the SDK setup wizard, and removing is left to subclasses. A
 * CoreException from either path is logged and shown in a status dialog, and the loop then goes on
 * to the next element.
 */
package com.alrarix.tools.bbt.internal.ui.actions;

import com.alrarix.tools.bbt.core.sdk.IBlackBerryTabletSDKDescriptor;
import com.alrarix.tools.bbt.internal.ui.Activator;
import com.alrarix.tools.bbt.internal.ui.nls.Messages;
import com.alrarix.tools.bbt.ui.setupwizard.SetupWizardUtil;

import java.util.Iterator;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.statushandlers.IStatusAdapterConstants;
import org.eclipse.ui.statushandlers.StatusAdapter;
import org.eclipse.ui.statushandlers.StatusManager;

public abstract class AbstractToggleNatureAction implements IObjectActionDelegate
{
    /**
     * Set in setActivePart from the action id and left unchanged when the action passed there is
     * null.
     */
    private boolean isRemoveNature;
    private ISelection selection;
    private Shell shell;

    @Override
    public void run(IAction action) {
        if (selection instanceof IStructuredSelection) {
            for (Iterator<?> it = ((IStructuredSelection)selection).iterator(); it.hasNext();) {
                Object element = it.next();
                IProject project = null;
                if (element instanceof IProject) {
                    project = (IProject)element;
                }
                else if (element instanceof IAdaptable) {
                    project = ((IAdaptable)element).getAdapter(IProject.class);
                }
                // Elements that are neither a project nor adaptable to IProject give null here and
                // are skipped without any message.
                if (project != null) {
                    try {
                        if (isRemoveNature) {
                            removeNature(project);
                        }
                        else {
                            addNature(project);
                        }
                    }
                    catch (CoreException e) {
                        Activator.error("Error adding/removing project nature.", e);
                        errorDialog(Messages.ToggleNatureAction_error_title, 
                                Messages.ToggleNatureAction_error_message,
                                e.getStatus());
                    }
                }
            }
        }
    }

    protected void addNature(IProject project) throws CoreException {
        // Adding goes through the setup wizard, opened on the shell recorded by setActivePart,
        // with the SDK the registry returns for this project.
        IBlackBerryTabletSDKDescriptor sdk = IBlackBerryTabletSDKDescriptor.IRegistry.INSTANCE.getSDK(null, project);
        SetupWizardUtil.openSetupWizard(getShell(), sdk, false, true);
    }

    /**
     * Subclasses do the removal; any CoreException they throw is logged and reported by run.
     */
    protected abstract void removeNature(IProject project) throws CoreException;
    
    protected Shell getShell() {
        return shell;
    }
    
    public void selectionChanged(IAction action, ISelection selection) {
        this.selection = selection;
    }

    @Override
    public void setActivePart(IAction action, IWorkbenchPart targetPart) {
        shell = targetPart.getSite().getShell();
        if (action != null) {
            // For example, an id ending in ".removeNature" selects removal, and any other id
            // selects adding.
            isRemoveNature = action.getId().endsWith(".removeNature");
        }
    }

    /**
     * Shows the status through the StatusManager with the SHOW style and returns the same status;
     * run ignores the returned value.
     */
    private static IStatus errorDialog(String title, String message, IStatus status) {
        StatusAdapter adapter = adapt(status, title, message);
        StatusManager.getManager().handle(adapter, StatusManager.SHOW);
        return status;
    }
    
    private static StatusAdapter adapt(IStatus status, String title, String message) {
        StatusAdapter result = new StatusAdapter(status);
        result.setProperty(IStatusAdapterConstants.TITLE_PROPERTY, title);
        result.setProperty(IStatusAdapterConstants.TIMESTAMP_PROPERTY, Long.valueOf(System.currentTimeMillis()));
        // The explanation is set only when a message is given, while the title and timestamp are
        // always set.
        if (message != null) {
            result.setProperty(IStatusAdapterConstants.EXPLANATION_PROPERTY, message);
        }
        return result;
    }
}
