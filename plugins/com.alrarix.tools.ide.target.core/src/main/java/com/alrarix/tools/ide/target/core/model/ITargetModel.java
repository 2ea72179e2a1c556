package com.alrarix.tools.ide.target.core.model;

import com.alrarix.tools.ide.target.core.ITargetConnection;
import com.alrarix.tools.ide.target.core.TargetCorePlugin;

import org.eclipse.core.runtime.CoreException;

/**
 * ITargetModel is the unit responsible for containing the
 * master model information.
 * 
 * It is the central organ for refresh and data acquisition.
 * The main entrypoint to it is via the ITargetDataElement interface.
 *
 *
 * Events are layered at various levels based on the 
 * implementers of the interface. The base-most implementing interface 
 * may relay events to a higher level object to which it is represented.
 * 
 */

public interface  ITargetModel extends ITargetDataElement {
	public final static int DEFAULT_DATA_TIMEOUT = 5000;
	/**
	 * Not a compile-time constant. It is built from the plug-in identifier when the interface
	 * initializes, giving "<plug-in id>.model.targetDataTimeout", so reading it loads
	 * TargetCorePlugin.
	 */
	public final static String ATTR_TARGET_DATA_TIMEOUT = TargetCorePlugin.getUniqueIdentifier() + ".model.targetDataTimeout"; //$NON-NLS-1$
	public final static int DEFAULT_DATASET_CAPACITY = 5000;
	/**
	 * Built the same way as the timeout attribute, so a changed plug-in identifier renames both
	 * attributes.
	 */
	public final static String ATTR_TARGET_DATASET_CAPACITY = TargetCorePlugin.getUniqueIdentifier() + ".model.targetDataSetCapacity"; //$NON-NLS-1$
	
	/**
	 * Return a model level int attribute 
	 * @param attribute
	 * @return int
	 */
	public int getAttribute(String attribute, int defaultValue);
	
	/**
	 * Return a model level String attribute 
	 * @param attribute
	 * @return String
	 */
	public String getAttribute(String attribute, String defaultValue);
	
	
	/**
	 * Retrieves the list of data keys registered into the model. 
	 * 
	 * @return DataKey[], null if not initialized
	 */
	DataKey[] getRegisteredDataKeys();
	
	/**
	 * A per-element variant of getRegisteredDataKeys. The no-argument form may return null before
	 * the model is initialized.
	 */
	DataKey[] getRegisteredDataKeys(String element);

	/**
	 * Find a a data key associated with the element
	 *  
	 * @param element
	 * @param id
	 * @return DataKey, null if unspecified.
	 */
	DataKey findRegisteredDataKey(String element, String id);
	
	/**
	 * Registers a data provider
	 * @param provider
	 * @throws CoreException - raised if provider is incorrect. Inspect problem for details.
	 */
	public void addDataProvider(TargetDataProvider provider) throws CoreException;
	
	/**
	 * Removes the specified data provider from the model
	 * @param provider
	 */
	public void removeDataProvider(TargetDataProvider provider);
	
	/**
	 * Returns wired providers for the given data key (best determined). 
	 * Best determined means nearest wiring for the objects that exist within the element hierarchy. If an exact
	 * wiring is requested then the exact wiring is returned. Leaf nodes are best tested individually.
	 * 
	 * Whether an available wire is useable depends on the context. 
	 * 
	 * @param element
	 * @param key
	 * @return TargetDataProvider[], null if no providers are registered.
	 * @throws CoreException returns CoreExceptions from provider requirements
	 */
	public TargetDataProvider[] getDataProvider(ITargetDataElement element, DataKey key) throws CoreException; 
			
		
	/**
	 * Gets a list of DataKeys that failed to resolve for the given element
	 * 
	 * @param element
	 * @return DataKey
	 */
	public DataKey[] getFailedRefreshKeys(ITargetDataElement element);
	
	
	IRefreshManager getRefreshManager();

	
	public ITargetDataElement getSystem();
	
	boolean isConnected();
	
	public ITargetConnection getConnection();
	
	/**
	 * A snapshot's getParentSnapshot keeps parent navigation within snapshots.
	 */
	public ITargetDataElementSnapshot getSnapshot(ITargetDataElement element);
	
	public IRefreshIndex getCurrentSnapshotIndex();

	
}
