package com.alrarix.tools.ide.profiler2.core.profdata;

import com.alrarix.tools.ide.common.sessions.core.IQModelNode;
import com.alrarix.tools.ide.common.sessions.core.IQModelPropertyKey;
import com.alrarix.tools.ide.common.sessions.core.IQModelRoot;
import com.alrarix.tools.ide.common.sessions.core.IQSession;
import com.alrarix.tools.ide.common.sessions.core.IQSessionElement;
import com.alrarix.tools.ide.common.sessions.core.QModelPropertyKey;
import com.alrarix.tools.ide.common.sessions.core.QSessionsManager;
import com.alrarix.tools.ide.common.sessions.core.events.IQModelChangeEvent;
import com.alrarix.tools.ide.common.sessions.core.events.IQModelChangeListener;
import com.alrarix.tools.ide.common.sessions.core.events.QModelSessionDeltaVisitor;
import com.alrarix.tools.ide.profiler2.core.Activator;
import com.alrarix.tools.ide.profiler2.core.db.ProfDb;
import com.alrarix.tools.ide.profiler2.core.exports.DbExporter;
import com.alrarix.tools.ide.profiler2.core.input.SessionUpdater;
import com.alrarix.tools.ide.profiler2.core.launch.IProfiler;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.ui.progress.IProgressConstants;

/**
 * Singleton that registers the session storage property and, as a model listener, deletes the
 * stored data of sessions removed from the model.
 */
public class ProfilerSessionManager implements IQModelChangeListener {

	static ProfilerSessionManager instance = new ProfilerSessionManager(); 
	boolean loaded = false;
	/**
	 * The flag is set before initializing. A reentrant call from the same thread during
	 * initialization therefore returns the instance without running initialization twice.
	 */
	public static synchronized ProfilerSessionManager getInstance(){		
		if(!instance.loaded){
			instance.loaded = true;
			instance.initialize(new NullProgressMonitor());
			instance.loadLastSessions();
		}
		return instance;
	}	

	public void initialize(IProgressMonitor monitor){
	
		QSessionsManager sm = QSessionsManager.getInstance();
		sm.addPropertyKey(dbFile);
		IQModelRoot root = sm.getRoot();
		root.addNodeChangedListener(this);
	
		
		// Every existing session starts closed, so a later loadSessionData reads its stored data
		// instead of returning early. Only session children count toward the monitor.
		IQModelNode children[] = root.getChildren();
		monitor.beginTask("Initializing session data", children.length);
		for (int i = 0; i < children.length; i++) {
			IQModelNode modelNode = children[i];
			if(modelNode instanceof IQSession){
				IQSession session = (IQSession) modelNode;
				session.setOpen(false);
				monitor.worked(1);
			}
		}
		monitor.done();
	}
		
	public ProfDb getDb(IQSession session){
		return (ProfDb)session.getProperty(DbProperty.INSTANCE);
	}
	public boolean isDataLoaded(IQSession session) {
		if(getDb(session)!=null){
			return true;
		}		
		return false;
	}
	
	public boolean hasProfilerData(IQSession session) {
		Boolean bool =(Boolean) session.getProperty(HasProfilingProperty.INSTANCE);
		if(bool!=null){
			return bool.booleanValue();
		}		
		return false;
	}
	
	/**
	 * The storage path is the plugin state location plus the session id. Without the plugin it is
	 * a temp path. A null session maps to a folder named "null".
	 */
	public IPath getSessionPersistantFolder(IQSession session){
		Activator def = Activator.getDefault();
		IPath st;
		if(def==null){
			st = createTempDir();
		}else{
			st=def.getStateLocation();
		}
		return st.append(""+((session==null)?"null":session.getId()));
	}

	private IPath createTempDir() {
		IPath st;
		try {
        	// The temp file is deleted at once, so only its unique name is used. If creation
        	// fails, the relative path "tmp" is used instead.
        	File tmp = File.createTempFile("qnx", ".dir");
        	tmp.delete();
        	st=new Path(tmp.getPath());
        } catch(IOException e){
        	st=new Path("tmp");
        }
        return st;
	}

	/**
	 * Save the profiling database (ProfDb) of the given session to
	 * the session persistance state location
	 * 
	 * @param session
	 * @throws IOException
	 */
	public void saveSessionData(IQSession session) throws IOException{
		// A copy of the live database is exported, not the live object itself.
		ProfDb db =getDb(session);
		ProfDb ndb = new ProfDb();
		ndb.copy(db);
		
		
		File sessionDbFile = getSessionPersistantFolder(session).toFile();
		new DbExporter().save(ndb, sessionDbFile);
	}
	
	/**
	 * Load the profiling database for the given session
	 * @param session
	 * @param monitor
	 */
	public void loadSessionData(IQSession session,IProgressMonitor monitor){
		// A session with an error message throws. An open session is not reloaded. A session with
		// no stored data is left closed and unchanged.
		monitor.beginTask("Loading", 100);		
		if(session.getErrorMessage()!=null){
			throw new RuntimeException(session.getErrorMessage());	
		}
		
		if(session.isOpen()){
			monitor.done();
			return;
		}

		
		File sessionDbFile = getSessionPersistantFolder(session).toFile();
		if(!sessionDbFile.exists()){
			monitor.done();
			return;
		}
		// The session is active only for the load and is restored afterwards, because load
		// failures are caught below.
		boolean wasActive = session.isActive();
		if(!wasActive) 
			session.setActive(true);
		monitor.worked(5);

		try {
			ProfDb db = new ProfDb();
			// This attaches the database and marks the session open before loading. A failed load
			// therefore leaves an open session holding a partial database.
			initDb(session, db);
			SubProgressMonitor sm = new SubProgressMonitor(monitor, 90);
			try {
				new DbExporter().load(db, sessionDbFile,sm);
			} catch(FileNotFoundException e){
				// The recorded message makes every later load of this session throw at the first
				// check.
				session.setErrorMessage("Session data does not exists or unsupported version");
			}
		} catch (Exception e) {
			session.setErrorMessage( "Loading session problem: "+e.getMessage());
			Activator.getDefault().log(e);
		}
		if(!wasActive) 
			session.setActive(false);
		monitor.worked(5);
		monitor.done();
	}


	/**
	 * Delete session database from the persistience state location
	 * 
	 * @param session
	 */
	protected void deleteSessionData(IQSession session){
		File sessionDbFile = getSessionPersistantFolder(session).toFile();
		if(sessionDbFile.exists()){
			deleteDir(sessionDbFile);
		}
	}	
	
	private void deleteDir(File tmp){
		if(tmp.isDirectory()){
			File fs[] = tmp.listFiles();
			for (int i = 0; i < fs.length; i++) {
				File file = fs[i];
				deleteDir(file);
			}
		}
		tmp.delete();		
	}
	
	public void qmodelChange(IQModelChangeEvent event) {
		try {
			event.getDelta().accept( new QModelSessionDeltaVisitor(){
				public boolean visitRemoved(IQSession ses, int flags) throws CoreException {
					deleteSessionData(ses);
					// Returning false keeps the visitor from descending into the removed session.
					return false;
				}
			},2);
		} catch (CoreException e) {
			Activator.getDefault().log(e);
		}
	}

	public void reset() {
		// The new instance has loaded set to false, so the next getInstance initializes again.
		instance = new ProfilerSessionManager();
	}

	private void loadLastSessions() {
		try{
			IQModelRoot root = QSessionsManager.getInstance().getRoot();
			IQModelNode children[] = root.getChildren();
			int i=0;
			int num = 1;
			// Only the last child is considered. With 5 children i starts at 4; with 0 or 1
			// children it stays at 0.
			if(children.length>num)
				i = children.length-num;
			for (; i < children.length; i++) {
				IQModelNode modelNode = children[i];
				if(modelNode instanceof IQSession){
					IQSession s = (IQSession) modelNode;
					Job job = loadSessionJob(s);
					job.setProperty(IProgressConstants.NO_IMMEDIATE_ERROR_PROMPT_PROPERTY, Boolean.TRUE);
					job.schedule();					
				}
			}
		} catch(Exception e){
		}		
	}

	/**
	 * This rule conflicts only with itself, so load and snapshot jobs run one at a time.
	 */
	protected ISchedulingRule loadingSessionRule = new ISchedulingRule(){
		public boolean contains(ISchedulingRule rule) {
			if(rule==this)
				return true;
			return false;
		}
		public boolean isConflicting(ISchedulingRule rule) {
			if(rule==this)
				return true;
			return false;
		}		
	};
	
	/**
	 * Creatable job of loading session data from the persistent state location.
	 * The whole operation is syncronized over ProfilerSessionManager.loadingSessionRule.
	 * The job does not apply any structure to the runtime database - the session is loaded "as is".
	 * 
	 * @param session
	 * @return
	 */
	public Job loadSessionJob(final IQSession session){
		Job ld = new Job("Opening session "+session.getFullName()){
			protected IStatus run(IProgressMonitor monitor) {
				getJobManager().beginRule(loadingSessionRule,monitor);
				try{
					loadSessionData(session,monitor);
					return Status.OK_STATUS;
				} catch (Exception e) {
					return new Status(IStatus.ERROR,"com.alrarix.tools.ide.profiler2.core",1,e.getMessage(),e);
				} finally{
					getJobManager().endRule(loadingSessionRule);
				}
			}
		};
		ld.setRule(loadingSessionRule);
		return ld;
	} 
	
	/**
	 * Intitialize this.ProfDb property, create Binary group manager.
	 * Provide change listeners 
	 * @param session
	 * @return
	 */
	public ProfDb initDb(IQSession session){
		ProfDb db = new ProfDb();		
		initDb(session, db);
		return db;
	}

	/**
	 * 
	 * @param session
	 * @param db
	 */
	private void initDb(IQSession session, ProfDb db) {
		session.setProperty(DbProperty.INSTANCE, db);
		db.getBinaries().addChangeListener(new SessionUpdater(session));
		session.setProperty(dbFile, getSessionPersistantFolder(session));
		session.setOpen(true);
		// Starting values for a fresh database.
		db.setCyc_per_sec(1L);
		db.setSampingRate(1L);
		// copy session name
		db.getProperyTable().set("sessionName", session.getName());
	}
	
	/**
	 * Property shown for session elements. Other nodes show "n/a".
	 */
	private IQModelPropertyKey dbFile = new QModelPropertyKey("Session Persistent Storage") {
		public Object getPropertyValue(IQModelNode node) {
			if(node instanceof IQSessionElement){
				IQSession session = ((IQSessionElement)node).getSession();
				return getSessionPersistantFolder(session);
			}
			return "n/a";
		}
		public boolean isAdvanced() {			
			return true;
		}
	};

	
	/**
	 * Close session means to dispose any runtime data. Clear ProfDb.
	 * 
	 * @param session
	 */
	public void closeSession(IQSession session) {
		// Only runtime data is dropped. Stored data stays on disk, so the session can be reopened
		// from it.
		session.setProperty(DbProperty.INSTANCE, null);
		
		// delete all session selections
		IQModelNode children[] = session.getChildren();
		for (int i = 0; i < children.length; i++) {
			IQModelNode modelNode = children[i];			
			session.deleteElement(modelNode);
		}
		
		session.setOpen(false);
	}
	
	public void openSession(IQSession session) {
		loadSessionData(session,new NullProgressMonitor());
	}
	
	/**
	 * Creatable job of taking a snapshot of a session.
	 * The whole operation is syncronized over ProfilerSessionManager.loadingSessionRule.
	 * 
	 * @param session  to snapshot
	 * @param schedule if true, schedule job immediately
	 * @return Job, that can be used to track the status, if already scheduled.
	 */
	public Job takeSnapshotJob(final IQSession session,boolean schedule){
		Job ld = new Job("Taking snapshot "+session.getFullName()){
			protected IStatus run(IProgressMonitor monitor) {
				getJobManager().beginRule(loadingSessionRule,monitor);
				try{
					IQSession newSession = takeSessionSnapshot(session,monitor);
					this.setProperty(SNAPSHOTJOB_DATA_KEY, newSession);
					return Status.OK_STATUS;
				} catch (Exception e) {
					return new Status(IStatus.ERROR,"com.alrarix.tools.ide.profiler2.core",1,e.getMessage(),e);
				} finally{
					getJobManager().endRule(loadingSessionRule);
				}
			}
		};
		ld.setRule(loadingSessionRule);
		if(schedule) ld.schedule();
		return ld;
	}
	
	public static final QualifiedName SNAPSHOTJOB_DATA_KEY = new QualifiedName("snapshot", "session");

	
	/**
	 * Take a snapshot of the given session. This operation means to save the active ProfDb database
	 * into a new session. The original session unchanged, the result is returned in a new session.
	 * 
	 * @param session
	 * @return a new IQSession object as a result of the operation
	 * @throws InvocationTargetException
	 * @throws IOException
	 */
	protected IQSession takeSessionSnapshot(IQSession session,IProgressMonitor monitor) throws InvocationTargetException, IOException {
		monitor.beginTask("Taking snapshot", 10);
		// Example: session "Run" with id 3 gives "Run - snapshot of 3".
		String name = session.getName()+" - snapshot of "+session.getId();		
		
		
		IQSession snapSess = QSessionsManager.getInstance().createSession(name,new SubProgressMonitor(monitor, 4));
		ProfDb db = initDb(snapSess);
		
		// sava session data to the memmory and reload to get a new database
		DbExporter exp = new DbExporter();
		// The round trip through a string gives the snapshot its own database, filled from the
		// source's saved form.
		String mem = exp.saveToMemory(getDb(session));
		exp.loadFromMemory(db,mem);
		// The monitor's 10 units are 4 for session creation, 5 for the copy and 1 for the save.
		monitor.worked(5);
		// force db to be saved to a disk
		getInstance().saveSessionData(snapSess);
		
		monitor.worked(1);
		monitor.done();
		return snapSess;
	}

	public IProfiler getProfilerDataCollector(IQSession session) {
		return (IProfiler)session.getProperty(ProfilerProperty.INSTANCE);
	}
	
	
}
