/*
 * Loads the plug-in's icons from its bundle and hands them out by symbolic key, logging to the
 * plug-in log when a bundle, file, key or descriptor is missing. The static initializer runs
 * declareImages once. For each entry, that step resolves the relative path to a bundle URL, wraps
 * it in an ImageDescriptor, and records it in a key-to-descriptor map and, if shared, in a JFace
 * ImageRegistry. getImage(String) lets that registry create and cache the Image, and
 * getImageDescriptor(String) reads the map. getImage(ImageDescriptor) goes through a separate
 * descriptor registry for images that have no key. All state is static and shared by every caller.
 */
package com.alrarix.tools.ide.dbgmalloc.internal.ui;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;
import org.osgi.framework.Bundle;

/**
 * @memo used to create graphic images with central image management.
 */
public class ImageManager {
	/**
	 * Icon paths
	 */
	private static final String ICONS_PATH = "icons/";

	/**
	 * These hold the same values as the path constants in IAnalysisUIConstants, but they are
	 * separate fields, and declareImages uses only these.
	 */
	private static final String PATH_ETOOL = ICONS_PATH + "etool16/";

	private static final String PATH_DTOOL = ICONS_PATH + "dtool16/";

	private static final String PATH_ELOCALTOOL = ICONS_PATH + "elcl16/";

	private static final String PATH_DLOCALTOOL = ICONS_PATH + "dlcl16/";

	private static final String PATH_EVIEW = ICONS_PATH + "eview16/";

	private static final String PATH_OBJECT = ICONS_PATH + "obj16/";

	private static final String PATH_POINTER = ICONS_PATH + "pointer/";

	private static final String PATH_WIZBAN = ICONS_PATH + "wizban/";

	private static final String PATH_OVERLAY = ICONS_PATH + "ovr16/";

	/**
	 * A raw map from symbolic key to ImageDescriptor, filled for every declared image whether
	 * shared or not. getImageDescriptor casts each value back when it reads it.
	 */
	private static Map fDescriptorMap = new HashMap();

	/**
	 * Stays null until initializeImageRegistry runs from the static block, so declareImage must
	 * not be called before then. The registry creates each Image on first get and reuses it
	 * afterwards.
	 */
	private static ImageRegistry fImageRegistry = null;

	/**
	 * Serves images built from descriptors passed straight to getImage(ImageDescriptor), apart
	 * from the keyed registry.
	 */
	private static ImageDescriptorRegistry fDescriptorRegistry = new ImageDescriptorRegistry();

	private static ReferenceCounter fImageCache = new ReferenceCounter();

	/**
	 * A compile-time true constant, so logError writes every time it is called.
	 */
	private static final boolean fIsLogging = true;

	static {
		// Runs when the class is first used, so every key is declared before any getImage or
		// getImageDescriptor call can proceed.
		initializeImageRegistry();
	}

	/**
	 * Create image registry with some common images already declared
	 * 
	 * @return ImageRegistry
	 */
	protected static ImageRegistry initializeImageRegistry() {
		// Each call replaces the registry with a fresh one, which declareImages then refills.
		// fDescriptorMap is not cleared; its entries are simply overwritten.
		fImageRegistry = new ImageRegistry();
		declareImages();
		return fImageRegistry;
	}
	
	/**
	 * Writes an ERROR status with code IStatus.ERROR and no exception to this plug-in's log. It
	 * needs MemoryAnalysisUIPlugin.getDefault() to return non-null.
	 */
	protected static void logError(String message) {
		if (fIsLogging) {
			MemoryAnalysisUIPlugin.getDefault().getLog().log(
					new Status(IStatus.ERROR, MemoryAnalysisUIPlugin
							.getUniqueIdentifier(), IStatus.ERROR, message, null));
		}
	}

	/**
	 * Declare some images to be managed centrally
	 */
	protected static void declareImages() {
		// Every entry is declared as shared, so each key lands in both fDescriptorMap and
		// fImageRegistry. A path that fails to resolve is logged inside declareImage, which then
		// still declares the key.
		declareImage(IAnalysisUIConstants.IMG_OBJS_EVENT, PATH_OBJECT
				+ "event.gif", true);
		declareImage(IAnalysisUIConstants.IMG_OBJS_FUNCTION, PATH_OBJECT
				+ "function.gif", true);
		declareImage(IAnalysisUIConstants.IMG_OBJS_ALLOC, PATH_OBJECT
				+ "alloc.gif", true);
		declareImage(IAnalysisUIConstants.IMG_OBJS_ALLOC_FREE, PATH_OBJECT
				+ "alloc_free.gif", true);
		declareImage(IAnalysisUIConstants.IMG_OBJS_REALLOC, PATH_OBJECT
				+ "realloc.gif", true);
		declareImage(IAnalysisUIConstants.IMG_OBJS_REALLOC_FREE, PATH_OBJECT
				+ "realloc_free.gif", true);
		declareImage(IAnalysisUIConstants.IMG_OBJS_FREE, PATH_OBJECT
				+ "free.gif", true);
		declareImage(IAnalysisUIConstants.IMG_OBJS_QUALIFIED_NAMES,
				PATH_ELOCALTOOL + "qnames.gif", true);
		declareImage(IAnalysisUIConstants.IMG_OBJS_EVENT_DESCRIPTION,
				PATH_OBJECT + "detail_event.gif", true);
		declareImage(IAnalysisUIConstants.IMG_OBJS_BACKTRACE_ELEMENT,
				PATH_OBJECT + "bt_obj.gif", true);
		declareImage(IAnalysisUIConstants.IMG_OBJS_ANALYSIS_TARGET, PATH_OBJECT
				+ "running-session.gif", true);
		declareImage(
				IAnalysisUIConstants.IMG_OBJS_ANALYSIS_TARGET_TERMINATED,
				PATH_OBJECT + "terminated-session.gif", true);
		declareImage(IAnalysisUIConstants.IMG_OBJS_ANALYSIS_SESSION,
				PATH_OBJECT + "inactive-session.gif", true);
		declareImage(IAnalysisUIConstants.IMG_OBJS_ANALYSIS_ACTIVE_SESSION,
				PATH_OBJECT + "active-session.gif", true);
		// Uses the same file as IMG_OBJS_FUNCTION, giving two separate descriptors and registry
		// entries for one icon.
		declareImage(IAnalysisUIConstants.IMG_OBJS_ANALYSIS_FUNCTION,
				PATH_OBJECT + "function.gif", true);

		
		
		// Tools images
		declareImage(IAnalysisUIConstants.IMG_DESC_REFRESH, PATH_ELOCALTOOL
				+ "refresh.gif", true);

		declareImage(IAnalysisUIConstants.IMG_DESC_REFRESH_D, PATH_DLOCALTOOL
				+ "refresh.gif", true);

		declareImage(IAnalysisUIConstants.IMG_DESC_FORWARD_NAV,
				PATH_ELOCALTOOL + "forward_nav.gif", true);

		declareImage(IAnalysisUIConstants.IMG_DESC_FORWARD_NAV_D,
				PATH_DLOCALTOOL + "forward_nav.gif", true);

		declareImage(IAnalysisUIConstants.IMG_DESC_BACKWARD_NAV,
				PATH_ELOCALTOOL + "backward_nav.gif", true);

		declareImage(IAnalysisUIConstants.IMG_DESC_BACKWARD_NAV_D,
				PATH_DLOCALTOOL + "backward_nav.gif", true);

		declareImage(IAnalysisUIConstants.IMG_DESC_PRINT, PATH_ELOCALTOOL
				+ "print.gif", true);

		declareImage(IAnalysisUIConstants.IMG_DESC_PRINT_D, PATH_DLOCALTOOL
				+ "print.gif", true);

		declareImage(IAnalysisUIConstants.IMG_DESC_SAVE_AS, PATH_ELOCALTOOL
				+ "save_as.gif", true);

		declareImage(IAnalysisUIConstants.IMG_DESC_SAVE_AS_D, PATH_DLOCALTOOL
				+ "save_as.gif", true);

		declareImage(IAnalysisUIConstants.IMG_DESC_COLLAPSE_ALL,
				PATH_ELOCALTOOL + "collapse_all.gif", true);

		declareImage(IAnalysisUIConstants.IMG_DESC_COLLAPSE_ALL_D,
				PATH_DLOCALTOOL + "collapse_all.gif", true);

		declareImage(IAnalysisUIConstants.IMG_DESC_LINK_EDITOR,
				PATH_ELOCALTOOL + "synced.gif", true);

		declareImage(IAnalysisUIConstants.IMG_DESC_LINK_EDITOR_D,
				PATH_DLOCALTOOL + "synced.gif", true);

		declareImage(IAnalysisUIConstants.IMG_DESC_REMOVE_MARKERS,
				PATH_ELOCALTOOL + "delete_markers.gif", true);

		declareImage(IAnalysisUIConstants.IMG_DESC_REMOVE_MARKERS_D,
				PATH_DLOCALTOOL + "delete_markers.gif", true);

		declareImage(IAnalysisUIConstants.IMG_DESC_CLEAR_MARKERS,
				PATH_ELOCALTOOL + "clear.gif", true);

		declareImage(IAnalysisUIConstants.IMG_DESC_CLEAR_MARKERS_DISABLED,
				PATH_DLOCALTOOL + "clear.gif", true);

		declareImage(IAnalysisUIConstants.IMG_DESC_SESSION_OPTIONS,
				PATH_ELOCALTOOL + "change_options.gif", true);

		declareImage(IAnalysisUIConstants.IMG_DESC_SESSION_OPTIONS_D,
				PATH_DLOCALTOOL + "change_options.gif", true);

		
		
		
		declareImage(IAnalysisUIConstants.IMG_TOOL_CHECKLEAKS,
				PATH_ELOCALTOOL + "check_leaks.gif", true);

		declareImage(IAnalysisUIConstants.IMG_TOOL_CHECKLEAKS_DISABLED,
				PATH_DLOCALTOOL + "check_leaks.gif", true);
		
		
		

		// Overlays

		declareImage(IAnalysisUIConstants.IMG_OVR_ERROR, PATH_OVERLAY
				+ "error_co.gif", true);

		declareImage(IAnalysisUIConstants.IMG_OVR_WARNING, PATH_OVERLAY
				+ "warning_co.gif", true);

		declareImage(IAnalysisUIConstants.IMG_OVR_OUT_OF_SYNC, PATH_OVERLAY
				+ "out_of_sync_co.gif", true);

	}

	/**
	 * Declares image
	 * 
	 * @param symbolicName
	 * @param relativePath
	 * @param shared
	 */
	protected static void declareImage(String symbolicName,
			String relativePath, boolean shared) {
		URL url = null;
		// Looks the bundle up by the plug-in identifier on every call rather than caching it. For
		// example, obj16/event.gif is then searched for inside that bundle.
		Bundle mybundle = Platform.getBundle(MemoryAnalysisUIPlugin
				.getUniqueIdentifier());
		if (mybundle == null) {
			logError("ImageManager: bundle not found for "
					+ MemoryAnalysisUIPlugin.getUniqueIdentifier());
		} else {
			// Platform.find returns null when the bundle has no entry at that path.
			url = Platform.find(mybundle, new Path(relativePath));
		}
		// A missing bundle or file is only logged. Execution continues and passes the null URL to
		// ImageDescriptor.createFromURL.
		if (url == null) {
			logError("ImageManager: url not found for path '" + relativePath
					+ "'");
		}
		ImageDescriptor desc = ImageDescriptor.createFromURL(url);
		declareImage(symbolicName, desc, shared);
	}

	protected static void declareImage(String symbolicName,
			ImageDescriptor descriptor, boolean shared) {
		// A repeated symbolic name replaces the earlier descriptor in the map. Only shared images
		// reach fImageRegistry, so a non-shared key works with getImageDescriptor but not with
		// getImage(String). ImageRegistry.put throws if the key is already present, so each shared
		// key can be declared only once per registry.
		fDescriptorMap.put(symbolicName, descriptor);
		if (shared) {
			fImageRegistry.put(symbolicName, descriptor);
		}
	}

	/**
	 * Gets image corresponding to the symbolicName passed. The symbolic name
	 * passed corresponds to a path, which was associated with the given symbol,
	 * using "declareImage" method.
	 * 
	 * @param symbolicName
	 * @return Image
	 */
	public static Image getImage(String symbolicName) {
		// The registry builds the Image on the first request and returns the cached one
		// afterwards. A key never declared as shared gives null, which is logged and then returned
		// to the caller.
		Image image = fImageRegistry.get(symbolicName);
		if (image == null) {
			logError("ImageManager: image not found for symbol '"
					+ symbolicName + "'");
		}
		return image;
	}

	public static Image getImage(ImageDescriptor descriptor) {
		// Bypasses the keyed registry, so this works for descriptors that were never declared
		// under a symbolic name.
		return fDescriptorRegistry.get(descriptor);
	}

	/**
	 * Gets image descriptor corresponding to the symbol name passed.
	 * 
	 * @param symbolicName
	 * @return ImageDescriptor
	 */
	public static ImageDescriptor getImageDescriptor(String symbolicName) {
		// Returns descriptors for shared and non-shared keys alike. An unknown key is logged, and
		// null comes back because casting null succeeds.
		Object descriptor = fDescriptorMap.get(symbolicName);
		if (descriptor == null) {
			logError("ImageManager: descriptor not found for symbol '"
					+ symbolicName + "'");
		}
		return (ImageDescriptor) descriptor;
	}
}
