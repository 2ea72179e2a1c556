/*
 * Callback registered with IDataCollection.addDataCollectionListener to receive
 * DataCollectionEvent notifications.
 */
package com.alrarix.tools.ide.mat.core.collection;

public interface IDataCollectionListener {
	public void handleCollectionEvent( DataCollectionEvent event );
}
