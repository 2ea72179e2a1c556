/*
 * Collects plugin-relative paths of the GIF images that the profiler UI uses as icons.
 */
package com.alrarix.tools.ide.profiler2.ui;

public class IconConstants {

	public final static String ICON_TAKE_SNAPSHOT = "icons/clcl16/take_snapshot.gif";
	public static final String ICON_CALL_GRAPH = "icons/clcl16/call_graph.gif";
	public static final String	IMAGE_KEY_ADD_OBJ 		= "icons/add_obj.gif";

}
