package com.alrarix.tools.ide.coverage.internal.ui.views;

import org.eclipse.jface.action.Action;

/**
 * Turns linking the sessions view with the active editor on and off.
 */
public class ToggleLinkingAction extends Action {
	private final CoverageView view;

	public ToggleLinkingAction(CoverageView view, String label) {
		super(label, AS_CHECK_BOX);
		this.view = view;
		setChecked(view.isLinkingEnabled());
	}

	public void run() {
		view.setLinkingEnabled(isChecked());
	}
}
