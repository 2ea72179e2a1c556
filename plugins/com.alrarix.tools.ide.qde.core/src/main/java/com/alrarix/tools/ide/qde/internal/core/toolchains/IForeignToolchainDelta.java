package com.alrarix.tools.ide.qde.internal.core.toolchains;

/**
 * A description of changes to a foreign toolchain.
 */
public interface IForeignToolchainDelta {

  /**
   * @return the toolchain registry that was changed
   */
  IForeignToolchain.Registry getToolchainRegistry( );
  
  /**
   * Returns the state of this delta whether it was an addition, modification or removal of a toolchain.
   *
   * @return the <code>Kind</code> of this delta
   */
  Kind getKind( );

  /**
   * Returns the delta's new toolchain state or <code>null</code> if no such states exists.
   *
   * @return the new toolchain state or null
   */
  IForeignToolchain getNewToolchain( );

  /**
   * Returns the delta's old toolchain state or <code>null</code> if no such states exists.
   *
   * @return the old toolchain state or null
   */
  IForeignToolchain getOldToolchain( );

  /**
   * Describes the nature of the change to this toolchain.
   */
  static enum Kind {
    /** Kind indicating this delta has resulted from adding a toolchain */
    ADDED,
    /** Kind indicating this delta has resulted from changing a toolchain */
    CHANGED,
    /** Kind indicating this delta has resulted from removing a toolchain */
    REMOVED,
    /** Kind indicating this delta has resulted from changing the default toolchain (see {@link IForeignToolchain#isDefaultForTargetPlatform()}). */
    DEFAULT
  };
}
