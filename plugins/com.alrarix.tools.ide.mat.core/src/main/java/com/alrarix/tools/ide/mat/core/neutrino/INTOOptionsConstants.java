/*
 * Launch-attribute keys for NTO memory data collection and the default value for each one. Each
 * ATTR_ key pairs with the DEFAULT_ constant of the same suffix.
 */
package com.alrarix.tools.ide.mat.core.neutrino;

import com.alrarix.tools.ide.mat.core.MATCorePlugin;
import com.alrarix.tools.ide.mat.core.collection.impl.IOptionsConstants;

public interface INTOOptionsConstants extends IOptionsConstants {

    /**
     * Each key is the plugin's unique identifier plus a dotted suffix, so the malloc library key
     * ends in ".mallocLibrary". This keeps keys from clashing with other plugins' attributes.
     */
    public static final String ATTR_MALLOC_LIB = MATCorePlugin.getUniqueIdentifier() + ".mallocLibrary";
    public static final String ATTR_ERROR_FILE = MATCorePlugin.getUniqueIdentifier() + ".errorFile";
    public static final String ATTR_TRACE_FILE = MATCorePlugin.getUniqueIdentifier() + ".traceFile";
    public static final String ATTR_EVENT_FILE = MATCorePlugin.getUniqueIdentifier() + ".eventFile";
    /**
     * Written with the fully qualified class name, but the value is built the same way as the
     * other keys.
     */
    public static final String ATTR_CONTROL_THREAD = com.alrarix.tools.ide.mat.core.MATCorePlugin.getUniqueIdentifier() + ".controlThread";
    public static final String ATTR_DEBUG_OUTPUT = MATCorePlugin.getUniqueIdentifier() + ".debugOutput";
    // flag to use dladdr in target to obtain DLL names -- defaults to false
    public static final String ATTR_USE_DLADDR = MATCorePlugin.getUniqueIdentifier() + ".useDLAddr";
    public static final String ATTR_DATACOLLECTION_ID = MATCorePlugin.getUniqueIdentifier() + ".dataCollection";
    
    public static final String DEFAULT_MALLOC_LIB = "librcheck.so"; 
    public static final String DEFAULT_ERROR_FILE = "/dev/null";
    /**
     * The trace-file and event-file defaults name the same target path.
     */
    public static final String DEFAULT_TRACE_FILE = "/tmp/traces.rmat";
    public static final String DEFAULT_EVENT_FILE = "/tmp/traces.rmat";
    public static final boolean DEFAULT_DEBUG_OUTPUT_ENABLED = false;
    public static final boolean DEFAULT_CONTROL_THREAD_ENABLED = true;
    public static final boolean DEFAULT_USE_DLADDR = false;
    /**
     * The default collection id uses the same identifier prefix as the keys, followed by
     * ".NTODerbyDataCollection".
     */
    public static final String DEFAULT_DATACOLLECTION_ID = MATCorePlugin.getUniqueIdentifier() + ".NTODerbyDataCollection";

}
