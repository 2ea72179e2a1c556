package com.alrarix.tools.ide.target.ui;

/**
 * Constants for UI.
 * 
 */

public interface ITargetUIConstants {

	/**
	 * ID of the view of target elements
	 */
	public static final String ID_TARGET_VIEW = "com.alrarix.tools.ide.target.internal.ui.targetview"; //$NON-NLS-1$
	
	/**
	 * ID of the insertion point for new actions into the target view context menu
	 */
	public static final String TV_ADDITIONS = "TargetViewInsertion"; //$NON-NLS-1$
	
	
	/**
	 * Image registry keys for target, process and thread objects.
	 */
	public static final String IMG_OBJS_TARGET= "IMAGE_TARGET"; //$NON-NLS-1$
	public static final String IMG_OBJS_PROCESS= "IMAGE_PROCESS"; //$NON-NLS-1$
	public static final String IMG_OBJS_THREAD= "IMAGE_THREAD"; //$NON-NLS-1$
	
	/**
	 * Three keys for the variants of the reverse image.
	 */
	public static final String IMG_DESC_REVERSE = "IMAGE_REVERSE"; //$NON-NLS-1$
	public static final String IMG_DESC_REVERSE_D = "IMAGE_REVERSE_D"; //$NON-NLS-1$
	public static final String IMG_DESC_REVERSE_H = "IMAGE_REVERSE_H"; //$NON-NLS-1$

	//	 base overlay image
	public static final String DESC_OVR_NOT_CONNECTED = "IMAGE_OVR_NOT_CONNECTED"; //$NON-NLS-1$
	/**
	 * Overlay keys drawn over a base image to mark a not-connected target or a failed request.
	 */
	public static final String DESC_OVR_REQUEST_FAILED = "IMAGE_OVR_REQUEST_FAILED"; //$NON-NLS-1$
	
	/**
	 * Key for the auto refresh image.
	 */
	public static final String IMG_DESC_AUTO_REFRESH = "IMAGE_AUTO_REFRESH"; //$NON-NLS-1$
}
