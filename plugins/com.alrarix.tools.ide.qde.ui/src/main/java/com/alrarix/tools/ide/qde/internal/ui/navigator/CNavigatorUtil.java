package com.alrarix.tools.ide.qde.internal.ui.navigator;

import org.eclipse.cdt.core.model.IIncludeReference;
import org.eclipse.cdt.internal.ui.cview.IncludeReferenceProxy;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;

class CNavigatorUtil {
    
    private CNavigatorUtil() {
        // Prevent instantiation
    }
    
    /**
     * Gets the {@link IContainer} corresponding to an Include Reference
     * in the CNavigator. If the Include Reference does not correspond to
     * an {@link IContainer} in the Workspace, this method returns null.
     * If more than one IContainer in the workspace corresponds to the
     * Include Reference, this method returns an arbitrary IContainer.
     * @param element Element that should be a CNavigator IncludeReferenceProxy.
     * @return IContainer corresponding to the Include Reference or null.
     */
    static IContainer getWorkspaceContainerForIncludeReference(Object element) {
        IContainer result = null;
        
        // Any element that is not an IncludeReferenceProxy, or whose reference or path is null,
        // yields null.
        if (element instanceof IncludeReferenceProxy) {
            IIncludeReference ref = ((IncludeReferenceProxy) element).getReference();
            if (ref != null) {
                IPath path = ref.getPath();
                if (path != null) {
                    // The include path is a file-system location, so it is mapped back to
                    // workspace containers by its URI. No match gives an empty array and leaves
                    // the result null; with several matches, the first one is taken.
                    IContainer[] containers = ResourcesPlugin.getWorkspace().getRoot().findContainersForLocationURI(path.toFile().toURI());
                    if (containers.length > 0) {
                        result = containers[0];
                    }
                }
            }
        }

        return result;
    }

}
