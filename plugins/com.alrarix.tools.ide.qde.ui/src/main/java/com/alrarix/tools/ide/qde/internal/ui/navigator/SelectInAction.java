package com.alrarix.tools.ide.qde.internal.ui.navigator;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.osgi.util.NLS;

class SelectInAction extends Action {

    private StructuredViewer viewer;
    private IStructuredSelection objectsToShow;

    SelectInAction(StructuredViewer viewer, String viewerName) {
        // The label is built from the viewer name; for example, "Project Explorer" gives "Select
        // in Project Explorer".
        super(NLS.bind("Select in {0}", viewerName)); //$NON-NLS-1$
        this.viewer = viewer;
    }

    void setObjectsToShow(IStructuredSelection objectsToShow) {
        this.objectsToShow = objectsToShow;
    }

    /**
     * Action execute method. If objectToShow is not null then the object is
     * selected.
     */
    @Override
    public void run() {
        if (objectsToShow != null) {
            // Passing true also reveals the objects, expanding and scrolling the viewer to them.
            viewer.setSelection(objectsToShow, true);
        }
    }

    /**
     * Enabled only when there are objects to show.
     */
    @Override
    public boolean isEnabled() {
        if (objectsToShow == null || objectsToShow.isEmpty()) {
            return false;
        }
        return true;
    }

}
