/*
 * Keeps a list of change listeners for chart data sets and notifies them. Add and remove edit the
 * list under its own lock. fireChangeEvent works from a copied array, so each listener is called
 * once per event even if the list changes in the meantime.
 */
package com.alrarix.tools.utils.ui.chart.model;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.ISafeRunnable;
import org.eclipse.core.runtime.SafeRunner;

/**
 * Generic DataSet. Implements DataSetChange-related methods.
 */
public class DataSet implements IDataSet {
	protected List fChangeListenerList;

	protected DataSet() {
		fChangeListenerList = new ArrayList();
	}

	public void addDataSetChangeListener(IDataSetChangeListener listener) {
		synchronized (fChangeListenerList) {
			// Duplicates, judged by equals, are skipped, so a listener registered twice still gets
			// one call per event.
			if (!fChangeListenerList.contains(listener)) {
				fChangeListenerList.add(listener);
			}
		}
	}

	public void removeDataSetChangeListener(IDataSetChangeListener listener) {
		synchronized (fChangeListenerList) {
			fChangeListenerList.remove(listener);
		}
	}

	protected IDataSetChangeListener[] getListeners() {
		IDataSetChangeListener[] listeners;
		synchronized (fChangeListenerList) {
			listeners = new IDataSetChangeListener[fChangeListenerList.size()];
			fChangeListenerList.toArray(listeners);
		}
		return listeners;
	}

	/**
	 * Notifies every listener; exceptions thrown by listeners are ignored.
	 */
	public void fireChangeEvent() {
		final IDataSetChangeListener listeners[] = getListeners();
		for (int i = 0; i < listeners.length; i++) {
			final IDataSetChangeListener listener = listeners[i];
			ISafeRunnable code = new ISafeRunnable() {
				public void handleException(Throwable e) {
					// ignore exception
				}

				public void run() throws Exception {
					// Each listener gets its own event naming this set; SafeRunner discards its
					// failure and the loop moves on to the next listener.
					listener.dataSetChanged(new DataSetChangeEvent(DataSet.this));
				}

			};
			SafeRunner.run(code);
		}
	}


}
