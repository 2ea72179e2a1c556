/*
 * Holds the attribute keys and default values for data collection options as static members. Each
 * key is the core plugin's unique identifier plus a suffix, for example the identifier followed by
 * ".errorFile". The trace and event file defaults are not fixed constants; they are computed at
 * each call from the running Eclipse product.
 */
package com.alrarix.tools.ide.mat.core.neutrino;

import com.alrarix.tools.ide.mat.core.MATCorePlugin;
import com.alrarix.tools.ide.mat.core.collection.impl.IOptionsConstants;

import org.eclipse.core.runtime.IProduct;
import org.eclipse.core.runtime.Platform;

/**
 * Constants shared by UI and core for data collection options
 */
public class NTOOptionsConstants implements IOptionsConstants {

	//Runtime preferences
    public static final String ATTR_MALLOC_LIB = MATCorePlugin.getUniqueIdentifier() + ".mallocLibrary"; //$NON-NLS-1$
    public static final String ATTR_ERROR_FILE = MATCorePlugin.getUniqueIdentifier() + ".errorFile"; //$NON-NLS-1$
    public static final String ATTR_TRACE_FILE = MATCorePlugin.getUniqueIdentifier() + ".traceFile"; //$NON-NLS-1$
    public static final String ATTR_SUGGEST_TRACE_FILE = MATCorePlugin.getUniqueIdentifier() + ".suggestedtraceFile"; //$NON-NLS-1$
    public static final String ATTR_EVENT_FILE = MATCorePlugin.getUniqueIdentifier() + ".eventFile"; //$NON-NLS-1$
    public static final String ATTR_CONTROL_THREAD = MATCorePlugin.getUniqueIdentifier() + ".controlThread"; //$NON-NLS-1$
    public static final String ATTR_DEBUG_OUTPUT = MATCorePlugin.getUniqueIdentifier() + ".debugOutput"; //$NON-NLS-1$
    public static final String ATTR_USE_DLADDR = MATCorePlugin.getUniqueIdentifier() + ".useDLAddr"; //$NON-NLS-1$
    
    // Data collection ID
    public static final String ATTR_DATACOLLECTION_ID = MATCorePlugin.getUniqueIdentifier() + ".dataCollection"; //$NON-NLS-1$
    
    /**
     * These defaults pair with the keys above; the default error output path discards everything
     * written to it.
     */
    public static final String DEFAULT_MALLOC_LIB = "librcheck.so"; //$NON-NLS-1$
    public static final String DEFAULT_ERROR_FILE = "/dev/null"; //$NON-NLS-1$    
    public static final boolean DEFAULT_DEBUG_OUTPUT_ENABLED = false;
    public static final boolean DEFAULT_CONTROL_THREAD_ENABLED = false;
    public static final boolean DEFAULT_USE_DLADDR = false;
    public final static String DEFAULT_DATACOLLECTION_ID = MATCorePlugin.getUniqueIdentifier() + ".NTODerbyDataCollection"; //$NON-NLS-1$
    
    /**
     * These are the two candidate trace paths, and only getDefaultTraceFile chooses between them.
     */
    private static final String DEFAULT_TRACE_FILE_NDK = "/var/tmp/traces.rmat"; //$NON-NLS-1$
    private static final String DEFAULT_TRACE_FILE_SDP = "/tmp/traces.rmat"; //$NON-NLS-1$
    
	/**
	 * The constructor is private so the class serves only its static members.
	 */
	private NTOOptionsConstants() {
	}
	
	/**
	 * @return returns NDK or SDP default trace file location from rcheck
	 */
	public static String getDefaultTraceFile() {
		try {
	        IProduct product = Platform.getProduct();
	        // This is a case-insensitive match on the product id: a match gives /tmp/traces.rmat,
	        // and any other product gives /var/tmp/traces.rmat.
	        boolean runningAsMomentics = product.getId().compareToIgnoreCase("com.alrarix.tools.ide.momentics.ide")==0;
			return runningAsMomentics ? DEFAULT_TRACE_FILE_SDP : DEFAULT_TRACE_FILE_NDK;
		} catch (Exception e) {
		}
		// This line is reached when the lookup throws, for example on a null product or id, and it
		// falls back to the /tmp path.
		return DEFAULT_TRACE_FILE_SDP;
	}
    /**
     * Event output shares the trace file's default path, so both follow the same product check.
     */
    public static String getDefaultEventFile() {
        return getDefaultTraceFile();
    }
}
