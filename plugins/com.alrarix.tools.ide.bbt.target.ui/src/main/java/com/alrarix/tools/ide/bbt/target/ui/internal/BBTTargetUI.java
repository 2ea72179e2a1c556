/*
 * Acts as the UI bundle's activator. On start it stores itself in a static field and fills the
 * bundle image registry with descriptors for icons in the bundle's icons folder, keyed by the
 * public IMG_ constants; on stop it clears that field. Other code reaches the running instance
 * through getDefault and fetches images by key through getImage. The static log, error and
 * createStatus helpers wrap throwables and messages in error statuses and write them to the bundle
 * log, which needs the instance, so they work only between start and stop.
 */
package com.alrarix.tools.ide.bbt.target.ui.internal;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

public class BBTTargetUI extends AbstractUIPlugin {
	/**
	 * Public registry keys for getImage. start registers a descriptor under most of them, and any
	 * key it never registers makes getImage return null.
	 */
	public static final String IMG_NEW = "img_new"; //$NON-NLS-1$
	public static final String IMG_DEVICE_Z10 = "Z10"; //$NON-NLS-1$
	public static final String IMG_DEVICE_Q10 = "Q10"; //$NON-NLS-1$
	public static final String IMG_DEVICE_Q = "qdevice"; //$NON-NLS-1$
	public static final String IMG_DEVICE_Z = "zdevice"; //$NON-NLS-1$
	public static final String IMG_DEVICE_SIM = "simdevice"; //$NON-NLS-1$
	public static final String IMG_CONNECTION_WIFI = "wificonnection"; //$NON-NLS-1$
	public static final String IMG_CONNECTION_USB = "usbconnection"; //$NON-NLS-1$
	public static final String IMG_CONNECTED = "connected"; //$NON-NLS-1$
	public static final String IMG_DISCONNECTED = "disconnected"; //$NON-NLS-1$
	public static final String IMG_WARNING_SMALL = "warning_small"; //$NON-NLS-1$
	public static final String IMG_GREY_X = "greyx"; //$NON-NLS-1$
	public static final String IMG_LINK = "img_link"; //$NON-NLS-1$
	public static final String IMG_APP_ICON_MISSING = "img_icon_missing"; //$NON-NLS-1$
	public static final String IMG_DIVIDER = "toolbar_divider"; //$NON-NLS-1$
	public static final String IMG_ACTIVE = ""; //$NON-NLS-1$
	/**
	 * Suffix appended to a device or connection key to name its light variant, e.g. IMG_DEVICE_Q +
	 * IMG_INACTIVE gives "qdevice_inactive", which start binds to device_q_light.png.
	 */
	public static final String IMG_INACTIVE = "_inactive"; //$NON-NLS-1$
	public static final String IMG_CHECKMARK = "checkmark"; //$NON-NLS-1$
	public static final String IMG_DEVICE_SETUP_1_LIGHT = "device_setup_1_light"; //$NON-NLS-1$
	public static final String IMG_DEVICE_SETUP_2_LIGHT = "device_setup_2_light"; //$NON-NLS-1$
	public static final String IMG_DEVICE_SETUP_3_LIGHT = "device_setup_3_light"; //$NON-NLS-1$
	public static final String IMG_DEVICE_SETUP_1_DARK = "device_setup_1_dark"; //$NON-NLS-1$
	public static final String IMG_DEVICE_SETUP_2_DARK = "device_setup_2_dark"; //$NON-NLS-1$
	public static final String IMG_DEVICE_SETUP_3_DARK = "device_setup_3_dark"; //$NON-NLS-1$
	public static final String IMG_DEVICE_SETUP_DONE = "device_setup_done"; //$NON-NLS-1$
	
	/**
	 * Keys for the four toolbar button icons; their file paths are written inline in start rather
	 * than held in IMGPATH_ constants.
	 */
	public static final String IMG_BUTTON_BUILD = "build"; //$NON-NLS-1$
	public static final String IMG_BUTTON_GO = "run"; //$NON-NLS-1$
	public static final String IMG_BUTTON_STOP = "stop"; //$NON-NLS-1$
	public static final String IMG_BUTTON_CONFIG = "config"; //$NON-NLS-1$

	/**
	 * Paths are relative to the bundle root and resolved by imageDescriptorFromPlugin against
	 * PLUGIN_ID. The plain device and connection keys map to the dark files and their inactive
	 * keys to the light files.
	 */
	private static final String IMGPATH_NEW = "icons/new.png"; //$NON-NLS-1$
	private static final String IMGPATH_DEVICE_Z10 = "icons/Z10.png"; //$NON-NLS-1$
	private static final String IMGPATH_DEVICE_Q10 = "icons/Q10.png"; //$NON-NLS-1$
	private static final String IMGPATH_DEVICE_Q = "icons/device_q_dark.png"; //$NON-NLS-1$
	private static final String IMGPATH_DEVICE_Z = "icons/device_z_dark.png"; //$NON-NLS-1$
	private static final String IMGPATH_DEVICE_SIM = "icons/device_simulator_dark.png"; //$NON-NLS-1$
	private static final String IMGPATH_CONNECTION_WIFI = "icons/wi-fi_dark.png"; //$NON-NLS-1$
	private static final String IMGPATH_CONNECTION_USB = "icons/usb_dark.png"; //$NON-NLS-1$
	private static final String IMGPATH_DEVICE_Q_INACTIVE = "icons/device_q_light.png"; //$NON-NLS-1$
	private static final String IMGPATH_DEVICE_Z_INACTIVE = "icons/device_z_light.png"; //$NON-NLS-1$
	private static final String IMGPATH_DEVICE_SIM_INACTIVE = "icons/device_simulator_light.png"; //$NON-NLS-1$
	private static final String IMGPATH_CONNECTION_WIFI_INACTIVE = "icons/wi-fi_light.png"; //$NON-NLS-1$
	private static final String IMGPATH_CONNECTION_USB_INACTIVE = "icons/usb_light.png"; //$NON-NLS-1$
	private static final String IMGPATH_CONNECTED = "icons/connected.png"; //$NON-NLS-1$
	private static final String IMGPATH_DISCONNECTED = "icons/disconnected.png"; //$NON-NLS-1$
	private static final String IMGPATH_GREY_X = "icons/grey_x.png"; //$NON-NLS-1$
	private static final String IMGPATH_LINK = "icons/link_12.png"; //$NON-NLS-1$
	private static final String IMGPATH_APP_ICON_MISSING = "icons/missing_app_icon.png"; //$NON-NLS-1$
	private static final String IMGPATH_DIVIDER = "icons/toolbar_divider.png"; //$NON-NLS-1$
	private static final String IMGPATH_DEVICE_SETUP_1_DARK = "icons/icon_1_dark.png"; //$NON-NLS-1$
	private static final String IMGPATH_DEVICE_SETUP_2_DARK = "icons/icon_2_dark.png"; //$NON-NLS-1$
	private static final String IMGPATH_DEVICE_SETUP_3_DARK = "icons/icon_3_dark.png"; //$NON-NLS-1$
	private static final String IMGPATH_DEVICE_SETUP_1_LIGHT = "icons/icon_1_light.png"; //$NON-NLS-1$
	private static final String IMGPATH_DEVICE_SETUP_2_LIGHT = "icons/icon_2_light.png"; //$NON-NLS-1$
	private static final String IMGPATH_DEVICE_SETUP_3_LIGHT = "icons/icon_3_light.png"; //$NON-NLS-1$
	private static final String IMGPATH_DEVICE_SETUP_DONE = "icons/icon_check-mark_light.png"; //$NON-NLS-1$
	private static final String IMGPATH_WARNING_SMALL = "icons/warning_obj.gif"; //$NON-NLS-1$
	
	/**
	 * Bundle identifier used both to locate icon files and as the plugin id in statuses built by
	 * log and error.
	 */
	public static final String PLUGIN_ID = "com.alrarix.tools.ide.bbt.target.ui"; //$NON-NLS-1$
	
	/**
	 * Running instance, set in start and cleared in stop; getDefault returns null outside that
	 * window.
	 */
	private static BBTTargetUI plugin;
	
	public BBTTargetUI() {
	}

	@Override
	public void start(final BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
		// Only descriptors are stored here. The registry creates each Image on its first get and
		// disposes it with the registry, so no image is loaded at startup.
		getImageRegistry().put(IMG_BUTTON_BUILD, imageDescriptorFromPlugin(PLUGIN_ID, "icons/build.png"));
		getImageRegistry().put(IMG_BUTTON_GO, imageDescriptorFromPlugin(PLUGIN_ID, "icons/run.png"));
		getImageRegistry().put(IMG_BUTTON_STOP, imageDescriptorFromPlugin(PLUGIN_ID, "icons/stop.png"));
		getImageRegistry().put(IMG_BUTTON_CONFIG, imageDescriptorFromPlugin(PLUGIN_ID, "icons/config.png"));

		getImageRegistry().put(IMG_NEW, imageDescriptorFromPlugin(PLUGIN_ID,
				IMGPATH_NEW));
		getImageRegistry().put(IMG_CONNECTED, imageDescriptorFromPlugin(PLUGIN_ID,
				IMGPATH_CONNECTED));
		getImageRegistry().put(IMG_DISCONNECTED, imageDescriptorFromPlugin(PLUGIN_ID,
				IMGPATH_DISCONNECTED));
		getImageRegistry().put(IMG_WARNING_SMALL, 
				imageDescriptorFromPlugin(PLUGIN_ID, IMGPATH_WARNING_SMALL));
		getImageRegistry().put(IMG_GREY_X, 
				imageDescriptorFromPlugin(PLUGIN_ID, IMGPATH_GREY_X));
		getImageRegistry().put(IMG_LINK, imageDescriptorFromPlugin(PLUGIN_ID,
				IMGPATH_LINK));
		getImageRegistry().put(IMG_APP_ICON_MISSING, imageDescriptorFromPlugin(PLUGIN_ID,
				IMGPATH_APP_ICON_MISSING));
		getImageRegistry().put(IMG_DIVIDER, imageDescriptorFromPlugin(PLUGIN_ID,
				IMGPATH_DIVIDER));

		getImageRegistry().put(IMG_DEVICE_Z10, imageDescriptorFromPlugin(PLUGIN_ID,
				IMGPATH_DEVICE_Z10));
		getImageRegistry().put(IMG_DEVICE_Q10, imageDescriptorFromPlugin(PLUGIN_ID,
				IMGPATH_DEVICE_Q10));
		
		getImageRegistry().put(IMG_DEVICE_Q, imageDescriptorFromPlugin(PLUGIN_ID,
				IMGPATH_DEVICE_Q));
		getImageRegistry().put(IMG_DEVICE_Z, imageDescriptorFromPlugin(PLUGIN_ID,
				IMGPATH_DEVICE_Z));
		getImageRegistry().put(IMG_DEVICE_SIM, imageDescriptorFromPlugin(PLUGIN_ID,
				IMGPATH_DEVICE_SIM));
		getImageRegistry().put(IMG_CONNECTION_WIFI, imageDescriptorFromPlugin(PLUGIN_ID,
				IMGPATH_CONNECTION_WIFI));
		getImageRegistry().put(IMG_CONNECTION_USB, imageDescriptorFromPlugin(PLUGIN_ID,
				IMGPATH_CONNECTION_USB));

		// Inactive variants are registered under the base key plus IMG_INACTIVE, so callers must
		// build the key the same way, e.g. IMG_CONNECTION_USB + IMG_INACTIVE gives
		// "usbconnection_inactive".
		getImageRegistry().put(IMG_DEVICE_Q + IMG_INACTIVE, imageDescriptorFromPlugin(PLUGIN_ID,
				IMGPATH_DEVICE_Q_INACTIVE));
		getImageRegistry().put(IMG_DEVICE_Z + IMG_INACTIVE, imageDescriptorFromPlugin(PLUGIN_ID,
				IMGPATH_DEVICE_Z_INACTIVE));
		getImageRegistry().put(IMG_DEVICE_SIM + IMG_INACTIVE, imageDescriptorFromPlugin(PLUGIN_ID,
				IMGPATH_DEVICE_SIM_INACTIVE));
		getImageRegistry().put(IMG_CONNECTION_WIFI + IMG_INACTIVE, imageDescriptorFromPlugin(PLUGIN_ID,
				IMGPATH_CONNECTION_WIFI_INACTIVE));
		getImageRegistry().put(IMG_CONNECTION_USB + IMG_INACTIVE, imageDescriptorFromPlugin(PLUGIN_ID,
				IMGPATH_CONNECTION_USB_INACTIVE));
		// Setup step icons come as a light set and a dark set of three, each keyed on its own
		// rather than through a suffix.
		getImageRegistry().put(IMG_DEVICE_SETUP_1_LIGHT, imageDescriptorFromPlugin(PLUGIN_ID,
				IMGPATH_DEVICE_SETUP_1_LIGHT));
		getImageRegistry().put(IMG_DEVICE_SETUP_2_LIGHT, imageDescriptorFromPlugin(PLUGIN_ID,
				IMGPATH_DEVICE_SETUP_2_LIGHT));
		getImageRegistry().put(IMG_DEVICE_SETUP_3_LIGHT, imageDescriptorFromPlugin(PLUGIN_ID,
				IMGPATH_DEVICE_SETUP_3_LIGHT));
		getImageRegistry().put(IMG_DEVICE_SETUP_1_DARK, imageDescriptorFromPlugin(PLUGIN_ID,
				IMGPATH_DEVICE_SETUP_1_DARK));
		getImageRegistry().put(IMG_DEVICE_SETUP_2_DARK, imageDescriptorFromPlugin(PLUGIN_ID,
				IMGPATH_DEVICE_SETUP_2_DARK));
		getImageRegistry().put(IMG_DEVICE_SETUP_3_DARK,	imageDescriptorFromPlugin(PLUGIN_ID,
				IMGPATH_DEVICE_SETUP_3_DARK));
		getImageRegistry().put(IMG_DEVICE_SETUP_DONE,	imageDescriptorFromPlugin(PLUGIN_ID,
				IMGPATH_DEVICE_SETUP_DONE));
	}

	@Override
	public void stop(final BundleContext context) throws Exception {
		// Cleared before the superclass stop, so from here on getDefault returns null and the
		// static log helpers can no longer reach the bundle log.
		plugin = null;
		super.stop(context);
	}

	public static BBTTargetUI getDefault() {
		return plugin;
	}

	/**
	 * Returns the shared Image for a registered key, creating it on the first request. The
	 * registry owns it, so callers must not dispose it, and an unregistered key yields null.
	 */
	public Image getImage(final String id) {
		return getImageRegistry().get(id);
	}
	
	public static void log(Throwable e) {
        // Reflection wrappers are unwrapped one level so that the real cause is logged.
        if (e instanceof InvocationTargetException) {
            e = ((InvocationTargetException) e).getTargetException();
        }
        IStatus status = null;
        // A CoreException keeps its own status. Any other throwable gets an ERROR status whose
        // message falls back to toString when getMessage is null, e.g. a bare NullPointerException
        // is logged as "java.lang.NullPointerException".
        if (e instanceof CoreException) {
             status = ((CoreException) e).getStatus();
        } else {
        	status = new Status(IStatus.ERROR, PLUGIN_ID, IStatus.OK , e.getMessage() != null ? e.getMessage() : e.toString() , e );
        }

        log(status);
	}
	
	public static void log(IStatus status ) {
		// Writes through the running instance's log, so this and every helper that calls it need
		// the bundle started, since getDefault is null before start and after stop.
		getDefault().getLog().log(status);
	}

	public static void error(String message) {
		// Wraps the message in a new RuntimeException so that the log entry carries a stack trace
		// through the caller.
		log(new Status(IStatus.ERROR, PLUGIN_ID, IStatus.OK , message , new RuntimeException(message) ));
	}
	
	public static void error(Exception e) {
		// Unlike log(Throwable), this neither unwraps InvocationTargetException nor reuses a
		// CoreException's own status; the exception's message is passed as it is.
		log(new Status(IStatus.ERROR, PLUGIN_ID, IStatus.OK , e.getMessage() , e ));
	}
	
	
	/**
	 * Create a status object for the BBT plugin.
	 * 
	 * @param string the status message.
	 * @return IStatus a new status object.
	 */
	public static IStatus createStatus(String string)
	{
		// Delegates with a null throwable, so the status carries only the message.
		return createStatus( string, null );
	}

	/**
	 * Create a status object for the BBT plugin.
	 * 
	 * @param string the status message.
	 * @param e the exception that caused this status.
	 * @return IStatus a new status object.
	 */
	public static IStatus createStatus( String string, Throwable e )
	{
		// The plugin id here comes from the bundle's symbolic name rather than PLUGIN_ID. Severity
		// is always ERROR, and getDefault must be non-null, so this too works only while the
		// bundle is started.
		return new Status( IStatus.ERROR , getDefault().getBundle().getSymbolicName(), string, e );
	}


}
