/*
 * Caches the collection session of the single selected analysis element's session and, on run,
 * asks it to dump its leaks. Failures are shown in an error dialog. The action starts disabled and
 * is enabled only while a cached session exists and reports that it can dump leaks. The owner must
 * feed it selections through selectionChanged, and dispose drops the cached session.
 */
package com.alrarix.tools.ide.dbgmalloc.internal.ui.actions;

import com.alrarix.tools.ide.dbgmalloc.core.model.IAnalysisElement;
import com.alrarix.tools.ide.dbgmalloc.core.model.IAnalysisSession;
import com.alrarix.tools.ide.dbgmalloc.core.service.AnalysisServiceException;
import com.alrarix.tools.ide.dbgmalloc.core.service.IAnalysisCollectionSession;
import com.alrarix.tools.ide.dbgmalloc.internal.ui.ImageManager;
import com.alrarix.tools.ide.dbgmalloc.internal.ui.IAnalysisUIConstants;
import com.alrarix.tools.ide.dbgmalloc.internal.ui.events.TraceView;
import com.alrarix.tools.ide.dbgmalloc.internal.ui.util.Util;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.IStructuredSelection;

/**
 * Asks the running collection session of the selected analysis element to dump its leaks.
 */
public class ActionCheckLeaks extends Action {

	private TraceView fView;
	private IAnalysisCollectionSession fSession;

	public ActionCheckLeaks(TraceView view) {
		super(Messages.getString("ActionCheckLeaks.label")); //$NON-NLS-1$
		setToolTipText(Messages.getString("ActionCheckLeaks.tooltip")); //$NON-NLS-1$
		setImageDescriptor(ImageManager.getImageDescriptor(IAnalysisUIConstants.IMG_TOOL_CHECKLEAKS));
		setDisabledImageDescriptor(ImageManager.getImageDescriptor(IAnalysisUIConstants.IMG_TOOL_CHECKLEAKS_DISABLED));
		fView = view;
		setEnabled(false);
	}

	public void selectionChanged(IStructuredSelection selection) {
		// Cleared first, so any selection other than one analysis element with a collection
		// session leaves the action disabled and run with nothing to do.
		fSession = null;
		Object first = selection.getFirstElement();
		if (selection.size() == 1 && first instanceof IAnalysisElement) {
			IAnalysisSession session = ((IAnalysisElement) first).getSession();
			// An element without a session gives null here, which keeps the action disabled.
			fSession = session != null ? session.getCollectionSession() : null;
		}
		setEnabled(fSession != null && fSession.canDumpLeaks());
	}

	public void run() {
		// Guards against run after a selection that left no session, or after dispose.
		if (fSession != null) {
			try {
				fSession.dumpLeaks();
			} catch (AnalysisServiceException e) {
				Util.errorDialog(fView.getSite().getShell(), getText(), e.getMessage(), e);
			}
		}
	}

	public void dispose() {
		fSession = null;
	}
}
