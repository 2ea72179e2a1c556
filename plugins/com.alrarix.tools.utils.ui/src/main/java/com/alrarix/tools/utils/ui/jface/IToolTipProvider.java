/*
 * Gives tooltip text for one viewer element, without columns.
 */
package com.alrarix.tools.utils.ui.jface;

public interface IToolTipProvider {
    public String getToolTipText(Object element);
}
