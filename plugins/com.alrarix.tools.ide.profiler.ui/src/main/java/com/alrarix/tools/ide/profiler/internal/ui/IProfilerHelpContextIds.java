package com.alrarix.tools.ide.profiler.internal.ui;

public interface IProfilerHelpContextIds {
    /**
     * Prefix shared by all help context IDs of this plug-in.
     */
    public static final String PREFIX = "com.alrarix.tools.ide.profiler.ui.";

    /**
     * Each ID is the prefix plus a suffix, for example
     * "com.alrarix.tools.ide.profiler.ui.profiler_view_context".
     */
    public static final String PROFILER_VIEW = PREFIX+"profiler_view_context";
    public static final String SAMPLE_VIEW = PREFIX+"sample_view_context";
    public static final String CALLINFO_VIEW = PREFIX+"callinfo_view_context";
    public static final String THREAD_VIEW = PREFIX+"thread_view_context";

    public static final String RESET_COUNTS_ACTION = PREFIX+"reset_counts_action";
}
