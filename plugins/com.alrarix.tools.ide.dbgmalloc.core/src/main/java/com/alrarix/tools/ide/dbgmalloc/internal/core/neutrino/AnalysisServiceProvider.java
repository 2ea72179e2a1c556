package com.alrarix.tools.ide.dbgmalloc.internal.core.neutrino;

import com.alrarix.tools.ide.dbgmalloc.core.model.IAnalysisSession;
import com.alrarix.tools.ide.dbgmalloc.core.service.AnalysisServiceException;
import com.alrarix.tools.ide.dbgmalloc.core.service.IAnalysisCollectionOptions;
import com.alrarix.tools.ide.dbgmalloc.core.service.IAnalysisCollectionSession;
import com.alrarix.tools.ide.dbgmalloc.core.service.IAnalysisServiceProvider;
import com.alrarix.tools.ide.dbgmalloc.internal.core.util.Util;
import com.alrarix.tools.ide.qde.debug.core.IQNXProcess;
import com.alrarix.tools.utils.target.IQConnDescriptor;

import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;

/**
 * Memory analysis service provider for Neutrino target.
 *
 */
public class AnalysisServiceProvider implements IAnalysisServiceProvider {

    /**
     * The variables below that take their value from the options are written with overwrite true,
     * so a later save replaces the value an earlier save left in the launch environment. The flags
     * set only when true are removed again when false; verbose init is written with overwrite false.
     */
    private static final String LD_PRELOAD = "LD_PRELOAD"; //$NON-NLS-1$

    private static final String MALLOC_CKACCESS = "MALLOC_CKACCESS"; //$NON-NLS-1$
    private static final String MALLOC_EVENTFILE = "MALLOC_EVENTFILE"; //$NON-NLS-1$
    private static final String MALLOC_TRACE = "MALLOC_TRACE"; //$NON-NLS-1$
    private static final String MALLOC_BTDEPTH = "MALLOC_BTDEPTH"; //$NON-NLS-1$
    private static final String MALLOC_TRACEBT = "MALLOC_TRACEBT"; //$NON-NLS-1$
    private static final String MALLOC_FILLAREA = "MALLOC_FILLAREA"; //$NON-NLS-1$
    private static final String MALLOC_CKCHAIN = "MALLOC_CKCHAIN"; //$NON-NLS-1$
    private static final String MALLOC_ERRFILE = "MALLOC_ERRFILE"; //$NON-NLS-1$
    private static final String MALLOC_INITVERBOSE = "MALLOC_INITVERBOSE"; //$NON-NLS-1$
    private static final String MALLOC_CTHREAD = "MALLOC_CTHREAD"; //$NON-NLS-1$
    private static final String MALLOC_DUMP_LEAKS = "MALLOC_DUMP_LEAKS"; //$NON-NLS-1$
    private static final String MALLOC_WARN = "MALLOC_WARN"; //$NON-NLS-1$
    private static final String MALLOC_FATAL = "MALLOC_FATAL"; //$NON-NLS-1$

    /**
     * Values written to both MALLOC_FATAL and MALLOC_WARN; any error action other than 1 or 2 maps
     * to the ignore value.
     */
    private static final String MALLOC_ERROR_HANDLER_IGNORE = "0"; //$NON-NLS-1$
    private static final String MALLOC_ERROR_HANDLER_STOP = "4"; //$NON-NLS-1$
    private static final String MALLOC_ERROR_HANDLER_EXIT = "2"; //$NON-NLS-1$
    
    private static final String TRUE_VALUE = "1"; //$NON-NLS-1$
    private static final String FALSE_VALUE = "0"; //$NON-NLS-1$
    private static final String DEVNULL = "/dev/null"; //$NON-NLS-1$
    /**
     * Launch configuration attribute holding the environment map that is read, extended and saved
     * back.
     */
    private static final String ATTR_ENVIRONMENT_MAP = 
        "org.eclipse.cdt.launch.ENVIRONMENT_MAP"; //$NON-NLS-1$
    
    /* (non-Javadoc)
     * @see com.alrarix.tools.ide.dbgmalloc.core.service.IAnalysisServiceProvider#createCollectionSession(java.lang.String, com.alrarix.tools.ide.dbgmalloc.core.service.IAnalysisCollectionOptions, com.alrarix.tools.ide.qde.debug.core.IQNXProcess, com.alrarix.tools.ide.dbgmalloc.core.model.IAnalysisSession)
     */
    public IAnalysisCollectionSession createCollectionSession(
            String recordingName,
            IAnalysisCollectionOptions options, IQNXProcess process, IAnalysisSession analysisSession) 
    throws AnalysisServiceException {
        return new AnalysisCollectionSession( recordingName, options, process, analysisSession );
    }

    /* (non-Javadoc)
     * @see com.alrarix.tools.ide.dbgmalloc.core.service.IAnalysisServiceProvider#createCollectionSession(
        java.lang.String, 
        com.alrarix.tools.ide.dbgmalloc.core.service.IAnalysisCollectionOptions,
        org.eclipse.debug.core.ILaunch, 
        com.alrarix.tools.utils.target.IQConnDescriptor, 
        int,
        com.alrarix.tools.ide.dbgmalloc.core.model.IAnalysisSession)
     */
    public IAnalysisCollectionSession createCollectionSession(
            String recordingName,
            IAnalysisCollectionOptions options,
            ILaunch launch,
            IQConnDescriptor qcd,
            int pid,
            IAnalysisSession analysisSession) 
    throws AnalysisServiceException {
        return new AnalysisCollectionSession( recordingName, options, launch, qcd, pid , analysisSession);
    }

    /* (non-Javadoc)
     * @see com.alrarix.tools.ide.dbgmalloc.core.service.IAnalysisServiceProvider#updateLaunchConfiguration(com.alrarix.tools.ide.dbgmalloc.core.service.IAnalysisCollectionOptions, org.eclipse.debug.core.ILaunchConfigurationWorkingCopy)
     */
    public void updateLaunchConfiguration(
            IAnalysisCollectionOptions options, 
            ILaunchConfigurationWorkingCopy launchConfig) 
    throws CoreException {
        // Start from a copy of the existing environment so that entries not touched below survive
        // the save.
        Map envMap = new HashMap();
        Map oldEnv = launchConfig.getAttribute( ATTR_ENVIRONMENT_MAP, (Map)null );
        if ( oldEnv != null ) {
            envMap.putAll( oldEnv );
        }
        // A null library leaves LD_PRELOAD unchanged. Otherwise the library is appended only if it
        // is not already listed, so saving twice does not list it twice: "a.so" plus "b.so" gives
        // "a.so:b.so".
        String lib = options.getMemoryLibrary();
        if ( lib != null ) {
            appendVariable( envMap, LD_PRELOAD, lib, ":", true );
        }
        // setVariableIfTrue leaves disabled options unset rather than writing "0", and removes
        // the flag an earlier save set.
        setVariableIfTrue( envMap, MALLOC_CTHREAD, options.isControlThreadEnabled(), true );
        boolean errorDetectionEnabled = options.isErrorDetectionEnabled();
        String errFile = options.getErrorFile();
        // The event file falls back to /dev/null when error detection is off or no file is given.
        if ( ! ( errorDetectionEnabled && errFile != null ) ) {
           errFile = DEVNULL;
        }
        setVariable( envMap, MALLOC_EVENTFILE, errFile, true );
        setVariableIfTrue( envMap, MALLOC_CKACCESS, options.isVerifyStrParamEnabled(), true );
        setVariableIfTrue( envMap, MALLOC_FILLAREA, options.isBoundsCheckingEnabled(), true );
        setVariableIfTrue( envMap, MALLOC_CKCHAIN, options.isHeapCheckingEnabled(), true );
        String errHandler = MALLOC_ERROR_HANDLER_IGNORE;
        // Error action 2 stops the process, error action 1 makes it exit.
        if ( options.getErrorAction() == 2 ) {
            errHandler = MALLOC_ERROR_HANDLER_STOP;
        } else if ( options.getErrorAction() == 1 ) {
            errHandler = MALLOC_ERROR_HANDLER_EXIT;
        }
        // Fatal and warning conditions always get the same handler value.
        setVariable( envMap, MALLOC_FATAL, errHandler, true );
        setVariable( envMap, MALLOC_WARN, errHandler, true );
        int errorBTdepth = options.getErrorBacktraceDepth();
        // A depth of zero or less leaves MALLOC_TRACEBT unset.
        if ( errorBTdepth > 0 ) {
            setVariable( envMap, MALLOC_TRACEBT, errorBTdepth, true );
        }
        boolean tracingEnabled = options.isTracingEnabled();
        String traceFile = options.getTraceFile();
        // Same /dev/null fallback as the event file, keyed on tracing instead.
        if ( ! ( tracingEnabled && traceFile != null ) ) {
            traceFile = DEVNULL;
        }
        setVariable( envMap, MALLOC_TRACE, traceFile, true );
        boolean leakDetectionEnabled = options.isLeakDetectionEnabled();
        String leaksFile = options.getLeaksFile();
        // MALLOC_DUMP_LEAKS is written only when leak detection, a leaks file and dump-on-exit are
        // all present; otherwise it stays unset, with no /dev/null fallback.
        if ( leakDetectionEnabled && leaksFile != null ) {
            if ( options.isDumpLeaksOnExitEnabled() ) {
                setVariable( envMap, MALLOC_DUMP_LEAKS, leaksFile, true );
            }
        }
        int allocBTdepth = options.getAllocationBacktraceDepth();
        if ( allocBTdepth > 0 ) {
            setVariable( envMap, MALLOC_BTDEPTH, allocBTdepth, true );
        }
        // With debug output on, verbose init is set and errors go to /dev/dbgmem; otherwise the
        // error file is /dev/null and MALLOC_INITVERBOSE stays unset.
        if ( options.isDebugOutputEnabled() ) {
            setVariable( envMap, MALLOC_INITVERBOSE, true, false );
            setVariable( envMap, MALLOC_ERRFILE, "/dev/dbgmem", true ); //$NON-NLS-1$
        } else {
            setVariable( envMap, MALLOC_ERRFILE, DEVNULL, true );
        }
        Util.debugMessage( new StringBuffer()
                               .append( "MEM LAUNCH ENV: " )  //$NON-NLS-1$
                               .append(  envMap.toString() ) 
                               .toString() 
                          );
        launchConfig.setAttribute( ATTR_ENVIRONMENT_MAP, envMap );
        // doSave writes the working copy back to its launch configuration.
        launchConfig.doSave();
    }

    /**
     * Append a value to a named environment variable
     * @param map the environment mapping
     * @param variable the name of the environment variable
     * @param value the value to append
     * @param separator the token to separate values within the variable
     * @param checkExists if <b>true</b> the value will be appended only if it 
     * it doesn't already exist in the environment variable.
     */
    private static void appendVariable(Map map, String variable, String value, String separator, boolean checkExists) {
        // A missing key, or one mapped to null, stores the value alone with no separator.
        String currentValue = (String)map.get( variable );
        if ( currentValue == null ) {
            map.put( variable, value );
        } else {
            if ( checkExists ) {
                // Every character of separator acts as a delimiter, and a match must equal a whole
                // token: with "libx.so:liby.so", the value "libx" is still appended.
                StringTokenizer tokens = new StringTokenizer( currentValue, separator );
                while ( tokens.hasMoreTokens() ) {
                    String token = tokens.nextToken();
                    if ( token.equals( value ) ) {
                        return;
                    }
                }
            }
            map.put( variable, new StringBuffer().append( currentValue ).append( separator ).append( value ).toString() );
        }
    }
    
    /**
     * Set an environment variable with an integer.
     * @param map the environment mapping
     * @param variable the name of the environment variable
     * @param value the integer value for the variable
     * @param overwrite if true the variable is set even if it already exists
     */
    private static void setVariable(Map map, String variable, int value, boolean overwrite) {
        // With overwrite false an existing non-null value is kept; the other setVariable overloads
        // follow the same rule.
        String currentValue = null;
        if ( ! overwrite ) {
            currentValue = (String)map.get( variable );
        }
        if ( currentValue == null ) {
            map.put( variable, Integer.toString( value ) );
        }
    }
    
    /**
     * Set a named environment variable with a boolean value represented as
     * a '0' for false and '1' for true.
     * @param map the environment mapping
     * @param variable the name of the environment variable
     * @param value the boolean value
     * @param overwrite if true the variable is set even if it already exists
     */
    private static void setVariable(Map map, String variable, boolean value, boolean overwrite) {
        String currentValue = null;
        if ( ! overwrite ) {
            currentValue = (String)map.get( variable );
        }
        if ( currentValue == null ) {
            map.put( variable, value ? TRUE_VALUE : FALSE_VALUE );
        }
    }
    
    /**
     * Set a named environment variable with a boolean value represented as
     * a '0' for false and '1' for true unless the value is false in which
     * case the variable is removed if overwrite is true, and left as it is otherwise.
     * @param map the environment mapping
     * @param variable the name of the environment variable
     * @param value the boolean value
     * @param overwrite if true the variable is set even if it already exists
     */
    private static void setVariableIfTrue(Map map, String variable, boolean value, boolean overwrite) {
        if ( value ) {
          setVariable( map, variable, value, overwrite );
        } else if ( overwrite ) {
          map.remove( variable );
        }
    }

    /**
     * Set a named environment variable with a string value.
     * @param map the environment mapping
     * @param variable the name of the environment variable
     * @param value the string value
     * @param overwrite if true the variable is set even if it already exists
     */
    private static void setVariable(Map map, String variable, String value, boolean overwrite) {
        String currentValue = null;
        if ( ! overwrite ) {
            currentValue = (String)map.get( variable );
        }
        if ( currentValue == null ) {
            map.put( variable, value );
        }
    }
}
