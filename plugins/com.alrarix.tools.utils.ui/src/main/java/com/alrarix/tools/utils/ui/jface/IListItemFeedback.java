package com.alrarix.tools.utils.ui.jface;

/**
 * Lets a list item's controls follow its selection state. The two flags choose whether background
 * and foreground switch to selection colours.
 */
public interface IListItemFeedback {
    /**
     * Change the state of widget controls.
     * @param changeBackgroundOnSelection change the background of the control or
     * to the get the system selection color if <code>selected</code> is true
     * @param changeForegroundOnSelection change the foreground of the control or
     * to the get the system selection color if <code>selected</code> is true
     * @param selected is the list item associated with the provider currently
     * selected or not
     */
    public void updateFeedback(boolean changeBackgroundOnSelection, boolean changeForegroundOnSelection, boolean selected);
}
