/*
 * Refreshes the current selection on two paths: each selected BAR container rescans its project,
 * and selected workspace resources go through the standard resource RefreshAction. updateSelection
 * forwards every selection change to that wrapped action so it always refreshes what is selected
 * here.
 */
package com.alrarix.tools.bbt.internal.ui.navigator;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.IShellProvider;
import org.eclipse.ui.actions.RefreshAction;
import org.eclipse.ui.actions.SelectionListenerAction;

/**
 * Refresh action implementation.
 */
public class BARFilesRefreshAction extends SelectionListenerAction {

	private final RefreshAction refreshResources;

	public BARFilesRefreshAction(IShellProvider shell) {
		super(Messages.BARFilesRefreshAction_label);
		refreshResources = new RefreshAction(shell);
	}

	@ Override
	protected boolean updateSelection(IStructuredSelection selection) {
		refreshResources.selectionChanged(selection);
		return super.updateSelection(selection);
	}

	public void run() {
		// Containers are not resources, so they appear only among the non-resource items; each
		// refresh schedules a fresh background scan.
		for (Object eachNonResource : getSelectedNonResources()) {
			if (eachNonResource instanceof BARFilesContainer) {
				((BARFilesContainer) eachNonResource).refresh();
			}
		}
		// Runs after the container rescans are scheduled, so resources in the same selection are
		// refreshed as well.
		refreshResources.run();
	}
}
