package com.alrarix.tools.ide.mat.ui;

import com.alrarix.tools.ide.target.internal.ui.ImageDescriptorRegistry;

import java.io.File;
import java.io.IOException;

import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.DialogSettings;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * Activator of the memory analysis UI. Images are kept in the plug-in's image registry under their
 * path; composed (overlaid) images in the descriptor registry. Dialog settings of a page are kept
 * in their own file, named after the settings section, in the state location.
 */
public class MATUIPlugin extends AbstractUIPlugin {

	public static final String PLUGIN_ID = "com.alrarix.tools.ide.mat.ui"; //$NON-NLS-1$

	private static MATUIPlugin plugin;

	private ImageDescriptorRegistry fImageDescriptorRegistry;

	public MATUIPlugin() {
		plugin = this;
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		if (fImageDescriptorRegistry != null) {
			fImageDescriptorRegistry.dispose();
			fImageDescriptorRegistry = null;
		}
		super.stop(context);
		plugin = null;
	}

	public static MATUIPlugin getDefault() {
		return plugin;
	}

	public static String getUniqueIdentifier() {
		return PLUGIN_ID;
	}

	public static IWorkspace getWorkspace() {
		return ResourcesPlugin.getWorkspace();
	}

	/**
	 * The active page of the active workbench window, or null when there is none.
	 */
	public static IWorkbenchPage getActivePage() {
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		return window != null ? window.getActivePage() : null;
	}

	public ImageDescriptor getImageDescriptor(String path) {
		return imageDescriptorFromPlugin(PLUGIN_ID, path);
	}

	/**
	 * The image of a path inside this plug-in, created once and owned by the image registry.
	 */
	public Image getImage(String path) {
		Image image = getImageRegistry().get(path);
		if (image == null) {
			getImageRegistry().put(path, getImageDescriptor(path));
			image = getImageRegistry().get(path);
		}
		return image;
	}

	public synchronized ImageDescriptorRegistry getImageDescriptorRegistry() {
		if (fImageDescriptorRegistry == null) {
			fImageDescriptorRegistry = new ImageDescriptorRegistry();
		}
		return fImageDescriptorRegistry;
	}

	/**
	 * The settings section of the given name, read from its file when one was saved.
	 */
	public DialogSettings getDialogSettings(String name) throws IOException {
		DialogSettings settings = new DialogSettings(name);
		File file = getDialogSettingsFile(name);
		if (file.exists()) {
			settings.load(file.getPath());
		}
		return settings;
	}

	public void saveDialogSetting(DialogSettings settings) throws IOException {
		settings.save(getDialogSettingsFile(settings.getName()).getPath());
	}

	@Override
	public void saveDialogSettings() {
		super.saveDialogSettings();
	}

	private File getDialogSettingsFile(String name) {
		return getStateLocation().append(name + ".xml").toFile(); //$NON-NLS-1$
	}

	public IStatus getStatus(Throwable e) {
		if (e instanceof CoreException) {
			return ((CoreException) e).getStatus();
		}
		return new Status(IStatus.ERROR, PLUGIN_ID, IStatus.ERROR, String.valueOf(e.getMessage()), e);
	}

	public void log(IStatus status) {
		getLog().log(status);
	}

	public void log(Throwable e) {
		log(getStatus(e));
	}
}
