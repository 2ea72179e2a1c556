/*
 * Holds one analysis session: its identity, timing, owning and included projects, and program
 * binary. Event storage, source lookup and resource filtering are delegated to the SessionManager
 * that ModelManager keeps for this session. The session file is rewritten through
 * SessionFileManager whenever the comment or name changes. Equality and hashing use only the id,
 * which lets ModelManager key its session-to-manager map by session object.
 */
package com.alrarix.tools.ide.dbgmalloc.internal.core.model;

import com.alrarix.tools.ide.dbgmalloc.core.model.IAnalysisElement;
import com.alrarix.tools.ide.dbgmalloc.core.model.IAnalysisProject;
import com.alrarix.tools.ide.dbgmalloc.core.model.IAnalysisSession;
import com.alrarix.tools.ide.dbgmalloc.core.model.IBinary;
import com.alrarix.tools.ide.dbgmalloc.core.model.IMemoryEvent;
import com.alrarix.tools.ide.dbgmalloc.core.model.ISourceLocator;
import com.alrarix.tools.ide.dbgmalloc.core.service.IAnalysisCollectionSession;
import com.alrarix.tools.ide.dbgmalloc.internal.core.service.ServiceManager;

import java.util.ArrayList;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * An analysis session: the events collected from one run of a program, stored in a session
 * folder of its project. Sessions are identified by their id (the session folder's name).
 */
public class AnalysisSession extends AnalysisElement implements IAnalysisSession {

	/**
	 * The id doubles as the element name given to the superclass, while fLabel is the name shown
	 * to users and may be changed by rename.
	 */
	private String fID;
	private String fLabel;
	private IProject fProject;
	private IProject[] fIncluded;
	private long fStartTime;
	private long fDuration;
	private String fComment;
	private IPath fExeFile;
	private IBinary fBinary;

	public AnalysisSession(IAnalysisElement parent, String id, String name, long startTime, long duration,
			IProject project, IPath exeFile, String comment, IProject[] included) {
		super(ANALYSIS_SESSION, parent, id);
		fID = id;
		fLabel = name;
		fStartTime = startTime;
		fDuration = duration;
		fProject = project;
		fExeFile = exeFile;
		fComment = comment;
		// A null list becomes an empty array, so the loops below need no null check.
		fIncluded = included != null ? included : new IProject[0];
	}

	public String getName() {
		return fLabel;
	}

	public String getID() {
		return fID;
	}

	public IAnalysisSession getSession() {
		return this;
	}

	public IProject getSessionProject() {
		return fProject;
	}

	public IProject[] getIncludedProjects() {
		return fIncluded;
	}

	/**
	 * True for the session's own project or any included one; a null project is never contained.
	 */
	public boolean containsProject(IProject project) {
		if (project == null) {
			return false;
		}
		if (project.equals(fProject)) {
			return true;
		}
		for (int i = 0; i < fIncluded.length; i++) {
			if (project.equals(fIncluded[i])) {
				return true;
			}
		}
		return false;
	}

	public boolean containsResource(IResource resource) {
		// A resource belongs to the session when its owning project does, so any file in an
		// included project counts.
		return resource != null && containsProject(resource.getProject());
	}

	public IAnalysisProject getProject(IProject project) {
		// Returns a new wrapper on each call, or null when the project is not part of the session.
		return containsProject(project) ? (IAnalysisProject) ModelManager.getDefault().createAnalysisResource(this, project) : null;
	}

	/**
	 * Only accessible projects are searched, because getProjects skips closed ones; the first name
	 * match wins.
	 */
	public IAnalysisProject getProject(String name) {
		IAnalysisProject[] projects = getProjects();
		for (int i = 0; i < projects.length; i++) {
			if (projects[i].getName().equals(name)) {
				return projects[i];
			}
		}
		return null;
	}

	public IAnalysisProject[] getProjects() {
		ArrayList list = new ArrayList();
		// The session's own project comes first, followed by the included projects in their stored
		// order, skipping any that are not accessible.
		if (fProject != null && fProject.isAccessible()) {
			list.add(getProject(fProject));
		}
		for (int i = 0; i < fIncluded.length; i++) {
			if (fIncluded[i].isAccessible()) {
				list.add(getProject(fIncluded[i]));
			}
		}
		return (IAnalysisProject[]) list.toArray(new IAnalysisProject[list.size()]);
	}

	public IAnalysisElement[] getChildren() {
		return getProjects();
	}

	public boolean hasChildren() {
		return getProjects().length > 0;
	}

	public long getStartTime() {
		return fStartTime;
	}

	public long getDuration() {
		return fDuration;
	}

	public String getComment() {
		return fComment;
	}

	public void setComment(String comment) throws CoreException {
		// The comment is saved to the session file at once, with no progress monitor and no change
		// event fired.
		fComment = comment;
		SessionFileManager.getDefault().writeSession(this, null);
	}

	public void rename(String name, IProgressMonitor monitor) throws CoreException {
		// The new name is written to the session file before listeners get an F_CONTENT change, so
		// they see the saved state.
		fLabel = name;
		SessionFileManager.getDefault().writeSession(this, monitor);
		ModelManager.getDefault().fireElementChanged(this, AnalysisElementDelta.F_CONTENT);
	}

	public void delete(IProgressMonitor monitor) throws CoreException {
		ModelManager.getDefault().deleteSession(this, monitor);
	}

	public IPath getExeFile() {
		return fExeFile;
	}

	public synchronized IBinary getSessionBinary() {
		// Created lazily under the object's lock, so only one binary exists per session; its name
		// is the executable's last path segment, or the session id when there is no executable
		// path.
		if (fBinary == null) {
			fBinary = new ProgramBinary(this, fExeFile != null ? fExeFile.lastSegment() : fID, fExeFile);
		}
		return fBinary;
	}

	public ISourceLocator getSourceLocator() {
		// These lookups rely on this session still being registered in ModelManager, which owns
		// its SessionManager.
		return ModelManager.getDefault().getSessionManager(this).getSourceLocator();
	}

	public boolean isActive() {
		return ServiceManager.getDefault().isActive(this);
	}

	public IAnalysisCollectionSession getCollectionSession() {
		return ServiceManager.getDefault().getCollectionSession(this);
	}

	public IMemoryEvent getEvent(long eventID) {
		return ModelManager.getDefault().getSessionManager(this).getEvent(eventID);
	}

	public IMemoryEvent[] getEvents() {
		return ModelManager.getDefault().getSessionManager(this).getEvents();
	}

	public IResource getResource() {
		// The session folder is found from the session; getFullPath below returns null when no
		// folder is found.
		return SessionReaderWriter.getSessionFolder(this);
	}

	public IPath getFullPath() {
		IResource folder = getResource();
		return folder != null ? folder.getFullPath() : null;
	}

	public boolean equals(Object o) {
		// Two session objects with the same id are equal whatever their names or times.
		return o instanceof AnalysisSession && fID.equals(((AnalysisSession) o).fID);
	}

	public int hashCode() {
		return fID.hashCode();
	}

	public String toString() {
		return fLabel;
	}
}
