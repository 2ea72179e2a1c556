/*
 * Adds coverage decorations to viewer labels: for coverage elements it overlays a flag-driven
 * image on the base icon and appends the manager's percentage or status text in brackets. Each
 * instance registers with the shared manager on construction and deregisters on dispose. The
 * manager calls postLabelEvent to refresh viewers once background calculation finishes.
 */
package com.alrarix.tools.ide.coverage.internal.ui.decorator;

import com.alrarix.tools.ide.coverage.core.model.ICoverageElement;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ILabelDecorator;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.LabelProviderChangedEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;

public class CoverageDecorator extends LabelProvider implements ILabelDecorator {
    /**
     * Created on the first image decoration that needs it, and released and reset to null on
     * dispose.
     */
    private ImageDescriptorRegistry fRegistry;

    public CoverageDecorator() {
        CoverageDecoratorManager.getDefault().register(this);
    }
    
    /**
     * Called from the manager's listener loop to re-fire a label-change event, so viewers ask
     * again for labels of freshly calculated elements.
     */
    public void postLabelEvent(LabelProviderChangedEvent event) {
        fireLabelProviderChanged(event);
    }
    
    public void dispose() {
        if (fRegistry != null) {
            fRegistry.dispose();
            fRegistry = null;
        }
        // Deregistering the last decorator shuts down the manager's worker threads, so the
        // registry is released first and the superclass last.
        CoverageDecoratorManager.getDefault().deregister(this);
        super.dispose();
    }
    
    private ImageDescriptorRegistry getRegistry() {
        if (fRegistry == null)
            fRegistry = new ImageDescriptorRegistry();

        return fRegistry;
    }

    public Image decorateImage(Image image, Object obj) {
        if (image == null)
            return null;

        if (obj instanceof ICoverageElement) {
            ICoverageElement element = (ICoverageElement)obj;
            
            int decoration = CoverageDecoratorManager.getDefault().findDecorationImageForElement(element);
            
            // Zero means no flags apply, and returning null then leaves the original image
            // untouched.
            if (decoration != 0) {
                ImageDescriptor baseImage = new ImageImageDescriptor(image);
                Rectangle bounds= image.getBounds();
                // The base image's width and height are passed so the composite keeps the original
                // icon size.
                return getRegistry().get(new CoverageImageDescriptor(baseImage, decoration, new Point(bounds.width, bounds.height)));
            }
        }
        return null;
    }

    public String decorateText(String text, Object element) {
        if (!(element instanceof ICoverageElement))
            return text;

        String decoration = CoverageDecoratorManager.getDefault().findDecorationTextForElement(element);
        
        // For example text "Foo" with decoration "75%" yields "Foo  [ 75% ]"; an empty decoration
        // leaves the text unchanged.
        if (decoration.length() > 0) {
            StringBuffer str = new StringBuffer(text);
            return str.append("  [ ").append(decoration).append(" ]").toString();
        }
        return text;
    }
}
