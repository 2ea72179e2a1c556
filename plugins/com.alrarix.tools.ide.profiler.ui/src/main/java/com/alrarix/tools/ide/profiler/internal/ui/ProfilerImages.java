package com.alrarix.tools.ide.profiler.internal.ui;

import java.net.URL;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.ui.PlatformUI;

/**
 * Static icon registry, built on first use and keyed by the IMG_ names registered in
 * initImageRegistry. Callers must pass exactly those keys.
 */
public class ProfilerImages {
    private static ImageRegistry imageRegistry = null;
    private static final String LOCALTOOL = "clcl16/"; //$NON-NLS-1$
    private static final String DLCL = "dlcl16/"; //$NON-NLS-1$
    private static final String ELCL = "elcl16/"; //$NON-NLS-1$ 
    private static final String OBJECT= "obj16/"; //$NON-NLS-1$

    /**
     * Returns the image associated with the given key in this registry, or <code>null</code> if none.
     * @param key the key
     * @return  the image
     * @see org.eclipse.jface.resource.ImageRegistry#get
     */
    public static Image getImage(String key) {
           // The first call creates the registry, so the workbench display must already exist.
           return getImageRegistry().get(key);
    }
    
    public static ImageData getImageData(String key) {
        // An unknown key has no descriptor, so this throws NullPointerException rather than
        // returning null.
        return getImageDescriptor(key).getImageData();
    }

    /**
     * Returns the descriptor associated with the given key in this registry, or <code>null</code> if none.
     * @param key the key
     * @return  the image
     * @see org.eclipse.jface.resource.ImageRegistry#getDescriptor
     */
    public static ImageDescriptor getImageDescriptor(String key) {
           return getImageRegistry().getDescriptor(key);
    }
    
    /**
     * The registry is created on first use rather than at class load, because it needs the
     * workbench display.
     */
    private static ImageRegistry getImageRegistry() {
        if (imageRegistry == null) {
             initImageRegistry();
        }
        return imageRegistry;
    }
    
    /**
     * Only called from initImageRegistry, after the registry has been created.
     */
    private static void manage(String name, String path) {
        imageRegistry.put(name, create(path));
    }

    /**
     * Creates an image descriptor for the given path in a bundle. The path can contain variables
     * like <code>$NL$</code>.
     * @param path the icon path
     * @return The image descriptor
     */
    public static ImageDescriptor create(String path) {
        return ImageDescriptor.createFromURL(makeImageURL(path));
    }

    /*
     * Locates the given icon path in the profiler UI bundle. The path can contain variables
     * like $NL$. Returns null if the icon could not be found.
     */
    private static URL makeImageURL(String iconpath) {
        // For example "clcl16/reset.gif" becomes "$nl$/icons/clcl16/reset.gif". FileLocator
        // expands $nl$ so a locale-specific copy is found before the default one.
        String path = new StringBuffer("$nl$/icons/").append(iconpath).toString(); //$NON-NLS-1$

        return FileLocator.find(ProfilerUIPlugin.getDefault().getBundle(), new Path(path), null);
    }

    private static void initImageRegistry() {
        // Checked again so that a direct call never replaces a registry whose images have already
        // been handed out.
        if (imageRegistry == null) {
            // Bound to the workbench display, so the registry's images are disposed together with
            // that display.
            imageRegistry = new ImageRegistry(PlatformUI.getWorkbench().getDisplay()); 
                
            // Local Tools
            manage("IMG_LCL_RESET_COUNTS", LOCALTOOL+"reset.gif"); //$NON-NLS-1$ //$NON-NLS-2$

            // Disabled Local Tools
            manage("IMG_DLCL_RESET_COUNTS", DLCL+"reset.gif"); //$NON-NLS-1$ //$NON-NLS-2$

            // Enabled Local Tools
            manage("IMG_ELCL_RESET_COUNTS", ELCL+"reset.gif"); //$NON-NLS-1$ //$NON-NLS-2$

            // Object icons
            manage("IMG_OBJS_EXE_COMPONENT", OBJECT+"exe.gif"); //$NON-NLS-1$ //$NON-NLS-2$
            manage("IMG_OBJS_LIRRARY_COMPONENT", OBJECT+"lib.gif"); //$NON-NLS-1$ //$NON-NLS-2$
            manage("IMG_OBJS_DLL_COMPONENT", OBJECT+"dll.gif"); //$NON-NLS-1$ //$NON-NLS-2$
            manage("IMG_OBJS_UNKNOWN_COMPONENT", OBJECT+"unknown.gif"); //$NON-NLS-1$ //$NON-NLS-2$
            manage("IMG_OBJS_PROFILER_TARGET", OBJECT+"target.gif"); //$NON-NLS-1$ //$NON-NLS-2$
            manage("IMG_OBJS_PROFILER_TARGET_TERMINATED", OBJECT+"targett.gif"); //$NON-NLS-1$ //$NON-NLS-2$
            manage("IMG_OBJS_LAUNCH_DEBUG", OBJECT+"ldebug_obj.gif"); //$NON-NLS-1$ //$NON-NLS-2$
            manage("IMG_OBJS_LAUNCH_RUN", OBJECT+"lrun_obj.gif"); //$NON-NLS-1$ //$NON-NLS-2$
            manage("IMG_OBJS_LAUNCH_PROFILE", OBJECT+"lprofile_obj.gif"); //$NON-NLS-1$ //$NON-NLS-2$
            manage("IMG_OBJS_LAUNCH_RUN_TERMINATED", OBJECT+"terminatedlaunch_obj.gif"); //$NON-NLS-1$ //$NON-NLS-2$
            manage("IMG_OBJS_DEBUG_TARGET", OBJECT+"debugt_obj.gif"); //$NON-NLS-1$ //$NON-NLS-2$
            manage("IMG_OBJS_DEBUG_TARGET_TERMINATED", OBJECT+"debugtt_obj.gif"); //$NON-NLS-1$ //$NON-NLS-2$
            manage("IMG_OBJS_OS_PROCESS", OBJECT+"osprc_obj.gif"); //$NON-NLS-1$ //$NON-NLS-2$
            manage("IMG_OBJS_OS_PROCESS_TERMINATED", OBJECT+"osprct_obj.gif"); //$NON-NLS-1$ //$NON-NLS-2$
        }    
    }
}
