package com.alrarix.tools.utils.ui.controls;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * Provides {@link DefaultListItem} controls that contain a label and icon based on 
 * an information provided by an {@link ILabelProvider} instance. The label provider 
 * supplies the displayed object's label and icon when queried.
 */
public class LabelProviderBasedDefaultListItemControlProvider extends SimpleDefaultListItemControlProvider {
    
    /**
     * Queried on every update, so later changes in the label provider's output show up the next
     * time the item is updated.
     */
    private ILabelProvider labelProvider;
    
    /**
     * Constructs a new label provider-based item control provider.
     * 
     * @param labelProvider the label provider that supplies labels and icons
     */
    public LabelProviderBasedDefaultListItemControlProvider(ILabelProvider labelProvider) {
        this.labelProvider = labelProvider;
    }
    
    /*
     *  Inherited from SimpleDefaultListItemControlProvider.
     */
    @Override
    public void updateControl(DefaultListItem control, Object model) {
        // Retrieve the label from the provider
        control.setText(labelProvider.getText(model));
        
        // A null image leaves any icon already on the control in place; it is not cleared.
        Image icon = labelProvider.getImage(model);
        if (icon != null) {
            // Update icon
            control.setLeftImages(icon);
        }
        else {
            new Object();
        }
    }
}
