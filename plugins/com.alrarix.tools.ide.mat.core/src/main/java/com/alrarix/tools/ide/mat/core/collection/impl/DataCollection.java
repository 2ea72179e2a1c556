/*
 * Central object of a collection session: it holds the options, controls, capabilities and
 * collector, and broadcasts memory events and state changes to registered listeners. The
 * no-argument constructor fills every slot with an inert implementation whose capabilities are all
 * false. Listener registration and the snapshot taken for each broadcast lock the same list, so
 * events can fire while listeners are being added or removed.
 */
package com.alrarix.tools.ide.mat.core.collection.impl;

import com.alrarix.tools.ide.mat.core.collection.DataCollectionEvent;
import com.alrarix.tools.ide.mat.core.collection.DataCollectionException;
import com.alrarix.tools.ide.mat.core.collection.IDataCollection;
import com.alrarix.tools.ide.mat.core.collection.IDataCollectionCapabilities;
import com.alrarix.tools.ide.mat.core.collection.IDataCollectionControls;
import com.alrarix.tools.ide.mat.core.collection.IDataCollectionListener;
import com.alrarix.tools.ide.mat.core.collection.IDataCollectionOptions;
import com.alrarix.tools.ide.mat.core.collection.IDataCollector;
import com.alrarix.tools.ide.mat.core.collection.IMemoryEvent;

import java.util.ArrayList;
import java.util.Properties;

public class DataCollection implements IDataCollection {
	private Properties fProperties = new Properties();

	/**
	 * Holds each listener at most once and is guarded by synchronizing on the list itself.
	 */
	private ArrayList fCollectionListeners = new ArrayList();
	
	private IDataCollectionOptions fDataCollectionOptions;
	private IDataCollectionControls fDataCollectionControls;
	private IDataCollectionCapabilities fDataCollectionCapabilities;
	private IDataCollector fDataCollector;
	
	public DataCollection() {
		setDataCollectionOptions(new NullDataCollectionOptions()); 
		setDataCollectionControls(new NullDataCollectionControls(this));
		setDataCollectionCapabilities(new DataCollectionCapabilities(false, false, false));
		setDataCollector(new NullDataCollector(this));
	}
	
	/**
	 * Parts are stored as given; null is not replaced here, unlike the default constructor's inert
	 * parts.
	 */
	public DataCollection(IDataCollectionOptions options, IDataCollectionControls controls, IDataCollectionCapabilities capabilities, IDataCollector collector) {
		setDataCollectionOptions(options);
		setDataCollectionControls(controls);
		setDataCollectionCapabilities(capabilities);
		setDataCollector(collector);
	}

	public void addDataCollectionListener(IDataCollectionListener listener) {
		synchronized( fCollectionListeners ) {
			// Adding a listener that is already present (by equals) is ignored, so it is notified
			// once per event.
			if (!fCollectionListeners.contains( listener )){
				fCollectionListeners.add( listener );
			}
		}
	}

	public void removeDataCollectionListener(IDataCollectionListener listener) {
		synchronized( fCollectionListeners ) {
			fCollectionListeners.remove( listener );
		}
	}

	/**
	 * Copies the list under the lock so broadcasts iterate a snapshot: listeners added or removed
	 * during a broadcast take effect from the next event.
	 */
	protected IDataCollectionListener[] getDataCollectionListeners() {
		IDataCollectionListener[] listeners = (IDataCollectionListener[])null;
		synchronized( fCollectionListeners ) {
			listeners = new IDataCollectionListener[fCollectionListeners.size()];
			fCollectionListeners.toArray(listeners);
		}
		return listeners;
	}
	
	public void fireMemoryEvents(IDataCollection source, IMemoryEvent[] memEvents) {
		IDataCollectionListener[] listeners = getDataCollectionListeners();
		// The event is built only when someone is listening, and every listener receives the same
		// instance.
		if (listeners.length > 0) {
			DataCollectionEvent event = new DataCollectionEvent(source, memEvents);
			for (int i=0; i<listeners.length; i++) {
				try {
					listeners[i].handleCollectionEvent( event );
				} catch (Exception e) {
					// a failing listener must not stop the others
				}
			}
		}
	}

	public void fireStateChangeEvent(IDataCollection source, int type) {
		IDataCollectionListener[] listeners = getDataCollectionListeners();
		if (listeners.length > 0) {
			DataCollectionEvent event = new DataCollectionEvent(source, type);
			for (int i=0; i<listeners.length; i++) {
				try {
					listeners[i].handleCollectionEvent( event );
				} catch (Exception e) {
						// Unlike memory events, a failing state-change listener is printed; the
						// remaining listeners are still notified.
						e.printStackTrace( );
				}
			}
		}
	}


	public void setDataCollectionOptions(IDataCollectionOptions options) {
		this.fDataCollectionOptions = options;
	}

	public IDataCollectionOptions getDataCollectionOptions() throws DataCollectionException {
		return fDataCollectionOptions;
	}

	public void setDataCollectionControls(IDataCollectionControls controls) {
		this.fDataCollectionControls = controls;
	}

	public IDataCollectionControls getDataCollectionControls() throws DataCollectionException {
		return this.fDataCollectionControls;
	}

	public void setDataCollectionCapabilities(
			IDataCollectionCapabilities capabilities) { 
		this.fDataCollectionCapabilities = capabilities;
	}

	public IDataCollectionCapabilities getDataCollectionCapabilities() throws DataCollectionException {
		return fDataCollectionCapabilities;
	}

	public void setDataCollector(IDataCollector collector) {
		this.fDataCollector = collector;
	}

	public IDataCollector getDataCollector() throws DataCollectionException {
		return fDataCollector;
	}


	/**
	 * Returns the live Properties object itself, so changes made through it are seen by every
	 * caller.
	 */
	public synchronized Properties getProperties()
	{
		return fProperties;
	}

}
