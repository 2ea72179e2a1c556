/*
 * Caches DataHolders per IProfilerURI in one process-wide instance. The map is a synchronized
 * WeakHashMap of soft references, so an entry vanishes when its URI key is no longer referenced
 * elsewhere or when the holder is collected. Invalidation does not evict: it marks every cached
 * URI of a session out of sync. getDataHolder returns a cached holder only when its URI is in
 * sync, and otherwise rebuilds it, re-caches it and marks it in sync. add registers the manager
 * with the session and its profiler collector, whose removals, change flags and event types then
 * trigger invalidation.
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

public class DataManager implements IQModelChangeListener, IProfilerListener {
    /**
     * Invalidates its session whenever a property change comes from a SampleTable or
     * CallPairTable. Equality and hash depend only on session identity.
     */
    class SyncListener implements IPropertyChangeListener {
        private IQSession session;

        public SyncListener(IQSession session) {
            if (session == null)
                throw new NullPointerException();
            this.session = session;
        }

        public void propertyChange(PropertyChangeEvent event) {
            if (event.getSource() instanceof SampleTable
                    || event.getSource() instanceof CallPairTable)
                forget(session);
        }

        @Override
        public int hashCode() {
            return session.hashCode();
        }

        @Override
        public boolean equals(Object obj) {
            if (obj instanceof SyncListener) {
                SyncListener lis = (SyncListener) obj;
                if (lis.session == session)
                    return true;
                return false;
            }
            return false;
        }
    }

    private static DataManager instance;

    /**
     * Created on first call.
     */
    public static DataManager getInstance() {
        if (instance == null)
            instance = new DataManager();
        return instance;
    }

    /**
     * Keys are matched by the URI's equals and hashCode; values are SoftReferences to DataHolders.
     */
    private Map uriMap = Collections.synchronizedMap(new WeakHashMap());

    private DataManager() {
    }

    public DataHolder getDataHolder(IProfilerURI uri) {
        return getDataHolder( uri, new NullProgressMonitor() );
    }

    /**
     * done() runs in the finally block, even on a cache hit, so the monitor must not be null.
     */
    public DataHolder getDataHolder(IProfilerURI uri, IProgressMonitor monitor ) {
        
        try {
            DataHolder dh = getCashed(uri);
            // The sync flag read is the one on the URI object stored in the holder.
            if (dh != null && dh.getUri().isInSync()) {
                return dh;
            }
            dh = buildUri(uri, monitor);
            return dh;
        } finally {
            monitor.done();
        }
    }

    public DataHolder buildUri(IProfilerURI uri, IProgressMonitor monitor ) {
        DataHolder dh = DataHolder.build(uri, monitor);
        add(uri, dh);
        return dh;
    }

    private void add(IProfilerURI uri, DataHolder dh) {
        synchronized (uriMap) {
            // A put on an existing equal key would keep the old key object, so removing first
            // makes the passed uri the key whose sync flag is set below.
            uriMap.remove(uri);
            uriMap.put(uri, new SoftReference(dh));
        }

        IQSession session = dh.getSession();
        // Empty holders may have a null session, in which case no listeners are registered.
        if (session != null) {
            session.addNodeChangedListener(this);
            IProfiler profiler = ProfilerSessionManager.getInstance().getProfilerDataCollector(session);
        	if(profiler!=null) {
        		profiler.addEventListener(this);
        	} 
        }
        uri.setInSync(true);
    }

    /**
     * Returns null when the URI was never cached, was dropped with its key or had its holder
     * collected.
     */
    public DataHolder getCashed(IProfilerURI uri) {
        SoftReference ref = (SoftReference) uriMap.get(uri);
        return ref == null ? null : (DataHolder) ref.get();
    }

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
     * Entries stay in the map but are marked stale, so the next getDataHolder rebuilds them. A
     * null session is ignored.
     */
    public void forget(IQSession session) {
        if (session == null)
            return;
        synchronized (uriMap) {
            Iterator iterator = uriMap.keySet().iterator();
            while (iterator.hasNext()) {
                IProfilerURI x = (IProfilerURI) iterator.next();
                if (session.equals(x.getSession()))
                    x.setInSync(false);
            }
        }
    }

    public void qmodelChange(IQModelChangeEvent event) {
        try {
            event.getDelta().accept(new QModelSessionDeltaVisitor() {

                // The visitor returns false, so it does not descend further.
                public boolean visitRemoved(IQSession ses, int flags)
                        throws CoreException {
                    DataManager.this.forget(ses);
                    return false;
                }

                public boolean visitChanged(IQSession ses, int flags)
                        throws CoreException {
                    // for now only forget old data
                    if(flags == 16384)
                        DataManager.this.forget(ses);
                    return false;
                }
            }, -1);
        } catch (CoreException e) {
            Activator.getDefault().log(e);
        }
    }

    /**
     * Event types 1, 2 and 9 invalidate the session; the event source is cast to IQSession.
     */
    public void handleEvent(ProfilerEvent event) {
        IQSession session = (IQSession) event.getSource();
        switch (event.getType()) {
        case 1:
        case 2:
        case 9:
        	forget(session);
        	break;
        }
    }
}
