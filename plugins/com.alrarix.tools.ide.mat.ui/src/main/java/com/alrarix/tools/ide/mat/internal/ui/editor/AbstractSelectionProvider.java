package com.alrarix.tools.ide.mat.internal.ui.editor;

import org.eclipse.core.runtime.ListenerList;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;

/**
 * Selection provider of an editor page: it keeps the page's selection and tells the listeners of
 * the site when it changes.
 */
public class AbstractSelectionProvider implements ISelectionProvider {

	private final ListenerList fListeners = new ListenerList();
	private ISelection fSelection = StructuredSelection.EMPTY;

	public void addSelectionChangedListener(ISelectionChangedListener listener) {
		fListeners.add(listener);
	}

	public void removeSelectionChangedListener(ISelectionChangedListener listener) {
		fListeners.remove(listener);
	}

	public ISelection getSelection() {
		return fSelection;
	}

	public void setSelection(ISelection selection) {
		fSelection = selection;
	}

	/**
	 * Tells the listeners of the current selection.
	 */
	public void fireSelectionChangedEvent() {
		selectionChanged(new SelectionChangedEvent(this, getSelection()));
	}

	public void selectionChanged(SelectionChangedEvent event) {
		Object[] listeners = fListeners.getListeners();
		for (int i = 0; i < listeners.length; i++) {
			((ISelectionChangedListener) listeners[i]).selectionChanged(event);
		}
	}
}
