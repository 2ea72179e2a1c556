package com.alrarix.tools.ide.coverage.internal.core.gcc;

import com.alrarix.tools.ide.coverage.core.CoverageCollectionEvent;
import com.alrarix.tools.ide.coverage.core.CoverageCorePlugin;
import com.alrarix.tools.ide.coverage.core.DataMismatchEvent;
import com.alrarix.tools.ide.coverage.core.ICoverageCollectionListener;
import com.alrarix.tools.ide.coverage.core.ICoverageCollectionSession;
import com.alrarix.tools.ide.coverage.core.model.CoverageSessionEvent;
import com.alrarix.tools.ide.coverage.core.model.ICoverageFactoryListener;
import com.alrarix.tools.ide.coverage.core.model.ICoverageSession;
import com.alrarix.tools.ide.coverage.internal.core.model.CoverageModelManager;
import com.alrarix.tools.utils.ListenerList;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.ref.SoftReference;
import java.net.URI;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileInfo;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.filesystem.URIUtil;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;

/**
 * Responsibility for managing all active coverage sessions
 */ 
@SuppressWarnings("restriction")
public class SessionManager implements IResourceChangeListener, ICoverageCollectionListener {
    public static final String GCC_COVERAGE_DIR = ".gcc_coverage_data";
    private static final IPath GCC_SESSION_FILE = new Path("data.gcs");
    private static final IPath GCC_SESSION_FILE_V2 = new Path("session.gcs");

    private static SessionManager fManager;

    private final HashMap coverageLocatorMap = new HashMap();
    private final List activeSessionList = new CopyOnWriteArrayList();
    private final CoverageSessionAccessor sessionAccessor = new CoverageSessionAccessor();
    private boolean sessionsInitialized;

    /**
     * Data structure for coverage session and listeners specific to the factory
     */ 
    static class CoverageFactoryData {
        private final String factoryID;
        private final ListenerList listeners = new ListenerList();
        private final HashMap sessionMap = new HashMap();

        /**
         * Constructor
         * @param factoryID factory ID
         */ 
        public CoverageFactoryData(String factoryID) {
            this.factoryID = factoryID;
        }

        /**
         * @return existing coverage sessions
         */ 
        public CoverageSession[] getSessions() {
            Collection sessions = sessionMap.values();

            return (CoverageSession[]) sessions.toArray(new CoverageSession[sessions.size()]);
        }

        /**
         * @param sessionID session ID
         * @return coverage session or null if not present
         */ 
        public CoverageSession getSession(String sessionID) {
            return (CoverageSession) sessionMap.get(sessionID);
        }

        /**
         * Add a coverage session
         * @param session coverage session
         */ 
        public void addSession(CoverageSession session) {
            // Sessions are keyed by ID, so adding a second session with the same ID replaces the
            // first.
            sessionMap.put(session.getID(), session);
        }

        /**
         * Remove a coverage session
         * @param session coverage session
         */ 
        public void removeSession(CoverageSession session) {
            sessionMap.remove(session.getID());
        }

        /*
         * @see java.lang.Object#hashCode()
         */
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + factoryID.hashCode();

            return result;
        }

        /* (non-Javadoc)
         * @see java.lang.Object#equals(java.lang.Object)
         */
        public boolean equals(Object obj) {
            if (this == obj) return true;

            if (obj == null) return false;

            if (getClass() != obj.getClass()) return false;
            CoverageFactoryData other = (CoverageFactoryData) obj;

            // Equality and hash code depend only on the factory ID, not on the sessions or
            // listeners held.
            if (!factoryID.equals(other.factoryID)) return false;

            return true;
        }

        /**
         * @return list of listeners in this factory
         */ 
        public ListenerList getListeners() {
            return listeners;
        }
    }

    /**
     * Data accessor for coverage sessions
     */
    static class CoverageSessionAccessor {
        /**
         * Session to path map
         */ 
        HashMap sessionPathMap = new HashMap();

        /**
         * Factory ID to factory data map
         */ 
        HashMap sessionFactoryMap = new HashMap();

        /**
         * @param factoryId factory ID
         * @return all sessions for a factory
         */ 
        public CoverageSession[] getSessions(String factoryId) {
            CoverageFactoryData factoryData = (CoverageFactoryData) sessionFactoryMap.get(factoryId);

            if (factoryData != null) return factoryData.getSessions();

            return new CoverageSession[0];
        }

        /**
         * Get the factory data for a factory
         * @param factoryId factory ID
         * @param create flag to create if not present
         * @return factory data or null
         */
        private CoverageFactoryData getFactoryData(String factoryId, boolean create) {
            CoverageFactoryData factoryData = (CoverageFactoryData) sessionFactoryMap.get(factoryId);

            if (factoryData != null) {
                return factoryData;
            }

            if (create) {
                factoryData = new CoverageFactoryData(factoryId);
                sessionFactoryMap.put(factoryId, factoryData);

                return factoryData;
            }

            return null;
        }

        /**
         * @param factoryId factory ID
         * @return list of listeners for a session factory
         */
        public ListenerList getListeners(String factoryId) {
            // The factory entry is created on demand, so listeners can be added before the factory
            // has any session. Firing or removing also creates the entry.
            return getFactoryData(factoryId, true).getListeners();
        }

        /**
         * Get a session for a given key
         * @param factoryId factory ID
         * @param sessionId session ID
         * @return session or null
         */
        public CoverageSession getSession(String factoryId, String sessionId) {
            CoverageFactoryData factoryData = getFactoryData(factoryId, false);

            if (factoryData != null) {
                return factoryData.getSession(sessionId);
            }
            return null;
        }

        /**
         * @param sessionPath session path
         * @return list of sessions stored at this path
         */
        public CoverageSession[] getSessions(URI sessionPath) {
            List result = new ArrayList();
            Set entries = sessionPathMap.entrySet();

            for (Iterator iterator = entries.iterator(); iterator.hasNext();) {
                Map.Entry entry = (Map.Entry) iterator.next();

                // Locations equal to the given URI or nested below it match.
                if (URIUtil.toPath(sessionPath).isPrefixOf(URIUtil.toPath((URI) entry.getValue()))) {
                    result.add(entry.getKey());
                }
            }

            return (CoverageSession[]) result.toArray(new CoverageSession[result.size()]);
        }

        /**
         * @param session session
         * @return session location
         */
        public URI getSessionLocation(CoverageSession session) {
            URI sessionPath = (URI) sessionPathMap.get(session);

            if (sessionPath != null) return sessionPath;

            // Every registered session has a location; asking for an unregistered one is treated
            // as a broken invariant.
            throw new AssertionError("Missing session path");
        }

        public ICoverageSession getSession(URI sessionRoot) {
            for (Iterator i = sessionPathMap.keySet().iterator(); i.hasNext();) {
                ICoverageSession session = (ICoverageSession) i.next();
                URI root = (URI) sessionPathMap.get(session);

                if (root.equals(sessionRoot)) {
                    return session;
                }
            }

            // The caller must pass the root of a registered session; no match throws instead of
            // returning null.
            throw new AssertionError("Cannot find session with root directory " + sessionRoot);
        }

        /**
         * Add a session
         * @param session coverage session
         * @param sessionLocation session location
         */
        public void addSession(CoverageSession session, URI sessionLocation) {
            sessionPathMap.put(session, sessionLocation);

            CoverageFactoryData factoryData = getFactoryData(session.getFactoryID(), true);
            factoryData.addSession(session);
        }

        /**
         * Remove a coverage session
         * @param session coverage session
         */
        public void removeSession(CoverageSession session) {
            sessionPathMap.remove(session);

            CoverageFactoryData factoryData = getFactoryData(session.getFactoryID(), false);

            if (factoryData != null) factoryData.removeSession(session);
        }

        /**
         * @param session session
         * @return true if session is contained
         */
        public boolean containsSession(CoverageSession session) {
            return sessionPathMap.containsKey(session);
        }

        /**
         * Change the factory ID for the session
         * @param session coverage session
         * @param newFactoryID new factory ID
         */
        public void changeSessionFactoryID(CoverageSession session, String newFactoryID) {
            // The location must be read and the session removed before its factory ID changes,
            // because removeSession finds the factory data through the current ID. Changing the ID
            // first would leave the session listed under its old factory.
            URI sessionLocation = getSessionLocation(session);

            removeSession(session);
            session.setFactoryID(newFactoryID);
            addSession(session, sessionLocation);
        }
    }

    /**
     * hide the constructor 
     */
    private SessionManager() {
    }

    /**
     * @return singleton instance of the session manager 
     */
    public static SessionManager getDefault() {
        // The single instance is created on the first call.
        if (fManager == null) {
            fManager = new SessionManager();
        }
        return fManager;
    }

    /**
     * Start the session manager 
     */
    public void startup() {
        ResourcesPlugin.getWorkspace().addResourceChangeListener(this);

        // Called for its side effect of creating the model manager at startup.
        CoverageModelManager.getDefault();
    }

    /**
     * Shutdown the session manager 
     */
    public void shutdown() {
        ResourcesPlugin.getWorkspace().removeResourceChangeListener(this);
    }

    /**
     * Initialize all session data
     */
    protected void initializeSessions() {
        if (sessionsInitialized) return;

        // The flag is set before scanning, so a call made while scanning returns at once. A
        // project that fails is logged and is not scanned again later.
        sessionsInitialized = true;

        IProject[] projects = ResourcesPlugin.getWorkspace().getRoot().getProjects();

        for (int i = 0; i < projects.length; i++) {
            if (projects[i].isAccessible() && (projects[i].getLocationURI() != null)) {
                try {
                    updateSessions(projects[i].getLocationURI(), false);
                } catch (CoreException e) {
                    CoverageCorePlugin.log(e);
                }
            }
        }
    }

    /**
     * Update the session data for a project
     * @param mainProjectRootPath project main root path
     * @param fireEvents flag to fire listener events 
     * @throws CoreException
     */
    protected void updateSessions(URI mainProjectRootPath, boolean fireEvents) throws CoreException {
        IFileStore dataFolder = EFS.getStore(mainProjectRootPath).getChild(GCC_COVERAGE_DIR);

        ArrayList sessionsOnPath = new ArrayList();

        //Go through the gcc sessions folder for any sessions 
        if (dataFolder.fetchInfo().exists()) {
            IFileInfo[] children = dataFolder.childInfos(EFS.NONE, null);

            for (int i = 0; i < children.length; i++) {
                if (children[i].isDirectory() && children[i].getName().startsWith("gcc")) {
                    URI sessionRootPath = dataFolder.getChild(new Path(children[i].getName())).toURI();
                    IFileStore file = EFS.getStore(sessionRootPath).getChild(GCC_SESSION_FILE_V2);

                    // When both file names are present, the session is read from session.gcs;
                    // data.gcs is used only when session.gcs is absent. writeSession always writes
                    // session.gcs.
                    if (!file.fetchInfo().exists()) {
                        file = EFS.getStore(sessionRootPath).getChild(GCC_SESSION_FILE);
                    }

                    if (file.fetchInfo().exists()) {
                        try {
                            CoverageSession session = new CoverageSession(file.openInputStream(EFS.NONE, null));

                            // Whether the session is new or already known, it is recorded as
                            // present on disk. A known session always fires an event, even when
                            // fireEvents is false.
                            if (!sessionAccessor.containsSession(session)) {
                                sessionAccessor.addSession(session, sessionRootPath);
                                sessionsOnPath.add(session);
                                if (fireEvents) fireFactoryEvent(new CoverageSessionEvent(session, 0));
                            } else {
                                sessionsOnPath.add(session);
                                fireFactoryEvent(new CoverageSessionEvent(session, 1));
                            }
                        } catch (CoreException e) {
                            // A CoreException whose status is OK is dropped silently; the scan
                            // continues with the next folder either way.
                            if (!e.getStatus().isOK()) {
                                CoverageCorePlugin.log(e);
                            }
                        }
                    }
                }
            }
        }

        // Registered sessions that were not found in this scan are treated as gone. Their active
        // collection is terminated, the cached locator is dropped and listeners are told.
        CoverageSession[] sessions = sessionAccessor.getSessions(dataFolder.toURI());

        // Look for removed sessions
        for (int i = 0; i < sessions.length; i++) {
            if (!sessionsOnPath.contains(sessions[i])) {
                ICoverageCollectionSession activeSession = getCollectionSession(sessions[i]);

                if (activeSession != null) {
                    activeSession.terminate();
                }

                coverageLocatorMap.remove(sessions[i]);
                sessionAccessor.removeSession(sessions[i]);
                fireFactoryEvent(new CoverageSessionEvent(sessions[i], 2));
            }
        }
    }

    /**
     * Remove all sessions contained by path
     * @param sessionPath session path
     */
    protected void removeSessions(URI sessionPath) {
        CoverageSession[] sessions = sessionAccessor.getSessions(sessionPath);

        for (int i = 0; i < sessions.length; i++) {
            ICoverageCollectionSession activeSession = getCollectionSession(sessions[i]);

            if (activeSession != null) {
                activeSession.terminate();
            }

            coverageLocatorMap.remove(sessions[i]);
            sessionAccessor.removeSession(sessions[i]);

            fireFactoryEvent(new CoverageSessionEvent(sessions[i], 2));
        }
    }

    /**
     * Create all containers if needed
     * @param resource coverage resource
     * @throws CoreException
     */
    private void createContainers(IFileStore resource) throws CoreException {
        IFileStore container = resource.getParent();

        // Only the direct parent folder is made; EFS.NONE does not ask for missing ancestors.
        container.mkdir(EFS.NONE, null);
    }

    /**
     * Persist a session to disk
     * @param session session
     * @param monitor progress monitor
     * @throws CoreException
     */
    private void writeSession(CoverageSession session, IProgressMonitor monitor) throws CoreException {
        Exception e = null;
        OutputStream output = null;

        try {
            String xml = session.getAsXML();
            // getSessionLocation throws an AssertionError for an unregistered session, even one
            // already marked deleted, since the lookup comes before the isDeleted check.
            URI path = sessionAccessor.getSessionLocation(session);

            // Don't rewrite a deleted session
            if (session.isDeleted()) {
                return;
            }

            IFileStore file = EFS.getStore(path).getChild(GCC_SESSION_FILE_V2);

            createContainers(file);

            output = file.openOutputStream(EFS.NONE, null);
            // The XML is written as UTF-8. Parser, transformer and I/O errors are wrapped in a
            // single CoreException, and errors on close are ignored.
            output.write(xml.getBytes("UTF8"));
        } catch (ParserConfigurationException e1) {
            e = e1;
        } catch (TransformerException e1) {
            e = e1;
        } catch (java.io.IOException e1) {
            e = e1;
        } finally {
            try {
                if (output != null) output.close();
            } catch (IOException e1) {
            }
        }

        if (e != null) {
            throw new CoreException(new Status(IStatus.ERROR, CoverageCorePlugin.getUniqueIdentifier(), -1, "Error writing session file", e));
        }
    }

    /**
     * @return next session ID
     */
    public String getNewSessionID() {
        // The "gcc" prefix matches the directory filter in updateSessions, so a folder named with
        // this ID is found on a rescan. Two calls in the same millisecond return the same ID.
        return "gcc" + Long.toString(System.currentTimeMillis());
    }

    /**
     * Update session data
     * @param session coverage session
     * @param monitor progress monitor
     * @throws CoreException
     */
    public void updateSession(CoverageSession session, IProgressMonitor monitor) throws CoreException {
        writeSession(session, monitor);
    }

    /**
     * Change the factory ID for the session
     * @param session coverage session
     * @param newFactoryID new factory ID
     */
    public void changeSessionFactoryID(CoverageSession session, String newFactoryID) {
        sessionAccessor.changeSessionFactoryID(session, newFactoryID);
    }

    /**
     * Delete a session
     * @param session session
     * @param monitor progress monitor
     * @param notify notify listeners of the deletion 
     * @throws CoreException
     */
    public void deleteSesssion(CoverageSession session, IProgressMonitor monitor, boolean notify) throws CoreException {
        // An active collection is terminated first, so it stops before its data is deleted.
        ICoverageCollectionSession activeSession = getCollectionSession(session);

        if (activeSession != null) {
            activeSession.terminate();
        }

        CoverageLocator coverageLocator = getLocator(session);

        coverageLocator.deleteAll(monitor);
        coverageLocatorMap.remove(session);

        // The location is read before removeSession, because getSessionLocation throws an
        // AssertionError once the session is no longer registered.
        URI sessionPath = sessionAccessor.getSessionLocation(session);

        sessionAccessor.removeSession(session);

        IFileStore file = EFS.getStore(sessionPath).getChild(GCC_SESSION_FILE);

        // Every session file present is deleted: data.gcs and session.gcs.
        if (file.fetchInfo().exists()) {
            file.delete(EFS.NONE, null);
        }
        file = EFS.getStore(sessionPath).getChild(GCC_SESSION_FILE_V2);

        if (file.fetchInfo().exists()) {
            file.delete(EFS.NONE, null);
        }

        if (notify) {
            fireFactoryEvent(new CoverageSessionEvent(session, 2));
        }
    }

    /**
     * Return the coverage locator for a session
     * @param session coverage session
     * @return coverage locator
     * @throws CoreException
     */
    public synchronized CoverageLocator getLocator(ICoverageSession session) throws CoreException {
        // Locators are held through soft references, so the garbage collector may drop them; a
        // cleared reference is replaced by a new locator here.
        SoftReference locatorRef = (SoftReference) coverageLocatorMap.get(session);
        CoverageLocator locator = null;

        if ((locatorRef == null) || ((locator = (CoverageLocator) locatorRef.get()) == null)) {
            locator = CoverageLocator.newInstance(session);
            coverageLocatorMap.put(session, new SoftReference(locator));
        }

        return locator;
    }

    /**
     * @param session coverage session
     * @return session root file
     * @throws CoreException
     */
    IFileStore getSessionRoot(CoverageSession session) throws CoreException {
        return EFS.getStore(sessionAccessor.getSessionLocation(session));
    }

    /**
     * Get a session from a given session URI
     * @param sessionRoot absolute root of session
     * @return session
     */
    ICoverageSession getSession(URI sessionRoot) {
        return sessionAccessor.getSession(sessionRoot);
    }

    /**
     * @param factoryId factory ID
     * @return array of sessions returned for a given collector plugin ID
     */
    public ICoverageSession[] getSessions(String factoryId) throws CoreException {
        initializeSessions();

        return sessionAccessor.getSessions(factoryId);
    }

    /**
     * Get a session for a given key
     * @param factoryId factory ID
     * @param sessionId session ID
     * @return session or null
     */
    public ICoverageSession getSession(String factoryId, String sessionId) throws CoreException {
        initializeSessions();

        return sessionAccessor.getSession(factoryId, sessionId);
    }

    /**
     * Add a coverage factory listener
     * @param factoryId factory ID
     * @param listener listener to add
     */
    public void addFactoryListener(String factoryId, ICoverageFactoryListener listener) {
        sessionAccessor.getListeners(factoryId).add(listener);
    }

    /**
     * Remove a coverage listener
     * @param factoryId factory ID
     * @param listener listener to remove
     */
    public void removeFactoryListener(String factoryId, ICoverageFactoryListener listener) {
        sessionAccessor.getListeners(factoryId).remove(listener);
    }

    /**
     * Register a new collection session
     * @param saveLocation session location
     * @param collectionSession collection session
     */
    public void registerCollectionSession(URI saveLocation, ICoverageCollectionSession collectionSession) throws CoreException {
        initializeSessions();

        CoverageSession session = (CoverageSession) collectionSession.getCoverageSession();
        // This manager listens to the collection, so it learns of the collection's later events,
        // and the collection is tracked as active until terminateQconnSession.
        collectionSession.addCollectionListener(this);

        activeSessionList.add(collectionSession);
        // The session is registered with its location before writeSession, which reads that
        // location back from the accessor.
        sessionAccessor.addSession(session, saveLocation);
        writeSession(session, null);
        fireFactoryEvent(new CoverageSessionEvent(session, 0));
    }

    /**
     * Merge a set of sessions into one, maintaining the directory structure 
     * @param resultName name of the combined session
     * @param session list of sessions
     * @param monitor progress monitor
     * @return generated session
     * @throws CoreException
     */
    public CoverageSession combineSession(String resultName, ICoverageSession[] session, IProgressMonitor monitor) throws CoreException {
        if (monitor == null) {
            monitor = new NullProgressMonitor();
        }

        monitor.beginTask("Combining Session...", session.length);

        // At least one session is required; an empty array fails on index 0. The first session
        // supplies the factory ID, the CPU architecture and the starting values for time and
        // duration.
        long startTime = session[0].getStartTime();
        long duration = session[0].getDuration();
        String CPUArch = session[0].getCPUArch();

        for (int i = 1; i < session.length; i++) {
            startTime = Math.min(startTime, session[i].getStartTime());
        }

        CoverageSession newSession = new CoverageSession(session[0].getFactoryID(), getNewSessionID(), startTime, resultName, CPUArch);
        IPath newSessionLocation;
        // The combined session lives beside the first session, in the same parent folder under its
        // own new ID. For example, .../.gcc_coverage_data/gcc1 becomes .../.gcc_coverage_data/gcc2
        // for new ID gcc2.
        newSessionLocation = URIUtil.toPath(sessionAccessor.getSessionLocation((CoverageSession) session[0])).removeLastSegments(1).append(newSession.getID());

        sessionAccessor.addSession(newSession, URIUtil.toURI(newSessionLocation));

        StringBuffer comment = new StringBuffer("Combined Session\n-------------------------\n");

        for (int i = 1; i < session.length; i++) {
            if (!CPUArch.equals(session[i].getCPUArch())) {
                sessionAccessor.removeSession(newSession);
                throw new CoreException(new Status(IStatus.ERROR, CoverageCorePlugin.getUniqueIdentifier(), "Merging failed: you cannot combine sessions running on the different platforms"));
            }

            // The earliest start time wins and durations add up. For example, sessions starting at
            // 5000 and 3000 with durations 1000 and 2500 give start 3000 and duration 3500.
            startTime = Math.min(startTime, session[i].getStartTime());
            duration += session[i].getDuration();
            comment.append("Session: ");
            comment.append(session[i].getName());
            comment.append('\n');

            String label = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM).format(new Date(session[i].getStartTime()));
            comment.append("Session Time: ");
            comment.append(label);
            comment.append('\n');
            comment.append("Comment: ");
            comment.append(session[i].getComment());
            comment.append("\n---------------------------------------\n");
        }

        newSession.setDuration(duration);

        fireFactoryEvent(new CoverageSessionEvent(newSession, 0));

        try {
            newSession.setComment(comment.toString());

            for (int i = 0; i < session.length; i++) {
                monitor.setTaskName("Session: " + session[i].getName() + " ");
                mergeSessions((CoverageSession) session[i], newSession, new SubProgressMonitor(monitor, 1));
            }
        } catch (OperationCanceledException e) {
            // On cancellation the partial combined session is deleted without notifying listeners,
            // and the cancellation is rethrown to the caller.
            deleteSesssion(newSession, new NullProgressMonitor(), false);
            throw e;
        } finally {
            monitor.done();
        }

        fireFactoryEvent(new CoverageSessionEvent(newSession, 1));

        return newSession;
    }

    /**
     * Merge two source paths
     * @param srcLocator source locator
     * @param srcRootPath source root path
     * @param srcPaths source path
     * @param destLocator destination locator
     * @param destRootPath destination root path
     * @param projectName project name to prepend
     * @param monitor progress monitor
     * @throws CoreException
     */
    private void mergePaths(CoverageLocator srcLocator, IPath srcRootPath, IPath[] srcPaths, CoverageLocator destLocator, IPath destRootPath, String projectName, IProgressMonitor monitor) throws CoreException {
        for (int i = 0; i < srcPaths.length; i++) {
            // Each child gets one unit of the caller's sub-monitor, either through a nested
            // sub-monitor when it has children or through worked(1) when it is a leaf.
            String[] children = srcLocator.getCoverageResources(srcPaths[i], 2);
            ArrayList childPaths = new ArrayList(children.length);

            for (int j = 0; j < children.length; j++) {
                childPaths.add(srcPaths[i].append(children[j]));
            }

            if (childPaths.size() != 0) {
                mergePaths(srcLocator, srcRootPath, (IPath[]) childPaths.toArray(new IPath[childPaths.size()]), destLocator, destRootPath, projectName, new SubProgressMonitor(monitor, 1));
            } else {
                monitor.worked(1);
            }

            // Files at a path are merged only after its children have been handled, so the tree is
            // processed depth first, children before parent.
            destLocator.mergeFiles(srcLocator, srcRootPath, srcPaths[i], destRootPath, projectName, null);
        }
    }

    /**
     * Merge two sessions
     * @param srcSession source session
     * @param destSession destination session
     * @param monitor progress monitor
     * @throws CoreException
     */
    private void mergeSessions(CoverageSession srcSession, CoverageSession destSession, IProgressMonitor monitor) throws CoreException {
        IPath[] projectPaths = srcSession.getProjectPathsInSessionArea();

        monitor.beginTask("", projectPaths.length * 2);

        try {
            CoverageLocator srcLocator = getLocator(srcSession);
            CoverageLocator destLocator = getLocator(destSession);

            for (int i = 0; i < projectPaths.length; i++) {
                String projectName = projectPaths[i].lastSegment();
                // The destination keeps the source layout with the session ID swapped:
                // removeLastSegments(2) drops the source session ID and project name. For example,
                // a/b/gcc1/proj becomes a/b/gcc2/proj when the destination ID is gcc2.
                IPath destPath = srcSession.getProjectMapping(projectPaths[i]).removeLastSegments(2).append(destSession.getID()).append(projectName);
                // Each project is charged two units of the four-unit-per-pair total: one for its
                // children (or worked(1) when there are none) and one for its own mergeFiles. With
                // 3 projects, beginTask gets 6.
                String[] children = srcLocator.getCoverageResources(projectPaths[i], 2);
                ArrayList childPaths = new ArrayList(children.length);

                for (int j = 0; j < children.length; j++) {
                    childPaths.add(projectPaths[i].append(children[j]));
                }

                if (childPaths.size() != 0) {
                    mergePaths(srcLocator, projectPaths[i], (IPath[]) childPaths.toArray(new IPath[childPaths.size()]), destLocator, destPath, projectName, new SubProgressMonitor(monitor, 1));
                } else {
                    monitor.worked(1);
                }

                destLocator.mergeFiles(srcLocator, projectPaths[i], projectPaths[i], destPath, projectName, new SubProgressMonitor(monitor, 1));
            }
        } catch (CoreException e) {
             // On failure the partly merged destination is deleted and removed from the factory
             // listeners' view before the error propagates.
             deleteSesssion(destSession, new NullProgressMonitor(), false);
             fireFactoryEvent(new CoverageSessionEvent(destSession, 2));
             throw e;
         }
     }

    /**
     * @param session coverage session
     * @return collection session or null
     */ 
    public ICoverageCollectionSession getCollectionSession(ICoverageSession session) {
        // Linear scan; the first active collection whose coverage session equals the argument
        // wins.
        for (Iterator entries = activeSessionList.iterator(); entries.hasNext();) {
            ICoverageCollectionSession activeSesssion = (ICoverageCollectionSession) entries.next();

            if (activeSesssion.getCoverageSession().equals(session)) {
                return activeSesssion;
            }
        }

        return null;
    }

    /**
     * Terminate an active qconn collection
     * @param collectionSession collection session to terminate
     * @throws CoreException
     */
    public void terminateQconnSession(ICoverageCollectionSession collectionSession) throws CoreException {
        // The collection is always dropped from the active list. The duration and event apply only
        // to a session that exists and is not deleted.
        activeSessionList.remove(collectionSession);

        CoverageSession session = (CoverageSession) collectionSession.getCoverageSession();

        if ((session != null) && !session.isDeleted()) {
            // Duration is the wall-clock time since start. For example, a start of 10000 ms and a
            // current time of 70000 ms give 60000.
            session.setDuration(System.currentTimeMillis() - session.getStartTime());
            fireFactoryEvent(new CoverageSessionEvent(session, 1));
        }
    }

    /**
     * Resolves resource deltas and updates the repository accordingly
     */
    public class CoverageVisitor implements IResourceDeltaVisitor {
        public boolean visit(IResourceDelta delta) throws CoreException {
            IResource resource = delta.getResource();
            int deltaKind = delta.getKind();

            if (resource.getType() == IResource.PROJECT) {
                // Projects without a local location are skipped, together with everything below
                // them.
                if (resource.getLocation() == null) {
                    return false;
                }

                IProject project = (IProject) resource;
                int flags = delta.getFlags();

                if (deltaKind == IResourceDelta.ADDED) {
                    if (project.isAccessible()) {
                        updateSessions(project.getLocationURI(), true);
                    }
                } else if (deltaKind == IResourceDelta.REMOVED) {
                    removeSessions(project.getLocationURI());
                } else if (deltaKind == IResourceDelta.CHANGED) {
                    // A change without an open or description flag returns true, so the visitor
                    // descends into the project to look for the coverage folder. Added, removed
                    // and reopened projects are handled as a whole, and their children are not
                    // visited.
                    if ((flags & (IResourceDelta.OPEN | IResourceDelta.DESCRIPTION)) == 0) {
                        return true;
                    }

                    if (project.isOpen()) {
                        updateSessions(project.getLocationURI(), true);
                    } else {
                        removeSessions(project.getLocationURI());
                    }
                }
            } else if (resource.getType() == IResource.FOLDER) {
                // Any change under the coverage folder rescans the whole project. Returning false
                // keeps the visitor from walking the session folders one by one.
                if (resource.getName().equals(SessionManager.GCC_COVERAGE_DIR)) {
                    updateSessions(resource.getProject().getLocationURI(), true);
                }

                return false;
            }

            // The root must return true, or the visitor would never reach the project deltas.
            if (resource.getType() == IResource.ROOT) {
                return true;
            }

            return false;
        }
    }

    /**
     * Main resource change method
     * @param event resource change event
     */
    public void resourceChanged(IResourceChangeEvent event) {
        // Workspace changes are ignored until the first lazy initialization, which scans every
        // project itself.
        if (!sessionsInitialized) return;

        if (event.getType() == IResourceChangeEvent.POST_CHANGE) {
            try {
                IResourceDelta delta = event.getDelta();

                if (delta != null) {
                    delta.accept(new CoverageVisitor());
                }
            } catch (CoreException e) {
                CoverageCorePlugin.log(e);
            }
        }
    }

    /**
     * @see com.alrarix.tools.ide.coverage.core.ICoverageCollectionListener#handleEvent(com.alrarix.tools.ide.coverage.core.CoverageCollectionEvent)
     */
    public void handleEvent(CoverageCollectionEvent event) {
        ICoverageCollectionSession collectionSession = (ICoverageCollectionSession) event.getSource();

        switch (event.getType()) {
            case 1:

                if (collectionSession.getState() == 0) {
                    try {
                        terminateQconnSession(collectionSession);
                    } catch (CoreException e) {
                        CoverageCorePlugin.log(e);
                    }

                    // The listener is removed only after termination has been handled, so this
                    // collection sends no further events here.
                    collectionSession.removeCollectionListener(this);
                }

                break;
            case 2:
                fireFactoryEvent(new CoverageSessionEvent(collectionSession.getCoverageSession(), 1));
                break;
            default:
                break;
        }
    }

    /**
     * @see com.alrarix.tools.ide.coverage.core.ICoverageCollectionListener#handleDataMismatchEvent(com.alrarix.tools.ide.coverage.core.DataMismatchEvent)
     */
    public void handleDataMismatchEvent(DataMismatchEvent event) {
        CoverageModelManager.getDefault().fireDataMismatchEvent(event);
    }

    /**
     * Fire a coverage session event
     * @param event coverage session event
     */
    protected void fireFactoryEvent(CoverageSessionEvent event) {
        if (CoverageCorePlugin.getDefault().isDebugging()) {
            System.out.println("[Coverage Event] " + event.toString());
        }

        // Only listeners registered for the session's own factory ID are notified.
        Object[] listeners = sessionAccessor.getListeners(event.getSession().getFactoryID()).getListeners();

        for (int i = 0; i < listeners.length; i++) {
            ((ICoverageFactoryListener) listeners[i]).factoryChanged(event);
        }
    }
}
