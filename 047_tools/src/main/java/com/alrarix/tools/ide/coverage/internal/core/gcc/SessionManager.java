/*
 * Keeps an in-memory list of gcc coverage sessions that mirrors the session files stored under
 * each C project as .gcc_coverage_data/<ID>/data.gcs, and keeps a cached CoverageLocator for each
 * session. The list is loaded lazily on the first query and then kept in step with the workspace
 * by resource deltas walked by CoverageVisitor. Creating, combining, stopping and deleting
 * sessions write or remove those files and notify registered factory listeners. Qconn collection
 * sessions are mapped to their coverage sessions and report back through handleEvent, so a session
 * that stops is saved. startup must be called for the factory and the resource listener to be
 * registered.
 */
package com.alrarix.tools.ide.coverage.internal.core.gcc;

import com.alrarix.tools.ide.coverage.core.CoverageCollectionEvent;
import com.alrarix.tools.ide.coverage.core.CoverageCorePlugin;
import com.alrarix.tools.ide.coverage.core.ICoverageCollectionListener;
import com.alrarix.tools.ide.coverage.core.ICoverageCollectionSession;
import com.alrarix.tools.ide.coverage.core.model.CoverageFactoryEvent;
import com.alrarix.tools.ide.coverage.core.model.ICoverageFactoryListener;
import com.alrarix.tools.ide.coverage.core.model.ICoverageSession;
import com.alrarix.tools.ide.coverage.internal.core.model.CoverageModelManager;
import com.alrarix.tools.ide.qde.debug.core.IQNXProcess;
import com.alrarix.tools.utils.ListenerList;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.ref.SoftReference;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.resources.IWorkspaceRunnable;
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
 * Manages the gcc coverage sessions stored in the workspace projects.
 */
public class SessionManager implements IResourceChangeListener, ICoverageCollectionListener{
    
    /**
     * Singleton created on the first getDefault call; fFactoryManager is created at the same
     * moment and is the source of every CoverageFactoryEvent fired here.
     */
    private static SessionManager fManager;
    /**
     * Registered with the model manager in startup under GCC_COVERAGE_ID, and passed as the source
     * of every factory event.
     */
    private static CoverageInfoFactory fFactoryManager;
    
    public final static String GCC_COVERAGE_ID = "com.alrarix.tools.ide.coverage.core.gcc";
        
    /**
     * Folder under a project root that holds one subfolder per session, named by the session ID;
     * for ID gcc12345 the file is .gcc_coverage_data/gcc12345/data.gcs.
     */
    public static final String GCC_COVERAGE_DIR = ".gcc_coverage_data";
    private static final String GCC_SESSION_FILE_EXT = "gcs";
    /**
     * Relative path "data.gcs", appended to a session's root folder to locate its session file.
     */
    private static final IPath GCC_SESSION_FILE = new Path("data").addFileExtension(GCC_SESSION_FILE_EXT);
    

    /**
     * Values are SoftReferences, so the garbage collector may reclaim an idle locator; getLocator
     * rebuilds it on demand, which makes the map a cache rather than the owner of any data.
     */
    private HashMap coverageLocatorMap = new HashMap(); //Map between CoverageSession and SoftReference to CoverageLocator    
    /**
     * Filled only by createQconnCollectionSession and emptied only by terminateQconnSession;
     * local-file sessions never appear here, so getCollectionSession returns null for them.
     */
    private HashMap activeSessionMap = new HashMap(1); //Map between QconnCollectionSession and CoverageSession   
    /**
     * Stays null until initializeSessions runs; the getters, the create methods and
     * resourceChanged use null as the "not loaded yet" marker, and resource deltas are ignored
     * until then.
     */
    private ArrayList sessionList; // session list

    /**
     * Receives every event fired by fireFactoryEvent.
     */
    private ListenerList sessionListeners = new ListenerList(1); // Coverage Session Factory listener

    /**
     * Set only while writeSession runs, so resourceChanged skips the deltas caused by the
     * manager's own file writes.
     */
    private boolean bUpdating = false; // internal workspace changing flag

    private SessionManager(){
    }

    /**
     * Lazy and unsynchronized: two threads making the first call at the same time could each build
     * an instance.
     */
    public static SessionManager getDefault(){
        if(fManager == null){
            fManager = new SessionManager();
            fFactoryManager = new CoverageInfoFactory();
        }
        return fManager;
    }
    
    /**
     * Sessions are not read here; they load on the first getSessions, getProjects or create call.
     */
    public void startup(){
        CoverageModelManager.getDefault().addInfoFactory(fFactoryManager, GCC_COVERAGE_ID);        
        CoverageCorePlugin.getWorkspace().addResourceChangeListener(this);
    }
    
    /**
     * Only the resource listener is removed; the factory registration made in startup is left in
     * place.
     */
    public void shutdown(){
        CoverageCorePlugin.getWorkspace().removeResourceChangeListener(this);
    }

    
    /**
     * Read the sessions of all accessible C projects in the workspace.
     */
    protected void initializeSessions() throws CoreException {
        // An existing list is kept, and readSessions finds equal sessions already there, so a
        // repeated call refreshes entries instead of duplicating them.
        if (sessionList == null) {
            sessionList = new ArrayList();
        }

        IProject[] project = CoverageCorePlugin.getWorkspace().getRoot().getProjects();
        for (int i = 0; i < project.length; i++) {
            // Closed projects and projects without the CDT C nature are skipped; no events are
            // fired during this initial load.
            if (project[i].isAccessible() && project[i].hasNature("org.eclipse.cdt.core.cnature")) { //$NON-NLS-1$
                readSessions(project[i], false);
            }
        }
    }
    
    /**
     * Update sessions included the given project
     * 
     * @param project project to be checked
     */
    protected void checkForIncludedProject(IProject project) {
        // Fires an event of type 4 for every listed session whose included projects contain the
        // project, so sessions that span that project are reported as well as those it owns;
        // sessionList must already be loaded.
        Iterator iterator = sessionList.iterator();
        while (iterator.hasNext()) {
            CoverageSession session = (CoverageSession)iterator.next();
            if (Arrays.asList(session.getIncludedProjects()).contains(project)) {
                fireFactoryEvent(new CoverageFactoryEvent(fFactoryManager, session, project, 4));
            }
        }
    }

    /**
     * Read coverage sessions (from the session files) in the session folders of the given project.
     * 
     * If an existing session is updated, session is removed from the list and re-added 
     * so that they appear in the creation order in the listing.
     * 
     * @param project project that the session folder exist
     * @param fireEvents <code>true</code> if event should be fired
     * @throws CoreException
     */
    protected void readSessions(IProject project, boolean fireEvents) throws CoreException {
        // A project with no coverage folder contributes no sessions.
        IFolder dataFolder = project.getFolder(GCC_COVERAGE_DIR);
        if(!dataFolder.exists()) return;
        IResource[] children = dataFolder.members();

        for (int i = 0; i < children.length; i++) {
            // find the session folder and read the session file
            if (children[i].getType() == IResource.FOLDER && children[i].getName().startsWith("gcc")) {
                IFolder folder = (IFolder)children[i];
                IFile file = folder.getFile(GCC_SESSION_FILE);
                if (file.exists()) {
                    try {
                        // getContents(true) forces the read even if the file is out of sync with
                        // the file system.
                        CoverageSession session = new CoverageSession(project, file.getContents(true));
                        // Membership relies on CoverageSession.equals, so a session re-read from
                        // disk is matched against the listed one rather than by object identity.
                        if (!sessionList.contains(session)) {
                            sessionList.add(session);
                            if (fireEvents) {
                                fireFactoryEvent(new CoverageFactoryEvent(fFactoryManager, session, 0));
                            }
                        } else {
                            // Unless the session's collection session is in state 7, the listed
                            // equal entry is removed and the newly parsed object appended, which
                            // keeps the list in update order and replaces the stale object.
                            ICoverageCollectionSession cSession = session.getCollectionSession();
                            // do we have a transient session with already active
                            if (cSession==null || cSession.getState() != 7) {
                                // move the new session to tail
                                sessionList.remove(session);
                                sessionList.add(session);
                                if (fireEvents) {
                                    fireFactoryEvent(new CoverageFactoryEvent(fFactoryManager, session, 1));
                                }
                            }
                        }
                    } catch (CoreException e) {
                        // A file that fails to parse is logged and skipped, so one bad session
                        // does not stop the other folders from loading.
                        CoverageCorePlugin.log(e);
                    }
                }
            }
        }
    }

    /**
     * update sessions of the given project. It checks for
     * <ul>
     * <li>Session deletion or closing
     * <li>New Session added by {@link #readSessions(IProject, boolean)}
     * </ul>
     * 
     * @param project project to be updated
     * @throws CoreException
     */
    protected void updateSessions(IProject project) throws CoreException {
        
        // validate existing sessions
        Iterator iterator = sessionList.iterator();
        // Drops this project's sessions whose project became inaccessible (closed or removed) or
        // whose data.gcs is no longer accessible.
        while (iterator.hasNext()) {
            CoverageSession session = (CoverageSession) iterator.next();
            // session has been deleted
            if (session.getSessionProject().equals(project)) {
                if (!project.isAccessible()
                        || !project.getFile(buildSessionRootPath(session).append(GCC_SESSION_FILE)).isAccessible()) {
                                        
                    // Any running collection session mapped to the vanished session is told to
                    // terminate before the session is dropped.
                    Set entrySet = activeSessionMap.entrySet();
                    Iterator entries = entrySet.iterator();  
                    //terminate the collection session of the deleted session
                    while(entries.hasNext()){
                        Map.Entry entry = (Map.Entry)entries.next();
                        if(entry.getValue().equals(session)){
                            QconnCollectionSession collectionSession = (QconnCollectionSession)entry.getKey();
                            collectionSession.terminate(); 
                        }
                            
                    }
                    // The cached locator is discarded, and removal goes through the iterator so
                    // the loop over sessionList does not fail with
                    // ConcurrentModificationException.
                    coverageLocatorMap.remove(session);
                    iterator.remove();
                    
                    fireFactoryEvent(new CoverageFactoryEvent(fFactoryManager, session, 2));
                }
            }
        }
        // add new session to session list
        if (project.isAccessible()) { //project may have been closed
            // Re-reading picks up newly added session folders, and readSessions itself fires the
            // events for them; a closed or removed project is not read.
            readSessions(project, true);
        }
    }

    /**
     * Recurses to the top first so missing ancestor folders are created outward-in; for
     * .gcc_coverage_data/gcc123/data.gcs it creates .gcc_coverage_data and then gcc123, and stops
     * at the project, whose type is not IFolder.
     */
    protected void createContainers(IResource resource) throws CoreException {
        IContainer container = resource.getParent();
        if (container instanceof IFolder) {
            IFolder parent = (IFolder) container;
            if (parent != null && !parent.exists()) {
                createContainers(parent);
                parent.create(false, true, null);
            }
        }
    }

    /**
     * Create or update the session data file
     * 
     * @param session session to be written
     * @param monitor progress monitor
     * @throws CoreException
     */
    private void writeSession(final CoverageSession session, IProgressMonitor monitor) throws CoreException {
        // Checked XML and I/O failures are collected here and rethrown as one CoreException only
        // after the finally block has cleared bUpdating.
        Exception e = null;
        try {
            // Set before any work so the finally block resets it on every path, including the
            // early return below.
            bUpdating = true;
            String xml = session.getAsXML();
            IProject project = session.getSessionProject();
            // Nothing is written for an inaccessible project or a deleted session, and no error is
            // reported.
            if (!project.isAccessible() || session.isDeleted())
                return;
            IPath location = buildSessionRootPath(session);
            final IFile file = project.getFile(location.append(GCC_SESSION_FILE));

            // Folder creation and the file write run as one workspace operation, so they produce a
            // single batched resource delta.
            IWorkspaceRunnable runnable = new IWorkspaceRunnable() {
                public void run(IProgressMonitor monitor) throws CoreException {
                    createContainers(file);
                    // setContents needs an existing file, so a new session file is created and an
                    // existing one is overwritten; both writes force past out-of-sync state, and
                    // setContents keeps no local history.
                    if (!file.exists()) {
                        try {
                            file.create(new ByteArrayInputStream(xml.getBytes("UTF8")), true, monitor); //$NON-NLS-1$
                        } catch (UnsupportedEncodingException ex) { // not a possibility
                            throw new CoreException(new Status(IStatus.ERROR, CoverageCorePlugin.getUniqueIdentifier(), -1, 
                                    "Error writing session file",ex)); //$NON-NLS-1$
                        }
                    } else {
                        try {
                            file.setContents(new ByteArrayInputStream(xml.getBytes("UTF8")), true, false, monitor); //$NON-NLS-1$
                        } catch (UnsupportedEncodingException ex) { // not a possibility
                            throw new CoreException(new Status(IStatus.ERROR, CoverageCorePlugin.getUniqueIdentifier(), -1, 
                                    "Error writing session file",ex)); //$NON-NLS-1$
                        }
                    }
                }
            };
            // The runnable is started with a null monitor.
            file.getWorkspace().run(runnable, null);
        } catch (ParserConfigurationException pce) {
            e = pce;
        } catch (TransformerException te) {
            e = te;
        } catch (IOException ie) {
            e = ie;
        } finally {
            bUpdating = false;
        }

        // Any serialization failure becomes an ERROR status carrying the original exception as its
        // cause.
        if (e != null) {
            throw new CoreException(new Status(IStatus.ERROR, CoverageCorePlugin.getUniqueIdentifier(), -1, 
                    "Error writing session file", e)); //$NON-NLS-1$
        }
    }

    /**
     * The ID is "gcc" followed by the current time in milliseconds, e.g. gcc1000 at time 1000; the
     * prefix is what readSessions looks for.
     */
    private String getNewSessionID() {
        long id = System.currentTimeMillis();
        StringBuffer buffer = new StringBuffer("gcc");
        buffer.append(Long.toString(id)); 
        return buffer.toString();
    }

    /**
     * The path is relative to the session's project: .gcc_coverage_data/<ID>.
     */
    private IPath buildSessionRootPath(CoverageSession session) {
        IPath p = new Path(GCC_COVERAGE_DIR);
        p = p.append(session.getID());
        return p;
    }

    /**
     * Update coverage session
     * 
     * @param session session to be updated
     * @param monitor progress monitor
     * @throws CoreException
     * 
     */
    protected void updateSession(CoverageSession session, IProgressMonitor monitor) throws CoreException {
        // Persists the session's current state to its data.gcs file.
        writeSession(session, monitor);
    }

    /**
     * Delete coverage session. Active collection sessions of the session are terminated,
     * its data and session file are deleted.
     */
    protected void deleteSesssion(CoverageSession session, IProgressMonitor monitor) throws CoreException {
        //active session check
        Set entrySet = activeSessionMap.entrySet();
        // Running collection sessions are terminated first; then the session is removed from the
        // list, its locator data is deleted, its cache entry is dropped, its file is removed, and
        // the event fires last.
        Iterator entries = entrySet.iterator();
        
        //terminate the collection session of the deleted session
        while(entries.hasNext()){
            Map.Entry entry = (Map.Entry)entries.next();
            if(entry.getValue().equals(session)){
                QconnCollectionSession collectionSession = (QconnCollectionSession)entry.getKey();
                collectionSession.terminate();
            }
        }
        sessionList.remove(session);
        // getLocator rebuilds a locator if the cached one was reclaimed, so the data is deleted
        // even when nothing was cached.
        CoverageLocator coverageLocator = getLocator(session);
        coverageLocator.deleteAll(monitor);
        coverageLocatorMap.remove(session);

        IProject project = session.getSessionProject();
        //get the session file
        IFile file = project.getFile(buildSessionRootPath(session).append(GCC_SESSION_FILE));
        // The file is deleted only if it exists, with force set so out-of-sync state does not
        // block it.
        if(file.exists())
            file.delete(true, null);
        fireFactoryEvent(new CoverageFactoryEvent(fFactoryManager, session, 2));
    }

    /**
     * Return the CoverageLocator for a session, creating and caching it when needed.
     * 
     * @param session session to be checked
     * @return a locator
     */
    protected synchronized CoverageLocator getLocator(CoverageSession session) {
        
        // Reuses the cached locator while its referent is alive; otherwise it builds one over the
        // session folder and the session's included projects at that moment, then caches a new
        // SoftReference.
        SoftReference sRef = (SoftReference) coverageLocatorMap.get(session);
        CoverageLocator pds = null;
        if (sRef != null) {
            pds = (CoverageLocator) sRef.get();
        }
        if (pds == null) {
            pds = new CoverageLocator(session.getSessionProject().getFolder(buildSessionRootPath(session)),
                    session.getIncludedProjects());
            coverageLocatorMap.put(session, new SoftReference(pds));
        }
        return pds;
    }

    /**
     * Fetch sessions
     * 
     * @return the known coverage sessions
     */
    public ICoverageSession[] getSessions() throws CoreException{

        // The first call loads the sessions of every open C project.
        if (sessionList == null) {
            initializeSessions();
        } 
        
        // Returns a snapshot array; later changes to the list do not reach it.
        return (ICoverageSession[]) sessionList.toArray(new ICoverageSession[sessionList.size()]);
    }
    
    /**
     * Return projects that are included by some session
     * 
     * @return the included projects
     * @throws CoreException
     */
    public IProject[] getProjects() throws CoreException{
        // Collects the union of included projects across all sessions in first-seen order;
        // duplicates are removed with a linear contains check.
        if (sessionList == null) {
            initializeSessions();
        }
        ArrayList projects = new ArrayList();
        for(int i=0; i< sessionList.size(); i++){
            CoverageSession session = (CoverageSession)sessionList.get(i);
            IProject[] sessionProjects = session.getIncludedProjects();
            for(int j=0; j<sessionProjects.length; j++){
                if(!projects.contains(sessionProjects[j]))
                    projects.add(sessionProjects[j]);
            }
        }
        return (IProject[])projects.toArray(new IProject[projects.size()]);
    }

    /**
     * Create a new session to be collected
     * 
     * @param project project that coverage instrumentation is done
     * @param exe executable path
     * @param process process that has been attached to debugger
     * @param name name of the session
     * @param gcc3 <code>true</code> if gcc 3 is in use
     * 
     * @return Collection session from the created coverage session
     */
    public QconnCollectionSession createQconnCollectionSession(IProject project, IPath exe, IQNXProcess process, String name, boolean gcc3) 
            throws CoreException {
        
        // validate sessions
        if (sessionList == null) {
            initializeSessions();
        }
         
        // A new session starts now with duration -1; terminateQconnSession later reports the stop
        // time.
        CoverageSession cSession = new CoverageSession(getNewSessionID(), System.currentTimeMillis(), -1, project, name);
        QconnCollectionSession collectionSession = new QconnCollectionSession(cSession, process, gcc3);
        // java.io.File.lastModified returns 0 when the executable file does not exist, so 0 is
        // passed as the verify timestamp in that case.
        collectionSession.setVerifyTimeStamp(exe.toFile().lastModified());
        // Registering this manager lets handleEvent see the collection session's state changes.
        collectionSession.addCollectionListener(this);
        // The mapping, list entry and file are all in place before listeners hear of the new
        // session; if writeSession returns early the session is still listed and mapped.
        activeSessionMap.put(collectionSession, cSession);
        sessionList.add(cSession);
        writeSession(cSession, null);
        fireFactoryEvent(new CoverageFactoryEvent(fFactoryManager, cSession, 0));
        
        return collectionSession;
    }
    
    /**
     * Unlike the Qconn variant, this session is not mapped in activeSessionMap and no listener is
     * added, so handleEvent and terminateQconnSession never see it.
     */
    public LocalFileCollectionSession createLocalFileSession(IProject project, String name) throws CoreException {
        
        // validate sessions
        if (sessionList == null) {
            initializeSessions();
        }
         
        CoverageSession cSession = new CoverageSession(getNewSessionID(), System.currentTimeMillis(), -1, project, name);
        LocalFileCollectionSession collectionSession = new LocalFileCollectionSession(cSession);
        sessionList.add(cSession);
        writeSession(cSession, null);
        fireFactoryEvent(new CoverageFactoryEvent(fFactoryManager, cSession, 0));
        
        return collectionSession;
    }


    /**
     * Export session
     */
    public void exportSession(final CoverageSession session, IProgressMonitor monitor)  throws CoreException{
        
        // Callers may pass null; a NullProgressMonitor stands in.
        if (monitor == null) {
            monitor = new NullProgressMonitor();
        }
        // The single unit of work is handed entirely to the SubProgressMonitor used for the
        // workspace run.
        monitor.beginTask("Exporting Session...", 1);
        
        try {
            IWorkspaceRunnable op = new IWorkspaceRunnable() {
                public void run(IProgressMonitor monitor) throws CoreException {
                    try{
                        monitor.beginTask(session.getName()+" ", 100);
                        CoverageLocator fromLocator = getLocator(session);
                        // The visitor walks every item the session's locator holds and writes the
                        // export.
                        DAInfoExportVisitor visitor = new DAInfoExportVisitor(session, monitor);
                        fromLocator.accept(visitor);
                    }finally{
                        monitor.done();
                    }
                    
                }
            };

            // Runs inside a workspace operation so that resource changes made during the export
            // are batched.
            ResourcesPlugin.getWorkspace().run(op, new SubProgressMonitor(monitor, 1));
        } finally {
            monitor.done();
        }
    }

    /**
     * Combine a set of sessions
     * 
     * @param resultName name of the combined session
     * @param session coverage sessions to be combined
     * @param monitor progress monitor
     * 
     * @return the combined session
     */
    public CoverageSession combineSession(String resultName, final CoverageSession[] session, IProgressMonitor monitor)
            throws CoreException {
        // session must hold at least one element; session[0] is read without a check, so an empty
        // array throws ArrayIndexOutOfBoundsException.
        if (monitor == null) {
            monitor = new NullProgressMonitor();
        }
        // Total work is 1 for setup, 1 per later session and 100 for the runnable; with 3 sessions
        // that is 1 + 2 + 100 = 103, matching session.length + 100.
        monitor.beginTask("Combining Session...", session.length + 100);
        
        // Start time becomes the earliest one and duration the sum; starts 500, 300, 400 with
        // durations 10, 20, 30 give start 300 and duration 60. A duration of -1 from a session
        // that never stopped is added as it is.
        long startTime = session[0].getStartTime();
        long duration = session[0].getDuration();
        // The combined session lives in the first session's project.
        IProject project = session[0].getSessionProject();
        
        monitor.worked(1);

        //use the same project
        final ArrayList prjList = new ArrayList();
        prjList.addAll(Arrays.asList(session[0].getIncludedProjects()));
        // The loop from index 1 appends one block per later session with its name, start time and
        // comment.
        final StringBuffer comment = new StringBuffer("Combined Session\n-------------------------\n");
        
        for (int i = 1; i < session.length; i++) {
            startTime = Math.min(startTime, session[i].getStartTime());
            duration += session[i].getDuration();
            comment.append("Session: "); //$NON-NLS-1$
            comment.append(session[i].getName());
            comment.append('\n'); 
            // The start time is formatted in the default locale's medium date and time style.
            String label = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM).format(
                    new Date(session[i].getStartTime()));
            comment.append("Session Time: "); //$NON-NLS-1$
            comment.append(label);
            comment.append('\n'); 
            comment.append("Comment: "); //$NON-NLS-1$
            comment.append(session[i].getComment());
            comment.append("\n---------------------------------------\n");
            IProject[] pl = session[i].getIncludedProjects();
            for (int j = 0; j < pl.length; j++) {
                if (!prjList.contains(pl[j])) {
                    prjList.add(pl[j]);
                }
            }
            monitor.worked(1);
        }

        // The new session gets a fresh ID and is listed and announced before its projects, comment
        // and file are set inside the runnable.
        final CoverageSession newSession = new CoverageSession(getNewSessionID(), startTime, duration, project,
                resultName);

        sessionList.add(newSession);
        fireFactoryEvent(new CoverageFactoryEvent(fFactoryManager, newSession, 0));

        try {
            IWorkspaceRunnable op = new IWorkspaceRunnable() {
                public void run(IProgressMonitor monitor) throws CoreException {
                    try {
                        //update to correct values
                        newSession.setIncludedProjects((IProject[]) prjList.toArray(new IProject[prjList.size()]));
                        newSession.setComment(comment.toString());
                        writeSession(newSession, null);
                        
                        // Each source session gets 100 units through its own SubProgressMonitor,
                        // so the total is 100 times the number of sessions.
                        monitor.beginTask("", 100 * session.length);
                        CoverageLocator toLocator = getLocator(newSession);
                        
                        for (int i = 0; i < session.length; i++) {
                            IProgressMonitor subMon = new SubProgressMonitor(monitor, 100, SubProgressMonitor.PREPEND_MAIN_LABEL_TO_SUBTASK ); 
                            subMon.beginTask("Session: "+session[i].getName()+" ", 100);
                            CoverageLocator fromLocator = getLocator(session[i]);
                            // The visitor merges every item held by a source session's locator
                            // into the new session's locator.
                            LocalDAInfoCombineVisitor visitor = new LocalDAInfoCombineVisitor(toLocator, subMon);
                            fromLocator.accept(visitor);
                            subMon.done();
                        }
                    } finally {
                        monitor.done();
                    }
                }
            };

            // The runnable receives the 100 units reserved for it in beginTask.
            ResourcesPlugin.getWorkspace().run(op, new SubProgressMonitor(monitor, 100));
        } catch(OperationCanceledException e){
            deleteSesssion(newSession, new NullProgressMonitor());
            throw e;
        } finally {
            monitor.done();
        }

        return newSession;
    }
    
   

    /**
     * Linear scan over the map values; returns the first collection session mapped to the session,
     * or null if none is active.
     */
    public QconnCollectionSession getCollectionSession(CoverageSession session) {
        Set entrySet = activeSessionMap.entrySet();
        Iterator entries = entrySet.iterator();
        while (entries.hasNext()) {
            Map.Entry entry = (Map.Entry) entries.next();
            if (entry.getValue().equals(session)) {
                return (QconnCollectionSession) entry.getKey();
            }
        }
        return null;
    }
    
    
    public void terminateQconnSession(QconnCollectionSession collectionSession) throws CoreException{
        // Removing the mapping first means a second call for the same collection session finds
        // nothing and does nothing.
        CoverageSession session = (CoverageSession)activeSessionMap.remove(collectionSession);
        
        if(session != null && !session.isDeleted()){
            // A deleted session is neither stopped nor written; otherwise the stop time is
            // recorded, the file rewritten and listeners told of type 1.
            session.sessionStoped(System.currentTimeMillis());
        	//save the stopped session
        	writeSession(session, null);
        	fireFactoryEvent(new CoverageFactoryEvent(fFactoryManager, session, 1));
        }
        	
    }
    
    /**
     * Resource delta visitor that keeps the session list in sync with project changes.
     */
    public class CoverageVisitor implements IResourceDeltaVisitor {

        HashSet fChangedElements;

        public CoverageVisitor(HashSet changedElements) {
            super();
            fChangedElements = changedElements;
        }

        /**
         * Returns true only for the workspace root and for projects changed without OPEN or
         * DESCRIPTION flags, so the walk reaches top-level folders of such projects and nothing
         * deeper.
         */
        public boolean visit(IResourceDelta delta) throws CoreException {
            IResource resource = delta.getResource();
            int deltaKind = delta.getKind();
            
            if (resource.getType() == IResource.PROJECT) {
                IProject project = (IProject) resource;
                int flags = delta.getFlags();
                if (deltaKind == IResourceDelta.ADDED) {
                    // read the sessions of a new C project
                    if (project.isAccessible() && project.hasNature("org.eclipse.cdt.core.cnature")) { //$NON-NLS-1$
                        // Events are fired for sessions read from the added project, and sessions
                        // in other projects that include it are reported too.
                        readSessions(project, true);
                        checkForIncludedProject(project);
                    }
                } else if (deltaKind == IResourceDelta.REMOVED) {
                    // drop the sessions of the removed project
                    updateSessions(project);
                    // updateSessions finds the removed project inaccessible, so all of its
                    // sessions are dropped and nothing is re-read.
                    checkForIncludedProject(project);
                    
                } else if (deltaKind == IResourceDelta.CHANGED) {
                    // currently we process only open/close events and adding/removing nature (CDT or non CDT)
                    if ((flags & (IResourceDelta.OPEN | IResourceDelta.DESCRIPTION)) == 0) {
                        // Other project changes descend one level so that a change to the coverage
                        // folder can be noticed below.
                        return true;
                    }
                    // An open C project is re-read; a closed one loses its sessions through
                    // updateSessions, because the project is no longer accessible.
                    if (project.isOpen()) {
                        if (project.hasNature("org.eclipse.cdt.core.cnature")) { //$NON-NLS-1$
                            readSessions(project, true);
                            checkForIncludedProject(project);
                        }
                    } else {
                        updateSessions(project);
                        checkForIncludedProject(project);
                    }
                }
            } else if(resource.getType() == IResource.FOLDER){
                //only the coverage data folder updates the sessions; folders are not visited further
                if(resource.getName().equals(GCC_COVERAGE_DIR))
                    updateSessions(resource.getProject());
                // Any delta on the coverage folder, whether added, removed or changed,
                // re-validates the whole project, so deeper levels are never visited.
                return false; 
            }
            if (resource.getType() == IResource.ROOT) {
                return true;
            }
            return false;
        }
    }

    public void resourceChanged(IResourceChangeEvent event) {
        // Deltas are ignored until sessions are loaded, since updateSessions assumes a non-null
        // list, and while writeSession is running.
        if (sessionList == null || bUpdating) {
            return;
        }

        int eventRType = event.getType();

        // Only POST_CHANGE is handled; the HashSet is created per event and handed to the visitor.
        if (eventRType == IResourceChangeEvent.POST_CHANGE) {
            HashSet changedElements = new HashSet();
            try {
                IResourceDelta rootDelta = event.getDelta();
                if (rootDelta != null) {
                    rootDelta.accept(new CoverageVisitor(changedElements));
                }
            } catch (CoreException e) {
                CoverageCorePlugin.log(e);
            }
        }
    }

    public void handleEvent(CoverageCollectionEvent event) {
        // The cast holds because only createQconnCollectionSession registers this manager as a
        // collection listener.
        QconnCollectionSession collectionSession = (QconnCollectionSession) event.getSource();

        switch (event.getType()) {
        case 1:
            // Only when type 1 comes with state 0 is the session saved as stopped and this manager
            // unregistered; a failed save is logged and the unregister still happens.
            if (collectionSession.getState() == 0) {
                try {
                    terminateQconnSession(collectionSession);
                } catch (CoreException e) {
                    CoverageCorePlugin.log(e);
                }
                collectionSession.removeCollectionListener(this);
            }
            break;
            
        case 2:
            //deal with new result collected, for example, update session properties                        
            CoverageSession session = (CoverageSession)activeSessionMap.get(collectionSession);            

            //only fire a session updating event            
            fireFactoryEvent(new CoverageFactoryEvent(fFactoryManager, session, 1));            
            break;
        }
    }
    
    // Coverage Factory Event
    /**
     * @param event the coverage factory event to be fired
     */
    protected void fireFactoryEvent(CoverageFactoryEvent event) {
        // Events are echoed to standard output only while the plugin is in debugging mode.
        if(CoverageCorePlugin.getDefault().isDebugging())
            System.out.println("[Coverage Event] " + event.toString());	        
        // Listeners are called in turn on the calling thread; a runtime exception from one stops
        // delivery to the rest.
        Object[] listeners = sessionListeners.getListeners();
        for (int i = 0; i < listeners.length; i++) {
            ((ICoverageFactoryListener) listeners[i]).factoryChanged(event);
        }
    }

    /**
     * @param listener the listener to be added
     */
    public void addFactoryListener(ICoverageFactoryListener listener) {
        // The listener receives every factory event, including those caused by resource changes
        // and collection events.
        sessionListeners.add(listener);        
    }

    /**
     * @param listener the listener to be removed
     */
    public void removeFactoryListener(ICoverageFactoryListener listener) {
        sessionListeners.remove(listener);
    } 
    
}
