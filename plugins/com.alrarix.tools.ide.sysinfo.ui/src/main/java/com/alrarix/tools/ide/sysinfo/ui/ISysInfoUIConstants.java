/*
 * Shared string constants for the system information UI: identifiers for the perspective and its
 * views, keys and file names for the refresh and highlight images, and keys for the highlight and
 * malloc graph colors.
 */
package com.alrarix.tools.ide.sysinfo.ui;

public interface ISysInfoUIConstants {
	public static final String ID_SYSINFO_PERSPECTIVE = "com.alrarix.tools.ide.sysinfo.perspective";

	public static final String ID_SYSTEM_VIEW = "com.alrarix.tools.ide.sysinfo.internal.ui.systemview";
	public static final String ID_PROCESS_VIEW = "com.alrarix.tools.ide.sysinfo.internal.ui.processview";
	public static final String ID_MEM_VIEW = "com.alrarix.tools.ide.sysinfo.internal.ui.memview";
	public static final String ID_COID_VIEW = "com.alrarix.tools.ide.sysinfo.internal.ui.coidview";
	public static final String ID_SIGNAL_VIEW = "com.alrarix.tools.ide.sysinfo.internal.ui.signalview";
	public static final String ID_USAGE_VIEW = "com.alrarix.tools.ide.sysinfo.internal.ui.usageview";
	public static final String ID_MALLOC_VIEW = "com.alrarix.tools.ide.sysinfo.internal.ui.mallocview";
	public static final String ID_BLOCKED_VIEW = "com.alrarix.tools.ide.sysinfo.internal.ui.blockedview";
	
	public static final String IMAGE_DIR="";
	
	public static final String KEY_IMAGE_REFRESH="IMAGE_REFRESH";
	public static final String IMAGE_REFRESH="refresh.gif";
	
	public static final String KEY_IMAGE_HIGHLIGHT="IMAGE_HIGHLIGHT";
	public static final String IMAGE_HIGHLIGHT="highlight_changes.gif";
	
	public static final String HIGHLIGHT_COLOR="com.alrarix.tools.ide.sysinfo.ui.hightLightColor";

	/**
	 * OverviewHistory passes these three keys to SysInfoView.getColor to color its Used, Free and
	 * Overhead series.
	 */
	public static final String MALLOC_ALLOC_COLOR="com.alrarix.tools.ide.sysinfo.ui.malloc.AllocColor";
	public static final String MALLOC_FREE_COLOR="com.alrarix.tools.ide.sysinfo.ui.malloc.FreeColor";
	public static final String MALLOC_OVERHEAD_COLOR="com.alrarix.tools.ide.sysinfo.ui.malloc.OverheadColor";
}
