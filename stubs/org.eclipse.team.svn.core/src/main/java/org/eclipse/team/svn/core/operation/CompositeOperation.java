/*
 * Stand-in for Subversive's org.eclipse.team.svn.core.operation.CompositeOperation: runs its
 * operations in order; one with dependencies runs only when those succeeded.
 */
package org.eclipse.team.svn.core.operation;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.osgi.util.NLS;
import org.eclipse.team.svn.core.utility.ProgressMonitorUtility;

public class CompositeOperation extends AbstractActionOperation {

	private final List<IActionOperation> operations = new ArrayList<IActionOperation>();
	private final List<IActionOperation[]> dependencies = new ArrayList<IActionOperation[]>();

	public CompositeOperation(String name, Class<? extends NLS> messagesClass) {
		super(name, messagesClass);
	}

	public void add(IActionOperation operation) {
		add(operation, null);
	}

	public void add(IActionOperation operation, IActionOperation[] dependsOn) {
		operations.add(operation);
		dependencies.add(dependsOn);
	}

	@Override
	protected void runImpl(IProgressMonitor monitor) throws Exception {
		for (int i = 0; i < operations.size() && !monitor.isCanceled(); i++) {
			if (succeeded(dependencies.get(i))) {
				IActionOperation operation = operations.get(i);
				operation.setConsoleStream(getConsoleStream());
				ProgressMonitorUtility.doTask(operation, monitor, operations.size(), 1);
				reportStatus(operation.getStatus());
			}
		}
	}

	private static boolean succeeded(IActionOperation[] operations) {
		if (operations != null) {
			for (IActionOperation operation : operations) {
				if (operation.getStatus().getSeverity() == IStatus.ERROR) {
					return false;
				}
			}
		}
		return true;
	}
}
