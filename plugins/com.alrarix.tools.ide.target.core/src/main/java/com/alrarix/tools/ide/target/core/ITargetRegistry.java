package com.alrarix.tools.ide.target.core;

import com.alrarix.tools.ide.target.core.model.ITargetModel;

/**
 * Registry for the configured targets on the system
 *
 */
public interface ITargetRegistry {

	/**
	 * Looks up a connection type by identifier. The registry comes from
	 * TargetCorePlugin.getTargetRegistry(). By the time it is first returned, every configuration
	 * from the targetConfigurationFactory extensions is already added, with a non-blocking connect
	 * started.
	 */
	public ITargetConnectionType getTargetConfigurationType(String id);

	public ITargetConnectionType[] getTargetConfigurationTypes();
	/**
	 * Add a target - this should only get called if the target is already been connected
	 * or the connection status should be properly set when the state changes
	 * @param target
	 */
	public void addTarget(ITargetConnection target);

	/**
	 * Counterpart of addTarget, taking the same connection object.
	 */
	public void removeTarget(ITargetConnection target);

	/**
	 * Get a target by name - the name is the name of
	 * the target object as given when the target is created.
	 * (Multiple targets can be configured for only subset be available at any
	 * one time)
	 * 
	 * @param name name attribute
	 * @return target or null if can not be found
	 */
	public ITargetConnection getConnectionByName(String name);
	
	/**
	 * Get all the targets for this OS
	 * @return the array of targets
	 */
	public ITargetConnection[] getTargets();
	
	/**
	 * Listeners for registry changes; removeRegistryListener takes the same object.
	 */
	public void addRegistryListener(ITargetRegistryListener listener);

	public void removeRegistryListener(ITargetRegistryListener listener);
	
	/**
	 * Get the OS targets
	 * @return the array of targets
	 */
	public ITargetModel[] getTargetModels();

	/**
	 * Get a OS target by name
	 * @param queryName - name of the target
	 * @return The target if it is exists, null otherwise
	 */
	public ITargetModel getTargetModelByName(String queryName);

	/**
	 * Make the target the active one; registry listeners are told through activeTargetChanged.
	 * @param target the target model, or null for none
	 */
	public void setActiveTarget(ITargetModel target);
}
