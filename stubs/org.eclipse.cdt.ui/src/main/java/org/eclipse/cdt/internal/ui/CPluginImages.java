/*
 * Stand-in for CDT's CPluginImages (CDT is not served): the image descriptors of the C/C++ UI (placeholder icons in this plug-in).
 */
package org.eclipse.cdt.internal.ui;

import org.eclipse.cdt.ui.CDTSharedImages;
import org.eclipse.jface.resource.ImageDescriptor;

public class CPluginImages {
	public static final ImageDescriptor DESC_OBJS_ARCHIVE = CDTSharedImages.getImageDescriptor("icons/obj16/ar_obj.gif"); //$NON-NLS-1$
	public static final ImageDescriptor DESC_OBJS_CEXEC = CDTSharedImages.getImageDescriptor("icons/obj16/exec_obj.gif"); //$NON-NLS-1$
	public static final ImageDescriptor DESC_OBJS_SHLIB = CDTSharedImages.getImageDescriptor("icons/obj16/shlib_obj.gif"); //$NON-NLS-1$
	public static final ImageDescriptor DESC_WIZBAN_ADD_LIBRARY = CDTSharedImages.getImageDescriptor("icons/wizban/addlibrary_wiz.gif"); //$NON-NLS-1$
}
