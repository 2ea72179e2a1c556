/*
 * Registers fifteen navigation icons, namely backward, forward, stop, refresh and home in the
 * clcl16, elcl16 and dlcl16 folders, in the plug-in's shared ImageRegistry and also in a private
 * map of descriptors. The first call to getImage or getImageDescriptor runs init, which needs
 * Activator.getDefault() to be non-null, so the bundle must already be started. Callers pass the
 * IMG_ constants as keys, and the registry creates and owns the images.
 */
package com.alrarix.tools.ide.welcome;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;

public class Images {

	/**
	 * A null imageRegistry means init has not run; both getters test it, and init sets both fields
	 * together.
	 */
	private static ImageRegistry imageRegistry;
	private static Map<String, ImageDescriptor> imageDescriptors;

	// URL prefix for all small images
	private final static String URL_PREFIX = "$nl$/icons/"; //$NON-NLS-1$

	// URL prefix to the "clcl16" icons
	private final static String URL_CLCL = URL_PREFIX + "clcl16/"; //$NON-NLS-1$

	// URL prefix to the "elcl16" icons
	private final static String URL_ELCL = URL_PREFIX + "elcl16/"; //$NON-NLS-1$

	// URL prefix to the "dlcl16" icons
	private final static String URL_DLCL = URL_PREFIX + "dlcl16/"; //$NON-NLS-1$

	public static final String IMG_CLCL_NAV_BACKWARD = "IMG_CLCL_NAV_BACKWARD";
	public static final String IMG_CLCL_NAV_FORWARD = "IMG_CLCL_NAV_FORWARD";
	public static final String IMG_CLCL_NAV_STOP = "IMG_CLCL_NAV_STOP";
	public static final String IMG_CLCL_NAV_REFRESH = "IMG_CLCL_NAV_REFRESH";
	public static final String IMG_CLCL_NAV_HOME = "IMG_CLCL_NAV_HOME";

	public static final String IMG_ELCL_NAV_BACKWARD = "IMG_ELCL_NAV_BACKWARD";
	public static final String IMG_ELCL_NAV_FORWARD = "IMG_ELCL_NAV_FORWARD";
	public static final String IMG_ELCL_NAV_STOP = "IMG_ELCL_NAV_STOP";
	public static final String IMG_ELCL_NAV_REFRESH = "IMG_ELCL_NAV_REFRESH";
	public static final String IMG_ELCL_NAV_HOME = "IMG_ELCL_NAV_HOME";

	public static final String IMG_DLCL_NAV_BACKWARD = "IMG_DLCL_NAV_BACKWARD";
	public static final String IMG_DLCL_NAV_FORWARD = "IMG_DLCL_NAV_FORWARD";
	public static final String IMG_DLCL_NAV_STOP = "IMG_DLCL_NAV_STOP";
	public static final String IMG_DLCL_NAV_REFRESH = "IMG_DLCL_NAV_REFRESH";
	public static final String IMG_DLCL_NAV_HOME = "IMG_DLCL_NAV_HOME";

	private Images() {
		//disable
	}

	/**
	 * The registry builds the Image from its descriptor on first request and caches it; an unknown
	 * key gives null.
	 */
	public static Image getImage( String key ) {
		if ( imageRegistry == null ) {
			init();
		}
		return imageRegistry.get( key );
	}

	/**
	 * Returns the same descriptor instance that backs the registry entry; an unknown key gives
	 * null.
	 */
	public static ImageDescriptor getImageDescriptor( String key ) {
		if ( imageRegistry == null ) {
			init();
		}
		return imageDescriptors.get( key );
	}

	/**
	 * Each key is registered once here; the null check in the getters keeps init from running
	 * twice, which matters because ImageRegistry.put rejects a key that is already present.
	 */
	private static void init() {
		imageRegistry = Activator.getDefault().getImageRegistry();
		imageDescriptors = new HashMap<String, ImageDescriptor>();
		registerImage( IMG_ELCL_NAV_BACKWARD, URL_ELCL + "nav_backward.gif" ); //$NON-NLS-1$
		registerImage( IMG_ELCL_NAV_FORWARD, URL_ELCL + "nav_forward.gif" ); //$NON-NLS-1$
		registerImage( IMG_ELCL_NAV_STOP, URL_ELCL + "nav_stop.gif" ); //$NON-NLS-1$
		registerImage( IMG_ELCL_NAV_REFRESH, URL_ELCL + "nav_refresh.gif" ); //$NON-NLS-1$
		registerImage( IMG_ELCL_NAV_HOME, URL_ELCL + "nav_home.gif" ); //$NON-NLS-1$
		registerImage( IMG_CLCL_NAV_BACKWARD, URL_CLCL + "nav_backward.gif" ); //$NON-NLS-1$
		registerImage( IMG_CLCL_NAV_FORWARD, URL_CLCL + "nav_forward.gif" ); //$NON-NLS-1$
		registerImage( IMG_CLCL_NAV_STOP, URL_CLCL + "nav_stop.gif" ); //$NON-NLS-1$
		registerImage( IMG_CLCL_NAV_REFRESH, URL_CLCL + "nav_refresh.gif" ); //$NON-NLS-1$
		registerImage( IMG_CLCL_NAV_HOME, URL_CLCL + "nav_home.gif" ); //$NON-NLS-1$
		registerImage( IMG_DLCL_NAV_BACKWARD, URL_DLCL + "nav_backward.gif" ); //$NON-NLS-1$
		registerImage( IMG_DLCL_NAV_FORWARD, URL_DLCL + "nav_forward.gif" ); //$NON-NLS-1$
		registerImage( IMG_DLCL_NAV_STOP, URL_DLCL + "nav_stop.gif" ); //$NON-NLS-1$
		registerImage( IMG_DLCL_NAV_REFRESH, URL_DLCL + "nav_refresh.gif" ); //$NON-NLS-1$
		registerImage( IMG_DLCL_NAV_HOME, URL_DLCL + "nav_home.gif" ); //$NON-NLS-1$
	}

	/**
	 * If the file is not found, FileLocator.find returns null and ImageDescriptor.createFromURL
	 * gives the missing-image descriptor instead of failing.
	 */
	private static void registerImage( String key, String partialURL ) {
		URL url = FileLocator.find( Activator.getDefault().getBundle(), new Path( partialURL ), null );
		ImageDescriptor descriptor = ImageDescriptor.createFromURL( url );
		imageRegistry.put( key, descriptor );
		imageDescriptors.put( key, descriptor );
	}

}
