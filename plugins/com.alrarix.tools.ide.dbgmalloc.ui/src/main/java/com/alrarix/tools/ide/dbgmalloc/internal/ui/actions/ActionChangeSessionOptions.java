/*
 * Lets the user edit the collection options of one running analysis session. It is enabled only
 * when exactly one IAnalysisSession is selected and its collection session accepts new options. On
 * run it shows the current options in a dialog and, on OK, writes the edited options back and
 * refreshes the viewer. The selection is read again at run time instead of being cached.
 */
package com.alrarix.tools.ide.dbgmalloc.internal.ui.actions;

import com.alrarix.tools.ide.dbgmalloc.core.model.IAnalysisSession;
import com.alrarix.tools.ide.dbgmalloc.core.service.AnalysisServiceException;
import com.alrarix.tools.ide.dbgmalloc.core.service.IAnalysisCollectionSession;
import com.alrarix.tools.ide.dbgmalloc.internal.ui.util.Util;
import com.alrarix.tools.ide.dbgmalloc.internal.ui.views.AnalysisSessionView;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.ui.actions.SelectionListenerAction;

/**
 * Changes the collection options of the selected running session.
 */
public class ActionChangeSessionOptions extends SelectionListenerAction {

	private AnalysisSessionView fView;
	private StructuredViewer fViewer;

	public ActionChangeSessionOptions(AnalysisSessionView view, StructuredViewer viewer) {
		super(Messages.getString("ActionChangeSessionOptions.label")); //$NON-NLS-1$
		setToolTipText(Messages.getString("ActionChangeSessionOptions.tooltip")); //$NON-NLS-1$
		fView = view;
		fViewer = viewer;
	}

	/**
	 * Returns null for an empty or multiple selection, or when the single element is not an
	 * IAnalysisSession; a session whose getCollectionSession yields null also ends as null.
	 */
	private IAnalysisCollectionSession getCollectionSession(IStructuredSelection selection) {
		if (selection.size() == 1 && selection.getFirstElement() instanceof IAnalysisSession) {
			return ((IAnalysisSession) selection.getFirstElement()).getCollectionSession();
		}
		return null;
	}

	protected boolean updateSelection(IStructuredSelection selection) {
		IAnalysisCollectionSession session = getCollectionSession(selection);
		return session != null && session.canSetOptions();
	}

	public void run() {
		IAnalysisCollectionSession session = getCollectionSession(getStructuredSelection());
		if (session == null) {
			return;
		}
		// The dialog is parented on the view's shell and starts from the session's current
		// options.
		SessionOptionsDialog dialog = new SessionOptionsDialog(fView.getSite().getShell(), session.getOptions());
		if (dialog.open() == Window.OK) {
			try {
				// A failure to apply the options is only logged; the viewer is refreshed after OK
				// either way, so rows show whatever state the session then holds.
				session.setOptions(dialog.getOptions());
			} catch (AnalysisServiceException e) {
				Util.log(e);
			}
			fViewer.refresh();
		}
	}
}
