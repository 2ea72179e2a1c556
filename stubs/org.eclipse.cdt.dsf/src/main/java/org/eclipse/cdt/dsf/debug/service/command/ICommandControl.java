/*
 * Stand-in for CDT's ICommandControl (CDT is not served): the DSF service that runs debugger commands.
 */
package org.eclipse.cdt.dsf.debug.service.command;

import org.eclipse.cdt.dsf.concurrent.DataRequestMonitor;

public interface ICommandControl {
	<V> void queueCommand(ICommand<V> command, DataRequestMonitor<V> rm);
}
