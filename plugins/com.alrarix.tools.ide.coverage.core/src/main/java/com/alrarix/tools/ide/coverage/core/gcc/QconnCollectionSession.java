/*
 * Collects gcc code coverage counts from a process running on a remote target over a qconn
 * profiler connection, and merges them into a local coverage session. The constructor binds the
 * profiler to the process, sets capability bits, prepares a Cygwin path converter on Windows hosts
 * and registers a new session. start(monitor) walks each selected project with GCCLocalVisitor and
 * turns the per-project source strings in fSelectedObjects into lists of coverage-file Pairs;
 * start() then launches the collector thread. That thread polls the target in batches, maps each
 * block to local coverage info in processBlocks and reports state changes to listeners. setPaused,
 * terminate and waitUntilFinish coordinate with the thread through this object's monitor and
 * interrupt flag.
 */
package com.alrarix.tools.ide.coverage.core.gcc;

import com.alrarix.tools.ide.coverage.core.CoverageCollectionEvent;
import com.alrarix.tools.ide.coverage.core.CoverageCorePlugin;
import com.alrarix.tools.ide.coverage.core.ICoverageCollectionListener;
import com.alrarix.tools.ide.coverage.core.ICoverageCollectionSession;
import com.alrarix.tools.ide.coverage.core.model.ICoverageSession;
import com.alrarix.tools.ide.coverage.internal.core.gcc.BBInfo;
import com.alrarix.tools.ide.coverage.internal.core.gcc.CoverageLocator295;
import com.alrarix.tools.ide.coverage.internal.core.gcc.CoverageSession;
import com.alrarix.tools.ide.coverage.internal.core.gcc.DAInfo;
import com.alrarix.tools.ide.coverage.internal.core.gcc.LocalDAInfo;
import com.alrarix.tools.ide.coverage.internal.core.gcc.SessionManager;
import com.alrarix.tools.ide.qde.core.QdeCorePlugin;
import com.alrarix.tools.ide.qde.debug.core.IQNXProcess;
import com.alrarix.tools.utils.ListenerList;
import com.alrarix.tools.utils.elements.Pair;
import com.alrarix.tools.utils.target.IQConnDescriptor;
import com.alrarix.tools.ide.utils.target.TargetServiceLaunch;
import com.alrarix.tools.utils.target.TargetServiceProfiler;

import java.io.EOFException;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.cdt.utils.CygPath;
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
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.debug.core.DebugPlugin;

/**
 * run() is the body of fCollectorThread, so everything it touches (fProfiler, cygPath,
 * coverageLocator, fSelectedObjects) is used from that thread once start() has been called.
 */
public class QconnCollectionSession implements Runnable, ICoverageCollectionSession {
    /**
     * The low four bits of fState hold the state number; setState replaces only those bits and
     * getState reads only them.
     */
    protected static final int STATE_MASK = 0xf;
    protected final TargetServiceProfiler fProfiler;
    protected CoverageSession fSession;
    /**
     * Set once in the constructor; it decides whether the GCC3 capability bit is requested, and
     * whether GCCLocalVisitor requires a .o file beside each .bb file instead of requiring the
     * source to share the .bb file's directory.
     */
    protected final boolean fIsGCC3Session;

    private final int fPid; //the process to collect coverage for

    private final IQNXProcess fProcess;

    /**
     * There is one thread per session; because a Thread can be started only once, a session can
     * collect only once.
     */
    private final Thread fCollectorThread = new Thread(this, "Remote Coverage Collector"); //$NON-NLS-1$
    /**
     * When true, the first failed coverage-info lookup in processBlocks terminates the session and
     * rethrows; when false, that block is skipped and collection continues.
     */
    protected boolean bStopOnError = true;
    protected CoverageLocator295 coverageLocator;
    /**
     * Null on non-Windows hosts, when the converter could not be created, or after it has failed
     * once; in those cases target paths are used exactly as reported.
     */
    protected CygPath cygPath;
    protected IStatus fStatus = Status.OK_STATUS;
    /**
     * Set only in terminate(); the collector loop checks it between steps to stop, and start()
     * checks it to refuse a restart.
     */
    protected boolean bTerminated;
    protected ListenerList listeners = new ListenerList(1);
    protected IPath[] fProjectRoots = new IPath[0];
    private int fState;
    /**
     * Held in milliseconds but set and read in seconds through setScanDelay and getScanDelay.
     */
    private int fScanDelay = 5000; // in ms
    /**
     * While true, the collector skips scanning and only waits, and getState reports 8 whatever
     * fState holds.
     */
    private boolean bPaused;
    
    /**
     * Until start(monitor) finishes, the values are '|'-separated source strings; afterwards they
     * are Lists of Pairs whose first element is an IPath, which is the form getSource and
     * isFileRequested cast to.
     */
    Map fSelectedObjects;   // mapping of project name->selected file list
    

    /**
     * Resolves each block's file name to a local path, looks up its coverage info and merges the
     * block's counts, returning true if any merge changed the session. The loop stops early when
     * the thread is interrupted, and Thread.interrupted clears the flag as it checks it.
     */
    private boolean processBlocks(TargetServiceProfiler.BasicBlock[] basicBlocks)
            throws CoreException {
        boolean bDebug = false;

        boolean sessionChanged = false;
        if (CoverageCorePlugin.getDefault().isDebugging()) {
            bDebug = true;
        }

        for (int i = 0; i < basicBlocks.length
                && !Thread.interrupted(); i++) {
            IPath path = new Path(basicBlocks[i].filename);
            IPath[] candidates;
            if (!path.isEmpty()) {
                // A bare name with no directory is matched by last segment against the selected
                // coverage files; for example, a.da matches a selected /p/src/a.da.
                if (path.segmentCount() == 1 && (!path.isAbsolute())) {
                    //got a object filename only, I can't do much here
                    candidates = getSource(basicBlocks[i].filename);
                // Zero candidates means no selected file has this name, so the block is outside
                // the collection set.
                if (candidates.length== 0)
                    continue;   // ignore obj's not in collection set
                // Because zero candidates were skipped above, the path is replaced only when
                // exactly one selected file matches; two or more matches keep the bare name.
                if (candidates.length<=1)
                    path = candidates[0];   // ambiguous names are left as they are
                }
            } else {
                // without a filename we cannot tell if the blockis interesting
            	if (!isFileRequested(path))
            		continue;
            }
            // On Windows, target paths are converted through CygPath; on an IOException the
            // converter is disposed and dropped, so later blocks keep their paths unchanged.
            if (cygPath != null) {
                try {

                    path = new Path(cygPath.getFileName(path.toString()));
                } catch (IOException e) {
                    CoverageCorePlugin.log(e);
                    cygPath.dispose();
                    cygPath = null;
                }
            }
            if (bDebug)
                System.out.println("daPath: " + path);
            LocalDAInfo dainfo;
            // An empty path has nothing to look up, so such a block ends here without touching the
            // session.
            if (!path.isEmpty()) {
                try {
                    dainfo = coverageLocator
                            .getCoverageInfo(path);

                } catch (CoreException e) {
                    CoverageCorePlugin.log(e);
                    setStatus(e.getStatus());
                    // Terminating before the rethrow moves the state to 6, and the exception then
                    // reaches the catch in run, which ends the collector loop.
                    if (bStopOnError) {
                        terminate();
                        throw e;
                    }
                    dainfo = null;
                }
                if (dainfo != null) {
                    // update is evaluated first, so a block's counts are merged even after
                    // sessionChanged is already true.
                    sessionChanged = dainfo.update(basicBlocks[i].counts)
                            || sessionChanged;
                }
                if (bDebug) {
                    if (dainfo == null) {
                        System.out.println("daInfo not found: "
                                + path.toOSString());
                    } else {
                        System.out.println("daInfo: " + path.toOSString());
                    }
                }
            }
        }
        return sessionChanged;
    }

    /**
     * Collection from a qconn connection
     *@param selectedObjects mapping of project name to the selected sources
     * 
     */
    public QconnCollectionSession(URI mainProjectRootLocation, String name,
            IQNXProcess process, boolean isGCC3Session, Map selectedObjects) throws CoreException {
        fSelectedObjects = selectedObjects;
        TargetServiceLaunch launch = process.getTargetLaunch();
        int caps = 0;
        try {
            // The profiler is tied to the launch's qconn socket and pid, and bit 0x40000 is added
            // to the capabilities the target reports.
            fProfiler = new TargetServiceProfiler(launch.getQConnSocket());
            fProfiler.selectProcess(launch.getPid());
            caps = fProfiler.getCapabilites();
            fProfiler
                    .setCapabilities(caps | 0x40000);

        } catch (IOException e) {
            throw new CoreException(new Status(IStatus.ERROR,
                    CoverageCorePlugin.getUniqueIdentifier(), 0,
                    "Coverage Service Error: " + e.toString(), e));
        }
        //try to set gcc3 capabilities
        try {
            fIsGCC3Session = isGCC3Session;
            if (fIsGCC3Session) {
                // The GCC3 bit is OR'd onto the capabilities read earlier. If this call fails, the
                // profiler is disposed before the throw because the session will not be built.
                fProfiler
                        .setCapabilities(caps | 0x10000);
            }
        } catch (IOException e) {
            fProfiler.dispose();
            throw new CoreException(new Status(IStatus.ERROR,
                    CoverageCorePlugin.getUniqueIdentifier(), 0,
                    "Target does not support GCC3 Coverage metrics collection, please update qconn.",
                    e));
        }
        // The target's CPU property chooses the binutil that CygPath wraps, and it is also stored
        // in the new session.
        String cpuArch = launch.getQConnSocket().getProperties().getProperty(
                "CPU");
        if (Platform.getOS().equals(Platform.OS_WIN32)) {
            try {
                cygPath = new CygPath(QdeCorePlugin.getDefault()
                        .getBinUtilResolver().resolveUtilFullPath(cpuArch,
                                4,
                                "ver_default"));

            } catch (IOException e) {
                cygPath = null;
                CoverageCorePlugin.log(e);
            }
        } else {
            cygPath = null;
        }
        fPid = launch.getPid();
        fProcess = process;
        // The session sits in state 3 until the collector thread begins its first pass.
        setState(3);
        fSession = new CoverageSession("com.alrarix.tools.ide.coverage.core.gcc.295",
                com.alrarix.tools.ide.coverage.internal.core.gcc.SessionManager
                        .getDefault().getNewSessionID(), System
                        .currentTimeMillis(), name, cpuArch);
        // The session's data directory is <main project root>/.gcc_coverage_data/<session ID>;
        // GCCLocalVisitor does not descend into directories with that name.
        URI sessionRootDir = URIUtil.toURI(URIUtil.toPath(
                mainProjectRootLocation).append(".gcc_coverage_data").append(//$NON-NLS-1$
                        fSession.getID()));
        com.alrarix.tools.ide.coverage.internal.core.gcc.SessionManager
                .getDefault().registerCollectionSession(sessionRootDir, this);
    }
    
    /**
     * Scans every project's list for selected paths whose last segment equals name. The first
     * match becomes a one-element array and a second match starts a list holding both. The result
     * is never null: processBlocks reads length 0 as unknown, 1 as unique and more as ambiguous.
     * This requires the list form that start(monitor) builds.
     */
    private IPath []getSource(String name)
    {
    	List lCandidates = null;
    	IPath [] aCandidates = null;
    	
    	Iterator i = fSelectedObjects.keySet().iterator();
    	while (i.hasNext()) {
    		String projectname = (String)i.next();
    		List sources = (List)fSelectedObjects.get(projectname);
            Iterator j = sources.iterator();
            while (j.hasNext()) {
            	IPath candidate = (IPath)(((Pair)j.next()).getFirst());
            	if (candidate.lastSegment().equals(name)) {
            		if (aCandidates==null) {
            			aCandidates = new IPath[] {candidate};
            			continue;
            		}
            		if (lCandidates==null) {
            			lCandidates = new ArrayList(2);
            			lCandidates.add(aCandidates[0]);
                		lCandidates.add(candidate);
            		}
            	}
            }
    	}
    	if (lCandidates!=null)
    		aCandidates = (IPath[]) lCandidates.toArray(new IPath[lCandidates.size()]);
    	if (aCandidates==null)
    		aCandidates = new IPath[0];
    	return aCandidates;
    }
    
    /**
     * Compares by exact IPath equality with the first element of each Pair in every project's
     * list, and returns true at the first hit.
     */
    private boolean isFileRequested(IPath path) {
    	Iterator i = fSelectedObjects.keySet().iterator();
    	while (i.hasNext()) {
    		String projectname = (String)i.next();
    		List sources = (List)fSelectedObjects.get(projectname);
            Iterator j = sources.iterator();
            while (j.hasNext()) {
            	IPath candidate = (IPath)(((Pair)j.next()).getFirst());
            	if (candidate.equals(path)) {
            		return true;
            	}
            }
    		
    	}
    	return false;
    }

    public ICoverageSession getCoverageSession() {
        return fSession;
    }

    public void addProjectRoot(IProject project) throws CoreException {
        fSession.addProjectToSession(project.getLocation(), true);
    }

    //for debugging timing
    protected static class CoverageTiming {
        long stime;
        long etime;
        long rtime;
        long totalq = 0, totall = 0, scount = 0;

        public void startIteration() {
            scount++;

        }

        public void startRemote() {
            stime = System.currentTimeMillis();
        }

        public void stopRemote() {
            rtime = System.currentTimeMillis();
        }

        public void stopTiming() {
            etime = System.currentTimeMillis();
        }

        public void endInteration() {
            totall = etime - rtime + totall;
            totalq = rtime - stime + totalq;
        }

        /**
         * The averages divide by scount, which is at least 1 here because startIteration runs at
         * the top of every inner pass before this output is reached.
         */
        public void outputResults() {
            System.out.println("-------------------------");
            System.out.print("Avg remote time: " + new Long(totalq / scount).toString()
                    + "ms\n" + "Avg local time: "
                    + new Long(totall / scount).toString() + "ms\n");
            System.out.print("Total remote time: " + new Long(totalq).toString()
                    + "ms\n" + "Total local time: "
                    + new Long(totall).toString() + "ms\n");
        }
    }
    
    /**
     * Unless paused, each outer iteration runs one scan pass and then waits for the scan delay, or
     * 250 ms while attaching. A CoreException during a pass records its status and leaves the
     * loop. The finally block always terminates the session, sets state 0, fires an event, wakes
     * waiters and disposes the profiler.
     */
    public void run() {
        try {
            // Cursor into the target's block list: each request resumes from this key, and 0 means
            // the beginning.
            int startKey = 0; //next index we going to scan

            boolean sessionChanged = false;
            int tries = 0; // keep track of how many time we called get block

            int waitTimeout;
            // Becomes true the first time the target reports flag 4. After that, the inner loop
            // continues until a batch leaves startKey at 0, and then the session ends.
            boolean lastScan = false;
            CoverageTiming timing = null;

            while (true) {
                if (bTerminated)
                    break;

                waitTimeout = fScanDelay;
                if (!bPaused) {
                    try {
                        if (CoverageCorePlugin.getDefault().isDebugging()) {
                            timing = new CoverageTiming();
                        }
                        // Each pass announces state 7 before the first request.
                        setState(7);
                        fireEvent(new CoverageCollectionEvent(this,
                                1));

                        while (true) {
                            TargetServiceProfiler.BasicBlock[] basicBlock;
                            if (timing != null) {
                                timing.startIteration();
                                timing.startRemote();
                            }

                            //start scanning ...
                            basicBlock = null;
                            try {
                                basicBlock = fProfiler.getBasicBlock(startKey,
                                        50); // try 50 blocks per pass
                            } catch (IOException e) {
                                // An EOFException means the connection closed; the return goes
                                // straight to finally, which stops the session without setting an
                                // error status.
                                if (e instanceof EOFException)
                                    return; // connection closed, stop collecting
                                else // rethrow all other io exceptions
                                    throw new CoreException(new Status(
                                            IStatus.ERROR,
                                            CoverageCorePlugin
                                                    .getUniqueIdentifier(), 0, e
                                                    .getLocalizedMessage(), e));
                            }
                            if (timing != null)
                                timing.stopRemote();

                            // If terminate interrupted the thread during the remote call, the
                            // fetched batch is discarded; the check also clears the flag.
                            if (Thread.interrupted())
                                break; // break out from the loop
                            if (basicBlock.length > 0) {
                                sessionChanged = processBlocks(basicBlock)
                                        || sessionChanged;
                            }
                            if (timing != null)
                                timing.stopTiming();
                            // The cursor advances to the last block's nextKey; for example, a
                            // batch ending with nextKey 120 makes the next request start at 120.
                            // An empty batch resets the cursor to 0.
                            if (basicBlock.length > 0) {
                                startKey = basicBlock[basicBlock.length - 1].nextKey;
                            } else {
                                startKey = 0;
                            }
                            int profilerFlags = fProfiler.getLastFlags();

                            // With 0x10 set, a target lacking 0x400 after more than one attach try
                            // is rejected as unsupported. Otherwise a session still in state 2
                            // returns to state 3.
                            if ((profilerFlags & 0x10) == 0x10) {
                                if (((profilerFlags & 0x400) != 0x400)
                                        && tries > 1) {
                                    throw new CoreException(
                                            new Status(
                                                    IStatus.ERROR,
                                                    CoverageCorePlugin
                                                            .getUniqueIdentifier(),
                                                    -1,
                                                    "Target does not support remote code coverage analysis.",
                                                    null));
                                }
                                if (((profilerFlags & 0x10) == 0x10)
                                        && getState() == 2) {
                                    setState(3);
                                    fireEvent(new CoverageCollectionEvent(this,
                                            1));
                                }
                            } else if ((profilerFlags & 4) != 4) {
                                tries++;
                                if (fProcess.isTerminated()) {
                                    throw new CoreException(
                                            new Status(
                                                    IStatus.ERROR,
                                                    CoverageCorePlugin
                                                            .getUniqueIdentifier(),
                                                    -1,
                                                    "Process terminated before connecting to qconn.",
                                                    null));
                                }
                                setState(2);
                                fireEvent(new CoverageCollectionEvent(this,
                                        1));
                                waitTimeout = 250;
                            } else if (!lastScan) {
                                startKey = 0;
                                lastScan = true;
                            } else if (startKey == 0) {
                                terminate();
                                return;
                            }
                            if (timing != null)
                                timing.endInteration();
                            // Without lastScan, a pass ends when the cursor wraps to 0. Once
                            // lastScan is set, only termination, an interrupt or the end of the
                            // final sweep leaves the loop.
                            if (!(lastScan || startKey != 0))
                                break;
                            if (bTerminated)
                                break;
                            if (Thread.interrupted())
                                break;

                        } //while inner loop          

                        //output timing information
                        if (timing != null)
                            timing.outputResults();
                        // Event 2 is fired at most once per pass, and only if some block changed
                        // counts.
                        if (sessionChanged) {
                            sessionChanged = false;
                            fireEvent(new CoverageCollectionEvent(this,
                                    2));
                        }
                        // State 2 is left in place so that the next pass can still see it in the
                        // 0x10 check; any other state becomes 4 at the end of the pass.
                        if (getState() != 2) {
                            setState(4);
                            fireEvent(new CoverageCollectionEvent(this,
                                    1));
                        }
                    } catch (CoreException e) {
                        //log exception 
                        setStatus(e.getStatus());
                        CoverageCorePlugin.log(e);
                        break; // do not bother to restart scanning
                    }
                } //if not paused

                if (bTerminated)
                    break; //outer loop beak
                // wait releases the monitor, so the synchronized setPaused and terminate can run;
                // an InterruptedException is ignored because the loop rechecks bTerminated right
                // after.
                synchronized (this) {
                    try {
                        //wait for the scan interval; resuming from pause
                        //or terminating wakes the thread up early
                        wait(waitTimeout);
                    } catch (InterruptedException e) {
                    }
                }
            } //while not terminated
        } catch (Exception e) {
            // Any other exception, runtime ones included, is logged and recorded as an internal
            // error before finally runs.
            CoverageCorePlugin.log(e);
            setStatus(new Status(IStatus.ERROR,
                    CoverageCorePlugin.getUniqueIdentifier(), -1,
                    "Internal Error", e));
        } finally {
            // Holding the monitor lets notifyAll wake threads waiting on this object. terminate
            // re-enters the lock, and called from this thread it does not interrupt itself.
            synchronized (this) {
                //we are done.
                terminate();
                setState(0);
                fireEvent(new CoverageCollectionEvent(this,
                        1));
                notifyAll(); //signal the monitor             
                fProfiler.dispose();
            }
        }
    }

    /**
     * @param monitor
     * @throws CoreException
     */
    public void start(IProgressMonitor monitor) throws CoreException {
        // For each project, turns the '|'-separated selection into URIs, walks the project root
        // with a GCCLocalVisitor on 100 ticks of the monitor and stores the resulting Pairs. It
        // then swaps in the new map and starts the collector. A CoreException is stored in fStatus
        // rather than thrown.
        IProgressMonitor subMon = null;
        try {
    		int index = 0;
    		Map selectedObjects = new HashMap();      
        	Iterator i = fSelectedObjects.keySet().iterator();    
        	while (i.hasNext()) {
        		subMon = new SubProgressMonitor(monitor, 100, 4);
        		String projectName = (String)i.next();
                URI [] selectedSources = null;
        		String selectedInProject = (String)fSelectedObjects.get(projectName);
        		// A null or blank selection leaves selectedSources null, so the visitor keeps
        		// every matching coverage file; "a.c|b.c" would yield two URIs.
        		if (selectedInProject !=null && selectedInProject.trim().length()>0) {
        		    String[] ss =((String)fSelectedObjects.get(projectName)).split("\\|");
                    selectedSources = new URI[ss.length];
                    for (int j = 0; j < selectedSources.length; j++)
                    	selectedSources[j] = URIUtil.toURI(ss[j]);
        		}
        		
                subMon.beginTask("Project: "+projectName+" ", GCCLocalVisitor.TOTAL_WORK);
                
    	        List sourcesToProcess = new ArrayList(5);

                accept(projectName, fSession.getProjectRoot(projectName), selectedSources,
                		sourcesToProcess, new GCCLocalVisitor(subMon));

                selectedObjects.put(projectName, sourcesToProcess);
                subMon.done();
                index++;
        	}
        	
        	// The swap happens only after every project has been walked, so the collector thread
        	// never sees a map that mixes strings and lists.
        	fSelectedObjects = selectedObjects;
            start();
        } catch (CoreException e) {
            fStatus = e.getStatus();
        } finally {
        	if (subMon != null)
        		subMon.done();
        	monitor.done();
        }
    }

    public void start() throws CoreException {

        // The locator is fetched once, on first start. A terminated session is refused with code
        // -101, and an event is fired before the thread begins. A second successful call would
        // fail in Thread.start with IllegalThreadStateException.
        if (coverageLocator == null) {
            coverageLocator = (CoverageLocator295) com.alrarix.tools.ide.coverage.internal.core.gcc.SessionManager
                    .getDefault().getLocator(fSession);
        }
        if (bTerminated) {
            throw new CoreException(new Status(IStatus.ERROR,
                    CoverageCorePlugin.getUniqueIdentifier(), -101,
                    "Session cannot be restarted", null));
        }
        fireEvent(new CoverageCollectionEvent(this,
                1));

        fCollectorThread.start();
    }

    /*
     * Collects the coverage files of a project while walking its directories.
     */
    class GCCLocalVisitor {

	    /**
	     * The number of ticks start(monitor) gives beginTask for each project.
	     */
	    public static final int TOTAL_WORK = 100;


        // need a rough estimate of the number of files for the progress monitor.
        // 2nd halfWay is the number of times to increment nextProgress
        private int halfWay = TOTAL_WORK/2;
        
        //how much of the original file scan to skip
        private int currentIncrement = 4;
        
        /**
         * Counts down once per visited entry; when it reaches 0, one tick is reported.
         */
        private int nextProgress = currentIncrement;

        private int worked = 0;

        final IProgressMonitor monitor;

	    /**
         * @param monitor
         */
        public GCCLocalVisitor(IProgressMonitor monitor) {
	        this.monitor = monitor;
        }
        
        private int fNumFiles = 0;
        
        /**
         * @return whether the children of the store should be visited
         * @throws CoreException
         */
        public boolean visit(String projectName, IPath rootPath, IFileStore store, URI [] selectedSources, List sourcesToProcess) throws CoreException {
        	if (monitor.isCanceled())
        		throw new OperationCanceledException();
        	// The return value tells accept whether to descend: true for ordinary entries and
        	// false for directories named .gcc_coverage_data. A .bb file also returns true, but it
        	// is not a directory, so nothing is descended.
        	boolean accept = false;
        	try {
	            URI localFile = store.toURI();
	            IPath path = URIUtil.toPath(localFile);
	            
	            // In GCC3 mode a .bb file counts only if its .o sibling exists; for example, x.bb
	            // needs x.o.
	            if (BBInfo.isBBFile(path)) {
	                monitor.subTask(store.toURI().toString());
	                accept = true;
	                if (fIsGCC3Session) {
	                    IPath objectPath = path.removeFileExtension().addFileExtension("o");
	                    if (!objectPath.toFile().exists())
	                        return accept;
	                }
	                
	                
	                //just test to see if we get a da info path
	                //we are not sure about if it the matching target path yet
	                CoverageLocator295 locator = (CoverageLocator295) SessionManager.getDefault().getLocator(
	                        getCoverageSession());
	                
	                IPath srcPath = BBInfo.getSourceFileLocation(store);
	                //in gcc3, we will have path of a source file
	                if (!fIsGCC3Session && !srcPath.removeLastSegments(1).equals(path.removeLastSegments(1))) {
	                        return accept;
	                }
	                else { // only allow user selected sources
	                	// With a selection present, the source's URI must equal one of the
	                	// selected URIs.
	                	if (selectedSources != null) {
	                		URI srcURI = URIUtil.toURI(srcPath);
	                		boolean selected = false;
	                		for (int i = 0; i < selectedSources.length; i++) {
	                			if (URIUtil.equals(srcURI, selectedSources[i])) {
	                				selected = true;
	                				break;
	                			}
	                		}
	                		if (!selected)
	                			return accept;  // continue
	  	    		}	
	                }
	            	
	                // The coverage info's path, with its extension changed to .da, is recorded as
	                // a Pair of path and URI; getSource and isFileRequested match against this
	                // path.
	                DAInfo destInfo = locator.getCoverageInfo(path, projectName);
	                
	                IPath destPath = destInfo.getDAInfoPath().removeFileExtension().addFileExtension("da");
	                sourcesToProcess.add(new Pair(destPath, URIUtil.toURI(destPath)));
                    fNumFiles++;
	                return accept;
	            } else if (!store.fetchInfo().isDirectory() || !(store.getName().equals(".gcc_coverage_data"))) {                    //$NON-NLS-1$
		            return true;
	            }
        	} finally {
        		// Progress slows as the walk grows, because the file count is unknown. One tick is
        		// reported every 4 entries until 50 ticks, then every 8 until 75, then every 16
        		// until 87, halving the remaining distance each time.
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

    };
    
    /**
     * Walks the children of uri depth-first, visiting each one and descending into directories
     * when visit returns true. It returns false only if a nested call does. Cancellation surfaces
     * as OperationCanceledException thrown from visit.
     */
    private boolean accept(String projectName, URI uri, URI [] selected, List sourcesToProcess, GCCLocalVisitor localVisitor) throws CoreException {

	    IPath rootPath = URIUtil.toPath(uri);
	    IFileStore store = EFS.getStore(uri);
	    IFileStore[] children = store.childStores(EFS.NONE, null);
	    for (int i = 0; i < children.length; i++) { 
	    	IFileStore fileStore = children[i];
	        boolean visit = localVisitor.visit(projectName, rootPath, fileStore, selected, sourcesToProcess);

            if (fileStore.fetchInfo().isDirectory() 				
		            && visit) {
			    if (!accept(projectName, fileStore.toURI(), selected, sourcesToProcess, localVisitor)) {
		            return false;
			    }
            }
	    }
        return true;
    }

    public synchronized void setPaused(boolean paused) {
        // A terminated session ignores this call. Resuming sets state 1, fires an event and calls
        // notify, which wakes the collector from its wait so scanning restarts without waiting out
        // the delay. Pausing only fires an event; the current pass finishes and later iterations
        // skip scanning.
        if (!bTerminated) {
            bPaused = paused;
            if (!bPaused) {
                setState(1);
                fireEvent(new CoverageCollectionEvent(this,
                        1));
                notify();
            }
            else fireEvent(new CoverageCollectionEvent(this,
                    1));
        }

    }

    public synchronized void terminate() {
        // Repeated calls do nothing. The interrupt wakes the collector from its wait and trips the
        // interrupt checks in run and processBlocks, ending the current pass early.
        if (!bTerminated) {
            bTerminated = true;
            setState(6);
            fireEvent(new CoverageCollectionEvent(this,
                    1));
            if (Thread.currentThread() != fCollectorThread)
                fCollectorThread.interrupt();
        }
    }

    protected void fireEvent(final CoverageCollectionEvent coverageEvent) {
        // Events are queued through asyncExec rather than delivered directly, so this method does
        // not wait for listeners, and the listener list is read when the runnable runs. By then
        // getState may already report a later state.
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

    public int getProcessID() {
        return fPid;
    }

    public IQConnDescriptor getQconnDescriptor() {
        // Reads the descriptor through the profiler's socket, so it works only while fProfiler
        // exists.
        return fProfiler.getQConnSocket().getQConnDescriptor();
    }

    public void addCollectionListener(ICoverageCollectionListener listener) {
        listeners.add(listener);

    }

    public void removeCollectionListener(ICoverageCollectionListener listener) {
        listeners.remove(listener);
    }

    /**
     * Set the time interval between remote probe. interval must be larger than zero.
     * @param interval
     */
    public void setScanDelay(int interval) {
        // For example, 3 is stored as 3000 ms; zero or negative values are ignored and the
        // previous delay is kept.
        if (interval > 0) //interval must be larger than zero
            fScanDelay = interval * 1000;
    }

    public int getScanDelay() {
        return fScanDelay / 1000;
    } //in seconds

    protected void setState(int state) {
        // Only the low bits change; for example, fState 0x23 followed by setState(7) gives 0x27.
        fState = (fState & ~STATE_MASK) | state;
    }

    protected void setStatus(IStatus s) {
        fStatus = s;
    }

    public int getState() {
        // Pausing takes precedence over the stored state, so a paused session always reports 8.
        if (bPaused)
            return 8;
        return fState & STATE_MASK;
    }

    public IStatus getStatus() {
        return fStatus;
    }

    @Override
    public String toString() {
        StringBuffer result = new StringBuffer("[CollectionSession]\n"); //$NON-NLS-1$
        result.append("\tTarget: "); //$NON-NLS-1$ 
        result.append(getQconnDescriptor());
        result.append("\n"); //$NON-NLS-1$
        result.append("\tPID: "); //$NON-NLS-1$
        result.append(getProcessID());
        result.append("\n"); //$NON-NLS-1$
        result.append("\tState: STATE_"); //$NON-NLS-1$
        // A state without a case here, such as 3, prints the STATE_ prefix with no name after it.
        switch (getState()) {
        case 6:
            result.append("STOPPING"); //$NON-NLS-1$ 
            break;
        case 0:
            result.append("STOPPED"); //$NON-NLS-1$           
            break;
        case 7:
            result.append("SCANNING"); //$NON-NLS-1$                       
            break;
        case 5:
            result.append("DISCONNECTED"); //$NON-NLS-1$
            break;
        case 1:
            result.append("STARTING"); //$NON-NLS-1$ 
            break;
        case 4:
            result.append("IDLE"); //$NON-NLS-1$
            break;
        case 8:
            result.append("PAUSED"); //$NON-NLS-1$
            break;
        case 2:
            result.append("ATTACHING"); //$NON-NLS-1$
            break;
        }
        // A non-OK status from any earlier failure is flagged, even if the session has since
        // stopped.
        if (!getStatus().isOK()) {
            result.append(" - HAS ERROR"); //$NON-NLS-1$ 
        }
        result.append("\n"); //$NON-NLS-1$
        return result.toString();
    }

    /**
     * @throws InterruptedException
     */
    public void waitUntilFinish() throws InterruptedException {
        // Blocks until run returns, which happens after its finally block has disposed the
        // profiler; if the thread was never started, join returns at once.
        fCollectorThread.join();

    }
}
