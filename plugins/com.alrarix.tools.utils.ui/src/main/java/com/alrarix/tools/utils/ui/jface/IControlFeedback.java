package com.alrarix.tools.utils.ui.jface;

import org.eclipse.swt.widgets.Control;

/**
 * GridListViewer calls this for every item whenever the selection updates, and for single items on
 * mouse events.
 */
public interface IControlFeedback<ControlType extends Control> {

  /**
   * Adjusts the look of the control according to the given situation.
   * 
   * @param control The control as created by the {@link IControlProvider}.
   * @param hover Whether the cursor hovers the given control.
   * @param selected Whether the control's element is selected in the list viewer.
   * @param click Whether the cursor is currently pressing down on the control.
   */
  public void applyStyle(ControlType control, boolean hover, boolean selected, boolean click);
}
