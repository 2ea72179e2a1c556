package com.alrarix.tools.ide.SystemProfiler.ui;

import org.eclipse.core.commands.common.EventManager;
import org.eclipse.core.runtime.SafeRunner;
import org.eclipse.jface.util.SafeRunnable;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;

/**
 * Holds the current selection and relays change events to registered listeners. setSelection only
 * stores the selection; listeners hear about changes only through selectionChanged.
 */
public class TraceEventSelectionProvider implements ISelectionProvider {
	static class TraceEventSelectionManager extends EventManager
	{
	
		/**
		 * Registers the given listener so that it will be notified of selection changes.
		 * 
		 * @param listener The listener to be notified of events of interest
		 */
		public void addEventSelectionChangedListener(ISelectionChangedListener listener) {
			addListenerObject(listener);
		}
		/**
		 * Removes the given listener so that it will no longer be notified of selection changes.
		 * 
		 * @param listener The listener to be removed
		 */
		public void removeEventSelectionChangedListener(ISelectionChangedListener listener) {
			removeListenerObject(listener);
		}
	
		/**
		 * Notifies listeners of a selection changed event
		 * The listeners are notified via a call to the method selectionChanged
		 * with the specified event as the parameter.
		 * 
		 * @param event the SelectionChangedEvent to notify listeners about
		 * @see ISelectionChangedListener#selectionChanged
		 */
		public void selectionChanged(final SelectionChangedEvent event)
		{
			Object[] listeners= getListeners();
			for (int i= 0; i < listeners.length; ++i) {
				final ISelectionChangedListener listener= (ISelectionChangedListener) listeners[i];
				// Each listener runs through SafeRunner, so an exception in one is logged and the
				// rest are still notified.
				SafeRunner.run(new SafeRunnable() {
					public void run() {
						listener.selectionChanged(event);
					}
				});
			}
		}
	};
	
	private ISelection fCurSelection = new StructuredSelection();
	private TraceEventSelectionManager fEventSelectionListener = new TraceEventSelectionManager();

	public void addSelectionChangedListener(ISelectionChangedListener listener) {
		fEventSelectionListener.addEventSelectionChangedListener(listener);
	}

	public void removeSelectionChangedListener(ISelectionChangedListener listener) {
		fEventSelectionListener.removeEventSelectionChangedListener(listener);
	}

	public ISelection getSelection() {
		return fCurSelection;
	}

	public void setSelection(ISelection selection) {
		fCurSelection = selection;
	}
	
	/**
	 * Callers push changes here explicitly. The event is forwarded unchanged to every listener.
	 */
	public void selectionChanged(SelectionChangedEvent event) {
		fEventSelectionListener.selectionChanged(event);
	}
}
