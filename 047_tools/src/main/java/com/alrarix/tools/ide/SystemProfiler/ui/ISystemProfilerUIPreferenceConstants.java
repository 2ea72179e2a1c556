/*
 * Holds the preference store key that names the maximum number of search results.
 */
package com.alrarix.tools.ide.SystemProfiler.ui;

public interface ISystemProfilerUIPreferenceConstants
{
    // Preferences
    public static final String MAXIMUM_SEARCH_RESULTS = "com.alrarix.tools.ide.SystemProflier.ui.MAXSEARCHRESULTS";
}
