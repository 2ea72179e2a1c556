package com.alrarix.tools.ide.qde.internal.core.toolchains;

import java.net.URI;

import org.eclipse.core.runtime.IStatus;

/**
 * The internal interface of a toolchain working copy for the ForeignToolchainManager.
 * <p>
 * This interface is only visible to the foreign toolchain management.
 * </p>
 * 
 * @see ForeignToolchainManager
 * 
 * @see ForeignToolchain
 */
public interface IInternalForeignToolchainWorkingCopy extends IForeignToolchainWorkingCopy,
                                                              IInternalForeignToolchain {

  /*
   * Additional setters, inherits interfaces for more general operations.
   */

  /**
   * Sets the URI of the toolchain directory for which this toolchain was created.
   * 
   * @param uri
   *          the toolchain directory URI
   */
  void setAutoDiscoveryURI( URI uri );
  
  /**
   * Sets the status of the last <em>auto-configuration</em>, typically auto-discovery, 
   * of this toolchain.
   * 
   * @param status
   *          the status of the last auto-configuration, auto-discovery. Use 
   *          {@link org.eclipse.core.runtime.Status#OK_STATUS} to indicate successful operation,
   *          {@link #setAutoConfigured(boolean)} indicates whether this toolchain is 
   *          configured automatically (e.g. as part of an auto-discovery
   *          operation).
   *          
   * @see IInternalForeignToolchain#isAutoDiscovered()
   */
  void setAutoConfigurationStatus( IStatus status );

  /**
   * Sets an additional property on this toolchain that is specific to the kind
   * of target toolchain, not used by this interface and that is configurable by the user.
   * 
   * @param name
   *          the property name
   * @param value
   *          the new property value
   */
  void setAdditionalProperty( String name, Object value );

}
