/*
 * Holds the UI plug-in's single instance and its services: logging, error dialogs, shells, images,
 * dialog settings and the local coverage report server. The constructor publishes the instance,
 * start registers the adapter factory for coverage elements, and stop undoes both and shuts the
 * server down if it was started. The server is started lazily through ensureWebAppStarted, which
 * asks Jetty for any free loopback port, waits for the matching HTTP service to appear and records
 * its real port in a static field. A port of -1 means no server is running.
 */
package com.alrarix.tools.ide.coverage.internal.ui;

import com.alrarix.tools.ide.coverage.core.model.ICoverageElement;

import java.lang.reflect.InvocationTargetException;
import java.util.Dictionary;
import java.util.Hashtable;

import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.equinox.http.jetty.JettyConfigurator;
import org.eclipse.equinox.http.jetty.JettyConstants;
import org.eclipse.jface.dialogs.DialogSettings;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.osgi.util.tracker.ServiceTracker;

/**
 * The code coverage UI plug-in. It also runs the local web server that serves the coverage reports
 * (the report servlet registered in plugin.xml).
 */
public class CoverageUIPlugin extends AbstractUIPlugin {

	public static final String PLUGIN_ID = "com.alrarix.tools.ide.coverage.ui"; //$NON-NLS-1$

	/** The report server only listens on this machine. */
	private static final String APP_SERVER_HOST = "127.0.0.1"; //$NON-NLS-1$
	/**
	 * Matches only the HTTP service whose other.info is this plug-in's ID, which startWebApp sets
	 * on the server it launches, so other HTTP services are ignored.
	 */
	private static final String HTTP_SERVICE_FILTER = "(&(objectClass=org.osgi.service.http.HttpService)(other.info=" + PLUGIN_ID + "))"; //$NON-NLS-1$ //$NON-NLS-2$
	/**
	 * Milliseconds that startWebApp waits for the HTTP service before giving up.
	 */
	private static final long WEBAPP_START_TIMEOUT = 10000;

	private static CoverageUIPlugin plugin;
	/**
	 * Stays -1 until startWebApp reads the bound port; isWebAppStarted treats any positive value
	 * as running, and stop sets it back to -1.
	 */
	private static int appServerPort = -1;

	private CoverageElementAdapterFactory adapterFactory;

	public CoverageUIPlugin() {
		plugin = this;
	}

	public static CoverageUIPlugin getDefault() {
		return plugin;
	}

	public static String getUniqueIdentifier() {
		// Falls back to the constant before the plug-in is constructed or after stop has cleared
		// the instance.
		if (getDefault() == null)
			return PLUGIN_ID;
		return getDefault().getBundle().getSymbolicName();
	}

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		adapterFactory = new CoverageElementAdapterFactory();
		Platform.getAdapterManager().registerAdapters(adapterFactory, ICoverageElement.class);
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		Platform.getAdapterManager().unregisterAdapters(adapterFactory);
		// The port is reset after stopping so a later ensureWebAppStarted starts a new server
		// instead of reusing a dead port.
		if (isWebAppStarted()) {
			JettyConfigurator.stopServer(PLUGIN_ID);
			appServerPort = -1;
		}
		super.stop(context);
		plugin = null;
	}

	public static void log(IStatus status) {
		getDefault().getLog().log(status);
	}

	public static void log(Throwable e) {
		// The wrapped target is logged rather than the reflection wrapper; a CoreException keeps
		// its own status, and other throwables get an error status whose message falls back to
		// toString when getMessage is null.
		if (e instanceof InvocationTargetException)
			e = ((InvocationTargetException) e).getTargetException();
		if (e instanceof CoreException)
			log(((CoreException) e).getStatus());
		else
			log(new Status(IStatus.ERROR, getUniqueIdentifier(), IStatus.ERROR, e.getMessage() == null ? e.toString() : e.getMessage(), e));
	}

	public static void errorDialog(Shell shell, String title, String message, IStatus status) {
		log(status);
		ErrorDialog.openError(shell, title, message, status);
	}

	public static void errorDialog(Shell shell, String title, String message, Throwable t) {
		if (t instanceof InvocationTargetException)
			t = ((InvocationTargetException) t).getTargetException();
		IStatus status = t instanceof CoreException ? ((CoreException) t).getStatus()
				: new Status(IStatus.ERROR, getUniqueIdentifier(), IStatus.ERROR, t.getMessage() == null ? t.toString() : t.getMessage(), t);
		errorDialog(shell, title, message, status);
	}

	public static IWorkspace getWorkspace() {
		return ResourcesPlugin.getWorkspace();
	}

	public static IWorkbenchWindow getActiveWorkbenchWindow() {
		return getDefault().getWorkbench().getActiveWorkbenchWindow();
	}

	public static Shell getShell() {
		IWorkbenchWindow window = getActiveWorkbenchWindow();
		// Without an active window the first open window's shell is used, and null is returned
		// when no windows exist.
		if (window != null)
			return window.getShell();
		IWorkbenchWindow[] windows = getDefault().getWorkbench().getWorkbenchWindows();
		return windows.length > 0 ? windows[0].getShell() : null;
	}

	/**
	 * Current display on the UI thread, otherwise the default display.
	 */
	public static Display getStandardDisplay() {
		Display display = Display.getCurrent();
		return display != null ? display : Display.getDefault();
	}

	/**
	 * @param path a path in this bundle, e.g. "icons/ctool16/coverage-tab.gif"
	 */
	public static ImageDescriptor getImageDescriptor(String path) {
		return imageDescriptorFromPlugin(PLUGIN_ID, path);
	}

	/**
	 * @return the image kept in the image registry under key, created from desc on first use
	 */
	public Image getImage(String key, ImageDescriptor desc) {
		Image image = getImageRegistry().get(key);
		if (image == null && desc != null) {
			// Putting the descriptor and reading the key back lets the registry create the image
			// and own its disposal; with a null descriptor and no entry, null is returned.
			getImageRegistry().put(key, desc);
			image = getImageRegistry().get(key);
		}
		return image;
	}

	/**
	 * @return the dialog settings section of the given name, created when missing
	 */
	public IDialogSettings getDialogSettings(String sectionName) {
		return DialogSettings.getOrCreateSection(getDialogSettings(), sectionName);
	}

	public static String getAppServerHost() {
		return APP_SERVER_HOST;
	}

	public static int getAppServerPort() {
		return appServerPort;
	}

	public boolean isWebAppStarted() {
		return appServerPort > 0;
	}

	/**
	 * Synchronized with startWebApp so two concurrent callers cannot both see no server and start
	 * two.
	 */
	public synchronized void ensureWebAppStarted() throws CoreException {
		if (!isWebAppStarted())
			startWebApp();
	}

	/**
	 * Starts the report web server on a free port of this machine. The report servlet and its
	 * resources are registered on it by the HTTP registry (they select the server by its
	 * other.info).
	 */
	public synchronized void startWebApp() throws CoreException {
		Dictionary<String, Object> settings = new Hashtable<String, Object>();
		settings.put(JettyConstants.HTTP_HOST, APP_SERVER_HOST);
		// Port 0 lets the server pick a free port; the actual one is read back from the service
		// properties below.
		settings.put(JettyConstants.HTTP_PORT, Integer.valueOf(0));
		settings.put(JettyConstants.OTHER_INFO, PLUGIN_ID);
		ServiceTracker<?, ?> tracker = null;
		try {
			JettyConfigurator.startServer(PLUGIN_ID, settings);
			Bundle registry = Platform.getBundle("org.eclipse.equinox.http.registry"); //$NON-NLS-1$
			// The HTTP registry bundle is started transiently when inactive, so it registers the
			// report servlet on the new server without changing its persistent start setting.
			if (registry != null && registry.getState() != Bundle.ACTIVE)
				registry.start(Bundle.START_TRANSIENT);
			tracker = new ServiceTracker<Object, Object>(getBundle().getBundleContext(),
					getBundle().getBundleContext().createFilter(HTTP_SERVICE_FILTER), null);
			tracker.open();
			// Returns after the timeout even when no service appeared, hence the null check on the
			// reference.
			tracker.waitForService(WEBAPP_START_TIMEOUT);
			ServiceReference<?> reference = tracker.getServiceReference();
			if (reference == null)
				throw new CoreException(new Status(IStatus.ERROR, getUniqueIdentifier(), "Coverage report server did not start")); //$NON-NLS-1$
			// String.valueOf before parsing accepts the port property whether it is stored as a
			// number or as text.
			appServerPort = Integer.parseInt(String.valueOf(reference.getProperty(JettyConstants.HTTP_PORT)));
		} catch (CoreException e) {
			throw e;
		} catch (Exception e) {
			throw new CoreException(new Status(IStatus.ERROR, getUniqueIdentifier(), "Cannot start the coverage report server", e)); //$NON-NLS-1$
		} finally {
			// The tracker is closed on every path, since only the port number is kept.
			if (tracker != null)
				tracker.close();
		}
	}
}
