package com.alrarix.tools.utils.target;

/**
 * Constants describing the target.
 * 
 */
public interface TargetProperties {

	/** operating system name */
	public final static String OS = "OS"; //$NON-NLS-1$

	/** processor architecture */
	public final static String CPU = "CPU"; //$NON-NLS-1$

	/** byte ordering of CPU */
	public final static String ENDIAN = "ENDIAN"; //$NON-NLS-1$

	/**
	 * Each constant's value is its own name; keep that pattern when adding keys.
	 */
	public final static String NUM_SRVCS = "NUM_SRVCS"; //$NON-NLS-1$

	/** host name */
	public final static String HOSTNAME = "HOSTNAME"; //$NON-NLS-1$

	public final static String RELEASE = "RELEASE"; //$NON-NLS-1$

	public final static String VERSION = "VERSION"; //$NON-NLS-1$

	public final static String MACHINE = "MACHINE"; //$NON-NLS-1$

	public final static String ARCHITECTURE = "ARCHITECTURE"; //$NON-NLS-1$

	public final static String HW_SERIAL = "HW_SERIAL"; //$NON-NLS-1$

	public final static String HW_PROVIDER = "HW_PROVIDER"; //$NON-NLS-1$

	public final static String SYSNAME = "SYSNAME"; //$NON-NLS-1$

	public final static String DOMAIN = "DOMAIN"; //$NON-NLS-1$

	public final static String TIMEZONE = "TIMEZONE"; //$NON-NLS-1$

	public final static String LOCALE = "LOCALE"; //$NON-NLS-1$
}
