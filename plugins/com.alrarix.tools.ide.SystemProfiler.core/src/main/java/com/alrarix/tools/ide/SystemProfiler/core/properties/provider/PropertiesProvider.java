package com.alrarix.tools.ide.SystemProfiler.core.properties.provider;

import com.alrarix.tools.ide.SystemProfiler.core.SystemProfilerCorePlugin;
import com.alrarix.tools.ide.SystemProfiler.core.properties.ISystemProfilerPropertiesContribution;
import com.alrarix.tools.ide.SystemProfiler.core.properties.SystemProfilerProperties;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.NoSuchElementException;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Platform;

/**
 * Class responsible for managing all properties objects.
 */
public class PropertiesProvider implements IPropertiesProvider {
	protected IWorkspace workspace = null;
	protected IResourceChangeListener fChangeListener = null;
	protected IResourceDeltaVisitor fDeltaVisitor = null;
	/**
	 * Holds both unbound (global) and resource-bound instances. An entry is identified by its "id"
	 * attribute plus its bound resource.
	 */
	protected ArrayList propertiesList;
	/**
	 * Contributions are looked for only at levels 1 through 10. A contribution whose level is
	 * outside that range is never instantiated.
	 */
	private static final int MAX_CONTRIBUTION_LEVEL = 10;

	/**
	 * @param lWorkspace the workspace the provider should use
	 */
	public PropertiesProvider (IWorkspace lWorkspace) {
		super();
		workspace = lWorkspace;
		propertiesList = new ArrayList();
		// purge the stored properties of removed resources.
		fDeltaVisitor = new IResourceDeltaVisitor() {
			// Returning true makes the visitor descend into children, so a removal anywhere in the
			// tree is purged.
			public boolean visit(IResourceDelta delta) throws CoreException {
				if ((delta.getKind() & IResourceDelta.REMOVED) != 0){
					purgeSavedProperties(delta.getResource());
				}
				return true;
			}
		};
		fChangeListener = new IResourceChangeListener(){
			
			public void resourceChanged(IResourceChangeEvent event)
			{
				// Only POST_CHANGE is handled. Exceptions from visiting are swallowed, so the
				// listener never throws back into workspace notification.
				switch (event.getType())
				{
				
					case IResourceChangeEvent.POST_CHANGE:
					{
						IResourceDelta delta = event.getDelta();
				        if (delta != null)
				        {
				          try
				          {
				            	delta.accept(fDeltaVisitor);
				          }
				          catch (final Exception e)
				          {
				          }
				        }
					}
				}
			}
		};
		// The listener is registered here and removed only in finalize.
		workspace.addResourceChangeListener(fChangeListener);
	}
	
	/**
	 * Retrieve the provider wide properties instance for the given property id.
	 * @return SystemProfilerProperties the properties requested.
	 */
	public SystemProfilerProperties getProperties(String propertiesId) {
		return getProperties(propertiesId, null);
	}
	
	/**
	 * @param propertiesId id of the properties wanted
	 * @param res the resource to bind to.
	 * @return SystemProfilerProperties the properties requested, null if they could not be created.
	 */
	public SystemProfilerProperties getProperties(String propertiesId, IResource res) {
		// first try to find the resource level properties.
		SystemProfilerProperties properties = null;
		SystemProfilerProperties globalProperties = null;
		// Single pass. An exact match (the same resource, or both unbound) ends the search.
		// Otherwise the unbound instance with the same id is remembered as the template for a
		// bound copy.
		for(int i=0 ; i<propertiesList.size() ; ++i){
			if(((SystemProfilerProperties)propertiesList.get(i)).getAttribute("id").equals(propertiesId)){
				if(res != null && res.equals(((SystemProfilerProperties)propertiesList.get(i)).getBindedResource())){
					properties = ((SystemProfilerProperties)propertiesList.get(i));
					break;
				}
				if(res == null && ((SystemProfilerProperties)propertiesList.get(i)).getBindedResource() == null){
					properties = ((SystemProfilerProperties)propertiesList.get(i));
					break;
				}
				if(((SystemProfilerProperties)propertiesList.get(i)).getBindedResource() == null){
					globalProperties = ((SystemProfilerProperties)propertiesList.get(i));
				}
			}
		}
		if(properties == null){
			if(globalProperties == null){
				// For an unknown id, getConfigurationElement throws NoSuchElementException. The
				// generic catch logs it, globalProperties stays null, and null is returned.
				try {
					globalProperties = createProperties(propertiesId);
					// If no saved file exists, the new instance keeps its initial values and is
					// still cached.
					globalProperties.load();
				} catch (FileNotFoundException e) {
					// absorb it. does not really affect the outcome.
				} catch (Exception ex){
					SystemProfilerCorePlugin.log("Difficulty loading global properties for "+propertiesId+"\nException "+ex.getMessage());
				}
				if(globalProperties == null) {
					return null;
				}
				propertiesList.add(globalProperties);
			}
			// A resource-specific instance is made only when "resourceBinded" parses as true.
			// Otherwise callers passing a resource share the global instance. The clone starts
			// from the global values before the resource's own saved file is loaded.
			if(res!= null && Boolean.valueOf(globalProperties.getAttribute("resourceBinded"))){
				properties = (SystemProfilerProperties)globalProperties.clone();
				properties.bindToResource(res);
				try {
					properties.load();
				} catch (FileNotFoundException e) {
					// absorb it. does not really affect the outcome.
				} catch (Exception ex){
					SystemProfilerCorePlugin.log("Difficulty binding resource properties for "+propertiesId+"\nException "+ex.getMessage());
				}
				if(properties == null) {
					return null;
				}
				propertiesList.add(properties);
			} else {
				properties = globalProperties;
			}
		}
		return properties;
	}

	/**
	 * Retrieve the path of the file storage for properties of the given resource. If the resource is null
	 * the plugin state location is returned.
	 * 
	 * @param resource IResource the resource for which the path is wanted.
	 * @return IPath of the folder. It may not exist. Callers will have to create it.
	 */
	static public IPath getPropertyStorageFolder(IResource resource) {
		IPath retLocation;
		if(resource == null){
			retLocation = SystemProfilerCorePlugin.getDefault().getStateLocation();
		} else {
			// For example, resource /proj/log.kev maps to the state location followed by
			// /proj/log.kev. purgeSavedProperties builds the same path.
			retLocation = SystemProfilerCorePlugin.getDefault().getStateLocation().addTrailingSeparator().append(resource.getFullPath());
				}
		return retLocation;
	}
	
	/**
	 * Will create the properties object associated with propertiesId. This is done by looking up the contribution xml
	 * file and instantiate
	 * the instance based on the class path provided. The attributes of the contribution element are copied into
	 * the new instance and all contributions to the properties id are applied.
	 * 
	 * @param propertiesId
	 *            unique id associated with this properties.
	 * @return SystemProfilerProperties valid object if propertiesId is meaningful, null if the instance could not
	 *         be created
	 */
	private SystemProfilerProperties createProperties(String propertiesId){
		SystemProfilerProperties properties = null;
		
		IConfigurationElement element = getConfigurationElement(propertiesId);
		if (element != null){
			try {
			properties = (SystemProfilerProperties) element.createExecutableExtension("class");
			properties.initialize();
			} catch (Exception e) {
				SystemProfilerCorePlugin.log("Can't create properties " + element.getAttribute("contribution"));
				return null;
			}
			
			// Every attribute of the declaring element, including "id" and "class", is copied in.
			// "Plugin" records the contributor name.
			String [] names = element.getAttributeNames();
			for (int i=0; i< names.length; i++){
				properties.forceAttribute(names[i], element.getAttribute(names[i]));
			}
			properties.forceAttribute("Plugin",element.getDeclaringExtension().getContributor().getName());
			
			ArrayList contributions = getContribution(properties.getAttribute("id"));
			for (int i=0; i< contributions.size(); i++){
				((ISystemProfilerPropertiesContribution)contributions.get(i)).contribute(properties);
			}
			// created skeleton properties. not modified. yet.
			properties.setModified(false);
			return properties;
		}
		return properties;
	}
	
	
	/*
	 *  Retrieves the configuration element for the given properties id
	 */
	private IConfigurationElement getConfigurationElement(String propertiesId) throws NoSuchElementException {
		
		// Throws NoSuchElementException instead of returning null when no properties element has
		// this id.
		IConfigurationElement[] elements = Platform.getExtensionRegistry ().getExtensionPoint("com.alrarix.tools.ide.SystemProfiler.core.Properties").getConfigurationElements();
		
		if(elements.length > 0){
			for (int i=0; i<elements.length;i++){
				if(elements[i].getName().equals("properties") && elements[i].getAttribute("id").equals(propertiesId)){
					return elements[i];
				}
			}
		}
		throw new NoSuchElementException("No such property id [ " + propertiesId + " ]");
	}
	
	/*
	 *  Instantiates the contributions to the given properties id, ordered by level.
	 */
	private static ArrayList getContribution (String propertiesId){
		ArrayList contributions = new ArrayList();
		IConfigurationElement[] elements = Platform.getExtensionRegistry ().getExtensionPoint("com.alrarix.tools.ide.SystemProfiler.core.Properties").getConfigurationElements();
		if(elements.length > 0){
			// The outer loop runs over levels, so the result is ordered by ascending level, and
			// within a level by registry order. Contributions that fail to instantiate are logged
			// and skipped.
			for (int level=1; level <= MAX_CONTRIBUTION_LEVEL; level++) {
				String contributionLevel = Integer.toString(level);
				for (int i=0; i<elements.length;i++){
					// The level is compared as the text of Integer.toString, so only plain decimal
					// forms such as "3" match.
					if(elements[i].getName().equals("contribution") && elements[i].getAttribute("propertiesId").equals(propertiesId) && elements[i].getAttribute("level").equals(contributionLevel)){
						try{
							contributions.add(elements[i].createExecutableExtension("class"));
						} catch (Exception e) {
							SystemProfilerCorePlugin.log("Can't add attribute " + elements[i].getAttribute("contribution") + " to properties " + propertiesId );
						}
					}
				}
			}
			return contributions;
		}
		return contributions;
	}
	
	/**
	 * Restore the default values of all cached properties with the given id.
	 * @param propertiesId
	 *          the unique id for the property
	 * @return TRUE if Default values where restored
	 */
	public boolean restoreDefaults(String propertiesId){
		// Applies to every cached instance with this id, both global and resource-bound.
		boolean found = false;
		for(int i = 0; i< propertiesList.size(); ++i){
			if(((SystemProfilerProperties)propertiesList.get(i)).getAttribute("id").equals(propertiesId)){
				SystemProfilerProperties properties = (SystemProfilerProperties)propertiesList.get(i);
				restoreDefaults(properties);
				found = true;
			}
		}
		return found;
	}
	
	
	/**
	 * Helper method for objects which have direct handles to the properties.
	 * 
	 * @param properties the properties whose content is to be restored.
	 */
	static public void restoreDefaults(SystemProfilerProperties properties){
		// apply the default values for this properties instance.
		properties.loadDefaults();
		
		//apply the default values to the contribution list if any.
		ArrayList contributions = getContribution(properties.getAttribute("id"));
		// getContribution creates new contribution instances on every call.
		for (int j=0; j< contributions.size(); j++){
			((ISystemProfilerPropertiesContribution)contributions.get(j)).loadDefaults(properties);
		}
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#finalize()
	 */
	@Override
	protected void finalize() throws Throwable {
		workspace.removeResourceChangeListener(fChangeListener);
		super.finalize();
	}
	
	/**
	 * Remove any properties stored under the state location for the given resource.
	 * @param resource IResource to purge.
	 */
	protected void purgeSavedProperties(IResource resource) {
		
		for(int i = propertiesList.size() - 1; i >= 0; --i){
			if(resource.equals(((SystemProfilerProperties)propertiesList.get(i)).getBindedResource())){
				propertiesList.remove(i);
			}
		}
		IPath baseLocation = SystemProfilerCorePlugin.getDefault().getStateLocation();
		IPath resourcePath = resource.getFullPath();
		IPath propertiesDirectory= baseLocation.addTrailingSeparator().append(resourcePath);
		File f = new File(propertiesDirectory.toOSString());
		if(f.exists()){
			//recursively remove any property file from the directory
			try {
				wipeOut(f);
			} catch (Exception e) {
			}
		}
		f = null;
	}
	/**
	 * Depth-first: children are deleted before their directory, because File.delete does not
	 * remove a non-empty directory.
	 */
	private void wipeOut(File f){
		if(!f.exists())
			return;
		if(f.isDirectory()){
			File[] kids = f.listFiles();
			if(kids != null){
				for(int i=0; i<kids.length; ++i){
					wipeOut(kids[i]);
				}
			}
		}
		try {
		f.delete();
		} catch (Exception e) {
		}	
	}
	
	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.SystemProfiler.core.properties.provider.IPropertiesProvider#resetCachedProperties()
	 */
	public void resetCachedProperties(){
		// After clearing, the next getProperties call recreates the instance and reloads it from
		// storage.
		propertiesList.clear();
	}
}
