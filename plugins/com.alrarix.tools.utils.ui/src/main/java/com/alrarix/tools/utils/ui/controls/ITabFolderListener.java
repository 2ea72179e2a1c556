/*
 * Callbacks that tell a listener which control in a TabFolderEx became selected or lost the
 * selection.
 */
package com.alrarix.tools.utils.ui.controls;

import org.eclipse.swt.widgets.Control;

public interface ITabFolderListener {
  public void tabSelected(TabFolderEx folder, Control selection);

  public void tabUnSelected(TabFolderEx folder, Control unSelected);
}
