package com.alrarix.tools.ide.coverage.internal.ui;

import com.alrarix.tools.utils.ui.images.ImageManager;
import com.alrarix.tools.utils.ui.images.ImageRegistryEx;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;

/**
 * Coverage image registry
 */
public class CoverageImages {
	
	/**
	 * Created lazily by the first lookup, which registers every icon at once.
	 */
	private static ImageRegistryEx imageRegistryEx = null;
	/**
	 * Subfolder prefixes. ELCL supplies the plain tool keys, DLCL the "_D" keys and CLCL the "_H"
	 * keys. All three variants share one file name.
	 */
	private static final String CLCL = "clcl16/"; //$NON-NLS-1$;
	private static final String DLCL = "dlcl16/"; //$NON-NLS-1$;
	private static final String ELCL = "elcl16/"; //$NON-NLS-1$;
	private static final String OBJECT = "obj16/"; //$NON-NLS-1$;
	private static final String OVR = "ovr16/"; //$NON-NLS-1$;
	private static final String WIZBAN = "wizban/"; //$NON-NLS-1$;
	
	
	/**
	 * Get an image from the main plugin imageRegistry keyed by name
	 */
	public static Image getImage(String name) {
		// Any lookup triggers full registry initialization, so the plugin must already be started.
		return getImageRegistryEx().get(name);
	}

	/**
	 * Get an image data from the main plugin imageRegistry keyed by name
	 */
	public static ImageData getImageData(String name) {
		// Image data comes from the descriptor on each call rather than from a cached Image.
		return getImageDescriptor(name).getImageData();
	}

	/**
	 * Get an image descriptor from the main plugin imageRegistry keyed by name
	 */
	public static ImageDescriptor getImageDescriptor(String name) {
		return getImageRegistryEx().getImageDescriptor(name);
	}

	/**
	 * Get the ImageRegistryEx
	 */
	private static ImageRegistryEx getImageRegistryEx() {
		// The check is repeated in initImageRegistry, so calling that directly does not register
		// the icons twice.
		if (imageRegistryEx == null) {
			initImageRegistry();
		}
		return imageRegistryEx;
	}

	/**
	 * Initialize the coverage plugin's image repository
	 */
	private static void  initImageRegistry() {
		if (imageRegistryEx == null) {
			// Paths below are relative to the "icons/" base given here. For example, OBJECT +
			// "function.gif" is "obj16/function.gif".
			imageRegistryEx = new ImageRegistryEx(CoverageUIPlugin.getDefault().getImageRegistry(), CoverageUIPlugin.getDefault(), "icons/"); //$NON-NLS-1$

			// General object images
			ImageManager.initialize(imageRegistryEx, "IMG_OBJ_COVERAGE_TARGET", OBJECT + "running-session.gif"); //$NON-NLS-1$ //$NON-NLS-2$
			// The key strings are the names callers pass to getImage and getImageDescriptor, and
			// they must match exactly.
			ImageManager.initialize(imageRegistryEx, "IMG_OBJ_COVERAGE_TARGET_TERMINATED", OBJECT + "terminated-session.gif"); //$NON-NLS-1$ //$NON-NLS-2$
			ImageManager.initialize(imageRegistryEx, "IMG_OBJ_COVERAGE_SESSION", OBJECT + "inactive-session.gif"); //$NON-NLS-1$ //$NON-NLS- 2$
			ImageManager.initialize(imageRegistryEx, "IMG_OBJ_COVERAGE_ACTIVE_SESSION", OBJECT + "active-session.gif"); //$NON-NLS-1$ //$NON-NLS- 2$
			ImageManager.initialize(imageRegistryEx, "IMG_OBJ_COVERAGE_FUNCTION", OBJECT + "function.gif"); //$NON-NLS-1$ //$NON-NLS-2$
			
			// Action icons
			ImageManager.initialize(imageRegistryEx, "IMG_TOOL_REFRESH", ELCL + "refresh.gif"); //$NON-NLS-1$ //$NON-NLS-2$
			// Each action has three keys: the plain key, "_D" from the DLCL folder and "_H" from
			// the CLCL folder.
			ImageManager.initialize(imageRegistryEx, "IMG_DTOOL_REFRESH_D", DLCL + "refresh.gif"); //$NON-NLS-1$ //$NON-NLS-2$
			ImageManager.initialize(imageRegistryEx, "IMG_HOVER_REFRESH_H", CLCL + "refresh.gif"); //$NON-NLS-1$ //$NON-NLS-2$
			
			// Keys are spelled FOREWARD and BACKWORD. Lookups must use the same spelling.
			ImageManager.initialize(imageRegistryEx, "IMG_TOOL_FOREWARD_NAV", ELCL + "forward_nav.gif"); //$NON-NLS-1$ //$NON-NLS-2$
			ImageManager.initialize(imageRegistryEx, "IMG_DTOOL_FOREWARD_NAV_D", DLCL + "forward_nav.gif"); //$NON-NLS-1$ //$NON-NLS-2$
			ImageManager.initialize(imageRegistryEx, "IMG_HOVER_FOREWARD_NAV_H", CLCL + "forward_nav.gif"); //$NON-NLS-1$ //$NON-NLS-2$
			
			ImageManager.initialize(imageRegistryEx, "IMG_TOOL_BACKWORD_NAV", ELCL + "backward_nav.gif"); //$NON-NLS-1$ //$NON-NLS-2$
			ImageManager.initialize(imageRegistryEx, "IMG_DTOOL_BACKWORD_NAV_D", DLCL + "backward_nav.gif"); //$NON-NLS-1$ //$NON-NLS-2$
			ImageManager.initialize(imageRegistryEx, "IMG_HOVER_BACKWORD_NAV_H", CLCL + "backward_nav.gif"); //$NON-NLS-1$ //$NON-NLS-2$

			ImageManager.initialize(imageRegistryEx, "IMG_TOOL_PRINT", ELCL + "print.gif"); //$NON-NLS-1$ //$NON-NLS-2$
			ImageManager.initialize(imageRegistryEx, "IMG_DTOOL_PRINT_D", DLCL + "print.gif"); //$NON-NLS-1$ //$NON-NLS-2$
			ImageManager.initialize(imageRegistryEx, "IMG_HOVER_PRINT_H", CLCL + "print.gif"); //$NON-NLS-1$ //$NON-NLS-2$

			ImageManager.initialize(imageRegistryEx, "IMG_TOOL_SAVE_AS", ELCL + "save_as.gif"); //$NON-NLS-1$ //$NON-NLS-2$
			ImageManager.initialize(imageRegistryEx, "IMG_DTOOL_SAVE_AS_D", DLCL + "save_as.gif"); //$NON-NLS-1$ //$NON-NLS-2$
			ImageManager.initialize(imageRegistryEx, "IMG_HOVER_SAVE_AS_H", CLCL + "save_as.gif"); //$NON-NLS-1$ //$NON-NLS-2$

			// From here on, all three variants use the IMG_TOOL_ prefix, unlike the
			// IMG_DTOOL_/IMG_HOVER_ keys above.
			ImageManager.initialize(imageRegistryEx, "IMG_TOOL_COLLAPSE_ALL", ELCL + "collapse_all.gif"); //$NON-NLS-1$ //$NON-NLS-2$
			ImageManager.initialize(imageRegistryEx, "IMG_TOOL_COLLAPSE_ALL_D", DLCL + "collapse_all.gif"); //$NON-NLS-1$ //$NON-NLS-2$
			ImageManager.initialize(imageRegistryEx, "IMG_TOOL_COLLAPSE_ALL_H", CLCL + "collapse_all.gif"); //$NON-NLS-1$ //$NON-NLS-2$

			ImageManager.initialize(imageRegistryEx, "IMG_TOOL_LINK_EDITOR", ELCL + "synced.gif"); //$NON-NLS-1$ //$NON-NLS-2$
			ImageManager.initialize(imageRegistryEx, "IMG_TOOL_LINK_EDITOR_D", DLCL + "synced.gif"); //$NON-NLS-1$ //$NON-NLS-2$
			ImageManager.initialize(imageRegistryEx, "IMG_TOOL_LINK_EDITOR_H", CLCL + "synced.gif"); //$NON-NLS-1$ //$NON-NLS-2$

			ImageManager.initialize(imageRegistryEx, "IMG_TOOL_REMOVE_MARKERS", ELCL + "delete_markers.gif"); //$NON-NLS-1$ //$NON-NLS-2$
			ImageManager.initialize(imageRegistryEx, "IMG_TOOL_REMOVE_MARKERS_D", DLCL + "delete_markers.gif"); //$NON-NLS-1$ //$NON-NLS-2$
			ImageManager.initialize(imageRegistryEx, "IMG_TOOL_REMOVE_MARKERS_H", CLCL + "delete_markers.gif"); //$NON-NLS-1$ //$NON-NLS-2$
			
			//Overlay Templates
			ImageManager.initialize(imageRegistryEx, "IMG_OVR_COMPLETELY_COVERED", OVR + "has-full-cvg-ov.gif"); //$NON-NLS-1$ //$NON-NLS-2$
			// Overlay images, registered under the IMG_OVR_ keys.
			ImageManager.initialize(imageRegistryEx, "IMG_OVR_NOT_COVERED", OVR + "has-no-cvg-ov.gif"); //$NON-NLS-1$ //$NON-NLS-2$
			ImageManager.initialize(imageRegistryEx, "IMG_OVR_PARTIALLY_COVERAGE", OVR + "has-some-cvg-ov.gif"); //$NON-NLS-1$ //$NON-NLS-2$
			ImageManager.initialize(imageRegistryEx, "IMG_OVR_UNKNOWN_COVERAGE", OVR + "unknown_ov.gif"); //$NON-NLS- 1$ //$NON-NLS-2$
			ImageManager.initialize(imageRegistryEx, "IMG_OVR_OUT_OF_SYNC", OVR + "synced-ov.gif"); //$NON-NLS-1$ //$NON-NLS-2$
			ImageManager.initialize(imageRegistryEx, "IMG_OVR_HAS_COVERAGE_MARKERS", OVR + "has-cvg-mrk-ov.gif"); //$NON-NLS-1$ //$NON-NLS-2$
			
			// Wizard Image
			ImageManager.initialize(imageRegistryEx, "IMG_WIZBAN_GCC_IMPORT_WIZ", WIZBAN + "gcc_import_wizard.gif"); //$NON-NLS-1$ //$NON-NLS-2$
			
			
		}
	}

}
