/*
 * JFace action that refreshes the coverage view's whole viewer from its content provider each time
 * it runs.
 */
package com.alrarix.tools.ide.coverage.internal.ui.views;

import org.eclipse.jface.action.Action;

public class RefreshAllAction extends Action {
    private CoverageView view;

    public RefreshAllAction(CoverageView view, String label){
        super (label);
        
        this.view = view;
    }
    
    public void run() {
        view.getViewer().refresh();
    }
}
