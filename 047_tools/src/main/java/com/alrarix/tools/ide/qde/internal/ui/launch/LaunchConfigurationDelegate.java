package com.alrarix.tools.ide.qde.internal.ui.launch;

import com.alrarix.tools.ide.qde.core.IQDELaunchConfigurationConstants;
import com.alrarix.tools.ide.qde.core.QdeCorePlugin;
import com.alrarix.tools.ide.qde.debug.core.QDEDebugCorePlugin;
import com.alrarix.tools.ide.qde.debug.internal.core.QDEDebugger;
import com.alrarix.tools.ide.qde.internal.ui.Messages;
import com.alrarix.tools.ide.qde.internal.ui.QdeUiPlugin;
import com.alrarix.tools.ide.qde.ui.launch.IQDEToolLaunchDelegate;
import com.alrarix.tools.ide.qde.ui.launch.QDELaunchInformation;
import com.alrarix.tools.ide.target.core.IProcessData;
import com.alrarix.tools.ide.target.core.ISystemData;
import com.alrarix.tools.ide.target.core.TargetCorePlugin;
import com.alrarix.tools.ide.target.ui.ProcessSelectionDialog;
import com.alrarix.tools.utils.IQNXProgress;
import com.alrarix.tools.utils.target.IQConnDescriptor;
import com.alrarix.tools.utils.target.TargetFileDownload;
import com.alrarix.tools.utils.target.TargetProcess;
import com.alrarix.tools.utils.target.TargetServiceFile;
import com.alrarix.tools.utils.target.TargetServiceFile.TargetStat;
import com.alrarix.tools.utils.target.TargetServiceLaunch;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import org.apache.tools.ant.util.FileUtils;
import org.eclipse.cdt.core.CommandLauncher;
import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.model.IBinary;
import org.eclipse.cdt.core.model.ICContainer;
import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.cdt.core.model.ISourceRoot;
import org.eclipse.cdt.debug.core.CDIDebugModel;
import org.eclipse.cdt.debug.core.CDebugCorePlugin;
import org.eclipse.cdt.debug.core.ICDebugConfiguration;
import org.eclipse.cdt.debug.core.ICDebugger;
import org.eclipse.cdt.debug.core.cdi.CDIException;
import org.eclipse.cdt.debug.core.cdi.ICDISession;
import org.eclipse.cdt.debug.mi.core.IMILaunchConfigurationConstants;
import org.eclipse.cdt.launch.AbstractCLaunchDelegate;
import org.eclipse.cdt.launch.internal.ui.LaunchUIPlugin;
import org.eclipse.cdt.utils.elf.ElfHelper;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.core.IStatusHandler;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Each launch reassigns the instance fields and the helper methods read them, so an instance
 * carries the state of one launch at a time.
 */
public class LaunchConfigurationDelegate extends AbstractCLaunchDelegate {

	/**
	 * Software delegates currently active in this launch
	 */
	IQDEToolLaunchDelegate[] toolDelegates;
	
	/** 
	 * Working copy of active launch configuration
	 * of the form: qdelaunch<unique_id>
	 * Is deleted after launch operation terminates
	 */
	ILaunchConfigurationWorkingCopy configCopy;

	/**
	 * State information about various parts of the active launch
	 * configuration
	 */
	QDELaunchInformation launchInfo;
	
	/**
	 * Separate job out from main launch sequence for starting and initializing the 
	 * debug session
	 */
	static class DebugSessionJob extends Job {

	    private ICDebugger fDebugger;

	    private ILaunchConfiguration fConfig;

	    private IFile fExecutable;

	    private int fPid;

	    private ICDISession fSession;

		final LaunchConfigurationDelegate owner;
	    
	    public DebugSessionJob(LaunchConfigurationDelegate delegate, ILaunchConfiguration config, ICDebugger debugger, IFile executable, int pid) {
	        super(Messages.getString("LaunchConfigurationDelegate.jobDescription")); //$NON-NLS-1$
	        owner = delegate;
	        fSession = null;
	        setPriority(Job.SHORT);
	        setSystem(false);
	        fConfig = config;
	        fDebugger = debugger;
	        fExecutable = executable;
	        fPid = pid;
	    }

	   /**
	    * The attach session is created on this job's thread. A CDIException becomes an error
	    * status that carries only the exception message.
	    */
	   protected IStatus run(IProgressMonitor monitor) {
	    	IStatus failed = null;
	    	monitor.beginTask(Messages.getString("LaunchConfigurationDelegate.monitorMsg"), IProgressMonitor.UNKNOWN ); //$NON-NLS-1$
	        try {
	            fSession = fDebugger.createAttachSession(fConfig, fExecutable, fPid);
	        } catch (CDIException e) {
	            failed = new Status( IStatus.ERROR, QDEDebugCorePlugin.getUniqueIdentifier(), 
	            		120, e.getMessage(), null );
	        }
	    	monitor.done();
	    
	        // Cancellation is checked only after createAttachSession returns. A session created
	        // during a cancel is terminated and reported as CANCEL_STATUS. If terminate fails, the
	        // normal result is returned instead.
	        if ( monitor.isCanceled() ) {
	            if ( fSession != null ) {
	            	try {
						fSession.terminate();
						return Status.CANCEL_STATUS;
					} catch (CDIException e) {
						// Internal/rare error, fall through here
					}
	            }
	        }
	        
	        if ( failed == null ) {
	            return Status.OK_STATUS;
	        }
	        return failed;
	    }
	    
	    protected ICDISession getSession() {
	        return fSession;
	    }

	}

	/**
	 * Strings to pass to the target and C library when launching programs
	 */
	final String EMPTY_STRING = "";
	private static final String LD_LIBRARY_PATH = "LD_LIBRARY_PATH";
	private static final String TMPDIR = "TMPDIR";

	private static final int STRIP_REPLACE = 1;
	private static final int STRIP_TMP_COPY = 2;

	
	/**
	 * Set of directories containing DLLs which should be added to 
	 * LD_LIBRARY_PATH on operation target
	 */
	private List extraLibPathsOnTarget = new ArrayList();
	
	/**
	 * Source Workspace Target Resource associated with configuration
	 */
	private ISystemData remoteTarget;
	
	/**
	 * Independent core of QDE launch
	 * 
	 * @param orgConfig - configuration to launch
	 * @param mode - string indicating run or debug launch mode; ILaunchManager.DEBUG_MODE or ILaunchManager.RUN_MODE
	 * @param launch - opaque handle
	 * @param parentMonitor - progress monitor
	 * @throws CoreException
	 */
	public void launch(ILaunchConfiguration orgConfig, String mode,
					   ILaunch launch, IProgressMonitor parentMonitor) throws CoreException {
		
		IProcess iprocess = null;
		List tmpLocalFiles = new ArrayList();
		List tmpRemoteFiles = new ArrayList();
		ICDISession dsession = null;
		DebugSessionJob sessionJob = null;
		ICProject proj;

		if (parentMonitor == null) {
			parentMonitor = new NullProgressMonitor();
		}
		SubProgressMonitor monitor = new SubProgressMonitor(parentMonitor, 1);
		monitor.beginTask(Messages.getString("LaunchConfigurationDelegate.launchOnTarget") , IProgressMonitor.UNKNOWN); //$NON-NLS-1$
		
		//Instantiate launch delegates added to launch for separate tools
		toolDelegates = extractDelegates(orgConfig);

		launchInfo = new QDELaunchInformation();
		
		/*
		 * Preliminary check that the CDT debugger specified
		 * in the launch configuration can be used
		 */
		ICDebugConfiguration dbgCfg = null;
		ICDebugger dbgr = null;
		// The debugger is resolved before any upload, so a missing debugger fails the launch
		// early. The status handler may report the failure, and the original exception is rethrown
		// either way.
		if (mode.equals(ILaunchManager.DEBUG_MODE)) {
			try {
				dbgCfg = CDebugCorePlugin.getDefault()
					.getDebugConfiguration(orgConfig.getAttribute("org.eclipse.cdt.launch.DEBUGGER_ID","")); //$NON-NLS-1$
				dbgr = dbgCfg.getDebugger();
			} catch (CoreException ex) {
				if (QdeUiPlugin.DEBUG_UPLOAD) {
					QdeUiPlugin.debugLog("Start debugger failure (" + ex.getMessage() + ')'); //$NON-NLS-1$
				}
				IStatus status = new Status(IStatus.ERROR, LaunchUIPlugin.getUniqueIdentifier(), 106,
						Messages.getString("LaunchConfigurationDelegate.err_debugger_not_inst"), ex);			 //$NON-NLS-1$
				IStatusHandler handler = DebugPlugin.getDefault().getStatusHandler(status);

				if (handler != null) {
					Object result = handler.handleStatus(status, this);
				}
				throw ex;
			}
		}

		String debugMode = orgConfig.getAttribute("org.eclipse.cdt.launch.DEBUGGER_START_MODE", //$NON-NLS-1$
				"run"); //$NON-NLS-1$
		// When set, which is the default, every uploaded remote file is recorded for removal from
		// the target.
		boolean bCleanTarget = orgConfig.getAttribute(IQDELaunchConfigurationConstants.ATTR_CLEAN_TARGET, true);
		
		IFile exeProcessedFile = null;
		launchInfo.exeFile = getProgramFile(orgConfig);
		exeProcessedFile =  launchInfo.exeFile;

		/* 
		 * Separate job to start the debug session
		 */
		if ( mode.equals(ILaunchManager.DEBUG_MODE) ) {
			// The session job is created with pid 0 so that debugger startup runs alongside the
			// uploads. The real pid is applied by attachToProcess in startDebugger, after the job
			// has been joined.
			sessionJob = createSessionJob(orgConfig, dbgr, launchInfo.exeFile, 0 );
			sessionJob.schedule();
		}
		
		
		////////////////////////////////////////////////
		/* File Transfer Phase
		 * -- Optionally strip executable before upload
		 */

		boolean bDoUpload = orgConfig.getAttribute(IQDELaunchConfigurationConstants.ATTR_DO_UPLOAD, false);
		if ( bDoUpload ) {
			boolean bDoStrip = orgConfig.getAttribute(IQDELaunchConfigurationConstants.ATTR_STRIP_BEFORE_UPLOAD, true);
			if (bDoStrip) {
				// Stripping writes a temporary copy beside the executable. If it fails, the
				// unstripped file is uploaded instead.
				exeProcessedFile =  stripBinary(launchInfo.exeFile.getLocation(), new SubProgressMonitor(monitor, 1, SubProgressMonitor.PREPEND_MAIN_LABEL_TO_SUBTASK), STRIP_TMP_COPY, null);

				if (exeProcessedFile != null) {
					tmpLocalFiles.add(exeProcessedFile);
				} else {
					exeProcessedFile = launchInfo.exeFile;
				}
			} 
		} 

		if (monitor.isCanceled()) {
			if (sessionJob != null) {
				sessionJob.cancel();
			}
			cleanUp(tmpLocalFiles, tmpRemoteFiles);
			cancel(EMPTY_STRING, 0);
		}

		/* 
		 *  Create working copy of launch configuration
		 *  Will include any automatic configuration characteristics set below
		 *    ** Must be deleted later
		 */
		String uniqueName = DebugPlugin.getDefault().getLaunchManager().generateUniqueLaunchConfigurationNameFrom("qdelaunch"); //$NON-NLS-1$
		// The working copy carries the settings passed to the delegates and used for arguments,
		// environment and working directory. The finally block deletes it on success and failure
		// alike.
		configCopy = orgConfig.copy(uniqueName);

		/*
		 * Add CDT Source locator which wraps the CProject(orgConfig) 
		 * And associate with working copy of launch
		 */
		proj = AbstractCLaunchDelegate.getCProject(orgConfig);
		configCopy.setContainer(proj.getProject());
		setSourceLocator(launch, orgConfig);

		try {
			// Find the remote target named in the configuration
			try {
				String targetSourceName = configCopy.getAttribute(IQDELaunchConfigurationConstants.ATTR_TARGET_NAME, EMPTY_STRING);
				remoteTarget = TargetCorePlugin.findSystemDataBySourceName( targetSourceName );
			} catch ( Exception ex ) {
				remoteTarget = null;
			}
			// Any exception during the lookup is treated like an unknown target.
			if (remoteTarget == null) {
				abort(Messages.getString("LaunchConfigurationDelegate.err_no_target") + orgConfig.getName(), //$NON-NLS-1$
						null, 502);
			}
			launchInfo.targetSystem = remoteTarget;

			// Start mode "run" uploads and launches a new process, "attach" picks an existing pid,
			// and any other mode aborts.
			if ( debugMode.equals("run") ) { //$NON-NLS-1$

				/*
				 * Notify/call prelaunch delegates to add software to download 
				 */
				notifyDelegates(launch, "com.alrarix.tools.ide.qde.ui.launch.PRE_DOWNLOAD", new SubProgressMonitor(monitor, 1)); //$NON-NLS-1$
				
				/*
				 * Download the executable 
				 */
				String remoteFilename = null;
				if (bDoUpload) {
					String sRemoteDir;

					sRemoteDir = orgConfig.getAttribute(IQDELaunchConfigurationConstants.ATTR_DIR_UPLOAD, (String) null);

					boolean bUseUniqueName = orgConfig.getAttribute(IQDELaunchConfigurationConstants.ATTR_USE_UNIQ_NAME, true);
					// The remote name comes from the original executable, never from a stripped
					// temporary copy.
					String sRemoteFileName = (launchInfo.exeFile.getLocation()).lastSegment();
					if (bUseUniqueName) {
						sRemoteFileName = generateUniqueName(sRemoteFileName);
					}

					try {
						remoteFilename = performFileTransfer(remoteTarget, exeProcessedFile.getLocation(), sRemoteDir, sRemoteFileName, new SubProgressMonitor(monitor, 1), launchInfo);
						if (bCleanTarget) {
							tmpRemoteFiles.add(remoteFilename);
						}
					} catch (IOException e) {
						abort(Messages.getString("LaunchConfigurationDelegate.err_cant_transfer1") + ' '  //$NON-NLS-1$
							+ orgConfig.getName() + Messages.getString("LaunchConfigurationDelegate.err_cant_transfer2") + ' ' + sRemoteDir,  //$NON-NLS-1$
							e, 503);
					}
				} else {
					monitor.worked(1);
					// Without an upload, the configured remote executable must already exist on
					// the target.
					remoteFilename = orgConfig.getAttribute(IQDELaunchConfigurationConstants.ATTR_REMOTE_EXEC_NAME, EMPTY_STRING);
					/* When skipping the upload, check that the
					 * remote exec specified actually exists
					 */
					if ( !validateRemoteFileExists(remoteTarget, remoteFilename)) {
						
						String msg = Messages.getString("LaunchConfigurationDelegate.err_no_file_1") + remoteFilename +  //$NON-NLS-1$
									Messages.getString("LaunchConfigurationDelegate.err_no_file_2"); //$NON-NLS-1$
						abort(msg, null, 506);
					}
				}
				launchInfo.remoteFilePath = new Path(remoteFilename);

				/*
				 *  Upload DLLs
				 */
				if (monitor.isCanceled()) {
					cancel(EMPTY_STRING, 0);
				}
				
				int nDLLsToUpload = orgConfig.getAttribute(IQDELaunchConfigurationConstants.ATTR_NUM_UPLOAD_LIBS, 0);
				boolean bDoNotLibUpload = orgConfig.getAttribute(IQDELaunchConfigurationConstants.ATTR_DO_NOT_UPLOAD_LIBS, true);

				String[] libNames = null;
				// Library upload is off by default. When it is on, a count of 0 means the
				// libraries are discovered from the executable. A non-zero count uses the indexed
				// ATTR_LIB_* entries, and entries marked not to upload stay null and are skipped.
				if (bDoNotLibUpload) {
					nDLLsToUpload = 0;
				} else {
					if (nDLLsToUpload != 0) {
						libNames = new String[nDLLsToUpload];
						for (int i = 0; i < nDLLsToUpload; i++) {
							boolean bUpload = orgConfig.getAttribute(IQDELaunchConfigurationConstants.ATTR_LIB_TO_UPLOAD + "." + i, true);  //$NON-NLS-1$
							if (bUpload) {
								libNames[i] = orgConfig.getAttribute(IQDELaunchConfigurationConstants.ATTR_LIB_LOCAL_NAME + "." + i, EMPTY_STRING); //$NON-NLS-1$
							} else {
								libNames[i] = null;
							}
						}
					} else {
						monitor.subTask("Searching for supplementary shared libraries");
						String targetSourceName = configCopy.getAttribute(IQDELaunchConfigurationConstants.ATTR_TARGET_NAME, EMPTY_STRING);					
						IProject target = QdeUiPlugin.getWorkspace().getRoot().getProject(targetSourceName);
						libNames = QDEDebugger.getReferencedLibraries(orgConfig, proj.getProject(), target, launchInfo.exeFile);
						nDLLsToUpload = libNames.length;
					}
				}

				IPath originalLocalFile;
				for (int i = 0; i < nDLLsToUpload; i++) {
					if (libNames[i] != null) {
						boolean bToStrip;
						String sRemoteDir, sLocalFile, sRemoteFileName;

						// Grab local file location
						sLocalFile = libNames[i];
						
						
						originalLocalFile = new Path(sLocalFile);
						
						// The remote directory and strip flag are read by index even for
						// discovered libraries.
						sRemoteDir = orgConfig.getAttribute(IQDELaunchConfigurationConstants.ATTR_LIB_REMOTE_PATH + "." + i, (String) null); //$NON-NLS-1$

						bToStrip = orgConfig.getAttribute(IQDELaunchConfigurationConstants.ATTR_LIB_TO_STRIP + "." + i, false); //$NON-NLS-1$
						if (bToStrip) {
							// Stripped temporary copies of libraries go into the folder of the
							// processed executable.
							IFile dll = stripBinary(originalLocalFile, new SubProgressMonitor(monitor, 1, SubProgressMonitor.PREPEND_MAIN_LABEL_TO_SUBTASK), STRIP_TMP_COPY, exeProcessedFile.getLocation().removeLastSegments(1));

							if (dll != null) {
								tmpLocalFiles.add(dll);
								sLocalFile = dll.getLocation().toOSString();
							}
						} else {
							monitor.worked(1);
						}

						if (monitor.isCanceled()) {
							cancel(EMPTY_STRING, 0);
						}

						// So transfer can occur; path must be absolute
						try {
							IPath local = toAbsPath(new Path(sLocalFile));
			
							ElfHelper helper = new ElfHelper(local.toOSString());
							// The library is sent under its ELF soname, not under a temporary
							// "xx...tmp" name left by stripping. With no soname, the original
							// local file name is used.
							try {
								sRemoteFileName = helper.getSoname();
							} finally {
								helper.dispose();
							}
							if (sRemoteFileName.length() == 0) {
								sRemoteFileName = originalLocalFile.lastSegment();
							}

							String remoteFullName = performFileTransfer(remoteTarget, local, sRemoteDir, sRemoteFileName, new SubProgressMonitor(monitor, 1), launchInfo);
							// Both '/' and '\\' count as separators. "/tmp/libfoo.so.1" gives
							// "/tmp", while a bare name gives "", which getEnvironmentProperty
							// later replaces with TMPDIR.
							int nSlashPos = remoteFullName.lastIndexOf( '/' );
							if ( nSlashPos < 0 ) {
								nSlashPos = remoteFullName.lastIndexOf( '\\');
							}
							if ( nSlashPos < 0 ) {
								sRemoteDir = EMPTY_STRING;
							} else {
								sRemoteDir = remoteFullName.substring( 0, nSlashPos );
							}
							// getEnvironmentProperty empties this list, and it is called to build
							// the performFileLaunch arguments. Every library directory must
							// therefore be added before that call.
							extraLibPathsOnTarget.add( sRemoteDir );

							if (bCleanTarget) {
								tmpRemoteFiles.add(remoteFullName);
							}

							if (monitor.isCanceled()) {
								cancel(EMPTY_STRING, 0);
							}
						} catch (IOException e) {
							abort(Messages.getString("LaunchConfigurationDelegate.err_cant_transfer1") + ' '  //$NON-NLS-1$
								+ sLocalFile + Messages.getString("LaunchConfigurationDelegate.err_cant_transfer2") + ' ' + sRemoteDir,  //$NON-NLS-1$
								e, 503);
						}
					}
				}
				
				try {
					renameSharedLibraryFiles(orgConfig, tmpLocalFiles, new SubProgressMonitor(monitor, 1));
				} catch (IOException e) {
					abort(Messages.getString("LaunchConfigurationDelegate.err_cant_copy"), e, 503);
				}

				//Report end of download
				notifyDelegates(launch, "com.alrarix.tools.ide.qde.ui.launch.POST_DOWNLOAD", new SubProgressMonitor(monitor, 1)); //$NON-NLS-1$

				notifyDelegates(launch, "com.alrarix.tools.ide.qde.ui.launch.PRE_LAUNCH", new SubProgressMonitor(monitor, 1)); //$NON-NLS-1$

				////////////////////////////////
				/*
				 *  Executable launch phase
				 */
				TargetProcess newProcess = null;
				String workingDir = configCopy.getAttribute("org.eclipse.cdt.launch.WORKING_DIRECTORY", (String)null); //$NON-NLS-1$
				// A configured working directory must already exist on the target before the
				// launch.
				if(!remoteExists(remoteTarget, workingDir)) {
					String msg = Messages.getString("LaunchConfigurationDelegate.err_work_dir_1") + workingDir +  //$NON-NLS-1$
						Messages.getString("LaunchConfigurationDelegate.err_work_dir_2"); //$NON-NLS-1$
					abort(msg, null, 508);
				}
				try {
					// The process is set up but not started here. launchService.start() releases
					// it later, either in the run branch below or in startDebugger after
					// attachToProcess, so the debugger attaches before the process is released.
					newProcess = performFileLaunch(remoteTarget, remoteFilename, getProgramArgumentsArray(configCopy), 
							getEnvironmentProperty(configCopy),
							workingDir,
							configCopy.getAttribute(IQDELaunchConfigurationConstants.ATTR_TARGET_USE_PTY, "pickaptyforme"), //$NON-NLS-1$
							new SubProgressMonitor(monitor, 1), launchInfo);
					if (monitor.isCanceled()) {
						cancel(EMPTY_STRING, 0);
					}
				} catch (IOException e) {
					if (QdeUiPlugin.DEBUG_UPLOAD) {
						QdeUiPlugin.debugLog("Launch failure");  //$NON-NLS-1$
					}
					abort(Messages.getString("LaunchConfigurationDelegate.err_cant_launch") + orgConfig.getName(), //$NON-NLS-1$
							e, 504);
				}

				// Create a IProcess based on the launch of a Target Process
			    String exeName[] = getProgramArgumentsArray( configCopy );
			    ArrayList commandList = new ArrayList( 1 + exeName.length );
			    commandList.add( launchInfo.exeFile.getLocation() );
			    commandList.addAll( Arrays.asList( exeName ) );
				iprocess = QDEDebugCorePlugin.newProcess(launch, newProcess, renderProcessLabel(launchInfo));

				//Report that the excutable has been launched
				notifyDelegates(launch, "com.alrarix.tools.ide.qde.ui.launch.POST_LAUNCH", new SubProgressMonitor(monitor, 1)); //$NON-NLS-1$

				// There is an Attached mode, as Debug mode.  Need to determine which
				// Process ID is used to attach on.
			} else if ( debugMode.equals( "attach" ) ) { //$NON-NLS-1$
				// First get the Process ID to attach to.
				if (mode.equals(ILaunchManager.RUN_MODE) && toolDelegates.length == 0) {
					abort("No tools to attach to process, must select atleast one tool to attach to process for configuration:" //$NON-NLS-1$
							+ orgConfig.getName(), null, 512);
				} else {
					// -1 means no process was chosen, and the launch is cancelled.
					launchInfo.processID = getProcessID(remoteTarget, launch);
					if ( launchInfo.processID == -1 ) {
						cancel(Messages.getString("LaunchConfigurationDelegate.err_no_proc") + orgConfig.getName(), 504); //$NON-NLS-1$
					}
				}
			} else {
				// No way to grab PID for this Mode
				abort(Messages.getString("LaunchConfigurationDelegate.err_no_debug_mode") + orgConfig.getName(), //$NON-NLS-1$
						null, 504);
			}

			/*
			 * Notify tools before the process is released
			 */
			notifyDelegates(launch, "com.alrarix.tools.ide.qde.ui.launch.PRE_RELEASE", new SubProgressMonitor(monitor, 1)); //$NON-NLS-1$

			//////////////////////////////////////////////////////
			/* Debugger Startup Phase
			 */
			if (mode.equals(ILaunchManager.DEBUG_MODE)) {
				try {
					sessionJob.join();
				} catch (InterruptedException e) {
				}
				IStatus jobResult = sessionJob.getResult();
				if (!jobResult.isOK()) {
					// A job that terminated its session on cancel returns CANCEL_STATUS, which
					// turns into cancel(). Any other failure is wrapped in a CoreException and
					// aborts.
					if (jobResult.equals(Status.CANCEL_STATUS)) {
						cancel(EMPTY_STRING, 0);
					} else {
						abort(Messages.getString("LaunchConfigurationDelegate.errMsgLaunchFailure"),  //$NON-NLS-1$
								new CoreException(jobResult), 0);
					}
				}
				dsession = sessionJob.getSession();
				startDebugger(configCopy, dbgCfg, dbgr, launch, iprocess, dsession,	new SubProgressMonitor(monitor, 1));
			} else {	// run mode

				// Release the launched process, if any, so that it
				// really goes onto the Target.
				monitor.subTask(Messages.getString("LaunchConfigurationDelegate.msg_start_proc")); //$NON-NLS-1$
				try {
					// Attach launches create no launch service, so there is nothing to release.
					if ( launchInfo.launchService != null ) {
						launchInfo.launchService.start();
					}
				} catch (IOException e) {
					abort(Messages.getString("LaunchConfigurationDelegate.err_release_proc"), e, //$NON-NLS-1$
							505);
				}
			}

			//Report that the process has been released
			notifyDelegates(launch, "com.alrarix.tools.ide.qde.ui.launch.POST_RELEASE", new SubProgressMonitor(monitor, 1)); //$NON-NLS-1$
									
			//Remember list of files to prune from target and management resources
			QdeUiPlugin.getQDELaunchManager().registerLaunch(launch, launchInfo.fileService, tmpRemoteFiles, tmpLocalFiles);
		} catch (CoreException e) {
			//Failed launch callstack, clean up remaining resources			
			if (sessionJob != null) {
				// A debug session may exist even though a later step failed, so it is terminated
				// before the job is cancelled.
				ICDISession session = sessionJob.getSession();
				if (session != null) {
					try {
						session.terminate();
					} catch (CDIException ex) {
						// not much to do here
					}
				}
				sessionJob.cancel();
			}
			if (iprocess != null) {
				iprocess.terminate();
			}
			// Local temporary files and remote uploads are removed here only on failure. On
			// success they are registered with the launch manager above.
			cleanUp(tmpLocalFiles, tmpRemoteFiles);
			
			//Report exception back to launch caller
			throw(e);
		} finally {
			configCopy.delete();
		}

		monitor.done();
	}


	////////////////////////////////////////
	/*
	 * Private helper methods
	 *  
	 */
	////////////////////////////////////////

	/**
	 * Helper to start MI debugger
	 * 
	 * @param config
	 * @param dbgCfg
	 * @param cdebugger
	 * @param launch
	 * @param iprocess
	 * @param dsession
	 * @param monitor
	 * @throws CoreException
	 */
	protected void startDebugger(ILaunchConfiguration config, ICDebugConfiguration dbgCfg, ICDebugger cdebugger, 
							     ILaunch launch, IProcess iprocess, ICDISession dsession, IProgressMonitor monitor) throws CoreException {
		// Start the Debugger
		monitor.beginTask("", IProgressMonitor.UNKNOWN); //$NON-NLS-1$
		monitor.subTask(Messages.getString("LaunchConfigurationDelegate.msg_start_debugger")); //$NON-NLS-1$

		if (QdeUiPlugin.DEBUG_UPLOAD) {
			QdeUiPlugin.debugLog("Start debugger");  //$NON-NLS-1$
		}

		IProcess debuggerProcess = null;
		Process debugger = null;
		String debugMode = config.getAttribute("org.eclipse.cdt.launch.DEBUGGER_START_MODE", "run"); //$NON-NLS-1$ //$NON-NLS-2$
		// Only the "run" and "attach" start modes are accepted.
		if ( !debugMode.equals("run") && //$NON-NLS-1$
				 !debugMode.equals("attach")  ) { //$NON-NLS-1$

				abort(Messages.getString("LaunchConfigurationDelegate.err_debug_not_supp"), new Exception(Messages.getString("LaunchConfigurationDelegate.err_unsupp_debug_mode")), //$NON-NLS-1$ //$NON-NLS-2$
								500 );
			}
		try {
			if (QdeUiPlugin.DEBUG_UPLOAD) {
				QdeUiPlugin.debugLog("Attach debugger to the process " + launchInfo.exeFile.getName() + //$NON-NLS-1$
					" on target " + launchInfo.targetSystem.getName() + //$NON-NLS-1$
					" (PID = " + launchInfo.processID + ')');  //$NON-NLS-1$
			}

			((QDEDebugger) cdebugger).attachToProcess(dsession, launchInfo.processID);

			// When the debugger exposes a session process, it is added to the launch as its own
			// process.
			debugger = dsession.getSessionProcess();
			if (debugger != null) {
				debuggerProcess = DebugPlugin.newProcess(launch, debugger, renderDebuggerProcessLabel() );
			}

			// In run start mode, the held target process is released only after the debugger has
			// attached.
			if (debugMode.equals("run")) { //$NON-NLS-1$
				// Release the TargetProcess, this causes it to really go
				// onto the Target.
				try {
					launchInfo.launchService.start();
				} catch (IOException e) {
					if (QdeUiPlugin.DEBUG_UPLOAD) {
						QdeUiPlugin.debugLog("Attach debugger failure (" + e.getMessage() + ')');  //$NON-NLS-1$
					}
					abort(Messages.getString("LaunchConfigurationDelegate.err_release_proc"), e, //$NON-NLS-1$
							505);
				}
			}
		} catch (CDIException e) {
			String errMessage = Messages.getString("LaunchConfigurationDelegate.err_CDI") + " (" + e.getMessage() + ')'; //$NON-NLS-1$ //$NON-NLS-2$
			if (QdeUiPlugin.DEBUG_UPLOAD) {
				QdeUiPlugin.debugLog(errMessage);
			}
			IStatus status = new Status(IStatus.ERROR, LaunchUIPlugin.getUniqueIdentifier(), 150,
					errMessage, e);
			throw new CoreException(status);
		}

		if (debugMode.equals("run")) { //$NON-NLS-1$
			boolean stopInMain = config.getAttribute("org.eclipse.cdt.launch.DEBUGGER_STOP_AT_MAIN", false); //$NON-NLS-1$
			// Only the first target of the session is used.
			CDIDebugModel.newDebugTarget(launch, dsession.getTargets()[0], renderTargetLabel(dbgCfg), iprocess, debuggerProcess, launchInfo.exeFile, true, false, stopInMain);
		} else if (debugMode.equals("attach")) { //$NON-NLS-1$
			CDIDebugModel.newAttachDebugTarget(launch, dsession.getTargets()[0], dbgCfg.getName(), debuggerProcess, launchInfo.exeFile);
		}
		monitor.done();
	}

	/**
	 * Launch as sets up parameters for target process launch on the target operating end
	 * 
	 * @param target - remote target for upload
	 * @param exeFileName - target filename of target program to launch
	 * @param exeArguments - bundle of arguments to pass to program
	 * @param envVars - Properties list of environmental variables for program
	 * (Should include PATH pointing to additional needed DLLs)
	 * @param workingDir - File pathname of directory to launch process from on target
	 * (Must pre-exist on target and can be null)
	 * @param usePty - pickaptyforme (default pty handling), dontusethepty (use no pty) or the name of the terminal to use
	 * @param monitor - progress monitor
	 * @param info - instance of QDELaunchInformation for communication
	 * @return TargetProcess instance
	 * @throws IOException
	 */
	protected TargetProcess performFileLaunch(ISystemData target, String exeFileName, String[] exeArguments,
			Properties envVars, String workingDir, String usePty, IProgressMonitor monitor, QDELaunchInformation info) throws IOException {

		String[] args;
		IQConnDescriptor xferDescriptor = null;
		TargetServiceLaunch launchService = null;
		TargetProcess process = null;

		if (QdeUiPlugin.DEBUG_UPLOAD) {
			QdeUiPlugin.debugLog("Launch "+exeFileName+" on "+target.getName());  //$NON-NLS-1$ //$NON-NLS-2$
		}
		monitor.beginTask("", IProgressMonitor.UNKNOWN); //$NON-NLS-1$
		monitor.subTask(Messages.getString("LaunchConfigurationDelegate.msg_launching") + exeFileName); //$NON-NLS-1$

		xferDescriptor = (IQConnDescriptor) target.getSource().getSourceObject();

		launchService = new TargetServiceLaunch(xferDescriptor);
		info.launchService = launchService;
		launchService.setFlags(32768);

		String arg0 = EMPTY_STRING;
		int i = -1;
		
		// arg0 is the base name after the last '/', so "/tmp/hello" gives "hello". A name without
		// '/' leaves arg0 empty.
		if ((i = exeFileName.lastIndexOf("/")) != -1 &&
				exeFileName.length() > i) {
			arg0 = exeFileName.substring(i + 1);
		}

		// The argument vector is arg0 followed by the user arguments, so two user arguments give
		// three entries.
		args = new String[exeArguments.length + 1];
		args[0] = arg0;
		System.arraycopy(exeArguments, 0, args, 1, exeArguments.length);

		launchService.setCommand(exeFileName, args);
		Enumeration en = (envVars == null ? null : envVars.propertyNames());
		while (en != null && en.hasMoreElements()) {
			String name = (String) en.nextElement();
			String value = envVars.getProperty(name);
			launchService.setEnv(name, value);
		}
		// If the target rejects the working directory or PTY setting, the failure goes through
		// versionObsolete. That method either returns, and the launch continues without the
		// setting, or throws IOException to stop it.
		try {
			launchService.setWorkingDir(workingDir);
		} catch (IOException e) {
			versionObsolete(e, target, "LaunchConfigurationDelegate.setWorkingDir"); //$NON-NLS-1$
		}
		
		try {
			// "dontusethepty" clears the PTY, "pickaptyforme" leaves the service default
			// untouched, and any other value names the terminal to use.
			if ( usePty.equals("dontusethepty") ) { //$NON-NLS-1$
				launchService.setPTY(null);
			} else if ( !usePty.equals("pickaptyforme") ) { //$NON-NLS-1$
				launchService.setPTY(usePty);					
			}
		} catch (IOException e) {
			versionObsolete(e, target, "LaunchConfigurationDelegate.setUsePty"); //$NON-NLS-1$
		}
	
		process = new TargetProcess( launchService );
		// The pid is recorded here, before the process is released, so the delegates and
		// startDebugger can use it.
		info.processID = launchService.getPid();

		monitor.done();

		return process;
	}

	/**
	 * Performs the file upload of a downloadable file to the target
	 * system
	 * 
	 * @param target - target system to upload the file
	 * @param xferFile - filename of program file to upload
	 * @param sRemoteDir - remote directory to place file in
	 * @param sRemoteName - base filename of remote name, IE
	 * if executable is launched, remote full pathname will be
	 * sRemoteDir + sRemoteName
	 * @param monitor - progress monitor
	 * @param info - QDELaunchInformation instance for communication
	 * @return String that is the target's pathname for the file 
	 * @throws IOException - file transfer failure
	 * @throws CoreException - general execution failure
	 */
	protected String performFileTransfer(ISystemData target, IPath xferFile, String sRemoteDir, String sRemoteName,
			IProgressMonitor monitor, QDELaunchInformation info) throws IOException, CoreException {

		String remoteFileName = null;
		IQConnDescriptor xferDescriptor = null;
		TargetServiceFile fileService = null;
		TargetFileDownload fileDownload = null;

		////
		/*
		 * Preflight
		 */
		IPath absFilePath = toAbsPath(xferFile); 
		String sFileName = absFilePath.lastSegment();
		if (QdeUiPlugin.DEBUG_UPLOAD) {
			QdeUiPlugin.debugLog("Transfer file " + xferFile.toOSString() + " to " + target.getName());  //$NON-NLS-1$ //$NON-NLS-2$
		}
		xferDescriptor = (IQConnDescriptor) target.getSource().getSourceObject();

		// Both fields are cleared first, and a failed transfer puts back the service of the
		// previous transfer so earlier uploads can still be removed. After a
		// success, info holds only the service of the latest transfer, and cleanUp uses that
		// service to remove every remote temporary file.
		TargetServiceFile previousService = info.fileService;
		info.fileService = null;
		info.fileDownload = null;

		////
		/*
		 *	Start the download
		 */
		IQNXProgress pm = new IQNXProgress() {
			public void beginTask(String name, int totalWork) {
				monitor.beginTask(name, totalWork);
			}

			public void done() {
				monitor.done();
			}

			public boolean isCanceled() {
				return monitor.isCanceled();
			}

			public void setCanceled() {
				monitor.setCanceled(true);
			}

			public void worked(int units) {
				monitor.worked(units);
			}
		};

		try {
			
			/*
			 *  Download the file
			 */
			fileService = new TargetServiceFile(xferDescriptor);
			fileDownload = new TargetFileDownload(fileService, absFilePath.toOSString());

			monitor.subTask(Messages.getString("LaunchConfigurationDelegate.msg_downloading") + sFileName); //$NON-NLS-1$

			// An empty remote directory is passed as null, the same as an unset one.
			fileDownload.download(("".equals(sRemoteDir) ? null : sRemoteDir), sRemoteName, pm); //$NON-NLS-1$

			// The target's real path is what gets launched, added to LD_LIBRARY_PATH and removed
			// later, not sRemoteDir + sRemoteName.
			remoteFileName = fileDownload.getDescriptor().getRealPath();

		} catch (IOException e) {
			if (fileService != null) {
				fileService.dispose();
			}

			if (QdeUiPlugin.DEBUG_UPLOAD) {
				QdeUiPlugin.debugLog("Transfer failure (" + e.getMessage() + ')');  //$NON-NLS-1$
			}
			info.fileService = previousService;
			throw e;
		}

		////
		// Fill in the required Launch Information
		//
		if (previousService != null) {
			previousService.dispose();
		}
		info.fileDownload = fileDownload;
		info.fileService = fileService;

		return remoteFileName;
	}


	////
	/*
	 * Find the delegate modules to which we shall delegate
	 * launch responsibility
	 * 
	 * Need a list of classes implementing IQDEToolLaunchDelegate
	 * interface
	 * 
	 */
	private IQDEToolLaunchDelegate[] extractDelegates(ILaunchConfiguration config)
			throws CoreException {
		
		ArrayList delegateObjects = null;
		IConfigurationElement elements[];

		// Get all of the individual Tool IDs from the configuration
		List delegateIDs = null;
		// A missing attribute yields the empty list, and a read error yields no delegates at all.
		ArrayList empty = new ArrayList(0);
		try {
			delegateIDs = config.getAttribute(IQDELaunchConfigurationConstants.ATTR_ACTIVE_TOOL_DELEGATES, empty);			
		} catch (Exception e) {
			delegateIDs = null;
		}
		if (delegateIDs == null)
			return new IQDEToolLaunchDelegate[0];
		
		delegateObjects = new ArrayList();
		/*
		 *  Get the collection of tool delegate extensions
		 */
		IExtensionPoint point = Platform.getExtensionRegistry()
				.getExtensionPoint("com.alrarix.tools.ide.qde.ui", "qdeLauncherToolDelegate"); //$NON-NLS-1$ //$NON-NLS-2$
		if (point != null) {
			IExtension[] extensions = point.getExtensions();
			for (int i = 0; i < extensions.length; i++) {
				elements = extensions[i].getConfigurationElements();
				for (int j = 0; j < elements.length; j++) {
					// Check to see if this SW Tool is being used
					String id = elements[j].getAttribute("id"); //$NON-NLS-1$
					if (id != null) {
						// Delegates are created in extension registry order, and only for ids
						// listed in the configuration. A createExecutableExtension failure
						// propagates as CoreException and stops the launch.
						if (delegateIDs.contains(id)) {
							IQDEToolLaunchDelegate newDelegate = (IQDEToolLaunchDelegate) 
								elements[j].createExecutableExtension("class"); //$NON-NLS-1$
							delegateObjects.add(newDelegate);
						}
					}
				}
			}
		}

		// Make it easy to call for all Active Tools, convert to array now
		return (IQDEToolLaunchDelegate[]) delegateObjects.toArray(new IQDEToolLaunchDelegate[0]);
	}

	/*
	 * Passes the given launch stage to all active tool delegates
	 * 
	 * @param launch
	 * @param what
	 * @param monitor
	 * @throws CoreException
	 */
	private void notifyDelegates(ILaunch launch, String what, IProgressMonitor monitor)
			throws CoreException {
		// Each delegate gets one unit of work and the working copy, so values set on configCopy
		// during the launch are visible to it. A delegate throwing CoreException ends the launch.
		monitor.beginTask(EMPTY_STRING, toolDelegates.length);
		for (int i = 0; i < toolDelegates.length; i++) {
			toolDelegates[i].stageAction(what, launch, configCopy, launchInfo, new SubProgressMonitor(monitor, 1, SubProgressMonitor.PREPEND_MAIN_LABEL_TO_SUBTASK));
		}
		monitor.done();
	}

	/**
	 * Builds the label of the launched process
	 * 
	 * @param launchInfo
	 * @return the process label
	 */
	public String renderProcessLabel(QDELaunchInformation launchInfo) {
		String pattern;
		String[] args;
		String timestamp = DateFormat.getInstance().format(new Date(System.currentTimeMillis()));
		
		if (launchInfo.targetSystem != null) {
			pattern = "{0} on {1} pid {2} ({3})"; //$NON-NLS-1$
			args = new String[]{
					launchInfo.exeFile != null  ? launchInfo.exeFile.getName() : EMPTY_STRING, 
					launchInfo.targetSystem.getSource().getSourceName()+" ("+launchInfo.targetSystem.getName()+")",  //$NON-NLS-1$
					Integer.toString(launchInfo.processID), 
					timestamp
			};
		} else {
			pattern = "{0} ({1})"; //$NON-NLS-1$
			args = new String[]{
					launchInfo.exeFile.getName(),
					timestamp
			};
		}
		return MessageFormat.format(pattern, args);
	}

	
	/*
	 *  Invokes the "Select Process" dialog to allow user to select a target 
	 *  process for debugger attach. 
	 *  
	 *  Returns effective process ID or -1 if no process was selected. 
	 *
	 */
	private int getProcessID(final ISystemData target, ILaunch launch) throws CoreException {
		
		int pid;
		try {
			ILaunchConfiguration config = launch.getLaunchConfiguration();
			pid = config.getAttribute("org.eclipse.cdt.launch.ATTACH_PROCESS_ID", -1); //$NON-NLS-1$
		} catch (Exception e2) {
			pid = -1;
		}
		
		// A pid stored in the launch configuration takes precedence over asking the user.
		if (pid != -1) {
			return pid;
		}

		Shell shell = LaunchUIPlugin.getShell();
		final Object[] res = new Object[1];
		if (shell == null) {
			abort(Messages.getString("LaunchConfigurationDelegate.err_no_shell"), null, 150); //$NON-NLS-1$
		}
		final Shell shell1 = shell;
		Display display = shell.getDisplay();
		// SWT dialogs must run on the UI thread. syncExec blocks until the dialog closes, so
		// res[0] is set before it is read below.
		display.syncExec(new Runnable() {
			public void run() {
				ProcessSelectionDialog dialog = new ProcessSelectionDialog(shell1, target, Messages.getString("LaunchConfigurationDelegate.msg_select_proc") + target.getSource().getSourceName() + " (" + target.getName()+")");  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				if (dialog.open() == IDialogConstants.OK_ID) {
					Object[] results = dialog.getResult();
					res[0] = (results == null || results.length <= 0) ? null : results[0];
				}
			}
		});
		// Only an IProcessData selection yields a pid. A cancelled dialog or an empty selection
		// gives -1.
		return (res[0] instanceof IProcessData)? ((IProcessData)res[0]).getPid() : -1;
	}	

	/*
	 * Peform strip operation
	 * 
	 * @param fileToStrip - binary file to strip 
	 * @param monitor - progress monitor
	 * @param mode - operation mode (STRIP_REPLACE to replace original file or 
	 *                               STRIP_TMP_COPY to write a stripped temporary copy into folderToStrip)
	 * @param folderToStrip - relative path of folder to operate on (can be null; if null, will use same folder as file)
	 * @return IFile for stripped executable, or null if the strip failed
	 * @throws CoreException
	 */
	private IFile stripBinary(IPath fileToStrip, IProgressMonitor monitor,  
			                  int mode, IPath folderToStrip) throws CoreException {
		List argList = new ArrayList();
		
		IPath absFilePath = toAbsPath(fileToStrip); 
		IPath folder = absFilePath.removeLastSegments(1);
		String sFileName =  absFilePath.lastSegment();
		
		monitor.beginTask(MessageFormat.format(Messages.getString("LaunchConfigurationDelegate.msg_strip"), new String[]{ fileToStrip.toOSString() }), IProgressMonitor.UNKNOWN); //$NON-NLS-1$
		if (QdeUiPlugin.DEBUG_UPLOAD) {
			QdeUiPlugin.debugLog("Strip executable (" + fileToStrip.toString() + ')'); //$NON-NLS-1$
		}

		try {
			File strippedFile = null;
			
			// STRIP_REPLACE rewrites the file in place, so no -o output is passed.
			if (mode == STRIP_REPLACE) {
				//One-stop shopping
				strippedFile = new File(absFilePath.toOSString());
			} else {
				//If passed in file location folder is relative to project we must
				//resolve it to Platform rooted path first
				if (folderToStrip == null) {
					folderToStrip = folder;
				}
				
				// A relative folder is resolved against the workspace root location.
				if (!folderToStrip.toFile().isAbsolute()) {
					folderToStrip = Platform.getLocation().append(folderToStrip);
				}
				
				if (mode == STRIP_TMP_COPY) {
					// File.createTempFile needs a prefix of at least three characters, and
					// appending "xx" to a non-empty name guarantees that. For "hello" the file is
					// named like "helloxx<digits>.tmp" inside folderToStrip.
					String prefix = fileToStrip.lastSegment()+"xx"; //$NON-NLS-1$
					strippedFile = File.createTempFile(prefix, ".tmp", new File(folderToStrip.toOSString())); //$NON-NLS-1$
				} else {
					strippedFile = new File(folderToStrip.append( sFileName).toOSString());
				}
				
				argList.add("-o"); //$NON-NLS-1$
				argList.add(strippedFile.getAbsolutePath());
			}
			argList.add(absFilePath.toOSString());
			String [] userArgs = (String[]) argList.toArray(new String[argList.size()]);
	
			CommandLauncher launcher = new CommandLauncher();
			launcher.showCommand( false ); 
			// The tool runs with the file's own folder as working directory. Its output is
			// discarded and only the exit code is used.
			launcher.execute(new Path(QdeCorePlugin.getDefault().getBinUtilResolver().resolveUtilFullPath(3, null)), 
					userArgs, null, folder);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ByteArrayOutputStream err = new ByteArrayOutputStream();
			int rc = launcher.waitAndRead(out, err, monitor);	
			// The result is null if the tool exits non-zero, an IOException occurs, or the
			// stripped file lies outside the workspace, where getFileForLocation gives null.
			// Callers then fall back to the unstripped file.
			if (rc == 0) {
				//Make the java call see the altered file
				IPath strippedPath = new Path(strippedFile.getAbsolutePath());
				IFile strippedResource = QdeUiPlugin.getWorkspace().getRoot().getFileForLocation(strippedPath);
				if (strippedResource != null || mode != STRIP_TMP_COPY) {
					return strippedResource;
				}
			} 
			else if (QdeUiPlugin.DEBUG_UPLOAD) {
				QdeUiPlugin.debugLog("Strip failure");  //$NON-NLS-1$
			}
			if (mode == STRIP_TMP_COPY) {
				strippedFile.delete();
			}
		} catch (IOException e) {
			if (QdeUiPlugin.DEBUG_UPLOAD) {
				QdeUiPlugin.debugLog("Strip failure");  //$NON-NLS-1$
			}
		} finally {
			monitor.done();
		}
		return null;
	}

	/**
	 * Checks for the existence of fileName on target
	 * 
	 * @param fileName String pathname of file to check
	 * @param target valid ISystemData instance for target
	 * @return true if valid
	 */
	private boolean validateRemoteFileExists(ISystemData target, String fileName) {
		IQConnDescriptor xferDescriptor = null;
		TargetServiceFile fileService = null;

		xferDescriptor = (IQConnDescriptor) target.getSource().getSourceObject();

		try {
			fileService = new TargetServiceFile(xferDescriptor);

			// Any IOException counts as not found, and the service is disposed on every path.
			TargetStat stat = fileService.stat(fileName);
			if (stat != null) {
				return true;
			}
		} catch (IOException e) {
		} finally {
			if (fileService != null) {
				fileService.dispose();
			}
		}
		return false;
	}

	protected Properties getEnvironmentProperty(ILaunchConfiguration config) {
		Properties prop = super.getEnvironmentProperty(config);
		String ldLibraryPath = prop.getProperty(LD_LIBRARY_PATH);
		Properties remoteProperties = getRemoteEnvironment(remoteTarget);
		// An LD_LIBRARY_PATH from the configuration replaces the target's own value instead of
		// being merged with it.
		if (ldLibraryPath == null) {
			ldLibraryPath = remoteProperties.getProperty(LD_LIBRARY_PATH, EMPTY_STRING);
		}

		// Consume the collected directories, appending each one only once
		for (Iterator i = extraLibPathsOnTarget.iterator(); i.hasNext();) {
			String sPath = (String)i.next();
			// The entry is removed before the contains test, so a directory is skipped while a
			// later duplicate remains. Each directory appears once, at its last position; for
			// ["/a", "/b", "/a"] the result is ":/b:/a". The list is empty afterwards, so a second
			// call appends nothing.
			i.remove();
			if ( !extraLibPathsOnTarget.contains( sPath ) ) {
				if (sPath == null || sPath.length() == 0) {
					// An empty directory comes from a remote path with no separator and is
					// replaced by the target's TMPDIR.
					sPath = remoteProperties.getProperty( TMPDIR );
				}
				ldLibraryPath += ":" + sPath; //$NON-NLS-1$
			}
		}
		prop.put(LD_LIBRARY_PATH, ldLibraryPath);
		return prop;
	}
	
	/**
	 * A relative path starts with a project name, so "proj/bin/hello" becomes the location of proj
	 * plus "bin/hello". A project without a location aborts.
	 */
	private IPath toAbsPath(IPath path) throws CoreException {
		if (path.toFile().isAbsolute()){
			return path;
		}
		String sProjectName = path.segment(0);
		IProject fileProject = QdeUiPlugin.getWorkspace().getRoot().getProject(sProjectName);
		if (fileProject != null ) {
			IPath location = fileProject.getLocation();  
			if (location != null) {
				return location.append(path.removeFirstSegments(1));				
			}
		}
		abort(Messages.getString("LaunchConfigurationDelegate.errMsgNoFile") + path.toString(), null, 513);   //$NON-NLS-1$
		return null; //dead code
	}
	
	private Properties getRemoteEnvironment(ISystemData target) {
		IQConnDescriptor xferDescriptor = null;
		TargetServiceLaunch launchService = null;
		Properties envVars = new Properties();

		//Preflight
		xferDescriptor = (IQConnDescriptor) target.getSource().getSourceObject();

		try {
			
			launchService = new TargetServiceLaunch(xferDescriptor);
			// If the target cannot be queried, the empty Properties created above is returned, and
			// LD_LIBRARY_PATH then starts as "".
			envVars = launchService.getEnvars();
			
		} catch (IOException e) {
		} finally {
			if (launchService != null) {
				launchService.dispose();
			}
		}
		return envVars;
	}
	
	
	private boolean remoteExists(ISystemData target, String workingDir) {
		TargetServiceFile fileService = null;

		// When no working directory is configured there is nothing to check. Any stat failure
		// counts as missing.
		if(workingDir == null) {
			return true;
		} 
		
		try {
			fileService = new TargetServiceFile((IQConnDescriptor) target.getSource().getSourceObject());
			fileService.stat(workingDir);
			
		} catch (IOException e) {
			return false;
		} finally {
			if (fileService != null) {
				fileService.dispose();
			}
		}
		return true;
	}
	
	/**
	 * Only targets whose RELEASE property contains 6.2.0 or 6.2.1 let the user choose to continue.
	 * For every other target, when the user declines, or when no shell exists, an IOException ends
	 * the launch.
	 */
	private void versionObsolete(Exception e, ISystemData target, String sOptionDescription) throws IOException {
		String version = target.getProperty("RELEASE"); //$NON-NLS-1$
		
		// Older target releases may not support the option; ask the user whether to continue
		if (version != null && (version.indexOf("6.2.1") != -1 || version.indexOf("6.2.0") != -1)) { //$NON-NLS-1$ //$NON-NLS-2$
			final Shell shell = LaunchUIPlugin.getShell();
			final boolean[] bContinue = { true };
			if (shell == null) {
				throw new IOException (Messages.getString("LaunchConfigurationDelegate.err_no_shell")); //$NON-NLS-1$
			}
			shell.getDisplay().syncExec(new Runnable() {
				public void run() {
				bContinue[0] = MessageDialog.openQuestion(shell, Messages.getString("LaunchConfigurationDelegate.titleContinue"),  //$NON-NLS-1$
						Messages.getString("LaunchConfigurationDelegate.reqContinue_1") + Messages.getString(sOptionDescription) + e.getMessage() + Messages.getString("LaunchConfigurationDelegate.reqContinue_2")); //$NON-NLS-1$
				}
			});
			if (bContinue[0]) {
				return;
			}
		}
		throw new IOException(Messages.getString("LaunchConfigurationDelegate.errStopLaunch")); //$NON-NLS-1$
	}

	/**
	 * Spaces in the user name become underscores, and the current time in milliseconds is
	 * appended. For example, "hello" for user "a b" at 1000 gives "helloa_b1000".
	 */
	private static String generateUniqueName(String fileName) {
		String userName = System.getProperty("user.name"); //$NON-NLS-1$
		userName = userName.trim();
		StringBuffer buf = new StringBuffer(userName);
		for (int i = 0; i < buf.length(); i++) {
			if ( buf.charAt( i ) == ' ' ) {
				buf.setCharAt(i, '_');
			}
		}
		return fileName + buf.toString() + System.currentTimeMillis();
	}
	
	protected String getPluginID() {
		return QdeUiPlugin.getUniqueIdentifier();
	}

	protected String renderTargetLabel( ICDebugConfiguration debugConfig ) {
		String format = "{0} ({1})"; //$NON-NLS-1$
		String timestamp = DateFormat.getInstance().format( new Date( System.currentTimeMillis() ) );
		return MessageFormat.format( format, new String[]{ debugConfig.getName(), timestamp } );
	}

	/**
	 * In the debugger's solib directories, a shared library whose file name differs from its
	 * soname gets a copy named after the soname. Each copy is added to tmpLocalFiles so it is
	 * removed with the other temporary files.
	 */
	protected static void renameSharedLibraryFiles( ILaunchConfiguration orgConfig, List tmpLocalFiles, IProgressMonitor monitor ) throws CoreException, IOException {
		List soLibDirs = orgConfig.getAttribute( IMILaunchConfigurationConstants.ATTR_DEBUGGER_SOLIB_PATH, new ArrayList() );
		if( soLibDirs.size() > 0 ) {
			monitor.beginTask( Messages.getString("LaunchConfigurationDelegate.renameSharedLibs"), soLibDirs.size() ); //$NON-NLS-1$
			for( Iterator i = soLibDirs.iterator(); i.hasNext(); ) {
				String libDir = (String) i.next();
				IPath libDirPath = new Path(libDir);
				IContainer[] containers = QdeUiPlugin.getWorkspace().getRoot().findContainersForLocation(libDirPath);
				IContainer container = null;
				for (int j = 0; j < containers.length; j++) {
					// Linked containers are skipped, and only the first non-linked container for
					// the location is scanned.
					if (!containers[j].isLinked()) {
						container = containers[j];
						break;
					}
				}
				if( container != null ) {
					IBinary[] binaries = new IBinary[0];
					if( container instanceof IFolder ) {
						ICContainer cContainer = CoreModel.getDefault().create( (IFolder) container );
						binaries = cContainer.getBinaries();
					}
					else if( container instanceof IProject ) {
						ICProject cProject = CoreModel.getDefault().create( (IProject) container );
						ISourceRoot[] sourceRoots = cProject.getSourceRoots();
						if( sourceRoots.length > 0 && container.equals( sourceRoots[0].getResource() ) ) {
							binaries = sourceRoots[0].getBinaries();
						}
					}
					for( int j = 0; j < binaries.length; j++ ) {
						IBinary binary = binaries[j];
						if( binary.isSharedLib() ) {
							String soName = binary.getSoname();
							String name = binary.getElementName();
							if( !soName.equals( name ) ) {
								IResource resource = null;
								for( int k = 0; k < binaries.length; k++ ) {
									if( binaries[k].getResource().getName().equals( soName ) ) {
										resource = binaries[k].getResource();
									}
								}
								// A copy is made only when no binary in the container already
								// carries the soname as its file name. For example,
								// "libfoo.so.1.2" with soname "libfoo.so.1" gets "libfoo.so.1"
								// beside it.
								if( resource == null || !resource.exists() ) {
									IPath sonamePath = libDirPath.append(soName);
									FileUtils.newFileUtils().copyFile(libDirPath.append(name).toString(), sonamePath.toString());
									tmpLocalFiles.add( QdeUiPlugin.getWorkspace().getRoot().getFileForLocation( sonamePath ) );
								}
							}
						}
					}
				}
				monitor.worked(1);
			}
			monitor.done();
		}
	}

	private DebugSessionJob createSessionJob(ILaunchConfiguration config, ICDebugger debugger, IFile executable, int pid ) {
	   return new DebugSessionJob(this, config, debugger, executable, pid );
	}

	private void cleanUp(List tmpLocalFiles, List tmpRemoteFiles) throws CoreException  {
		for (Iterator i = tmpLocalFiles.iterator(); i.hasNext();) {
			IFile file = (IFile) i.next();
			// Files known to the workspace are deleted through it so the workspace stays in sync.
			// Other files are removed directly on disk.
			if( file.exists() ) {
				file.delete(true, null);
			}
			else {
				file.getLocation().toFile().delete();
			}
		}

		if (launchInfo.fileService != null) {
			// Remove the TempFiles from the Target
			for (Iterator i = tmpRemoteFiles.iterator(); i.hasNext();) {
				String fileName = (String)i.next();
				// A failed remove is ignored so the remaining files are still tried.
				try {
					launchInfo.fileService.rm(fileName);
				} catch (IOException e) {
				}
			}
			launchInfo.fileService.dispose();
		}
	
		if ( launchInfo.launchService != null ) {
			launchInfo.launchService.dispose();
		}
}
}
