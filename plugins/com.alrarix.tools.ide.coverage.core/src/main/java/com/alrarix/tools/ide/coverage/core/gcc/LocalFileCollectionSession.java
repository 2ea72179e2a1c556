/*
 * Collects GCC coverage data from local project folders into a new coverage session. The
 * constructor creates the session and registers it with SessionManager under a folder below the
 * main project root. addProjectRoot queues projects, which start(IProgressMonitor) then walks one
 * by one through EFS. For each project a fresh GCCLocalVisitor pairs each notes file with the data
 * file of the same base name and merges the data through the session's locator, counting merges in
 * numFiles. Listeners get events queued on DebugPlugin's async executor when a scan begins and
 * ends, and a caught CoreException becomes the status.
 */
package com.alrarix.tools.ide.coverage.core.gcc;

import com.alrarix.tools.ide.coverage.core.CoverageCollectionEvent;
import com.alrarix.tools.ide.coverage.core.CoverageCorePlugin;
import com.alrarix.tools.ide.coverage.core.ICoverageCollectionListener;
import com.alrarix.tools.ide.coverage.core.ICoverageCollectionSession;
import com.alrarix.tools.ide.coverage.core.model.ICoverageSession;
import com.alrarix.tools.ide.coverage.internal.core.gcc.BBInfo;
import com.alrarix.tools.ide.coverage.internal.core.gcc.CoverageLocator;
import com.alrarix.tools.ide.coverage.internal.core.gcc.CoverageLocator295;
import com.alrarix.tools.ide.coverage.internal.core.gcc.CoverageLocator34;
import com.alrarix.tools.ide.coverage.internal.core.gcc.CoverageLocator47;
import com.alrarix.tools.ide.coverage.internal.core.gcc.CoverageSession;
import com.alrarix.tools.ide.coverage.internal.core.gcc.DAInfo;
import com.alrarix.tools.ide.coverage.internal.core.gcc.GcovDataInfo;
import com.alrarix.tools.ide.coverage.internal.core.gcc.GcovNoteInfo;
import com.alrarix.tools.ide.coverage.internal.core.gcc.LocalDAInfo;
import com.alrarix.tools.ide.coverage.internal.core.gcc.SessionManager;
import com.alrarix.tools.utils.ListenerList;
import com.alrarix.tools.utils.elements.Pair;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.filesystem.URIUtil;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.debug.core.DebugPlugin;

public class LocalFileCollectionSession implements
		ICoverageCollectionSession {


	/**
	 * Target of every merge; assigned once in the constructor and handed out by
	 * getCoverageSession.
	 */
	protected final CoverageSession fSession;

	/**
	 * Counts notes/data pairs merged by visitors; moveFilesToSession increments it and nothing
	 * resets it, so repeated scans keep adding.
	 */
	protected int numFiles;
	protected ListenerList listeners = new ListenerList(
			1);
	private IStatus fStatus = Status.OK_STATUS;

	/**
	 * start(IProgressMonitor) sets this to 7 while scanning and to 0 when it ends; it begins at 1.
	 */
	private int fState = 1;

	/**
	 * When non-null, each notes file looks for its data file here, and data files met in the tree
	 * are passed over.
	 */
	private URI fCoverageDataLocation;
	
	/**
	 * Filled only by addProjectRoot, so its elements are IProject; start(IProgressMonitor) scans
	 * them in insertion order and sizes its progress from them, so projects must be added before
	 * it runs.
	 */
	private List fCoveredProjects= new ArrayList();

	public LocalFileCollectionSession(String compilerID,
			URI mainProjectRootLocation, String name, String CPUArch,
			URI coverageDataLocation) throws CoreException {
		fCoverageDataLocation = coverageDataLocation;
		// create a new session
		fSession = new CoverageSession(compilerID, SessionManager
				.getDefault().getNewSessionID(), System
				.currentTimeMillis(), name, CPUArch);
		// now register the unique id of the folder
		URI sessionRootDir = URIUtil.toURI(URIUtil
				.toPath(mainProjectRootLocation)
				.append(".gcc_coverage_data").append(fSession.getID()));
		// The key is mainProjectRootLocation/.gcc_coverage_data/<session ID>; the visitor never
		// descends into a folder of that name, so data already stored there is not collected
		// again.
		SessionManager.getDefault().registerCollectionSession(
				sessionRootDir, this);
	}

	public void start() throws CoreException{
		
	}
	public int getState() {
		return fState;
	}

	public void terminate() {
	}

	public void addCollectionListener(ICoverageCollectionListener listener) {
		listeners.add(listener);
	}

	public void removeCollectionListener(ICoverageCollectionListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Listeners run later on DebugPlugin's executor, not in the caller's thread, and the listener
	 * array is read when the runnable runs, so changes made in between take effect.
	 */
	protected void fireEvent(final CoverageCollectionEvent coverageEvent) {
		DebugPlugin.getDefault().asyncExec(new Runnable() {
			public void run() {
				Object[] list = listeners.getListeners();
				for (int i = 0; i < list.length; i++) {
					((ICoverageCollectionListener) list[i])
							.handleEvent(coverageEvent);
				}
			}
		});
	}

	public IStatus getStatus() {
		return fStatus;
	}

	public void setPaused(boolean paused) {
	}

	/**
	 * Returns the session only when id equals its factory ID; any other id gives null.
	 */
	protected CoverageSession getSession(String id) {
		if (fSession != null && fSession.getFactoryID().equals(id))
			return fSession;
		return null;
	}

	public void start(IProgressMonitor monitor) throws CoreException {
		try {
			// Each project is worth 100 units; with no projects the task has no work, yet both
			// events still fire.
			monitor.beginTask("Scanning local files for coverage data", 100 * fCoveredProjects.size());
			fState = 7;
			this.fireEvent(new CoverageCollectionEvent(this,
					1));
			Iterator i = fCoveredProjects.iterator();
			while(i.hasNext()){
				IProject project = (IProject) i.next();
				String projectName = project.getName();
				// The child monitor consumes 100 parent units however many ticks the visitor
				// reports.
				IProgressMonitor subMon= new SubProgressMonitor(monitor, 100, SubProgressMonitor.SUPPRESS_SUBTASK_LABEL);
				subMon.beginTask("Project: "+project.getLocation()+" ", 100);
				// A new visitor per project gives an empty pairing map, so files in different
				// projects are never paired and a file left without a partner is dropped when the
				// project ends.
				accept(projectName, project.getLocation(), project.getLocationURI(), new GCCLocalVisitor(subMon));
				subMon.done();
			}
		} catch (CoreException e) {
			// The first missing file ends the whole scan and skips the remaining projects; the
			// method then returns normally, and callers must read the error through getStatus.
			fStatus = e.getStatus();
		} finally {
			// Runs after normal completion, a caught CoreException and cancellation, so listeners
			// always get the closing event.
			fState = 0;
			monitor.done();
			this.fireEvent(new CoverageCollectionEvent(this,
					1));
		}

	}

	/**
	 * Depth-first walk: each child goes to the visitor before its own children, and a directory is
	 * entered only when the visitor returned true for it.
	 */
	private boolean accept(String projectName, IPath rootProjectPath, URI uri, GCCLocalVisitor localVisitor) throws CoreException {
		IFileStore store = EFS.getStore(uri);
		IFileStore[] children = store.childStores(EFS.NONE, null);
		for (int i = 0; i < children.length; i++) {
			IFileStore fileStore = children[i];
			boolean visit = localVisitor.visit(projectName, rootProjectPath, fileStore);
			if(fileStore.fetchInfo().isDirectory() && visit){
					if(!accept(projectName, rootProjectPath, fileStore.toURI(), localVisitor))
						return false;
			}
		}
		return true;
	}

	@Override
	public void addProjectRoot(IProject project) throws CoreException {
		fSession.addProjectToSession(project.getLocation(), true);
		// The path is registered with the session at once, but its files are read only by a later
		// start(IProgressMonitor).
		fCoveredProjects.add(project);
	}

	@Override
	public ICoverageSession getCoverageSession() {
		return fSession;
	}

	public int getNumFiles() {
		return numFiles;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.alrarix.tools.ide.coverage.core.ICoverageCollectionSession#waitUntilFinish()
	 */
	@Override
	public void waitUntilFinish() throws InterruptedException {
	}
	
	/**
	 * Finds notes and data files while accept walks a project and merges each matched pair into
	 * the session, reporting progress on the monitor it was given.
	 */
	class GCCLocalVisitor {
		public final static int TOTAL_WORK = 100;
		/**
		 * Progress state: one tick per currentIncrement visited entries; the interval doubles each
		 * time worked reaches halfWay, because the number of files is not known in advance.
		 */
		private int halfWay = 50;
		private int currentIncrement = 4;
		private int nextProgress = currentIncrement;
		private int worked = 0;
		/**
		 * Maps a base name to Pair(notes URI, data URI) with one side null, holding whichever file
		 * was seen first until its partner turns up.
		 */
		private HashMap dataLocations = new HashMap();

		final IProgressMonitor monitor;

		public GCCLocalVisitor(IProgressMonitor monitor){
			this.monitor = monitor;
		}

		/**
		 * Returns false only for a folder named .gcc_coverage_data, which stops accept from
		 * entering it; anything else returns true. Cancellation throws OperationCanceledException,
		 * which start does not catch.
		 */
		public boolean visit(String projectName, IPath rootProjectPath, IFileStore store) throws CoreException {
			if(monitor.isCanceled())
				throw new OperationCanceledException();
			// check for old bbg, notes, gcda
			CoverageLocator locator = SessionManager.getDefault()
					.getLocator(getCoverageSession());
			// Chooses which files are recognised: with CoverageLocator295, files accepted by
			// BBInfo and DAInfo; otherwise those accepted by GcovNoteInfo and GcovDataInfo.
			boolean oldFormat = locator instanceof CoverageLocator295;
			// .da files are assumed to be in the same dir
			URI dataLocation;
			boolean givenDataLocation;
			if (fCoverageDataLocation == null) {
				dataLocation = store.getParent().toURI();
				givenDataLocation = false;
			} else {
				dataLocation = fCoverageDataLocation;
				givenDataLocation = true;
			}
			try {
			if (oldFormat
					&& BBInfo.isBBFile(URIUtil.toPath(store.toURI()))) {
				monitor.subTask(store.toURI().toString());
				File bbgFile = store.toLocalFile(EFS.NONE, null);
				if (bbgFile == null || !bbgFile.exists()) {
					throw new CoreException(new Status(IStatus.ERROR,
							CoverageCorePlugin.getUniqueIdentifier(),
							-1, "Cannot find bbg file: "
									+ (bbgFile != null ? bbgFile.toString() : store.toString()), null));
				}
				if (!givenDataLocation) {
					// The key is the last segment without its extension, e.g. /p/obj/foo.gcno
					// gives foo, so same-named files in different folders share one key.
					String key = URIUtil.toPath(store.toURI())
							.removeFileExtension().lastSegment();
					URI data = getDataFile(key);
					if (data != null) {
						// The partner data file was seen earlier; its entry is removed after the
						// merge so a later file with that key starts a new pair.
						moveFilesToSession(locator, URIUtil.toPath(store
								.toURI()), rootProjectPath, EFS.getStore(data));
						dataLocations.remove(key);
						return true;
					}
					// No data file yet; the notes URI waits with a null data side for the matching
					// data file.
					dataLocations.put(key, new Pair(store.toURI(), null));
					return true;
				}
				// just use given data location (if provided)
				String daName = new Path(store.getName())
						.removeFileExtension()
						.addFileExtension("da")
						.lastSegment();
				// With a given location only the name is reused, e.g. notes foo.x is matched with
				// foo.da in fCoverageDataLocation; if it is missing, a CoreException ends the
				// scan.
				IFileStore daFileStore = EFS.getStore(dataLocation).getChild(
						daName);
				if (!daFileStore.fetchInfo().exists()) {
					throw new CoreException(new Status(IStatus.ERROR,
							CoverageCorePlugin.getUniqueIdentifier(),
							-1, "Cannot find data file: "
									+ store, null));
				}
				moveFilesToSession(locator, URIUtil.toPath(store.toURI()),
						rootProjectPath, daFileStore);
				return true;
			} else if (oldFormat
					&& DAInfo.isDAFile(URIUtil.toPath(store.toURI()))
					&& !givenDataLocation) {
				monitor.subTask(store.toURI().toString());
				// search for the .bbg file
				String key = URIUtil.toPath(store.toURI())
						.removeFileExtension().lastSegment();
				// Pairs with a notes file seen earlier under the same base name, which must still
				// exist locally before merging.
				URI notes = getNotesFile(key);
				if (notes != null) {
					File bbgFile = EFS.getStore(notes).toLocalFile(
							EFS.NONE, null);
					if (bbgFile == null || !bbgFile.exists()) {
						throw new CoreException(new Status(IStatus.ERROR,
								CoverageCorePlugin.getUniqueIdentifier(),
								-1, "Cannot find bbg file: "
										+ (bbgFile != null ? bbgFile.toString() : notes.toString()), null));
					}
					moveFilesToSession(locator, URIUtil.toPath(notes),
							rootProjectPath, store);
					dataLocations.remove(key);
					return true;
				}
				// The data URI waits with a null notes side for the matching notes file.
				dataLocations.put(key, new Pair(null, store.toURI()));
				return true;
			} else if (!oldFormat
					&& GcovNoteInfo.isGCNOFile(URIUtil.toPath(store.toURI()))) {
				monitor.subTask(store.toURI().toString());
				// check whether the .gcda file already exists
				if (!givenDataLocation) {
					String key = URIUtil.toPath(store.toURI())
							.removeFileExtension().lastSegment();
					URI data = getDataFile(key);
					if (data != null) {
						moveFilesToSession(locator, URIUtil.toPath(store
								.toURI()), rootProjectPath, EFS.getStore(data));
						dataLocations.remove(key);
						return true;
					}
					
					dataLocations.put(key, new Pair(store.toURI(), null));
					return true;
				}
				// E.g. foo.gcno is matched with foo.gcda in the given location; if none exists, a
				// CoreException is thrown.
				String daName = new Path(store.getName()).removeFileExtension()
						.addFileExtension("gcda")
						.lastSegment();
				IFileStore gcdaFileStore = EFS.getStore(dataLocation).getChild(daName);
				if (!gcdaFileStore.fetchInfo().exists()) {
					throw new CoreException(new Status(IStatus.ERROR,
							CoverageCorePlugin.getUniqueIdentifier(),
							-1,
							"Data file not found: " + store, null));
				}
				moveFilesToSession(locator, URIUtil.toPath(store.toURI()), rootProjectPath, gcdaFileStore);
				return true;
			} else if (!oldFormat
					&& GcovDataInfo.isGCDAFile(URIUtil.toPath(store.toURI())) && !givenDataLocation) {
				monitor.subTask(store.toURI().toString());
				// search for the .gcno file
				String key = URIUtil.toPath(store.toURI())
						.removeFileExtension().lastSegment();
				// Unlike the old-format branch, the recorded notes file is not checked for local
				// existence before merging.
				URI notes = getNotesFile(key);
				if (notes != null) {
					moveFilesToSession(locator, URIUtil.toPath(notes),
							rootProjectPath, store);
					dataLocations.remove(key);
					return true;
				}
				dataLocations.put(key, new Pair(null, store.toURI()));
				return true;
			} else if (store.fetchInfo().isDirectory() && store.getName().equals(".gcc_coverage_data")) {
				//We are not looking into this - this contains data from a different session that collected the coverage
				return false;
			}
			// Other entries, including other folders, return true so that accept descends into
			// folders.
			return true;
			}finally{
				// Runs for every visited entry, even one that threw. Trace: ticks every 4 entries
				// until worked is 50, then halfWay becomes 75 and ticks come every 8 entries; at
				// 75 it becomes 87 with every 16, at 87 it becomes 93 with every 32.
				if(--nextProgress <= 0){
					monitor.worked(1);
					worked++;
					if(worked >= halfWay){
						currentIncrement *= 2;
						halfWay += (TOTAL_WORK-halfWay)/2;						
					}
					nextProgress = currentIncrement;
				}
			}
		}

		/**
		 * Merges the data file into the coverage info the locator returns for notesPath, so the
		 * notes path picks the destination and dataFileStore supplies the counts.
		 */
		private void moveFilesToSession(CoverageLocator locator,
				IPath notesPath, IPath rootProjectPath, IFileStore dataFileStore) throws CoreException {
			// Any locator that is neither CoverageLocator295 nor CoverageLocator34 is cast to
			// CoverageLocator47. The project's folder name in the session area is passed as its name.
			String projectName = locator.getProjectPathInSessionArea(rootProjectPath).lastSegment();
			if (locator instanceof CoverageLocator295) {
				LocalDAInfo destInfo = ((CoverageLocator295) locator)
						.getCoverageInfo(notesPath, projectName);
				destInfo.merge(dataFileStore);
			} else if (locator instanceof CoverageLocator34) {
				GcovDataInfo destInfo = ((CoverageLocator34) locator)
						.getCoverageInfo( notesPath,
								projectName, true);
				destInfo.merge(dataFileStore);
			} else {
				GcovDataInfo destInfo = ((CoverageLocator47) locator)
						.getCoverageInfo(notesPath, projectName, true);
				destInfo.merge(dataFileStore);
			}
			numFiles++;
		}

		/**
		 * Returns the notes URI recorded under key, or null when the key is absent or only a data
		 * file was recorded; getDataFile mirrors this for the data side.
		 */
		private URI getNotesFile(String key) {
			if (dataLocations.containsKey(key)) {
				Pair pair = (Pair) dataLocations.get(key);
				return (URI) pair.getFirst();
			}
			return null;
		}

		private URI getDataFile(String key) {
			if (dataLocations.containsKey(key)) {
				Pair pair = (Pair) dataLocations.get(key);
				return (URI) pair.getSecond();
			}
			return null;
		}
	}
}
