package com.alrarix.tools.ide.profiler2.ui;

import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.eclipse.ui.progress.IProgressService;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle: shared instance, logging, error dialogs
 * and images.
 */
public class Activator extends AbstractUIPlugin {

	public static final String PLUGIN_ID = "com.alrarix.tools.ide.profiler2.ui"; //$NON-NLS-1$

	// The shared instance
	private static Activator plugin;

	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
	}

	public void stop(BundleContext context) throws Exception {
		plugin = null;
		super.stop(context);
	}

	/**
	 * Returns the shared instance
	 */
	public static Activator getDefault() {
		return plugin;
	}

	public void log(IStatus status) {
		getLog().log(status);
	}

	public void log(Throwable e) {
		log(getErrorStatus(e));
	}

	public void log(String s) {
		log(new Status(IStatus.ERROR, PLUGIN_ID, IStatus.ERROR, s, null));
	}

	public IStatus getErrorStatus(Throwable e) {
		return new Status(IStatus.ERROR, PLUGIN_ID, IStatus.ERROR, String.valueOf(e.getMessage()), e);
	}

	/**
	 * Logs the error and shows it in an error dialog.
	 */
	public void showError(Shell shell, Throwable e) {
		log(e);
		ErrorDialog.openError(shell, "Application Profiler", null, getErrorStatus(e)); //$NON-NLS-1$
	}

	public void saveDialogSettings() {
		super.saveDialogSettings();
	}

	/**
	 * Returns the image of the plug-in relative path, kept in the image registry.
	 */
	public Image getImage(String path) {
		ImageRegistry registry = getImageRegistry();
		Image image = registry.get(path);
		if (image == null) {
			registry.put(path, getImageDescriptor(path));
			image = registry.get(path);
		}
		return image;
	}

	/**
	 * Returns an image descriptor for the image file at the given plug-in relative path
	 */
	public static ImageDescriptor getImageDescriptor(String path) {
		return imageDescriptorFromPlugin(PLUGIN_ID, path);
	}

	public static IProgressService getProgressService() {
		return PlatformUI.getWorkbench().getProgressService();
	}

	public static Shell getShell() {
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		if (window != null)
			return window.getShell();
		return getStandardDisplay().getActiveShell();
	}

	public static Display getStandardDisplay() {
		Display display = Display.getCurrent();
		if (display == null)
			display = Display.getDefault();
		return display;
	}

	public static IWorkspace getWorkspace() {
		return ResourcesPlugin.getWorkspace();
	}
}
