/*
 * Declares two callbacks, beforeExpanded and afterCollapsed, each passed the Composite concerned.
 */
package com.alrarix.tools.utils.ui.controls;

import org.eclipse.swt.widgets.Composite;

public interface IExpansionListener {
  void beforeExpanded(Composite composite);
  
  void afterCollapsed(Composite composite);
}
