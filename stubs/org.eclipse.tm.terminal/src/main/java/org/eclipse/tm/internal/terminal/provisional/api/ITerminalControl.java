/*
 * Stand-in for the TM terminal (org.eclipse.tm.terminal): the terminal a connector is connected
 * to, which shows what the remote side sends.
 */
package org.eclipse.tm.internal.terminal.provisional.api;

import java.io.OutputStream;

public interface ITerminalControl {
	void setState(TerminalState state);

	/** Bytes written here are shown in the terminal. */
	OutputStream getRemoteToTerminalOutputStream();
}
