package com.alrarix.tools.ide.SystemProfiler.core.properties.provider;

import com.alrarix.tools.ide.SystemProfiler.core.properties.SystemProfilerProperties;

import org.eclipse.core.resources.IResource;

/**
 * Interface implemented by the Properties Provider
 */
public interface IPropertiesProvider {
    /**
     * Returns a SystemProfilerProperties object associated with the
     * properties id 'propertiesId'. SystemProfilerProperties must have
     * been contributed through the extension point
     * 
     * A SystemProfilerProperties represent a list (unlimited length) of
     * attribute. An attribute refers to a variable which needs to have a value/state
     * persisted by SystemProfiler.
     * 
     * Each attribute list (SystemProfilerProperties) can be
     * contributed a "Contribution" which is meant to add to the attribute list.
     * 
     * It is allowed to add attributes (variables), thru a Contribution, to a
     * SystemProfilerProperties identified by any associated ID.
     * 
     * As soon as the provider finds a matching id to a contribution, The provider
     * will call the contribute method on the contribution instance for every
     * contribution level from 1 to 10. This is done starting from the lowest
     * level to the highest level.
     * 
     * @param propertiesId
     *            unique id associated with this properties. It is the identification
     *            label for the properties itself as well as to any related contribution
     *            to this properties. Each properties can be contributed multiple
     *            contribution attributes (variables). If the propertiesId does not exist
     *            as a valid extension point contribution then NULL is returned.
     * @return SystemProfilerProperties valid object if propertiesId is meaningful, null
     *         otherwise
     */
    public SystemProfilerProperties getProperties(String propertiesId);

    /**
     * Returns a SystemProfilerProperties object associated with the
     * properties id 'propertiesId' which is bound to the resource
     * object named 'resource'. SystemProfilerProperties must have
     * been contributed through the extension point with named the same
     * as the associated id passed in.
     * 
     * A SystemProfilerProperties represent a list (unlimited length) of
     * attribute. An attribute refers to a variable which needs to have a value/state
     * persisted by SystemProfiler.
     * 
     * Each attribute list (SystemProfilerProperties) can be
     * contributed a "Contribution" which is meant to add to the attribute list.
     * 
     * It is allowed to add attributes (variables), thru a Contribution, to a
     * SystemProfilerProperties identified by any associated ID.
     * 
     * As soon as the provider finds a matching id to a contribution, The provider
     * will call the contribute method on the contribution instance for every
     * contribution level from 1 to 10. This is done starting from the lowest
     * level to the highest level.
     * 
     * @param propertiesId
     *            unique id associated with this properties. It is the identification
     *            label for the properties itself as well as to any related contribution
     *            to this properties. Each properties can be contributed multiple
     *            contribution attributes (variables). If the propertiesId does not exist
     *            as a valid extension point contribution then NULL is returned.
     * @param resource
     *            valid Resource object to which the properties will be associated with.
     *            
     * @return SystemProfilerProperties valid object if propertiesId is meaningful, null
     *         otherwise
     */
    public SystemProfilerProperties getProperties(String propertiesId, IResource resource);
    
    
    
    /**
     * Restore default values of the attribute for a specific property
     * @param propertiesId
     *          the unique id for the property
     * @return TRUE if the property was restored
     */
    public boolean restoreDefaults(String propertiesId);
    
    
    /**
	 * Guarantees that all cached property instances are marked for collection.
	 * Used for reinitializing the tools use of fresh property settings.
	 */
    public void resetCachedProperties();
}
