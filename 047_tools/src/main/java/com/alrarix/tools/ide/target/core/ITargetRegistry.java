package com.alrarix.tools.ide.target.core;

/**
 * ITargetRegistry is a service that can be used to create and retrieve
 * targets.  The implementation can choose to make the required connections 
 * immediately or defer until first request.
 */
public interface ITargetRegistry {
	
	/**
	 * The method name is spelled "intialize". Implementers and callers must match that spelling
	 * exactly.
	 */
	void intializeTargets();
	
	void addTargetDefinitions( ITargetDefinition[] defs );
	
	ITargetDefinition[] getTargets();
	
	/**
	 * @param listener
	 */
	void addRegistryListener( ITargetDataListener listener );
	/**
	 * Takes a listener previously passed to addRegistryListener.
	 */
	void removeRegistryListener( ITargetDataListener listener );
	
	/** Provides access to any target system elements available.
	 * 
	 * @return  the array of system ITargetElement objects available
	 */
	ITargetElement[] getSystems();	
	
	/**
	 * Returns the ITargetElement for the target definition identified by the Object key
	 */
	ITargetElement getTarget( Object key );
	
	/**
	 * Looks an element up by target name instead of by key.
	 */
	ITargetElement getTargetElementByName( String name );
}
