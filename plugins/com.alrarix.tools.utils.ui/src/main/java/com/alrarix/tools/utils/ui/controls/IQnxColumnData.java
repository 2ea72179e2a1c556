/*
 * Getters for one column's settings: id, name, preferred width, tool tip, SWT flags, default
 * direction, enabled default and sort id.
 */
package com.alrarix.tools.utils.ui.controls;

public interface IQnxColumnData {
  String getColumnId();

  String getColumnName();

  int getPreferredWidth();

  String getToolTipText();

  int getSwtFlags();
  
  int getDefaultDirection();

  boolean isPreferredEnabled();

  String getSortId();
}
