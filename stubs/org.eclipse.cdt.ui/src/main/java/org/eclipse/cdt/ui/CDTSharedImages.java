/*
 * Stand-in for CDT's CDTSharedImages (CDT is not served): the shared images of the C/C++ UI, by their path in this plug-in.
 */
package org.eclipse.cdt.ui;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class CDTSharedImages {
	public static final String IMG_OBJS_CONFIG = "icons/obj16/config.gif"; //$NON-NLS-1$

	public static ImageDescriptor getImageDescriptor(String key) {
		ImageDescriptor d = AbstractUIPlugin.imageDescriptorFromPlugin(CUIPlugin.PLUGIN_ID, key);
		return d != null ? d : ImageDescriptor.getMissingImageDescriptor();
	}

	public static Image getImage(String key) {
		return CUIPlugin.getImageDescriptorRegistry().get(getImageDescriptor(key));
	}
}
