/*
 * Selection-driven action that refreshes only the selected coverage elements in the view's viewer.
 * The workbench calls updateSelection on each selection change to decide whether the action is
 * enabled, and run later refreshes each selected object in turn.
 */
package com.alrarix.tools.ide.coverage.internal.ui.views;

import com.alrarix.tools.ide.coverage.core.model.ICoverageElement;
import com.alrarix.tools.ide.coverage.core.model.ICoverageResource;
import com.alrarix.tools.ide.coverage.core.model.ICoverageSession;

import java.util.Iterator;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.actions.SelectionListenerAction;

public class RefreshItemAction extends SelectionListenerAction {
    private final CoverageView view;

    public RefreshItemAction(CoverageView view, String text) {
        super(text);

        this.view = view;
    }

    public void run() {
        IStructuredSelection sel = getStructuredSelection();
        if (sel.isEmpty()) {
            return;
        }
        Iterator iter = sel.iterator();
        while (iter.hasNext()) {
            view.viewer.refresh(iter.next());
        }
    }

    /**
     * Enabled when at least one selected object is a coverage session or resource. An empty
     * selection, or one holding only other elements, leaves it disabled; the label is reset to
     * "Refresh" either way.
     */
    protected boolean updateSelection(IStructuredSelection selection) {
        setText("Refresh");
        Iterator iter = selection.iterator();
        while (iter.hasNext()) {
            Object obj = iter.next();
            if (obj instanceof ICoverageElement) {
                ICoverageElement element = (ICoverageElement)obj;
                if (element instanceof ICoverageSession || element instanceof ICoverageResource)
                    return true;
            }
        }
        return false;
    }
}
