package com.alrarix.tools.ide.target.core;

import org.eclipse.core.runtime.CoreException;

/**
 * One kind of connection, defined in extension xml. TargetConnection calls getDelegate() afresh on
 * every connect, disconnect and status check.
 */
public interface ITargetConnectionType {
	/**
	 * Get a attribute for the connection type. These should be defined by the extension point
	 * definition
	 * @param attribute that is defined in the extension xml
	 * @return the value
	 */
	public String getAttribute(String attribute);
	/**
	 * Should the connection type be displayed to the user
	 * @return
	 */
	public boolean isPublic();
	
	/**
	 * Is the name a real connection type - is it a real connection that can be establed or just a virtual
	 * (ie. if another connection needs to be established). This also means that it should always be displayed
	 * if public.
	 * @return
	 */
	public boolean isReal();
	/**
	 * Get the human readable name for the connection type
	 * @return
	 */
	public String getName();

	/**
	 * Get the class name of the configuration type.
	 * @see ITargetConfiguration
	 * @return
	 */
	public String getType();

	/**
	 * Does the connection type have the given type (the type attribute of the extension)
	 */
	public boolean matchesType(String type);

	/**
	 * Get unique identifier for the connection type.
	 * @return the id
	 */
	public String getUniqueIdentifier();
	/**
	 * Get the delegate for the connection type (create/modify types)
	 * @see ITargetConnection
	 * @return
	 */
	public ITargetConnectionDelegate getDelegate() throws CoreException;	
	
	public String getPluginIdentifier();
}
