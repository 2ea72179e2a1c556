/*
 * Offers a context-menu action that selects, in this navigator's own viewer, the workspace
 * projects or folders matching the selected include references. CNavigatorUtil resolves the
 * containers, and one SelectInAction covering all of them is added only when at least one is
 * found.
 */
package com.alrarix.tools.ide.qde.internal.ui.navigator;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.navigator.CommonActionProvider;

public class QNXNavigatorActionProvider extends CommonActionProvider {

    @Override
    public void fillContextMenu(IMenuManager menu) {
        
        ISelection selection = getContext().getSelection();
        
        // Put all workspace-contained resources in a list
        List<IContainer> selectedIncludes = getWorkspaceIncludes(selection);
        
        if (!selectedIncludes.isEmpty()) {
            
            // Add SelectInAction with all of these objects
            
            SelectInAction action = new SelectInAction(getActionSite().getStructuredViewer(), "Project Explorer"); //$NON-NLS-1$
            // All matched containers go into one selection, so running the action reveals them
            // together.
            action.setObjectsToShow(new StructuredSelection(selectedIncludes));
            menu.add(action);
        }  
    }
    
    private List<IContainer> getWorkspaceIncludes(ISelection selection) {
        List<IContainer> result = new ArrayList<IContainer>();
        if (selection instanceof IStructuredSelection) {
            for (Object next : ((IStructuredSelection) selection).toList()) {
                IContainer container = CNavigatorUtil.getWorkspaceContainerForIncludeReference(next);
                // Only projects and folders are kept, so a failed lookup or a match on the
                // workspace root is dropped; a selection that is not structured gives an empty
                // list.
                if (container != null && (container.getType() & (IResource.PROJECT | IResource.FOLDER)) != 0) {
                    result.add(container);
                }
            }
        }
        return result;        
    }

}
