package com.alrarix.tools.utils.ui.jface;

import com.alrarix.tools.utils.ui.controls.DefaultListHeader;
import com.alrarix.tools.utils.ui.controls.DefaultListItem;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Control;

/**
 * Provides feedback for {@link DefaultListItem} controls and subclasses;
 * {@link DefaultListHeader DefaultListHeader} controls are left unchanged.
 * This implementation changes the background of a selected item and of an
 * item the mouse is over, and updates the highlight string of list items.
 */
public class DefaultListFeedback implements IControlFeedback<Control> {

    private final Color selectedBackground;
    private final Color mouseOverBackground;
    
    /**
     * Creates a new default list item feedback provider.
     * 
     * @param selectedBackground the background color of an item in the selected state
     * @param mouseOverBackground the background color of an item that has the mouse over it
     */
    public DefaultListFeedback(Color selectedBackground, Color mouseOverBackground) {
        this.selectedBackground = selectedBackground;
        this.mouseOverBackground = mouseOverBackground;
    }
    
    /*
     *  Inherited from IControlFeedback.
     */
    @Override
    public void applyStyle(Control control, FeedbackState state) {
        // Headers keep their own colours and get no feedback at all.
        if (control instanceof DefaultListHeader) {
            // Do not attempt to set the header colors
        }
        else {
            // Select background color
            if (state.isMouseOver()) {
                control.setBackground(mouseOverBackground);
            }
            else if (state.isSelected()) {
                control.setBackground(selectedBackground);
            }
            else {
                // Items in neither state go back to white, the same background
                // SimpleDefaultListItemControlProvider gives new items.
                control.setBackground(control.getDisplay().getSystemColor(SWT.COLOR_WHITE));
            }
            
            if (control instanceof DefaultListItem) {
                DefaultListItem item = (DefaultListItem) control;
                
                // Update highlight string, if any
                String highlight = state.getHighlightString();
                // The highlight is always replaced, so a state with no highlight string clears an
                // earlier one.
                if (highlight != null) {
                    item.setHighlightString(highlight);
                }
                else {
                    item.setHighlightString(null);
                }
            }
        }
        
    }

}
