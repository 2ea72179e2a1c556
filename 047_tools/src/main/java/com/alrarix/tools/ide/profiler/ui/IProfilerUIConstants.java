/*
 * Constants for the profiler UI: ids for its perspective, views and editor, image keys, a
 * preference key and process group keys. The ids and the preference key are PLUGIN_ID plus a
 * suffix.
 */
package com.alrarix.tools.ide.profiler.ui;

/**
 * Interface fields are implicitly public static final, and the concatenations with PLUGIN_ID are
 * still compile-time constants.
 */
public interface IProfilerUIConstants {
    
    // plugin id.
    String PLUGIN_ID = "com.alrarix.tools.ide.profiler.ui";
    
    // ids.

    // perspective
    String ID_PROFILER_PERSPECTIVE = PLUGIN_ID + ".ProfilerPerspective";
    
    // views
    String ID_PROFILER_VIEW = PLUGIN_ID + ".ProfilerView";
    /**
     * For example, ID_ARCS_VIEW resolves to com.alrarix.tools.ide.profiler.ui.ArcView.
     */
    String ID_ARCS_VIEW =  PLUGIN_ID + ".ArcView";
    String ID_SAMPLE_VIEW =  PLUGIN_ID + ".SampleView";
    String ID_THREAD_VIEW = PLUGIN_ID + ".ThreadView";
    
    // editor
    String ID_PROFILER_EDITOR = PLUGIN_ID + ".ProfilerEditor";
    
    // images.

    // actions
    String IMG_LCL_RESET_COUNTS          = "IMG_LCL_RESET_COUNTS";
    /**
     * Image keys are plain strings with no PLUGIN_ID prefix.
     */
    String IMG_ELCL_RESET_COUNTS         = "IMG_ELCL_RESET_COUNTS";
    String IMG_DLCL_RESET_COUNTS         = "IMG_DLCL_RESET_COUNTS";
    
    // objects
    String IMG_OBJS_EXE_COMPONENT        = "IMG_OBJS_EXE_COMPONENT";
    String IMG_OBJS_LIBRARY_COMPONENT    = "IMG_OBJS_LIRRARY_COMPONENT";
    String IMG_OBJS_DLL_COMPONENT        = "IMG_OBJS_DLL_COMPONENT";
    String IMG_OBJS_UNKNOWN_COMPONENT    = "IMG_OBJS_UNKNOWN_COMPONENT";
    String IMG_OBJS_PROFILER_TARGET      = "IMG_OBJS_PROFILER_TARGET";
    /**
     * Each TERMINATED key pairs with a base key listed just above it, giving that object a second
     * image key.
     */
    String IMG_OBJS_PROFILER_TARGET_TERMINATED = "IMG_OBJS_PROFILER_TARGET_TERMINATED";
    String IMG_OBJS_LAUNCH_RUN           = "IMG_OBJS_LAUNCH_RUN";
    String IMG_OBJS_LAUNCH_RUN_TERMINATED = "IMG_OBJS_LAUNCH_RUN_TERMINATED";
    String IMG_OBJS_LAUNCH_DEBUG         = "IMG_OBJS_LAUNCH_DEBUG";    
    String IMG_OBJS_OS_PROCESS           = "IMG_OBJS_OS_PROCESS";
    String IMG_OBJS_OS_PROCESS_TERMINATED= "IMG_OBJS_OS_PROCESS_TERMINATED";
    String IMG_OBJS_DEBUG_TARGET         = "IMG_OBJS_DEBUG_TARGET";
    String IMG_OBJS_DEBUG_TARGET_TERMINATED = "IMG_OBJS_DEBUG_TARGET_TERMINATED";

    // Preferences
    String PREF_REUSE_EDITOR = PLUGIN_ID + ".reuse_editor";

    // Process group keys
    String EMPTY_PROCESS_GROUP = "emptyProcessGroup";
    /**
     * Process group keys carry no plugin prefix, unlike PREF_REUSE_EDITOR above.
     */
    String PROCESS_GROUP = "processGroup";
}
