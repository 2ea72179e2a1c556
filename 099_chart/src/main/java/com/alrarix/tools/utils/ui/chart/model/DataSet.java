package com.alrarix.tools.utils.ui.chart.model;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.ISafeRunnable;
import org.eclipse.core.runtime.SafeRunner;

/**
 * This class implements the basic change support and the basic IDataSet
 * interface implementation 
 */

public class DataSet implements IDataSet
{
	/**
	 * Guarded by synchronizing on the list itself.
	 */
	protected List<IDataSetChangeListener> fChangeListenerList = new ArrayList<IDataSetChangeListener>();

	protected DataSet() // non public
	{
	}

	public void addDataSetChangeListener(IDataSetChangeListener listener)
	{
		synchronized (fChangeListenerList)
		{
			// Duplicate registrations are ignored, so each listener gets one call per event.
			if (!fChangeListenerList.contains(listener))
				fChangeListenerList.add(listener);
		}
	}

	public void removeDataSetChangeListener(IDataSetChangeListener listener)
	{
		synchronized (fChangeListenerList)
		{
			fChangeListenerList.remove(listener);
		}
	}

	/**
	 * Returns an array of registered change listeners. They are returned in the
	 * order in which they were added.
	 */
	protected IDataSetChangeListener[] getListeners()
	{
		synchronized (fChangeListenerList)
		{
			IDataSetChangeListener[] result = new IDataSetChangeListener[fChangeListenerList.size()];
			fChangeListenerList.toArray(result);
			return result;
		}
	}
	
	public void fireChangeEvent()
	{
		// Works on a snapshot, so listeners may add or remove listeners while being notified, and
		// no lock is held during the calls.
		IDataSetChangeListener[] listeners = getListeners();
		for (int i = 0; i < listeners.length; i++)
		{
			final IDataSetChangeListener listener = listeners[i];
			// Exceptions from one listener are discarded and do not stop the others.
			SafeRunner.run(new ISafeRunnable()
			{
				public void run() throws Exception
				{
					listener.dataSetChanged(new DataSetChangeEvent(DataSet.this));
				}

				public void handleException(Throwable exception)
				{
					// do nothing
				}
			});
		}
	}

}
