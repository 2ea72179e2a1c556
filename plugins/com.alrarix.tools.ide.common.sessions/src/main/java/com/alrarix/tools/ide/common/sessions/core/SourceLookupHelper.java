package com.alrarix.tools.ide.common.sessions.core;

import org.eclipse.cdt.debug.internal.core.sourcelookup.AbsolutePathSourceContainer;
import org.eclipse.cdt.debug.internal.core.sourcelookup.CSourceLookupDirector;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.sourcelookup.ISourceContainer;

/**
 * Builds the source lookup director of a session.
 */
public class SourceLookupHelper {

	/**
	 * A director restored from the memento; with no memento, or one that cannot be read, a new
	 * director that finds absolute file paths. Either has the sessions manager's participants.
	 */
	public static CSourceLookupDirector createNewSourceLookup(String memento) {
		CSourceLookupDirector director = new CSourceLookupDirector();
		if (memento != null) {
			try {
				director.initializeFromMemento(memento);
				director.addParticipants(QSessionsManager.getInstance().getSourceLookupParticipants());
				return director;
			} catch (CoreException e) {
				Activator.getDefault().log(e);
			}
		}
		director.setSourceContainers(new ISourceContainer[] { new AbsolutePathSourceContainer() });
		director.initializeParticipants();
		director.addParticipants(QSessionsManager.getInstance().getSourceLookupParticipants());
		return director;
	}
}
