/*
 * Pairs image registry keys with image file paths for the refresh and stack-frame icons, each path
 * built by prefixing IMAGE_DIR.
 */
package com.alrarix.tools.ide.SystemProfiler.statestack;

public interface IUIConstants
{
	public static final String IMAGE_DIR = "";                  //$NON-NLS-1$
	
	public static final String KEY_REFRESH_IMAGE = "REFRESH"; //$NON-NLS-1$
	public static final String REFRESH_IMAGE = IMAGE_DIR + "refresh.gif"; //$NON-NLS-1$
	
	public static final String KEY_STACKFRAME_IMAGE = "STACKFRAME"; //$NON-NLS-1$
	public static final String STACKFRAME_IMAGE = IMAGE_DIR + "stackframe.gif"; //$NON-NLS-1$
	
}
