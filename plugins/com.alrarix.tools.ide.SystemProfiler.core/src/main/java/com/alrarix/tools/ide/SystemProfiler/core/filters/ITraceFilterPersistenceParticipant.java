/*
 * Reads filters from an IMemento and writes them back to one, and supplies a default filter and
 * the filtering scope it covers.
 */
package com.alrarix.tools.ide.SystemProfiler.core.filters;

import org.eclipse.ui.IMemento;

/**
 * Serialization code for filters.
 */
public interface ITraceFilterPersistenceParticipant {

	public ITraceFilter parse(IMemento memento);

	public void serialize(ITraceFilterWithData filter, IMemento memento);
	
	public ITraceFilter getDefaultFilter();
	
	public int getFilteringScope();
}
