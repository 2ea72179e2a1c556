package com.alrarix.tools.ide.mat.core.collection.impl;

import com.alrarix.tools.ide.mat.core.MATCorePlugin;
import com.alrarix.tools.ide.mat.core.collection.DataCollectionException;
import com.alrarix.tools.ide.mat.core.collection.IDataCollection;
import com.alrarix.tools.ide.mat.internal.core.neutrino.MemEventDataCollectionControls;
import com.alrarix.tools.ide.mat.internal.core.neutrino.NTODataCollection;
import com.alrarix.tools.ide.mat.internal.core.neutrino.NTODerbyDataCollection;

import java.util.Properties;

/**
 * Factory for creating data collection instances.
 *
 */
public class DataCollectionFactory {

	 // constructor
    private DataCollectionFactory() {super();} 
    
	/**
	 * Creates and returns new data collection instance
	 * using given property sets. Passed arguments should
	 * no be null, use at least empty maps.
	 * Returns null if the collection is not a Neutrino data collection.
	 * @throws DataCollectionException 
	 */
	public static IDataCollection getDataCollection(Properties collectionProperties, Properties capabilitiesProperties, Properties optionsProperties, Properties controlProperties, Properties collectorProperties) throws DataCollectionException {
		// find extension
		IDataCollection dataCollection = null;		
		// An "id" entry selects an existing collection from the plugin registry; without one a
		// fresh NTODerbyDataCollection is created.
		String id = collectionProperties.getProperty("id");
		if (id != null) {			
			// The lookup may yield null or a collection that is not an NTODataCollection; both
			// fall through to the null return below.
			dataCollection = MATCorePlugin.getDefault().getDataCollection(id);
		} else {
			// Create a new one.
			dataCollection = new NTODerbyDataCollection();			
		}
		// set plugin specific attributes
		if (dataCollection instanceof NTODataCollection) {
			NTODataCollection ncol = (NTODataCollection) dataCollection;
			// Controls must be installed before the properties line that fetches them through
			// getDataCollectionControls.
			ncol.setDataCollectionControls(new MemEventDataCollectionControls(ncol));
			// putAll overwrites keys already present with the passed values; a null argument
			// throws NullPointerException, hence the empty-map rule.
			dataCollection.getProperties().putAll(collectionProperties);
			dataCollection.getDataCollectionCapabilities().getProperties().putAll(capabilitiesProperties);
			dataCollection.getDataCollectionOptions().getProperties().putAll(optionsProperties);		
			dataCollection.getDataCollectionControls().getProperties().putAll(controlProperties);		
			dataCollection.getDataCollector().getProperties().putAll(collectorProperties);
			return dataCollection;
		}
		return null;
	}	
	

}
