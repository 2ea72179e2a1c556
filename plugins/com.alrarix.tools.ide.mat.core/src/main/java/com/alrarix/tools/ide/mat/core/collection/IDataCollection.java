/*
 * Entry point for one collection session. It exposes its properties and hands out the options,
 * controls, capabilities and collector objects, and each of those getters may throw
 * DataCollectionException. Listeners registered here receive the DataCollectionEvent notifications
 * sent through fireMemoryEvents and fireStateChangeEvent, both of which take the event source as
 * an argument.
 */
package com.alrarix.tools.ide.mat.core.collection;

import java.util.Properties;

public interface IDataCollection {
	public static final String PROPERTY_ID = "id"; //$NON-NLS-1$

	public Properties getProperties();			
	public IDataCollectionOptions getDataCollectionOptions()throws DataCollectionException;
	public IDataCollectionControls getDataCollectionControls()throws DataCollectionException;
	public IDataCollectionCapabilities getDataCollectionCapabilities()throws DataCollectionException;
	public IDataCollector getDataCollector()throws DataCollectionException;
	public void addDataCollectionListener(IDataCollectionListener listener);
	public void removeDataCollectionListener(IDataCollectionListener listener);
	public void fireMemoryEvents( IDataCollection source, IMemoryEvent events[] );
	public void fireStateChangeEvent(IDataCollection source, int type);
}
