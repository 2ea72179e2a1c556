package com.alrarix.tools.ide.target.core;

/**
 * This interface defines the constants required to use target connection
 * commands.
 * 
 */
public interface ITargetConnectionCommandConstants {

	/**
	 * The id of the parameter used with the 'Edit Target Name' command to
	 * specify the target to be changed.
	 */
	public static final String EDIT_TARGET_NAME_PARAMETER_ID = "name"; //$NON-NLS-1$

}
