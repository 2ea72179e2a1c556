/*
 * Stand-in for the TM terminal's telnet connector (org.eclipse.tm.terminal.telnet), which no
 * registry serves: the host and port to connect to.
 */
package org.eclipse.tm.internal.terminal.telnet;

public class TelnetSettings {
	private String host = ""; //$NON-NLS-1$
	private String networkPort = "23"; //$NON-NLS-1$

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public String getNetworkPort() {
		return networkPort;
	}

	public void setNetworkPort(String port) {
		networkPort = port;
	}
}
