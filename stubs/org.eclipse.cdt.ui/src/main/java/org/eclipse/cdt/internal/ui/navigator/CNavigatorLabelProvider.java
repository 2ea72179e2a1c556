/*
 * Stand-in for CDT's CNavigatorLabelProvider (CDT is not served): the labels of the C/C++ nodes of the
 * Project Explorer: "Includes" and the include folders, by their path.
 */
package org.eclipse.cdt.internal.ui.navigator;

import org.eclipse.cdt.internal.ui.cview.IncludeRefContainer;
import org.eclipse.cdt.internal.ui.cview.IncludeReferenceProxy;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

public class CNavigatorLabelProvider extends LabelProvider {

	@Override
	public String getText(Object element) {
		if (element instanceof IncludeRefContainer)
			return "Includes"; //$NON-NLS-1$
		if (element instanceof IncludeReferenceProxy)
			return ((IncludeReferenceProxy) element).getReference().getPath().toOSString();
		return null;
	}

	@Override
	public Image getImage(Object element) {
		if (element instanceof IncludeRefContainer || element instanceof IncludeReferenceProxy)
			return PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJ_FOLDER);
		return null;
	}
}
