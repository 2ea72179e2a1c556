package com.alrarix.tools.ide.capabilities.ui;

/**
 * Holds constants shared with expression evaluation; the class has no state.
 */
public class CapabilitiesUtil {

	/**
	 * key value that can be used when executing expressions to provide the
	 * Activity enablement.
	 */
	public static final String SYSTEM_USER = "com.alrarix.tools.ide.systemUser";
}
