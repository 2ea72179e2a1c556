/*
 * JFace action that collapses every expanded node in the coverage view's viewer each time it runs.
 */
package com.alrarix.tools.ide.coverage.internal.ui.views;

import org.eclipse.jface.action.Action;

public class CollapseAllAction extends Action {
    private CoverageView view;

    public CollapseAllAction(CoverageView view, String label) {
        super (label);
        
        this.view = view;
    }
    
    public void run() {
        view.getViewer().collapseAll();
    }
}
