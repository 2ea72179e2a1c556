/*
 * Holds plugin-relative paths of icon files that serve as image keys, grouped by folder: object
 * icons for sessions, processes, threads, libraries, binaries and backtraces; toolbar action
 * icons; expand and collapse icons; overlay decorations; and a grey cross. As interface fields,
 * the constants are implicitly public static final, so callers and implementers share the same
 * string values.
 */
package com.alrarix.tools.utils.ui.core;

public interface QnxIconConstants {
	
	String IMG_KEY_DISCONNECTED_SESSION = "icons/obj16/disconnected_session.gif"; //$NON-NLS-1$ 
	String IMG_KEY_CONNECTED_SESSION = "icons/obj16/connected_session.gif"; //$NON-NLS-1$
	
	String IMG_KEY_PROCESS = "icons/obj16/process_obj.gif"; //$NON-NLS-1$ 
	String IMG_KEY_THREAD = "icons/obj16/thread.gif"; //$NON-NLS-1$ 
	String IMG_KEY_SHAREDLIB = "icons/obj16/shlib_obj.gif"; //$NON-NLS-1$ 
	String IMG_KEY_BINARY = "icons/obj16/exec_obj.gif"; //$NON-NLS-1$ 
	String IMG_KEY_BACKTRACE = "icons/obj16/backtrace.gif"; //$NON-NLS-1$ 

	String IMG_KEY_IMPORT_ACTION = "icons/clcl16/import.gif"; //$NON-NLS-1$ 
	String IMG_KEY_EXPORT_ACTION = "icons/clcl16/export.gif"; //$NON-NLS-1$ 
	String IMG_KEY_TABLE = "icons/clcl16/all_instances.gif"; //$NON-NLS-1$ 
	String IMG_KEY_TOP_DOWN_TREE = "icons/clcl16/sub_co.gif"; //$NON-NLS-1$ 
	String IMG_KEY_BOTTOM_UP_TREE = "icons/clcl16/super_co.gif"; //$NON-NLS-1$ 
	String IMG_KEY_CLOCK	 = "icons/clcl16/clock16.gif"; //$NON-NLS-1$ 
	String IMG_KEY_SCROLL_LOCK = "icons/clcl16/lock_co.gif"; //$NON-NLS-1$ 
	String IMG_KEY_REFRESH = "icons/clcl16/refresh_tab.gif"; //$NON-NLS-1$
	String IMG_KEY_DELETE = "icons/clcl16/delete_obj.gif"; 
	String IMG_KEY_FILTER = "icons/clcl16/filter.gif"; 
	String IMG_KEY_SEARCH = "icons/clcl16/search.gif";
	String IMG_KEY_REMOVEALL = "icons/clcl16/removeall.gif";
	/**
	 * The checkmark, expand, collapse and grey cross entries point to PNG files, while the other
	 * entries are GIF.
	 */
	String IMG_KEY_CHECKMARK = "icons/clcl16/checkmark.png"; 
	
	String IMG_KEY_EXPAND = "icons/clcl16/expand.png"; //$NON-NLS-1$ 
	String IMG_KEY_COLLAPSE = "icons/clcl16/collapse.png"; //$NON-NLS-1$ 
	
	/**
	 * The overlay images live in their own folder and are meant to be drawn over other icons, not
	 * shown alone.
	 */
	String IMG_KEY_RESOURCE_ERROR_OVERLAY = "icons/overlay/error_co.gif"; //$NON-NLS-1$ 
	String IMG_KEY_ACTIVE_SESSION_OVERLAY = "icons/overlay/active_session_ov.gif"; //$NON-NLS-1$ 
	String IMG_KEY_BUSY_SESSION_OVERLAY = "icons/overlay/indexing_ov.gif"; //$NON-NLS-1$
	
	String IMG_KEY_GREY_X = "icons/grey_x.png";
}
