package com.alrarix.tools.ide.target.ui;

import com.alrarix.tools.ide.target.internal.ui.TargetUIPlugin;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;

/**
 * The images of the target UI, kept in the plug-in's image registry under the IMAGE_* keys of
 * ITargetUIConstants.
 */
public class TargetImages {

	private TargetImages() {
	}

	public static Image getImage(String key) {
		return TargetUIPlugin.getDefault().getImageRegistry().get(key);
	}

	public static ImageDescriptor getImageDescriptor(String key) {
		return TargetUIPlugin.getDefault().getImageRegistry().getDescriptor(key);
	}

	/**
	 * Called once by the plug-in when its image registry is first requested.
	 */
	public static void initializeImageRegistry(ImageRegistry reg) {
		manage(reg, ITargetUIConstants.IMG_OBJS_TARGET, "obj16/target.gif"); //$NON-NLS-1$
		manage(reg, ITargetUIConstants.IMG_OBJS_PROCESS, "obj16/process.gif"); //$NON-NLS-1$
		manage(reg, ITargetUIConstants.IMG_OBJS_THREAD, "obj16/thread.gif"); //$NON-NLS-1$
		manage(reg, ITargetUIConstants.IMG_DESC_REVERSE, "elcl16/reverse.gif"); //$NON-NLS-1$
		manage(reg, ITargetUIConstants.IMG_DESC_REVERSE_D, "dlcl16/reverse.gif"); //$NON-NLS-1$
		manage(reg, ITargetUIConstants.IMG_DESC_REVERSE_H, "clcl16/reverse.gif"); //$NON-NLS-1$
		manage(reg, ITargetUIConstants.DESC_OVR_NOT_CONNECTED, "ovr16/not_connected.gif"); //$NON-NLS-1$
		manage(reg, ITargetUIConstants.DESC_OVR_REQUEST_FAILED, "ovr16/request_failed.gif"); //$NON-NLS-1$
		manage(reg, ITargetUIConstants.DESC_OVR_WARNING, "ovr16/warning.gif"); //$NON-NLS-1$
		manage(reg, ITargetUIConstants.IMG_DESC_AUTO_REFRESH, "elcl16/auto_refresh.gif"); //$NON-NLS-1$
		manage(reg, ITargetUIConstants.IMG_DESC_LOG, "elcl16/log.gif"); //$NON-NLS-1$
		manage(reg, ITargetUIConstants.IMG_DESC_LOG_D, "dlcl16/log.gif"); //$NON-NLS-1$
	}

	private static void manage(ImageRegistry reg, String key, String path) {
		reg.put(key, ImageDescriptor.createFromURL(
				FileLocator.find(TargetUIPlugin.getDefault().getBundle(), new Path("$nl$/icons/" + path), null))); //$NON-NLS-1$
	}
}
