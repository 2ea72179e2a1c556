/*
 * Keeps the single coverage model for the process. It registers coverage factories by id, gathers
 * sessions and projects from all of them, and caches resource and project infos per session for
 * the model elements. As a listener on each registered factory, it turns factory events into
 * change events, clears a session's caches when told to, and delivers the events to its listeners
 * asynchronously through DebugPlugin. It is also the tree root, with sessions as its children, and
 * builds the project, folder and file elements for resources.
 */
package com.alrarix.tools.ide.coverage.internal.core.model;

import com.alrarix.tools.ide.coverage.core.CoverageChangeEvent;
import com.alrarix.tools.ide.coverage.core.CoverageCorePlugin;
import com.alrarix.tools.ide.coverage.core.ICoverageChangeListener;
import com.alrarix.tools.ide.coverage.core.model.CoverageFactoryEvent;
import com.alrarix.tools.ide.coverage.core.model.ICoverageElement;
import com.alrarix.tools.ide.coverage.core.model.ICoverageFactory;
import com.alrarix.tools.ide.coverage.core.model.ICoverageFactoryListener;
import com.alrarix.tools.ide.coverage.core.model.ICoverageModel;
import com.alrarix.tools.ide.coverage.core.model.ICoverageProjectInfo;
import com.alrarix.tools.ide.coverage.core.model.ICoverageResource;
import com.alrarix.tools.ide.coverage.core.model.ICoverageResourceInfo;
import com.alrarix.tools.ide.coverage.core.model.ICoverageSession;
import com.alrarix.tools.utils.ListenerList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.DebugPlugin;

public class CoverageModelManager extends CoverageElement implements ICoverageModel, ICoverageFactoryListener {

	/**
	 * Created by the first getDefault call and returned by every later one.
	 */
	private static CoverageModelManager defaultModel;
	/**
	 * Maps a factory id to its ICoverageFactory; sessions find their factory here through their
	 * factory id.
	 */
	private HashMap infoFactoryMap = new HashMap(1);
	/**
	 * Maps each session to its CoverageInfoCache of resource infos, created lazily by putInfo.
	 */
	private HashMap infoMap = new HashMap();
	/**
	 * Maps each session to a plain map from IProject to project info, which has no size limit,
	 * unlike infoMap.
	 */
	private HashMap projectMap = new HashMap();
	/**
	 * Change listeners that fireCoverageEvent notifies.
	 */
	ListenerList sessionListeners = new ListenerList(1);

	/**
	 * Constructor CoverageModelManager.
	 */
	private CoverageModelManager() {
		// A null parent makes the manager the root, so equality falls back to identity and
		// getSession returns null.
		super(null, "QNX Code Coveage Model"); //$NON-NLS-1$
		
	}
	
	public static CoverageModelManager getDefault(){
		if (defaultModel == null) {			
			defaultModel = new CoverageModelManager();
		}
		return defaultModel;
	}
	
	public void addInfoFactory(ICoverageFactory factory, String id) {
		// A second factory under the same id replaces the map entry, but the earlier factory still
		// has this manager as its listener.
		infoFactoryMap.put(id, factory);
		factory.addCoverageFactoryListener(this);
	}
	
	/**
	 * Returns null when the session has no cache yet or the resource is not cached. This get
	 * counts as an access for eviction, unlike peekAtInfo.
	 */
	ICoverageResourceInfo getInfo(ICoverageSession session, IResource resource) {
		CoverageInfoCache infoCache = (CoverageInfoCache)infoMap.get(session);
		if (infoCache == null) {
			//cache doesn't exist
			return null;
		}		
		return (ICoverageResourceInfo)infoCache.get(resource);
	}
	
	void putInfo(ICoverageSession session, IResource resource, ICoverageResourceInfo info) {
		CoverageInfoCache infoCache = (CoverageInfoCache)infoMap.get(session);
		if (infoCache == null) {
			// Each session's cache holds up to 500 resource infos, and CoverageInfoCache disposes
			// any entry it pushes out.
			infoCache = new CoverageInfoCache(500);
			infoMap.put(session, infoCache);
		}
		infoCache.put(resource, info);	
	}
	
	/**
	 * Expects putInfo to have created the session's cache already; peekAtInfo has the same
	 * precondition.
	 */
	void removeInfo(ICoverageSession session, IResource resource) {
		CoverageInfoCache infoCache = (CoverageInfoCache)infoMap.get(session);
		infoCache.remove(resource);	
	}	
	
	ICoverageResourceInfo peekAtInfo(ICoverageSession session, IResource resource) {
		CoverageInfoCache infoCache = (CoverageInfoCache)infoMap.get(session);
		return (ICoverageResourceInfo)infoCache.peek(resource);	
	}	
	
	public ICoverageProjectInfo getInfo(ICoverageSession session, IProject project){
		Map projects = (Map)projectMap.get(session);
		if (projects == null) {
			//cache doesn't exist
			return null;
		}		
		return (ICoverageProjectInfo)projects.get(project);
	}
	
	public void putInfo(ICoverageSession session, IProject project, ICoverageProjectInfo info) {
		Map projects = (Map)projectMap.get(session);
		if (projects == null) {
			projects = new HashMap();
			projectMap.put(session, projects);
		}
		projects.put(project, info);	
	}	
		
	/**
	 * Flushes and drops the resource-info cache when there is one, then drops the session's
	 * project infos.
	 */
	void removeSession(ICoverageSession session) {
		CoverageInfoCache infoCache = (CoverageInfoCache)infoMap.get(session);
		if (infoCache !=null) {
			infoCache.flush();			
			infoMap.remove(session);
		}		
		projectMap.remove(session);
	}
	
	ICoverageFactory getInfoFactory(ICoverageSession session) {
		// Gives null when no factory is registered under the session's factory id.
		return (ICoverageFactory)infoFactoryMap.get(session.getFactoryID());
	}
	
	public ICoverageResource createCoverageResource(ICoverageElement parent, IResource resource) {	
		// For a project the parent must be the session, because CoverageProject takes an
		// ICoverageSession. Resources of any other kind give null.
		if  (resource instanceof IProject) {
			return new CoverageProject((ICoverageSession)parent, (IProject)resource);
		}
		else if (resource instanceof IFolder) {
			return new CoverageFolder(parent, (IFolder)resource);
		}
		else if (resource instanceof IFile) {
			return new CoverageFile(parent, (IFile)resource);
		}
		return null;
	}
	
	public ICoverageSession[] getCoverageSessions(IProject project) throws CoreException {
		// Factories come from a HashMap, so the order of the returned sessions follows its
		// iteration order.
		ICoverageFactory[] factorys = (ICoverageFactory[])infoFactoryMap.values().toArray(new ICoverageFactory[0]);
		ArrayList session = new ArrayList();
		for (int i = 0; i < factorys.length; i++) {
			ICoverageSession[] sinfo = factorys[i].getSessions();
			for (int j = 0; j < sinfo.length; j++) {
				// Each session's project array is searched with equals for the given project.
				if (Arrays.asList(sinfo[j].getProjects()).contains(project))
					session.add(sinfo[j]);
			}
			
		}
		return (ICoverageSession[])session.toArray(new ICoverageSession[session.size()]);
	}
	
	public IProject[] getProjects() throws CoreException {
		ICoverageFactory[] factorys = (ICoverageFactory[])infoFactoryMap.values().toArray(new ICoverageFactory[0]);
		ArrayList projects = new ArrayList();
		for (int i = 0; i < factorys.length; i++) {
			IProject[] sprojects = factorys[i].getProjects();
			for (int j = 0; j < sprojects.length; j++) {
				// The contains check keeps each project once, even when several factories report
				// it.
				if (!projects.contains(sprojects[j]))
					projects.add(sprojects[j]);
			}
		}
		return (IProject[])projects.toArray(new IProject[projects.size()]);
	}	

	public ICoverageSession[] getCoverageSessions() throws CoreException {
		ICoverageFactory[] factorys = (ICoverageFactory[])infoFactoryMap.values().toArray(new ICoverageFactory[0]);
		ArrayList session = new ArrayList();
		for (int i = 0; i < factorys.length; i++) {
			ICoverageSession[] sinfo = factorys[i].getSessions();
			for (int j = 0; j < sinfo.length; j++) {
				// Sessions are not filtered for duplicates here, unlike projects in getProjects.
				session.add(sinfo[j]);
			}
			
		}
		return (ICoverageSession[])session.toArray(new ICoverageSession[session.size()]);
	}
	
	public ICoverageSession getCoverageSession(String id) throws CoreException {
		ICoverageFactory[] factorys = (ICoverageFactory[])infoFactoryMap.values().toArray(new ICoverageFactory[0]);
		for (int i = 0; i < factorys.length; i++) {
			ICoverageSession[] sinfo = factorys[i].getSessions();
			for (int j = 0; j < sinfo.length; j++) {
				// Returns the first session with a matching id across all factories, or null when
				// none matches.
				if (sinfo[j].getID().equals(id))
					return sinfo[j];
			}
		}		
		return null;
	}
	
	/*
	 * @see ICoverageElement#getCoverageModel()
	 */
	public ICoverageModel getCoverageModel() {
		return this;
	}
	
	/*
	 * @see ICoverageElement#addCoverageChangeListener(ICoverageChangeListener)
	 */
	public void addCoverageChangeListener(ICoverageChangeListener listener) {
		sessionListeners.add(listener);
	}

	/*
	 * @see ICoverageElement#removeCoverageChangeListener(ICoverageChangeListener)
	 */
	public void removeCoverageChangeListener(ICoverageChangeListener listener) {
		sessionListeners.remove(listener);
	}	
	
	/*
	 * @see ICoverageElement#getChildren()
	 */
	public ICoverageElement[] getChildren() throws CoreException {
		// The model's children are all sessions of all registered factories.
		return getCoverageSessions();
	}
	
	public void fireCoverageEvent(final CoverageChangeEvent event) {
		// Listeners run later on DebugPlugin's async executor. The listener array is read when the
		// runnable runs, so a listener added before delivery also receives the event.
		DebugPlugin.getDefault().asyncExec(new Runnable(){
			public void run() {
				Object[] listeners = sessionListeners.getListeners();
				for (int i = 0; i < listeners.length; i++) {
					((ICoverageChangeListener)listeners[i]).coverageChanged(event);		
				}
			}
		});
	}
	
	public IResource getResource() {
		// The model as a whole stands for the workspace root.
		return CoverageCorePlugin.getWorkspace().getRoot();
	}
	
	/**
	 * All given sessions must share one factory id. For example, ids a, a, b throw on the third.
	 * The factory registered under that id then combines them.
	 */
	public ICoverageSession combine(String resultName, ICoverageSession[] session, IProgressMonitor monitor) throws CoreException {
		String id=null;
		for (int i = 0; i < session.length; i++) {
			if (id == null){
				id = session[i].getFactoryID();
			}
			else {
				if (!session[i].getFactoryID().equals(id)) {
					throw new CoreException(new Status(IStatus.ERROR, CoverageCorePlugin.getUniqueIdentifier(), -1, "Session factories do not match", null)); //$NON-NLS-1$
				}
			}
		}
		ICoverageFactory factory = (ICoverageFactory)infoFactoryMap.get(id);
		return factory.combineSessions(resultName, session, monitor);
	}
	
	public void factoryChanged(CoverageFactoryEvent event) {
		// Maps factory event kinds to change event kinds: 0 to 1, 1 to 2, 2 to 0, and 3 and 4 to
		// 2. Other kinds are ignored.
		switch (event.getKind()) {
			case 0:
				fireCoverageEvent(new CoverageChangeEvent(this, 1, event.getSession()));		
				break;
			case 1:
				fireCoverageEvent(new CoverageChangeEvent(this, 2, event.getSession()));
				break;
			case 2:
				// The session's cached infos are cleared at once, before the event is queued for
				// listeners.
				removeSession(event.getSession());
				fireCoverageEvent(new CoverageChangeEvent(this, 0, event.getSession()));			
				break;
			case 3:
			case 4:
				fireCoverageEvent(new CoverageChangeEvent(this, 2, event.getSession()));	
				break;
			default:

				break;
		}
	}
}
