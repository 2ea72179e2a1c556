package com.alrarix.tools.ide.builder.core;

import com.alrarix.tools.ide.builder.internal.core.BuilderModel;

import java.util.HashMap;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Vector;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;

/**
 * Plugin singleton. It caches shared builder models by project name and drops a project's model
 * when that project is about to be deleted.
 */
public class BuilderCorePlugin extends Plugin implements IResourceChangeListener {

	public static final String PROJECT_NATURE_ID = "com.alrarix.tools.ide.builder.ui.QNXSystemBuilderNature"; //$NON-NLS-1$
	public static final String PROJECT_BUILDER_ID = "com.alrarix.tools.ide.builder.core.SystemBuilder"; //$NON-NLS-1$

	public static final String PROJECT_FILENAME = "project.bld"; //$NON-NLS-1$
	
	public static final String PLUGIN_ID = "com.alrarix.tools.ide.builder.core"; //$NON-NLS-1$

	public static final boolean GET_SHAREABLE_MODEL = true;

    //The shared instance.
	private static BuilderCorePlugin plugin;
	//Resource bundle.
	private ResourceBundle resourceBundle;

	private Vector buildListeners;

	private Map builderModels;
	
	// The type of builder items
	public static final String SHLIB    = "shlib"; //$NON-NLS-1$
	public static final String SYMLINK	= "symlink"; //$NON-NLS-1$
	public static final String BINARY   = "binary"; //$NON-NLS-1$
	public static final String DLL      = "dll"; //$NON-NLS-1$
	public static final String FILE     = "file"; //$NON-NLS-1$
    public static final String SPECIAL  = "special"; //$NON-NLS-1$
    public static final String DIRECTORY= "directory"; //$NON-NLS-1$
	public static final String SYSTEM   = "system"; //$NON-NLS-1$

	public static final String[] ITEMS = {
        BINARY, DIRECTORY, DLL, FILE, SHLIB, SYMLINK
	}; 
	
	// The type of builder images
	public static final String IFS = "ifs"; //$NON-NLS-1$
	public static final String EFS = "efs"; //$NON-NLS-1$
	public static final String QNX4FS = "qnx4"; //$NON-NLS-1$
    public static final String ISO = "iso"; //$NON-NLS-1$
	
	public static final String[] IMAGES = { IFS, EFS }; 

	public static final String REDUCTIONS_FOLDER = "Reductions"; //$NON-NLS-1$
	public static final String OVERRIDES_FOLDER = "Overrides"; //$NON-NLS-1$
	public static final String IMAGES_FOLDER = "Images"; //$NON-NLS-1$
	public static final String PROJECT_FILE = "project.bld"; //$NON-NLS-1$
	public static final String METADATA_FILE = ".sysbld_meta"; //$NON-NLS-1$
	public static final String CONSOLE_FILE = ".console"; //$NON-NLS-1$
	
    //Preference ID's
	public static final String PREF_CLEARCONSOLES	= "clearConsoles"; //$NON-NLS-1$

	/**
	 * BuilderCorePlugin constructor.
	 */
	public BuilderCorePlugin() {
		// Assign the singleton instance.
		super();
		// Set in the constructor so getDefault works as soon as the platform creates the plugin.
		plugin = this;
		try {
			resourceBundle = ResourceBundle.getBundle("com.alrarix.tools.ide.builder.core.CorePluginResources");
		} 
		catch (MissingResourceException x) {
			// Null when the bundle cannot be found.
			resourceBundle = null;
		}
		buildListeners = new Vector(8);
	}
	
	public void addBuildListener( IBuildListener listener ) {
		buildListeners.add( listener );
	}
	
	public boolean removeBuildListener( IBuildListener listener ) {
		return buildListeners.remove( listener );
	}
	
	public void fireBuildEvent() {
		// Notifies a snapshot array, so a listener may add or remove listeners during the callback
		// without disturbing this loop.
		IBuildListener[] listeners = (IBuildListener[])buildListeners.toArray( new IBuildListener[0] );
		for( int i = 0; i < listeners.length; i++ ) {
			listeners[i].handleBuildEvent();
		}
	}
	
	/**
	 * Returns the one and only instance.
	 */
	public static BuilderCorePlugin getDefault() {
		return plugin;
	}

	/**
	 * Returns the workspace.
	 */
	public static IWorkspace getWorkspace() {
		return ResourcesPlugin.getWorkspace();
	}

	/**
	 * Returns a translated resource string.
	 */
	public static String getResourceString(String key) {
		ResourceBundle bundle = getDefault().getResourceBundle();
		try {
			return (bundle != null) ? bundle.getString(key) : key;
		}
		catch (MissingResourceException x) {
			// A missing key is returned unchanged as its own text.
			return key;
		}
	}

	/**
	 * Returns the plugin's resource bundle.
	 */
	public ResourceBundle getResourceBundle() {
		return resourceBundle;
	}

	/**
	 * <p>Retrieves the current <code>IBuilderModel</code> associated with the project 
	 * loaded from it's <code>IFile</code> member.
	 * @param project A reference to the <code>IProject</code> to load the resource from.
	 * @param bShared A flag indicating if an attempt to obtain an instance to a shared
	 * <code>IBuilderModel</code> should be made.
	 * @return A reference to the shared <code>IBuilderModel</code> if found,
	 * a newly created one otherwise.
	 * @see com.alrarix.tools.ide.builder.core.IBuilderModel
	 */	
	public IBuilderModel getBuilderModel(IProject project, boolean bShared) {
		// The map and the PRE_DELETE listener are created on the first request only, so the
		// listener is registered once.
		if (builderModels == null) {
			builderModels = new HashMap();
			getWorkspace().addResourceChangeListener(this, IResourceChangeEvent.PRE_DELETE);
		}
		IBuilderModel model = null;
		// A non-shared request, or a null project, always gets a fresh model that is never cached.
		if (bShared && (project != null)) {                
			model = (IBuilderModel)builderModels.get(project.getName());
		}
		if (model == null) {
			model = new BuilderModel(project);
			if (project != null) {
				IFile file = project.getFile(PROJECT_FILENAME);
				if (file.exists()) {
					try {
						// On a read failure the model is kept as newly created, without the file's
						// content.
						model.parseXML(file.getContents(true));
					}
					catch (CoreException x) {						
					}
				}
			}
			// Cached only after parsing, under the project name; a renamed project is looked up
			// under its new name.
			if (bShared && (project != null)) {
				builderModels.put(project.getName(), model);
			}
			// Set even when the project is null.
			model.setData("project", project);
		}
		return model;
	}

    public void deleteModel(IProject project) {
        deleteModel(project.getName());
    }
    
    public void deleteModel(String projectName) {
        if (builderModels != null) {
            builderModels.remove(projectName);
        }
    }

	/**
	 * Registered only for PRE_DELETE, so any project event here means that project is about to go.
	 * Dropping its model makes a later project with the same name reload from its file.
	 */
	public void resourceChanged(IResourceChangeEvent event) {
		IResource resource = event.getResource();		
		if (resource.getType() == IResource.PROJECT) {
			builderModels.remove(resource.getName());
		}
	}

	/**
	 * Logs the specified status with this plug-in's log.
	 * 
	 * @param status status to log 
	 */
	public static void log(IStatus status) {
		getDefault().getLog().log(status);
	}
	
	/**
	 * Logs the specified throwable with this plug-in's log.
	 * 
	 * @param t throwable to log 
	 */
	public static void log(Throwable t) {
		// Wraps the throwable as an ERROR status with a generic message.
		log(new Status(IStatus.ERROR, PLUGIN_ID, IStatus.ERROR, "Error", t)); //$NON-NLS-1$
	}
}
