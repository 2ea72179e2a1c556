/*
 * Bundle activator for the UI plug-in. It keeps the one shared instance, reads a debug flag,
 * registers icons and offers static helpers for logging, workbench access and a lazily created
 * launch manager. The constructor publishes the instance that getDefault, log, getUniqueIdentifier
 * and debugLog rely on, so these helpers fail or return early before it runs. start obtains the
 * session property manager and adds a perspective switcher as a debug launch listener. stop shuts
 * down the launch manager if one was created and removes that listener before the superclass
 * stops.
 */
package com.alrarix.tools.ide.qde.internal.ui;

import static com.alrarix.tools.ide.qde.internal.ui.IQdeUiConstants.*;

import com.alrarix.tools.ide.qde.internal.ui.launch.LaunchPerspectiveSwitcher;
import com.alrarix.tools.ide.qde.ui.launch.QDELaunchManager;
import com.alrarix.tools.utils.ui.images.ImageManager;
import com.alrarix.tools.utils.ui.images.ImageRegistryEx;

import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IStartup;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The main plugin class to be used in the desktop.
 */
public class QdeUiPlugin extends AbstractUIPlugin implements IStartup {
	public static final String PLUGIN_ID = "com.alrarix.tools.ide.qde.ui"; //$NON-NLS-1$

	/**
	 * Set once from the debug option in the static block. An unset option yields null, and
	 * Boolean.valueOf(null) gives false, so the flag is on only when the option reads "true",
	 * ignoring case.
	 */
	public static boolean DEBUG_UPLOAD = false;

	static {
		DEBUG_UPLOAD = Boolean.valueOf(Platform.getDebugOption("com.alrarix.tools.ide.qde.ui/debug/upload")).booleanValue(); //$NON-NLS-1$
	}

	// The shared instance.
	private static QdeUiPlugin plugin;

	/**
	 * Shared by all instances and filled by initImageRegistry; null means the icons are not
	 * registered yet.
	 */
	private static ImageRegistryEx imageRegistryEx = null;

	/**
	 * Created and registered as a launch listener on the first call to getQDELaunchManager; stop
	 * shuts it down.
	 */
	private static QDELaunchManager launchManager;

	/**
	 * Set in start from SessionPropertyManager.getInstance. The first call there schedules the
	 * workbench selection wiring.
	 */
	private static SessionPropertyManager propertyManager;

	/**
	 * Per-instance launch listener that start adds and stop removes and clears.
	 */
	private LaunchPerspectiveSwitcher perspectiveSwitcher;

	/**
	 * The constructor.
	 */
	public QdeUiPlugin() {
		// Publishes this instance for the static helpers; until the platform constructs the
		// plug-in, getDefault returns null.
		plugin = this;
	}

	/**
	 * Returns the shared instance.
	 */
	public static QdeUiPlugin getDefault() {
		return plugin;
	}

	/**
	 * Returns workspace instance.
	 */
	public static IWorkspace getWorkspace() {
		return ResourcesPlugin.getWorkspace();
	}

	/**
	 * Returns the active workbench window.
	 */
	public static IWorkbenchWindow getActiveWorkbenchWindow() {
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow();
	}

	/**
	 * Returns the active workbench shell.
	 */
	public static Shell getActiveWorkbenchShell() {
		// Requires an active workbench window. getActiveWorkbenchWindow returns null off the UI
		// thread, and the chained getShell call then throws NullPointerException.
		return getActiveWorkbenchWindow().getShell();
	}

	/**
	 * Logs the specified status with this plug-in's log.
	 * 
	 * @param status
	 *            status to log
	 */
	public static void log(IStatus status) {
		// Depends on getDefault, so call it only after the plug-in has been constructed.
		getDefault().getLog().log(status);
	}

	/**
	 * Logs the specified throwable with this plug-in's log.
	 * 
	 * @param t
	 *            throwable to log
	 */
	public static void log(Throwable t) {
		// ERROR serves as both the severity and the status code, with the fixed text "Error" and
		// the throwable attached.
		log(new Status(IStatus.ERROR, PLUGIN_ID, IStatus.ERROR, "Error", t)); //$NON-NLS-1$
	}

	/**
	 * Logs an internal error with the specified throwable
	 * 
	 * @param e
	 *            the exception to be logged
	 */
	public static void logException(Throwable e, final String title,
			String message) {
		// One level of InvocationTargetException is unwrapped, so the status describes the
		// underlying failure.
		if (e instanceof InvocationTargetException) {
			e = ((InvocationTargetException) e).getTargetException();
		}
		IStatus status = null;
		// A CoreException already carries a status; that status is logged as it is, and the
		// message argument is ignored.
		if (e instanceof CoreException) {
			status = ((CoreException) e).getStatus();
		} else {
			// Message falls back from the argument to the exception message and then to toString,
			// so a null argument still yields text.
			if (message == null)
				message = e.getMessage();
			if (message == null)
				message = e.toString();
			status = new Status(IStatus.ERROR, getUniqueIdentifier(), 0,
					message, e);
		}
		// Status goes to the log of ResourcesPlugin, not to this plug-in's log used by log(...).
		ResourcesPlugin.getPlugin().getLog().log(status);
		// Display.getCurrent is null off the UI thread, so the default display is used then.
		// asyncExec queues the dialog on that display's thread and returns at once, so the caller
		// does not wait.
		Display display = Display.getCurrent();
		if (display == null)
			display = Display.getDefault();
		final IStatus fstatus = status;
		display.asyncExec(new Runnable() {
			public void run() {
				// With a null parent shell and a null message, the dialog shows the status text.
				// The title is null when this is reached through logException(Throwable).
				ErrorDialog.openError(null, title, null, fstatus);
			}
		});
	}

	/**
	 * Logs an internal error with the specified throwable
	 * 
	 * @param e
	 *            the exception to be logged
	 */
	public static void logException(Throwable e) {
		// With a null title and message, the text comes from the exception as shown above.
		logException(e, null, null);
	}

	private void initImageRegistry() {
		// Every key gets this suffix. For example, KEY_IMAGE_BUILD becomes "IMAGE_BUILD_C" and is
		// paired with "full/ctool16/build_menu.gif" for the registry created with base "icons/".
		String suffix = "_C"; //$NON-NLS-1$
		// The field is static, so this check limits registration to one pass for the whole class.
		if (imageRegistryEx == null) {
			imageRegistryEx = new ImageRegistryEx(getImageRegistry(), this,
					"icons/"); //$NON-NLS-1$
			ImageManager.initialize(imageRegistryEx, KEY_IMAGE_BUILD + suffix,
					IMAGE_DIR_CTOOLS16 + IMAGE_BUILD);
			ImageManager.initialize(imageRegistryEx, KEY_IMAGE_PLATFORM
					+ suffix, IMAGE_DIR_CTOOLS16 + IMAGE_PLATFORM);
			ImageManager.initialize(imageRegistryEx, KEY_IMAGE_TARGET + suffix,
					IMAGE_DIR_CTOOLS16 + IMAGE_TARGET);
			ImageManager.initialize(imageRegistryEx,
					KEY_IMAGE_EMBEDDED_BUILDER + suffix, IMAGE_DIR_CTOOLS16
							+ IMAGE_EMBEDDED_BUILDER);
			ImageManager.initialize(imageRegistryEx, KEY_IMAGE_LIBRARY + suffix,
					IMAGE_DIR_CTOOLS16 + IMAGE_LIBRARY);
			ImageManager
					.initialize(imageRegistryEx, KEY_IMAGE_DIRECTORY + suffix,
							IMAGE_DIR_CTOOLS16 + IMAGE_DIRECRTORY);
			ImageManager.initialize(imageRegistryEx,
					KEY_IMAGE_PROJECT + suffix, IMAGE_DIR_CTOOLS16
							+ IMAGE_PROJECT);
			ImageManager.initialize(imageRegistryEx, KEY_IMAGE_FOLDER + suffix,
					IMAGE_DIR_CTOOLS16 + IMAGE_FOLDER);
			ImageManager.initialize(imageRegistryEx, KEY_IMAGE_HEADER + suffix,
					IMAGE_DIR_CTOOLS16 + IMAGE_HEADER);
			ImageManager.initialize(imageRegistryEx, KEY_IMAGE_OBJECT + suffix,
					IMAGE_DIR_CTOOLS16 + IMAGE_OBJECT);
			ImageManager.initialize(imageRegistryEx,
					KEY_IMAGE_CONTAINER + suffix, IMAGE_DIR_CTOOLS16
							+ IMAGE_CONTAINER);
			ImageManager.initialize(imageRegistryEx, KEY_IMAGE_CONFIG + suffix,
					IMAGE_DIR_CTOOLS16 + IMAGE_CONFIG);
			ImageManager.initialize(imageRegistryEx, KEY_IMAGE_FILE + suffix,
					IMAGE_DIR_CTOOLS16 + IMAGE_FILE);
			ImageManager.initialize(imageRegistryEx,
					KEY_IMAGE_PROP_EDT + suffix, IMAGE_DIR_CTOOLS16
							+ IMAGE_PROP_EDT);
			ImageManager.initialize(imageRegistryEx,
					KEY_IMAGE_GENERAL + suffix, IMAGE_DIR_CTOOLS16
							+ IMAGE_GENERAL);
			ImageManager.initialize(imageRegistryEx,
					KEY_IMAGE_PACKAGE + suffix, IMAGE_DIR_CTOOLS16
							+ IMAGE_PACKAGE);
			ImageManager.initialize(imageRegistryEx,
					KEY_IMAGE_SOURCES + suffix, IMAGE_DIR_CTOOLS16
							+ IMAGE_SOURCES);
			ImageManager.initialize(imageRegistryEx, KEY_IMAGE_INCLUDES
					+ suffix, IMAGE_DIR_CTOOLS16 + IMAGE_INCLUDES);
			ImageManager.initialize(imageRegistryEx,
					KEY_IMAGE_COMPILER + suffix, IMAGE_DIR_CTOOLS16
							+ IMAGE_COMPILER);
			ImageManager.initialize(imageRegistryEx, KEY_IMAGE_LINKER + suffix,
					IMAGE_DIR_CTOOLS16 + IMAGE_LINKER);
			ImageManager.initialize(imageRegistryEx, KEY_IMAGE_LIB_DIRS
					+ suffix, IMAGE_DIR_CTOOLS16 + IMAGE_LIB_DIRS);
			ImageManager.initialize(imageRegistryEx, KEY_IMAGE_TOOLS + suffix,
					IMAGE_DIR_CTOOLS16 + IMAGE_TOOLS);
			ImageManager.initialize(imageRegistryEx, KEY_IMAGE_OV_TRANSPARENT
					+ suffix, IMAGE_DIR_CTOOLS16 + IMAGE_OV_TRANSPARENT);
			ImageManager.initialize(imageRegistryEx, KEY_IMAGE_TAB_ERROR
					+ suffix, IMAGE_DIR_CTOOLS16 + IMAGE_TAB_ERROR);
			// This image and the last two images use IMAGE_DIR_OTHER instead of the ctool16
			// directory.
			ImageManager.initialize(imageRegistryEx,
					KEY_IMAGE_CLASS_CREATE_WIZ + suffix, IMAGE_DIR_OTHER
							+ IMAGE_CLASS_CREATE_WIZ);
			ImageManager.initialize(imageRegistryEx, KEY_IMAGE_UPLOAD + suffix,
					IMAGE_DIR_CTOOLS16 + IMAGE_UPLOAD);
			ImageManager.initialize(imageRegistryEx, KEY_IMAGE_CHECKED
					+ suffix, IMAGE_DIR_CTOOLS16 + IMAGE_CHECKED);
			ImageManager.initialize(imageRegistryEx, KEY_IMAGE_UNCHECKED
					+ suffix, IMAGE_DIR_CTOOLS16 + IMAGE_UNCHECKED);
			ImageManager.initialize(imageRegistryEx,
					KEY_IMAGE_DEFAULT_PLATFORM_MARKER + suffix,
					IMAGE_DIR_OTHER + IMAGE_DEFAULT_PLATFORM_MARKER);
			ImageManager.initialize(imageRegistryEx, KEY_IMAGE_FORM_TOP_QNX
					+ suffix, IMAGE_DIR_OTHER + IMAGE_FORM_TOP_QNX);

		}
	}

	public ImageRegistryEx getImageRegistryEx() {
		// The first caller triggers registration of every icon; later calls return the cached
		// registry.
		if (imageRegistryEx == null) {
			initImageRegistry();
		}
		return imageRegistryEx;
	}

	public synchronized static QDELaunchManager getQDELaunchManager() {
		// Synchronized on the class, so concurrent first calls create and register only one
		// manager.
		if (launchManager == null) {
			launchManager = new QDELaunchManager();
			DebugPlugin.getDefault().getLaunchManager().addLaunchListener(
					launchManager);
		}
		return launchManager;
	}

	public void start(BundleContext context) throws Exception {
		// The superclass starts first. Getting the property manager then builds its contributor
		// list and queues its window listener setup on the UI thread.
		super.start(context);
		propertyManager = SessionPropertyManager.getInstance();
		perspectiveSwitcher = new LaunchPerspectiveSwitcher();
		DebugPlugin.getDefault().getLaunchManager().addLaunchListener(
				perspectiveSwitcher);
	}

	protected void activateOnlineHelp() {

	}

	public static String getUniqueIdentifier() {
		// Before the constructor has run, getDefault is null and the constant PLUGIN_ID is
		// returned. Afterwards, the bundle's symbolic name is read.
		if (getDefault() == null) {
			// If the default instance is not yet initialized,
			// return a static identifier. This identifier must
			// match the plugin id defined in plugin.xml
			return PLUGIN_ID;
		}
		return getDefault().getBundle().getSymbolicName();
	}

	/**
	 * @see IStartup#earlyStartup()
	 */
	public void earlyStartup() {
	}

	public static void debugLog(String message) {
		// Prints nothing until the plug-in instance exists.
		if (getDefault() == null) {
			return;
		}
		// Each message gets a 12-hour timestamp prefix, e.g. "[03:04:05 0123] text", where SSSS
		// pads milliseconds to four digits.
		String outMessage = MessageFormat.format("[{0}] {1}", //$NON-NLS-1$
				new Object[] {
						new SimpleDateFormat("hh:mm:ss SSSS").format(new Date( //$NON-NLS-1$
								System.currentTimeMillis())), message });
		// Splits the text into 100-character chunks, each ending in a backslash. For example, 250
		// characters print as 100 plus "\", 100 plus "\", and then the last 50 with no backslash.
		while (outMessage.length() > 100) {
			String partial = outMessage.substring(0, 100);
			outMessage = outMessage.substring(100);
			System.out.println(partial + "\\"); //$NON-NLS-1$
		}
		System.out.println(outMessage);
	}

	/**
	 * This method is called when the plug-in is stopped
	 */
	public void stop(BundleContext context) throws Exception {
		// Only shuts down the launch manager if getQDELaunchManager was ever called.
		if (launchManager != null)
			launchManager.shutdown();
		// The listener is removed before super.stop, so the switcher gets no launch events once
		// the plug-in has stopped.
		if (perspectiveSwitcher != null) {
			DebugPlugin.getDefault().getLaunchManager().removeLaunchListener(
					perspectiveSwitcher);
			perspectiveSwitcher = null;
		}
		super.stop(context);
	}
}
