package com.alrarix.tools.ide.mat.core;

import com.alrarix.tools.ide.mat.core.collection.DataCollectionException;
import com.alrarix.tools.ide.mat.core.collection.IDataCollection;
import com.alrarix.tools.ide.mat.core.model.IMModel;
import com.alrarix.tools.ide.mat.core.model.IMSession;
import com.alrarix.tools.ide.mat.internal.core.MATDebug;
import com.alrarix.tools.ide.mat.internal.core.model.MModelManager;
import com.alrarix.tools.ide.mat.internal.core.model.MSession;

import java.io.File;
import java.io.IOException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.BundleContext;

public class MATCorePlugin extends Plugin {

	public static final String PLUGIN_ID = "com.alrarix.tools.ide.mat.core"; //$NON-NLS-1$

	private static MATCorePlugin plugin;

	public static final String DATACOLLECTION_SIMPLE_ID = "dataCollection";

	public static final String PREF_DATACOLLECTION = "dataCollection";

	public MATCorePlugin() {
		super();
		// The constructor records the instance for getDefault and stop clears it, so static
		// helpers that go through getDefault need a constructed, running plugin.
		plugin = this;
	}

	@Override
	public void start(BundleContext context) throws Exception {
	    super.start(context);
	    MATDebug.init();
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		super.stop(context);
		// Save preferences
		savePluginPreferences();
		plugin = null;
	}

	public static MATCorePlugin getDefault() {
		return plugin;
	}
	
	public static String getUniqueIdentifier() {
		// With no instance (before construction or after stop) there is no bundle to ask, so the
		// constant id is returned instead of the symbolic name.
		if (getDefault() == null) {
			return PLUGIN_ID;
		}
		return getDefault().getBundle().getSymbolicName();
	}

	public static void log(Throwable e) {
		// A CoreException already carries its own status, so that status is logged as is instead
		// of wrapping the exception in a new one.
		if (e instanceof CoreException) {
			log(((CoreException) e).getStatus());
		} else {
			log(getStatus(e));
		}
	}

	public void log(String message) {
		log(new Status(IStatus.ERROR, PLUGIN_ID, IStatus.ERROR, message, null));
	}

	public static Status getStatus(Throwable e) {
		return new Status(IStatus.ERROR, PLUGIN_ID, IStatus.ERROR, e.getMessage(), e);
	}
	
	public static void log(IStatus status) {
		getDefault().getLog().log(status);
	}

	/**
	 * Registers a data collection to the model.
	 * @param dataCollection The data collection to register.
	 * @param name The name of the session.
	 * @return The session representing tracing data to collect.
	 * @throws DataCollectionException Exception thrown if a problem occurred while registering this session.
	 */
	public IMSession registerSession(IDataCollection dataCollection, String name) throws DataCollectionException {
		MModelManager manager = MModelManager.getModelManager();
		// The session is registered before it is returned, so if registration throws, the caller
		// gets no session.
		IMSession session = new MSession(dataCollection, name);
		manager.registerSession(session);
		return session;
	}

	/**
	 * Get the current model.
	 * @return The current model.
	 */
	public IMModel getModel() {
		MModelManager manager = MModelManager.getModelManager();
		return manager.getModel();
	}

	/**
	 * Returns the extensions of the data collection extension point.
	 * 
	 * @return the data collection extensions, or an empty array if the extension point is missing.
	 */
	public IExtension[] getDataCollectionExtensions() {
		IExtensionPoint ep = Platform.getExtensionRegistry()
				.getExtensionPoint(PLUGIN_ID, DATACOLLECTION_SIMPLE_ID);
		// Callers always get an array, never null; a missing extension point gives an empty array.
		if (ep != null) return ep.getExtensions();
		return new IExtension[0];
	}

	 /**
     * Returns the data collection associated with the given extension id.
     * This method always returns a new data collection.
     * 
     * @param id the extension id
     * @return a data collection or <code>null</code> if not found
     */    
    public IDataCollection getDataCollection(String id) {
        try {
            IExtension[] extensions= getDataCollectionExtensions();
            for (int i= 0; i < extensions.length; i++) {
                String parserID= extensions[i].getUniqueIdentifier();
                // A null id matches the first extension that has an identifier at all.
                if ((id == null && parserID != null) || (id != null && id.equals(parserID))) {
                    IConfigurationElement[] configElements= extensions[i].getConfigurationElements();
                    for (int j = 0; j < configElements.length; j++) {
						// Each call creates a new instance from the class attribute. An extension
						// with no configuration elements is skipped and the search goes on.
						IDataCollection collection = 
							(IDataCollection)configElements[0].createExecutableExtension("class"); //$NON-NLS-1$
						return collection;
					}
                }
            }
        } catch (CoreException e) {
            // Creation failures are logged and end in the null result below.
            log(e);
        }
        return null;
    }
    
    public String createUniqDBFilename() throws IOException {
		File wd = getDefault().getStateLocation().toFile();
    	// createTempFile picks a name not yet used in the state folder, such as MAT followed by
    	// digits with no suffix. Only the path is wanted, so the file is deleted and the caller
    	// can create it later.
    	File file = File.createTempFile("MAT", "" , wd);
		String uniq = file.getAbsolutePath();
		file.delete(); // be sure file don't exist...
		file = null;
		return uniq;
	}

}
