/*
 * Holds the plugin identifier and image resources as pairs of a lookup key and a file path built
 * from a shared directory prefix.
 */
package com.alrarix.tools.ide.trace.statistics;

public interface ITraceStatisticsUIConstants {
	public static final String PLUGIN_ID = "com.alrarix.tools.ide.trace.statistics"; //$NON-NLS-1$
	/**
	 * Carries the same value as PLUGIN_ID.
	 */
	public static final String ID_PLUGIN = "com.alrarix.tools.ide.trace.statistics"; //$NON-NLS-1$

	/**
	 * Prefixed to every image file name below, so changing it moves all image paths together.
	 */
	public static final String IMAGE_DIR = ""; //$NON-NLS-1$
	
	/**
	 * Each KEY_ constant names the image whose path is given on the next line.
	 */
	public static final String KEY_COLUMN_DOWN_IMAGE = "COLUMN_DOWN_ARROW"; //$NON-NLS-1$
	public static final String COLUMN_DOWN_IMAGE = IMAGE_DIR + "down_arrow.gif"; //$NON-NLS-1$
	public static final String KEY_COLUMN_UP_IMAGE = "COLUMN_UP_ARROW"; //$NON-NLS-1$
	public static final String COLUMN_UP_IMAGE = IMAGE_DIR + "up_arrow.gif"; //$NON-NLS-1$
	
	public static final String KEY_REFRESH_IMAGE = "REFRESH"; //$NON-NLS-1$
	public static final String REFRESH_IMAGE = IMAGE_DIR + "refresh.gif"; //$NON-NLS-1$
	
	public static final String KEY_CONDITION_IMAGE = "CONDITION"; //$NON-NLS-1$
	public static final String CONDITION_IMAGE = IMAGE_DIR + "condition.gif"; //$NON-NLS-1$

	public static final String KEY_SELECTION_IMAGE = "SELECTION"; //$NON-NLS-1$
	public static final String SELECTION_IMAGE = IMAGE_DIR + "toggleselection.gif"; //$NON-NLS-1$
}
