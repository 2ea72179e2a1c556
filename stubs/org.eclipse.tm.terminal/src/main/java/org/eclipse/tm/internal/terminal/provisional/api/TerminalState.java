/*
 * Stand-in for the TM terminal (org.eclipse.tm.terminal): the connection state of a terminal.
 */
package org.eclipse.tm.internal.terminal.provisional.api;

public enum TerminalState {
	CLOSED, CONNECTING, CONNECTED
}
