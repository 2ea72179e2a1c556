/*
 * Action that collapses every node of the session view's tree viewer. Its label, tooltip and
 * normal and disabled icons come from the message bundle and ImageManager.
 */
package com.alrarix.tools.ide.dbgmalloc.internal.ui.actions;

import com.alrarix.tools.ide.dbgmalloc.internal.ui.ImageManager;
import com.alrarix.tools.ide.dbgmalloc.internal.ui.views.AnalysisSessionView;

import org.eclipse.jface.action.Action;

/**
 * Collapse all nodes in tree
 *
 */
public class CollapseAllAction extends Action {

	private AnalysisSessionView view;

	public CollapseAllAction(AnalysisSessionView view) {
		super(Messages.getString("ActionCollapseAll.label")); //$NON-NLS-1$
		this.view = view;
		setToolTipText(Messages.getString("ActionCollapseAll.tooltip")); //$NON-NLS-1$
		setImageDescriptor(ImageManager.getImageDescriptor("IMG_TOOL_COLLAPSE_ALL")); //$NON-NLS-1$
		setDisabledImageDescriptor(ImageManager.getImageDescriptor("IMG_TOOL_COLLAPSE_ALL_D")); //$NON-NLS-1$
	}

	public void run() {
		// The viewer is read from the view on each run rather than cached.
		view.getViewer().collapseAll();
	}
}
