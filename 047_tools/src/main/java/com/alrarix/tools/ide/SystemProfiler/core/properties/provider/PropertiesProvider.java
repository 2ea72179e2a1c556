package com.alrarix.tools.ide.SystemProfiler.core.properties.provider;

import com.alrarix.tools.ide.SystemProfiler.core.SystemProfilerCorePlugin;
import com.alrarix.tools.ide.SystemProfiler.core.properties.ISystemProfilerPropertiesContribution;
import com.alrarix.tools.ide.SystemProfiler.core.properties.SystemProfilerProperties;

import java.io.IOException;
import java.util.ArrayList;
import java.util.NoSuchElementException;

import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.xml.sax.SAXException;

/**
 * Class that provide access to {@link com.alrarix.tools.ide.SystemProfiler.core.properties.SystemProfilerProperties}.
 *
 * <p>
 * This class provide access to the set of factorized properties.
 * It find the properties describes in the Properties extension point and create a new properties
 * instance out of this description. When a new properties is created, all contribution bind to it are 
 * also called in order the contribution to add its itsel to the properties.
 */
public class PropertiesProvider implements IPropertiesProvider {

	/**
	 * Contribution levels 1 to 10 are scanned in ascending order. A contribution whose "level"
	 * attribute is outside that range, or is not written as a plain integer such as "1", is never
	 * applied.
	 */
	private static final int MAX_CONTRIBUTION_LEVEL = 10;

	/**
	 * Holds both the generic instance of each id (no bound resource) and the per-resource copies
	 * cloned from it. Lookups match on the "id" attribute plus the bound resource.
	 */
	protected ArrayList propertiesList = new ArrayList();

	public PropertiesProvider() {
	}

	/*
	 * @see com.alrarix.tools.ide.SystemProfiler.core.properties.provider.IPropertiesProvider#getProperties(java.lang.String)
	 */
	public SystemProfilerProperties getProperties(String propertiesId) throws CoreException {
		
		return getProperties(propertiesId, null);
	}
	
	/*
	 * @see com.alrarix.tools.ide.SystemProfiler.core.properties.provider.IPropertiesProvider#getProperties(java.lang.String, org.eclipse.core.resources.IResource)
	 */
	public SystemProfilerProperties getProperties(String propertiesId, IResource res) throws CoreException {

		SystemProfilerProperties properties = null;
		SystemProfilerProperties globalProperties = null;
		//first, searching for existing properties
		for (int i = 0; i < propertiesList.size(); i++) {
			// An exact match ends the search. A generic match found while a resource was requested
			// is only remembered, so a resource-bound instance later in the list still wins.
			if( ((SystemProfilerProperties)propertiesList.get(i)).getAttribute("id").equals(propertiesId)) {
				if ( (res != null) && (res.equals(((SystemProfilerProperties)propertiesList.get(i)).getBindedResource()))) {
					properties = (SystemProfilerProperties)propertiesList.get(i);
					break;
				}
				else if ( (res == null) && (((SystemProfilerProperties)propertiesList.get(i)).getBindedResource() == null)) {
					properties = (SystemProfilerProperties)propertiesList.get(i);
					break;
				}
				else if ( (((SystemProfilerProperties)propertiesList.get(i)).getBindedResource() == null)) {
					globalProperties = (SystemProfilerProperties)propertiesList.get(i);
				}
				
			}
		}
		
		//if we didnt found properties create them
		if (properties == null) {
			// The generic instance is created and cached first, even for a resource request,
			// because resource copies are cloned from it.
			if (globalProperties == null) {
				//propertie doesnt exist create it
				globalProperties = createProperties(propertiesId);
				try {
					globalProperties.load();
				} catch (SAXException e) {
				} catch (IOException e) {
				} catch (ParserConfigurationException e) {
				} catch (FactoryConfigurationError e) {
				}
				propertiesList.add(globalProperties);
			}
			//properties exist but this is a global (not resource dependant) one and we need resource binding
			if ( (res != null) && ((Boolean.valueOf((String)globalProperties.getAttribute("resourceBinded")).booleanValue()) )) {
				//make a copy of it to bind it on the resource
				properties = (SystemProfilerProperties)globalProperties.clone();
				// The copy is bound before load() so that it loads as the resource-bound instance.
				properties.bindToResource(res);
				try {
					properties.load();
				} catch (SAXException e) {
					//the properties instance was unable to load data (general, containers, ...). Blank properties can be used temporary
				} catch (IOException e) {
				} catch (ParserConfigurationException e) {
				} catch (FactoryConfigurationError e) {
					//the properties instance was unable to load data (general, containers, ...). Blank properties can be used temporary
				}
				// Caching the copy lets the next call with the same resource match it directly
				// instead of cloning again.
				propertiesList.add(properties);
			}
			else {
				//just return global resource properties
				properties = globalProperties;
			}
		}		
		
		return properties;
	}
	
	/**
	 * Create a new properties instance for the given id
	 * It will Initialize the new instance loaded from the configuration element 
	 * initialisation data. It will also calls all IsystemProfilerPropertiesContribution
	 * bindind to this properties in order them to contribute to it.
	 * @param propertiesId the id of the properties to initialize as defined for the Properties extension point
	 * @return the new properties
	 * @throws CoreException is an exception occurd durring properties build
	 */
	private SystemProfilerProperties createProperties(String propertiesId) throws CoreException {
		SystemProfilerProperties properties = null;
		
		IConfigurationElement element = getConfigurationElement(propertiesId);
		if (element != null) {

			try {
				properties = (SystemProfilerProperties) element.createExecutableExtension("class"); //$NON-NLS-1$
			
				//inistialise based on the configuration elements
				properties.initialize();
				
			} catch (Exception e) {
				SystemProfilerCorePlugin.log("Can't create properties "+element.getAttribute("contribution"));
				throw new CoreException(new Status(IStatus.ERROR, SystemProfilerCorePlugin.getDefault().getDescriptor().getUniqueIdentifier(), IStatus.OK, "Can't create properties "+propertiesId, e));
			}
			
			//init using parameters
			String[] names = element.getAttributeNames();
			for( int i = 0; i < names.length; i++) {
				// Every declared attribute, including "id" and "resourceBinded", is copied, so
				// later lookups and the binding check read the extension declaration.
				properties.forceAttribute(names[i], element.getAttribute(names[i]));
			}
			properties.forceAttribute("Plugin", element.getDeclaringExtension().getDeclaringPluginDescriptor().getLabel());

			// Contributions run in ascending level order, so a level 2 contribution sees what
			// level 1 added.
			ArrayList contributions = getContribution(properties.getAttribute("id"));
			for (int i = 0; i < contributions.size(); i++) {
				((ISystemProfilerPropertiesContribution)contributions.get(i)).contribute(properties);
			}
			// Cleared after contributions so the freshly built instance does not start out as
			// modified.
			properties.setModified(false);
		}

		return properties;
	}

	/**
	 * Get the configuration element binded to the given properties id.
	 * They are declared in the "Properties" extension point.
	 * @param propertiesId the id of the properties as declared in the Properties extension
	 * @return the configuration element associated with this properties
	 * @throws NoSuchElementException if the configuration element couldn't be found
	 */
	private IConfigurationElement getConfigurationElement(String propertiesId) throws NoSuchElementException {
		IExtensionPoint extensionPoint = SystemProfilerCorePlugin.getDefault().getDescriptor().getExtensionPoint("Properties"); //$NON-NLS-1$
		IConfigurationElement elements[] = extensionPoint.getConfigurationElements();
		if (elements.length > 0) {
			for (int i = 0; i < elements.length; i++) {
				// The first "properties" element with this id wins; later duplicates are ignored.
				if (elements[i].getName().equals("properties") && elements[i].getAttribute("id").equals(propertiesId)) {
					return elements[i];
				}
			}		
		}
	
		// An undeclared id is reported by this unchecked exception rather than by a null return.
		throw new NoSuchElementException("No such property id [ "+propertiesId+" ]");
		
	}

	/**
	 * Collect the contributions declared for the given properties id,
	 * ordered by their contribution level.
	 */
	private ArrayList getContribution(String propertiesId) throws CoreException {
		ArrayList contributions = new ArrayList();
		IExtensionPoint extensionPoint = SystemProfilerCorePlugin.getDefault().getDescriptor().getExtensionPoint("Properties"); //$NON-NLS-1$
		IConfigurationElement elements[] = extensionPoint.getConfigurationElements();
		if (elements.length > 0) {
			for (int level = 1; level <= MAX_CONTRIBUTION_LEVEL; level++) {
				String strLevel = Integer.toString(level);
				for (int i = 0; i < elements.length; i++) {
					if (elements[i].getName().equals("contribution") && elements[i].getAttribute("propertiesId").equals(propertiesId) && elements[i].getAttribute("level").equals(strLevel)) {
						try {
							// A contribution that cannot be instantiated is logged and skipped;
							// the others are still applied.
							contributions.add(elements[i].createExecutableExtension("class"));
						} catch (Exception e) {
							SystemProfilerCorePlugin.log("Can't add attribute "+elements[i].getAttribute("contribution")+" to properties "+propertiesId);
						}
					}
				}
			}
		}
		
		return contributions;
	}
	
	public void restoreDefaults(String propertiesId) throws CoreException {
		boolean done = false;
		// Every cached instance with this id is reset, the generic one and each resource-bound
		// copy alike.
		for (int i = 0; i < propertiesList.size(); i++) {
			if( ((SystemProfilerProperties)propertiesList.get(i)).getAttribute("id").equals(propertiesId)) {
				SystemProfilerProperties properties = (SystemProfilerProperties)propertiesList.get(i);
				properties.loadDefaults();
				ArrayList contributions = getContribution(properties.getAttribute("id"));
				for (int j = 0; j < contributions.size(); j++) {
					((ISystemProfilerPropertiesContribution)contributions.get(j)).loadDefaults(properties);
				}
				done = true;
			}
		}
		// Only instances already created count, so a declared id that was never requested also
		// throws here.
		if (!done) {
			throw new NoSuchElementException("No such property id [ "+propertiesId+" ]");
		}
	}

}
