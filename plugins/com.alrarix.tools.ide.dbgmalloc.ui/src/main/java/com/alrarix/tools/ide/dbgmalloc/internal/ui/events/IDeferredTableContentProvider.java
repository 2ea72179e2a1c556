/*
 * Supplies table elements through a call that takes a progress monitor.
 */
package com.alrarix.tools.ide.dbgmalloc.internal.ui.events;

import org.eclipse.core.runtime.IProgressMonitor;

public interface IDeferredTableContentProvider {

	public Object[] getElements(IProgressMonitor monitor);
}
