package com.alrarix.tools.ide.qde.internal.core.toolchains;

import java.net.URI;
import java.util.Map;

/**
 * The internal interface of a toolchain to the ForeignToolchainManager.
 * 
 * @see ForeignToolchainManager
 * @see ForeignToolchain
 */
public interface IInternalForeignToolchain extends IForeignToolchain {

  /**
   * Tells whether this toolchain was discovered automatically.
   * <p>
   * Auto-discovered toolchains may overwrite user toolchains as long as their fields don't 
   * match the working copy, i.e. they wont overwrite custom toolchains.
   * </p>
   * 
   * @return <code>true</code> if this toolchain was discovered automatically
   */
  boolean isAutoDiscovered( );
  /**
   * Setter for isAutoDiscovered. It is declared on this interface rather than the working-copy
   * one, so the flag can be set on any internal toolchain, not only on working copies.
   */
  void setAutoDiscovered( boolean discovered );

  /**
   * Returns the URI of the toolchain directory for which this toolchain was created.
   * <p>
   * The discovery operation must ensure that the uri is set even for toolchains
   * in the file system via {@link IInternalForeignToolchainWorkingCopy#setAutoDiscoveryURI(URI)}.
   * </p>
   */
  URI getAutoDiscoveryURI( );

  /**
   * Returns an additional property of this toolchain that is specific to the kind
   * of target toolchain, not used by this interface and that is configurable by the user.
   * 
   * @param name
   *          the property name
   * @return the property value or <code>null</code> if no property exists for {@code name}
   */
  Object getAdditionalProperty( String name );

  /**
   * Returns any additional properties of this toolchain that are specific to the kind
   * of target toolchain, not used by this interface.
   * <p>
   * All modifications to this map in user interfaces should be done via a
   * {@link IForeignToolchainWorkingCopy working copy}.
   * </p>
   * 
   * @return the properties or <code>null</code> if no properties
   * are registered
   */
  Map< String, Object > getAdditionalProperties( );

}
