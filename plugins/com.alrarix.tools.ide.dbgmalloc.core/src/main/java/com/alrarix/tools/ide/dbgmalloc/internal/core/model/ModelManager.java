/*
 * Keeps the analysis model as a process-wide singleton. Sessions are registered by id, and each
 * has a SessionManager that holds its events; both maps are guarded by the fSessions lock. On
 * startup, sessions are read from open C projects; createSession registers sessions and
 * deleteSession removes them. Changes reach registered listeners as delta trees rooted at the
 * model, built by fireDelta and delivered through SafeRunner. A new listener is first replayed the
 * current sessions and their events.
 */
package com.alrarix.tools.ide.dbgmalloc.internal.core.model;

import com.alrarix.tools.ide.dbgmalloc.core.model.IAnalysisElement;
import com.alrarix.tools.ide.dbgmalloc.core.model.IAnalysisElementChangeEvent;
import com.alrarix.tools.ide.dbgmalloc.core.model.IAnalysisElementChangeListener;
import com.alrarix.tools.ide.dbgmalloc.core.model.IAnalysisElementDelta;
import com.alrarix.tools.ide.dbgmalloc.core.model.IAnalysisModel;
import com.alrarix.tools.ide.dbgmalloc.core.model.IAnalysisModelManager;
import com.alrarix.tools.ide.dbgmalloc.core.model.IAnalysisResource;
import com.alrarix.tools.ide.dbgmalloc.core.model.IAnalysisSession;
import com.alrarix.tools.ide.dbgmalloc.core.model.IMemoryEvent;
import com.alrarix.tools.ide.dbgmalloc.core.model.IMemoryEventDelta;
import com.alrarix.tools.ide.dbgmalloc.core.model.IMemoryTraceEvent;
import com.alrarix.tools.ide.dbgmalloc.internal.core.util.Util;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.ISafeRunnable;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.core.runtime.SafeRunner;

/**
 * Holds the analysis model: the sessions with their session managers, and the listeners told of
 * model changes.
 */
public class ModelManager implements IAnalysisModelManager {

	/**
	 * Created on the first getDefault call and kept for the life of the class.
	 */
	private static ModelManager fgInstance;

	private AnalysisModel fModel = new AnalysisModel();
	/**
	 * Insertion order is kept, so getAnalysisSessions lists sessions in registration order.
	 */
	private Map fSessions = new LinkedHashMap(); // id -> AnalysisSession
	/**
	 * Keyed by session object, whose equals and hashCode use its id.
	 */
	private Map fSessionManagers = new LinkedHashMap(); // session -> SessionManager
	private ListenerList fListeners = new ListenerList();

	/**
	 * The method is synchronized, so concurrent first calls still create a single instance.
	 */
	public static synchronized ModelManager getDefault() {
		if (fgInstance == null) {
			fgInstance = new ModelManager();
		}
		return fgInstance;
	}

	/**
	 * Reads the sessions stored in the open C projects and starts following the workspace.
	 */
	public void startup() {
		// The session file manager starts before any session is read.
		SessionFileManager.getDefault().startup();
		IProject[] projects = ResourcesPlugin.getWorkspace().getRoot().getProjects();
		for (int i = 0; i < projects.length; i++) {
			try {
				// Closed projects and projects without the C nature are skipped; a failure in one
				// project is logged and the loop moves on to the next.
				if (projects[i].isAccessible() && projects[i].hasNature("org.eclipse.cdt.core.cnature")) { //$NON-NLS-1$
					SessionReaderWriter.readSessions(projects[i], null);
				}
			} catch (CoreException e) {
				Util.log(e);
			}
		}
	}

	public void shutdown() {
		SessionFileManager.getDefault().shutdown();
		// Every session manager is disposed and both maps are cleared under the lock; no REMOVED
		// events are fired.
		synchronized (fSessions) {
			for (Iterator it = fSessionManagers.values().iterator(); it.hasNext();) {
				((SessionManager) it.next()).dispose();
			}
			fSessionManagers.clear();
			fSessions.clear();
		}
	}

	public IAnalysisModel getAnalysisModel() {
		return fModel;
	}

	/**
	 * Creates and registers a session. A null id makes a new session (id from its start time),
	 * whose session file is written at once; a given id is that of a session read from its file.
	 */
	public IAnalysisSession createSession(String id, String name, long startTime, long duration, IProject project,
			IPath exeFile, String comment, IProject[] included) {
		// A new session's id is built from its start time, so a start time of 1000 gives
		// "qma1000"; two new sessions with the same start time get the same id.
		boolean isNew = id == null;
		if (isNew) {
			id = "qma" + startTime; //$NON-NLS-1$
		}
		AnalysisSession session;
		synchronized (fSessions) {
			// An already registered id returns the existing session unchanged: the other arguments
			// are ignored, nothing is written, and no event is fired.
			session = (AnalysisSession) fSessions.get(id);
			if (session != null) {
				return session;
			}
			session = new AnalysisSession(fModel, id, name, startTime, duration, project, exeFile, comment, included);
			fSessions.put(id, session);
			fSessionManagers.put(session, new SessionManager(session));
		}
		// The file is written outside the lock, only for new sessions, because sessions read from
		// their files already have one.
		if (isNew) {
			SessionFileManager.getDefault().writeSession(session, null);
		}
		// The ADDED event is fired only after the session and its manager are both registered, so
		// listeners can query its events.
		fireDelta(session, IAnalysisElementDelta.ADDED, 0, null);
		return session;
	}

	public void deleteSession(IAnalysisSession session, IProgressMonitor monitor) throws CoreException {
		SessionManager mgr;
		synchronized (fSessions) {
			// Both maps are updated together under the lock. The manager is disposed outside it,
			// and the files are deleted and REMOVED is fired even when the session was not
			// registered.
			fSessions.remove(session.getID());
			mgr = (SessionManager) fSessionManagers.remove(session);
		}
		if (mgr != null) {
			mgr.dispose();
		}
		SessionFileManager.getDefault().deleteSession(session, monitor);
		fireDelta(session, IAnalysisElementDelta.REMOVED, 0, null);
	}

	public boolean sessionExists(IAnalysisSession session) {
		synchronized (fSessions) {
			// Registration is tested through the manager map, which relies on the id-based
			// equality of sessions.
			return fSessionManagers.containsKey(session);
		}
	}

	public IAnalysisSession[] getAnalysisSessions() {
		synchronized (fSessions) {
			return (IAnalysisSession[]) fSessions.values().toArray(new IAnalysisSession[fSessions.size()]);
		}
	}

	public IAnalysisSession getAnalysisSession(String id) {
		synchronized (fSessions) {
			return (IAnalysisSession) fSessions.get(id);
		}
	}

	public SessionManager getSessionManager(IAnalysisSession session) {
		synchronized (fSessions) {
			return (SessionManager) fSessionManagers.get(session);
		}
	}

	/**
	 * Adds collected events to their session and appends them to its events file.
	 */
	public void addEvents(IAnalysisSession session, IMemoryEvent[] events) {
		// Sessions with no manager are ignored. Events are added to memory before being appended
		// to the events file.
		SessionManager mgr = getSessionManager(session);
		if (mgr != null) {
			mgr.addEvents(events);
			mgr.writeEvents(events);
		}
	}

	/**
	 * An unregistered session counts as having no leak.
	 */
	public boolean isLeaked(IMemoryTraceEvent event) {
		SessionManager mgr = getSessionManager(event.getSession());
		return mgr != null && mgr.isLeaked(event);
	}

	public IMemoryTraceEvent getAllocationMatch(IMemoryTraceEvent event) {
		SessionManager mgr = getSessionManager(event.getSession());
		return mgr != null ? mgr.getAllocationMatch(event) : null;
	}

	public IAnalysisResource createAnalysisResource(IAnalysisElement parent, IResource resource) {
		// Any type other than project or file becomes a folder wrapper; a new object is returned
		// on every call.
		switch (resource.getType()) {
			case IResource.PROJECT :
				return new AnalysisProject(parent, (IProject) resource);
			case IResource.FILE :
				return new AnalysisFile(parent, (IFile) resource);
			default :
				return new AnalysisFolder(parent, (IContainer) resource);
		}
	}

	public void notifyProjectChanged(IProject project) {
		// The project argument is not used; listeners are told only that the model's children
		// changed.
		fireDelta(fModel, IAnalysisElementDelta.CHANGED, IAnalysisElementDelta.F_CHILDREN, null);
	}

	public void fireMemoryEventDelta(IAnalysisSession session, IMemoryEventDelta[] deltas) {
		fireDelta(session, IAnalysisElementDelta.CHANGED, IAnalysisElementDelta.F_EVENTS, deltas);
	}

	public void fireSessionStateChangedEvent(IAnalysisSession session) {
		fireDelta(session, IAnalysisElementDelta.CHANGED, IAnalysisElementDelta.F_STATE, null);
	}

	public void fireElementChanged(IAnalysisElement element, int flags) {
		fireDelta(element, IAnalysisElementDelta.CHANGED, flags, null);
	}

	/*
	 * Fires a delta tree rooted at the model, for the given element of it.
	 */
	private void fireDelta(IAnalysisElement element, int kind, int flags, IMemoryEventDelta[] eventDeltas) {
		// A delta for anything other than the model is nested under a CHANGED model delta with no
		// flags, so every listener gets a tree rooted at the model; for example, a rename gives
		// model CHANGED, then session CHANGED with F_CONTENT.
		AnalysisElementDelta delta = new AnalysisElementDelta(element, kind, flags);
		if (eventDeltas != null) {
			delta.setEventDeltas(eventDeltas);
		}
		AnalysisElementDelta root = delta;
		if (element != fModel) {
			root = new AnalysisElementDelta(fModel, IAnalysisElementDelta.CHANGED, 0);
			root.addChild(delta);
		}
		final IAnalysisElementChangeEvent event = new AnalysisElementChangeEvent(root, IAnalysisElementChangeEvent.POST_CHANGE);
		// Listeners are copied first, so adding or removing one during delivery does not affect
		// this round; delivery is synchronous on the caller's thread.
		Object[] listeners = fListeners.getListeners();
		for (int i = 0; i < listeners.length; i++) {
			notify((IAnalysisElementChangeListener) listeners[i], event);
		}
	}

	private void notify(final IAnalysisElementChangeListener l, final IAnalysisElementChangeEvent event) {
		// An exception thrown by one listener is logged, and the remaining listeners are still
		// notified.
		SafeRunner.run(new ISafeRunnable() {
			public void run() {
				l.elementChanged(event);
			}

			public void handleException(Throwable e) {
				Util.log(e);
			}
		});
	}

	/**
	 * Adds the listener and tells it of the sessions already in the model and of their events, as
	 * their reading or collection told the listeners of then: a listener that follows the model only
	 * for a while (the event marker manager, while a marker view is open) misses none of them.
	 */
	public void addAnalysisChangeListener(IAnalysisElementChangeListener listener) {
		// The listener is registered before the replay, and only this listener receives the
		// replay: one event per session, holding an ADDED delta and, when the session has events,
		// a CHANGED delta that lists them.
		fListeners.add(listener);
		IAnalysisSession[] sessions = getAnalysisSessions();
		for (int i = 0; i < sessions.length; i++) {
			AnalysisElementDelta root = new AnalysisElementDelta(fModel, IAnalysisElementDelta.CHANGED, 0);
			root.addChild(new AnalysisElementDelta(sessions[i], IAnalysisElementDelta.ADDED, 0));
			IMemoryEvent[] events = sessions[i].getEvents();
			if (events.length > 0) {
				IMemoryEventDelta[] deltas = new IMemoryEventDelta[events.length];
				for (int j = 0; j < events.length; j++) {
					// Each existing event is wrapped in a MemoryEventDelta of kind 1.
					deltas[j] = new MemoryEventDelta(1, events[j]);
				}
				AnalysisElementDelta changed = new AnalysisElementDelta(sessions[i], IAnalysisElementDelta.CHANGED, 0);
				changed.setEventDeltas(deltas);
				root.addChild(changed);
			}
			notify(listener, new AnalysisElementChangeEvent(root, IAnalysisElementChangeEvent.POST_CHANGE));
		}
	}

	public void removeAnalysisChangeListener(IAnalysisElementChangeListener listener) {
		// Listeners that were not registered are ignored by ListenerList.
		fListeners.remove(listener);
	}
}
