/*
 * Defines three image key strings, each equal to its own constant name, shared as public static
 * fields.
 */
package com.alrarix.tools.ide.tftp.internal.ui;

public class ITftpConstants {
    public static final String IMG_VIEW_TFTP = "IMG_VIEW_TFTP";
    public static final String IMG_LCL_FILE_STREAM = "IMG_LCL_FILE_STREAM"; //$NON-NLS-1$
    public static final String IMG_LCL_CLEAR = "IMG_LCL_CLEAR"; //$NON-NLS-1$
}
