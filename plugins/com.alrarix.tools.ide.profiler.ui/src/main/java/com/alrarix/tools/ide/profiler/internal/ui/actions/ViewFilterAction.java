/*
 * A viewer filter that is also a checkable action of a debug view. init(IAction) and
 * init(IViewPart) may arrive in either order. initState waits until both are set, then restores
 * the checked state from the preference store and applies it through run. Subclasses supply the
 * key, run and the filtering, and read the toggle through getValue.
 */
package com.alrarix.tools.ide.profiler.internal.ui.actions;

import com.alrarix.tools.ide.profiler.internal.ui.ProfilerUIPlugin;

import org.eclipse.debug.ui.IDebugView;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.IActionDelegate2;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;

/**
 * A toggle of a debug view whose state is kept in the preference "view id.preference key".
 */
public abstract class ViewFilterAction extends ViewerFilter implements IViewActionDelegate, IActionDelegate2 {

	private IViewPart fView;
	private IAction fAction;

	public void init(IAction action) {
		fAction = action;
		initState();
	}

	public void init(IViewPart view) {
		fView = view;
		initState();
	}

	/**
	 * Once both the action and the view are known, the stored state is applied.
	 */
	private void initState() {
		if (fAction != null && fView != null) {
			// For example, view id "a" and key "b" read the boolean "a.b". A key with no value or
			// default reads as false.
			fAction.setChecked(getPreferenceStore().getBoolean(fView.getSite().getId() + "." + getPreferenceKey())); //$NON-NLS-1$
			// While the view has no structured viewer, only the checked state is restored and run
			// is not called.
			if (getStructuredViewer() != null)
				run(fAction);
		}
	}

	public void dispose() {
	}

	public void runWithEvent(IAction action, Event event) {
		// Button clicks go to the same run that initState uses.
		run(action);
	}

	public void selectionChanged(IAction action, ISelection selection) {
	}

	protected abstract String getPreferenceKey();

	protected IPreferenceStore getPreferenceStore() {
		return ProfilerUIPlugin.getDefault().getPreferenceStore();
	}

	protected IViewPart getView() {
		return fView;
	}

	protected StructuredViewer getStructuredViewer() {
		// fView must already be set. The result is null when the view does not adapt to IDebugView
		// or its viewer is not structured.
		IDebugView view = fView.getAdapter(IDebugView.class);
		if (view != null) {
			Viewer viewer = view.getViewer();
			if (viewer instanceof StructuredViewer)
				return (StructuredViewer) viewer;
		}
		return null;
	}

	protected boolean getValue() {
		return fAction.isChecked();
	}
}
