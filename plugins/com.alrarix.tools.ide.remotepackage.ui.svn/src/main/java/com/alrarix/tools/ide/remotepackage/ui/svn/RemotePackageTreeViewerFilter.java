/*
 * Viewer filter that keeps a remote package when its lower-cased name contains the lower-cased
 * filter text, and keeps a category when any of its children passes the same test, applied
 * recursively.
 */
package com.alrarix.tools.ide.remotepackage.ui.svn;

import com.alrarix.tools.ide.remotepackage.core.model.IRemoteCategory;
import com.alrarix.tools.ide.remotepackage.core.model.IRemotePackage;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

public class RemotePackageTreeViewerFilter extends ViewerFilter {
    
    private String selectPackageName = ""; //$NON-NLS-1$

    public boolean select(Viewer viewer, Object parentElement, Object element) {
        
        // A category will be shown if it has a remote package that matches the filter
        if (element instanceof IRemoteCategory) {
            IRemoteCategory remoteCategory = (IRemoteCategory)element;
            if (remoteCategory.hasChild()) {
                Object[] children = remoteCategory.getChildren();
                for( int i=0; i < children.length; i++) {
                    // Recurses with the category as parent, so nested categories are searched
                    // depth first, and the first matching child stops the loop.
                    if (select(viewer, remoteCategory, children[i])) return true;
                }
            }
        }
        if (element instanceof IRemotePackage) {
            IRemotePackage remotePackage = (IRemotePackage)element;
            String name = remotePackage.getName().toLowerCase();
            // Both sides are lower-cased, so the match ignores case; for example a filter of "Net"
            // keeps a package named "libnetwork".
            if (name.contains(selectPackageName.toLowerCase())) {
                return true;
            }
        }
        // Reached by a category with no matching child, a package whose name does not match, or
        // any other element, all of which are hidden.
        return false;
    }
    
    public void setSelectPackageName(String selectPackageName) {
        this.selectPackageName = selectPackageName;
    }
    
    public String getSelectPackageName() {
        return selectPackageName;
    }

}
