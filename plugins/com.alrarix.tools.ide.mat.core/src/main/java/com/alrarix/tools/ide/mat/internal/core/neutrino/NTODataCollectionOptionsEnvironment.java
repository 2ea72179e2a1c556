/*
 * Builds the environment-variable map for a launch, so that the target process starts with a
 * memory library preloaded and its options set through MALLOC_* variables.
 * updateLaunchConfiguration reads the existing map through getEnvironmentMap and copies it. It
 * then lets setMatEnvVariables add entries from an INTODataCollectionOptions, writes the map back
 * and saves the working copy. The setVariable helpers only add a variable that is absent, so a
 * value already in the launch's environment wins over the one derived from the options;
 * appendVariable instead extends an existing list. The class keeps one lazily created instance and
 * no other state.
 */
package com.alrarix.tools.ide.mat.internal.core.neutrino;

import com.alrarix.tools.ide.mat.core.collection.IDataCollectionConstants;
import com.alrarix.tools.ide.mat.core.neutrino.INTODataCollectionOptions;
import com.alrarix.tools.ide.mat.internal.core.MATDebug;

import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;

public class NTODataCollectionOptionsEnvironment
{
	/**
	 * Key of the launch attribute holding the environment map; getEnvironmentMap falls back to a
	 * second key when this one yields nothing.
	 */
	protected static final String ATTR_ENVIRONMENT_MAP = ILaunchManager.ATTR_ENVIRONMENT_VARIABLES;
	
	// From UNIX
	protected static final String LD_PRELOAD		= "LD_PRELOAD";  //$NON-NLS-1$
	
	protected static final String MALLOC_CKACCESS	= "MALLOC_CKACCESS"; //$NON-NLS-1$
	protected static final String MALLOC_CKCHAIN	= "MALLOC_CKCHAIN"; //$NON-NLS-1$
	protected static final String MALLOC_CKALLOC	= "MALLOC_CKALLOC"; //$NON-NLS-1$
	protected static final String MALLOC_ERRFILE	= "MALLOC_ERRFILE"; //$NON-NLS-1$
	protected static final String MALLOC_VERBOSE	= "MALLOC_VERBOSE"; //$NON-NLS-1$
	protected static final String MALLOC_CTHREAD	= "MALLOC_CTHREAD"; //$NON-NLS-1$
	protected static final String MALLOC_DUMP_LEAKS	= "MALLOC_DUMP_LEAKS"; //$NON-NLS-1$
	protected static final String MALLOC_TRACEMIN	= "MALLOC_TRACEMIN"; //$NON-NLS-1$
	protected static final String MALLOC_TRACEMAX	= "MALLOC_TRACEMAX"; //$NON-NLS-1$
	protected static final String MALLOC_WARN		= "MALLOC_WARN"; //$NON-NLS-1$
	protected static final String MALLOC_FATAL		= "MALLOC_FATAL"; //$NON-NLS-1$
	protected static final String MALLOC_STAT_BINS	= "MALLOC_STAT_BINS"; //$NON-NLS-1$

	/**
	 * Values written to both MALLOC_FATAL and MALLOC_WARN, picked in setMatEnvVariables from the
	 * options' error action.
	 */
	protected static final String MALLOC_ERROR_HANDLER_IGNORE	= "0"; //$NON-NLS-1$
	protected static final String MALLOC_ERROR_HANDLER_STOP		= "4"; //$NON-NLS-1$
	protected static final String MALLOC_ERROR_HANDLER_EXIT		= "2"; //$NON-NLS-1$
	/**
	 * Used by the boolean setVariable overload, so true is stored as "1" and false as "0".
	 */
	protected static final String TRUE_VALUE		= "1"; //$NON-NLS-1$
	protected static final String FALSE_VALUE		= "0"; //$NON-NLS-1$

	/**
	 * Default for MALLOC_EVENTFILE when no event file is set, and the fixed value of
	 * MALLOC_ERRFILE.
	 */
	protected static final String DEVNULL			= "/dev/null"; //$NON-NLS-1$

	
	protected static final String MALLOC_FILE		= "MALLOC_FILE"; //$NON-NLS-1$
	protected static final String MALLOC_START_TRACING		= "MALLOC_START_TRACING"; //$NON-NLS-1$
	protected static final String MALLOC_EVENTBTDEPTH		= "MALLOC_EVENTBTDEPTH"; //$NON-NLS-1$
	protected static final String MALLOC_TRACEBTDEPTH		= "MALLOC_TRACEBTDEPTH"; //$NON-NLS-1$
	protected static final String MALLOC_CKBOUNDS			= "MALLOC_CKBOUNDS"; //$NON-NLS-1$
	protected static final String MALLOC_EVENTFILE			= "MALLOC_EVENTFILE"; //$NON-NLS-1$
	
	protected static final String MALLOC_TRACE		= "MALLOC_TRACE"; //$NON-NLS-1$
	protected static final String MALLOC_BTDEPTH	= "MALLOC_BTDEPTH"; //$NON-NLS-1$
	protected static final String MALLOC_TRACEBT	= "MALLOC_TRACEBT"; //$NON-NLS-1$ // backtrace depth for alloc/free ops
	protected static final String MALLOC_FILLAREA	= "MALLOC_FILLAREA"; //$NON-NLS-1$

	protected static final String MALLOC_USE_DLADDR	= "MALLOC_USE_DLADDR"; //$NON-NLS-1$

	/**
	 * Created on the first getInstance call and reused afterwards.
	 */
	private static NTODataCollectionOptionsEnvironment instance   = null;


	public static NTODataCollectionOptionsEnvironment getInstance()
	{
		if (instance == null)
		{
			instance = new NTODataCollectionOptionsEnvironment();
		}
		
		return instance;
	}

	
	public void updateLaunchConfiguration(
		  INTODataCollectionOptions		options
		, ILaunchConfigurationWorkingCopy	launchConfig
		) throws CoreException
	{
		// A fresh map is filled from the old one rather than edited in place, so the map stored
		// through setAttribute is a new object.
		Map envMap = new HashMap();
		
		// Null when neither environment key is set on the configuration; the new map then starts
		// empty.
		Map oldEnv = getEnvironmentMap( launchConfig );
		if( oldEnv != null )
			envMap.putAll( oldEnv );

		// Runs after the copy, so setVariable sees the user's entries and leaves them unchanged.
		setMatEnvVariables( options, envMap );
		MATDebug.debugMsg( "MEM LAUNCH ENV: " + envMap.toString() ); //$NON-NLS-1$
				
		launchConfig.setAttribute( ATTR_ENVIRONMENT_MAP, envMap );			
		// Without doSave the attribute change stays only in the working copy.
		launchConfig.doSave();
	}
	
	/**
	 * Adds MALLOC_* entries derived from the options to envMap. Entries already present keep their
	 * values, except LD_PRELOAD, to which the library is appended.
	 */
	protected void setMatEnvVariables(
			  INTODataCollectionOptions	options
			, Map						envMap
	)
	{
		String lib = options.getMemoryLibrary();
		// With LD_PRELOAD already "libfoo.so", the library "librcheck.so" gives
		// "libfoo.so:librcheck.so"; if the name is already one of the colon-separated entries, the
		// value stays unchanged.
		if( lib != null )
			appendVariable( envMap, LD_PRELOAD, lib, ":", true ); //$NON-NLS-1$
		
		// No else branch: when debug output is off, MALLOC_VERBOSE is not written at all.
		if (options.isDebugOutputEnabled())
			setVariable( envMap, MALLOC_VERBOSE, true );
		
		// setVariableIfTrue writes "1" when the flag is on and leaves the variable absent when it
		// is off.
		setVariableIfTrue( envMap, MALLOC_CTHREAD, options.isControlThreadEnabled() );
		setVariableIfTrue( envMap, MALLOC_USE_DLADDR, options.useDLAddr() );

		// by default output will be redirected to /dev/null
		String eventFile = options.getEventFile();
		if( eventFile == null ) eventFile = DEVNULL;
		setVariable( envMap, MALLOC_EVENTFILE, eventFile );
		
		// The four checks, the error handler and the leak dump are written only when error
		// detection is on; otherwise none of these variables is added.
		if( options.isErrorDetectionEnabled() )
		{
			setVariableIfTrue( envMap, MALLOC_CKALLOC, options.isVerifyAllocParamEnabled() );
			setVariableIfTrue( envMap, MALLOC_CKACCESS, options.isVerifyStrParamEnabled() );
			setVariableIfTrue( envMap, MALLOC_FILLAREA, options.isBoundsCheckingEnabled() );
			setVariableIfTrue( envMap, MALLOC_CKCHAIN, options.isHeapCheckingEnabled() );

			// Any error action other than the two tested below maps to the ignore value "0".
			String errHandler = MALLOC_ERROR_HANDLER_IGNORE;
				if( options.getErrorAction() == IDataCollectionConstants.ACTION_START_DEBUGGER )
					errHandler = MALLOC_ERROR_HANDLER_STOP;
				else if( options.getErrorAction() == IDataCollectionConstants.ACTION_TERMINATE_PROCESS )
					errHandler = MALLOC_ERROR_HANDLER_EXIT;
			setVariable( envMap, MALLOC_FATAL, errHandler );
			setVariable( envMap, MALLOC_WARN, errHandler );

			// The leak dump uses the same file name as MALLOC_EVENTFILE, but it is skipped when no
			// event file is set rather than falling back to /dev/null.
			String leaksFile = options.getEventFile();
			if( leaksFile != null && options.isDumpLeaksOnExitEnabled() )
				setVariable( envMap, MALLOC_DUMP_LEAKS, leaksFile );
		}
			
		int errorBTdepth = options.getErrorBacktraceDepth();
		// Zero or a negative depth leaves MALLOC_BTDEPTH unset; the int overload stores the
		// decimal string, so 5 becomes "5".
		if( errorBTdepth > 0 )
			setVariable( envMap, MALLOC_BTDEPTH, errorBTdepth );
		
		// Trace file, size limits and allocation backtrace depth are considered only with tracing
		// on; each is skipped when null, empty or not positive.
		if( options.isTracingEnabled() )
		{
			String traceFile = options.getTraceFile();
			if( traceFile != null && traceFile.length()>0 )
				setVariable( envMap, MALLOC_TRACE, traceFile );
	        
			int traceMax = options.getMaxAllocationTracingSize();
			if( traceMax > 0 )
				setVariable( envMap, MALLOC_TRACEMAX, traceMax );

			int traceMin = options.getMinAllocationTracingSize();
			if( traceMin > 0 )
				setVariable( envMap, MALLOC_TRACEMIN, traceMin );
			
			int allocBTdepth = options.getAllocationBacktraceDepth();
			if( allocBTdepth> 0 )
				setVariable( envMap, MALLOC_TRACEBT, allocBTdepth );
		}

		// Written outside every condition, so MALLOC_ERRFILE is /dev/null unless the environment
		// already names a file.
		setVariable( envMap, MALLOC_ERRFILE, DEVNULL );

		if( options.isSnapshotEnabled() )
		{
			int[] bins = options.getBinsCounters();
			// Bins {10, 20, 100} yield "10,20,100"; a null or empty array leaves MALLOC_STAT_BINS
			// unset.
			if( bins != null && bins.length > 0 )
			{
				StringBuffer sb = new StringBuffer();
				for( int i=0; i<bins.length; i++ )
				{
					if( i != 0 ) sb.append( ',' );
					sb.append( bins[i] );
				}
				
				setVariable( envMap, MALLOC_STAT_BINS, sb.toString() );
			}
		}
	}
	
	/**
	 * Tries the standard launch key first and the second key only if that lookup fails or returns
	 * null. A CoreException from either lookup is swallowed, and the result is null when neither
	 * key holds a map.
	 */
	public static Map getEnvironmentMap( ILaunchConfiguration config )
	{
		Map env = null;
	    
	    try
	    {
	        env = config.getAttribute( ATTR_ENVIRONMENT_MAP, (Map) null );
	    } catch( CoreException e )
	    {
	    }
	    
	    if( env == null )
	    {
		    try
		    {
		        env = config.getAttribute( "org.eclipse.cdt.launch.ENVIRONMENT_MAP", (Map) null ); //$NON-NLS-1$
		    } catch( CoreException e )
		    {
		    }		    		    	    	
	    }
	    
	    return env;
	}
	
	
	
	/**
	 * Sets variable to value when it is absent. Otherwise it appends separator and value, unless
	 * checkExists is set and value equals one of the existing tokens. StringTokenizer treats each
	 * character of separator as a delimiter and skips empty tokens, so "a::b" splits into "a" and
	 * "b".
	 */
	static void appendVariable(
		  Map map
		, String variable
		, String value
		, String separator
		, boolean checkExists
		)
	{
		String currentValue = (String)map.get( variable );
		if( currentValue == null )
		{
			map.put( variable, value );
		} else
		{
			// Check if the value already exists
			if( checkExists )
			{
				StringTokenizer tokens = new StringTokenizer( currentValue, separator );
				while( tokens.hasMoreTokens() )
				{
					String token = tokens.nextToken();
					if( token.equals( value ) )
					{
						return;
					}
				}
			}
			map.put( variable, currentValue + separator + value );
		}
	}
	
	/**
	 * Adds the entry only when the variable is absent, so a value already in the map is never
	 * replaced; the int and boolean overloads below follow the same rule.
	 */
	static void setVariable(
		  Map map
		, String variable
		, String value
		)
	{
		String currentValue = (String)map.get( variable );
		if( currentValue == null )
		{			
			map.put( variable, value );			
		}
	}

	static void setVariable(
			  Map map
			, String variable
			, int value
			)
		{
			String currentValue = (String)map.get( variable );
			if( currentValue == null )
			{			
				map.put( variable, Integer.toString( value ) );			
			}
		}

    static void setVariable(
	  Map map
	, String variable
	, boolean value
	)
	{
		String currentValue = (String)map.get( variable );
		if( currentValue == null )
		{			
			map.put( variable, value ? TRUE_VALUE : FALSE_VALUE);			
		}
	}
   
	/**
	 * Only a true value is written, as "1"; false adds nothing, whereas setVariable would write
	 * "0".
	 */
	static void setVariableIfTrue(
		  Map map
		, String variable
		, boolean value
		)
	{
		if( value )			
		{			
			setVariable( map, variable, value );			
		}
	}
}
