package com.alrarix.tools.ide.common.sessions.core;

import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.sourcelookup.ISourceLookupDirector;

/**
 * A session: a named, numbered element of the root with its start time, open and active states,
 * an error message and its source lookup.
 */
public interface IQSession extends IQSessionElement {

	public int getId();

	public long getStartTime();

	public void setStartTime(long startTime);

	public String getFullName();

	public void rename(String newName);

	public boolean isActive();

	public void setActive(boolean active);

	public boolean isOpen();

	public void setOpen(boolean open);

	public String getErrorMessage();

	public void setErrorMessage(String message);

	public ISourceLookupDirector getSourceLookup();

	public void setSourceLookup(ISourceLookupDirector sourceLookupDirector);

	public void initializeSourceLookup(String sourceMemento);

	public void initializeSourceLookup(ILaunch launch);
}
