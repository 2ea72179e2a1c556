package com.alrarix.tools.ide.terminal.actions;

import org.eclipse.tm.internal.terminal.provisional.api.ITerminalConnector;
import org.eclipse.tm.internal.terminal.provisional.api.ITerminalConnectorInfo;
import org.eclipse.tm.internal.terminal.provisional.api.TerminalConnectorExtension;
import org.eclipse.tm.internal.terminal.telnet.TelnetConnector;
import org.eclipse.tm.internal.terminal.telnet.TelnetSettings;

/**
 * Opens a telnet terminal on port 23 to the host of a qconn target.
 */
public class ShellAction extends AbstractTerminalAction {
	public String getTargetType() {
		return "com.alrarix.tools.ide.target.qconn"; //$NON-NLS-1$
	}

	public boolean isAppropriateTerminalConnector(ITerminalConnectorInfo ti,
			String host) {
		// Accepting the telnet connector has a side effect: the host and port are written into its
		// settings, so this check also configures the connector.
		if (ti.getId().equals("org.eclipse.tm.internal.terminal.telnet.TelnetConnector")) {
			TelnetConnector conn = null;
			ITerminalConnector proxy = ti.getConnector();
			// The connector may arrive wrapped in a proxy. Unwrap it to reach the telnet settings.
			if (proxy instanceof TerminalConnectorExtension.TerminalConnectorProxy) {
				conn = (TelnetConnector)((TerminalConnectorExtension.TerminalConnectorProxy) proxy).getConnector();
			} else if (proxy instanceof TelnetConnector) {
				conn = (TelnetConnector) proxy;
			}
			TelnetSettings settings = (TelnetSettings) conn.getTelnetSettings();
			settings.setHost(host);
			settings.setNetworkPort("23"); //$NON-NLS-1$
			return true;
		}
		return false;
	}
}
