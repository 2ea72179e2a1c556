package com.alrarix.tools.ide.qde.internal.core.toolchains;

import java.util.EventListener;

/**************************************************************
 * A listener to foreign toolchain changes.
 */
public interface IForeignToolchainListener extends EventListener {
  /**
   * Notifies on a change.
   *
   * @param event
   *          the actual change
   */
  void toolchainsChanged( ForeignToolchainChangeEvent event );
}
