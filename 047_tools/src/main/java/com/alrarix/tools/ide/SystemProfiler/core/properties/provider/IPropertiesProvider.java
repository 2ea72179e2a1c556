package com.alrarix.tools.ide.SystemProfiler.core.properties.provider;

import com.alrarix.tools.ide.SystemProfiler.core.properties.SystemProfilerProperties;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;

/**
 * Gives out SystemProfilerProperties by the id declared in the Properties extension point, either
 * generic or bound to one resource. A requested id is created on first use and its contributions
 * are applied then. restoreDefaults resets values already handed out for that id rather than
 * creating new ones.
 */
public interface IPropertiesProvider {

	/**
	 * Get the SystemProifler properties our of the provider for one specific resource.
	 * This method take care of calling the contribute to properties method on each
	 * contribution when the properties are created.
	 * @param propertiesId the id of the properties to retrieve (as defined for the properties in the propertiesProvider extension)
	 * if it does not exist a new one will be created using the default parametter.
	 * @param res the resource on which binding those properties or null to get the generic value.
	 * @return the properties for the current resource
	 * @throws CoreException mainly if an exception occur during contribution read
	 */
	SystemProfilerProperties getProperties(String propertiesId, IResource res) throws CoreException;
	
	
	/**
	 * Get the generic (not resource binded) SystemProifler properties our of the provider.
	 * This method only call <code>getProperties(String propertiesId, IResource res)</code>
	 * with a null resource in parametter.  
	 * @param propertiesId the id of the properties to retrieve (as defined for the properties in the propertiesProvider extension)
	 * if it does not exist a new one will be created using the default parametter.
	 * @return the generic properties
	 * @throws CoreException mainly if an exception occur during contribution read
	 */
	SystemProfilerProperties getProperties(String propertiesId) throws CoreException;
	
	
	/**
	 * Load the default values for the given id.
	 * This method call loadDefault() on the proeprties and call restoreDefault
	 * contribution on each contribution.
	 * @param propertiesId the id the properties describtion
	 * @throws NoSuchElementException if the propertiesID was not found
	 * @throws CoreException mainly if an exception containd during contribution read
	 */
	void restoreDefaults(String propertiesId) throws CoreException;

}
