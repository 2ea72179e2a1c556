/*
 * Checkbox toolbar action that turns sorting of a structured viewer on or off, keeping its checked
 * flag in a PersistentCheckState supplied by the caller. The viewer is fetched from the Supplier
 * each time sorting is applied, so the action can be built before the viewer exists. When checked,
 * the viewer gets the current comparator; when unchecked, its comparator is cleared.
 */
package com.alrarix.tools.ide.systembuilder.internal.ui.editor.actions;

import com.google.common.base.Supplier;
import com.alrarix.tools.ide.systembuilder.internal.ui.UIPlugin;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.ViewerComparator;

public class SortAction extends Action {
    private final Supplier<StructuredViewer> viewer;
    private final PersistentCheckState checkState;
    private ViewerComparator comparator;
    
    public interface PersistentCheckState {
        boolean isChecked();
        void setChecked(boolean checked);
    }
    
    public SortAction(Supplier<StructuredViewer> viewer, PersistentCheckState checkState) {
        super("Sort", IAction.AS_CHECK_BOX);
        this.comparator = new ViewerComparator();
        this.viewer = viewer;
        this.checkState = checkState;
        setImageDescriptor(UIPlugin.getImageDescriptor("$nl$/icons/full/ctool16/sort.gif"));
        // Restores the saved flag only; the viewer is not touched here, so sorting takes effect
        // once run or setViewerComparator calls toggleSorter.
        setChecked(checkState.isChecked());
    }

    /**
     * For a check-box action JFace flips the checked flag before calling run, so toggleSorter sees
     * the new state, which is then written back to the persistent store.
     */
    public void run() {
        toggleSorter();
        checkState.setChecked(isChecked());
    }
    
    public ViewerComparator getViewerComparator() {
        return this.comparator;
    }
    
    /**
     * A null argument falls back to a default ViewerComparator, so the getter never returns null;
     * if sorting is on, the new comparator is pushed to the viewer at once.
     */
    public void setViewerComparator(ViewerComparator comparator) {
        this.comparator = comparator == null ? new ViewerComparator() : comparator;
        if (isChecked()) {
            toggleSorter();
        }
    }
    
    private void toggleSorter() {
        StructuredViewer viewer = this.viewer.get();
        if (!isChecked()) {
            viewer.setComparator(null);
        } else {
            viewer.setComparator(getViewerComparator());
        }
    }   
}
