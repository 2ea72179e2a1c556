package com.alrarix.tools.ide.SystemProfiler.neutrino;

/**
 * Interface for plugin constants.
 */
public interface IConstants {
	
	/**
	 * Returned by IPCDrawer.getName as this drawer's accessor id.
	 */
	String NEUTRINO_ACCESSOR_ID = "Neutrino";
}
