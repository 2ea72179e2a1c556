/*
 * Supplies a property name and header label per column index.
 */
package com.alrarix.tools.utils.ui.jface;

public interface ITableColumnDataProvider {
    public String getPropertyName(int columnIdx);
    public String getHeaderLabel(int columnIdx);
}
