package com.alrarix.tools.ide.mudflap.ui.launch;

/**
 * Keys of the Mudflap attributes stored in launch configurations.
 */
public interface IMudflapLaunchConstansts
{

    /**
     * Every ATTR_ key is this prefix plus a suffix, for example ATTR_ENABLE is
     * "com.alrarix.tools.ide.mudflap.ui.launch.boolean_enable". Changing it orphans values saved in
     * existing configurations.
     */
    public static final String LAUNCH_PREFIX = "com.alrarix.tools.ide.mudflap.ui.launch"; //$NON-NLS-1$

    public static final String PROFILER_LAUNCH_IDENTIFIER = "com.alrarix.tools.ide.mudflap.ui.mudflap_launch_identifier"; //$NON-NLS-1$

    /**
     * Mudflap option attribute.
     */

    public static final String ATTR_ENABLE = LAUNCH_PREFIX + ".boolean_enable"; //$NON-NLS-1$
    /**
     * The type word in each suffix matches the getAttribute overload used to read it. Reading a
     * key as another type throws a CoreException.
     */
    public static final String ATTR_IGNORE_READS = LAUNCH_PREFIX + ".boolean_ignore_reads"; //$NON-NLS-1$
    public static final String ATTR_ACTION = LAUNCH_PREFIX + ".int_action"; //$NON-NLS-1$
    public static final String ATTR_MEMORY_LEAK = LAUNCH_PREFIX + ".boolean_mem_leaks";//$NON-NLS-1$
    public static final String ATTR_CHECK_UNINIT = LAUNCH_PREFIX + ".boolean_check_uninit"; //$NON-NLS-1$
    public static final String ATTR_INTERNAL_CHECKING = LAUNCH_PREFIX + ".boolean_internal_checking"; //$NON-NLS-1$

    public static final String ATTR_REPORT_ONSIG = LAUNCH_PREFIX + ".boolean_siusr1_report"; //$NON-NLS-1$

    public static final String ATTR_WIPE_STACK = LAUNCH_PREFIX + ".boolean_wipe_stack"; //$NON-NLS-1$
    public static final String ATTR_WIPE_HEAP = LAUNCH_PREFIX + ".boolean_wipe_heap";//$NON-NLS-1$
    public static final String ATTR_BACKTRACE = LAUNCH_PREFIX + ".int_backtrace"; //$NON-NLS-1$
    public static final String ATTR_CHECK = LAUNCH_PREFIX + ".boolean_check";//$NON-NLS-1$
    public static final String ATTR_OTHER = LAUNCH_PREFIX + ".string_other";//$NON-NLS-1$

    public static final String ATTR_LAUNCH_OUTPUT_FILE = LAUNCH_PREFIX + ".mudflap_output_file";//$NON-NLS-1$
    public static final String ATTR_LAUNCH_ORIG_FILE = LAUNCH_PREFIX + ".orig_output_file";//$NON-NLS-1$
}
