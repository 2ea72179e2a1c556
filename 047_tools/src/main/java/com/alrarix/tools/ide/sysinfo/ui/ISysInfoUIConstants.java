package com.alrarix.tools.ide.sysinfo.ui;

/**
 * Shared string constants for the sysinfo UI: the perspective and view ids, image names and keys,
 * and a preference key. Each field is a compile-time constant, so classes that use one copy its
 * value when they are compiled and must be recompiled after it changes.
 */
public interface ISysInfoUIConstants {
    /**
     * This id is the same string as this interface's package name.
     */
    public static final String PLUGIN_ID = "com.alrarix.tools.ide.sysinfo.ui";

    /**
     * Sysinfo perspective id.
     */
    public static final String ID_SYSINFO_PERSPECTIVE = "com.alrarix.tools.ide.sysinfo.perspective";

    /**
     * System view id.
     */
    public static final String ID_SYSTEM_VIEW = "com.alrarix.tools.ide.sysinfo.internal.ui.systemview";

    /**
     * Process view id.
     */
    public static final String ID_PROCESS_VIEW = "com.alrarix.tools.ide.sysinfo.internal.ui.processview";

    /**
     * Memory view id.
     */
    public static final String ID_MEM_VIEW = "com.alrarix.tools.ide.sysinfo.internal.ui.memview";

    /**
     * ConnectID view id.
     */
    public static final String ID_COID_VIEW = "com.alrarix.tools.ide.sysinfo.internal.ui.coidview";

    /**
     * Signal view id.
     */
    public static final String ID_SIGNAL_VIEW = "com.alrarix.tools.ide.sysinfo.internal.ui.signalview";

    /**
     * Usage view id.
     */
    public static final String ID_USAGE_VIEW = "com.alrarix.tools.ide.sysinfo.internal.ui.usageview";

    /**
     * Malloc view id.
     */
    public static final String ID_MALLOC_VIEW = "com.alrarix.tools.ide.sysinfo.internal.ui.mallocview";

    /**
     * Blocked view id.
     */
    public static final String ID_BLOCKED_VIEW = "com.alrarix.tools.ide.sysinfo.internal.ui.blockedview";
    
    /**
     * Update Control view id.
     */
    public static final String ID_UPDATE_VIEW = 
    	"com.alrarix.tools.ide.sysinfo.rewrite.updatecontrolview";

    /**
     * The base of the URL used to find the images used by this plug-in.
     */
    public static final String IMAGE_DIR = "";

    /**
     * Image refresh key
     */
    public static final String KEY_IMAGE_REFRESH = "IMAGE_REFRESH";

    /**
     * Refresh icon
     */
    public static final String IMAGE_REFRESH = "refresh.gif";

    /**
     *  Preference key for showing updateView
     */
    public static final String AUTO_OPEN_UPDATEVIEW = "auto_open_updateView";

}
