/*
 * Supplies navigator text and descriptions for include references that map to workspace
 * containers, and leaves other elements and all images to the rest of the label provider chain.
 */
package com.alrarix.tools.ide.qde.internal.ui.navigator;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.navigator.IDescriptionProvider;

public class QNXNavigatorLabelProvider extends LabelProvider implements IDescriptionProvider {

    public QNXNavigatorLabelProvider() {
    }

    @Override
    public String getText(Object element) {
        String result = null;
        
        IContainer container = CNavigatorUtil.getWorkspaceContainerForIncludeReference(element);
        // Only a reference that resolves to the workspace root gets its own label; returning null
        // lets other providers label the element.
        if (container != null && container.getType() == IResource.ROOT) {
            result = "(workspace folder)"; //$NON-NLS-1$
        }
        
        return result;
    }

    @Override
    public Image getImage(Object element) {
        // Let the label provider chain find the image
        return null;
    }

    public String getDescription(Object element) {
        IContainer container = CNavigatorUtil.getWorkspaceContainerForIncludeReference(element);
        // The description is the container's file-system location in the platform's path form.
        return (container == null ? null : container.getLocation().toOSString());
    }

}
