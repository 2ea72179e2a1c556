package com.alrarix.tools.ide.SystemProfiler.core.filters;

/**
 * Filters group preferences/keys
 * 
 */
public interface IFilterPreferences {
    /**
     * Key to access persisted active locked state
     */
    public static final String ACTIVE_LOCKED_KEY = "activeLocked"; //$NON-NLS-1$
    /**
     * Key access persisted active lock state default
     */
    public static final boolean ACTIVE_LOCKED_DEFAULT = false;
    /**
     * Key to access persisted active filter state
     */
    public static final String ACTIVE_FILTER_KEY = "activeFilter";//$NON-NLS-1$
    /**
     * Empty filter identifier
     */
    public static final String ACTIVE_FILTER_DEFAULT = ""; //$NON-NLS-1$
}
