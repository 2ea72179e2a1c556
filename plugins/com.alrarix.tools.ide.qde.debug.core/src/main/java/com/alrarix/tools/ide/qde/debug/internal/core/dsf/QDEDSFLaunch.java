/*
 * Holds the per-launch state of a QDE debug session on a QNX target: the target connection, the
 * local and remote executables, the process being debugged and its pid, and sets of temporary
 * local files, remote files and library paths. Target services for files, launching and control
 * are created lazily from the connection and kept until cleanup or reset. cleanup runs when the
 * session shuts down or this launch is removed. It disposes services, empties the sets and deletes
 * the recorded files on the DSF executor, logging any failures instead of throwing.
 */
package com.alrarix.tools.ide.qde.debug.internal.core.dsf;

import com.alrarix.tools.ide.qde.debug.core.IQNXProcess;
import com.alrarix.tools.ide.qde.debug.core.QDEDebugCorePlugin;
import com.alrarix.tools.ide.qde.debug.core.launch.IQDELaunch;
import com.alrarix.tools.ide.target.core.ITargetConnection;
import com.alrarix.tools.utils.target.IQConnDescriptor;
import com.alrarix.tools.utils.target.TargetServiceFile;
import com.alrarix.tools.ide.utils.target.TargetServiceLaunch;
import com.alrarix.tools.ide.utils.target.TargetServiceCntl;
import com.google.common.base.Predicate;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.cdt.dsf.concurrent.DsfRunnable;
import org.eclipse.cdt.dsf.concurrent.RequestMonitor;
import org.eclipse.cdt.dsf.gdb.launching.GdbLaunch;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.model.ISourceLocator;

/**
 * DSF GDB launch that keeps the QNX target connection, target services
 * and the temporary local and remote files of the launch.
 */
public class QDEDSFLaunch extends GdbLaunch implements IQDELaunch {
	
	private ITargetConnection fConnection;
	private ICProject fProject;
	private File fLocalExecutable;
	private IPath fRemoteExecutable;
	private TargetServiceLaunch fLaunchService = null;
	private TargetServiceFile fFileService = null;
	private TargetServiceCntl fControlService = null;
	private Predicate<Object> fRemoteProcessFilter = null;
	/**
	 * QDEDSFGDBControl.terminate kills this process for sessions that are neither attach nor
	 * serial.
	 */
	private IQNXProcess fProcessToDebug = null;
	/**
	 * A value of 0 means the pid is not yet known; getTargetProcessId then asks the launch
	 * service.
	 */
	private int fPid = 0;
    /**
     * Sets drop duplicates, so a file added twice is deleted only once; cleanup empties them.
     */
    private HashSet<File> fLocalFiles = new HashSet<File>(5);
    private HashSet<IPath> fRemoteFiles = new HashSet<IPath>(5);
    private HashSet<IPath> fLibPaths = new HashSet<IPath>(5);
	
	/**
	 * Constructs a launch with the given launch configuration, mode, and
	 * source locator.
	 * 
	 * @param launchConfiguration configuration being launched
	 * @param mode launch mode - run or debug
	 * @param locator source locator, or <code>null</code> if source lookup is
	 *  not required for this launch
	 */
	public QDEDSFLaunch(ILaunchConfiguration launchConfiguration, String mode, ISourceLocator locator) {
		super(launchConfiguration, mode, locator);
	}

    public void cleanup() {
        if (fLaunchService != null) fLaunchService.dispose();
        if (fControlService != null) fControlService.dispose();
        fControlService = null;

        // Copies are taken and the sets emptied before deletion is queued. A second call, as when
        // both shutdownSession and launchRemoved run, finds the sets empty and queues no second
        // deletion.
        final Set<File> locals = (Set<File>) fLocalFiles.clone();
        final Set<IPath> remotes = (Set<IPath>) fRemoteFiles.clone();
        fLocalFiles.clear();
        fRemoteFiles.clear();
        fLibPaths.clear();
        if (!locals.isEmpty() || !remotes.isEmpty()) {
            Runnable cleanupRunnable = new DsfRunnable() {

                // Gathers failures so that each local file is still tried after an earlier delete
                // fails; the status is logged only if it is not OK.
                MultiStatus status = new MultiStatus(
                                QDEDebugCorePlugin.getUniqueIdentifier(),
                                IStatus.OK,
                                "Launch cleaning error", null); //$NON-NLS-1$

                @Override
                public void run() {
                    for (Iterator<File> i = locals.iterator(); i.hasNext();) {
                        File file = i.next();
                        // Files that are already gone are skipped without an error.
                        if (file.exists()) {
                            if (!file.delete()) {
                                status.add(new Status(IStatus.ERROR, status.getPlugin(), IStatus.OK, MessageFormat.format(
                                                "Attempt to delete local file ''{0}'' failed.", //$NON-NLS-1$ 
                                                new Object[] { file.getPath() }), null));
                            }
                        }
                    }

                    try {
                        // This may create the file service here, on the executor, if it did not
                        // exist yet. Without a connection, the remote files are left in place.
                        TargetServiceFile fileService = getFileService();
                        if (fileService != null) {
                            for (Iterator<IPath> i2 = remotes.iterator(); i2.hasNext();) {
                                IPath path = i2.next();
                                // An IOException from rm leaves the loop at once and is handled
                                // below, where the service is disposed.
                                fileService.rm(path.toString());
                            }
                            fileService.dispose();
                            fFileService = null;
                        }
                    } catch (CoreException e) {
                        status.add(e.getStatus());
                    } catch (IOException e) {
                        status.add(new Status(IStatus.ERROR, status.getPlugin(), IStatus.OK, "Attempt to delete remote file failed:", e)); //$NON-NLS-1$
                        if (fFileService != null) fFileService.dispose();
                        fFileService = null;
                    }
                    if (!status.isOK()) {
                        Platform.getLog(Platform.getBundle(status.getPlugin())).log(status);
                    }
                }
            };
            // Deletion runs asynchronously on the DSF executor, so cleanup returns before the
            // files are gone.
            getDsfExecutor().execute(cleanupRunnable);
        }
    }

	/**
	 * Created on first use and then cached. Returns null, and tries again on the next call, when
	 * there is no connection or its connection object is not an IQConnDescriptor. An IOException
	 * becomes a CoreException with code 0.
	 */
	public synchronized TargetServiceFile getFileService() throws CoreException {
		if (fFileService == null) {
			ITargetConnection conn = getTargetConnection();
			
			if (conn != null) {
				try {
					Object o = conn.getTargetConfiguration().getType().getDelegate().createConnectionObject(conn);
					
					if (o instanceof IQConnDescriptor) {
						fFileService = new TargetServiceFile((IQConnDescriptor) o);
					}
				} catch (IOException e) {
					throw new CoreException(new Status(IStatus.ERROR, QDEDebugCorePlugin.getUniqueIdentifier(), 0, e.getMessage(), e));
				}
			}
		}
		
		return fFileService;
	}	

	/**
	 * Uses the same lazy scheme as getFileService; the cached service also supplies the pid.
	 */
	public synchronized TargetServiceLaunch getLaunchService() throws CoreException {
		if (fLaunchService == null) {
			ITargetConnection conn = getTargetConnection();
			
			if (conn != null) {
				try {
					Object o = conn.getTargetConfiguration().getType().getDelegate().createConnectionObject(conn);
					
					if (o instanceof IQConnDescriptor) {
						fLaunchService = new TargetServiceLaunch((IQConnDescriptor) o);
					}
				} catch (IOException e) {
					throw new CoreException(new Status(IStatus.ERROR, QDEDebugCorePlugin.getUniqueIdentifier(), 0, e.getMessage(), e));
				}
			}
		}
		
		return fLaunchService;
	}
	
	
	/**
	 * Uses the same lazy scheme; cleanup disposes this service and clears the field, so a later
	 * call builds a new one.
	 */
	public synchronized TargetServiceCntl getControlService() throws CoreException {
		if (fControlService == null) {
			ITargetConnection conn = getTargetConnection();
			if (conn != null) {
				try {
					Object o = conn.getTargetConfiguration().getType().getDelegate().createConnectionObject(conn);
					if (o instanceof IQConnDescriptor) {
						fControlService = new TargetServiceCntl((IQConnDescriptor) o);
					}
				} catch (IOException e) {
					throw new CoreException(new Status(IStatus.ERROR, QDEDebugCorePlugin.getUniqueIdentifier(), 0, e.getMessage(), e));
				}
			}
		}
		return fControlService;
	}

	public void setRemoteProcessSelectionFilter(Predicate<Object> filter) {
		fRemoteProcessFilter = filter;
	}

	public Predicate<Object> getRemoteProcessSelectionFilter() {
		return fRemoteProcessFilter;
	}

	/**
	 * Stores the target connection associated with this launch.
	 * 
	 * @param connection
	 */
	public void setTargetConnection(ITargetConnection connection) {
		fConnection = connection;
	}
	
	public ITargetConnection getTargetConnection() {
		return fConnection;
	}
	
	public void addLocalFile(File file) {
		fLocalFiles.add(file);
	}
	
	public void addRemoteFile(IPath path) {
		fRemoteFiles.add(path);
	}
    
	public void addLibPath(IPath path) {
		fLibPaths.add(path);
	}

	/**
	 * Returns a new array on each call, in no fixed order.
	 */
	public IPath[] getLibPaths() {
		return fLibPaths.toArray(new IPath[fLibPaths.size()]);
	}

	public IPath getRemoteExecutable() {
		return fRemoteExecutable;
	}

	public void setRemoteExecutable(IPath remoteExecutable) {
		fRemoteExecutable = remoteExecutable;
	}
	
	public void setTargetProcessId(int pid) {
		fPid = pid;
	}
	
	/**
	 * Return process ID in the Qnx system.
	 */
	public int getTargetProcessId() throws CoreException {
		// The result is cached only when it is non-zero; a null service or a pid of 0 makes the
		// next call ask again.
		if (fPid == 0) {
			TargetServiceLaunch launchService = getLaunchService();
			fPid = (launchService != null) ? launchService.getPid() :  0; 
		}
		return fPid;
	}

	public File getLocalExecutable() {
		return fLocalExecutable;
	}

	public void setLocalExecutable(File localExecutable) {
		fLocalExecutable = localExecutable;
	}

	public IQNXProcess getProcessToDebug() {
		return fProcessToDebug;
	}

	public void setProcessToDebug(IQNXProcess processToDebug) {
		fProcessToDebug = processToDebug;
	}

	public ICProject getProject() {
		return fProject;
	}

	public void setProject(ICProject project) {
		fProject = project;
	}

	/**
	 * Disposes the launch service and forgets the pid, so the next getLaunchService or
	 * getTargetProcessId builds a new service and reads a fresh pid.
	 */
	public synchronized void resetLaunchService() {
		if (fLaunchService != null) fLaunchService.dispose();
		fLaunchService = null;
		fPid = 0;
	}

    @Override
    public void launchRemoved(ILaunch launch) {
        // Need to clean up local and remote temp, after program terminates.
        if (this.equals(launch)) cleanup();
        super.launchRemoved(launch);
    }

    @Override
	public void shutdownSession(RequestMonitor rm) {
        // Services are disposed and file deletion is queued before the superclass shutdown starts.
        cleanup();
        super.shutdownSession(rm);
    }
	
}
