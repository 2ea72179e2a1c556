/*
 * Implements all three IHyperlinkListener callbacks as empty methods, so a subclass overrides only
 * the events it needs.
 */
package com.alrarix.tools.utils.ui.controls;

import org.eclipse.swt.widgets.Control;

public class HyperlinkAdapter implements IHyperlinkListener {
  
  public void linkActivated(Control linkLabel) {
    
  }
  public void linkEntered(Control linkLabel) {
    
  }
  public void linkExited(Control linkLabel) {
    
  }

}
