/*
 * Receives each event that MudflapModelRoot fires when a violation is added or updated.
 */
package com.alrarix.tools.ide.mudflap.core.model;

public interface IMudflapListener {
	void processMudflapEvent(IMudflapEvent event);
}
