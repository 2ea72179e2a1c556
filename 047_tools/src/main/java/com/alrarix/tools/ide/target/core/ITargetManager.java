package com.alrarix.tools.ide.target.core;

import com.alrarix.tools.utils.target.IQConnDescriptor;

/**
 * Targets are indexed by caller-supplied key objects. The same key must be passed to getTarget and
 * removeTarget.
 */
public interface ITargetManager {
	
	/**
	 * add a target to the registry, if a target with this key exists already it is replaced
	 * @param key A Unique Object that is used to store/retrieve the SystemData
	 * @param descriptor the descriptor for the connection
	 * @param name the target source name
	 */
	public void addTarget( Object key, IQConnDescriptor descriptor, String name );
	
	/**
	 * @param key
	 * @param name
	 */
	public void changeTargetSourceName( Object key, String name );
	/**
	 * Takes the key that was given to addTarget.
	 */
	public void removeTarget( Object key );
	
	public ISystemData[] getTargets();
	public ISystemData getTarget( Object key );

	public void addTargetListener( ITargetInfoListener listener );
	public void removeTargetListener( ITargetInfoListener listener );
	
	/**
	 * Initialises the targets this manager knows of.
	 */
	public void initializeTargets();

	public ISystemData getSystemDataByName( String name );
	
}
