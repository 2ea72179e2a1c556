/*
 * Turns data-collection options into environment variables for launching a process with the
 * memory-analysis malloc library. LD_PRELOAD gets the chosen library appended, MALLOC_FILE always
 * receives an event file (or "/dev/null"), and MALLOC_START_TRACING is always written as "1" or
 * "0". The checking flags follow the options when error detection is on and are forced to "0" when
 * it is off. Depths and size limits are written only when positive, and bin counters are joined
 * into one comma-separated value. One shared instance is returned by getInstance.
 */
package com.alrarix.tools.ide.mat.internal.core.neutrino;

import com.alrarix.tools.ide.mat.core.collection.IDataCollectionConstants;
import com.alrarix.tools.ide.mat.core.neutrino.INTODataCollectionOptions;

import java.util.Map;

public class RcheckDataCollectionOptionsEnvironment
	extends NTODataCollectionOptionsEnvironment
{
	/**
	 * Factory method that returns the instance of RcheckDataCollectionOptionsEnvironment. 
	 * @return instance of RcheckDataCollectionOptionsEnvironment for the NTO platforms.
	 */
	public static RcheckDataCollectionOptionsEnvironment getInstance()
	{
		// The instance is created lazily on the first call and reused afterwards.
		if(instance == null)
		{
			instance = new RcheckDataCollectionOptionsEnvironment();
		}
		return instance;
	}	
	
	protected void setMatEnvVariables(INTODataCollectionOptions options, Map envMap)
	{
		String lib = options.getMemoryLibrary();
		if(lib != null)
		{
			// The library is appended to any existing LD_PRELOAD value with ':' as the separator.
			appendVariable(envMap, "LD_PRELOAD", lib, ":", true);			 //$NON-NLS-1$ //$NON-NLS-2$
		}

		if(options.isDebugOutputEnabled())
		{
			setVariable(envMap, "MALLOC_VERBOSE", true); //$NON-NLS-1$
		}

		// MALLOC_CTHREAD is written only when the control thread option is enabled.
		setVariableIfTrue(envMap, "MALLOC_CTHREAD", options.isControlThreadEnabled()); //$NON-NLS-1$
		
		String eventFile = options.getEventFile();
		if (eventFile == null) {
			eventFile = "/dev/null"; //$NON-NLS-1$
		}
		setVariable(envMap, "MALLOC_FILE", eventFile);								 //$NON-NLS-1$

		//
		// Set error detection related stuff
		//
		if(options.isErrorDetectionEnabled())
		{
			setVariableIfTrue(envMap, "MALLOC_CKALLOC", options.isVerifyAllocParamEnabled()); //$NON-NLS-1$
			setVariableIfTrue(envMap, "MALLOC_CKACCESS", options.isVerifyStrParamEnabled()); //$NON-NLS-1$
			setVariableIfTrue(envMap, "MALLOC_FILLAREA", options.isBoundsCheckingEnabled()); //$NON-NLS-1$
			setVariableIfTrue(envMap, "MALLOC_CKCHAIN", options.isHeapCheckingEnabled()); //$NON-NLS-1$
			// The error action maps to a code: start debugger gives "4", terminate process gives
			// "2", and any other action gives "0"; the same code goes to both MALLOC_FATAL and
			// MALLOC_WARN.
			String errHandler = "0";  //$NON-NLS-1$
			if(options.getErrorAction() == IDataCollectionConstants.ACTION_START_DEBUGGER) {
				errHandler = "4"; //$NON-NLS-1$
			} else if(options.getErrorAction() == IDataCollectionConstants.ACTION_TERMINATE_PROCESS) {
				errHandler = "2"; //$NON-NLS-1$
			}
			setVariable(envMap, "MALLOC_FATAL", errHandler); //$NON-NLS-1$
			setVariable(envMap, "MALLOC_WARN", errHandler); //$NON-NLS-1$
			if(options.isDumpLeaksOnExitEnabled())
			{
				setVariable(envMap, "MALLOC_DUMP_LEAKS", "1"); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		else
		{
			// With error detection off, all four checks are written explicitly as "0" instead of
			// being left out.
			setVariable(envMap, "MALLOC_CKALLOC", "0"); //$NON-NLS-1$ //$NON-NLS-2$
			setVariable(envMap, "MALLOC_CKACCESS", "0"); //$NON-NLS-1$ //$NON-NLS-2$
			setVariable(envMap, "MALLOC_FILLAREA", "0"); //$NON-NLS-1$ //$NON-NLS-2$
			setVariable(envMap, "MALLOC_CKCHAIN", "0");	 //$NON-NLS-1$ //$NON-NLS-2$
		}

		int errorBTdepth = options.getErrorBacktraceDepth();
		// Zero or negative depths and sizes write no entry at all.
		if(errorBTdepth > 0)
		{
			setVariable(envMap, "MALLOC_EVENTBTDEPTH", errorBTdepth); //$NON-NLS-1$
		}

		if(options.isTracingEnabled())
		{
			setVariable(envMap, "MALLOC_START_TRACING", "1"); //$NON-NLS-1$ //$NON-NLS-2$
		} else {
			setVariable(envMap, "MALLOC_START_TRACING", "0"); //$NON-NLS-1$ //$NON-NLS-2$
		} 
		//
		//  Tracing related stuff
		//
		int traceMax = options.getMaxAllocationTracingSize();
		if(traceMax > 0)
		{
			setVariable(envMap, "MALLOC_TRACEMAX", traceMax); //$NON-NLS-1$
		}

		int traceMin = options.getMinAllocationTracingSize();
		if(traceMin > 0)
		{
			setVariable(envMap, "MALLOC_TRACEMIN", traceMin); //$NON-NLS-1$
		}

		int allocBTdepth = options.getAllocationBacktraceDepth();
		if(allocBTdepth > 0)
		{
			setVariable(envMap, "MALLOC_TRACEBTDEPTH", allocBTdepth); //$NON-NLS-1$
		}

		//
		//  Statistics related stuff
		//
		int[] bins = options.getBinsCounters();
		// Example: bins {16, 64, 256} give MALLOC_STAT_BINS "16,64,256"; a null or empty array
		// writes nothing.
		if(bins != null && bins.length>0)
		{
			StringBuffer sb = new StringBuffer();
			for(int i=0; i<bins.length; i++)
			{
				if(i!=0)
				{
					sb.append(',');
				}
				sb.append(bins[i]);
			}
			
			setVariable(envMap, "MALLOC_STAT_BINS", sb.toString()); //$NON-NLS-1$
		}
	}

	private static RcheckDataCollectionOptionsEnvironment instance;
}
