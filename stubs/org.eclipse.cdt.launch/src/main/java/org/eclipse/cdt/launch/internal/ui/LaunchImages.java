/*
 * Stand-in for CDT's LaunchImages (CDT is not served): the images of the C/C++ launch UI.
 */
package org.eclipse.cdt.launch.internal.ui;

import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

public class LaunchImages {
	public static final String IMG_VIEW_ARGUMENTS_TAB = ISharedImages.IMG_OBJ_ELEMENT;
	public static final String IMG_VIEW_MAIN_TAB = ISharedImages.IMG_OBJ_FILE;
	public static final String IMG_VIEW_DEBUGGER_TAB = ISharedImages.IMG_OBJ_ELEMENT;

	public static Image get(String key) {
		return PlatformUI.getWorkbench().getSharedImages().getImage(key);
	}
}
