/*
 * Stand-in for the TM terminal (org.eclipse.tm.terminal): a connection (telnet, serial ...)
 * between a terminal and the remote side.
 */
package org.eclipse.tm.internal.terminal.provisional.api;

import java.io.InputStream;
import java.io.OutputStream;

public interface ITerminalConnector {
	/** Opens the connection; its output is shown in the given terminal until disconnect. */
	void connect(ITerminalControl control);

	void disconnect();

	boolean isConnected();

	/** The settings in the one-line form the terminal's connect dialog shows, e.g. host:port. */
	String getSettingsSummary();

	void setSettings(String summary);

	/** Takes what the remote side sends away from the terminal until releaseInputStream. */
	InputStream getInputStream();

	void releaseInputStream();

	/** To the remote side. */
	OutputStream getOutputStream();

	/** Into the terminal display. */
	OutputStream getTerminalOutputStream();
}
