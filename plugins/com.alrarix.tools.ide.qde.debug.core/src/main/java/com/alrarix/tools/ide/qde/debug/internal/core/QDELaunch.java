package com.alrarix.tools.ide.qde.debug.internal.core;

import com.google.common.base.Predicate;
import com.alrarix.tools.ide.qde.debug.core.IQNXProcess;
import com.alrarix.tools.ide.qde.debug.core.QDEDebugCorePlugin;
import com.alrarix.tools.ide.qde.debug.core.launch.IQDELaunch;
import com.alrarix.tools.ide.target.core.ITargetConnection;
import com.alrarix.tools.utils.target.IQConnDescriptor;
import com.alrarix.tools.ide.utils.target.TargetServiceCntl;
import com.alrarix.tools.utils.target.TargetServiceFile;
import com.alrarix.tools.ide.utils.target.TargetServiceLaunch;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.cdt.debug.core.cdi.ICDIExitInfo;
import org.eclipse.cdt.debug.core.cdi.ICDISession;
import org.eclipse.cdt.debug.core.model.CDebugElementState;
import org.eclipse.cdt.debug.core.model.ICDebugTarget;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.debug.core.DebugEvent;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.Launch;
import org.eclipse.debug.core.model.IDebugTarget;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.debug.core.model.ISourceLocator;

/**
 * Represents an QNX launch
 */
public class QDELaunch extends Launch implements IQDELaunch {

	/**
	 * Target connection this launch is associated with
	 */
	private ITargetConnection fConnection;
	
	/**
	 * The launch service associated with this launch or <code>null</code>
	 */
	private TargetServiceLaunch fLaunchService = null;
	
	/**
	 * the file service associated with this launch or <code>null</code>
	 */
	private TargetServiceFile fFileService = null;
	
	/**
	 * The debugger associated with this launch or <code>null</code>
	 */
	private IQDECDIDebugger fDebugger = null;
	
	/**
	 * The session for this launch or <code>null</code>
	 */
	private ICDISession fSession = null;
	
	/**
	 * The remote process to debug
	 */
	private IQNXProcess fProcessToDebug = null;
	
	/**
	 * the target process ID in this launch or <code>0</code>
	 */
	private int fPid = 0;
	
	/**
	 * The project associated with this launch or <code>null</code>
	 */
	private ICProject fProject;
	
	/**
	 * Contains local files that should be removed
	 */
	private HashSet fLocalFiles;
	
	/**
	 * Local executable
	 */
	private File fLocalExecutable;
	
	/**
	 * Remote executable
	 */
	private IPath fRemoteExecutable;
	
	/**
	 * Contains remote files that should be removed
	 */
	private HashSet fRemoteFiles;
	
	/**
	 * Contains remote library paths that needs to be looked into
	 */
	private HashSet fLibPaths;
	
	/**
	 * the control service associated with this launch or <code>null</code>
	 */
	private TargetServiceCntl fControlService;
	
	/**
	 * Filter predicat for Remote Process Selection dialog
	 */
	private Predicate<Object> remoteProcessFilter = null;
 
	/**
	 * Creates a new QNX launch
	 * 
	 * @param launchConfiguration the configuration this process was launched from
	 * @param mode the modes in which the process was launched
	 * @param locator the source locator to use or <code>null</code> if the default
	 * locator should be used
	 */
	public QDELaunch(ILaunchConfiguration launchConfiguration, String mode, ISourceLocator locator) {
		// Each set ignores duplicates, so a file or path registered twice is deleted or reported
		// only once.
		super(launchConfiguration, mode, locator);
		fLocalFiles = new HashSet(5);
		fRemoteFiles = new HashSet(5);
		fLibPaths = new HashSet(5);
	}
	
	@Override
	public void addLocalFile(File file) {
		fLocalFiles.add(file);
	}
	
	@Override
	public void addRemoteFile(IPath file) {
		fRemoteFiles.add(file);
	}
	
	@Override
	public void addLibPath(IPath path) {
		fLibPaths.add(path);
	}
	
	@Override
	public IPath[] getLibPaths() {
		// Returns a new array on each call, in HashSet order rather than the order the paths were
		// added.
		return (IPath[])fLibPaths.toArray(new IPath[fLibPaths.size()]);
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.debug.core.ILaunchListener#launchRemoved(org.eclipse.debug.core.ILaunch)
	 */
	@Override
	public void launchRemoved(ILaunch launch) {
		// Every launch listener hears about every removed launch, so cleanup runs only when the
		// removed launch is this one; super still runs for all of them.
		if (this.equals(launch)) {
			cleanup();
		}
		super.launchRemoved(launch);
	}
	
	/**
	 * Disposes the launch service and forgets the PID, then deletes all registered local and
	 * remote files. The caller blocks until the deletion job has finished.
	 */
	public void cleanup() {
		// make sure the launch service is not used anymore
		resetLaunchService();
		synchronized (this) {
			if (fControlService != null) {
				fControlService.dispose();
				fControlService = null;
			}
		}
		
		// Do the deletion of all of the files in a background job
		final Set locals = (Set)fLocalFiles.clone();
		// The job works on copies, and the live sets are emptied at once. Files added afterwards
		// go into fresh sets, and a second cleanup does not try to delete the same files again.
		final Set remotes = (Set)fRemoteFiles.clone();
		fLocalFiles.clear();
		fRemoteFiles.clear();
		fLibPaths.clear();
		// No job is scheduled when there is nothing to delete.
		if (!locals.isEmpty() || !remotes.isEmpty()) {
			Job cleanJob = new Job("Cleaning launch session") { //$NON-NLS-1$
				protected IStatus run(IProgressMonitor monitor) {
					MultiStatus status = new MultiStatus(QDEDebugCorePlugin.getUniqueIdentifier(), 0, "Launch cleaning error", null); //$NON-NLS-1$
					// clean the local files
					Iterator i = locals.iterator();
					while (i.hasNext()) {
						File file = (File)i.next();
						// A local file that no longer exists is skipped without a report; only a
						// failed delete of an existing file adds an error.
						if (file.exists()) {
							if (!file.delete()){
								status.add(new Status(IStatus.ERROR, status.getPlugin(), 0, MessageFormat.format("Attempt to delete local file ''{0}'' failed.", new String[] {file.getPath()}), null)); //$NON-NLS-1$
							}
						}
					}
					// clean the remote files
					try {
						// When there is no connection or no qconn descriptor, the file service is
						// null and the remote files are left in place. A CoreException from
						// creating the service also leaves them; the status still carries any
						// local errors.
						TargetServiceFile fileService = getFileService();
						if (fileService != null) {
							i = remotes.iterator();
							while (i.hasNext()) {
								IPath path = (IPath)i.next();
								try {
									fileService.rm(path.toString());
								} catch (IOException e) {
									status.add(new Status(IStatus.ERROR, status.getPlugin(), 0, MessageFormat.format("Attempt to delete remote file ''{0}'' failed:", new String[] {path.toString()}), e)); //$NON-NLS-1$
								}
							}
							// The file service is disposed only after every remote path has been
							// tried.
							synchronized (QDELaunch.this) {
								if (fFileService == fileService) {
									fFileService = null;
								}
							}
							fileService.dispose();
						}
					} catch (CoreException e) {
					}
					return status;
				}
			};
			cleanJob.schedule();
			// An interrupt stops the wait but not the job, which keeps deleting in the background.
			try {
				cleanJob.join();
			} catch (InterruptedException e) {
			}
		}
	}

	@Override
	public ITargetConnection getTargetConnection() {
		return fConnection;
	}

	@Override
	public synchronized TargetServiceFile getFileService() throws CoreException {
		if (fFileService == null) {
			ITargetConnection conn = getTargetConnection();
			if (conn != null) {
				try {
					Object o = conn.getTargetConfiguration().getType().getDelegate().createConnectionObject(conn);
					if (o instanceof IQConnDescriptor) {
						IQConnDescriptor qDesc = (IQConnDescriptor)o;
						fFileService = new TargetServiceFile(qDesc);
					}
				} catch (IOException e) {
					throw new CoreException(new Status(IStatus.ERROR, QDEDebugCorePlugin.getUniqueIdentifier(), 0, e.getMessage(), e));
				}
			}
		}
		return fFileService;
	}

	@Override
	public synchronized TargetServiceLaunch getLaunchService() throws CoreException {
		// Same lazy, shared creation as the file service; resetLaunchService clears it so the next
		// call opens a new one.
		if (fLaunchService == null) {
			ITargetConnection conn = getTargetConnection();
			if (conn != null) {
				try {
					Object o = conn.getTargetConfiguration().getType().getDelegate().createConnectionObject(conn);
					if (o instanceof IQConnDescriptor) {
						IQConnDescriptor qDesc = (IQConnDescriptor)o;
						fLaunchService = new TargetServiceLaunch(qDesc);
					}
				} catch (IOException e) {
					throw new CoreException(new Status(IStatus.ERROR, QDEDebugCorePlugin.getUniqueIdentifier(), 0, e.getMessage(), e));
				}
			}
		}
		return fLaunchService;
	}
	
	@Override
	public synchronized TargetServiceCntl getControlService() throws CoreException {
		// Same lazy, shared creation as the file service.
		if (fControlService == null) {
			ITargetConnection conn = getTargetConnection();
			if (conn != null) {
				try {
					Object o = conn.getTargetConfiguration().getType().getDelegate().createConnectionObject(conn);
					if (o instanceof IQConnDescriptor) {
						IQConnDescriptor qDesc = (IQConnDescriptor)o;
						fControlService = new TargetServiceCntl(qDesc);
					}
				} catch (IOException e) {
					throw new CoreException(new Status(IStatus.ERROR, QDEDebugCorePlugin.getUniqueIdentifier(), 0, e.getMessage(), e));
				}
			}
		}
		return fControlService;
	}

	@Override
	public void setTargetConnection(ITargetConnection connection) {
		fConnection = connection;
	}
	
	@Override
	public IPath getRemoteExecutable() {
		return fRemoteExecutable;
	}

	@Override
	public void setRemoteExecutable(IPath remoteExecutable) {
		fRemoteExecutable = remoteExecutable;
	}

	@Override
	public void handleDebugEvents(DebugEvent[] events) {
		for (int i = 0; i < events.length; i++) {
			DebugEvent event = events[i];
			// A terminated process or debug target of this launch also terminates the remote
			// process being debugged.
			if (event.getKind() == DebugEvent.TERMINATE) {
				// process terminated, kill remote process
				Object object = event.getSource();
				ILaunch launch = null;
				if (object instanceof IProcess) {
					launch = ((IProcess) object).getLaunch();
				} else if (object instanceof IDebugTarget) {
					launch = ((IDebugTarget) object).getLaunch();
				}
				if (this.equals(launch)) {
					try {
						IQNXProcess process = getProcessToDebug();
						if (process != null && !process.isTerminated()) {
							process.terminate();
						}
					} catch (DebugException e1) {
						QDEDebugCorePlugin.error("Failed to terminate remote process", e1);
					}
					// Files are removed only once every process and target of the launch has
					// terminated, so ending one of several leaves files that others may still use.
					if (this.isTerminated()) {
						cleanup();
					}
				}
			} else if (event.getKind() == DebugEvent.CHANGE) {
				Object object = event.getSource();
				ILaunch launch = null;
				if (object instanceof IDebugTarget) {
					IDebugTarget target = (IDebugTarget) object;
					launch = target.getLaunch();
					
					ICDebugTarget t = target.getAdapter(ICDebugTarget.class);
					if (t!=null && !t.isPostMortem())
					{
						CDebugElementState state = t.getState();
						if (state.equals(CDebugElementState.EXITED) || 
							state.equals(CDebugElementState.TERMINATED)) {
							Object info = t.getCurrentStateInfo();
							if (info!= null && info instanceof ICDIExitInfo) {
								int code = ((ICDIExitInfo)info).getCode();
								IProcess[] processes = launch.getProcesses();
								QNXProcess qp = null;
								for (int j = 0; j < processes.length; j++) {
									IProcess process = processes[j];
									if (process instanceof QNXProcess) {
										qp = (QNXProcess)process;
										qp.setExitCode(code);
									}
								}
							}
						}
					}
				}
			}
		}
		// The base Launch always receives the events too, after this handling.
		super.handleDebugEvents(events);
	}
	
	@Override
	public void setTargetProcessId(int pid) {
		fPid = pid;
	}
	
	@Override
	public int getTargetProcessId() throws CoreException {
		// 0 means the PID is not known yet. It is asked from the launch service and stays 0 when
		// there is no service, so a later call asks again.
		if (fPid == 0) {
			TargetServiceLaunch launchService = getLaunchService();
			fPid = (launchService != null) ? launchService.getPid() : 0;
		}
		return fPid;
	}

	/**
	 * Returns the debugger associated with this launch or <code>null</code>
	 * if none yet.
	 * 
	 * @return the debugger associated with this launch or <code>null</code>
	 * if none yet
	 */
	public IQDECDIDebugger getDebugger() {
		return fDebugger;
	}
	
	public void setDebugger(IQDECDIDebugger debugger) {
		fDebugger = debugger;
	}
	
	@Override
	public File getLocalExecutable() {
		return fLocalExecutable;
	}

	/**
	 * Sets the local executable for this launch.
	 * 
	 * @param localExecutable the local executable
	 */
	public void setLocalExecutable(File localExecutable) {
		fLocalExecutable = localExecutable;
	}
	
	/**
	 * Returns the debug session of this launch or <code>null</code>
	 * if none.
	 * 
	 * @return the debug session of this launch or <code>null</code>
	 * if none
	 */
	public ICDISession getSession() {
		return fSession;
	}
	
	/**
	 * Sets the debug session for this launch.
	 * 
	 * @param session the debug session
	 */
	public void setSession(ICDISession session) {
		fSession = session;
	}

	@Override
	public IQNXProcess getProcessToDebug() {
		return fProcessToDebug;
	}
	
	@Override
	public void setProcessToDebug(IQNXProcess processToDebug) {
		fProcessToDebug = processToDebug;
	}
	

	@Override
	public ICProject getProject() {
		return fProject;
	}
	
	/**
	 * Sets the project associated with launch.
	 * 
	 * @param project
	 */
	public void setProject(ICProject project) {
		fProject = project;
	}
	
	
	/**
	 * Synchronized with getLaunchService so no caller gets a service while it is being disposed.
	 * Clearing the PID makes getTargetProcessId query the next service.
	 */
	public synchronized void resetLaunchService() {
		if (fLaunchService != null) {
			fLaunchService.dispose();
		}
		fLaunchService = null;
		fPid = 0; // reset PID
	}

	@Override
	public void setRemoteProcessSelectionFilter(Predicate<Object> filter) {
		remoteProcessFilter = filter;
	}

	@Override
	public Predicate<Object> getRemoteProcessSelectionFilter() {
		return remoteProcessFilter;
	}

}
