package com.alrarix.tools.ide.coverage.internal.ui;

import java.net.URL;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.ui.PlatformUI;

/**
 * Lazily built registry of the plug-in's icons, keyed by the IMG_ strings below. The registry is
 * tied to the workbench display.
 */
public class CoverageImages {

	private static ImageRegistry imageRegistry = null;

	/**
	 * Folder prefixes under icons/. Each tool icon is registered three times: from ELCL for the
	 * plain key, from DLCL for the _D key and from CLCL for the _H key.
	 */
	private static final String CLCL = "clcl16/"; //$NON-NLS-1$
	private static final String DLCL = "dlcl16/"; //$NON-NLS-1$
	private static final String ELCL = "elcl16/"; //$NON-NLS-1$
	/** Icon base URL: objects */
	private static final String OBJECT = "obj16/"; //$NON-NLS-1$
	/** Icon base URL: overlays */
	private static final String OVR = "ovr16/"; //$NON-NLS-1$

	private static final String WIZBAN = "wizban/"; //$NON-NLS-1$

	/**
	 * Returns null for a key that was never registered.
	 */
	public static Image getImage(String key) {
		return getImageRegistry().get(key);
	}
	

	public static Image getImage(IPath path){
	    Image image;
		// The editor icon is chosen by file name alone, the last path segment. It is cached under
		// the descriptor's toString() value.
		ImageDescriptor descriptor = PlatformUI.getWorkbench().getEditorRegistry().getImageDescriptor(path.lastSegment());

		// check to see if we have an image with the key descriptor in the registry
		image = getImageRegistry().get(descriptor.toString());

		// if not, create one
		if (image==null){
			// put the new image into the registry
			imageRegistry.put(descriptor.toString(), descriptor);
			image = imageRegistry.get(descriptor.toString());
		}
		return image;
	    
	}

	public static ImageData getImageData(String key) {
		return getImageDescriptor(key).getImageData();
	}

	public static ImageDescriptor getImageDescriptor(String key) {
		return getImageRegistry().getDescriptor(key);
	}

	/**
	 * The registry is created on first use, which needs a running workbench.
	 */
	private static ImageRegistry getImageRegistry() {
		if (imageRegistry == null) {
			initImageRegistry();
		}
		return imageRegistry;
	}

	private static ImageDescriptor create(String name) {
		return ImageDescriptor.createFromURL(makeImageURL(name));
	}

	/**
	 * Valid only once imageRegistry exists, so it is called only from initImageRegistry.
	 */
	private static void manage(String key, String name) {
		imageRegistry.put(key, create(name));
	}

	private static URL makeImageURL(String name) {

		// The $nl$ segment lets FileLocator try locale-specific folders first. For example, OBJECT
		// + "function.gif" becomes $nl$/icons/obj16/function.gif.
		String path = "$nl$/" + "icons/" + name; //$NON-NLS-1$ //$NON-NLS-2$

		// FileLocator.find returns null when the bundle has no such file.
		return FileLocator.find(CoverageUIPlugin.getDefault().getBundle(), new Path(path), null);

	}

	private static void initImageRegistry() {

		// Checked again so that a direct call never replaces a registry that already holds images.
		if (imageRegistry == null) {
			imageRegistry = new ImageRegistry(PlatformUI.getWorkbench().getDisplay());
			manage("IMG_OBJ_COVERAGE_TARGET", OBJECT + "running-session.gif"); //$NON-NLS-1$ //$NON-NLS-2$
			manage("IMG_OBJ_COVERAGE_TARGET_TERMINATED", OBJECT + "terminated-session.gif"); //$NON-NLS-1$ //$NON-NLS-2$
			manage("IMG_OBJS_COVERAGE_LINE_COVERAGED", OBJECT + "executed-line-mrk.gif"); //$NON-NLS-1$ //$NON-NLS-2$
			manage("IMG_OBJS_COVERAGE_LINE_NOT_COVERED", OBJECT + "not-executed-line-mrk.gif"); //$NON-NLS-1$ //$NON-NLS-2$
			manage("IMG_OBJS_COVERAGE_LINE_PARTIAL_COVERED", OBJECT + "part-executed-line-mrk.gif"); //$NON-NLS-1$ //$NON-NLS-2$
			manage("IMG_OBJ_COVERAGE_SESSION", OBJECT + "inactive-session.gif"); //$NON-NLS-1$ //$NON-NLS-2$
			manage("IMG_OBJ_COVERAGE_ACTIVE_SESSION", OBJECT + "active-session.gif"); //$NON-NLS-1$ //$NON-NLS-2$
			manage("IMG_OBJ_COVERAGE_FUNCTION", OBJECT + "function.gif"); //$NON-NLS-1$ //$NON-NLS-2$
			manage("IMG_OBJ_COVERAGE_EXT_CONTAINER", OBJECT + "ext_container.gif"); //$NON-NLS-1$ //$NON-NLS-2$
			manage("IMG_OBJ_COVERAGE_EMBEDDED_FILE", OBJECT + "embedded_file.gif"); //$NON-NLS-1$ //$NON-NLS-2$
			manage("IMG_OBJ_COVERAGE_PROJECT", OBJECT + "cproject.gif"); //$NON-NLS-1$ //$NON-NLS-2$

			manage("IMG_TOOL_REFRESH", ELCL + "refresh.gif"); //$NON-NLS-1$ //$NON-NLS-2$
			manage("IMG_DTOOL_REFRESH_D", DLCL + "refresh.gif"); //$NON-NLS-1$ //$NON-NLS-2$
			manage("IMG_HOVER_REFRESH_H", CLCL + "refresh.gif"); //$NON-NLS-1$ //$NON-NLS-2$
			manage("IMG_TOOL_FOREWARD_NAV", ELCL + "forward_nav.gif"); //$NON-NLS-1$ //$NON-NLS-2$
			manage("IMG_DTOOL_FOREWARD_NAV_D", DLCL + "forward_nav.gif"); //$NON-NLS-1$ //$NON-NLS-2$
			manage("IMG_HOVER_FOREWARD_NAV_H", CLCL + "forward_nav.gif"); //$NON-NLS-1$ //$NON-NLS-2$
			manage("IMG_TOOL_BACKWORD_NAV", ELCL + "backward_nav.gif"); //$NON-NLS-1$ //$NON-NLS-2$
			manage("IMG_DTOOL_BACKWORD_NAV_D", DLCL + "backward_nav.gif"); //$NON-NLS-1$ //$NON-NLS-2$
			manage("IMG_HOVER_BACKWORD_NAV_H", CLCL + "backward_nav.gif"); //$NON-NLS-1$ //$NON-NLS-2$
			manage("IMG_TOOL_PRINT", ELCL + "print.gif"); //$NON-NLS-1$ //$NON-NLS-2$
			manage("IMG_DTOOL_PRINT_D", DLCL + "print.gif"); //$NON-NLS-1$ //$NON-NLS-2$
			manage("IMG_HOVER_PRINT_H", CLCL + "print.gif"); //$NON-NLS-1$ //$NON-NLS-2$
			manage("IMG_TOOL_SAVE_AS", ELCL + "save_as.gif"); //$NON-NLS-1$ //$NON-NLS-2$
			manage("IMG_DTOOL_SAVE_AS_D", DLCL + "save_as.gif"); //$NON-NLS-1$ //$NON-NLS-2$
			manage("IMG_HOVER_SAVE_AS_H", CLCL + "save_as.gif"); //$NON-NLS-1$ //$NON-NLS-2$
			manage("IMG_TOOL_COLLAPSE_ALL", ELCL + "collapse_all.gif"); //$NON-NLS-1$ //$NON-NLS-2$
			manage("IMG_TOOL_COLLAPSE_ALL_D", DLCL + "collapse_all.gif"); //$NON-NLS-1$ //$NON-NLS-2$
			manage("IMG_TOOL_COLLAPSE_ALL_H", CLCL + "collapse_all.gif"); //$NON-NLS-1$ //$NON-NLS-2$
			manage("IMG_TOOL_LINK_EDITOR", ELCL + "synced.gif"); //$NON-NLS-1$ //$NON-NLS-2$
			manage("IMG_TOOL_LINK_EDITOR_D", DLCL + "synced.gif"); //$NON-NLS-1$ //$NON-NLS-2$
			manage("IMG_TOOL_LINK_EDITOR_H", CLCL + "synced.gif"); //$NON-NLS-1$ //$NON-NLS-2$
			manage("IMG_TOOL_REMOVE_MARKERS", ELCL + "delete_markers.gif"); //$NON-NLS-1$ //$NON-NLS-2$
			manage("IMG_TOOL_REMOVE_MARKERS_D", DLCL + "delete_markers.gif"); //$NON-NLS-1$ //$NON-NLS-2$
			manage("IMG_TOOL_REMOVE_MARKERS_H", CLCL + "delete_markers.gif"); //$NON-NLS-1$ //$NON-NLS-2$
			
			
			// Overlays
			manage("IMG_OVR_COMPLETELY_COVERED", OVR + "has-full-cvg-ov.gif"); //$NON-NLS-1$ //$NON-NLS-2$
			manage("IMG_OVR_NOT_COVERED", OVR + "has-no-cvg-ov.gif"); //$NON-NLS-1$ //$NON-NLS-2$
			manage("IMG_OVR_PARTIALLY_COVERAGE", OVR + "has-some-cvg-ov.gif"); //$NON-NLS-1$ //$NON-NLS-2$
			manage("IMG_OVR_UNKNOWN_COVERAGE", OVR + "unknown_ov.gif"); //$NON-NLS-1$ //$NON-NLS-2$
			manage("IMG_OVR_OUT_OF_SYNC", OVR + "synced-ov.gif"); //$NON-NLS-1$ //$NON-NLS-2$
			manage("IMG_OVR_HAS_COVERAGE_MARKERS", OVR + "has-cvg-mrk-ov.gif"); //$NON-NLS-1$ //$NON-NLS-2$
			manage("IMG_OVR_HAS_COVERAGE_ERRORS", OVR + "has-cvg-err.gif"); //$NON-NLS-1$ //$NON-NLS-2$
			
			// Wizards
			manage("IMG_WIZBAN_GCC_IMPORT_WIZ", WIZBAN + "gcc_import_wizard.gif"); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

}
