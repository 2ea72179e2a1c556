/*
 * Collects gcov coverage data from a process running on a remote target over qconn and copies it
 * into a local coverage session. The constructor reads the launch environment for the prefix,
 * strip count and flush signal, then creates and registers the CoverageSession. start() walks each
 * selected project's local tree with GCCLocalVisitor, which pairs locations for each matching
 * .gcno file, and schedules one CollectionJob per project. Each job polls the remote .gcda files
 * by modification time and copies newer ones locally, optionally signalling the process to flush
 * first. A watcher thread joins every job in the session's family and then marks the session
 * stopped.
 */
package com.alrarix.tools.ide.coverage.core.gcc;

import com.google.common.collect.Sets;
import com.alrarix.tools.ide.coverage.core.CoverageCollectionEvent;
import com.alrarix.tools.ide.coverage.core.CoverageCorePlugin;
import com.alrarix.tools.ide.coverage.core.ICoverageCollectionListener;
import com.alrarix.tools.ide.coverage.core.ICoverageCollectionSession;
import com.alrarix.tools.ide.coverage.core.model.ICoverageSession;
import com.alrarix.tools.ide.coverage.internal.core.gcc.CoverageLocator34;
import com.alrarix.tools.ide.coverage.internal.core.gcc.CoverageLocator47;
import com.alrarix.tools.ide.coverage.internal.core.gcc.CoverageSession;
import com.alrarix.tools.ide.coverage.internal.core.gcc.GcovDataInfo;
import com.alrarix.tools.ide.coverage.internal.core.gcc.GcovNoteInfo;
import com.alrarix.tools.ide.coverage.internal.core.gcc.SessionManager;
import com.alrarix.tools.ide.qde.debug.core.IQNXProcess;
import com.alrarix.tools.ide.qde.debug.core.QDEDebugConfigUtils;
import com.alrarix.tools.ide.target.qconn.core.QConnCorePlugin;
import com.alrarix.tools.ide.utils.elf.QDEElfUtils;
import com.alrarix.tools.utils.target.IQConnDescriptor;
import com.alrarix.tools.ide.fsys.core.ITargetPath;
import com.alrarix.tools.utils.target.QConnSocket;
import com.alrarix.tools.ide.fsys.core.TargetPath;
import com.alrarix.tools.ide.utils.target.TargetServiceCntl;
import com.alrarix.tools.utils.elements.Pair;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.cdt.core.CCorePlugin;
import org.eclipse.cdt.core.IBinaryParser;
import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileInfo;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.filesystem.URIUtil;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.core.runtime.jobs.IJobManager;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchManager;

public class QconnFileCollectionSession implements ICoverageCollectionSession {
	/**
	 * Launch environment variable whose value becomes the remote directory the .gcda files are
	 * read from; when absent, the target's temporary directory from the launch configuration is
	 * used instead.
	 */
	public static final String GCOV_PREFIX = "GCOV_PREFIX";
	/**
	 * Launch environment variable giving how many leading segments of the build-side path are
	 * dropped before it is appended to the prefix; it is parsed with Integer.parseInt, so a
	 * non-numeric value makes the constructor throw NumberFormatException.
	 */
	public static final String GCOV_PREFIX_STRIP = "GCOV_PREFIX_STRIP";
	public static final String GCOV_NO_SUSPEND_THREADS_ON_FLUSH = "COV_NO_SUSPEND_THREADS";
	/**
	 * Launch environment variable holding the signal number sent to the process to make it flush
	 * its data; 17 is used when it is absent.
	 */
	public static final String GCOV_FLUSH_ACTIVATING_SIGNAL =  "COV_DATA_FLUSH";
	

	/**
	 * IDENTITY comparison means the same listener instance is held once, even if added twice,
	 * while distinct but equal listeners are all kept.
	 */
	private ListenerList fListeners = new ListenerList(ListenerList.IDENTITY);
	protected final CoverageSession fSession;
	/**
	 * Only the low four bits of fState carry the collection state; setState replaces those bits
	 * and leaves any higher bits alone.
	 */
	protected final static int STATE_MASK        = 0x0000000F;
	private final int fPid;
	private final IQNXProcess fProcess;

	private final QConnSocket fQconnSocket;
	private String fTargetName;

	/**
	 * Visits local file stores under a project root and, for each .gcno built for the same CPU and
	 * variant as the program, records a URI pair: the locator's data path and the build-side path,
	 * both given a .gcda extension.
	 */
	class GCCLocalVisitor {
		public static final int TOTAL_WORK = 100;

		/**
		 * Progress slows as it goes: one unit is reported every 4 visits until 50 units, then
		 * every 8 until 75, then every 16 until 87, and so on. worked therefore approaches
		 * TOTAL_WORK without knowing the file count up front.
		 */
		private int halfWay = TOTAL_WORK / 2;
		private int currentIncrement = 4;
		private int nextProgress = currentIncrement;
		private int worked = 0;

		final IProgressMonitor monitor;
		private int fNumFiles = 0;

		public GCCLocalVisitor(IProgressMonitor monitor) {
			this.monitor = monitor;
		}

		/**
		 * The return value tells accept whether to descend into a directory: true for ordinary
		 * directories and handled files, false for the coverage data directory or a failed locator
		 * lookup. The finally block counts progress on every path, including a cancellation
		 * exception.
		 */
		public boolean visit(String projectName, IPath rootPath,
				IFileStore store, URI[] selectedSources,List sourcesToProcess) throws CoreException {
			if (monitor.isCanceled()) {
				throw new OperationCanceledException();
			}
			try {
				URI localFile = store.toURI();
				IPath path = URIUtil.toPath(localFile);
				// A relative program name is resolved against the project root so its directory
				// can be compared with the .gcno's directory.
				IPath pName = new Path(fProgramName);

				boolean binaryIsAbsolute = pName.isAbsolute();

				if (!binaryIsAbsolute) {
					pName = URIUtil.toPath(
							fSession.getProjectRoot(projectName)).append(
							pName);
				}

				IPath testPath = pName;
				if (GcovNoteInfo.isGCNOFile(path) && binariesHaveSameCPUAndVariant(path, testPath)) {
					monitor.subTask(store.toURI().toString());

					IPath srcPath = GcovNoteInfo.getSourceFileLocation(store);

					// A null selectedSources means every source qualifies; otherwise the .gcno's
					// source must equal one of the selected URIs.
					if (selectedSources != null) {
						// only for selected sources
						URI srcURI = URIUtil.toURI(srcPath);
						boolean selected = false;
						for (int i = 0; i < selectedSources.length; i++) {
							if (URIUtil.equals(srcURI, selectedSources[i])) {
								selected = true;
								break;
							}
						}
						if (!selected)
							return true;
					}

					GcovDataInfo destInfo = getCoverageLocator()
							.getCoverageInfo(path, projectName, false);

					// Without locator info there is nowhere to store the data, so the file is
					// skipped.
					if (destInfo == null) {
						return false;
					}
					// CollectionJob.initialize reads the first element as the local destination
					// and the second as the build-side path it maps onto the target.
					sourcesToProcess.add(new Pair(URIUtil.toURI(destInfo.getPath()
							.removeFileExtension().addFileExtension(
									"gcda")), URIUtil.toURI(path.removeFileExtension()
									.addFileExtension("gcda"))));
					fNumFiles++;
					return true;
				} else if (store.fetchInfo().isDirectory()
						&& store.getName().equals(".gcc_coverage_data")) {
					// coverage data directories are not descended into
				} else {
					return true;
				}
			} finally {
				if (--nextProgress <= 0) {
					monitor.worked(1);
					worked++;
					if (worked >= halfWay) {
						currentIncrement *= 2;
						halfWay += (TOTAL_WORK - halfWay) / 2;
					}
					nextProgress = currentIncrement;
				}
			}
			return false;
		}

		/**
		 * Example: a note in /p/arm/o.le and the program in /p/arm/so.le share the parent segment
		 * "arm". Their last segments split on '.' or '-' into {o, le} and {so, le}, which become
		 * {le} and {le} once object kinds are removed, so the result is true.
		 */
		private boolean binariesHaveSameCPUAndVariant(IPath path1, IPath path2) {
			IPath path1noBinary = path1.removeLastSegments(1);
			IPath path2noBinary = path2.removeLastSegments(1);
			if (path1noBinary.equals(path2noBinary)) {
				return true;
			}
			if (path1noBinary.segmentCount() < 2
					|| path2noBinary.segmentCount() < 2) {
				return false;
			}
			if (!path1noBinary.segment(path1noBinary.segmentCount() - 2)
					.equals(path2noBinary.segment(path2noBinary.segmentCount() - 2))) {
				return false;
			}
			String path1variantString = path1noBinary.segment(path1noBinary.segmentCount() - 1);
			String path2variantString = path2noBinary.segment(path2noBinary.segmentCount() - 1);
			Set<String> path1variants = Sets.newHashSet(path1variantString.split("\\.|-"));
			Set<String> path2variants = Sets.newHashSet(path2variantString.split("\\.|-"));
			
			return removeObjectVariants(path1variants).equals(removeObjectVariants(path2variants));
		}

		/**
		 * Mutates the set passed in and returns that same set; callers pass freshly built sets.
		 */
		private Set<String> removeObjectVariants(Set<String> variants) {
			variants.remove("o");
			variants.remove("so");
			variants.remove("dll");
			variants.remove("shared"); //these may come in, not sure why
			variants.remove("a"); 
			return variants;
		}
	}

		
	/**
	 * One job polls one project's files; its family is the coverage session, so terminate can
	 * cancel all of them and the watcher thread can join them together.
	 */
	class CollectionJob extends Job {
		private final String fProjectName;
		/**
		 * localFiles, remoteFiles and timeStamps are parallel arrays in the order of the pairs
		 * list. A timestamp of 0 means the file has not yet been copied.
		 */
		IFileStore[] localFiles;
		IFileStore[] remoteFiles;
		long[] timeStamps;
	
		public CollectionJob(String projectName, List filesToScan,
				IProgressMonitor monitor) {
			super("Collection coverage data for " + projectName);
			fProjectName = projectName;
			initialize(filesToScan, monitor);
		}
	
		public boolean belongsTo(Object family) {
			if (getCoverageSession() == family) {
				return true;
			}
			return false;
		}
	
		/**
		 * Each pass scans before checking whether the process has terminated, so a process that
		 * exits during the wait still gets one final copy pass. One event of kind 2 is fired per
		 * file copied.
		 */
		public IStatus run(IProgressMonitor monitor) {
			try {
				boolean finishProcess = false;
				while (!fTerminated && !finishProcess && !monitor.isCanceled()) {
					for (int i = 0; i < remoteFiles.length; i++) {
						if(collectData(i)){
							fireEvent(new CoverageCollectionEvent(QconnFileCollectionSession.this, 2));
						}
					}
	
					if (fProcess.isTerminated()) {
						break;
					}
	
					// The timed wait is the pause between scans, fScanDelay milliseconds. The
					// flush signal is sent after it, so the next pass can see the freshly written
					// data.
					synchronized (this) {
						try {
							this.wait(fScanDelay);
							
							if(fForceFlash){
								// ask the target process to flush its coverage data
								flushGcovDataRemotelly();
							}
						} catch (InterruptedException e) {
							// ignore this was probably just the thread being
							// stopped
						} catch (IOException e) {
							CoverageCorePlugin.log(e);
						}
					}
	
				}
			} finally {
				monitor.done();
			}
	
			return Status.OK_STATUS;
		}
	
		private void initialize(List filesToScan, IProgressMonitor monitor) {
			IProject target = ResourcesPlugin.getWorkspace().getRoot()
					.getProject(fTargetName);
			int nFiles = filesToScan.size();
			localFiles = new IFileStore[nFiles];
			remoteFiles = new IFileStore[nFiles];
			timeStamps = new long[nFiles];

			int index = 0;
			// The trailing separator is needed on win32, where the remote path is built by plain
			// string concatenation.
			final IPath path = new Path(fGcovPrefix).addTrailingSeparator();

			monitor.beginTask("Preparing collection session for project "
					+ fProjectName, filesToScan.size());
			for (Iterator i = filesToScan.iterator(); i.hasNext();) {
				Pair locations = (Pair) i.next();

				URI localURI = (URI) locations.getFirst();
				IPath rPath;
				URI remoteURI = (URI) locations.getSecond();

				//
				// Calculate the remote file
				//
				ITargetPath remotePath;
				// With a zero strip count, the whole build path, using backslashes, is appended to
				// the prefix; any other count leaves only the prefix. If the resulting last
				// segment still holds a backslash, it is split there so the file name becomes its
				// own segment.
				if (Platform.getOS().equals("win32")) {
					String srPath;
					if(fGcovPrefixStrip == 0){
						// append the full remote path to the prefix
						srPath = URIUtil.toPath(remoteURI).toString();
						srPath=srPath.replace('/', '\\');
					}else{
						// stripping is not supported here, use the prefix only
						srPath="";
					}
					remotePath= new TargetPath(path.toString() + srPath);
					String lastSegment = remotePath.lastSegment();
					int lastSlashPos = lastSegment.lastIndexOf('\\');
					if (lastSlashPos > 0) {
						remotePath = remotePath.removeLastSegments(1).append(lastSegment.substring(0, lastSlashPos)).append(lastSegment.substring(lastSlashPos+1)); 
					}
					 
				} else {
					// Example: /home/u/ws/p/arm/o.le/foo.gcda has 7 segments, and a strip of 3
					// gives p/arm/o.le/foo.gcda under the prefix. A strip of 10 is clamped to 6,
					// which keeps only foo.gcda.
					rPath = URIUtil.toPath(remoteURI);
					int nStrip = fGcovPrefixStrip;
					if (nStrip >= rPath.segmentCount())
						nStrip = rPath.segmentCount() - 1;

					rPath = rPath.removeFirstSegments(nStrip);
	
					remotePath = new TargetPath(fGcovPrefix).append(rPath
							.toString());
				}

				// Entries whose stores cannot be created stay null, and collectData skips them.
				localFiles[index] = null;
				remoteFiles[index] = null;
				// Create the file store
				try {
					localFiles[index] = EFS.getStore(localURI);
					remoteFiles[index] = EFS.getStore(QConnCorePlugin
							.getQfsURI(target, remotePath));
					// clean remote file
					if (fClean) {
						IFileInfo info = remoteFiles[index].fetchInfo();
						if (info.exists())
							remoteFiles[index].delete(EFS.NONE, null);
						else if (Platform.getOS().equals("win32")) {
							// check for case sensitivity issues
							info = getWinLowerCaseFileStore(index).fetchInfo();
							if (info.exists())
								getWinLowerCaseFileStore(index).delete(EFS.NONE, null);
						}
					}

				} catch (CoreException e) {
					e.printStackTrace();
				}
				timeStamps[index] = 0;
				++index;
			}
		}

		/**
		 * Lower-cases the character just before the first ':', for example /C:/ws/... becomes
		 * /c:/ws/.... It requires a colon preceded by at least one character in the path.
		 */
		private IFileStore getWinLowerCaseFileStore(int index) {
			// try the same path with a lower case drive letter
			URI uri = remoteFiles[index].toURI();

			String remotePath = uri.getPath();

			int driveLocation = remotePath.indexOf(":") - 1;
			remotePath = remotePath.substring(0, driveLocation)
					+ remotePath.substring(driveLocation, driveLocation + 1)
							.toLowerCase()
					+ remotePath.substring(driveLocation + 1);

			IFileStore testRemoteFile = null;
			try {
				uri = new URI(uri.getScheme(), uri.getAuthority(), remotePath,"","");
				testRemoteFile = EFS.getStore(uri);
			} catch (CoreException e) {
				e.printStackTrace();
			} catch (URISyntaxException e) {
				e.printStackTrace();
			}
			return testRemoteFile;
		}
	
		/**
		 * Returns true only when the remote file is newer than the last copy and the copy
		 * succeeded. On win32, a missing file is retried with a lower-case drive letter, and that
		 * store replaces the original once it is found.
		 */
		private boolean collectData(int index) {
			if (remoteFiles[index] == null || localFiles[index] == null)
				return false;
			IFileInfo info = remoteFiles[index].fetchInfo();
			if (!info.exists()) {
				// try to see if path needs to be lower case
				if (!Platform.getOS().equals("win32"))
					return false;
				IFileStore testRemoteFile = getWinLowerCaseFileStore(index);
				IFileInfo infoTest = testRemoteFile.fetchInfo();
				if (!infoTest.exists())
					return false;
				// we are working with lower case path now
				remoteFiles[index] = testRemoteFile;
				info = infoTest;
			}
	
			// Check the date of the file
			long lastTimeStamp = info.getLastModified();
			if (lastTimeStamp > timeStamps[index]) {
				try {
					// on first copy get gcno
					if (0 == timeStamps[index]) {
						copyGcnoToStage(localFiles[index]);
					}
					// The stamp is recorded before the copy, so a copy that throws is not retried
					// until the remote file changes again.
					timeStamps[index] = lastTimeStamp;
					remoteFiles[index].copy(localFiles[index], EFS.OVERWRITE
							| EFS.SHALLOW, null);
	
				} catch (CoreException e) {
					e.printStackTrace();
					return false;
				}
				return true;
			}
	
			return false;
		}
	
		/**
		 * Finds the .gcno for this .gcda through the locator's reverse cache and moves it into the
		 * .gcda's local directory.
		 */
		void copyGcnoToStage(IFileStore gcdaFile) throws CoreException {
			IPath gcdaPath=new Path(gcdaFile.toURI().getPath());
			IPath gcnoPath = getCoverageLocator().reverseCacheLookup(gcdaPath);
				CoverageLocator34.moveGcovFile(gcnoPath, gcdaFile.getParent());
			
		}
		

		/**
		 * Sends fSignal to the launched process's pid through the target control service built
		 * from the qconn descriptor.
		 */
		private synchronized void flushGcovDataRemotelly() throws IOException{
			IQConnDescriptor qconnDescriptor = QconnFileCollectionSession.this.getQconnDescriptor();
			TargetServiceCntl ctlservice = new TargetServiceCntl (qconnDescriptor);
			ctlservice.kill(getProcessID(),getSignal());
	
		}
	}

	/**
	 * Order matters: fSession must exist before the watcher thread refers to it and before
	 * setupProjects adds project roots. The thread is only created here and is started at the end
	 * of start().
	 */
	public QconnFileCollectionSession(URI mainProjectRootLocation,
			ILaunchConfiguration config, boolean forceFlash, String name, String targetName, IQNXProcess process,
			Map selectedObjects,  boolean clean) throws CoreException {
		fSelectedObjects = selectedObjects;
		fTargetName = targetName;
		fClean = clean;
		fForceFlash = forceFlash;
		fPid = process.getTargetLaunch().getPid();
		fProcess = process;
		fQconnSocket = process.getTargetLaunch().getQConnSocket();
		fProgramName = config.getAttribute("org.eclipse.cdt.launch.PROGRAM_NAME", "");

		Map env = config.getAttribute(
				ILaunchManager.ATTR_ENVIRONMENT_VARIABLES, (Map) null);
		
		fGcovPrefix = null;
		fGcovPrefixStrip = 0; // no stripping before appending
		fSignal = -1;
		
		
		if (env != null) {
			fGcovPrefix = (String) env.get(GCOV_PREFIX);
			String strip = (String) env.get(GCOV_PREFIX_STRIP);
			if (strip != null) {
				fGcovPrefixStrip = Integer.parseInt(strip);
			}
		}

		if (fGcovPrefix == null) {
			// default to the target's temporary directory
			fGcovPrefix = QDEDebugConfigUtils.getTargetTmpDir(config);
		
		}
		
		String value = env != null ? (String) env.get(GCOV_FLUSH_ACTIVATING_SIGNAL) : null;
		if(null != value){
			fSignal = Integer.parseInt(value);
		}
		// SIGUSR2 on QNX
		if(-1==fSignal) fSignal=17;
		
		File binaryExeFile = new File(mainProjectRootLocation.getPath(), fProgramName);
		// The target's reported CPU is the fallback; a successful ELF parse of the program
		// overrides it, while an IOException is logged and the target value is kept.
		String CPUArch = fQconnSocket.getProperties().getProperty("CPU");
		try {
			IBinaryParser binaryParser = CCorePlugin.getDefault().getDefaultBinaryParser();
			IBinaryParser.IBinaryFile binaryFile = binaryParser.getBinary(new Path(binaryExeFile.getAbsolutePath()));
			CPUArch = QDEElfUtils.getToolArchName(binaryFile);
		} catch (IOException exception) {
			CoverageCorePlugin.log(exception);
		}

		setState(3);
		fSession = new CoverageSession("com.alrarix.tools.ide.coverage.core.gcc.47",
				SessionManager.getDefault().getNewSessionID(), System
						.currentTimeMillis(), name,CPUArch);
		
		// Blocks until every job in the session family has finished or been cancelled, then sets
		// fTerminated, sets state 0 (shown as STOPPED) and fires an event of kind 1.
		fCollectionThread = new Thread( new Runnable() {
			public void run() {
						
				IJobManager jobManager = Job.getJobManager();
				try {
					jobManager.join(getCoverageSession(), new NullProgressMonitor());
					fTerminated = true;
					QconnFileCollectionSession.this.setState(0);
					QconnFileCollectionSession.this.fireEvent(new CoverageCollectionEvent(
							QconnFileCollectionSession.this,
							1));
				} catch (OperationCanceledException e) {
					e.printStackTrace();
				} catch (InterruptedException e) {
					// ignore it
				}				
			};
		},"Coverage Data Collection");
		// The session data directory sits under .gcc_coverage_data, the same directory name the
		// visitor refuses to descend into.
		URI sessionRootDir = URIUtil.toURI(URIUtil.toPath(mainProjectRootLocation)
				.append(".gcc_coverage_data").append(fSession.getID()));
		SessionManager.getDefault().registerCollectionSession(sessionRootDir,
				this);

		setupProjects();
	}

	/**
	 * Delivery runs asynchronously through DebugPlugin, so listeners are called off the caller's
	 * thread and with the listener set as it stands when the runnable runs.
	 */
	protected void fireEvent(final CoverageCollectionEvent coverageEvent) {
		DebugPlugin.getDefault().asyncExec(new Runnable() {
			public void run() {
				Object[] list = fListeners.getListeners();
				for (int i = 0; i < list.length; i++) {
					((ICoverageCollectionListener) list[i]).handleEvent(coverageEvent);
				}
			}
		});
	}
	
	private final Map fSelectedObjects;
	protected boolean bStopOnError = true;
	protected CoverageLocator34 coverageLocator;
	protected IStatus fStatus = Status.OK_STATUS;
	protected boolean fTerminated;
	protected IPath[] fProjectRoots = new IPath[0];
	private boolean fForceFlash = true;
	private String fProgramName;
	private CollectionJob[] collectionJobs;
	private boolean fClean;
	private String fGcovPrefix;
	private int fGcovPrefixStrip;
	private int fState;
	/**
	 * Milliseconds between polling passes of each CollectionJob.
	 */
	private int fScanDelay = 5000;
	private boolean bPaused;
	private Thread fCollectionThread;
	private int fSignal = -1;	

	/**
	 * The state is 7 (SCANNING) during the local scan, then 3 once jobs are scheduled, and finally
	 * the watcher thread starts. A CoreException is stored in fStatus rather than thrown, and the
	 * thread is still started afterwards.
	 */
	public void start(final IProgressMonitor monitor) throws CoreException {

		IProgressMonitor subMon = null;
		try {
			URI[] projectRoots = fSession.getProjectURIs();
			monitor.beginTask("Scanning local files for coverage data", 100
					* projectRoots.length);
			
			setState(7);
			fireEvent(new CoverageCollectionEvent(this, 1));
			collectionJobs = new CollectionJob[projectRoots.length];
			int index = 0;
			// projectRoots[index] and collectionJobs[index] are matched by the position of each
			// key in fSelectedObjects' iteration, so that order must agree with the session's
			// project URI order.
			for (Iterator i = fSelectedObjects.keySet().iterator(); i.hasNext();) {
				subMon = new SubProgressMonitor(monitor,
						GCCLocalVisitor.TOTAL_WORK,
						SubProgressMonitor.SUPPRESS_SUBTASK_LABEL);
				// break down fSelectedSources, using "|" as the separator
				String projectName = (String) i.next();

				URI[] selectedSources = null;
				// The selection is a '|'-separated list. Entries that are not valid URI syntax are
				// converted from file paths with URIUtil.toURI instead.
				String selectedInProject = ((String) fSelectedObjects.get(projectName));
				if (selectedInProject != null
						&& selectedInProject.trim().length() > 0) {
					String[] ss = ((String) fSelectedObjects.get(projectName))
							.split("\\|");

					selectedSources = new URI[ss.length];
					for (int j = 0; j < selectedSources.length; j++) {
						try {
							selectedSources[j] = new URI(ss[j]);
						} catch (URISyntaxException e) {
							selectedSources[j] = URIUtil.toURI(ss[j]);
						}
					}
				}

				subMon.beginTask("Project: " + projectName + " ",
						GCCLocalVisitor.TOTAL_WORK);

				List sourcesToProcess = new ArrayList(5);

				accept(
						projectName,
						fSession.getProjectRoot(projectName),
						selectedSources,sourcesToProcess,
						new GCCLocalVisitor(subMon));

				IContainer[] project = ResourcesPlugin.getWorkspace().getRoot()
						.findContainersForLocationURI(projectRoots[index]);

				// A job is created only when exactly one workspace container maps to the root;
				// otherwise that slot stays null.
				if (project.length == 1) {
					collectionJobs[index] = new CollectionJob(project[0].getName(),sourcesToProcess, subMon);
					collectionJobs[index].schedule();
					
				}

				subMon.done();

				++index;
			}
		} catch (CoreException e) {
			fStatus = e.getStatus();
		} finally {
			if (subMon != null) {
				subMon.done();
			}
			        monitor.done();
		}	

		setState(3);
		fCollectionThread.start();
	}

	public void addCollectionListener(ICoverageCollectionListener listener) {
		fListeners.add(listener);
	}
	
	private void setupProjects() throws CoreException {
		for (Iterator i = fSelectedObjects.keySet().iterator(); i.hasNext();) {
			String projectName = (String) i.next();
			IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);
			addProjectRoot(project);
		}
	}
	
	public void addProjectRoot(IProject project) throws CoreException {
		fSession.addProjectToSession(project.getLocation(), true);
	}
	
	public ICoverageSession getCoverageSession() {
		return fSession;
	}

	public void removeCollectionListener(ICoverageCollectionListener listener) {
		fListeners.remove(listener);
	}

	public void setPaused(boolean paused) {
	}
	
	protected CoverageSession getSession(String id) {
		if (fSession != null && fSession.getFactoryID().equals(id)) {
			return fSession;
		}
		return null;
	}
	
	public void start() throws CoreException {
	}
	
	/**
	 * Reports state 6 (STOPPING) and cancels the jobs; the watcher thread later reports STOPPED
	 * once they have ended.
	 */
	public synchronized void terminate() {
		IJobManager jobManager = Job.getJobManager();
		setState(6);
		fireEvent( new CoverageCollectionEvent( this, 1 ) );
		jobManager.cancel(getCoverageSession());
	}
	protected void setState(int state) {
		// Example: fState 0x17 with state 6 becomes (0x17 & ~0xF) | 6 = 0x16.
		fState = (fState & ~STATE_MASK) | state;
	}
	
	protected void setStatus(IStatus s) {
		fStatus = s;
	}
	
	public int getState() {
		if( bPaused ) {
			return 8;
		}
		return fState & STATE_MASK;
	}
	
	public IStatus getStatus() {
		return fStatus;
	}

	/**
	 * @return Returns the scanDelay.
	 */
	public int getScanDelay() {
		return fScanDelay;
	}
	/**
	 * @param scanDelay The scanDelay to set.
	 */
	public void setScanDelay(int scanDelay) {
		fScanDelay = scanDelay;
	}
	
	/**
	 * Depth-first walk: each child is offered to the visitor, and a directory is descended into
	 * only when the visitor returns true. Cancellation from the visitor propagates as
	 * OperationCanceledException.
	 */
	private boolean accept(String projectName, URI uri, URI[] selectedSources,List sourcesToProcess,
			GCCLocalVisitor localVisitor) throws CoreException {
		IPath rootPath = URIUtil.toPath(uri);
		IFileStore store = EFS.getStore(uri);
		IFileStore[] children = store.childStores(EFS.NONE, null);

		for (int i = 0; i < children.length; i++) {
			IFileStore fileStore = children[i];
			boolean visit = localVisitor.visit(projectName, rootPath, fileStore,
					selectedSources,sourcesToProcess);
			if (fileStore.fetchInfo().isDirectory() && visit) {
				if (!accept(projectName, fileStore.toURI(), selectedSources,sourcesToProcess,
						localVisitor)) {
					return false;
				}
			}
		}
		return true;
	}

	
	public int getProcessID() {
		return fPid;
	}
	
	public IQConnDescriptor getQconnDescriptor(){
		return fQconnSocket.getQConnDescriptor();
	}

	int getSignal(){return fSignal;}
	
	public String toString() {
		StringBuffer buffer = new StringBuffer("[CollectionSession]\n") ;
		buffer.append("\tTarget: "); buffer.append(getQconnDescriptor()); buffer.append("\n");
		buffer.append("\tPID: "); buffer.append(getProcessID()); buffer.append("\n");
		buffer.append("\tState: STATE_");
		// Maps state numbers to their names; values without a name, such as 3, print nothing after
		// STATE_.
		switch(getState()) {
			case 0: buffer.append("STOPPED"); break;
			case 1: buffer.append("STARTING"); break;
			case 2: buffer.append("ATTACHING"); break;
			case 4: buffer.append("IDLE"); break;
			case 5: buffer.append("DISCONNECTED"); break;
			case 6: buffer.append("STOPPING"); break;
			case 7: buffer.append("SCANNING"); break;
			case 8: buffer.append("PAUSED"); break;
			default: break;
		}
		if( !getStatus().isOK() ) {
			buffer.append(" - HAS ERROR");
		}
		buffer.append("\n");
		return buffer.toString();
	}

	/**
	 * The cast requires the session manager to return a CoverageLocator47 for this session.
	 */
	protected CoverageLocator47 getCoverageLocator() throws CoreException{
		return (CoverageLocator47) SessionManager.getDefault().getLocator(fSession);
	}
	
	/**
	 * Waits for the watcher thread, which ends after all collection jobs have. If start never ran,
	 * the thread was never started and join returns at once.
	 */
	public void waitUntilFinish() throws InterruptedException {
		fCollectionThread.join();
	}
}
