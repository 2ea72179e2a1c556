/*
 * Pulls gcov basic-block execution counts from a running target process over a qconn profiler
 * connection and merges them into a local coverage session. The constructor attaches a
 * TargetServiceProfiler to the process and sets capability bits. start() resolves the
 * CoverageLocator and launches the collector thread, which runs run(). That thread fetches blocks
 * in batches of 50, applies each non-empty batch inside a workspace runnable, then waits for the
 * scan delay or until setPaused or terminate wakes it. The state bits in fState and the flags
 * bTerminated and bPaused are shared between the collector thread and callers, and state changes
 * are reported to listeners asynchronously through fireEvent.
 */
package com.alrarix.tools.ide.coverage.internal.core.gcc;

import com.alrarix.tools.ide.coverage.core.CoverageCollectionEvent;
import com.alrarix.tools.ide.coverage.core.CoverageCorePlugin;
import com.alrarix.tools.ide.coverage.core.ICoverageCollectionHistory;
import com.alrarix.tools.ide.coverage.core.ICoverageCollectionListener;
import com.alrarix.tools.ide.coverage.core.ICoverageCollectionSession;
import com.alrarix.tools.ide.coverage.core.model.ICoverageSession;
import com.alrarix.tools.ide.qde.debug.core.IQNXProcess;
import com.alrarix.tools.utils.ListenerList;
import com.alrarix.tools.utils.target.IQConnDescriptor;
import com.alrarix.tools.utils.target.TargetServiceLaunch;
import com.alrarix.tools.utils.target.TargetServiceProfiler;
import com.alrarix.tools.utils.target.TargetServiceProfiler.BasicBlock;

import java.io.EOFException;
import java.io.IOException;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;

/**
 * A Code Coverage collection session is the connection to a live
 * running application. 
 */
public class QconnCollectionSession implements Runnable, ICoverageCollectionSession {
	/**
	 * Only these low bits of fState hold the state; setState replaces them and keeps any higher
	 * bits, and getState masks them back out.
	 */
	protected static final int STATE_MASK	=	0xF;	//bits 1 to 4
	
	/**
	 * Error flag.
	 * <p>By default the scanner stops on the first error.
	 */
	protected boolean bStopOnError = true;
	
	/**
	 * Reference to a CoverageLocator required for mapping GCOV path to file data.
	 */
	protected CoverageLocator coverageLocator;
	
	/**
     * Time stamp of the process run target.
     */
    protected long fVerifyTimeStamp;
	
	/**
	 * Last error recorded by setError; nothing in this class clears it, so hasError stays true
	 * once it is set.
	 */
	protected CoreException			fError;
	/**
	 * Set only by terminate and never cleared, so a terminated session cannot be restarted (start
	 * throws) and the collector loop exits at its next check.
	 */
	protected boolean				bTerminated;
	protected final TargetServiceProfiler fProfiler;
	protected final CoverageSession	fSession;
	/**
	 * Fixed at construction; when true the profiler was also asked for the 0x10000 capability bit.
	 */
	protected final boolean fIsGCC3Session;

	protected ListenerList			listeners = new ListenerList(1);
	
	private final int				fPid;				//Process PID
	private final ILaunch     		fLaunch;
	private final IQNXProcess     	fProcess;
	private int						fState;
	/**
	 * Pause between scan passes in milliseconds, while setScanDelay and getScanDelay work in whole
	 * seconds.
	 */
	private int						fScanDelay = 5000;
	/**
	 * While true the collector thread skips scanning and only waits, and getState reports
	 * STATE_PAUSED whatever fState holds.
	 */
	private boolean					bPaused;
	
	/**
	 * Main collector thread.
	 */
	private Thread	collectorThread = new Thread(this,"Remote Coverage Collector");


	/**
	 * Applies a batch of basic block counts to the local coverage data.
	 */
	private class CoverageUpdateRunnable implements IWorkspaceRunnable {
		BasicBlock[] basicBlock;
		/**
		 * Sticky: once any counts-only update reports a change it stays true, and address-based
		 * updates never set it.
		 */
		boolean 			sessionChanged;
		public CoverageUpdateRunnable(BasicBlock basicBlock[]) {
			sessionChanged = false;
			this.basicBlock=basicBlock;
		}
		/**
		 * Resolves each block's .gcda path to a local file, looks up its LocalDAInfo through the
		 * coverage locator and merges the block's counts into it, stopping early if the thread is
		 * interrupted (Thread.interrupted also clears that flag).
		 */
		public void run(IProgressMonitor monitor) throws CoreException {
			boolean bDebug = false;
			
			if (CoverageCorePlugin.getDefault().isDebugging()) {
				bDebug = true;
			}

			for (int i=0;i<basicBlock.length && !Thread.interrupted();i++) {
				IPath daPath = new Path(basicBlock[i].filename);				

				if (!basicBlock[i].filename.equals(""))	{
					// A bare file name is resolved against the folder of the launched program:
					// with program "bin/prog" in the configured project, "prog.gcda" becomes that
					// project's bin folder location plus prog.gcda.
					if (daPath.segmentCount() == 1)	{
						//we only have the program.gcda file
						//guess through directory
						ILaunchConfiguration configuration = fLaunch.getLaunchConfiguration();
						String projectName = 
							configuration.getAttribute("org.eclipse.cdt.launch.PROJECT_ATTR", "");
						String programName =
							configuration.getAttribute("org.eclipse.cdt.launch.PROGRAM_NAME", "");
						IProject prj = 
							(IProject)ResourcesPlugin.getWorkspace().getRoot().findMember(projectName);
						// Requires the project and program named in the launch configuration to
						// exist in the workspace.
						IResource member = prj.findMember(programName);
						IPath gcdaPath = member.getLocation().removeLastSegments(1).append(daPath);
						daPath = gcdaPath;
					}
					else if (Platform.getOS().equals(Platform.OS_WIN32))	{
						IPath cygDaPath;
						try {
							cygDaPath = CygPath.getPath(basicBlock[i].filename);
							daPath = cygDaPath;
						} catch (java.io.IOException e) {
							//skip this one
						}
					}						
				}

				if (bDebug) {
					System.out.println("daPath: "+daPath);
				}

				// Blocks whose path resolves to nothing are skipped without a locator lookup.
				if (daPath==null || daPath.isEmpty())
					continue;
								

				LocalDAInfo daInfo = null;
				
				try {
					daInfo = coverageLocator.getCoverageInfo(daPath,true,false);						
				} catch (CoreException e) {
					CoverageCorePlugin.log(e);
					setError(e);
					// With bStopOnError the session is terminated and the exception is rethrown
					// out of workspace.run to the collector loop, which records it and exits;
					// otherwise only this block is skipped.
					if (bStopOnError) {
						terminate();
						throw e;
					} else {
						daInfo = null;
					}
				}
				
				if (daInfo != null) {
					// Blocks carrying addresses are merged by address, and that update's result
					// does not feed sessionChanged.
					if (basicBlock[i].addresses.length > 0) {
						//GCC3 specific stuff
						daInfo.update(basicBlock[i].addresses,basicBlock[i].counts);
					} else {
						sessionChanged=daInfo.update(basicBlock[i].counts)?true:sessionChanged;		
					}
				}
				if (bDebug) {
					if (daInfo != null) {
						System.out.println("daInfo: "+daInfo.getCoveragePath());
					} else {
						System.out.println("daInfo not found: "+daPath.toOSString());
					}
				}
			}			
		}
		
		public boolean hasChanges() {
			return sessionChanged;
		}
	}

	/**
	 * Opens the profiler on the launch's qconn socket and selects the process before any
	 * capability change is made.
	 */
	public QconnCollectionSession(final CoverageSession session,final IQNXProcess process,boolean bGCC)  throws CoreException {
		TargetServiceLaunch launch = process.getTargetLaunch();
		int capabilities = 0 ;
		
		try {
			fProfiler = new TargetServiceProfiler(launch.getQConnSocket());

			fProfiler.selectProcess(launch.getPid());
			//query the current capabilities
			capabilities = fProfiler.getCapabilites();
			// The bits are ORed into the local value, so the later GCC3 request sends both added
			// bits.
			fProfiler.setCapabilities(capabilities |= 0x40000);
		} catch (IOException e) {
			throw new CoreException(new Status(IStatus.ERROR,
					   						   CoverageCorePlugin
													.getUniqueIdentifier(), 0,
											   "Coverage Service Error: " + e.toString(),
											   e));
		}

		try {
			fIsGCC3Session = bGCC;		
			if (fIsGCC3Session) {
				//request GCC3 coverage data
				fProfiler.setCapabilities(capabilities |= 0x10000);
			}
		} catch (IOException e) {
			// The half-built session is never returned, so its profiler is disposed here before
			// throwing.
			fProfiler.dispose();
			throw new CoreException(new Status(IStatus.ERROR,
					   						   CoverageCorePlugin
													.getUniqueIdentifier(), 0,
											   "Target does not support GCC3 Coverage metrics collection, please update qconn.",
											   e));
		}

		fLaunch =process.getLaunch();		
		fPid = launch.getPid();
		fSession = session;
		fProcess = process;
		setState(3);
	}
	
	public ICoverageSession getCoverageSession() {
		return fSession;
	}

	public void setCoverageProjects(IProject[] projects) throws CoreException {
		fSession.setIncludedProjects(projects);
	}
	
	/**
	 * Debug-only timer: remote time spans startRemote to stopRemote (the getBasicBlock call), and
	 * local time spans stopRemote to stopTiming (applying the batch). E.g. stime 100, rtime 140
	 * and etime 190 add 40 ms remote and 50 ms local.
	 */
	private class CoverageTiming {
		long stime,etime,rtime,totalq=0,totall=0,scount=0;
		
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
			totall=etime-rtime+totall;
			totalq=rtime-stime+totalq;
		}
		
		/**
		 * Averages divide by scount, the number of iterations started in this pass.
		 */
		public void outputResults() {
			System.out.println("-------------------------");
			System.out.print("Avg remote time: "+Long.toString(totalq/scount)+"ms\n");						
			System.out.print("Avg local time: "+Long.toString(totall/scount)+"ms\n");						
			System.out.print("Total remote time: "+Long.toString(totalq)+"ms\n");						
			System.out.print("Total local time: "+Long.toString(totall)+"ms\n");						
		}
	}
	/**
	 * Body of the collector thread; whatever way the loop ends, the finally block marks the
	 * session stopped, wakes waiters and disposes the profiler while holding the monitor that
	 * setPaused and terminate also use.
	 */
	public void run() {
		try {
			// Cursor into the target's block list, kept across passes; 0 starts from the
			// beginning.
			int key = 0;
			// Counts responses lacking both 0x10 and 0x4; after more than one, a 0x10 response
			// lacking 0x400 fails the session as unsupported.
			int retryAttempt = 0;
			boolean bScanCompleted = false;
			boolean bCoverageChanged = false;
			CoverageTiming timer = null;	
			
			while (!bTerminated) {
				int scanDelay = fScanDelay;
				if (!bPaused) {
					try {
						if (CoverageCorePlugin.getDefault().isDebugging()) {
							timer = new CoverageTiming();
						}
						
						//mark as scanning
						setState(STATE_SCANNING);
						fireEvent(new CoverageCollectionEvent(this, 1));

						// scan for coverage info
						bCoverageChanged = false;
						do {							
							if (timer != null)
								timer.startIteration();
							BasicBlock[] bbs;
							
							try {
								if (timer != null)
									timer.startRemote();
								// An EOFException here means the connection closed, which ends the
								// thread quietly through finally.
								bbs = fProfiler.getBasicBlock(key, 50);
								if (timer != null)
									timer.stopRemote();
							} catch (IOException e) {
								//Connection was severed - session is closed
								if (e instanceof EOFException) {
									return;
								}
								throw new CoreException(new Status(IStatus.ERROR,
																	CoverageCorePlugin.getUniqueIdentifier(), 
																	0,
																	"IO Error:"+e.toString(),
																	e));
							}
							
							//if terminating the scan must end
							if (Thread.interrupted()) {
								break;
							}
	
							if (bbs.length > 0) {
								//update local coverage data
								CoverageUpdateRunnable runnable=new CoverageUpdateRunnable(bbs);
								IWorkspace workspace = ResourcesPlugin.getWorkspace();
								// A CoreException thrown by the runnable propagates out of
								// workspace.run to the catch below.
								workspace.run(runnable, null);
								bCoverageChanged=runnable.hasChanges() || bCoverageChanged;
							}
								
							if (timer != null)
								timer.stopTiming();
	
							// Continues from the key after the last returned block; an empty batch
							// resets it to 0, which ends the do-while unless bScanCompleted is
							// set.
							if (bbs.length > 0) {
								key = bbs[bbs.length - 1].nextKey;							
							} else {
								key = 0;
							}
							
							final int flags = fProfiler.getLastFlags();
							if ((flags & 0x10) == 0x10) {
								if ((flags & 0x400) != 0x400 && retryAttempt > 1)
									throw new CoreException(new Status(IStatus.ERROR, 
																	   CoverageCorePlugin.getUniqueIdentifier(), 
																	   -1, 
																	   "Target does not support remote code coverage analysis.", 
																	   null));
								if ((flags & 0x10) == 0x10) {
									// The target reporting 0x10 ends the attaching state.
									if (getState() == STATE_ATTACHING) {
										setState(3);
										fireEvent(new CoverageCollectionEvent(this, 1));
									}
								}
							} else {
								// Without 0x10 or 0x4 the target is not attached yet: retry after
								// 250 ms instead of the normal delay, failing if the process has
								// already ended.
								if ((flags & 4) != 4) {									
									retryAttempt++;
									if (fProcess.isTerminated())
										throw new CoreException(new Status(IStatus.ERROR, 
												  						   CoverageCorePlugin.getUniqueIdentifier(), 
												  						   -1, 
												  						   "Process terminated before connecting to qconn.", 
												  						   null));
	
									setState(STATE_ATTACHING);
									fireEvent(new CoverageCollectionEvent(this, 1));
									scanDelay = 250;
								} else if (!bScanCompleted) {
									key = 0;
									bScanCompleted = true;
								} else if (key == 0) {
									//the final pass has completed
									terminate();
									return;
								}
							}
													
							if (timer != null) {
								timer.endInteration();
							}
						} while ((bScanCompleted || key != 0) && !bTerminated && !Thread.interrupted());
						
						if (timer != null) {
							timer.outputResults();
						}						
	
						// This second event kind is sent only when a counts-only update in this
						// pass changed the session.
						if (bCoverageChanged) {
							fireEvent(new CoverageCollectionEvent(this, 2));
						}
						
						// ATTACHING is kept across the wait so the 0x10 branch can later report
						// the switch out of it.
						if (getState() != STATE_ATTACHING) {
							setState(STATE_IDLE);
							fireEvent(new CoverageCollectionEvent(this, 1));
						}	
					} catch (CoreException e) {
						setError(e);
						CoverageCorePlugin.log(e);
						return;
					}
				}
				
				if (bTerminated) {
					return;
				} else {
					// setPaused(false) notifies to cut this wait short and terminate's interrupt
					// ends it too; the loop then rereads bTerminated.
					synchronized (this) {
						try {
							wait((long)scanDelay);
						} catch (InterruptedException e) {
						}
					}
				}
			}
		} catch (Exception e) {
			CoverageCorePlugin.log(e);
			setError(new CoreException(new Status(IStatus.ERROR,
												  CoverageCorePlugin.getUniqueIdentifier(),
												  -1,
												  "Internal Error",
												  (Throwable)e)));
			fireEvent(new CoverageCollectionEvent(this, 1, fError));
		} finally {
			synchronized (this) {
				terminate();
				setState(STATE_STOPPED);
				fireEvent(new CoverageCollectionEvent(this, 1));
				notifyAll();
				fProfiler.dispose();
			}
		}
	}

	/**
	 * Must run once after construction; the locator is fetched lazily here, and a second call
	 * reaches Thread.start again, which throws IllegalThreadStateException.
	 */
	public void start() throws CoreException {
		if (coverageLocator==null)
			coverageLocator = SessionManager.getDefault().getLocator(fSession);
			
		if (bTerminated) {
			throw new CoreException(new Status(IStatus.ERROR,
											   CoverageCorePlugin.getUniqueIdentifier(),
											   -101,
											   "Sesssion cannot be restarted",
											   null));
		}
		
		fireEvent(new CoverageCollectionEvent(this, 1));
		collectorThread.start();
	}
	
	/**
	 * No effect after terminate. Unpausing sets STATE_STARTING and notifies the waiting collector
	 * so it scans at once; pausing is only seen at the next loop check, so a scan in progress
	 * finishes.
	 */
	public synchronized void setPaused(boolean paused) {
		if (!bTerminated) {
			bPaused = paused;
			if (!bPaused) {
				setState(STATE_STARTING);
				fireEvent(new CoverageCollectionEvent(this, 1));
				notify();
			} else {
				fireEvent(new CoverageCollectionEvent(this, 1));
			}
		}
	}
	
	/**
	 * Repeat calls do nothing. From the collector thread it only sets the flag; from another
	 * thread it also interrupts the collector so a wait or an interrupt check ends promptly.
	 */
	public synchronized void terminate() {
		if (!bTerminated) {
			bTerminated = true;
			setState(STATE_STOPPING);
			fireEvent(new CoverageCollectionEvent(this, 1));
			if (Thread.currentThread() != collectorThread) {
				collectorThread.interrupt();
			}
		}
	}

	/**
	 * Listeners run later on the thread DebugPlugin.asyncExec uses, with the listener list read at
	 * that time, so getState may already differ from the state the event reported.
	 */
	protected void fireEvent(CoverageCollectionEvent coverageEvent) {
		final CoverageCollectionEvent event=coverageEvent;
		DebugPlugin.getDefault().asyncExec(new Runnable() {
			public void run() {
				Object list[] = listeners.getListeners();
				for (int i=0;i<list.length;i++) {
					((ICoverageCollectionListener)list[i]).handleEvent(event);
				}
			}
		});
	}

	public int getProcessID() {
		return fPid;
	}

	public IQConnDescriptor getQconnDescriptor() {
		return fProfiler.getQConnSocket().getQConnDescriptor();
	}

	public void addCollectionListener(ICoverageCollectionListener listener) {
		listeners.add(listener);
	}
	
	public void removeCollectionListener(ICoverageCollectionListener listener) {
		listeners.remove(listener);		
	}
			
	/**
	 * Interval is in seconds and zero or negative values are ignored; e.g. 2 stores 2000 ms and
	 * getScanDelay then returns 2.
	 */
	public void setScanDelay(int interval) {
		if (interval > 0)
			fScanDelay = interval * 1000;
	}

	public int getScanDelay() {
		return fScanDelay/1000;
	}
	
	public ILaunch getLaunch() {
		return fLaunch;
	}

	protected void setState(int state) {
		// E.g. fState 0x25 with state 3 becomes 0x23.
		fState = (fState & ~STATE_MASK) | state;
	}
	
	protected void setError(CoreException e) {
		fError = e;
	}
	
	public int getState() {
		// Pause overrides the stored state, hiding the scanning or idle value in fState.
		if (bPaused)
			return STATE_PAUSED;
		return fState & STATE_MASK;
	}

	public boolean hasError() {
		return fError != null;
	}
	
	public CoreException getError() {
		return fError;
	}
	
	public void setCollectionHistorySize(int size) {
	}
	public ICoverageCollectionHistory[] getCollectionHistory() {
		return new ICoverageCollectionHistory[0];
	}
	
	public String toString() {
		StringBuffer str = new StringBuffer("[CollectionSession]\n");
		str.append("\tTarget: ");
		str.append(getQconnDescriptor());
		str.append("\n");
		str.append("\tPID: ");
		str.append(getProcessID());
		str.append("\n");
		str.append("\tState: STATE_");
		// A state with no case below leaves the line ending at STATE_.
		switch (getState()) {
			case STATE_STARTING:		str.append("STARTING"); break;
			case STATE_ATTACHING:		str.append("ATTACHING"); break;			
			case STATE_IDLE:			str.append("IDLE"); break;
			case STATE_STOPPED:			str.append("STOPPED"); break;
			case STATE_SCANNING:		str.append("SCANNING"); break;
			case STATE_DISCONNECTED:		str.append("DISCONNECTED"); break;
			case STATE_STOPPING:		str.append("STOPPING"); break;
			case STATE_PAUSED:			str.append("PAUSED"); break;
		}
		if (hasError()) {
			str.append(" - HAS ERROR");
		}
		str.append("\n");
		return str.toString();
	}
	
	/**
	 * Sets the Time Stamp of the process run target
	 */
    public void setVerifyTimeStamp(long timeStamp) {
    	fVerifyTimeStamp=timeStamp;
    }
}
