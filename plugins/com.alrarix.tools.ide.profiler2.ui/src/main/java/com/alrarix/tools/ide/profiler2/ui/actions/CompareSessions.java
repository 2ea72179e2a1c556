/*
 * Opens a comparison of exactly two open profiler sessions in the execution-time view, usable as a
 * selection action, a workbench window delegate or a view delegate. Selection updates enable it
 * only for a two-element selection of open sessions, and run checks size and openness again before
 * acting. It orders the two sessions by start time. It then derives a profiler URI from the view's
 * current one, points it at the later session with its filter elements cleared, and opens a diff
 * URI pairing it with the earlier session.
 */
package com.alrarix.tools.ide.profiler2.ui.actions;

import com.alrarix.tools.ide.common.sessions.core.IQSession;
import com.alrarix.tools.ide.profiler2.core.profdata.DiffProfilerURI;
import com.alrarix.tools.ide.profiler2.core.profdata.IProfilerURI;
import com.alrarix.tools.ide.profiler2.core.profdata.ProfilerURI;
import com.alrarix.tools.ide.profiler2.ui.Activator;
import com.alrarix.tools.ide.profiler2.ui.views.ExecutionTimeView;

import java.util.Iterator;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.actions.SelectionListenerAction;

public class CompareSessions extends SelectionListenerAction implements
		ActionFactory.IWorkbenchAction, IWorkbenchWindowActionDelegate,
		IViewActionDelegate {

	public CompareSessions(String text) {
		super(text);
	}

	public CompareSessions() {
		super("Compare");
	}

	@Override
	protected boolean updateSelection(IStructuredSelection sel) {
		if (!super.updateSelection(sel))
			return false;
		if (isApplicable(sel))
			return true;
		else
			return false;

	}

	private boolean isApplicable(IStructuredSelection sel) {
		// The size check comes first so the two next() calls below each find an element.
		if (sel.size() != 2) {
			return false;
		}
		Iterator<?> iter = sel.iterator();
		Object one = iter.next();
		Object two = iter.next();
		if (!(one instanceof IQSession) || !(two instanceof IQSession))
			return false;
		if (!((IQSession) one).isOpen() || !((IQSession) two).isOpen())
			return false;
		return true;
	}

	public void run() {

		IStructuredSelection structuredSelection = getStructuredSelection();
		if (structuredSelection.size() != 2) {
			MessageDialog.openError(Display.getDefault().getActiveShell(), "Error",
					"Action only applicable for 2 elements selected");
			return;
		}
		try {

			Iterator<?> iter = structuredSelection.iterator();
			IQSession ses1 = (IQSession) iter.next();
			IQSession ses2 = (IQSession) iter.next();
			if (!ses1.isOpen() || !ses2.isOpen()) {
				MessageDialog
						.openError(Display.getDefault().getActiveShell(), "Error",
								"One of the sessions is closed. Open this session first.");
				return;
			}
			
			// This swap makes ses1 the earlier session: with start times 500 and 200, ses1 ends up
			// as the session started at 200 and ses2 as the one at 500.
			if (ses1.getStartTime() > ses2.getStartTime()) {
				IQSession tmp = ses1;
				ses1 = ses2;
				ses2 = tmp;
			}

			// showView opens or activates the view and returns its part, whose current URI is the
			// starting point for the comparison URI.
			ExecutionTimeView eview = (ExecutionTimeView) Activator
					.getDefault().getWorkbench().getActiveWorkbenchWindow()
					.getActivePage().showView(ExecutionTimeView.ID);
			IProfilerURI profilerURI = ProfilerURI.createProfilerURI(eview
					.getCurrentUri());
			profilerURI.setSession(ses2);
			profilerURI.getFilter().clearElems();
			IProfilerURI uri = new DiffProfilerURI(profilerURI, ses1);
			eview.open(uri);
		} catch (PartInitException e) {
			Activator.getDefault().showError(Display.getDefault().getActiveShell(), e);
		}
	}

	public void dispose() {
	}

	public void init(IWorkbenchWindow window) {
	}

	public void run(IAction action) {
		run();
	}

	/**
	 * Non-structured selections are ignored, leaving the enablement from the last structured one.
	 */
	public void selectionChanged(IAction action, ISelection selection) {
		if (selection instanceof IStructuredSelection)
			selectionChanged((IStructuredSelection) selection);
	}

	public void init(IViewPart view) {
	}
}
