/*
 * Collects the string constants the coverage UI shares: an editor ID, view IDs, marker types,
 * action IDs and image keys. PLUGIN_ID comes from a call to CoverageUIPlugin.getUniqueIdentifier()
 * when the interface is initialized. The marker, action and view IDs are built by appending a
 * suffix to it, so their values are fixed at run time rather than at compile time. The image keys
 * are plain literals used as lookup names, and every field is implicitly public static final.
 */
package com.alrarix.tools.ide.coverage.internal.ui;

public interface ICoverageUIConstants {
	
	/**
	 * A full literal that is not built from PLUGIN_ID, so it stays the same whatever identifier
	 * the plugin reports.
	 */
	static final String ID_SOURCE_NOT_FOUND_EDITOR = "com.alrarix.tools.ide.coverage.ui.NoSourceFoundEditor";
	
	/**
	 * Because this calls a method, it is not a compile-time constant. The value is taken once,
	 * when the interface is first initialized, and every prefixed ID below reuses it. For example,
	 * if the call returns P, COVERAGE_MARKER is P + ".coverageMarker".
	 */
	static final String PLUGIN_ID = CoverageUIPlugin.getUniqueIdentifier();

	/**
	 * One general marker type and three coverage levels: full, none and partial. Each is PLUGIN_ID
	 * followed by a dotted suffix.
	 */
	static final String COVERAGE_MARKER = PLUGIN_ID + ".coverageMarker";
	static final String COVERAGE_MARKER_FULL = PLUGIN_ID + ".fullCoveredMarker";
	static final String COVERAGE_MARKER_NONE = PLUGIN_ID + ".notCoveredMarker";
	static final String COVERAGE_MARKER_PARTIAL = PLUGIN_ID + ".partialCoveredMarker";

	
	/**
	 * One action ID for each of the three marker levels above, each under the ".action." segment.
	 */
	static final String ACTION_ID_COVERAGE_FULL = PLUGIN_ID + ".action.fullCoveredMarkerAction";
	static final String ACTION_ID_COVERAGE_PARTIAL = PLUGIN_ID + ".action.partialCoveredMarkerAction";
	static final String ACTION_ID_COVERAGE_NONE = PLUGIN_ID + ".action.notCoveredMarkerAction";
	
	/**
	 * ID_BROWSER_VIEW is the view GenerateReport opens with showView and casts to
	 * IEmbeddedWebBrowser, so the view registered under this ID has to implement that interface.
	 */
	static final String ID_BROWSER_VIEW = PLUGIN_ID + ".WebBrowserView";
	static final String ID_COVERAGE_SESSION_VIEW = PLUGIN_ID + ".CoverageView";
	
	
	/**
	 * Image keys for elements of the coverage tree: targets, sessions, functions and blocks. Code
	 * comparing keys sees only the literal, so renaming a constant is harmless, but editing a
	 * literal changes the key.
	 */
	public static final String IMG_OBJS_COVERAGE_TARGET_TERMINATED = "IMG_OBJ_COVERAGE_TARGET_TERMINATED"; //$NON-NLS-1$
	public static final String IMG_OBJS_COVERAGE_TARGET = "IMG_OBJ_COVERAGE_TARGET"; //$NON-NLS-1$
	public static final String IMG_OBJS_COVERAGE_SESSION = "IMG_OBJ_COVERAGE_SESSION"; //$NON-NLS-1$
	public static final String IMG_OBJS_COVERAGE_ACTIVE_SESSION = "IMG_OBJ_COVERAGE_ACTIVE_SESSION"; //$NON-NLS-1$
	public static final String IMG_OBJS_COVERAGE_FUNCTION = "IMG_OBJ_COVERAGE_FUNCTION"; //$NON-NLS-1$
	public static final String IMG_OBJS_COVERAGE_BLOCK = "IMG_OBJ_COVERAGE_BLOCK"; //$NON-NLS-1$
	public static final String IMG_OBJS_COVERAGE_BLOCK_HIT = "IMG_OBJ_COVERAGE_BLOCK_HIT"; //$NON-NLS-1$
	public static final String IMG_OBJS_COVERAGE_BLOCK_MISS = "IMG_OBJ_COVERAGE_BLOCK_MISS"; //$NON-NLS-1$

	/**
	 * Toolbar images come in triples: a base key plus variants with the _D and _H suffixes, kept
	 * side by side so each action can be given all three.
	 */
	public static final String IMG_DESC_REFRESH = "IMG_TOOL_REFRESH"; //$NON-NLS-1$
	public static final String IMG_DESC_REFRESH_D = "IMG_DTOOL_REFRESH_D"; //$NON-NLS-1$
	public static final String IMG_DESC_REFRESH_H = "IMG_HOVER_REFRESH_H"; //$NON-NLS-1$

	public static final String IMG_DESC_PRINT = "IMG_TOOL_PRINT"; //$NON-NLS-1$
	public static final String IMG_DESC_PRINT_D = "IMG_DTOOL_PRINT_D"; //$NON-NLS-1$
	public static final String IMG_DESC_PRINT_H = "IMG_HOVER_PRINT_H"; //$NON-NLS-1$

	public static final String IMG_DESC_SAVE_AS = "IMG_TOOL_SAVE_AS"; //$NON-NLS-1$
	public static final String IMG_DESC_SAVE_AS_D = "IMG_DTOOL_SAVE_AS_D"; //$NON-NLS-1$
	public static final String IMG_DESC_SAVE_AS_H = "IMG_HOVER_SAVE_AS_H"; //$NON-NLS-1$

	public static final String IMG_DESC_BACKWARD_NAV = "IMG_TOOL_BACKWORD_NAV"; //$NON-NLS-1$
	public static final String IMG_DESC_BACKWARD_NAV_D = "IMG_DTOOL_BACKWORD_NAV_D"; //$NON-NLS-1$
	public static final String IMG_DESC_BACKWARD_NAV_H = "IMG_HOVER_BACKWORD_NAV_H"; //$NON-NLS-1$

	public static final String IMG_DESC_FORWARD_NAV = "IMG_TOOL_FOREWARD_NAV"; //$NON-NLS-1$
	public static final String IMG_DESC_FORWARD_NAV_D = "IMG_DTOOL_FOREWARD_NAV_D"; //$NON-NLS-1$
	public static final String IMG_DESC_FORWARD_NAV_H = "IMG_HOVER_FOREWARD_NAV_H"; //$NON-NLS-1$

	public static final String IMG_DESC_COLLAPSE_ALL = "IMG_TOOL_COLLAPSE_ALL"; //$NON-NLS-1$
	public static final String IMG_DESC_COLLAPSE_ALL_D = "IMG_TOOL_COLLAPSE_ALL_D"; //$NON-NLS-1$
	public static final String IMG_DESC_COLLAPSE_ALL_H = "IMG_TOOL_COLLAPSE_ALL_H"; //$NON-NLS-1$

	public static final String IMG_DESC_LINK_EDITOR = "IMG_TOOL_LINK_EDITOR"; //$NON-NLS-1$
	public static final String IMG_DESC_LINK_EDITOR_D = "IMG_TOOL_LINK_EDITOR_D"; //$NON-NLS-1$
	public static final String IMG_DESC_LINK_EDITOR_H = "IMG_TOOL_LINK_EDITOR_H"; //$NON-NLS-1$

	public static final String IMG_DESC_REMOVE_MARKERS = "IMG_TOOL_REMOVE_MARKERS"; //$NON-NLS-1$ 
	public static final String IMG_DESC_REMOVE_MARKERS_D = "IMG_TOOL_REMOVE_MARKERS_D"; //$NON-NLS-1$
	public static final String IMG_DESC_REMOVE_MARKERS_H = "IMG_TOOL_REMOVE_MARKERS_H"; //$NON-NLS-1$
	
	/**
	 * Overlay keys for the coverage states, plus keys for elements that have markers or are out of
	 * sync.
	 */
	public static final String IMG_OVR_PARTIALLY_COVERED = "IMG_OVR_PARTIALLY_COVERAGE"; //$NON-NLS-1$
	public static final String IMG_OVR_NOT_COVERED = "IMG_OVR_NOT_COVERED"; //$NON-NLS-1$
	public static final String IMG_OVR_COMPLETELY_COVERED = "IMG_OVR_COMPLETELY_COVERED"; //$NON-NLS-1$
	public static final String IMG_OVR_UNKNOWN_COVERAGE = "IMG_OVR_UNKNOWN_COVERAGE"; //$NON-NLS-1$
	public static final String IMG_OVR_HAS_COVERAGE_MARKERS = "IMG_OVR_HAS_COVERAGE_MARKERS"; //$NON-NLS-1$
	public static final String IMG_OVR_OUT_OF_SYNC = "IMG_OVR_OUT_OF_SYNC"; //$NON-NLS-1$
	/**
	 * Key for the wizard banner image.
	 */
	public static final String IMG_WIZBAN_GCC_IMPORT_WIZ = "IMG_WIZBAN_GCC_IMPORT_WIZ"; //$NON-NLS-1$
	
}
