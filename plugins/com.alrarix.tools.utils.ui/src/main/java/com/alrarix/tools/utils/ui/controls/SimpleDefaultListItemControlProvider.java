package com.alrarix.tools.utils.ui.controls;

import com.alrarix.tools.utils.ui.jface.IControlProvider;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * A control provider for default list item controls with a white background
 * and fixed padding and image spacing.
 * 
 * <p>
 * Subclasses implement {@link #updateControl(DefaultListItem, Object)} to
 * fill the item with the model object's data.
 * </p>
 * 
 */
public abstract class SimpleDefaultListItemControlProvider implements IControlProvider<Object, DefaultListItem> {

    /**
     * The defaults are applied before updateControl, so a subclass can override the colour or text
     * those defaults leave behind.
     */
    public DefaultListItem createControl(Composite list, Object element) {
        // Create the list item control
        DefaultListItem listItem = new DefaultListItem(list, SWT.NONE);
        listItem.setBackground(list.getDisplay().getSystemColor(SWT.COLOR_WHITE));
        // Items have no vertical padding, and 8 pixels both at the horizontal edges and between
        // images and text.
        listItem.setVerticalPadding(0);
        listItem.setHorizontalPadding(8);
        listItem.setImageSpacing(8);
        
        // Update the control with the element data (may vary depending on
        // subclass implementation of updateControl)
        updateControl(listItem, element);

        return listItem;
    }
    
    public abstract void updateControl(DefaultListItem control, Object model);
}
