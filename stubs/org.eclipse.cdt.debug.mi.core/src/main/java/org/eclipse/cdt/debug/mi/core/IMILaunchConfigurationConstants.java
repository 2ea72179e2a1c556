/*
 * Stand-in for CDT's IMILaunchConfigurationConstants (CDT is not served): launch attributes of gdb debugging.
 */
package org.eclipse.cdt.debug.mi.core;

public interface IMILaunchConfigurationConstants {
	String PREFIX = "org.eclipse.cdt.debug.mi.core"; //$NON-NLS-1$
	String ATTR_DEBUG_NAME = PREFIX + ".DEBUG_NAME"; //$NON-NLS-1$
	String ATTR_GDB_INIT = PREFIX + ".GDB_INIT"; //$NON-NLS-1$
	String ATTR_DEBUGGER_SOLIB_PATH = PREFIX + ".SOLIB_PATH"; //$NON-NLS-1$
	String ATTR_DEBUGGER_AUTO_SOLIB = PREFIX + ".AUTO_SOLIB"; //$NON-NLS-1$
	String ATTR_DEBUGGER_AUTO_SOLIB_LIST = PREFIX + ".AUTO_SOLIB_LIST"; //$NON-NLS-1$
	String ATTR_DEBUGGER_STOP_ON_SOLIB_EVENTS = PREFIX + ".STOP_ON_SOLIB_EVENTS"; //$NON-NLS-1$
	String ATTR_DEBUGGER_COMMAND_TIMEOUT = PREFIX + ".COMMAND_TIMEOUT"; //$NON-NLS-1$
	String DEBUGGER_DEBUG_NAME_DEFAULT = "gdb"; //$NON-NLS-1$
}
