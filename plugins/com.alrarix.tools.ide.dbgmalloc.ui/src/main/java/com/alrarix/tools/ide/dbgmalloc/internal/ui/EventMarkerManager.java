/*
 * Tracks event markers for memory error and trace events per analysis session, and reports
 * additions, removals and updates to registered marker-change listeners on the display thread.
 * Analysis model changes arrive through elementChanged: processDelta walks the delta tree to
 * create or drop session entries and queue pending add, remove and update sets, then
 * processMarkers turns those sets into deltas, commits them into the problem and trace lists and
 * fires one event per changed session. Session state lives in fSessionMap and is read and changed
 * under its lock, and the listener list is copied under its own lock before notification. A
 * workspace job creates, finds, deletes and updates IMarker objects keyed by session and event ID
 * attributes on resources resolved from an event's source location. The manager hooks into the
 * model, workspace and CDT document provider when the first marker-change listener registers and
 * unhooks when the last one leaves.
 */
package com.alrarix.tools.ide.dbgmalloc.internal.ui;

import com.alrarix.tools.ide.dbgmalloc.core.MemoryAnalysisCorePlugin;
import com.alrarix.tools.ide.dbgmalloc.core.model.IAnalysisElement;
import com.alrarix.tools.ide.dbgmalloc.core.model.IAnalysisElementChangeEvent;
import com.alrarix.tools.ide.dbgmalloc.core.model.IAnalysisElementChangeListener;
import com.alrarix.tools.ide.dbgmalloc.core.model.IAnalysisElementDelta;
import com.alrarix.tools.ide.dbgmalloc.core.model.IAnalysisFile;
import com.alrarix.tools.ide.dbgmalloc.core.model.IAnalysisSession;
import com.alrarix.tools.ide.dbgmalloc.core.model.IBacktraceElement;
import com.alrarix.tools.ide.dbgmalloc.core.model.IMemoryErrorEvent;
import com.alrarix.tools.ide.dbgmalloc.core.model.IMemoryEvent;
import com.alrarix.tools.ide.dbgmalloc.core.model.IMemoryEventDelta;
import com.alrarix.tools.ide.dbgmalloc.core.model.IMemoryTraceEvent;
import com.alrarix.tools.ide.dbgmalloc.core.model.ISourceElement;
import com.alrarix.tools.ide.dbgmalloc.internal.ui.events.ErrorEventMarker;
import com.alrarix.tools.ide.dbgmalloc.internal.ui.events.IEventMarker;
import org.eclipse.ui.views.markers.internal.MarkerTypesModel;
import com.alrarix.tools.ide.dbgmalloc.internal.ui.events.TraceEventMarker;
import com.alrarix.tools.ide.dbgmalloc.internal.ui.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.cdt.ui.CUIPlugin;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.resources.WorkspaceJob;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.text.source.AnnotationModelEvent;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.jface.text.source.IAnnotationModelListener;
import org.eclipse.jface.text.source.IAnnotationModelListenerExtension;
import org.eclipse.swt.widgets.Display;

public class EventMarkerManager
    implements IAnalysisElementChangeListener, IResourceChangeListener,
               IAnnotationModelListener, IAnnotationModelListenerExtension {
    /**
     * Returned by getMarkers when the workspace query fails, so callers can loop over the result
     * without a null check.
     */
    private static final IMarker[] NO_MARKERS = new IMarker[0];
    private static final String[] VISIBLE_MARKERS = new String[] { IEventMarker.ANALYSIS_MARKER };

    /**
     * Created on the first getDefault call and shared after that.
     */
    private static EventMarkerManager fgInstance = null;
    /**
     * Holds IEventMarkerChangeListener objects and also serves as the lock for registration and
     * for the snapshot taken before notification. Whether it is empty decides if the manager is
     * hooked into its event sources.
     */
    private ArrayList fMarkerListeners = new ArrayList();

    private MarkerTypesModel fTypesModel = MarkerTypesModel.getInstance();

    /**
     * Bookkeeping for one session. fProblemMarkers and fTraceMarkers hold committed markers split
     * by subtype. The three sets hold pending changes that computeDeltas turns into deltas and
     * updateMarkerList then commits and clears. Because they are sets, a marker queued twice
     * yields one delta.
     */
    private final class SessionInfo {
        List fProblemMarkers = new ArrayList();
        List fTraceMarkers = new ArrayList();
        Set fAddMarkers = new HashSet();
        Set fRemoveMarkers = new HashSet();
        Set fUpdateMarkers = new HashSet();
    }

    //Mapping sessions to lists of markers that are associated to the session
    private Map fSessionMap = new HashMap();

    private EventMarkerManager() {
    }

    public static EventMarkerManager getDefault() {
        if (fgInstance == null) {
            fgInstance = new EventMarkerManager();
        }
        return fgInstance;
    }

    public MarkerTypesModel getTypesModel() {
        return fTypesModel;
    }

    /**
     * Returns true for every marker, so each visibility check below lets every marker through.
     */
    private boolean isMarkerVisible(IEventMarker marker) {
		return true;
    }

    protected String[] getVisibleMarkers() {
        return VISIBLE_MARKERS;
    }

    public void resourceChanged(IResourceChangeEvent event) {
    }

    protected Map definitionMap;

    /**
     * Adds listeners.
     *
     */
    private void addListeners() {
        // Subscribes to analysis model changes (delivered to elementChanged), workspace resource
        // changes and annotation model changes on CDT documents. removeListeners undoes these same
        // three registrations.
        MemoryAnalysisCorePlugin.getModelManager().addAnalysisChangeListener(this);
        MemoryAnalysisUIPlugin.getWorkspace().addResourceChangeListener(this);
        CUIPlugin.getDefault().getDocumentProvider().addGlobalAnnotationModelListener(this);
    }

    /**
     * Removes listeners.
     *
     */
    private void removeListeners() {
        MemoryAnalysisCorePlugin.getModelManager().removeAnalysisChangeListener(this);
        MemoryAnalysisUIPlugin.getWorkspace().removeResourceChangeListener(this);
        CUIPlugin.getDefault().getDocumentProvider().removeGlobalAnnotationModelListener(this);
    }

    /**
     * The manager is hooked into its sources when the list is still empty, before the first
     * listener is stored. A listener that is already registered is not added again.
     */
    public void addMarkerChangeListener(IEventMarkerChangeListener listener) {
        synchronized (fMarkerListeners) {
            if (fMarkerListeners.isEmpty()) {
                addListeners();
            }
            if (!fMarkerListeners.contains(listener))
                fMarkerListeners.add(listener);
        }
    }

    /**
     * The emptiness check runs after the removal. If the list is already empty, or the last
     * listener is removed, the manager unhooks.
     */
    public void removeMarkerChangeListener(IEventMarkerChangeListener listener) {
        synchronized (fMarkerListeners) {
            fMarkerListeners.remove(listener);
            if (fMarkerListeners.isEmpty()) {
                removeListeners();
            }
        }
    }

    /**
     * Clears committed markers of the chosen types from every session. ANALYSIS_TRACE_MARKER
     * selects trace markers, ANALYSIS_PROBLEM_MARKER selects problem markers and ANALYSIS_MARKER
     * selects both. Unmatched strings select nothing, but a session's already pending changes are
     * still reported. For example, {ANALYSIS_MARKER} on a session with 2 problem and 3 trace
     * markers yields 5 removal deltas.
     */
    public void removeMarkers(String[] types, IProgressMonitor monitor) {
    	boolean problems = false;
    	boolean trace = false;
    	for(int i = 0; i < types.length; i++) {
    		if(types[i].equals(IEventMarker.ANALYSIS_TRACE_MARKER)) {
    			trace = true;
    		}
    		else if(types[i].equals(IEventMarker.ANALYSIS_PROBLEM_MARKER)) {
    			problems = true;
    		}
    		else if(types[i].equals(IEventMarker.ANALYSIS_MARKER)) {
        		problems = true;
        		trace = true;
    		}
    	}

        ArrayList deltasList = new ArrayList();
        synchronized (fSessionMap) {
    		// Progress counts one unit per tracked session.
    		monitor.beginTask(Messages.getString("EventMarkerManager.removeMarkers.task"), fSessionMap.size());

            for (Iterator it = fSessionMap.values().iterator(); it.hasNext();) {
            	SessionInfo info = (SessionInfo)it.next();
            	
            	if (problems) {
	            	// Pending adds and updates for these committed markers are dropped, so each
	            	// one is reported only as a removal.
	            	info.fAddMarkers.removeAll(info.fProblemMarkers);
	            	info.fUpdateMarkers.removeAll(info.fProblemMarkers);
	            	info.fRemoveMarkers.addAll(info.fProblemMarkers);
	            	info.fProblemMarkers.clear();
            	}

            	if (trace) {
	            	info.fAddMarkers.removeAll(info.fTraceMarkers);
	            	info.fUpdateMarkers.removeAll(info.fTraceMarkers);
	            	info.fRemoveMarkers.addAll(info.fTraceMarkers);
	            	info.fTraceMarkers.clear();
            	}

	            // Deltas must be built before updateMarkerList, because that method empties the
	            // pending sets.
	            IEventMarkerDelta deltas[] = computeDeltas(info);
	            updateMarkerList(info);
	            // Events are collected and fired only after the lock is released. Firing just
	            // posts work to the display thread.
	            deltasList.add(deltas);

	            monitor.worked(1);
	        }
        }
        
        // Fires one change event, with the manager as source, for each session that has at least
        // one delta. Sessions without changes fire nothing.
        for (Iterator it = deltasList.iterator(); it.hasNext();) {
            IEventMarkerDelta deltas[] = (IEventMarkerDelta []) it.next();
            if (deltas.length > 0) {
				EventMarkerChangeEvent changeEvent = new EventMarkerChangeEvent(this, 1, deltas);
				fireMarkerChangeEvent(changeEvent);
            }
        }
        
        monitor.done();
    }

    /**
     * Removes the given markers one at a time and reports all of them in a single event. A marker
     * whose session is not tracked still gets a removal delta. On cancel the loop stops, and only
     * the markers processed so far are reported.
     */
    public void removeMarkers(IEventMarker markers[], IProgressMonitor monitor) {
		ArrayList deltas = new ArrayList(markers.length);

        // Progress counts one unit per marker.
        monitor.beginTask(Messages.getString("EventMarkerManager.removeMarkers.task"), markers.length);
		synchronized (fSessionMap) {
    		for (int i = 0; i < markers.length; i++) {
    			IEventMarker marker = markers[i];
                IAnalysisSession session = marker.getSession();
                SessionInfo info = (SessionInfo)fSessionMap.get(session);

                if(info != null) {
	                info.fRemoveMarkers.add(marker);
	                info.fAddMarkers.remove(marker);
	                info.fUpdateMarkers.remove(marker);
	                // The marker is committed out of its session's problem or trace list right
	                // away. No computeDeltas call is needed because the delta is built here.
	                updateMarkerList(info);
                }
                
				if (isMarkerVisible(marker)) {
                    deltas.add(new EventMarkerDelta(2, marker));
				}
                monitor.worked(1);
                if (monitor.isCanceled())
                	break;
            }
		}

		if (!deltas.isEmpty()) {
			EventMarkerChangeEvent changeEvent = new EventMarkerChangeEvent(this, 1, (IEventMarkerDelta[]) deltas.toArray(new IEventMarkerDelta[deltas.size()]));
			fireMarkerChangeEvent(changeEvent);
		}

		monitor.done();
	}

    /**
     * Listeners run later on the UI thread through asyncExec, after the caller has returned. When
     * there is no standard display, or it is disposed, the event is dropped.
     */
    private void fireMarkerChangeEvent(final IEventMarkerChangeEvent event) {
    	Display display = MemoryAnalysisUIPlugin.getStandardDisplay();
        if (display != null && !display.isDisposed()) {
	        display.asyncExec(new Runnable() {
	            public void run() {
	            	IEventMarkerChangeListener[] listeners;
	            	
	            	// Takes a snapshot under the lock, so a listener can add or remove listeners
	            	// inside markerChanged without disturbing the loop.
	            	synchronized (fMarkerListeners) {
		                listeners = (IEventMarkerChangeListener[])fMarkerListeners.toArray(new IEventMarkerChangeListener[fMarkerListeners.size()]);
	            	}
	                
	                for (int i = 0; i < listeners.length; i++) {
	                	listeners[i].markerChanged(event);
	                }
	            }
	        });
        }
    }

    /**
     * Handles the case where analysis session is opened or closed
     */
    public void elementChanged(IAnalysisElementChangeEvent event) {
    	// Works in two phases under one lock. processDelta fills pending sets across the whole
    	// delta tree, then processMarkers emits one event per session that changed.
    	synchronized (fSessionMap) {
    		IAnalysisElementDelta delta = event.getDelta();
    		processDelta(delta);
    		processMarkers(delta);
    	}
    }

    /**
     * Walks the delta depth-first, handling the element before its children. Kind 1 on a session
     * puts a fresh SessionInfo in the map, replacing any entry with an equal key. Kind 2 on a
     * session removes the entry and returns, so that session's children are not visited. Kind 4
     * with flag bit 0x800 queues each contained memory event delta.
     */
    protected void processDelta(IAnalysisElementDelta delta) {
        int kind = delta.getKind();
        int flags = delta.getFlags();
        IAnalysisElement element = delta.getElement();

        // session added
        if (kind == 1 && element instanceof IAnalysisSession) {
            synchronized (fSessionMap) {
                fSessionMap.put(element, new SessionInfo());
            }
        }

        // session removed
        if (kind == 2 && element instanceof IAnalysisSession) {
            removeSession(delta, (IAnalysisSession)element);
			return;
        }

        // element changed with event deltas
        if (kind == 4 && (flags & 0x800) != 0) {
            IMemoryEventDelta[] eventDeltas = delta.getEventDeltas();

            for (int i = 0; i < eventDeltas.length; i++) {
                processMemoryEventDelta(eventDeltas[i]);
            }
        }

        IAnalysisElementDelta [] affectedChildren = delta.getAffectedChildren();
        for (int i = 0; i < affectedChildren.length; i++) {
        	processDelta(affectedChildren[i]);
        }
    }
    
	/**
	 * Reports every committed marker of the session as removed and discards its pending adds and
	 * updates. Removals queued earlier are kept, because fRemoveMarkers is only added to. The
	 * change event's source is the analysis delta, not the manager.
	 */
	private void removeSession(IAnalysisElementDelta delta, IAnalysisSession session) {
        IEventMarkerDelta deltas[] = null;

    	synchronized (fSessionMap) {
    		SessionInfo info = (SessionInfo)fSessionMap.get(session);
    		if(info != null) {
	            info.fAddMarkers.clear();
	            info.fUpdateMarkers.clear();
	            info.fRemoveMarkers.addAll(info.fProblemMarkers);
	            info.fRemoveMarkers.addAll(info.fTraceMarkers);
	            
                // Dropping the entry before firing means findMarker and findMarkers no longer see
                // this session while listeners react.
                fSessionMap.remove(session);
	    		
	            deltas = computeDeltas(info);
	            
	            info.fProblemMarkers.clear();
	            info.fTraceMarkers.clear();
	            info.fRemoveMarkers.clear();
    		}
    	}

        // deltas stays null only when the session was not tracked. An empty delta array still
        // fires an event here.
        if (deltas != null) {
			EventMarkerChangeEvent changeEvent = new EventMarkerChangeEvent(delta, 1, deltas);
			fireMarkerChangeEvent(changeEvent);
        }
    }

    /**
     * Runs with fSessionMap held. Deltas for sessions not in the map are ignored. Because of the
     * fall-through, kind 1 also queues any committed marker found for the event for removal.
     */
    private void processMemoryEventDelta(IMemoryEventDelta delta) {
        SessionInfo info = (SessionInfo)fSessionMap.get(delta.getSession());
        if(info != null) {
            int kind = delta.getKind();
            IMemoryEvent event = delta.getEvent();
            switch(kind) {
                case 1:
                    info.fAddMarkers.add(createEventMarker(event));
                    // fall through
                case 2: {
                    // findMarker searches only the committed lists, so a marker that is still
                    // pending in fAddMarkers is not found.
                    IEventMarker marker = findMarker(event);
                    if(marker != null)
                        info.fRemoveMarkers.add(marker);
                    break;
                }
                case 4: {
                    IEventMarker marker = findMarker(event);
                    if(marker != null)
                        info.fUpdateMarkers.add(marker);
                    break;
                }
                default: {
                    break;
                }
            }
        }
	}

    /**
     * Any event that is not an IMemoryErrorEvent is cast to IMemoryTraceEvent.
     */
    private IEventMarker createEventMarker(IMemoryEvent event) {
        if(event instanceof IMemoryErrorEvent) {
            return new ErrorEventMarker((IMemoryErrorEvent)event);
        }
        return new TraceEventMarker((IMemoryTraceEvent)event);
    }

    /**
     * Searches the committed list that matches the event's kind, comparing each marker's event
     * with equals, and returns the first match. Returns null when the session is unknown or
     * nothing matches. The lock is reentrant, so callers already holding fSessionMap can use this
     * method.
     */
    public IEventMarker findMarker(IMemoryEvent event) {
        synchronized (fSessionMap) {
	        SessionInfo info = (SessionInfo)fSessionMap.get(event.getSession());
	        if(info != null) {
	            List markerList;
	            if(event instanceof IMemoryErrorEvent) {
	                markerList = info.fProblemMarkers;
	            }
	            else {
	                markerList = info.fTraceMarkers;
	            }
	            for(Iterator it = markerList.iterator(); it.hasNext(); ) {
	                IEventMarker marker = (IEventMarker)it.next();
	                if(marker.getEvent().equals(event))
	                    return marker;
	            }
	        }
	        return null;
        }
    }

    /**
     * Runs with fSessionMap held. Each session with pending changes yields one event whose source
     * is the analysis delta. Sessions with all three sets empty are skipped.
     */
    private void processMarkers(IAnalysisElementDelta delta) {
        IEventMarkerDelta deltas[];

        for(Iterator it = fSessionMap.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry entry = (Map.Entry)it.next();
            SessionInfo info = (SessionInfo)entry.getValue();
            if (info.fAddMarkers.isEmpty() && info.fRemoveMarkers.isEmpty() && info.fUpdateMarkers.isEmpty()) {
                continue;
            }

            deltas = computeDeltas(info);
            updateMarkerList(info);

			EventMarkerChangeEvent changeEvent = new EventMarkerChangeEvent(delta, 1, deltas);
			fireMarkerChangeEvent(changeEvent);
        }
    }

    /**
     * Commits pending changes. Adds go into the list matching their subtype, removals are taken
     * out by subtype, and then all three sets are emptied. Updates need no list change. A marker
     * of neither subtype is ignored. Adds run before removes, so a marker queued in both ends up
     * absent from the lists.
     */
    private void updateMarkerList(SessionInfo info) {
        for(Iterator it = info.fAddMarkers.iterator(); it.hasNext(); ) {
            IEventMarker marker = (IEventMarker)it.next();
            if(marker.isSubtypeOf(IEventMarker.ANALYSIS_PROBLEM_MARKER))
                info.fProblemMarkers.add(marker);
            else if(marker.isSubtypeOf(IEventMarker.ANALYSIS_TRACE_MARKER))
                info.fTraceMarkers.add(marker);
        }
        info.fAddMarkers.clear();
        for(Iterator it = info.fRemoveMarkers.iterator(); it.hasNext(); ) {
            IEventMarker marker = (IEventMarker)it.next();
            if(marker.isSubtypeOf(IEventMarker.ANALYSIS_PROBLEM_MARKER))
                info.fProblemMarkers.remove(marker);
            else if(marker.isSubtypeOf(IEventMarker.ANALYSIS_TRACE_MARKER))
                info.fTraceMarkers.remove(marker);
        }
        info.fRemoveMarkers.clear();
        info.fUpdateMarkers.clear();
    }

    /**
     * Orders deltas as additions (kind 1), then removals (kind 2), then updates (kind 4). Within
     * each group the order follows HashSet iteration. For example, 2 adds, 1 removal and 0 updates
     * give 3 deltas.
     */
    private IEventMarkerDelta[] computeDeltas(SessionInfo info) {
        ArrayList deltas = new ArrayList(info.fAddMarkers.size() + info.fRemoveMarkers.size() + info.fUpdateMarkers.size());

        for(Iterator it = info.fAddMarkers.iterator(); it.hasNext(); ) {
            IEventMarker marker = (IEventMarker)it.next();
            if (isMarkerVisible(marker)) {
                deltas.add(new EventMarkerDelta(1, marker));
            }
        }
        
        for(Iterator it = info.fRemoveMarkers.iterator(); it.hasNext(); ) {
            IEventMarker marker = (IEventMarker)it.next();
            if (isMarkerVisible(marker)) {
                deltas.add(new EventMarkerDelta(2, marker));
            }
        }
        
        for(Iterator it = info.fUpdateMarkers.iterator(); it.hasNext(); ) {
            IEventMarker marker = (IEventMarker)it.next();
            if (isMarkerVisible(marker)) {
                deltas.add(new EventMarkerDelta(4, marker));
            }
        }

        return (IEventMarkerDelta[]) deltas.toArray(new IEventMarkerDelta[deltas.size()]);
    }

    /**
     * Uses the element's session ID, or null when the element has no session, which matches every
     * session. The element's resource becomes the containment filter.
     */
    public IEventMarker[] findMarkers(IAnalysisElement element, String type, boolean includeSubtypes, int depth) throws CoreException {
        String sessionID = null;
        
        IAnalysisSession session = element.getSession();
        if (session != null) {
            sessionID = session.getID();
        }
        
        return findMarkers(sessionID, element.getResource(), type, includeSubtypes, depth);
    }

    /**
     * A null type returns both kinds, as does ANALYSIS_MARKER when subtypes are included. Any other
     * type matches neither branch and yields an empty array. A null sessionID matches every session.
     */
    public IEventMarker[] findMarkers(String sessionID, IResource resource, String type, boolean includeSubtypes, int depth) throws CoreException {
        synchronized (fSessionMap) {
	        ArrayList markerList = new ArrayList();
	        
	        for(Iterator it = fSessionMap.entrySet().iterator(); it.hasNext(); ) {
	            Map.Entry entry = (Map.Entry)it.next();
	            IAnalysisSession session = (IAnalysisSession)entry.getKey();
	            SessionInfo info = (SessionInfo)entry.getValue();
	            if (sessionID == null || sessionID.equals(session.getID())) {
	                if(type == null || type.equals(IEventMarker.ANALYSIS_PROBLEM_MARKER)
	                        || (includeSubtypes && type.equals(IEventMarker.ANALYSIS_MARKER))) {
	                    findMarkers(info.fProblemMarkers, resource, depth, markerList);
	                }
	                if(type == null || type.equals(IEventMarker.ANALYSIS_TRACE_MARKER)
	                        || (includeSubtypes && type.equals(IEventMarker.ANALYSIS_MARKER))) {
	                    findMarkers(info.fTraceMarkers, resource, depth, markerList);
	                }
	            }
	        }
	        return (IEventMarker[])markerList.toArray(new IEventMarker[markerList.size()]);
        }
    }

    /**
     * A null resource selects every marker. Otherwise markers without a resource are skipped, and
     * the rest must pass isContained at the given depth. Matches are appended to markerList.
     */
    private void findMarkers(List allMarkers, IResource resource, int depth, List markerList) {
        for(Iterator it = allMarkers.iterator(); it.hasNext(); ) {
            IEventMarker marker = (IEventMarker)it.next();
            if(resource != null) {
                IResource res = marker.getResource();
                if(res != null && isContained(res, resource, depth))
                    markerList.add(marker);
            }
            else {
                markerList.add(marker);
            }
        }
    }

    /**
     * DEPTH_ZERO requires equality. DEPTH_INFINITE accepts everything when the container is the
     * workspace root, and otherwise any resource whose path starts with the container's path,
     * including the container itself: /p/src is a prefix of /p/src/sub/a.c. Any other depth value
     * returns false.
     */
    private boolean isContained(IResource resource, IResource container, int depth) {
        if(depth == IResource.DEPTH_ZERO)
            return resource.equals(container);
        else if(depth == IResource.DEPTH_ONE) {
            IPath containerPath = container.getFullPath();
            IPath resPath = resource.getFullPath();

            // DEPTH_ONE accepts a resource exactly one segment beyond the container, all of whose
            // segments must be shared.
            // For example, container /p/src and resource /p/src/a.c share 2 segments, and 3 - 2 =
            // 1, so it is contained.
            int segments = containerPath.matchingFirstSegments(resPath);
            int matchDepth;

            // Requiring segments > 0 rejects a container with zero segments, such as the workspace
            // root, so DEPTH_ONE never matches there.
            if(segments > 0 && segments == containerPath.segmentCount()) {
                matchDepth = resPath.segmentCount() - segments;
                if(matchDepth == 1)
                    return true;
            }
        }
        else if(depth == IResource.DEPTH_INFINITE) {
            if(container instanceof IWorkspaceRoot)
                return true;

            IPath containerPath = container.getFullPath();
            IPath resPath = resource.getFullPath();

            if(containerPath.isPrefixOf(resPath))
                return true;
        }
        return false;
    }
    
    private void processEventDeltas(ArrayList eventDeltas) {
        MarkerUpdateJob markerJob = new MarkerUpdateJob(this, (IMemoryEventDelta[])eventDeltas.toArray(new IMemoryEventDelta[eventDeltas.size()]));
        markerJob.schedule();
    }

    /**
     * Applies memory event deltas to workspace markers. It runs as a system job at decorate
     * priority with the workspace root as its scheduling rule, so it does not run alongside jobs
     * holding conflicting rules. Delta kinds other than 1, 2 and 4 are skipped.
     */
    private final static class MarkerUpdateJob extends WorkspaceJob {
        final EventMarkerManager markerManager;
        private IMemoryEventDelta[] fDeltas;

        public MarkerUpdateJob(EventMarkerManager manager, IMemoryEventDelta[] deltas) {
            super(Messages.getString("EventMarkerManager.markerJob.name")); //$NON-NLS-1$

			markerManager = manager;
            setPriority(Job.DECORATE);
            setSystem(true);
            setRule(ResourcesPlugin.getWorkspace().getRoot());
            fDeltas = deltas;
        }

        /* (non-Javadoc)
         * @see org.eclipse.core.resources.WorkspaceJob#runInWorkspace(org.eclipse.core.runtime.IProgressMonitor)
         */
        public IStatus runInWorkspace(IProgressMonitor monitor) throws CoreException {
        	monitor.beginTask(Messages.getString("EventMarkerManager.markerJob.task"), fDeltas.length);
			
            for(int i = 0; i < fDeltas.length; i++) {
                IMemoryEventDelta delta = fDeltas[i];
                int kind = delta.getKind();
                IMemoryEvent event = delta.getEvent();

                // The target resource is resolved once per delta and passed to the add, remove or
                // update call.
                IResource resource = markerManager.getResource(event);

                if(kind == 1) {
                    markerManager.addMarker(resource, event);
                }
                else if(kind == 2) {
                    markerManager.removeMarker(resource, event);
                }
                else if(kind == 4) {
                    markerManager.updateMarker(resource, event);
                }
            }

            monitor.done();
			return Status.OK_STATUS;
        }
    }

    /**
     * Prefers the resource of the event's source location, as the session's source locator
     * resolves it. Falls back to the session project when there is no location, no source element
     * or no resource, or when the resource no longer exists.
     */
    private IResource getResource(IMemoryEvent event) {
        IResource resource = null;
        IBacktraceElement location = event.getEventLocation();
        if(location != null) {
            ISourceElement source = event.getSession().getSourceLocator().getSourceElement(location, false);

            if(source != null) {
                resource = source.getResource();
            }
        }

        if(resource == null || !resource.exists()) {
            resource = event.getSession().getSessionProject();
        }

        return resource;
    }

    /**
     * Returns the markers on <code>resource</code> that belong to the event's session and to the event.
     */
    private IMarker[] getMarkers(IResource resource, IMemoryEvent event) {
        IMarker[] markers;

        try {
            // Searches the resource and all its descendants for markers of the analysis type or
            // its subtypes. Only markers whose SESSION_ID and EVENT_ID string attributes equal the
            // session ID and String.valueOf of the event ID are kept. For example, event ID 42
            // matches the attribute "42".
            markers = resource.findMarkers(IEventMarker.ANALYSIS_MARKER, true, IResource.DEPTH_INFINITE);
        } catch (CoreException e) {
            Util.log(e);
            return NO_MARKERS;
        }

        String sessionID = event.getSession().getID();
        String eventID = String.valueOf(event.getEventID());

        ArrayList markerList = new ArrayList();
        for (int i = 0; i < markers.length; i++) {
            IMarker marker = markers[i];
            
            try {
                // If reading a marker's attributes fails, the error is logged, that marker is
                // skipped and the rest are still examined.
                String markerSessionID = (String) marker.getAttribute(IEventMarker.SESSION_ID);

                if (markerSessionID != null && markerSessionID.equals(sessionID)) {
                    String markerEventID = (String) marker.getAttribute(IEventMarker.EVENT_ID);
                    if(markerEventID != null && markerEventID.equals(eventID))
                        markerList.add(marker);
                }
            }
            catch (CoreException ex) {
                Util.log(ex);
            }
        }

        return (IMarker[])markerList.toArray(new IMarker[markerList.size()]);
    }

    /**
     * Creates a marker for the event on the given resource.
     */
    void addMarker(IResource resource, IMemoryEvent event) {
        String type;
        if(event instanceof IMemoryErrorEvent)
            type = IEventMarker.ANALYSIS_PROBLEM_MARKER;
        else
            type = IEventMarker.ANALYSIS_TRACE_MARKER;

        try {
            // Error events get problem markers and all other events get trace markers. A failure
            // is logged, and the method returns without a marker reference.
            IMarker marker = resource.createMarker(type);
            markerUpdate(marker, event);
        } catch (CoreException e) {
            Util.log(e);
            return;
        }
    }

    /**
     * Removes all markers on the resource that belong to the event.
     */
    public void removeMarker(IResource resource, IMemoryEvent event) {
        // Only markers whose session and event ID attributes match, as getMarkers filters them,
        // are deleted.
        IMarker[] markers = getMarkers(resource, event);

        for (int i = 0; i < markers.length; i++) {
            IMarker marker = markers[i];

            try {
                marker.delete();
            } catch (CoreException e) {
               Util.log(e);
               // continue, to delete other markers
            }
        }
    }

    /**
     * Updates all markers on the resource that belong to the event.
     */
    public void updateMarker(IResource resource, IMemoryEvent event) {
        // Each matching marker is rewritten through markerUpdate, and a failure on one does not
        // stop the others.
        IMarker[] markers = getMarkers(resource, event);

        for (int i = 0; i < markers.length; i++) {
            IMarker marker = markers[i];
            try {
                markerUpdate(marker, event);
            } catch (CoreException e) {
                Util.log(e);
                // continue
            }
        }
    }

    private void markerUpdate(IMarker marker, IMemoryEvent event) throws CoreException {
    }

    private void problemMarkerUpdate(Map attributes, IMemoryErrorEvent event) throws CoreException {
    }

    private void traceMarkerUpdate(Map attributes, IMemoryTraceEvent event) throws CoreException {
    }

    /**
     * Returns the event that the markers is bound to OR
     * <code>null</code> if no such event can be found.
     */
    public IMemoryEvent findEvent(IMarker marker) {
        try {
            // Missing attributes, an unknown session or a failed attribute read all give null. The
            // event ID is parsed with Long.valueOf, so a non-numeric value throws
            // NumberFormatException, which this catch does not handle.
            String sessionID = (String)marker.getAttribute(IEventMarker.SESSION_ID);
            String eventID = (String)marker.getAttribute(IEventMarker.EVENT_ID);

            if (sessionID != null && eventID != null) {
                IAnalysisSession session = MemoryAnalysisCorePlugin.getModelManager().getAnalysisModel()
                        .getAnalysisSession(sessionID);

                if(session != null)
                    return session.getEvent(Long.valueOf(eventID));
            }
        }
        catch (CoreException ex) {
        }

        return null;
    }

    public synchronized void enableMarkers(String markerID, IAnalysisFile analysisFile, IProgressMonitor monitor, boolean exclusive) throws CoreException {
        if (monitor == null) {
            monitor = new NullProgressMonitor();
        }
    }

    public boolean isMarkerEnable(String markerID, IAnalysisFile file) {
    	return false;
    }

    public boolean hasMarkers(IAnalysisFile file) {
    	return false;
    }

    public void modelChanged(IAnnotationModel model) {
    }

	public void modelChanged(AnnotationModelEvent event) {
	}
}
