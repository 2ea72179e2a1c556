/*
 * Stand-in for the TM terminal view (org.eclipse.tm.terminal.view), which no registry serves: what
 * view actions see of a terminal view.
 */
package org.eclipse.tm.internal.terminal.view;

import org.eclipse.tm.internal.terminal.control.ITerminalListener;
import org.eclipse.tm.internal.terminal.provisional.api.ITerminalConnectorInfo;
import org.eclipse.ui.IWorkbenchPartSite;

public interface ITerminalView {
	ITerminalConnectorInfo getTerminalConnectorInfo();

	void addTerminalStateListener(ITerminalListener listener);

	IWorkbenchPartSite getSite();
}
