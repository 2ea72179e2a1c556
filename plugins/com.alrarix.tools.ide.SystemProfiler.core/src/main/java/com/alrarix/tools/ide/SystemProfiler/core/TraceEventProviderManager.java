/*
 * Keeps one shared registry of trace event providers, read lazily from the extension registry and
 * keyed by a type attribute that is matched against a log file's extension. Loading a file picks
 * the descriptor for its extension, obtains a provider, calls init with the event properties and
 * then interpretFile. An ERROR status disposes the provider and throws; any other status is stored
 * against the provider for getLoadStatus. The auto-repair path chains a load, repairFile on the
 * same path and one reload, reading and overwriting that stored status between steps. Every public
 * entry point first fills the providers map if it is still null.
 */
package com.alrarix.tools.ide.SystemProfiler.core;

import com.alrarix.tools.ide.SystemProfiler.core.properties.SystemProfilerProperties;
import com.alrarix.tools.ide.SystemProfiler.core.properties.events.EventPropertiesContainer;
import com.alrarix.tools.utils.RegistryReader;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;

public class TraceEventProviderManager {
	
	private static final String EXT_PT = "EventProvider"; //$NON-NLS-1$
	private static final String E_ELEMENTASSIGNER = "EventProvider"; //$NON-NLS-1$
	private static final String A_CLASS = "class"; //$NON-NLS-1$
	private static final String A_TYPE = "type"; //$NON-NLS-1$

	private class ProvidersReader extends RegistryReader {
        
        protected class ProviderDescriptor extends ExtensionDescriptor <ITraceEventProvider> {

            protected ProviderDescriptor(IConfigurationElement element, String className, Class <ITraceEventProvider>expected_type) {
                super(element, className, expected_type);
            }

            protected ITraceEventProvider extensionCreated(ITraceEventProvider extensionObject, IConfigurationElement element) {
                return null;
            }
        }

        ProvidersReader() {
            super("com.alrarix.tools.ide.SystemProfiler.core", EXT_PT); //$NON-NLS-1$
        }
 
	    /* (non-Javadoc)
	     * @see com.alrarix.tools.utils.RegistryReader#doAdd(org.eclipse.core.runtime.IConfigurationElement, java.lang.String, java.lang.String)
	     */
        protected boolean doAdd(IConfigurationElement config, String extensionID, String extensionName) {
            boolean result = false;
            // Only elements named EventProvider that carry a type attribute are registered. The
            // type becomes the map key, so a later element with the same type replaces an earlier
            // one, and the descriptor is handed the name of the attribute holding the provider
            // class.
            if(E_ELEMENTASSIGNER.equals(config.getName())) {
                String type = getAttribute(config, A_TYPE, null);
                if(type!=null) {   
                    providers.put(type, new ProviderDescriptor(config, A_CLASS, ITraceEventProvider.class));
                    result = true;
                }
            }
            return result;
        }

	};

	
	private static final TraceEventProviderManager INSTANCE = new TraceEventProviderManager();
	private ProvidersReader reader = null;
	/**
	 * Null until initialize runs; each public method checks it to trigger the registry read on
	 * first use.
	 */
	private Map<String, ProvidersReader.ProviderDescriptor> providers = null;
	
	/**
	 * Weak keys let a status entry disappear once its provider is no longer referenced elsewhere;
	 * initialize replaces this map, dropping all stored statuses.
	 */
	private Map<ITraceEventProvider, IStatus> providerLoadStatus = new WeakHashMap<ITraceEventProvider, IStatus>();
	
	private TraceEventProviderManager() {}

	public static TraceEventProviderManager getInstance() {
		return INSTANCE;
	}
	
	/**
	 * Rebuilds both maps and then reads the registry, which fills providers through doAdd.
	 */
	void initialize() {
		providers = new HashMap<String, ProvidersReader.ProviderDescriptor>();
		providerLoadStatus = new WeakHashMap<ITraceEventProvider, IStatus>();
		reader = new ProvidersReader();
		reader.readRegistry();
	}
	

	/* loads the event provider for the resource i.e. manages the interpretation of the
	 * raw log file.
	 */
    public ITraceEventProvider getTraceEventProvider(IResource resource, IProgressMonitor monitor) throws Exception
	{
       return getTraceEventProvider(resource, false, monitor);
	}

    public ITraceEventProvider getTraceEventProvider(IPath location, IProgressMonitor monitor) throws Exception
    {
        return getTraceEventProvider(location, false, monitor);
    }

    public ITraceEventProvider getTraceEventProviderAutoRepair(IResource resource, IProgressMonitor monitor) throws Exception {
        return getTraceEventProviderAutoRepair(resource, false, monitor);
    }

    /* loads the event provider for the resource i.e. manages the interpretation of the
     * raw log file.  This uses the file extension to determine which class to instantiate
     * and interpret it.
     */
    public ITraceEventProvider getTraceEventProvider(IResource resource, boolean markers, IProgressMonitor monitor) throws Exception {
		if(providers==null) {
			initialize();
		}
		
		IPath location = resource.getLocation();
		// A resource with no file-system location yields null before any provider is obtained.
		if(location==null) return null;
				
		if(monitor==null) {
		    monitor = new NullProgressMonitor();
		}
		
        EventPropertiesContainer eventProperties = null;
        eventProperties = (EventPropertiesContainer) SystemProfilerProperties.getProperties("com.alrarix.tools.ide.SystemProfiler.core.properties.events", resource); //$NON-NLS-1$

		ITraceEventProvider eventProvider = null;
		// The key is the extension without its dot, so trace.xyz looks up xyz; a path with no
		// extension, or with an unregistered one, ends in null.
		ProvidersReader.ProviderDescriptor descriptor = providers.get(location.getFileExtension());
		if(descriptor!=null) {
			eventProvider = descriptor.get();
		}

		if(eventProvider==null) {
			return null;
		}
		
		eventProvider.init(eventProperties);
		IStatus status = eventProvider.interpretFile(location.toOSString(), markers, monitor);
		
        /*
         * refresh the resource only, not its children
         */
		try {
	        // Only the resource itself is refreshed; any exception is swallowed so a refresh
	        // failure never changes the load result.
	        resource.refreshLocal(IResource.DEPTH_ZERO, new NullProgressMonitor());
	    } catch (Exception ex) {
	    }
		
		// Only ERROR aborts: the provider is disposed and the status message and cause are
		// rethrown; every other severity lets the provider be returned.
		if(status.getSeverity()==IStatus.ERROR) {
			eventProvider.dispose();
			eventProvider = null;
			throw new Exception(status.getMessage(), status.getException());
		}
		
		this.providerLoadStatus.put(eventProvider, status);
		return eventProvider;
	}
    
    /* loads the event provider for the resource i.e. manages the interpretation of the
     * raw log file but does NOT SYNC or ATTACH to the resource
     */
    public ITraceEventProvider getTraceEventProvider(IPath location, boolean markers, IProgressMonitor monitor) throws Exception {
        if(providers==null) {
            initialize();
        }

       	if(monitor==null) {
    	    monitor = new NullProgressMonitor();
    	}
    	
    	EventPropertiesContainer eventProperties = null;
    	// No resource is given, so the properties are looked up with null, and nothing is
    	// refreshed afterwards.
    	eventProperties = (EventPropertiesContainer) SystemProfilerProperties.getProperties("com.alrarix.tools.ide.SystemProfiler.core.properties.events", null); //$NON-NLS-1$

    	ITraceEventProvider eventProvider = null;
    	ProvidersReader.ProviderDescriptor descriptor = providers.get(location.getFileExtension());
    	if(descriptor!=null) {
    		eventProvider = descriptor.get();
    	}

    	if(eventProvider==null) {
    		return null;
    	}

    	eventProvider.init(eventProperties);
    	IStatus status = eventProvider.interpretFile(location.toOSString(), markers, monitor);
    	if(status.getSeverity()==IStatus.ERROR) {
    		eventProvider.dispose();
    		eventProvider = null;
    		throw new Exception(status.getMessage(), status.getException());
    	}

    	this.providerLoadStatus.put(eventProvider, status);
    	return eventProvider;

    }	

    /**
     * wrapper around getTraceEventProvider that will automatically attempt repair on failure.
     * */
    public ITraceEventProvider getTraceEventProviderAutoRepair(IResource resource, boolean markers, IProgressMonitor monitor) throws Exception {
        
        if(providers==null) {
            initialize();
        }
        
        if(monitor==null) {
            monitor = new NullProgressMonitor();
        }
        // 300 units split into three 100-unit sub-monitors: the first load, the repair and the
        // reload.
        monitor.beginTask("Auto repair loading" , 300);
        
        ITraceEventProvider provider;
        try {
            // Any exception, including the one thrown for an ERROR status, makes this method
            // return null.
            provider = getTraceEventProvider(resource, markers, new SubProgressMonitor(monitor, 100));
        } catch (Exception e) {
            monitor.done();
            return null;
        }
        
        // With no provider for the extension, getLoadStatus(null) returns null, which
        // isRepairableStatus rejects, so null is returned.
        IStatus status = getLoadStatus(provider);
        
        /*
         * Try to interpret and load the trace -- on failure, attempt to fix it
         */
        if (!isRepairableStatus(status)) {
            monitor.done();
            return provider;
        }

        // attempt to repair the file
        provider.dispose();

        // Source and destination are the same path, so the repair rewrites the log in place; its
        // status replaces the stored load status.
        String filePath = resource.getLocation().toOSString();
        status = provider.repairFile(filePath, filePath, new SubProgressMonitor(monitor,100));
        this.providerLoadStatus.put(provider, status);

        try {
            /*
             * refresh the resource only, not its children
             */
            resource.refreshLocal(IResource.DEPTH_ZERO, new NullProgressMonitor());
        } catch (Exception ex) {
        }

        /*
         * Repair failed -- give up
         */
        if (status.getSeverity() == IStatus.ERROR) {
            // On a failed repair, the provider, already disposed, is returned with the repair's
            // ERROR status stored for it.
            monitor.done();
            return provider;
        }

        /*
         * The file has been repaired, retry loading it
         */
        try {
            provider = getTraceEventProvider(resource, markers, new SubProgressMonitor(monitor, 100));
            status = (provider == null ? null : getLoadStatus(provider));
            this.providerLoadStatus.put(provider, status);
        } catch (Exception e) {
            /*
             * Couldn't reload the repaired file -- give up
             */
            monitor.done();
            // Here provider still refers to the instance disposed before the repair, since the
            // assignment inside the try did not complete.
            return provider;
        }
        
        /*
         * Retry loading failed so we shouldn't loop forever repairing it
         */
        if (isRepairableStatus(status)) { 
            // A reloaded file that is still repairable gets an ERROR status recorded instead of a
            // second repair, so repair is tried at most once per call.
            this.providerLoadStatus.put(provider, new Status(IStatus.ERROR, "com.alrarix.tools.ide.SystemProfiler.core", "Invalid log file or corrupted data"));  //$NON-NLS-1$
            SystemProfilerCorePlugin.log("Repair loop detected on auto repair.  Bailing out");
        }
       
        monitor.done();
        return provider;
    }
    
    /**
     * A null status, as for a missing provider, is never repairable; only WARNING with code 2
     * qualifies, so ERROR statuses are never repaired.
     */
    private boolean isRepairableStatus(IStatus status) {
        
        if( status == null ) {
            return false;
        }
        
        // code 2 marks a repairable error
        if (status.getSeverity() == IStatus.WARNING && status.getCode() == 2) {
            return true;
        }
        
        return false;
    }
	
	public IStatus getLoadStatus(ITraceEventProvider provider) {
		if(providers==null) {
			initialize();
		}
		
		// Returns null for a provider never loaded here, one whose entry was collected, or any
		// lookup after initialize has reset the map.
		return this.providerLoadStatus.get(provider);
	}
	
}
