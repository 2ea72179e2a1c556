/*
 * Keeps one shared cache of DataHolders keyed by profiler URI and rebuilds a holder when its URI
 * is no longer in sync. Entries are held through a synchronized WeakHashMap of SoftReferences, so
 * an entry goes away when its URI key is no longer referenced and a holder may be dropped under
 * memory pressure. Adding a holder subscribes this manager to model changes of its session and to
 * events of its profiler. Session removal, certain session changes, certain profiler events and
 * table property changes only mark the session's URIs out of sync; the next getDataHolder call
 * then rebuilds.
 */
package com.alrarix.tools.ide.profiler2.core.profdata;

import com.alrarix.tools.ide.common.sessions.core.IQSession;
import com.alrarix.tools.ide.common.sessions.core.events.IQModelChangeEvent;
import com.alrarix.tools.ide.common.sessions.core.events.IQModelChangeListener;
import com.alrarix.tools.ide.common.sessions.core.events.QModelSessionDeltaVisitor;
import com.alrarix.tools.ide.profiler2.core.Activator;
import com.alrarix.tools.ide.profiler2.core.db.CallPairTable;
import com.alrarix.tools.ide.profiler2.core.db.SampleTable;
import com.alrarix.tools.ide.profiler2.core.launch.IProfiler;
import com.alrarix.tools.ide.profiler2.core.launch.IProfilerListener;
import com.alrarix.tools.ide.profiler2.core.launch.ProfilerEvent;

import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;

/**
 * 
 * DataManager - caches data holders by profiler URI in a weak map and marks
 * them out of sync when their session changes.
 *
 */
public class DataManager implements IQModelChangeListener, IProfilerListener {
	private static DataManager instance;
	
	/**
	 * Values are SoftReferences to DataHolders; keys are the URI objects last passed to add.
	 */
	private Map uriMap = Collections.synchronizedMap(new WeakHashMap());
	/**
	 * Marks every cached URI of its session out of sync when a sample table or call pair table
	 * reports a property change.
	 */
	class SyncListener implements IPropertyChangeListener {
		
		private IQSession session;

		public SyncListener(IQSession session) {
			if (session == null)
				throw new NullPointerException();
			this.session = session;
		}
		

		public void propertyChange(PropertyChangeEvent event) {
			if (event.getSource() instanceof SampleTable || event.getSource() instanceof CallPairTable) {
				DataManager.this.forget(session);
			}
		}
		
		/**
		 * Equality is identity of the session, and equal sessions share one hash code, so
		 * listeners for the same session compare equal.
		 */
		public int hashCode() {
			return session.hashCode();			
		}
		
		public boolean equals(Object arg0) {
			if( arg0 instanceof SyncListener) {
				SyncListener lis = (SyncListener)arg0;
				if( lis.session==session ) return true;
				return false;
			}
			return false;			
		}
	}
	private DataManager() {			
	}
	
	public static DataManager getInstance() {
		if( instance == null ) {
			instance = new DataManager();			
		}
		return instance;
	}

	
	public DataHolder getDataHolder(IProfilerURI uri) {
		return getDataHolder(uri, new NullProgressMonitor());
	}

	/**
	 * The monitor is marked done in every case, including when a cached holder is returned without
	 * any work.
	 */
	public DataHolder getDataHolder(IProfilerURI uri, IProgressMonitor monitor) {
		try {
			DataHolder dh = getCashed(uri);
			// A cached holder is reused only while its own URI is in sync; otherwise, or when
			// nothing is cached, a fresh holder is built and cached.
			if (dh != null && dh.getUri().isInSync()) {
				return dh;
			}
			dh = buildUri(uri, monitor);
			return dh;
		} finally {
			monitor.done();
		}

	}

	public DataHolder buildUri(IProfilerURI uri, IProgressMonitor monitor) {
		DataHolder dh = DataHolder.build(uri, monitor);
		add(uri, dh);
		return dh;
	}

	/**
	 * Caches the holder, registers listeners for its session if it has one, and marks the URI in
	 * sync.
	 */
	private void add(IProfilerURI uri, DataHolder dh) {
		synchronized (uriMap) {
			// Removing first makes the passed URI object the stored key, since put on an equal
			// existing key keeps the old key object; forget and the in-sync flag then act on this
			// object.
			uriMap.remove(uri);
			uriMap.put(uri, new SoftReference(dh));
		}
		IQSession session = dh.getSession();
		if (session != null) {
			// Only listen on model changes for the session in use
			session.addNodeChangedListener(this); 
			IProfiler profiler = ProfilerSessionManager.getInstance().getProfilerDataCollector(session);
			if( profiler!=null ) {
				profiler.addEventListener(this);
			}
		}
		// Marked in sync after caching so the next getDataHolder with this URI returns the holder
		// just built.
		uri.setInSync(true);
	}
	
	
	/**
	 * Returns null when the URI was never cached or the soft reference has been cleared.
	 */
	public DataHolder getCashed(IProfilerURI uri) {
		SoftReference ref = (SoftReference) uriMap.get(uri);
		DataHolder dh = ref == null ? null : (DataHolder) ref.get();
		return dh;
	}
	
	/**
	 * Marks all cached URIs of this URI's session out of sync, not only this one.
	 */
	public void forget(IProfilerURI uri) {
		IQSession session = uri.getSession();
		forget(session);
	}
	
	public void clearCash() {
		synchronized (uriMap) {
			uriMap.clear();
		}
	}

	
	
	/**
	 * Entries stay in the map and only their in-sync flag is cleared; a null session is ignored.
	 */
	public void forget(IQSession session) {
		if (session == null)
			return;
	
		synchronized (uriMap) {
			for (Iterator iterator = uriMap.keySet().iterator(); iterator.hasNext();) {
				IProfilerURI x = (IProfilerURI) iterator.next();
				if (session.equals(x.getSession())) {
					x.setInSync(false);
				}
			}
		}
	}

	
	/**
	 * Visits the session delta of a model change; the visitor returns false for each session it
	 * sees.
	 */
	public void qmodelChange(IQModelChangeEvent event) {
		try {
			event.getDelta().accept(new QModelSessionDeltaVisitor() {
				public boolean visitRemoved(IQSession ses, int flags) throws CoreException {					
					DataManager.this.forget( ses );
					return false;
				};
				public boolean visitChanged(IQSession ses, int flags) throws CoreException {
					// Only this one exact flag value marks a changed session out of sync; other
					// flag combinations are ignored.
					if( flags == 16384 ) {
						DataManager.this.forget( ses );
					}
					return false;
				};
			}, -1);
		} catch (CoreException e) {
			Activator.getDefault().log(e);
		}
	}


	/**
	 * Profiler event types 1, 2 and 9 mark the source session's URIs out of sync; all other types
	 * are ignored.
	 */
	public void handleEvent(ProfilerEvent event) {
		IQSession session = (IQSession)event.getSource();
		switch( event.getType() ) {
		case 1:
		case 2:
		case 9:
			forget( session );
			break;
		}
	}
}
