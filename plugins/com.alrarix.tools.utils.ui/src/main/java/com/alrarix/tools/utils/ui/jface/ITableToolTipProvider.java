/*
 * Gives tooltip text for an element in one column.
 */
package com.alrarix.tools.utils.ui.jface;

public interface ITableToolTipProvider {
    public String getToolTipText(Object element, int columnIdx);
}
