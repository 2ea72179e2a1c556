/*
 * Action that switches linking between the editor and the session view. Its checked state is first
 * copied from the view's isLinkingEnabled. Each run writes the action's current checked state back
 * through setLinkingEnabled.
 */
package com.alrarix.tools.ide.dbgmalloc.internal.ui.actions;

import com.alrarix.tools.ide.dbgmalloc.internal.ui.ImageManager;
import com.alrarix.tools.ide.dbgmalloc.internal.ui.views.AnalysisSessionView;

import org.eclipse.jface.action.Action;

/**
 * Toggles linking between editor and view
 *
 */
public class ToggleLinkingAction extends Action {
	
	private AnalysisSessionView fSessionView;
	
	public ToggleLinkingAction(AnalysisSessionView view) {
		super(Messages.getString("ActionToggleLinking.label")); //$NON-NLS-1$
		this.fSessionView= view;
		setImageDescriptor(ImageManager.getImageDescriptor("IMG_TOOL_LINK_EDITOR")); //$NON-NLS-1$
		setDisabledImageDescriptor(ImageManager.getImageDescriptor("IMG_TOOL_LINK_EDITOR_D")); //$NON-NLS-1$
		setToolTipText(Messages.getString("ActionToggleLinking.tooltip")); //$NON-NLS-1$
		
		// Keeps the button's initial state matching the view's current setting.
		setChecked(fSessionView.isLinkingEnabled());
	}
	
	public void run() {
		fSessionView.setLinkingEnabled(isChecked());
	}
}
