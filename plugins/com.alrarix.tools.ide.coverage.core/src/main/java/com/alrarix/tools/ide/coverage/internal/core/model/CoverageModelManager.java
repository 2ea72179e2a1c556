/*
 * Keeps a single coverage model that loads every coverage factory declared under the factory
 * extension point, lists and looks up their sessions, and relays each factory's session events to
 * change listeners. Resources call back into it to cache per-session resource info, keyed first by
 * session and then by resource. A session's cache is flushed when its factory reports event kind
 * 2. Listener notification is queued with the debug plugin's asyncExec, so listeners run after the
 * firing method returns. The instance is built lazily by getDefault and dropped by shutdown.
 */
package com.alrarix.tools.ide.coverage.internal.core.model;

import com.alrarix.tools.ide.coverage.core.CoverageChangeEvent;
import com.alrarix.tools.ide.coverage.core.CoverageCorePlugin;
import com.alrarix.tools.ide.coverage.core.DataMismatchEvent;
import com.alrarix.tools.ide.coverage.core.ICoverageChangeListener;
import com.alrarix.tools.ide.coverage.core.ICoverageDataMismatchListener;
import com.alrarix.tools.ide.coverage.core.model.CoverageSessionEvent;
import com.alrarix.tools.ide.coverage.core.model.ICoverageElement;
import com.alrarix.tools.ide.coverage.core.model.ICoverageFactory;
import com.alrarix.tools.ide.coverage.core.model.ICoverageFactoryListener;
import com.alrarix.tools.ide.coverage.core.model.ICoverageModel;
import com.alrarix.tools.ide.coverage.core.model.ICoverageResource;
import com.alrarix.tools.ide.coverage.core.model.ICoverageResourceInfo;
import com.alrarix.tools.ide.coverage.core.model.ICoverageSession;
import com.alrarix.tools.ide.coverage.internal.core.gcc.CoverageLocator;
import com.alrarix.tools.ide.coverage.internal.core.gcc.SessionManager;
import com.alrarix.tools.utils.ListenerList;

import java.util.ArrayList;
import java.util.HashMap;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.DebugPlugin;

public class CoverageModelManager extends CoverageElement implements ICoverageModel, ICoverageFactoryListener { 

	private static final String FACTORY_EXTENSION_ID		= "com.alrarix.tools.ide.coverage.core.coverageFactories"; //$NON-NLS-1$

	/**
	 * Created lazily by getDefault; shutdown clears it, so the next getDefault builds a fresh
	 * manager and loads the factories again.
	 */
	private static CoverageModelManager defaultModel = null;

	/**
	 * Factory id to ICoverageFactory, filled once during construction from the extension registry.
	 */
	private final HashMap infoFactoryMap = new HashMap();
	/**
	 * Session to CoverageInfoCache; each cache maps a resource key (CoverageResource passes its
	 * session-area path) to its resource info, and a session gets a cache on its first putInfo.
	 */
	private final HashMap infoMap = new HashMap();

	/**
	 * Holds the change listeners; fireDataMismatchEvent also reads this list and picks out the
	 * entries that handle mismatch events.
	 */
	ListenerList sessionListeners = new ListenerList(1);

	/**	
	 * @return the default model for this plugin
	 */
	public static CoverageModelManager getDefault() {
		if (defaultModel == null) {
			defaultModel = new CoverageModelManager();
		}
		return defaultModel;
	}

	public static void shutdown() {
		if (defaultModel != null) {
			defaultModel = null;
		}
	}

	private CoverageModelManager() {
		super(null,"QNX Code Coveage Model"); //$NON-NLS-1$
		// Factories are loaded during construction, so getDefault hands out a manager whose
		// factory map is already filled.
		initializeFactories();
	}

	private void initializeFactories() {
		IConfigurationElement[] elements = Platform.getExtensionRegistry().getConfigurationElementsFor(FACTORY_EXTENSION_ID);
		for (int i = 0; i < elements.length; i++) {
			// Only elements named CoverageFactory are used; other element kinds under the same
			// extension point are ignored.
			if ("CoverageFactory".equals(elements[i].getName())) { //$NON-NLS-1$
				// A bad class attribute, or a class that does not implement ICoverageFactory, is
				// logged and skipped, and loading goes on with the next element. A later element
				// with an id already in use replaces the earlier map entry.
				try {
					String id = elements[i].getAttribute("id"); //$NON-NLS-1$
					ICoverageFactory factory = (ICoverageFactory)elements[i].createExecutableExtension("class"); //$NON-NLS-1$
					infoFactoryMap.put(id,factory);
					// Registering as listener is what routes the factory's session events into
					// factoryChanged.
					factory.addCoverageFactoryListener(this);
				} catch (ClassCastException e) {
					CoverageCorePlugin.log(e);
				} catch (CoreException e) {
					CoverageCorePlugin.log(e);
				}
			}
		}
	}

	ICoverageResourceInfo getInfo(ICoverageSession session, Object resource) {
		CoverageInfoCache infoCache = (CoverageInfoCache)infoMap.get(session);
		// No cache means nothing was ever stored for this session, so the lookup misses without
		// creating one.
		if (infoCache == null) {
			return null;
		}
		return (ICoverageResourceInfo)infoCache.get(resource);
	}

	void putInfo(ICoverageSession session, Object resource, ICoverageResourceInfo info) {
		CoverageInfoCache infoCache = (CoverageInfoCache)infoMap.get(session);
		if (infoCache == null) {
			infoCache = new CoverageInfoCache(500);
			infoMap.put(session, infoCache);
		}
		infoCache.put(resource,info);
	}

	/**
	 * Expects the session to already have a cache created by putInfo.
	 */
	void removeInfo(ICoverageSession session, Object resource) {
		CoverageInfoCache infoCache = (CoverageInfoCache)infoMap.get(session);
		infoCache.remove(resource);
	}

	/**
	 * Like removeInfo, expects a cache already created by putInfo for this session.
	 */
	ICoverageResourceInfo peekAtInfo(ICoverageSession session, Object resource) {
		CoverageInfoCache infoCache = (CoverageInfoCache)infoMap.get(session);
		return (ICoverageResourceInfo)infoCache.peek(resource);
	}


	/**
	 * Flushes and then discards the session's cache; a session with no cache is left as is.
	 * factoryChanged calls this before announcing a removal.
	 */
	void removeSession(ICoverageSession session) {
		CoverageInfoCache infoCache = (CoverageInfoCache)infoMap.get(session);
		if (infoCache != null) {
			infoCache.flush();
			infoMap.remove(session);
		}
	}
	
	public ICoverageFactory getInfoFactory(String factoryId) throws CoreException {
		ICoverageFactory factory = (ICoverageFactory)infoFactoryMap.get(factoryId);
		if (factory != null) {
			return factory;
		}
		// An unknown id is reported as an exception, never as a null return.
		throw new CoreException(new Status(IStatus.ERROR,
				CoverageCorePlugin.getUniqueIdentifier(),
				-1, 
				"Coverage factory not found", //$NON-NLS-1$
				null));
	}



	public ICoverageResource createCoverageResource(ICoverageSession session, IPath pathInSessionArea) {
		CoverageLocator locator=null;
		try {
			locator = SessionManager.getDefault().getLocator(session);
		} catch (CoreException e) {
			e.printStackTrace();
			return null;
		}
		// The locator classifies the path into a type code, which the overload below turns into a
		// model object.
		return createCoverageResource(session, locator.getResourceType(pathInSessionArea), pathInSessionArea);
	}

	public ICoverageResource createCoverageResource(ICoverageSession session, int resourceType, IPath pathInSessionArea) {
		ICoverageResource r = null;
		// Code 1 builds a project, 2 a folder and 3 a file; for any other code r stays null and
		// null is returned.
		switch(resourceType) {
		case 1: 
			r = new CoverageProject(session, pathInSessionArea);
			break;
		case 2:
			r = new CoverageFolder(session, pathInSessionArea);
			break;
		case 3:
			r = new CoverageFile(session, pathInSessionArea);
			break;
		default:
		}
		return r;
	}

	/*
	 * (non-Javadoc)
	 * @see com.alrarix.tools.ide.coverage.core.model.ICoverageModel#getCoverageSessions()
	 */
	public ICoverageSession[] getCoverageSessions() throws CoreException {

		// Sessions from every factory are concatenated in the factory map's iteration order, which
		// HashMap leaves unspecified, and duplicates are not removed.
		ICoverageFactory[] factorys = (ICoverageFactory[])infoFactoryMap.values().toArray(new ICoverageFactory[infoFactoryMap.size()]);
		ArrayList session = new ArrayList();
		for (int i = 0; i < factorys.length; i++) {
			ICoverageSession[] sinfo = factorys[i].getSessions();
			for (int j = 0; j < sinfo.length; j++) {
				session.add(sinfo[j]);
			}
		}
		return (ICoverageSession[])session.toArray(new ICoverageSession[session.size()]);
	}

	/*
	 * (non-Javadoc)
	 * @see com.alrarix.tools.ide.coverage.core.model.ICoverageModel#getCoverageSession(java.lang.String, java.lang.String)
	 */
	public ICoverageSession getCoverageSession(String factoryId, String id)  throws CoreException {

		// Throws CoreException for an unknown factory id; a known factory with no session of this
		// id yields null.
		ICoverageFactory factory = getInfoFactory(factoryId);
		ICoverageSession[] sinfo = factory.getSessions();
		for (int j = 0; j < sinfo.length; j++) {
			if (sinfo[j].getID().equals(id)) {
				return sinfo[j];
			}
		}
		return null;
	}

	/*
	 * (non-Javadoc)
	 * @see com.alrarix.tools.ide.coverage.core.model.ICoverageElement#getCoverageModel()
	 */
	public ICoverageModel getCoverageModel() {
		return this;
	}

	/*
	 * (non-Javadoc)
	 * @see com.alrarix.tools.ide.coverage.core.model.ICoverageModel#addCoverageChangeListener(com.alrarix.tools.ide.coverage.core.ICoverageChangeListener)
	 */
	public void addCoverageChangeListener(ICoverageChangeListener listener) {
		sessionListeners.add(listener);
	}

	/*
	 * (non-Javadoc)
	 * @see com.alrarix.tools.ide.coverage.core.model.ICoverageModel#removeCoverageChangeListener(com.alrarix.tools.ide.coverage.core.ICoverageChangeListener)
	 */
	public void removeCoverageChangeListener(ICoverageChangeListener listener) {
		sessionListeners.remove(listener);
	}

	/*
	 * (non-Javadoc)
	 * @see com.alrarix.tools.ide.coverage.core.model.ICoverageParent#getChildren()
	 */
	public ICoverageElement[] getChildren() throws CoreException {
		// Sessions are the model's direct children.
		return getCoverageSessions();
	}

	/**
	 * To fire change events to listeners, you should use this method.
	 * This method will take care of finding the right thread to actually
	 * dispatch the event.
	 * @param event event object
	 */
	public void fireCoverageEvent(final CoverageChangeEvent event) {
		// The runnable reads the listener list when it runs, not when fireCoverageEvent is called,
		// so a listener added in between still receives the event.
		DebugPlugin.getDefault().asyncExec(new Runnable () {
			public void run() {
				Object[] listeners = sessionListeners.getListeners();
				for (int i = 0; i < listeners.length; i++) {
					((ICoverageChangeListener)listeners[i]).coverageChanged(event);
				} 
			} 
		});
	}

	/*
	 * (non-Javadoc)
	 * @see com.alrarix.tools.ide.coverage.core.model.ICoverageModel#combine(java.lang.String, com.alrarix.tools.ide.coverage.core.model.ICoverageSession[], org.eclipse.core.runtime.IProgressMonitor)
	 */
	public ICoverageSession combine(String resultName, ICoverageSession[] session, IProgressMonitor monitor) throws CoreException {
		
		String id = null;
		// Every session must come from the same factory: the first one fixes the id and any later
		// mismatch throws. For factory ids f, f, g the check fails at the third session and
		// nothing is combined.
		for (int i = 0; i < session.length; i++) {
			if (id == null) {
				id = session[i].getFactoryID();
			} else {
				if (!session[i].getFactoryID().equals(id)) {
					throw new CoreException(new Status(IStatus.ERROR,
							CoverageCorePlugin.getUniqueIdentifier(),
							-1, 
							"Session factories do not match", //$NON-NLS-1$
							null));
				}
			}
		}
		// The combining itself is delegated to that one factory.
		ICoverageFactory factory = (ICoverageFactory)infoFactoryMap.get(id);
		return factory.combineSessions(resultName,session,monitor);
	}

	public void factoryChanged(CoverageSessionEvent event) {
		// Factory event kinds map to change event kinds as 0 to 1, 1 to 2, 2 to 0, 3 to 2 and 4 to
		// 2; any other kind is dropped without firing anything.
		switch (event.getKind()) {
		case 0:
			fireCoverageEvent(new CoverageChangeEvent(this,1,event.getSession()));
			break;
		case 1:
			fireCoverageEvent(new CoverageChangeEvent(this,2,event.getSession()));
			break;
		case 2:
			// Cached info for the session is dropped right away, before the change event is even
			// queued.
			removeSession(event.getSession());
			fireCoverageEvent(new CoverageChangeEvent(this,0,event.getSession()));
			break;
		case 3:
			fireCoverageEvent(new CoverageChangeEvent(this,2,event.getSession()));
			break;
		case 4:				
			fireCoverageEvent(new CoverageChangeEvent(this,2,event.getSession()));
			break;
		}
	}

	/**
	 * To fire data mismatch events to listeners, you should use this method.
	 * This method will take care of finding the right thread to actually
	 * dispatch the event.
	 * @param event event object
	 */
	public void fireDataMismatchEvent(final DataMismatchEvent event) {
		// Uses the same list as change events. Only entries that also implement
		// ICoverageDataMismatchListener receive the event.
		DebugPlugin.getDefault().asyncExec(new Runnable () {
			public void run() {
				// As with change events, the listener list is read when the runnable runs.
				Object[] listeners = sessionListeners.getListeners();
				for (int i = 0; i < listeners.length; i++) {
					if (listeners[i] instanceof ICoverageDataMismatchListener) {
						((ICoverageDataMismatchListener)listeners[i]).mismatchOccurred(event);
					}
				} 
			} 
		});
	}
}
