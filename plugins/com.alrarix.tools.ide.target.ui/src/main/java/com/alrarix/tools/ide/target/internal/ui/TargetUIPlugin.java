package com.alrarix.tools.ide.target.internal.ui;

import com.alrarix.tools.ide.target.ui.TargetImages;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * Plug-in activator of the target UI. It owns the image registry filled by TargetImages and the
 * registry of overlaid images.
 */
public class TargetUIPlugin extends AbstractUIPlugin {

	private static final String PLUGIN_ID = "com.alrarix.tools.ide.target.ui"; //$NON-NLS-1$

	public static final int INTERNAL_ERROR = -1;

	private static TargetUIPlugin plugin;
	private ImageDescriptorRegistry fImageDescriptorRegistry;

	public TargetUIPlugin() {
		super();
		plugin = this;
	}

	public void stop(BundleContext context) throws Exception {
		if (fImageDescriptorRegistry != null) {
			fImageDescriptorRegistry.dispose();
			fImageDescriptorRegistry = null;
		}
		super.stop(context);
	}

	public static TargetUIPlugin getDefault() {
		return plugin;
	}

	public static String getUniqueIdentifier() {
		return PLUGIN_ID;
	}

	/**
	 * The shell of the active workbench window, or null when there is none.
	 */
	public static Shell getShell() {
		IWorkbenchWindow window = getDefault().getWorkbench().getActiveWorkbenchWindow();
		return window != null ? window.getShell() : null;
	}

	public static synchronized ImageDescriptorRegistry getImageDescriptorRegistry() {
		if (getDefault().fImageDescriptorRegistry == null) {
			getDefault().fImageDescriptorRegistry = new ImageDescriptorRegistry();
		}
		return getDefault().fImageDescriptorRegistry;
	}

	protected void initializeImageRegistry(ImageRegistry reg) {
		TargetImages.initializeImageRegistry(reg);
	}

	public static void log(IStatus status) {
		getDefault().getLog().log(status);
	}

	/**
	 * A CoreException is logged with its own status.
	 */
	public static void log(Throwable e) {
		if (e instanceof CoreException) {
			log(((CoreException) e).getStatus());
		} else {
			log(new Status(IStatus.ERROR, PLUGIN_ID, INTERNAL_ERROR, "Error logged from Target UI: ", e)); //$NON-NLS-1$
		}
	}

	/**
	 * Logs the error and shows it in an error dialog.
	 */
	public static void errorDialog(Shell shell, String title, String message, Throwable t) {
		IStatus status = (t instanceof CoreException) ? ((CoreException) t).getStatus()
				: new Status(IStatus.ERROR, PLUGIN_ID, INTERNAL_ERROR, String.valueOf(t.getMessage()), t);
		log(t);
		ErrorDialog.openError(shell, title, message, status);
	}
}
