/*
 * Holds GCC-specific toolchain settings (a list of disabled library names, a sysroot and a
 * target), kept on a toolchain as an additional property under the "capabilities" key. getInstance
 * looks that object up on the toolchain and creates an empty one when none is stored, attaching it
 * only if the toolchain is a working copy; the static setValue and setEnabled edit that attached
 * object. Queries go through GCCCapKind, whose value type is checked first, so a boolean
 * capability can't be read as a string or the reverse. loadProperties and saveProperties move the
 * three settings between a property store and the additional-properties map, with disabled
 * libraries kept as one comma-separated string.
 */
package com.alrarix.tools.ide.qde.internal.core.toolchains;

import com.google.common.base.Joiner;
import com.google.common.base.Objects;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class GCCCapabilities
{
  public static enum GCCCapKind
  {
    NULL( GCCCapTypeKind.NULL ),
    LIBRARY( GCCCapTypeKind.BOOLEAN ),
    SYSROOT( GCCCapTypeKind.STRING ),
    TARGET( GCCCapTypeKind.STRING );
    
    private final GCCCapTypeKind type;
    
    GCCCapKind( GCCCapTypeKind type )
    {
      this.type = type;
    };
    
    public GCCCapTypeKind type( )
    { return type; };
    
    public static GCCCapKind get( String name )
    {
      // Upper-casing makes the match case-insensitive, so "sysroot" gives SYSROOT; Enum.valueOf
      // throws IllegalArgumentException for a name with no matching constant.
      GCCCapKind result = GCCCapKind.valueOf( name.toUpperCase( ) );
      return ( result == null ) ? NULL : result;
    };
  };
  
  public static enum GCCCapTypeKind
  {
    NULL,
    BOOLEAN,
    STRING;
  };
  
  private static final String DISABLED_LIBS = "disabledLibs"; //$NON-NLS-1$
  private static final String SYSROOT = "sysroot"; //$NON-NLS-1$
  private static final String TARGET = "target"; //$NON-NLS-1$

  private static final String CAPABILITIES = "capabilities"; //$NON-NLS-1$
  
  private List< String > disabledLibs;
  private String sysroot;
  private String target;
  
  private GCCCapabilities( )
  { };
  
  public static GCCCapabilities getInstance( IForeignToolchain toolchain )
  {
    if( toolchain.getKind( ) != ToolchainKind.GCC )
      throw new IllegalArgumentException( "not a gcc toolchain" ); //$NON-NLS-1$
    
    // The cast requires the toolchain to implement the internal interface; any other
    // implementation fails here with ClassCastException.
    GCCCapabilities result = ( GCCCapabilities )
      ( (IInternalForeignToolchain) toolchain ).getAdditionalProperty( CAPABILITIES );
    if( result == null )
    {
      result = new GCCCapabilities( );
      // A new instance is attached only to a working copy, so for a plain toolchain each call
      // returns a fresh default and changes made to it are not kept.
      if( toolchain.isWorkingCopy( ) )
      {
        ( (IInternalForeignToolchainWorkingCopy) toolchain )
        .setAdditionalProperty( CAPABILITIES, result );
      }
    }

    return result;
  };
  
	/**
	 * For LIBRARY the version argument is the library name: with disabledLibs ["mudflap"],
	 * isEnabled(LIBRARY, "mudflap") is false and any other name gives true.
	 */
	public boolean isEnabled( GCCCapKind capability, String version )
	{
	  // checkCapType rejects NULL, SYSROOT and TARGET before the switch, so LIBRARY is the only
	  // case that reaches it.
	  checkCapType( capability, GCCCapTypeKind.BOOLEAN );
		boolean result = false;

		switch( capability )
		{
		case LIBRARY:
		  result = !getDisabledLibs( ).contains( version );
		  break;
		};
		
		return result;
	};
	
	private static void checkCapType( GCCCapKind capability, GCCCapTypeKind expectedType )
  {
    if( capability.type( ) != expectedType )
      throw new IllegalArgumentException
        ( "capability is not a " + expectedType.name( ).toLowerCase( ) + " value" ); //$NON-NLS-1$ //$NON-NLS-2$
  }
	
  /**
   * The version argument is not used; both string capabilities return the getter result, which is
   * "" rather than null when unset.
   */
  public String getValue( GCCCapKind capability, String version )
  {
    checkCapType( capability, GCCCapTypeKind.STRING );
    String result = null;

    switch( capability )
    {
    case SYSROOT:
      result = getSysroot( );
      break;
    case TARGET:
      result = getTarget( );
      break;
    };
    
    return result;
  };
	
  public boolean isEnabled( String capability, String version )
  {
    return isEnabled( GCCCapKind.get( capability ), version );
  }
  public String getValue( String capability, String version )
  {
    return getValue( GCCCapKind.get( capability ), version );
  }
	
	/**
	 * Null fields are reported as an empty list or empty string, so callers and save never see
	 * null.
	 */
	public List< String > getDisabledLibs( )
	{ return ( disabledLibs == null ) ? Collections.< String >emptyList( ) : disabledLibs; };
	
	public String getSysroot( )
	{ return ( sysroot == null ) ? "" : sysroot; }; //$NON-NLS-1$
	
	public String getTarget( )
	{ return ( target == null ) ? "" : target; }; //$NON-NLS-1$
	
	public boolean isMudflapEnabled( )
  { return !getDisabledLibs( ).contains( "mudflap" ); }; //$NON-NLS-1$
	
	void setDisabledLibs( Iterable< String > disabledLibs )
	{
	  // Copying into a new list and wrapping it unmodifiable means later changes to the caller's
	  // iterable do not alter the stored list.
	  List< String > libs = new ArrayList< String >( 3 );
	  for( String next : disabledLibs )
	    libs.add( next );
	  
		this.disabledLibs = Collections.unmodifiableList( libs );
	};
	
	void setSysroot( String sysroot )
	{ this.sysroot = sysroot; };
	
	void setTarget( String target )
	{ this.target = target; };
	
  public static void setValue
   ( IForeignToolchainWorkingCopy toolchain, GCCCapKind capability, String version, String value )
  {
    checkCapType( capability, GCCCapTypeKind.STRING );

    switch( capability )
    {
    case SYSROOT:
      getInstance( toolchain ).setSysroot( value );
      break;
    case TARGET:
      getInstance( toolchain ).setTarget( value );
      break;
    };
  };
  
  public static void setEnabled
   ( IForeignToolchainWorkingCopy toolchain, GCCCapKind capability, String version, boolean enabled )
  {
    checkCapType( capability, GCCCapTypeKind.BOOLEAN );

    switch( capability )
    {
    case LIBRARY:
      // the stored list is unmodifiable (or absent), so edit a copy and store it back
      GCCCapabilities capabilities = getInstance( toolchain );
      Collection< String > disabledLibs = new ArrayList< String >( capabilities.getDisabledLibs( ) );
      // Adding only when absent keeps the list free of duplicates, and removing when enabled drops
      // one occurrence.
      if( enabled )
        disabledLibs.remove( version );
      else if( !disabledLibs.contains( version ) )
        disabledLibs.add( version );
      capabilities.setDisabledLibs( disabledLibs );
      break;
    };
  };
	
  /**
   * A fresh object is built per load and replaces whatever was stored under the key in the map.
   */
  static void loadProperties( Map< String, Object > additionalProperties,
                              ForeignToolchainManager.IToolchainProperties store )
  {
    GCCCapabilities capabilities = new GCCCapabilities( );
    capabilities.load( store );
    additionalProperties.put( CAPABILITIES, capabilities );
  }
  
  private void load( ForeignToolchainManager.IToolchainProperties store )
  {
    String disabledLibs = store.getProperty( DISABLED_LIBS );
    if( disabledLibs != null )
      setDisabledLibs( Arrays.asList( disabledLibs.split("\\s*,\\s*") ) ); //$NON-NLS-1$
    setSysroot( store.getProperty( SYSROOT ) );
    setTarget( store.getProperty( TARGET ) );
  }
  
  static void saveProperties( Map< String, Object > additionalProperties,
                              ForeignToolchainManager.IToolchainProperties store )
  {
    GCCCapabilities capabilities = ( GCCCapabilities ) additionalProperties.get( CAPABILITIES );
    if( capabilities != null )
      capabilities.save( store );
  }
  
  private void save( ForeignToolchainManager.IToolchainProperties store )
  {
    StringBuilder buf = new StringBuilder( );
    Joiner.on(",").appendTo( buf, getDisabledLibs( ) ); //$NON-NLS-1$
    // An empty list is written as null rather than an empty string, while sysroot and target are
    // written as "" when unset.
    store.setProperty( DISABLED_LIBS, ( buf.length( ) > 0 ) ? buf.toString( ) : null );
    store.setProperty( SYSROOT, getSysroot( ) );
    store.setProperty( TARGET, getTarget( ) );
  };
  
  /**
   * Raw fields are used here, so a null sysroot and an empty one make objects unequal even though
   * their getters return the same value.
   */
  @Override
  public int hashCode( )
  { return Objects.hashCode( sysroot, target, disabledLibs ); };
  
  @Override
  public boolean equals( Object obj )
  {
    if( this == obj )
      return true;
    if( obj == null )
      return false;
    // Comparing exact classes makes a subclass instance never equal to a GCCCapabilities.
    if( getClass( ) != obj.getClass( ) )
      return false;
    GCCCapabilities other = (GCCCapabilities) obj;
    if( Objects.equal(sysroot, other.sysroot)
     && Objects.equal(target, other.target)
     && Objects.equal(disabledLibs, other.disabledLibs) )
    {
      return true;
    }
    else
    {
      return false;
    }
  };
  
}
