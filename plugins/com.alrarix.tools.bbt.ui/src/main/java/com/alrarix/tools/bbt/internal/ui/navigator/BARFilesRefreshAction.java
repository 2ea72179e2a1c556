package com.alrarix.tools.bbt.internal.ui.navigator;

import com.alrarix.tools.bbt.internal.ui.nls.Messages;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.IShellProvider;
import org.eclipse.ui.actions.RefreshAction;
import org.eclipse.ui.actions.SelectionListenerAction;

/**
 * UI command to refresh my contents from the navigator view.
 */
public class BARFilesRefreshAction extends SelectionListenerAction {
	private final RefreshAction refreshResources;

	/**
	 * Initializes me.
	 * 
	 * @param shellProvider
	 *            the service to ask for a shell if I need one
	 */
	public BARFilesRefreshAction(IShellProvider shellProvider) {
		super(Messages.BARFilesRefreshAction_label);

		refreshResources = new RefreshAction(shellProvider);
	}

	@Override
	protected boolean updateSelection(IStructuredSelection selection) {
		// Passes the selection on, so the resource refresh acts on the same selected resources.
		refreshResources.selectionChanged(selection);

		return super.updateSelection(selection);
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.action.Action#run()
	 */
	public void run() {
		// Only BAR containers are rescanned here. Selected resources are handled by the delegated
		// refresh action.
		for (Object next : getSelectedNonResources()) {
			if (next instanceof BARFilesContainer) {
				((BARFilesContainer) next).refresh();
			}
		}

		refreshResources.run();
	}
}
