/*
 * Holds the string identifiers the coverage UI shares: the editor, marker, action and view ids and
 * the keys of its images. Every field is implicitly public, static and final. The marker, action
 * and view ids are built from PLUGIN_ID, so they are fixed when the interface is first
 * initialized.
 */
package com.alrarix.tools.ide.coverage.internal.ui;

public interface ICoverageUIConstants {

	/**
	 * A full literal id that is not derived from PLUGIN_ID, so it keeps this value whatever the
	 * plugin identifier is.
	 */
	static String ID_SOURCE_NOT_FOUND_EDITOR = "com.alrarix.tools.ide.coverage.ui.NoSourceFoundEditor";  //$NON-NLS-1$

	/**
	 * Read once from CoverageUIPlugin when the interface is initialized; each marker, action and
	 * view id below appends a suffix to it.
	 */
	static String PLUGIN_ID = CoverageUIPlugin.getUniqueIdentifier();

	/**
	 * Marker type ids: for a plugin id P this one is P.coverageMarker, and the full, not-covered
	 * and partial ids follow the same pattern.
	 */
	static String COVERAGE_MARKER = PLUGIN_ID + ".coverageMarker"; //$NON-NLS-1$

	static String COVERAGE_MARKER_FULL = PLUGIN_ID + ".fullCoveredMarker";  //$NON-NLS-1$

	static String COVERAGE_MARKER_NONE = PLUGIN_ID + ".notCoveredMarker";   //$NON-NLS-1$

	static String COVERAGE_MARKER_PARTIAL = PLUGIN_ID + ".partialCoveredMarker";   //$NON-NLS-1$

	/**
	 * Action ids for the three marker kinds, each formed as PLUGIN_ID plus an .action. suffix.
	 */
	static String ACTION_ID_COVERAGE_FULL = PLUGIN_ID + ".action.fullCoveredMarkerAction";  //$NON-NLS-1$

	static String ACTION_ID_COVERAGE_PARTIAL = PLUGIN_ID + ".action.partialCoveredMarkerAction"; //$NON-NLS-1$

	static String ACTION_ID_COVERAGE_NONE = PLUGIN_ID + ".action.notCoveredMarkerAction";  //$NON-NLS-1$

	/**
	 * Id of the coverage session view, which is PLUGIN_ID followed by .CoverageView.
	 */
	static String ID_COVERAGE_SESSION_VIEW = PLUGIN_ID + ".CoverageView"; //$NON-NLS-1$

	/*
	 * Images in the plugin
	 */
	static String IMG_OBJS_COVERAGE_TARGET_TERMINATED  = "IMG_OBJ_COVERAGE_TARGET_TERMINATED"; //$NON-NLS-1$

	/**
	 * Image keys are plain literals, unlike the ids above, and do not change with PLUGIN_ID.
	 */
	static String IMG_OBJS_COVERAGE_TARGET = "IMG_OBJ_COVERAGE_TARGET"; //$NON-NLS-1$

	static String IMG_OBJS_COVERAGE_SESSION = "IMG_OBJ_COVERAGE_SESSION"; //$NON-NLS-1$

	static String IMG_OBJS_COVERAGE_ACTIVE_SESSION = "IMG_OBJ_COVERAGE_ACTIVE_SESSION"; //$NON-NLS-1$

	static String IMG_OBJS_COVERAGE_FUNCTION = "IMG_OBJ_COVERAGE_FUNCTION"; //$NON-NLS-1$

	static String IMG_OBJS_COVERAGE_EXT_CONTAINER = "IMG_OBJ_COVERAGE_EXT_CONTAINER"; //$NON-NLS-1$

	static String IMG_OBJS_COVERAGE_EMBEDDED_FILE = "IMG_OBJ_COVERAGE_EMBEDDED_FILE"; //$NON-NLS-1$

	static String IMG_OBJ_COVERAGE_PROJECT = "IMG_OBJ_COVERAGE_PROJECT"; //$NON-NLS-1$

	static String IMG_OBJS_COVERAGE_LINE_PARTIAL_COVERED = "IMG_OBJS_COVERAGE_LINE_PARTIAL_COVERED"; //$NON-NLS-1$

	static String IMG_OBJS_COVERAGE_LINE_NOT_COVERED = "IMG_OBJS_COVERAGE_LINE_NOT_COVERED"; //$NON-NLS-1$

	static String IMG_OBJS_COVERAGE_LINE_COVERAGED = "IMG_OBJS_COVERAGE_LINE_COVERAGED"; //$NON-NLS-1$

	/**
	 * Tool images come in triples of a base key with _D and _H variants, whose values use the
	 * IMG_TOOL, IMG_DTOOL and IMG_HOVER prefixes.
	 */
	static String IMG_DESC_REFRESH = "IMG_TOOL_REFRESH"; //$NON-NLS-1$

	static String IMG_DESC_REFRESH_D = "IMG_DTOOL_REFRESH_D";  //$NON-NLS-1$

	static String IMG_DESC_REFRESH_H = "IMG_HOVER_REFRESH_H";  //$NON-NLS-1$

	static String IMG_DESC_PRINT = "IMG_TOOL_PRINT"; //$NON-NLS-1$

	static String IMG_DESC_PRINT_D = "IMG_DTOOL_PRINT_D";  //$NON-NLS-1$

	static String IMG_DESC_PRINT_H = "IMG_HOVER_PRINT_H";  //$NON-NLS-1$

	static String IMG_DESC_SAVE_AS = "IMG_TOOL_SAVE_AS"; //$NON-NLS-1$

	static String IMG_DESC_SAVE_AS_D = "IMG_DTOOL_SAVE_AS_D";  //$NON-NLS-1$

	static String IMG_DESC_SAVE_AS_H = "IMG_HOVER_SAVE_AS_H";  //$NON-NLS-1$

	static String IMG_DESC_BACKWARD_NAV = "IMG_TOOL_BACKWORD_NAV"; //$NON-NLS-1$

	static String IMG_DESC_BACKWARD_NAV_D = "IMG_DTOOL_BACKWORD_NAV_D";  //$NON-NLS-1$

	static String IMG_DESC_BACKWARD_NAV_H = "IMG_HOVER_BACKWORD_NAV_H";  //$NON-NLS-1$

	static String IMG_DESC_FORWARD_NAV = "IMG_TOOL_FOREWARD_NAV"; //$NON-NLS-1$

	static String IMG_DESC_FORWARD_NAV_D = "IMG_DTOOL_FOREWARD_NAV_D";  //$NON-NLS-1$

	static String IMG_DESC_FORWARD_NAV_H = "IMG_HOVER_FOREWARD_NAV_H";  //$NON-NLS-1$

	/**
	 * The collapse-all, link-editor and remove-markers triples keep the IMG_TOOL prefix in all
	 * three values and differ only by suffix.
	 */
	static String IMG_DESC_COLLAPSE_ALL = "IMG_TOOL_COLLAPSE_ALL"; //$NON-NLS-1$

	static String IMG_DESC_COLLAPSE_ALL_D = "IMG_TOOL_COLLAPSE_ALL_D";  //$NON-NLS-1$

	static String IMG_DESC_COLLAPSE_ALL_H = "IMG_TOOL_COLLAPSE_ALL_H";  //$NON-NLS-1$

	static String IMG_DESC_LINK_EDITOR = "IMG_TOOL_LINK_EDITOR";  //$NON-NLS-1$

	static String IMG_DESC_LINK_EDITOR_D = "IMG_TOOL_LINK_EDITOR_D";  //$NON-NLS-1$

	static String IMG_DESC_LINK_EDITOR_H = "IMG_TOOL_LINK_EDITOR_H";  //$NON-NLS-1$

	static String IMG_DESC_REMOVE_MARKERS = "IMG_TOOL_REMOVE_MARKERS";  //$NON-NLS-1$

	static String IMG_DESC_REMOVE_MARKERS_D = "IMG_TOOL_REMOVE_MARKERS_D";  //$NON-NLS-1$

	static String IMG_DESC_REMOVE_MARKERS_H = "IMG_TOOL_REMOVE_MARKERS_H";  //$NON-NLS-1$

	/**
	 * Overlay keys; a constant's value need not match its name, so code should refer to the
	 * constant and not to the literal.
	 */
	static String IMG_OVR_PARTIALLY_COVERED = "IMG_OVR_PARTIALLY_COVERAGE"; //$NON-NLS-1$
	static String IMG_OVR_NOT_COVERED = "IMG_OVR_NOT_COVERED";  //$NON-NLS-1$
	static String IMG_OVR_COMPLETELY_COVERED = "IMG_OVR_COMPLETELY_COVERED";  //$NON-NLS-1$
	static String IMG_OVR_UNKNOWN_COVERAGE = "IMG_OVR_UNKNOWN_COVERAGE";  //$NON-NLS-1$
	static String IMG_OVR_HAS_COVERAGE_MARKERS = "IMG_OVR_HAS_COVERAGE_MARKERS"; //$NON-NLS-1$
	static String IMG_OVR_HAS_COVERAGE_ERRORS = "IMG_OVR_HAS_COVERAGE_ERRORS"; //$NON-NLS-1$
	static String IMG_OVR_OUT_OF_SYNC = "IMG_OVR_OUT_OF_SYNC"; //$NON-NLS-1$
	/**
	 * Banner image key, a plain literal like the other image keys.
	 */
	static String IMG_WIZBAN_GCC_IMPORT_WIZ = "IMG_WIZBAN_GCC_IMPORT_WIZ";  //$NON-NLS-1$
}
