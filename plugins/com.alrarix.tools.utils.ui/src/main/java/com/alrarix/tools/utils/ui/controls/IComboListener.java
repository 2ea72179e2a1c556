/*
 * Declares two no-argument callbacks, listShown and listHidden, for implementing classes to
 * receive.
 */
package com.alrarix.tools.utils.ui.controls;

public interface IComboListener {
  void listShown();

  void listHidden();
}
