/*
 * Stand-in for CDT's MakeLabelProvider (CDT is not served): labels of make targets (name) and of containers (path relative to a base).
 */
package org.eclipse.cdt.make.ui;

import org.eclipse.cdt.make.core.IMakeTarget;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.model.WorkbenchLabelProvider;

public class MakeLabelProvider extends LabelProvider {
	private final IPath base;
	private final WorkbenchLabelProvider resources = new WorkbenchLabelProvider();

	public MakeLabelProvider() {
		this(null);
	}

	public MakeLabelProvider(IPath base) {
		this.base = base;
	}

	@Override
	public String getText(Object element) {
		if (element instanceof IMakeTarget)
			return ((IMakeTarget) element).getName();
		if (element instanceof IContainer) {
			IPath p = ((IContainer) element).getFullPath();
			return base != null && base.isPrefixOf(p) ? p.removeFirstSegments(base.segmentCount()).toString() : p.toString();
		}
		return resources.getText(element);
	}

	@Override
	public Image getImage(Object element) {
		if (element instanceof IMakeTarget)
			return PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJ_ELEMENT);
		return resources.getImage(element);
	}

	@Override
	public void dispose() {
		resources.dispose();
		super.dispose();
	}
}
