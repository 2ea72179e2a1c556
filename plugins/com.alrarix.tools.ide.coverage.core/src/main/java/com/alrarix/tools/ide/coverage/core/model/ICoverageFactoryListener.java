package com.alrarix.tools.ide.coverage.core.model;

/**
 * A coverage factory listener.
 *
 */
public interface ICoverageFactoryListener {
	/**
	 * Indicates that the given event has occurred in this
	 * session factory.
	 * 
	 * @param event A change event.
	 */
	public void factoryChanged( CoverageSessionEvent event );
}
