/*
 * Forwards debug events to a subclass on the view's UI thread. The constructor registers the
 * handler with the debug plugin, and it stays registered until dispose is called.
 * handleDebugEvents checks the view's availability twice: once before scheduling with asyncExec
 * and once when the runnable runs, since the view may close in between. Subclasses implement
 * doHandleDebugEvents using the refresh, insert, remove and relabel helpers.
 */
package com.alrarix.tools.ide.profiler.internal.ui.views.profiler;

import org.eclipse.debug.core.DebugEvent;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.IDebugEventSetListener;
import org.eclipse.debug.ui.AbstractDebugView;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;

/**
 * Passes debug events to a debug view's tree on the UI thread.
 */
public abstract class AbstractDebugEventHandler implements IDebugEventSetListener {

	private AbstractDebugView fView;

	public AbstractDebugEventHandler(AbstractDebugView view) {
		fView = view;
		DebugPlugin.getDefault().addDebugEventListener(this);
	}

	public void handleDebugEvents(final DebugEvent[] events) {
		if (!isAvailable())
			return;
		fView.asyncExec(new Runnable() {
			public void run() {
				if (isAvailable())
					doHandleDebugEvents(events);
			}
		});
	}

	protected abstract void doHandleDebugEvents(DebugEvent[] events);

	public void dispose() {
		DebugPlugin.getDefault().removeDebugEventListener(this);
	}

	protected AbstractDebugView getView() {
		return fView;
	}

	protected TreeViewer getTreeViewer() {
		// The cast requires the view's viewer to be a TreeViewer.
		return (TreeViewer) fView.getViewer();
	}

	protected boolean isAvailable() {
		return fView.isAvailable();
	}

	protected void refresh() {
		getTreeViewer().refresh();
	}

	protected void refresh(Object element) {
		if (element == null)
			refresh();
		else
			getTreeViewer().refresh(element);
	}

	/**
	 * The parent is refreshed, so an element already shown is not added twice.
	 */
	protected void insert(Object element) {
		refresh(((ITreeContentProvider) getTreeViewer().getContentProvider()).getParent(element));
	}

	protected void remove(Object element) {
		getTreeViewer().remove(element);
	}

	protected void labelChanged(Object element) {
		// Null properties ask for a full label update of the element.
		getTreeViewer().update(element, null);
	}
}
