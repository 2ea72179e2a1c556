/*
 * Stand-in for CDT's absolute path source container type (CDT is not served): restores and saves
 * the absolute path container of a source lookup memento.
 */
package org.eclipse.cdt.debug.internal.core.sourcelookup;

import org.eclipse.debug.core.sourcelookup.ISourceContainer;
import org.eclipse.debug.core.sourcelookup.containers.AbstractSourceContainerTypeDelegate;

public class AbsolutePathSourceContainerType extends AbstractSourceContainerTypeDelegate {
	@Override
	public ISourceContainer createSourceContainer(String memento) {
		return new AbsolutePathSourceContainer();
	}

	@Override
	public String getMemento(ISourceContainer container) {
		return "AbsolutePath"; //$NON-NLS-1$
	}
}
