/*
 * Stand-in for Subversive's org.eclipse.team.svn.ui.utility.ICancellableOperationWrapper.
 */
package org.eclipse.team.svn.ui.utility;

import org.eclipse.team.svn.core.operation.IActionOperation;

public interface ICancellableOperationWrapper {

	IActionOperation getOperation();
}
