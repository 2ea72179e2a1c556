/*
 * Orders the coverage view's tree: sessions by active state and then by ID, folders before files,
 * and functions in the order they arrive. category ranks the kinds of element, and compare uses
 * those ranks when both elements are sessions. Other pairs fall back to the inherited comparison,
 * which orders by category and then by label.
 */
package com.alrarix.tools.ide.coverage.internal.ui.views;

import com.alrarix.tools.ide.coverage.core.model.ICoverageFile;
import com.alrarix.tools.ide.coverage.core.model.ICoverageFolder;
import com.alrarix.tools.ide.coverage.core.model.ICoverageFunction;
import com.alrarix.tools.ide.coverage.core.model.ICoverageSession;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;

class CoverageSorter extends ViewerSorter
{
    /**
     * Active sessions sort first (0), then inactive sessions (1), then any other element (2), with
     * functions last (3).
     */
    public int category(Object element) {
        if(element instanceof ICoverageSession) {
            if(((ICoverageSession)element).isActive())
                return 0;
            else
                return 1;
        }
        else if(element instanceof ICoverageFunction)
            return 3;
        else
            return 2;
    }
    
    public int compare(Viewer viewer, Object e1, Object e2) {
        // Functions keep the order in which the content provider returns them.
        if(e1 instanceof ICoverageFunction && e2 instanceof ICoverageFunction)
            return 0;
        else if(e1 instanceof ICoverageSession && e2 instanceof ICoverageSession) {
            ICoverageSession s1 = (ICoverageSession)e1;
            ICoverageSession s2 = (ICoverageSession)e2;
            // The ranks are checked here because this branch returns before the inherited
            // comparison. For example, an active session (0) against an inactive one (1) gives -1,
            // so the active session comes first.
            int cat1 = category(e1);
            int cat2 = category(e2);
            if(cat1 != cat2)
                return cat1 - cat2;
            // Sessions within one category are ordered by their ID string.
            return s1.getID().compareTo(s2.getID());
        }
        else if(e1 instanceof ICoverageFolder && e2 instanceof ICoverageFile) {
            // A folder goes above a file whatever their names are.
            return -1;
        }
        else if(e1 instanceof ICoverageFile && e2 instanceof ICoverageFolder) {
            return 1;
        }
        
        // Two files, two folders, or a function beside a folder are ordered by category and then
        // by label text.
        return super.compare(viewer, e1, e2);
    }
}
