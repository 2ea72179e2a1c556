/*
 * Preference-store keys and their default values for the profiler UI. They cover search and
 * trace-log history limits, editor repair behaviour and location, perspective switching, opening a
 * trace after logging, the default pane, and showing previously opened trace logs. Each setting
 * pairs a key string with a _DEFAULT constant, and settings with a fixed set of choices list their
 * allowed string values next to the key.
 */
package com.alrarix.tools.ide.SystemProfiler.ui;

public interface ISystemProfilerUIPreferenceConstants {

	/**
	 * Every key uses the prefix com.alrarix.tools.ide.SystemProflier.ui., not the package name,
	 * and a stored value is found only under its exact key string, so editing a key leaves earlier
	 * saved values unread.
	 */
	public static final String MAXIMUM_SEARCH_RESULTS = "com.alrarix.tools.ide.SystemProflier.ui.MAXSEARCHRESULTS"; //$NON-NLS-1$
	public static final int MAXIMUM_SEARCH_RESULTS_DEFAULT = 1000;
	
	//Maximum last trace logs to keep in the history
	public final static String MAXIMUM_TRACELOG_RESULTS = "com.alrarix.tools.ide.SystemProflier.ui.MAXTRACELOGRESULTS"; //$NON-NLS-1$
	/**
	 * History length for trace logs, defaulting to 50 entries; the search limit above defaults to
	 * 1000.
	 */
	public final static int MAXIMUM_TRACELOG_RESULTS_DEFAULT = 50;
	
	// Editor Preferences keys.
	public static final String EDITOR_REPAIR_BEHAVIOUR_KEY = "com.alrarix.tools.ide.SystemProflier.ui.REPAIRBEHAVIOUR"; //$NON-NLS-1$
	/**
	 * The values 'never', 'always' and 'prompt' appear verbatim in the perspective-switch and
	 * post-logging settings too, so a stored value alone does not tell which setting it came from.
	 */
	public static final String EDITOR_REPAIR_BEHAVIOUR_NEVER = "never"; //$NON-NLS-1$
	public static final String EDITOR_REPAIR_BEHAVIOUR_ALWAYS = "always"; //$NON-NLS-1$
	public static final String EDITOR_REPAIR_BEHAVIOUR_PROMPT = "prompt"; //$NON-NLS-1$
	public static final String EDITOR_REPAIR_BEHAVIOUR_DEFAULT = EDITOR_REPAIR_BEHAVIOUR_PROMPT;
	/**
	 * Repair behaviour defaults to prompting, but repair location defaults to in-place; its PROMPT
	 * value is the same 'prompt' string.
	 */
	public static final String EDITOR_REPAIR_LOCATION_KEY = "com.alrarix.tools.ide.SystemProflier.ui.REPAIRLOCATION"; //$NON-NLS-1$
	public static final String EDITOR_REPAIR_LOCATION_INPLACE = "inplace"; //$NON-NLS-1$
	public static final String EDITOR_REPAIR_LOCATION_NOTINPLACE = "notinplace"; //$NON-NLS-1$
	public static final String EDITOR_REPAIR_LOCATION_PROMPT = "prompt"; //$NON-NLS-1$
	public static final String EDITOR_REPAIR_LOCATION_DEFAULT = EDITOR_REPAIR_LOCATION_INPLACE;
	
	// Perspective Switching Preferences.
	public static final String PERSPECTIVE_SWITCH_KEY = "com.alrarix.tools.ide.SystemProflier.ui.PERSPECTIVESWITCH"; //$NON-NLS-1$
	public static final String PERSPECTIVE_SWITCH_ALWAYS = "always"; //$NON-NLS-1$
	public static final String PERSPECTIVE_SWITCH_NEVER = "never"; //$NON-NLS-1$
	public static final String PERSPECTIVE_SWITCH_PROMPT = "prompt"; //$NON-NLS-1$
	/**
	 * Like the post-logging setting below, switching asks the user by default.
	 */
	public static final String PERSPECTIVE_SWITCH_DEFAULT = PERSPECTIVE_SWITCH_PROMPT;
	
	// Open trace after post-logging Preferences.
	public static final String OPEN_TRACE_POST_LOGGING_KEY = "com.alrarix.tools.ide.SystemProflier.ui.OPENTRACEPOSTLOGGING"; //$NON-NLS-1$
	public static final String OPEN_TRACE_POST_LOGGING_ALWAYS = "always"; //$NON-NLS-1$
	public static final String OPEN_TRACE_POST_LOGGING_NEVER = "never"; //$NON-NLS-1$
	public static final String OPEN_TRACE_POST_LOGGING_PROMPT = "prompt"; //$NON-NLS-1$
	public static final String OPEN_TRACE_POST_LOGGING_DEFAULT = OPEN_TRACE_POST_LOGGING_PROMPT;
	
	// Default pane to display when opening tracelog
	public static final String DEFAULT_PANE_KEY = "com.alrarix.tools.ide.SystemProflier.ui.DEFAULTPANE"; //$NON-NLS-1$
	/**
	 * The pane is stored by name, starting as 'Summary'.
	 */
	public static final String DEFAULT_PANE_DEFAULT = "Summary"; //$NON-NLS-1$
	
	//Show previously opened tracelogs
	public static final String SHOW_PREVIOUSLY_OPENED_KEY = "com.alrarix.tools.ide.SystemProflier.ui.SHOWPREVIOUSLYOPENED"; //$NON-NLS-1$
	/**
	 * A boolean setting, on by default.
	 */
	public static final boolean SHOW_PREVIOUSLY_OPENED_DEFAULT = true;
}
