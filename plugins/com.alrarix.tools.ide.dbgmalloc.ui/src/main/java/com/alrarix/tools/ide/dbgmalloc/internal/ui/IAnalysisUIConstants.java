/*
 * Holds the shared identifiers for the memory analysis UI: workbench IDs for the perspective,
 * views, filters, folders and editor, icon folder paths, and the symbolic keys under which
 * ImageManager registers images. Every ID_ constant is built by appending a suffix to PLUGIN_ID,
 * so all of them follow the bundle's identifier. Image keys are plain strings matched by equality,
 * so callers should always go through these constants rather than retyping the values.
 */
package com.alrarix.tools.ide.dbgmalloc.internal.ui;

public interface IAnalysisUIConstants {
	/**
	 * Evaluated once, when the interface is first initialized, so
	 * MemoryAnalysisUIPlugin.getUniqueIdentifier() must be callable at that point. Every ID_
	 * constant below is computed from it at run time rather than at compile time.
	 */
	public static final String PLUGIN_ID = MemoryAnalysisUIPlugin
			.getUniqueIdentifier();

	public static final String ID_ANALYSIS_PERSPECTIVE = PLUGIN_ID
			+ ".MemoryAnalysisPerspective";

	public static final String ID_SESSION_VIEW = PLUGIN_ID + ".SessionView";

	public static final String ID_PROBLEM_VIEW = PLUGIN_ID + ".ProblemView";

	public static final String ID_PROBLEM_FILTER = PLUGIN_ID
			+ ".ProblemFilter";

	public static final String ID_TRACE_VIEW = PLUGIN_ID + ".TraceView";

	public static final String ID_TRACE_FILTER = PLUGIN_ID
			+ ".TraceFilter";
	
	public static final String ID_BACKTRACE_VIEW = PLUGIN_ID
			+ ".BacktraceView";

	public static final String ID_NAVIGATOR_FOLDER_VIEW = PLUGIN_ID
			+ ".NavigatorFolderView";

	public static final String ID_DEBUG_FOLDER_VIEW = PLUGIN_ID
			+ ".DebugFolderView";

	/**
	 * The ID string ends in ToolsFolderView, not EventsFolderView, so anything that matches this
	 * view by its literal ID must use that suffix.
	 */
	public static final String ID_EVENTS_FOLDER_VIEW = PLUGIN_ID
			+ ".ToolsFolderView";

	public static final String ID_DETAILS_FOLDER_VIEW = PLUGIN_ID
			+ ".DetailsFolderView";

	public static final String ID_CONSOLE_FOLDER_VIEW = PLUGIN_ID
			+ ".ConsoleFolderView";

	public static final String ID_OUTLINE_FOLDER_VIEW = PLUGIN_ID
			+ ".OutlineFolderView";

	// Icon paths
	public static final String ICONS_PATH = "icons/";

	/**
	 * ImageManager keeps its own private copies of these folder paths with the same values.
	 * Changing a path here does not change where ImageManager loads icons from.
	 */
	public static final String PATH_ETOOL = ICONS_PATH + "etool16/";

	public static final String PATH_DTOOL = ICONS_PATH + "dtool16/";

	public static final String PATH_ELOCALTOOL = ICONS_PATH + "elcl16/";

	public static final String PATH_DLOCALTOOL = ICONS_PATH + "dlcl16/";

	public static final String PATH_EVIEW = ICONS_PATH + "eview16/";

	public static final String PATH_OBJECT = ICONS_PATH + "obj16/";

	public static final String PATH_POINTER = ICONS_PATH + "pointer/";

	public static final String PATH_WIZBAN = ICONS_PATH + "wizban/";

	public static final String PATH_OVERLAY = ICONS_PATH + "ovr16/";

	// Objects images
	public static final String IMG_OBJS_EVENT = "IMAGE_EVENT";

	/**
	 * ImageManager maps both this key and IMG_OBJS_ANALYSIS_FUNCTION to obj16/function.gif, so one
	 * file backs two registry entries.
	 */
	public static final String IMG_OBJS_FUNCTION = "IMAGE_FUNCTION";

	/**
	 * ImageManager declares no image under this key, so ImageManager.getImage returns null for it
	 * after logging an error.
	 */
	public static final String IMG_OBJS_REFRESH = "IMAGE_REFRESH";

	public static final String IMG_OBJS_EVENT_DESCRIPTION = "EVENT_DESCRIPTION";

	public static final String IMG_OBJS_ALLOC = "ALLOC_NOT_MATCHED";

	public static final String IMG_OBJS_ALLOC_FREE = "ALLOC_MATCHED";

	public static final String IMG_OBJS_REALLOC = "REALLOC_NOT_MATCHED";

	public static final String IMG_OBJS_REALLOC_FREE = "REALLOC_MATCHED";

	public static final String IMG_OBJS_QUALIFIED_NAMES = "QUALIFIED_NAMES";

	public static final String IMG_OBJS_FREE = "FREE";
	
	public static final String IMG_OBJS_BACKTRACE_ELEMENT = "IMG_OBJS_BACKTRACE_ELEMENT";

	// Editor IDs
	public static final String ID_SOURCE_NOT_FOUND_EDITOR = PLUGIN_ID
			+ ".NoSourceFoundEditor";

	// Image descriptors for elements
	// Analysis session
	public static final String IMG_OBJS_ANALYSIS_TARGET_TERMINATED = "IMG_OBJ_ANALYSIS_TARGET_TERMINATED";

	public static final String IMG_OBJS_ANALYSIS_TARGET = "IMG_OBJ_ANALYSIS_TARGET";

	public static final String IMG_OBJS_ANALYSIS_SESSION = "IMG_OBJ_ANALYSIS_SESSION";

	public static final String IMG_OBJS_ANALYSIS_ACTIVE_SESSION = "IMG_OBJ_ANALYSIS_ACTIVE_SESSION";

	public static final String IMG_OBJS_ANALYSIS_FUNCTION = "IMG_OBJ_ANALYSIS_FUNCTION";

	/**
	 * ImageManager declares nothing under this key or under the two block keys below. Lookups of
	 * any of the three return null and write an error to the log.
	 */
	public static final String IMG_OBJS_ANALYSIS_BLOCK = "IMG_OBJ_ANALYSIS_BLOCK";
	
	public static final String IMG_OBJS_ANALYSIS_BLOCK_HIT = "IMG_OBJ_ANALYSIS_BLOCK_HIT";
	
	public static final String IMG_OBJS_ANALYSIS_BLOCK_MISS = "IMG_OBJ_ANALYSIS_BLOCK_MISS";
	
	
	
	
	
	

	// Image descriptors for tool, menu bar and context menus
	public static final String IMG_DESC_REFRESH = "IMG_TOOL_REFRESH";

	/**
	 * Each disabled-variant key in this group pairs with the enabled key above it. ImageManager
	 * loads both from the same file name, the enabled one from elcl16/ and the disabled one from
	 * dlcl16/, for example refresh.gif in each.
	 */
	public static final String IMG_DESC_REFRESH_D = "IMG_DTOOL_REFRESH_D";

	public static final String IMG_DESC_PRINT = "IMG_TOOL_PRINT";

	public static final String IMG_DESC_PRINT_D = "IMG_DTOOL_PRINT_D";

	public static final String IMG_DESC_SAVE_AS = "IMG_TOOL_SAVE_AS";

	public static final String IMG_DESC_SAVE_AS_D =

			"IMG_DTOOL_SAVE_AS_D";

	public static final String IMG_DESC_BACKWARD_NAV = "IMG_TOOL_BACKWORD_NAV";

	public static final String IMG_DESC_BACKWARD_NAV_D = "IMG_DTOOL_BACKWORD_NAV_D";

	public static final String IMG_DESC_FORWARD_NAV = "IMG_TOOL_FOREWARD_NAV";

	public static final String IMG_DESC_FORWARD_NAV_D = "IMG_DTOOL_FOREWARD_NAV_D";

	public static final String IMG_DESC_COLLAPSE_ALL = "IMG_TOOL_COLLAPSE_ALL";

	public static final String IMG_DESC_COLLAPSE_ALL_D = "IMG_TOOL_COLLAPSE_ALL_D";

	public static final String IMG_DESC_LINK_EDITOR = "IMG_TOOL_LINK_EDITOR";

	public static final String IMG_DESC_LINK_EDITOR_D = "IMG_TOOL_LINK_EDITOR_D";

	public static final String IMG_DESC_REMOVE_MARKERS = "IMG_TOOL_REMOVE_MARKERS";

	public static final String IMG_DESC_REMOVE_MARKERS_D = "IMG_TOOL_REMOVE_MARKERS_D";

	public static final String IMG_DESC_CLEAR_MARKERS = "IMG_TOOL_CLEAR_MARKERS";

	public static final String IMG_DESC_CLEAR_MARKERS_DISABLED = "IMG_TOOL_CLEAR_MARKERS_DISABLED";

	public static final String IMG_DESC_SESSION_OPTIONS = "IMG_TOOL_SESSION_OPTIONS";

	public static final String IMG_DESC_SESSION_OPTIONS_D = "IMG_TOOL_SESSION_OPTIONS_D";

	// Overlay icons
	public static final String IMG_OVR_ERROR = "IMG_OVR_ERROR";

	public static final String IMG_OVR_WARNING = "IMG_OVR_WARNING";
	
	/**
	 * ImageManager declares no image for this key or for IMG_OVR_HAS_ANALYSIS_MARKERS, so lookups
	 * of either return null and log an error. Only the error, warning and out-of-sync overlays are
	 * loaded from ovr16/.
	 */
	public static final String IMG_OVR_UNKNOWN_ANALYSIS = "IMG_OVR_UNKNOWN_ANALYSIS";
	
	public static final String IMG_OVR_HAS_ANALYSIS_MARKERS = "IMG_OVR_HAS_ANALYSIS_MARKERS";
	
	public static final String IMG_OVR_OUT_OF_SYNC = "IMG_OVR_OUT_OF_SYNC";
	
		
	
	
	


	/**
	 * Unlike the surrounding string keys, this is an int code. Defining it here lets every user
	 * share the single value 120.
	 */
	public static final int INTERNAL_ERROR = 120;

	/**
	 * Loaded from elcl16/check_leaks.gif. The _DISABLED key below uses the same file name under
	 * dlcl16/.
	 */
	public static final String IMG_TOOL_CHECKLEAKS = "IMG_TOOL_CHECKLEAKS";


	public static final String IMG_TOOL_CHECKLEAKS_DISABLED = "IMG_TOOL_CHECKLEAKS_DISABLED";
}
