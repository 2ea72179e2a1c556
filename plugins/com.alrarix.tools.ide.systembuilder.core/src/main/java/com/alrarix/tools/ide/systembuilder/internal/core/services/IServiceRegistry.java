package com.alrarix.tools.ide.systembuilder.internal.core.services;

/**
 * A registry of services implemented in the core.
 */
public interface IServiceRegistry {
	
	/** Singleton instance of the global registry of services */
	static final IServiceRegistry INSTANCE = new ServiceRegistry();
	
	/**
	 * Gets an arbitrary service given a specification for it.
	 * 
	 * @param specification - the key interface of the service
	 * @return the service provider, of type T
	 * @throws IllegalStateException if no services satisfying the expected specification are available
	 */
	public <T> T getService(Class<T> specification);

}
