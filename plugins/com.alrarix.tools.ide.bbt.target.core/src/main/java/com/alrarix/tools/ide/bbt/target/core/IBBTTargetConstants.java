package com.alrarix.tools.ide.bbt.target.core;

/**
 * Attribute names a device target keeps in its target store, beside the qconn attributes (under the
 * store's property qualifier, as the store saves only keys under it).
 */
public interface IBBTTargetConstants {

	/** "true" when the target is reached as the root user through the RTAS server */
	public static final String ROOT = "com.alrarix.tools.ide.target.bbt.root"; //$NON-NLS-1$

	public static final String RTAS_SERVER = "com.alrarix.tools.ide.target.bbt.rtasServer"; //$NON-NLS-1$

	public static final String RTAS_USER = "com.alrarix.tools.ide.target.bbt.rtasUser"; //$NON-NLS-1$
}
