/*
 * Action with a localized label, tooltip and filter icon that asks its MarkerView to open the
 * filters dialog when run.
 */
package com.alrarix.tools.ide.dbgmalloc.internal.ui.events;

import org.eclipse.jface.action.Action;

public class FiltersAction extends Action {

	private MarkerView view;

	public FiltersAction(MarkerView view) {
		super(Messages.getString("filtersAction.title")); // $nl$
		setImageDescriptor(ImageFactory.getImageDescriptor("elcl16/filter_ps.gif")); //$NON-NLS-1$
		setToolTipText(Messages.getString("filtersAction.tooltip")); //$NON-NLS-1$
		this.view = view;
		setEnabled(true);
	}

	public void run() {
		view.openFiltersDialog();
	}
}
