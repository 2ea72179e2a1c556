/*
 * Enabled only for a selection of exactly one analysis element; run hands that element to the
 * sessions view, which opens its editor.
 */
package com.alrarix.tools.ide.dbgmalloc.internal.ui.actions;

import com.alrarix.tools.ide.dbgmalloc.core.model.IAnalysisElement;
import com.alrarix.tools.ide.dbgmalloc.internal.ui.views.AnalysisSessionView;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.actions.SelectionListenerAction;

/**
 * Opens the source file of the selected element of the sessions view in an editor.
 */
public class ActionOpenElement extends SelectionListenerAction {

	private AnalysisSessionView fView;

	public ActionOpenElement(AnalysisSessionView view) {
		super(Messages.getString("ActionOpenElement.label")); //$NON-NLS-1$
		fView = view;
	}

	protected boolean updateSelection(IStructuredSelection selection) {
		return selection.size() == 1 && selection.getFirstElement() instanceof IAnalysisElement;
	}

	public void run() {
		// Relies on updateSelection having kept the action disabled unless the first element is
		// the single IAnalysisElement.
		fView.openEditorForElement(getStructuredSelection().getFirstElement());
	}
}
