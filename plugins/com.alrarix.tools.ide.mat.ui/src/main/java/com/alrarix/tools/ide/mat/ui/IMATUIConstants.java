/*
 * String constants shared by the UI plugin: plugin-relative paths of icon files used as image
 * keys, and ids of the perspective, its layout folders, the views and the editor.
 */
package com.alrarix.tools.ide.mat.ui;

public interface IMATUIConstants {
 public static final String IMG_KEY_LAUNCH_TAB = "icons/memanalysis_tab.gif";
 public static final String IMG_KEY_CONNECT_ACTION = "icons/connect_action.gif";

 public static final String IMG_KEY_IMPORT_ACTION = "icons/import.gif";

 /**
  * Overlay icons sit under icons/overlays, apart from the full-size task icons below.
  */
 public static final String IMG_KEY_ERROR_OVERLAY = "icons/overlays/error_ovr.gif";
 public static final String IMG_KEY_LEAK_OVERLAY = "icons/overlays/leak_ovr.gif";
 /**
  * IMG_KEY_ALLOC_OVERLAY and IMG_KEY_ALLOC both end in alloc.gif but lie in different folders, so
  * they name two separate files.
  */
 public static final String IMG_KEY_ALLOC_OVERLAY = "icons/overlays/alloc.gif";

 public static final String IMG_KEY_RESOURCE = "icons/c_file_obj.gif";
 public static final String IMG_KEY_ERROR_TSK = "icons/error_tsk.gif";
 public static final String IMG_KEY_INFO_TSK = "icons/info_tsk.gif";
 public static final String IMG_KEY_LEAK_TSK = "icons/leak_tsk.gif";
 public static final String IMG_KEY_WARN_TSK = "icons/warn_tsk.gif";
 public static final String IMG_KEY_ZOOM_IN = "icons/zoomin.gif";
 public static final String IMG_KEY_ZOOM_OUT = "icons/zoomout.gif";
 public static final String IMG_KEY_TB_HORINZONTAL = "icons/tb_horizontal.gif";
 public static final String IMG_KEY_TB_VERTICAL = "icons/tb_vertical.gif";
 public static final String IMG_KEY_TB_CHART = "icons/chart.gif";
 public static final String IMG_KEY_TB_TABLE_SEGMENT = "icons/table_segment.gif";
 public static final String IMG_KEY_TB_OVERVIEW = "icons/overview.gif";
 public static final String IMG_KEY_TB_REFRESH = "icons/refresh.gif";
 /**
  * ICON_SCROLL_LOCK breaks the IMG_KEY naming and points into the icons/clcl16 folder.
  */
 public static final String ICON_SCROLL_LOCK = "icons/clcl16/lock_co.gif";
 public static final String IMG_KEY_FILE = "icons/file.gif";
 public static final String IMG_KEY_ALLOC_MATCHED = "icons/alloc_matched_obj.gif";
 public static final String IMG_KEY_FREE_MATCHED = "icons/free_matched_obj.gif";
 public static final String IMG_KEY_ALLOC = "icons/alloc.gif";
 public static final String IMG_KEY_FREE = "icons/free.gif";
 public static final String IMG_KEY_BACKTRACE = "icons/backtrace.gif";
 public static final String IMG_KEY_CHART_OVERVIEW = "icons/chart_overview.gif";

 public static final String IMG_KEY_START_REPLAY = "icons/replay_obj.gif";
 public static final String IMG_KEY_STOP_REPLAY = "icons/stop_obj.gif";

 public static final String IMG_KEY_DUMP_LEAKS = "icons/check_leaks.gif";
 public static final String IMG_KEY_SNAPSHOTS = "icons/snapshots.gif";

 /**
  * Session view and perspective ids start with the plugin id com.alrarix.tools.ide.mat.ui.
  */
 public static final String ID_SESSION_VIEW = "com.alrarix.tools.ide.mat.ui.SessionView";

 public static final String ID_MAT_PERSPECTIVE = "com.alrarix.tools.ide.mat.ui.MATPerspective";
 /**
  * All layout folder ids share the com.alrarix.tools.ide.mat.ui.folder prefix.
  */
 public static final String ID_NAVIGATOR_FOLDER_VIEW = "com.alrarix.tools.ide.mat.ui.folder.navigatorFolderView";
 public static final String ID_CONSOLE_FOLDER_VIEW = "com.alrarix.tools.ide.mat.ui.folder.consoleFolderView";
 public static final String ID_DEBUG_FOLDER_VIEW = "com.alrarix.tools.ide.mat.ui.folder.debugFolderView";
 public static final String ID_MAT_VIEWS_FOLDER = "com.alrarix.tools.ide.mat.ui.folder.matViews";

 /**
  * These view ids are the fully qualified names of classes in the internal events package; for
  * example, ID_EVENTS_VIEW names MemoryTracesView, the view that the jobs in that package read
  * from.
  */
 public static final String ID_PROBLEMS_VIEW = "com.alrarix.tools.ide.mat.internal.ui.views.events.MemoryProblemsView";
 public static final String ID_EVENTS_VIEW = "com.alrarix.tools.ide.mat.internal.ui.views.events.MemoryTracesView";
 public static final String ID_BACKTRACE_VIEW = "com.alrarix.tools.ide.mat.internal.ui.views.events.MemoryBacktraceView";

 /**
  * Unlike the view ids, the editor id is the plugin id plus a short suffix.
  */
 public static final String ID_MAT_EDITOR = "com.alrarix.tools.ide.mat.ui.editor";
}
