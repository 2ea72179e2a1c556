/*
 * Telnet form of the terminal action, offered for connections of the qconn target type.
 */
package com.alrarix.tools.ide.terminal.actions;

import com.alrarix.tools.ide.terminal.Activator;

import org.eclipse.core.runtime.Platform;
import org.eclipse.tm.internal.terminal.provisional.api.ITerminalConnector;
import org.eclipse.tm.internal.terminal.provisional.api.ITerminalConnectorInfo;
import org.eclipse.tm.internal.terminal.provisional.api.TerminalConnectorExtension;
import org.eclipse.tm.internal.terminal.telnet.TelnetConnector;
import org.eclipse.tm.internal.terminal.telnet.TelnetSettings;

/**
 * Opens a telnet terminal to the host of a qconn target, on the port of the preference telnetPort
 * (23 unless set).
 */
public class ShellAction extends AbstractTerminalAction {
	public String getTargetType() {
		return "com.alrarix.tools.ide.target.qconn"; //$NON-NLS-1$
	}

	/**
	 * Accepts only the telnet connector id and unwraps a proxy to reach the TelnetConnector
	 * itself. It then writes the host and port into that connector's settings before returning
	 * true, so the connect call in openTerminalSession uses them.
	 */
	public boolean isAppropriateTerminalConnector(ITerminalConnectorInfo ti,
			String host) {
		if (ti.getId().equals("org.eclipse.tm.internal.terminal.telnet.TelnetConnector")) {
			TelnetConnector conn = null;
			ITerminalConnector proxy = ti.getConnector();
			if (proxy instanceof TerminalConnectorExtension.TerminalConnectorProxy) {
				conn = (TelnetConnector)((TerminalConnectorExtension.TerminalConnectorProxy) proxy).getConnector();
			} else if (proxy instanceof TelnetConnector) {
				conn = (TelnetConnector) proxy;
			}
			TelnetSettings settings = conn.getTelnetSettings();
			settings.setHost(host);
			// Reads the plugin's preference with default "23"; passing null scopes uses the
			// preferences service's default lookup order.
			settings.setNetworkPort(Platform.getPreferencesService().getString(Activator.PLUGIN_ID, "telnetPort", "23", null)); //$NON-NLS-1$ //$NON-NLS-2$
			return true;
		}
		return false;
	}
}
