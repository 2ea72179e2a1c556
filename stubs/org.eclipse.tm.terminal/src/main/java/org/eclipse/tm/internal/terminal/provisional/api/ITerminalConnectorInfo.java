/*
 * Stand-in for the TM terminal (org.eclipse.tm.terminal): a connector contributed to the
 * terminalConnectors extension point.
 */
package org.eclipse.tm.internal.terminal.provisional.api;

public interface ITerminalConnectorInfo {
	String getId();

	String getName();

	/** Created on first call; null when its class cannot be created. */
	ITerminalConnector getConnector();

	/** True once the connector is created and its connection open. */
	boolean isInitialized();
}
