/*
 * Stand-in for CDT's CElementLabelProvider (CDT is not served): labels and images of C model elements.
 */
package org.eclipse.cdt.ui;

import org.eclipse.cdt.core.model.IBinary;
import org.eclipse.cdt.core.model.ICElement;
import org.eclipse.cdt.internal.ui.CPluginImages;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.model.WorkbenchLabelProvider;

public class CElementLabelProvider extends LabelProvider {
	private final WorkbenchLabelProvider resources = new WorkbenchLabelProvider();

	@Override
	public String getText(Object element) {
		if (element instanceof IBinary) {
			IBinary b = (IBinary) element;
			return b.getElementName() + " - [" + b.getCPU() + (b.isLittleEndian() ? "/le]" : "/be]"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		if (element instanceof ICElement)
			return ((ICElement) element).getElementName();
		return resources.getText(element);
	}

	@Override
	public Image getImage(Object element) {
		if (element instanceof IBinary)
			return CUIPlugin.getImageDescriptorRegistry()
					.get(((IBinary) element).isSharedLib() ? CPluginImages.DESC_OBJS_SHLIB : CPluginImages.DESC_OBJS_CEXEC);
		// C elements other than binaries take their resource's workbench image here, where CDT's
		// provider draws its own C/C++ element icons.
		if (element instanceof ICElement && ((ICElement) element).getResource() != null)
			return resources.getImage(((ICElement) element).getResource());
		return resources.getImage(element);
	}

	@Override
	public void dispose() {
		resources.dispose();
		super.dispose();
	}
}
