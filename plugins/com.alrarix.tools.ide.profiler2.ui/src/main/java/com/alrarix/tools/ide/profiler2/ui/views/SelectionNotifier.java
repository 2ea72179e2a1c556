/*
 * Delivers one selection-changed event to one listener as a SafeRunnable. When run through
 * SafeRunner, an exception from the listener is reported instead of propagating. It also keeps the
 * selection manager it was created for.
 */
package com.alrarix.tools.ide.profiler2.ui.views;

import org.eclipse.jface.util.SafeRunnable;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;

class SelectionNotifier extends SafeRunnable {
	private final ISelectionChangedListener listener;
	private final SelectionChangedEvent event;
	final ExecutionTimeView.SelectionManager manager;

	SelectionNotifier(ExecutionTimeView.SelectionManager manager, ISelectionChangedListener listener, SelectionChangedEvent event) {
		this.manager = manager;
		this.listener = listener;
		this.event = event;
	}

	public void run() {
		listener.selectionChanged(event);
	}
}
