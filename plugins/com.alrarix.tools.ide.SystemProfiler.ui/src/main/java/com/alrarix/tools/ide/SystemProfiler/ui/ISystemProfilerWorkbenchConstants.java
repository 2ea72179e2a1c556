package com.alrarix.tools.ide.SystemProfiler.ui;

/**
 * 
 * SystemProfiler specific constants for workbench description
 *
 */
public interface ISystemProfilerWorkbenchConstants {
	
	/**
	 * All ids are built by concatenation, e.g. MENU_ADDITIONS_START is
	 * "com.alrarix.tools.ide.SystemProfiler.ui.additions-start".
	 */
	public final static String MENU_PREFIX = "com.alrarix.tools.ide.SystemProfiler.ui."; //$NON-NLS-1$
	public final static String ID_START = "-start"; //$NON-NLS-1$
	public final static String ID_END = "-end"; //$NON-NLS-1$
	
	public static final String EDITOR_CONTEXT = MENU_PREFIX + "context.editor"; //$NON-NLS-1$
	public static final String TIMELINE_CONTEXT = MENU_PREFIX + "context.timeline"; //$NON-NLS-1$
	
	public final static String MENU_ID = MENU_PREFIX + "systemprofiler"; //$NON-NLS-1$
		public final static String MENU_ADDITIONS_START = MENU_PREFIX + "additions" + ID_START;	//$NON-NLS-1$
		public final static String MENU_ADDITIONS_END = MENU_PREFIX + "additions" + ID_END; //$NON-NLS-1$
		public final static String MENU_DISPLAY = MENU_PREFIX + "display"; //$NON-NLS-1$
	
	/**
	 * Same string as MENU_ID: "com.alrarix.tools.ide.SystemProfiler.ui.systemprofiler".
	 */
	public final static String TOOLBAR_ID = MENU_PREFIX + "systemprofiler"; //$NON-NLS-1$
		/**
		 * Toolbar group ids carry no MENU_PREFIX: this is just "additions-start".
		 */
		public final static String TOOLBAR_ADDITIONS_START = "additions" + ID_START; //$NON-NLS-1$
		public final static String TOOLBAR_ADDITIONS_END = "additions" + ID_END; //$NON-NLS-1$
		
	public final static String EDITOR_START = MENU_PREFIX + "speditor" + ID_START; //$NON-NLS-1$
	public final static String EDITOR_END = MENU_PREFIX + "speditor" + ID_END; //$NON-NLS-1$
	public final static String SPLIT_START = MENU_PREFIX + "speditorsplit" + ID_START; //$NON-NLS-1$
	public final static String SPLIT_END = MENU_PREFIX + "speditorsplit" + ID_END; //$NON-NLS-1$
	public final static String PANE_START = MENU_PREFIX + "speditorpane" + ID_START; //$NON-NLS-1$
	public final static String PANE_END = MENU_PREFIX + "speditorpane" + ID_END; //$NON-NLS-1$
}
