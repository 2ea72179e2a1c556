package com.alrarix.tools.ide.qde.internal.core.toolchains;

import com.alrarix.tools.ide.utils.target.TargetCPU;
import com.alrarix.tools.ide.utils.target.TargetOS;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;

/**
 * A modifiable copy of a toolchain configuration.
 * 
 * @see IForeignToolchain
 * 
 * @see ForeignToolchainManager
 */
public interface IForeignToolchainWorkingCopy extends IForeignToolchain {

  // ---------------------------------------------------------------------------
  // Setters for toolchain values

  void setName( String name );

  /**
   * GCCCapabilities.getInstance rejects any toolchain whose kind is not GCC, so capabilities are
   * reachable only while the kind is GCC.
   */
  void setKind( ToolchainKind kind );

  void setVersion( Version version );

  /**
   * Target OS and CPU together select the platform to which isDefaultForTargetPlatform and
   * Registry.getDefaultForTargetPlatform refer.
   */
  void setTargetOS( TargetOS targetOS );

  void setTargetCPU( TargetCPU targetCPU );

  /**
   * Base of getToolPath, which appends the prefix, tool name and suffix to this directory.
   */
  void setBinDirectory( IPath binDirectory );

  /**
   * Placed before the tool name in getToolName. Its environment variable is named by
   * getToolPrefixEnvironmentVariableName.
   */
  void setToolPrefix( String toolPrefix );

  /**
   * Placed after the compiler and linker names. Its environment variable is named by
   * getDriverSuffixEnvironmentVariableName.
   */
  void setDriverSuffix( String driverSuffix );

  /**
   * Sets whether this toolchain is configured automatically.
   * 
   * @param enabled
   *          whether this toolchain is configured automatically
   */
  void setAutoConfigured( boolean enabled );

  // ---------------------------------------------------------------------------

  /**
   * Returns the toolchain for this working copy.
   * 
   * @return the original toolchain
   */
  IForeignToolchain getToolchain( );

  /**
   * Returns whether this working copy is derived from an existing toolchain.
   * 
   * @return <code>true</code> if this working copy is derived from an existing toolchain
   */
  boolean exists( );

  /**
   * Removed the original toolchain and performs no action if this toolchain does not exist.
   * 
   * @throws CoreException
   *           if the toolchain could not be removed
   */
  void delete( ) throws CoreException;

  /**
   * Saves any changed made to this working copy.
   * 
   * @throws CoreException
   *           if this working copy could not be saved
   */
  void save( ) throws CoreException;

  /**
   * Is there any modification in this toolchain?
   * 
   * @return <code>true</code> if there are any changes
   */
  boolean isDirty( );

  /**
   * Overwrites all variable properties of this toolchain from the given
   * toolchain, preserving identity (e.g. {@link IForeignToolchain#isDefaultForTargetPlatform()})
   * and configuration (e.g. {@link IForeignToolchain#isAutoConfigured()}).
   * 
   * @param toolchain
   *          the toolchain from which to copy data
   */
  public void copy( IForeignToolchain toolchain );

  /**
   * Gets the status of <em>ToolchainAutoConfiguration</em>, typically the result
   * of the last auto-discovery of the toolchain.
   * 
   * @return the status, or <code>null</code> if this toolchain was never auto-discovered
   */
  IStatus getAutoConfigurationStatus( );

}
