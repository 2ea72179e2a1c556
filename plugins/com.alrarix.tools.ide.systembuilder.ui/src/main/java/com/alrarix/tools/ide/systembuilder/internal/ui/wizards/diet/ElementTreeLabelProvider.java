/*
 * Supplies the icon and label for each node of the optimizer's element tree. System-model images
 * show their class's edit icon and their name, file nodes show the shared-library file-type icon
 * and their source path, and any other element falls back to the plain LabelProvider behaviour.
 */
package com.alrarix.tools.ide.systembuilder.internal.ui.wizards.diet;

import com.alrarix.tools.ide.systembuilder.internal.ui.util.Images;
import com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.BinaryKind;

import org.eclipse.emf.edit.ui.provider.ExtendedImageRegistry;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

public class ElementTreeLabelProvider extends LabelProvider {
    public ElementTreeLabelProvider() {
    }

    @Override
    public Image getImage(Object element) {
        Image result = null;

        // The model Image is written fully qualified because the simple name Image here means the
        // SWT image that this method returns.
        if (element instanceof com.alrarix.tools.ide.systembuilder.model.system.Image) {
            result = ExtendedImageRegistry.INSTANCE.getImage(Images.getEditImage(((com.alrarix.tools.ide.systembuilder.model.system.Image) element).eClass()));
        } else if (element instanceof ElementTreeContentProvider.FileNode) {
            // Every file node gets the shared-library icon, whatever kind of binary the file
            // actually holds.
            result = ExtendedImageRegistry.INSTANCE.getImage(Images.getFileType(BinaryKind.SHLIB));
        } else {
            result = super.getImage(element);
        }

        return result;
    }

    @Override
    public String getText(Object element) {
        String result = null;

        if (element instanceof com.alrarix.tools.ide.systembuilder.model.system.Image) {
            result = ((com.alrarix.tools.ide.systembuilder.model.system.Image) element).getName();
        } else if (element instanceof ElementTreeContentProvider.FileNode) {
            result = ((ElementTreeContentProvider.FileNode) element).getFile().getSourcePath().toString();
        } else {
            result = super.getText(element);
        }

        return result;
    }
}
