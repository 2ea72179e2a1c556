/*
 * Runs the System Profiler UI plugin. The constructor publishes the instance through a static
 * field and loads an optional resource bundle, and the static helpers use that instance to look up
 * localized strings, falling back to the key. Preference defaults are seeded from
 * SystemProfilerPreferencePage when the preference store is initialized. Images are registered
 * lazily: the first getImageRegistryEx call builds an ImageRegistryEx over the plugin's JFace
 * image registry and registers the icon key and file pairs from ISystemProfilerIconConstants.
 */
package com.alrarix.tools.ide.SystemProfiler.ui;

import com.alrarix.tools.ide.SystemProfiler.ui.preferences.SystemProfilerPreferencePage;
import com.alrarix.tools.utils.ui.images.ImageManager;
import com.alrarix.tools.utils.ui.images.ImageRegistryEx;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPluginDescriptor;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * The System Profiler UI plugin class. It keeps a statically stored
 * reference to its plugin instance.
 */
public class SystemProfilerUIPlugin extends AbstractUIPlugin
{
    // The instance of the plugin
    private static SystemProfilerUIPlugin plugin;

    //Resource bundle.
    private ResourceBundle resourceBundle;

    // Image resources
    private ImageRegistryEx imageRegistryEx;

    /**
     * The platform calls this constructor with the plugin descriptor. The static instance is set
     * here, so getDefault returns null until the plugin has been constructed.
     */
    public SystemProfilerUIPlugin(IPluginDescriptor pd)
    {
        super(pd);
        plugin = this;
        try
        {
            // Loads the bundle by this base name through the calling class's loader; a missing
            // bundle is tolerated rather than failing plugin construction.
            resourceBundle = ResourceBundle.getBundle("com.alrarix.tools.ide.SystemProfiler.ui.SystemProfilerUiPluginResources");
        }
        catch(MissingResourceException x)
        {
            // A null bundle makes getResourceString return every key unchanged.
            resourceBundle = null;
        }
    }

    /**
     * Returns the shared instance.
     */
    public static SystemProfilerUIPlugin getDefault()
    {
        // Null before the constructor has run; getResourceString relies on it being set.
        return plugin;
    }

    /**
     * Returns the workspace instance.
     */
    public static IWorkspace getWorkspace()
    {
        // Delegates to the resources plugin; this class holds no workspace reference of its own.
        return ResourcesPlugin.getWorkspace();
    }

    /**
     * Returns the string from the plugin's resource bundle,
     * or 'key' if not found.
     */
    public static String getResourceString(String key)
    {
        // getDefault must already be set here, or this call throws NullPointerException.
        ResourceBundle bundle = SystemProfilerUIPlugin.getDefault().getResourceBundle();
        try
        {
            // Example: with no bundle, or with a bundle that lacks "Title",
            // getResourceString("Title") returns "Title" itself, through this ternary or through
            // the catch below.
            return (bundle != null) ? bundle.getString(key) : key;
        }
        catch(MissingResourceException e)
        {
            return key;
        }
    }

    /**
     * Returns the plugin's resource bundle,
     */
    public ResourceBundle getResourceBundle()
    {
        // May be null when the bundle was not found at construction.
        return resourceBundle;
    }

    /**
     * Default preferences
     */
    protected void initializeDefaultPluginPreferences()
    {
        // The base defaults go in first, then the preference page writes its own defaults into the
        // same store.
        super.initializeDefaultPluginPreferences();
        SystemProfilerPreferencePage.initializeDefaults(getPreferenceStore());
    }

	/**
	 * @return the image registry, created on first use
	 */
	public ImageRegistryEx getImageRegistryEx() 
	{
	    // The registry and all its images are built on the first call only; later calls return the
	    // same instance.
	    if (imageRegistryEx == null)
	        initImageRegistry();
	    
		return imageRegistryEx;
	}

//  Create the image registry
	private void initImageRegistry()
	{
	    if (imageRegistryEx == null)
	    {
	        // Wraps the JFace image registry that AbstractUIPlugin owns, giving "icons/" as the
	        // base path for the file names registered below.
	        imageRegistryEx = new ImageRegistryEx(getImageRegistry(), this, "icons/");
	        
	        // Initialize and register unique resources
	        ImageManager.initialize(imageRegistryEx, ISystemProfilerIconConstants.KEY_ZOOM_IN, ISystemProfilerIconConstants.ZOOM_IN);
	        // Each call pairs a registry key with an image file name; views later pass the key to
	        // fetch the image, so each key must stay matched with its file as in
	        // ISystemProfilerIconConstants.
	        ImageManager.initialize(imageRegistryEx, ISystemProfilerIconConstants.KEY_ZOOM_OUT, ISystemProfilerIconConstants.ZOOM_OUT);
	        ImageManager.initialize(imageRegistryEx, ISystemProfilerIconConstants.KEY_NEXT_EVENT, ISystemProfilerIconConstants.NEXT_EVENT);
	        ImageManager.initialize(imageRegistryEx, ISystemProfilerIconConstants.KEY_PREV_EVENT, ISystemProfilerIconConstants.PREV_EVENT);

	        // The ten direction arrows, then the two marker arrows.
	        ImageManager.initialize(imageRegistryEx, ISystemProfilerIconConstants.KEY_ARROW_UP, ISystemProfilerIconConstants.ARROW_UP);
	        ImageManager.initialize(imageRegistryEx, ISystemProfilerIconConstants.KEY_ARROW_DOWN, ISystemProfilerIconConstants.ARROW_DOWN);
	        ImageManager.initialize(imageRegistryEx, ISystemProfilerIconConstants.KEY_ARROW_TOP, ISystemProfilerIconConstants.ARROW_TOP);
	        ImageManager.initialize(imageRegistryEx, ISystemProfilerIconConstants.KEY_ARROW_BOTTOM, ISystemProfilerIconConstants.ARROW_BOTTOM);
	        ImageManager.initialize(imageRegistryEx, ISystemProfilerIconConstants.KEY_ARROW_HOME, ISystemProfilerIconConstants.ARROW_HOME);
	        ImageManager.initialize(imageRegistryEx, ISystemProfilerIconConstants.KEY_ARROW_END, ISystemProfilerIconConstants.ARROW_END);
	        ImageManager.initialize(imageRegistryEx, ISystemProfilerIconConstants.KEY_ARROW_PAGE_UP, ISystemProfilerIconConstants.ARROW_PAGE_UP);
	        ImageManager.initialize(imageRegistryEx, ISystemProfilerIconConstants.KEY_ARROW_PAGE_DOWN, ISystemProfilerIconConstants.ARROW_PAGE_DOWN);
	        ImageManager.initialize(imageRegistryEx, ISystemProfilerIconConstants.KEY_ARROW_PAGE_LEFT, ISystemProfilerIconConstants.ARROW_PAGE_LEFT);
	        ImageManager.initialize(imageRegistryEx, ISystemProfilerIconConstants.KEY_ARROW_PAGE_RIGHT, ISystemProfilerIconConstants.ARROW_PAGE_RIGHT);
	        ImageManager.initialize(imageRegistryEx, ISystemProfilerIconConstants.KEY_ARROW_ABOVE, ISystemProfilerIconConstants.ARROW_ABOVE);
	        ImageManager.initialize(imageRegistryEx, ISystemProfilerIconConstants.KEY_ARROW_BELOW, ISystemProfilerIconConstants.ARROW_BELOW);

	        // Toolbar and view images; registration order inside this block does not affect
	        // lookups, which go by key.
	        ImageManager.initialize(imageRegistryEx, ISystemProfilerIconConstants.KEY_DISK_READ, ISystemProfilerIconConstants.DISK_READ);
	        ImageManager.initialize(imageRegistryEx, ISystemProfilerIconConstants.KEY_REDRAW, ISystemProfilerIconConstants.REDRAW);
	        ImageManager.initialize(imageRegistryEx, ISystemProfilerIconConstants.KEY_SHOW_IPC, ISystemProfilerIconConstants.SHOW_IPC);
	        ImageManager.initialize(imageRegistryEx, ISystemProfilerIconConstants.KEY_SYNC_IMAGE, ISystemProfilerIconConstants.SYNC_IMAGE);
	        ImageManager.initialize(imageRegistryEx, ISystemProfilerIconConstants.KEY_SEARCH_IMAGE, ISystemProfilerIconConstants.SEARCH_IMAGE);
	        ImageManager.initialize(imageRegistryEx, ISystemProfilerIconConstants.KEY_LOG_IMAGE, ISystemProfilerIconConstants.SYSTEM_ANALYSIS_IMAGE);
	        ImageManager.initialize(imageRegistryEx, ISystemProfilerIconConstants.KEY_LOCK_IMAGE, ISystemProfilerIconConstants.LOCK_IMAGE);
	        ImageManager.initialize(imageRegistryEx, ISystemProfilerIconConstants.KEY_DISPLAY_SPLIT_IMAGE, ISystemProfilerIconConstants.DISPLAY_SPLIT_IMAGE);
	        ImageManager.initialize(imageRegistryEx, ISystemProfilerIconConstants.KEY_DISPLAY_TOGGLE_IMAGE, ISystemProfilerIconConstants.DISPLAY_TOGGLE_IMAGE);
	        ImageManager.initialize(imageRegistryEx, ISystemProfilerIconConstants.KEY_DISPLAY_CLOSE_IMAGE, ISystemProfilerIconConstants.DISPLAY_CLOSE_IMAGE);
	        ImageManager.initialize(imageRegistryEx, ISystemProfilerIconConstants.KEY_BOOKMARK_IMAGE, ISystemProfilerIconConstants.BOOKMARK_IMAGE);
	        ImageManager.initialize(imageRegistryEx, ISystemProfilerIconConstants.KEY_SHOW_LABELS, ISystemProfilerIconConstants.SHOW_LABELS);
	        ImageManager.initialize(imageRegistryEx, ISystemProfilerIconConstants.KEY_TRASH_IMAGE, ISystemProfilerIconConstants.TRASH_IMAGE);
            ImageManager.initialize(imageRegistryEx, ISystemProfilerIconConstants.KEY_CUSTOM_IMAGE,ISystemProfilerIconConstants.CUSTOM_IMAGE);
            // Kernel and interrupt entry and exit images, followed by the message, pulse, signal
            // and event images.
            ImageManager.initialize(imageRegistryEx, ISystemProfilerIconConstants.KEY_KERENTER_IMAGE,ISystemProfilerIconConstants.KERENTER_IMAGE);
            ImageManager.initialize(imageRegistryEx, ISystemProfilerIconConstants.KEY_KEREXIT_IMAGE,ISystemProfilerIconConstants.KEREXIT_IMAGE);
            ImageManager.initialize(imageRegistryEx, ISystemProfilerIconConstants.KEY_INTENTER_IMAGE,ISystemProfilerIconConstants.INTENTER_IMAGE);
            ImageManager.initialize(imageRegistryEx, ISystemProfilerIconConstants.KEY_INTEXIT_IMAGE,ISystemProfilerIconConstants.INTEXIT_IMAGE);
            ImageManager.initialize(imageRegistryEx, ISystemProfilerIconConstants.KEY_MESSAGE_IMAGE,ISystemProfilerIconConstants.MESSAGE_IMAGE);
            ImageManager.initialize(imageRegistryEx, ISystemProfilerIconConstants.KEY_PULSE_IMAGE,ISystemProfilerIconConstants.PULSE_IMAGE);
            ImageManager.initialize(imageRegistryEx, ISystemProfilerIconConstants.KEY_SIGNAL_IMAGE,ISystemProfilerIconConstants.SIGNAL_IMAGE);
            ImageManager.initialize(imageRegistryEx, ISystemProfilerIconConstants.KEY_EVENT_IMAGE,ISystemProfilerIconConstants.EVENT_IMAGE);
            // Process, thread, interrupt and handler images, then the three user interrupt images.
            ImageManager.initialize(imageRegistryEx, ISystemProfilerIconConstants.KEY_PROCESS_IMAGE,ISystemProfilerIconConstants.PROCESS_IMAGE);
            ImageManager.initialize(imageRegistryEx, ISystemProfilerIconConstants.KEY_THREAD_IMAGE,ISystemProfilerIconConstants.THREAD_IMAGE);
            ImageManager.initialize(imageRegistryEx, ISystemProfilerIconConstants.KEY_INTERRUPT_IMAGE,ISystemProfilerIconConstants.INTERRUPT_IMAGE);
            ImageManager.initialize(imageRegistryEx, ISystemProfilerIconConstants.KEY_HANDLER_IMAGE,ISystemProfilerIconConstants.HANDLER_IMAGE);
            ImageManager.initialize(imageRegistryEx, ISystemProfilerIconConstants.KEY_USRINT_IMAGE,ISystemProfilerIconConstants.USRINT_IMAGE);
            ImageManager.initialize(imageRegistryEx, ISystemProfilerIconConstants.KEY_USRINTENTER_IMAGE,ISystemProfilerIconConstants.USRINTENTER_IMAGE);
            ImageManager.initialize(imageRegistryEx, ISystemProfilerIconConstants.KEY_USRINTEXIT_IMAGE,ISystemProfilerIconConstants.USRINTEXIT_IMAGE);
	        // Thread state images; their file names include the threadstates/ subdirectory below
	        // the same base path.
	        ImageManager.initialize(imageRegistryEx, ISystemProfilerIconConstants.KEY_THDEAD_IMAGE,ISystemProfilerIconConstants.THDEAD_IMAGE);
	        ImageManager.initialize(imageRegistryEx, ISystemProfilerIconConstants.KEY_THRUNNING_IMAGE,ISystemProfilerIconConstants.THRUNNING_IMAGE);
	        ImageManager.initialize(imageRegistryEx, ISystemProfilerIconConstants.KEY_THREADY_IMAGE,ISystemProfilerIconConstants.THREADY_IMAGE);
	        ImageManager.initialize(imageRegistryEx, ISystemProfilerIconConstants.KEY_THSTOPPED_IMAGE,ISystemProfilerIconConstants.THSTOPPED_IMAGE);
	        ImageManager.initialize(imageRegistryEx, ISystemProfilerIconConstants.KEY_THSEND_IMAGE,ISystemProfilerIconConstants.THSEND_IMAGE);
	        ImageManager.initialize(imageRegistryEx, ISystemProfilerIconConstants.KEY_THRECEIVE_IMAGE,ISystemProfilerIconConstants.THRECEIVE_IMAGE);
	        ImageManager.initialize(imageRegistryEx, ISystemProfilerIconConstants.KEY_THREPLY_IMAGE,ISystemProfilerIconConstants.THREPLY_IMAGE);
	        ImageManager.initialize(imageRegistryEx, ISystemProfilerIconConstants.KEY_THSTACK_IMAGE,ISystemProfilerIconConstants.THSTACK_IMAGE);
	        ImageManager.initialize(imageRegistryEx, ISystemProfilerIconConstants.KEY_THWAITTHREAD_IMAGE,ISystemProfilerIconConstants.THWAITTHREAD_IMAGE);
	        ImageManager.initialize(imageRegistryEx, ISystemProfilerIconConstants.KEY_THWAITPAGE_IMAGE,ISystemProfilerIconConstants.THWAITPAGE_IMAGE);
	        ImageManager.initialize(imageRegistryEx, ISystemProfilerIconConstants.KEY_THSIGSUSPEND_IMAGE,ISystemProfilerIconConstants.THSIGSUSPEND_IMAGE);
	        ImageManager.initialize(imageRegistryEx, ISystemProfilerIconConstants.KEY_THSIGWAITINFO_IMAGE,ISystemProfilerIconConstants.THSIGWAITINFO_IMAGE);
	        ImageManager.initialize(imageRegistryEx, ISystemProfilerIconConstants.KEY_THNANOSLEEP_IMAGE,ISystemProfilerIconConstants.THNANOSLEEP_IMAGE);
	        ImageManager.initialize(imageRegistryEx, ISystemProfilerIconConstants.KEY_THMUTEX_IMAGE,ISystemProfilerIconConstants.THMUTEX_IMAGE);
	        ImageManager.initialize(imageRegistryEx, ISystemProfilerIconConstants.KEY_THCONDVAR_IMAGE,ISystemProfilerIconConstants.THCONDVAR_IMAGE);
	        ImageManager.initialize(imageRegistryEx, ISystemProfilerIconConstants.KEY_THJOIN_IMAGE,ISystemProfilerIconConstants.THJOIN_IMAGE);
	        ImageManager.initialize(imageRegistryEx, ISystemProfilerIconConstants.KEY_THINTR_IMAGE,ISystemProfilerIconConstants.THINTR_IMAGE);
	        ImageManager.initialize(imageRegistryEx, ISystemProfilerIconConstants.KEY_THSEM_IMAGE,ISystemProfilerIconConstants.THSEM_IMAGE);
	        ImageManager.initialize(imageRegistryEx, ISystemProfilerIconConstants.KEY_THWAITCTX_IMAGE,ISystemProfilerIconConstants.THWAITCTX_IMAGE);
	        ImageManager.initialize(imageRegistryEx, ISystemProfilerIconConstants.KEY_THNETSEND_IMAGE,ISystemProfilerIconConstants.THNETSEND_IMAGE);
	        // Last pair registered; a new icon pair added to the constants interface needs its own
	        // call here to be registered.
	        ImageManager.initialize(imageRegistryEx, ISystemProfilerIconConstants.KEY_THNETREPLY_IMAGE,ISystemProfilerIconConstants.THNETREPLY_IMAGE);
	    }
	}

	public void startup() throws CoreException
	{
		// Only delegates to the base startup; image registration waits for the first
		// getImageRegistryEx call.
		super.startup();
	}

}
