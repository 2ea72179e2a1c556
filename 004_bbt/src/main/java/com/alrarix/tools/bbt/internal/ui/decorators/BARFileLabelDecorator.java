/*
 * Adds a lock overlay to the bottom-left corner of a file's icon when BARContentType reports the
 * file as a signed BAR file. Other elements are left undecorated. If the check fails, the error is
 * logged and the file keeps its plain icon.
 */
package com.alrarix.tools.bbt.internal.ui.decorators;

import com.alrarix.tools.bbt.core.packaging.BARContentType;
import com.alrarix.tools.bbt.ui.Activator;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IDecoration;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ILightweightLabelDecorator;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class BARFileLabelDecorator implements ILightweightLabelDecorator {
    
    /**
     * The lock image is borrowed from the org.eclipse.ui plugin, and $nl$ lets the platform
     * resolve a locale-specific variant of the icon path.
     */
    private final ImageDescriptor lock = AbstractUIPlugin.imageDescriptorFromPlugin("org.eclipse.ui", "$nl$/icons/full/ovr16/lock_ovr.gif"); //$NON-NLS-1$ //$NON-NLS-2$
    
    @Override
    public void decorate(Object element, IDecoration decoration) {
        if (element instanceof IFile) {
            try {
                if (BARContentType.isSignedBARFile((IFile)element)) {
                    decoration.addOverlay(lock, IDecoration.BOTTOM_LEFT);
                }
            } catch (CoreException e) {
                Activator.log(e.getStatus());
            }
        }
    }

    @Override
    public void dispose() {}

    @Override
    public boolean isLabelProperty(Object element, String property) {
        // Returning false means no property change ever forces a redecoration.
        return false;
    }

    @Override
    public void addListener(ILabelProviderListener listener) { }

    @Override
    public void removeListener(ILabelProviderListener listener) { }

}
