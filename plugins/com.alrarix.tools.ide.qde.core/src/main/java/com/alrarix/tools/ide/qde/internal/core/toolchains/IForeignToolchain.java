package com.alrarix.tools.ide.qde.internal.core.toolchains;

import com.google.common.base.Predicate;
import com.google.common.collect.Ordering;
import com.alrarix.tools.ide.utils.target.TargetCPU;
import com.alrarix.tools.ide.utils.target.TargetOS;
import com.alrarix.tools.utils.IEnumerator;

import java.util.Collection;
import java.util.Map;

import org.eclipse.cdt.core.model.IBinary;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/*******************************************************************************
 * A interface to a foreign toolchain, encapsulating information about GCC and QCC toolchain
 * locations and capabilities
 * 
 * Clients may implement this class or use {@link Registry} to discover instances available
 * in the current configuration.
 */
public interface IForeignToolchain extends IEnumerator< IForeignToolchain > {

  /** 'null' implementation of an {@link IForeignToolchain} */
  public static final IForeignToolchain NULL = new ForeignToolchain( "<null>", "<null>",
                                                                     ToolchainKind.QCC, Version.ZERO, TargetOS.NULL,
                                                                     TargetCPU.NULL, Path.EMPTY, "", "", true, null, null ); //$NON-NLS-1$ //$NON-NLS-2$

  /**
   * Returns the unique name of this toolchain.
   * 
   * @return the name of this toolchain, may be <code>null</code>
   */
  String getName( );

  /**
   * Returns the unique ID of this toolchain.
   * 
   * @return the ID of this toolchain, must not be <code>null</code>
   */
  String getID( );

  /**
   * Returns the kind (QNX or GNU) of this toolchain.
   * 
   * @return the kind of this toolchain, may be <code>null</code>
   */
  ToolchainKind getKind( );

  /**
   * Returns the version of this toolchain.
   */
  Version getVersion( );

  /**
   * Determines whether this is a QCC toolchain.
   * 
   * @return <code>true</code> if this is a QCC toolchain, <code>false</code> otherwise
   */
  boolean isQCC( );

  /**
   * Returns the target operating system of this toolchain.
   * 
   * @return the target OS of this toolchain, may be <code>null</code>
   */
  TargetOS getTargetOS( );

  /**
   * Returns the target processor of this toolchain.
   * 
   * @return the target CPU of this toolchain, may be <code>null</code>
   */
  TargetCPU getTargetCPU( );

  /**
   * Determines whether this toolchain is the default for its target platform.
   * 
   * @return <code>true</code> if this is the default toolchain for its target
   *         operating system and CPU, <code>false</code> otherwise
   */
  boolean isDefaultForTargetPlatform( );

  /**
   * Returns the path to the base directory of this toolchain. All tools are located within in
   * this directory.
   * 
   * @return the base directory of this toolchain, may be <code>null</code>
   */
  IPath getBinDirectory( );

  /**
   * Returns the prefix used by all tools.
   * 
   * @return the tool prefix, must not be <code>null</code>
   */
  String getToolPrefix( );

  /**
   * Returns the suffix of the drivers of this toolchain, i.e. the suffix of the compiler and
   * linker.
   * 
   * @return the tool suffix, must not be <code>null</code>
   */
  String getDriverSuffix( );

  /**
   * Returns the name of the QNX environment variable to set when building with this toolchain.
   * 
   *  @return the name of the tool prefix variable, must not be <code>null</code>
   */
  String getToolPrefixEnvironmentVariableName( );

  /**
   * Returns the name of the QNX environment variable to set when building with this toolchain.
   * 
   * @return the name of the driver suffix variable, must not be <code>null</code>
   */
  String getDriverSuffixEnvironmentVariableName( );

  /**
   * Return the name (not path) of the C compiler of this toolchain, e.g. gcc.
   *
   * @return the name of the C compiler, must not be <code>null</code>
   */
  String getCCompiler( );

  /**
   * Return the name (not path) of the C++ compiler of this toolchain, e.g. g++.
   *
   * @return the name of the C++ compiler, must not be <code>null</code>
   */
  String getCPPCompiler( );

  /**
   * Return the name (not path) of the assembler of this toolchain, e.g. as.
   *
   * @return the name of the assembler, must not be <code>null</code>
   */
  String getAssembler( );

  /**
   * Return the name (not path) of the archiver of this toolchain, e.g. ar.
   *
   * @return the name of the archiver, must not be <code>null</code>
   */
  String getArchiver( );

  /**
   * Return the name (not path) of the linker of this toolchain, e.g. gcc.
   *
   * @return the name of the linker, must not be <code>null</code>
   */
  String getLinker( );

  /**
   * Return the name (not path) of the debugger of this toolchain, e.g. gdb.
   *
   * @return the name of the debugger, must not be <code>null</code>
   */
  String getDebugger( );

  /**
   * Return the name (not path) of the specified tool of this toolchain.
   * The name is composed of prefix, tool name and suffix.
   *
   * @param tool the tool id
   * @return the name of the specified tool
   */
  String getToolName( ToolKind tool );

  /**
   * Return the full path of the specified tool of this toolchain.
   * 
   * The full path is composed of the {@link #getBinDirectory()}, the prefix,
   * tool name and suffix.
   *
   * @param tool the tool id
   * @return the full path of the specified tool, must not be <code>null</code>
   */
  IPath getToolPath( ToolKind tool );

  /**
   * Checks if the given tool exists in this toolchain.
   *
   * @param tool the tool id
   * @return <code>true</code> if the tool exists
   */
  boolean toolExists( ToolKind tool );

  /**
   * Tells whether this toolchain was created automatically
   * (see {@link IForeignToolchainWorkingCopy#setAutoConfigured(boolean)}).
   * <p>
   * Auto-configured toolchains may overwrite user toolchains as long as their fields don't match
   * the working copy, i.e. they wont overwrite custom toolchains.
   * </p>
   * 
   * @return <code>true</code> if this toolchain was created automatically
   */
  boolean isAutoConfigured( );

  /**
   * Returns a working copy for modifying this toolchain. The result is always identical to the
   * original toolchain.
   * 
   * @return a fresh working copy
   */
  IForeignToolchainWorkingCopy createWorkingCopy( );

  /**
   * When this is true, GCCCapabilities.getInstance casts the toolchain to
   * IInternalForeignToolchainWorkingCopy. Any implementation returning true must therefore
   * implement that interface.
   */
  boolean isWorkingCopy( );
  
  // ----------------------------------------- Toolchain Registry ---------------------------------
  
  /**
   * A 'global' registry component for {@link IForeignToolchain toolchains} and related operations.
   * <p>
   * The registry provides information from all available toolchain providers,
   * {@link ForeignToolchainManager} provides access to user manageable state.
   * </p>
   * @see ForeignToolchainManager
   */
  public interface Registry
  {
    /**
     * A single ForeignToolchainManager shared by every caller, created when the Registry interface
     * is first initialized. The registry view and the user-manageable state are served by this one
     * object.
     */
    Registry INSTANCE = new ForeignToolchainManager( );
    
    // toolchain states
    
    /**
     * Get all known toolchains.
     * 
     * @return all toolchains, never <code>null</code>
     */
    Collection< IForeignToolchain > getToolchains( );
    
    /**
     * Get all toolchains of a certain kind.
     * 
     * @param kind
     *          a toolchain kind
     * @return all toolchains of the given kind
     */
    Collection< IForeignToolchain > getToolchains( ToolchainKind kind );

    /**
     * Get the toolchain instance with the given name.
     *
     * @param name
     *          the toolchain name
     * @return the toolchain with the given name or <code>null</code> if not found
     */
    IForeignToolchain getToolchain( String name );
    
    /**
     * Returns the default toolchain for a target system.
     *
     * @param targetOS
     *          the OS of the target
     * @param targetCPU the CPU of the target
     * @return the default toolchain for the specified target OS and CPU, may be <code>null</code>
     */
    IForeignToolchain getDefaultForTargetPlatform( TargetOS targetOS, TargetCPU targetCPU );
    
    // listener support
    
    /**
     * Adds an IForeignToolchainListener.
     *
     * @param listener
     *          the listener
     */
    void addToolchainListener( IForeignToolchainListener listener );

    /**
     * Removes an IForeignToolchainListener.
     *
     * @param listener
     *          the listener
     */
    void removeToolchainListener( IForeignToolchainListener listener );

    
    // retrieval API
    
    /**
     * Finds the first toolchain that matches the given query parameters
     *
     * @param kind
     *          - the toolchain kind, null value is any kind
     * @param targetOs
     *          - the target ToolchainKind, null value is any Toolchain
     * @param targetCPU
     *          - the target TargetCPU, null value is any Toolchain
     * @return the first matching toolchain, null if no match
     */
    IForeignToolchain findFirst( ToolchainKind kind, TargetOS targetOs, TargetCPU targetCPU );
    
    /**
     * Find a toolchain for the given binary file.
     * 
     * @param binary
     *        a binary file to search a toolchain for
     * @param libPaths 
     * @return the first matching toolchain, null if no match
     */
    IForeignToolchain findFirst( IBinary binary, IPath libPaths );
    
    /**
     * Find the first toolchain matching the given parameters.
     * 
     * @param parameter
     *          the search criteria
     * @return the first matching toolchain
     */
    IForeignToolchain findFirst( QueryParameter parameter );

    /**
     * Find all toolchains matching the given parameters.
     * 
     * @param parameter
     *          the search criteria
     * @return all matching toolchains, may be empty but never <code>null</code>
     */
    Iterable< ? extends IForeignToolchain > findAll( QueryParameter parameter );
    
    /**
     * Create a query parameter object passed to all {@link QueryHandler}s for the given parameters.
     * 
     * @param kind
     *          - the toolchain kind, null value is any kind
     * @param targetOs
     *          - the target ToolchainKind, null value is any Toolchain
     * @param targetCPU
     *          - the target TargetCPU, null value is any Toolchain
     * 
     * @return the resulting parameters or <code>null</code> if the parameters are invalid
     */
    QueryParameter query( ToolchainKind kind, TargetOS targetOs, TargetCPU targetCPU );
    
    /**
     * Create a query parameter object passed to all {@link QueryHandler}s.
     * 
     * @param scope
     *          the queried is restricted to the given scope, must not empty.
     * @param kind
     *          - the toolchain kind, null value is not restricted
     * @param targetOs
     *          - the target ToolchainKind, null value is not restricted
     * @param targetCPU
     *          - the target TargetCPU, null value is not restricted
     * 
     * @return the resulting parameters or <code>null</code> if the parameters are invalid
     */
    QueryParameter query
    ( Iterable< ? extends IForeignToolchain > scope,
      ToolchainKind kind, TargetOS targetOs, TargetCPU targetCPU );
    
    /**
     * Create a query parameter object for the given binary file.
     * 
     * @param binary
     *          binary file to search a toolchain for
     * @param libPaths 
     * @return the resulting parameters or <code>null</code> if the parameters are invalid
     */
    QueryParameter query( IBinary binary, IPath libPaths );
    
    /**
     * Create a query parameter object for the given binary file.
     * 
     * @param scope
     *          the queried is restricted to the given scope, must not empty.
     * @param binary
     *          binary file to search a toolchain for
     * @param libPaths 
     * @return the resulting parameters or <code>null</code> if the parameters are invalid
     */
    QueryParameter query
    ( Iterable< ? extends IForeignToolchain > scope, IBinary binary, IPath libPaths );
    
    // extensions
    
    /**
     * Add a QueryHandler for custom query support.
     * 
     * @param handler
     *            a query handler
     */
    void addQueryHandler( QueryHandler handler );

    /**
     * Remove a QueryHandler for custom query support.
     * 
     * @param handler
     *            a query handler
     */
    void removeQueryHandler( QueryHandler handler );

    /**
     * A custom extension for advanced retrieval operations.
     */
    public interface QueryHandler
    {
      /**
       * Checks whether this handler is able to process the given parameters.
       * 
       * @param parameters
       *          the query parameters
       * @return a positive number if this handler is capable of processing these parameters,
       *         <code>0</code> or a negative number if otherwise
       */
      int canHandle( QueryParameter parameters );

      /**
       * Returns a predicate for the given parameters. The handler is only invoked if {@link #canHandle(QueryParameter)}
       * returns a positive number.
       * <p>
       * A <code>null</code> value or {@link Predicates#alwaysTrue()} matches all toolchains,
       * {@link Predicates#alwaysFalse()} is an unsatisfiable predicate.
       * </p>
       * 
       * @param parameter
       *          the query parameters
       * @return a predicate for toolchain matching, or a neutral predicate, must not be <code>null</code>
       * 
       * @see #canHandle(QueryParameter)
       */
      Predicate< ? super IForeignToolchain > getPredicate( QueryParameter parameter );

      /**
       * The ordering on toolchains for the given query parameters. The handler is only invoked if {@link #canHandle(QueryParameter)}
       * returns a positive number.
       * 
       * @param parameter
       *          the query parameters
       * @return a comparator for ordering toolchains according to the given criteria.
       *         A <code>null</code> return value means natural ordering.
       * 
       * @see #canHandle(QueryParameter)
       */
      Ordering< ? super IForeignToolchain > getPrecedence( QueryParameter parameter );
      
    }
    
    /**
     * Wrapper for query parameters.
     */
    public interface QueryParameter
    {
      /**
       * The toolchains the query is restricted to. The query factories accept an Iterable of any
       * toolchain subtype, but this view is typed as plain IForeignToolchain.
       */
      Iterable< IForeignToolchain > getScope( );
      /**
       * Criteria are keyed by class, so a query holds at most one value per criterion type. In
       * getCriterion the caller chooses T, so nothing checks at compile time that the stored value
       * has that type.
       */
      Map< Class< ? >, ? > getCriteria( );
      <T> T getCriterion( Class< ? super T > criterionType );
    }
  } // Registry
}
