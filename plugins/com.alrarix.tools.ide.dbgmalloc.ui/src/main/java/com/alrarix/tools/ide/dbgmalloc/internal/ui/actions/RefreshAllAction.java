/*
 * Action with a caller-supplied label that refreshes the whole viewer of the given session view.
 */
package com.alrarix.tools.ide.dbgmalloc.internal.ui.actions;

import com.alrarix.tools.ide.dbgmalloc.internal.ui.views.AnalysisSessionView;

import org.eclipse.jface.action.Action;

public class RefreshAllAction extends Action {

	private AnalysisSessionView view;

	public RefreshAllAction(AnalysisSessionView view, String label) {
		super(label);
		this.view = view;
	}

	public void run() {
		view.getViewer().refresh();
	}
}
