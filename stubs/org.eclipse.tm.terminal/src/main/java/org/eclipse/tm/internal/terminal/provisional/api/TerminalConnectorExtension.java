/*
 * Stand-in for the TM terminal (org.eclipse.tm.terminal): reads the connectors contributed to the
 * extension point org.eclipse.tm.terminal.terminalConnectors (elements connector: id, name, class).
 */
package org.eclipse.tm.internal.terminal.provisional.api;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;

public class TerminalConnectorExtension {

	public static class TerminalConnectorProxy implements ITerminalConnectorInfo {
		private final IConfigurationElement element;
		private ITerminalConnector connector;

		TerminalConnectorProxy(IConfigurationElement element) {
			this.element = element;
		}

		public String getId() {
			return element.getAttribute("id"); //$NON-NLS-1$
		}

		public String getName() {
			return element.getAttribute("name"); //$NON-NLS-1$
		}

		public synchronized ITerminalConnector getConnector() {
			if (connector == null) {
				try {
					connector = (ITerminalConnector) element.createExecutableExtension("class"); //$NON-NLS-1$
				} catch (CoreException e) {
					Platform.getLog(TerminalConnectorExtension.class).log(e.getStatus());
				}
			}
			return connector;
		}

		public synchronized boolean isInitialized() {
			return connector != null && connector.isConnected();
		}
	}

	/** A new, not yet created, connector for each contribution on every call. */
	public static ITerminalConnectorInfo[] getTerminalConnectors() {
		IConfigurationElement[] elements = Platform.getExtensionRegistry().getConfigurationElementsFor("org.eclipse.tm.terminal.terminalConnectors"); //$NON-NLS-1$
		ITerminalConnectorInfo[] result = new ITerminalConnectorInfo[elements.length];
		for (int i = 0; i < elements.length; i++)
			result[i] = new TerminalConnectorProxy(elements[i]);
		return result;
	}
}
