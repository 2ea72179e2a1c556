/*
 * Runs a program on a remote target in run, debug and profile modes. getLaunch builds a QDELaunch
 * holding the target connection, C project, local executable, debugger and tool delegates. launch
 * then picks background jobs by mode, runs them together through a job manager keyed on the
 * launch, and afterwards initializes the debugger session, releases the application and creates
 * debug targets. The jobs are download-and-start, choose a process id in the UI thread, and create
 * a debugger session. Download strips binaries, names library remote paths after their sonames,
 * transfers them through the target's file service and records remote files and library
 * directories on the launch. Tool delegates are notified at fixed stage names throughout.
 */
package com.alrarix.tools.ide.qde.internal.ui.launch;

import com.alrarix.tools.ide.qde.core.IQDELaunchConfigurationConstants;
import com.alrarix.tools.ide.qde.debug.core.IQNXProcess;
import com.alrarix.tools.ide.qde.debug.core.QDEDebugCorePlugin;
import com.alrarix.tools.ide.qde.debug.internal.core.QDECDIDebugger;
import com.alrarix.tools.ide.qde.debug.internal.core.QDELaunch;
import com.alrarix.tools.ide.qde.internal.ui.Messages;
import com.alrarix.tools.ide.qde.internal.ui.QdeUiPlugin;
import com.alrarix.tools.ide.qde.ui.launch.IQDEToolLaunchDelegate;
import com.alrarix.tools.ide.target.core.ITargetConnection;
import com.alrarix.tools.ide.target.core.TargetCorePlugin;
import com.alrarix.tools.ide.target.core.model.ITargetDataElement;
import com.alrarix.tools.ide.target.core.model.ProcessHelper;
import com.alrarix.tools.ide.target.core.model.SystemHelper;
import com.alrarix.tools.ide.target.ui.ProcessSelectionDialog;
import com.alrarix.tools.utils.target.IQConnDescriptor;
import com.alrarix.tools.utils.target.TargetProcess;
import com.alrarix.tools.utils.target.TargetServiceCntl;
import com.alrarix.tools.utils.target.TargetServiceFile;
import com.alrarix.tools.utils.target.TargetServiceLaunch;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import org.eclipse.cdt.core.IBinaryParser;
import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.model.IBinary;
import org.eclipse.cdt.core.model.ICContainer;
import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.cdt.core.model.ISourceRoot;
import org.eclipse.cdt.debug.core.CDIDebugModel;
import org.eclipse.cdt.debug.core.CDebugCorePlugin;
import org.eclipse.cdt.debug.core.ICDIDebugger2;
import org.eclipse.cdt.debug.core.ICDebugConfiguration;
import org.eclipse.cdt.debug.core.cdi.ICDISession;
import org.eclipse.cdt.debug.core.cdi.model.ICDITarget;
import org.eclipse.cdt.debug.mi.core.IMILaunchConfigurationConstants;
import org.eclipse.cdt.debug.mi.core.cdi.Session;
import org.eclipse.cdt.launch.AbstractCLaunchDelegate;
import org.eclipse.cdt.launch.internal.ui.LaunchUIPlugin;
import org.eclipse.cdt.utils.elf.ElfHelper;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.core.IStatusHandler;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.progress.UIJob;

/**
 * The tool delegates field is filled by getLaunch and read by every notifyDelegates call, so it is
 * state shared by all launches run through one instance of this delegate.
 */
public class QDELaunchConfigurationDelegate extends AbstractCLaunchDelegate {

    /**
     * Used to run a Job that needs to run in the UI Thread.
     */
    abstract class QDEUILaunchJob extends UIJob {

        /**
         * Set once in the constructor and read only through the getters below, so doRun sees the
         * configuration copy, launch and mode that launch passed in.
         */
        private ILaunchConfigurationWorkingCopy fConfiguration;
        private QDELaunch fLaunch;
        private String fMode;

        public QDEUILaunchJob(String name, ILaunchConfigurationWorkingCopy config, QDELaunch launch, String mode) {
            super(name);
            fConfiguration = config;
            fLaunch = launch;
            fMode = mode;
        }

        /**
         * Runs in the UI thread, so doRun may open dialogs. A CoreException from doRun becomes
         * this job's result status instead of propagating, and that is how QDELaunchJobManager
         * later gathers failures through getResult.
         */
        public IStatus runInUIThread(IProgressMonitor monitor) {
            IStatus status = Status.OK_STATUS;
            // The amount of work is unknown, so the monitor shows only the job name as an
            // indeterminate task. done is called in finally even when doRun throws.
            monitor.beginTask(getName(), IProgressMonitor.UNKNOWN);
            try {
                doRun(monitor);
            } catch (CoreException ce) {
                status = ce.getStatus();
            } finally {
                monitor.done();
            }
            return status;
        }

        abstract protected void doRun(IProgressMonitor monitor) throws CoreException;

        protected ILaunchConfigurationWorkingCopy getLaunchConfiguration() {
            return fConfiguration;
        }

        protected QDELaunch getLaunch() {
            return fLaunch;
        }

        protected String getMode() {
            return fMode;
        }

        /**
         * Belonging to the launch's family, compared by identity, is what lets the manager join
         * and cancel every job of one launch with a single call to the job manager.
         */
        public boolean belongsTo(Object family) {
        	if(family == fLaunch) {
        		return true;
        	}
        	return false;
        }
    }

    /**
     * Same contract as QDEUILaunchJob, but it runs in a worker thread, so doRun must not touch
     * widgets. It is used for downloading, starting and debugger session creation.
     */
    abstract class QDELaunchJob extends Job {

        private ILaunchConfigurationWorkingCopy fConfiguration;
        private QDELaunch fLaunch;
        private String fMode;

        public QDELaunchJob(String name, ILaunchConfigurationWorkingCopy config, QDELaunch launch, String mode) {
            super(name);
            fConfiguration = config;
            fLaunch = launch;
            fMode = mode;
        }

        /**
         * As in runInUIThread, the CoreException is returned as the job result, so run itself
         * never throws it.
         */
        protected IStatus run(IProgressMonitor monitor) {
            IStatus status = Status.OK_STATUS;
            monitor.beginTask(getName(), IProgressMonitor.UNKNOWN);
            try {
                doRun(monitor);
            } catch (CoreException ce) {
                status = ce.getStatus();
            } finally {
                monitor.done();
            }
            return status;
        }

        abstract protected void doRun(IProgressMonitor monitor) throws CoreException;

        protected ILaunchConfigurationWorkingCopy getLaunchConfiguration() {
            return fConfiguration;
        }

        protected QDELaunch getLaunch() {
            return fLaunch;
        }

        protected String getMode() {
            return fMode;
        }

        public boolean belongsTo(Object family) {
        	if(family == fLaunch) {
        		return true;
        	}
        	return false;
        }
    }


    /**
     * Schedules one launch's jobs, waits for all of them and folds their results into one status.
     * Each job it holds must belong to the launch family so that join and cancel reach it.
     */
    static class QDELaunchJobManager {

        /**
         * Jobs are kept in the order added. launch adds at most two for any mode, for example a
         * process-id job and a session job for debug with attach.
         */
        private List fJobs = new ArrayList(2);
        private final ILaunch fLaunch;

        protected QDELaunchJobManager(ILaunch launch) {
            fLaunch = launch;
        }

        /**
         * Cancels any family job still running, then forgets the jobs. launch calls this in
         * finally, so a failed or cancelled launch leaves no job of its own behind.
         */
        protected void dispose() {
        	Job.getJobManager().cancel(fLaunch);
            fJobs.clear();
        }

        protected void addJob(Job job) {
             fJobs.add(job);
        }

        protected void addJobs(Job[] jobs) {
    	    fJobs.addAll(Arrays.asList(jobs));
        }

        /**
         * Schedules every job, then joins the launch family until each job reports a result. An
         * InterruptedException only ends one join early, and the loop checks and joins again. An
         * OperationCanceledException from the monitor passes to the caller, and launch catches it.
         */
        protected IStatus runTask(String taskName, IProgressMonitor monitor) throws OperationCanceledException {
            schedule();
            while (jobsStillRunning()) {
                try {
                    // Use the launch as a family in the join.
                    join(monitor);
                } catch (InterruptedException ie) {
                }
            }
            return getResult(taskName);
        }

        /**
         * A Job's getResult stays null until the job has finished, so any null here means at least
         * one job is still pending or running.
         */
        private boolean jobsStillRunning() {
            Iterator it = fJobs.iterator();
            while (it.hasNext()) {
                Job job = (Job) it.next();
                if (job.getResult() == null) {
                    return true;
                }
            }
            return false;
        }

        private void schedule() {
            Iterator it = fJobs.iterator();
            while (it.hasNext()) {
                ((Job) it.next()).schedule();
            }
        }

        protected void cancel() {
        	Job.getJobManager().cancel(fLaunch);
        }

        private void join(IProgressMonitor monitor) throws OperationCanceledException, InterruptedException {
            Job.getJobManager().join(fLaunch, monitor);
        }

        /**
         * Each job's status is added to one MultiStatus whose message is the task name. A
         * MultiStatus takes the worst severity of its children, so a single failed job makes the
         * whole result not OK.
         */
        private IStatus getResult(String message) {
            MultiStatus result = new MultiStatus(QdeUiPlugin.getUniqueIdentifier(), IStatus.OK, message, null);
            Iterator it = fJobs.iterator();
            while (it.hasNext()) {
                Job j = (Job)it.next();
                result.add(j.getResult());
            }
            return result;

        }
    }

    /**
     * Describes one binary to send to the target: the local file to transfer, which may be
     * replaced by a stripped copy, the remote path, and whether to strip it and whether to upload
     * it.
     */
    static class BinaryInfo {
        private File fLocalFile;
        private boolean fStrip;
        private IPath fRemotePath;
        private boolean fUpload;

        /**
         * Defaults used for automatically found libraries: an empty remote path, which later gets
         * the soname as its only segment, with stripping and upload both on.
         */
        public BinaryInfo(File localFile) {
            fLocalFile = localFile;
            fRemotePath = Path.EMPTY;
            fStrip = true;
            fUpload = true;
        }

        public BinaryInfo(File localFile, IPath remotePath, boolean strip, boolean upload) {
            fLocalFile = localFile;
            fRemotePath = remotePath;
            fStrip = strip;
            fUpload = upload;
        }

        /**
         * Taken from the current local file, so it follows any replacement made through
         * setLocalFile.
         */
        public String getName() {
            return getLocalFile().getName();
        }

        public File getLocalFile() {
            return fLocalFile;
        }

        public void setLocalFile(File localFile) {
            fLocalFile = localFile;
        }

        public IPath getRemotePath() {
            return fRemotePath;
        }

        public void setRemotePath(IPath remotePath) {
            fRemotePath = remotePath;
        }

        public boolean needsStripping() {
            return fStrip;
        }

        public void strip(boolean strip) {
            fStrip = strip;
        }

        public boolean needsUpload() {
            return fUpload;
        }

        public void upload(boolean upload) {
            fUpload = upload;
        }
    }

    /**
     * Filled by getLaunch from the configuration's active delegate ids and read by notifyDelegates
     * at every stage. getLaunch must therefore run before launch for the same configuration.
     */
    private IQDEToolLaunchDelegate[] fToolDelegates;

	/* (non-Javadoc)
	 * @see org.eclipse.debug.core.model.ILaunchConfigurationDelegate#launch(org.eclipse.debug.core.ILaunchConfiguration, java.lang.String, org.eclipse.debug.core.ILaunch, org.eclipse.core.runtime.IProgressMonitor)
	 */
	public void launch(ILaunchConfiguration configuration, String mode, ILaunch launch, IProgressMonitor monitor) throws CoreException {
		// A null monitor is replaced so the rest of this method and the jobs can report progress
		// without null checks.
		if (monitor == null) {
			monitor = new NullProgressMonitor();
		}

	    // The cast holds for launches built by getLaunch below, which always returns a QDELaunch.
	    QDELaunch qLaunch = (QDELaunch)launch;
		// 100 ticks of the caller's monitor go to the job phase. The stage notifications below
		// take their own single ticks from the outer monitor.
		IProgressMonitor subMonitor = new SubProgressMonitor(monitor, 100);
	    // Keyed on the launch, which matches the family that both job classes report in belongsTo.
	    QDELaunchJobManager jobManager = new QDELaunchJobManager(launch);

        // The jobs and tool delegates receive a working copy under a freshly generated name, apart
        // from the user's configuration. The copy is saved and then deleted in finally.
        String uniqueName = DebugPlugin.getDefault().getLaunchManager().generateUniqueLaunchConfigurationNameFrom("qdelaunch");
        ILaunchConfigurationWorkingCopy configCopy = configuration.copy(uniqueName);
		try {
		    // The debugger start mode defaults to "run". "attach" is the only other value tested
		    // here.
		    String debugMode = configuration.getAttribute("org.eclipse.cdt.launch.DEBUGGER_START_MODE", "run"); //$NON-NLS-1$ //$NON-NLS-2$
			subMonitor.beginTask("Launching ...", 100);

	        boolean isRunMode =  ILaunchManager.RUN_MODE.equals(mode);
	        boolean isDebugMode =  ILaunchManager.DEBUG_MODE.equals(mode);
	        boolean isProfileMode = "profile".equals(mode); //$NON-NLS-1$
	        boolean isDebugModeRun = "run".equals(debugMode); //$NON-NLS-1$
	        boolean isDebugModeAttach = "attach".equals(debugMode); //$NON-NLS-1$

            // Job choice, traced by mode. Run adds download-and-start. Debug with start mode run
            // adds download-and-start plus a debugger session. Debug with attach adds a process-id
            // job plus a session. Profile with run adds download-and-start. Profile with attach
            // adds only the process-id job.
            if(isRunMode || (isDebugModeRun && (isDebugMode || isProfileMode))) {
    	        jobManager.addJob(createDownloadAndLaunchJob(configCopy, qLaunch, mode));
            }
	        if(isDebugMode) {
	            if(isDebugModeAttach) {
	                jobManager.addJob(createGetProcessIdJob(configCopy, qLaunch, mode));
	            }
                jobManager.addJob(createDebuggerSessionJob(configCopy, qLaunch, mode));
	        }
	        if(isProfileMode && isDebugModeAttach) {
	            jobManager.addJob(createGetProcessIdJob(configCopy, qLaunch, mode));
	        }

	        IStatus result = null;
	        try {
    	        // All chosen jobs are scheduled at once, so download-and-start and session
    	        // creation may overlap. This call blocks until each job has a result.
    	        result = jobManager.runTask("Launching debugger session", subMonitor);
	        } catch (OperationCanceledException ce) {
	            subMonitor.setCanceled(true);
	            result = Status.OK_STATUS;
	        }
            // A result that is not OK aborts the launch through the inherited cancel with the
            // combined message and code -1. A cancel status or a cancelled monitor aborts with an
            // empty message and the OK code.
            if (!result.isOK() && !result.equals(Status.CANCEL_STATUS)) {
                cancel(result.getMessage(), -1);
            }
            if (result.equals(Status.CANCEL_STATUS)) {
                subMonitor.setCanceled(true);
            }
            if (subMonitor.isCanceled()) {
                cancel("", IStatus.OK);
            }

            // give a chance for delegates to add a listener
            notifyDelegates(configCopy, qLaunch, "com.alrarix.tools.ide.qde.ui.launch.PRE_RELEASE", new SubProgressMonitor(monitor, 1)); //$NON-NLS-1$

	        // After the jobs, debug mode initializes the session, releases the application only
	        // for start mode run, and creates debug targets. Run mode, and profile mode without
	        // attach, only release the application.
	        if (isDebugMode) {
	            initializeDebuggerSession(configuration, qLaunch, monitor);
	            if (isDebugModeRun) {
    	            releaseApplicationOnTarget(configCopy, qLaunch, monitor);
	            }
	            createDebugTargets(configuration, qLaunch, debugMode, monitor);
	        } else if (isRunMode || (isProfileMode && !isDebugModeAttach)) {
		        releaseApplicationOnTarget(configCopy, qLaunch, monitor);
	        }

            // give a chance for delegates to add a listener
            notifyDelegates(configCopy, qLaunch, "com.alrarix.tools.ide.qde.ui.launch.POST_RELEASE", new SubProgressMonitor(monitor, 1)); //$NON-NLS-1$
	    } catch (CoreException e) {
            // On any failure the debugger session, if one exists, is ended and the launch cleans
            // itself up before the exception continues to the caller.
            terminateDebuggerSession(configuration, qLaunch);
	        qLaunch.cleanup();
	        throw e;
	    } finally {
	        // Runs on success and failure alike. Remaining jobs are cancelled, and the temporary
	        // copy is saved and then deleted both as the saved configuration and as the working
	        // copy. Errors here are only logged, so they cannot replace the launch's own
	        // exception.
	        jobManager.dispose();
            try {
                ILaunchConfiguration saved = configCopy.doSave();
                saved.delete();
                configCopy.delete();
            } catch(Exception e) {
                QdeUiPlugin.getDefault();
				QdeUiPlugin.log(e);
			}
	        subMonitor.done();
	    }
	}

	/**
	 * Runs inside the download-and-start job. It ends by setting the remote executable on the
	 * launch, which startApplicationOnTarget and releaseApplicationOnTarget read later.
	 */
	protected void prepareAndDownloadBinaries(ILaunchConfigurationWorkingCopy config, QDELaunch launch, IProgressMonitor monitor) throws CoreException {
	    if (monitor.isCanceled()) {
	        // Each monitor check in this method aborts through the inherited cancel with an empty
	        // message and the OK code, the same way launch treats a user cancel.
	        cancel("", IStatus.OK);
	    }

	    // Delegates get PRE_DOWNLOAD before any file is stripped or sent. An exception from any of
	    // them aborts the download.
	    monitor.subTask("Preparing binaries to download");
        // give a chance for delegates to add a listener
        notifyDelegates(config, launch, "com.alrarix.tools.ide.qde.ui.launch.PRE_DOWNLOAD", new SubProgressMonitor(monitor, 1)); //$NON-NLS-1$

        // java.io.tmpdir is a standard JVM property. When it is absent, a null path is passed to
        // strip.
        String tmpDirName = System.getProperty("java.io.tmpdir");    //$NON-NLS-1$
        IPath tmpPath = (tmpDirName != null) ? new Path(tmpDirName) : null;

	    // Prepare executable for download
        File executable = verifyProgramPath(config).toFile();
        String remoteDir = config.getAttribute(IQDELaunchConfigurationConstants.ATTR_DIR_UPLOAD, "/tmp"); //$NON-NLS-1$
        boolean useUniqueName = config.getAttribute(IQDELaunchConfigurationConstants.ATTR_USE_UNIQ_NAME, true);
        // Example: upload directory "/tmp", unique name off and executable "app" give "/tmp/app".
        // With unique name on, the last segment comes from QDELaunchUtils.generateUniqueFileName
        // instead.
        IPath remotePath = new Path(remoteDir).append(useUniqueName ? QDELaunchUtils.generateUniqueFileName(executable.getName()) : executable.getName());
        // Upload defaults to off. In that case nothing is transferred and the remote executable
        // name attribute is used further down.
        boolean uploadExecutable = config.getAttribute(IQDELaunchConfigurationConstants.ATTR_DO_UPLOAD, false);
        boolean stripExecutable = config.getAttribute(IQDELaunchConfigurationConstants.ATTR_STRIP_BEFORE_UPLOAD, true);

        BinaryInfo executableInfo = new BinaryInfo(executable, remotePath, stripExecutable, uploadExecutable);

        if (monitor.isCanceled()) {
            cancel("", IStatus.OK);
        }
        // Stripping is decided by its own attribute, apart from upload. A null result from strip
        // means it failed, and the original file is kept. A stripped copy is recorded on the
        // launch as a local file.
        if (stripExecutable) {
            // if strip failed, then we should use the unstripped file
            File processedExecutable = QDELaunchUtils.strip(executable, true, tmpPath, new SubProgressMonitor(monitor, 1, 4));
            if (processedExecutable != null) {
                launch.addLocalFile(processedExecutable);
            } else {
                processedExecutable = executable;
            }
            executableInfo.setLocalFile(processedExecutable);
        }

        // Prepare libraries for download
        int libCount = config.getAttribute(IQDELaunchConfigurationConstants.ATTR_NUM_UPLOAD_LIBS, 0);
        // The attribute is negated and defaults to true, so libraries are uploaded only when it is
        // explicitly set to false.
        boolean uploadLibs = !config.getAttribute(IQDELaunchConfigurationConstants.ATTR_DO_NOT_UPLOAD_LIBS, true);

        BinaryInfo[] libInfos = new BinaryInfo[0];
        if (uploadLibs) {
            // With no libraries listed in the configuration, the program's referenced libraries
            // are searched for the target's CPU and byte order. Otherwise the listed entries are
            // read.
            if (libCount == 0) {
                String projectName = config.getAttribute("org.eclipse.cdt.launch.PROJECT_ATTR", ""); //$NON-NLS-1$ //$NON-NLS-2$
                String programName = config.getAttribute("org.eclipse.cdt.launch.PROGRAM_NAME", ""); //$NON-NLS-1$ //$NON-NLS-2$
                String CPU = SystemHelper.getCPU(launch.getTargetConnection().getTargetModel().getSystem());
                boolean littleEndian = SystemHelper.isLittleEndian(launch.getTargetConnection().getTargetModel().getSystem());

                libInfos = retrieveLibraries(projectName, programName, CPU, littleEndian, monitor);
            } else {
                libInfos = getLibraryInfos(config);
            }
            libCount = libInfos.length;
        }

        if (monitor.isCanceled()) {
            cancel("", IStatus.OK);
        }

        // Each library may be swapped for a stripped copy. A failed strip keeps the original file.
        for (int i = 0; i < libInfos.length; i++) {
            File lib = libInfos[i].getLocalFile();
            if (libInfos[i].needsStripping()) {
                // if strip failed, then we should use the unstripped file
                File strippedLib = QDELaunchUtils.strip(lib, true, tmpPath, new SubProgressMonitor(monitor, 1, 4));
                if (strippedLib != null) {
                    launch.addLocalFile(strippedLib);
                    libInfos[i].setLocalFile(strippedLib);
                }
            }

            ElfHelper helper = null;
            // The soname is read from the original file held in lib, not from any stripped copy
            // set just above.
            IPath localPath = new Path(lib.getAbsolutePath());

            try {
                helper = new ElfHelper(localPath.toString());
                String soname = helper.getSoname();
                if (soname.length() == 0) {
                    soname = lib.getName();
                }
                // The last segment of the remote path is replaced by the soname. For example,
                // "/tmp/libfoo.so" with soname "libfoo.so.1" becomes "/tmp/libfoo.so.1". An
                // automatically found library has an empty remote path and so gets just
                // "libfoo.so.1". With no soname, the file name is used.
                libInfos[i].setRemotePath(libInfos[i].getRemotePath().removeLastSegments(1).append(soname));
            } catch (IOException e) {
                throw new CoreException(new Status(IStatus.ERROR, QdeUiPlugin.getUniqueIdentifier(), IStatus.OK, MessageFormat.format(
                        "Attemp to retrive soname of ''{0}'' failed.\nReason: {1}", new String[] { localPath.toString(), e.getMessage() }),
                        null)); //$NON-NLS-1$
            } finally {
                // The ElfHelper is disposed whether or not reading the soname succeeded.
                if (helper != null) {
                    helper.dispose();
                }
            }
	        if (monitor.isCanceled()) {
	            cancel("", IStatus.OK);
	        }
        }

        // Clean target defaults to on. When on, every transferred file is recorded on the launch
        // as a remote file.
        boolean cleanTarget = config.getAttribute(IQDELaunchConfigurationConstants.ATTR_CLEAN_TARGET, true);

        TargetServiceFile fileService = launch.getFileService();
        // Without a file service no transfer or remote check is possible. The launch fails, naming
        // the target attribute, or using a generic unknown-target text when that attribute is
        // empty.
        if (fileService == null) {
            String targetID = launch.getLaunchConfiguration().getAttribute(IQDELaunchConfigurationConstants.ATTR_TARGET_NAME, ""); //$NON-NLS-1$
            if (targetID.length() == 0) {
                targetID = Messages.getString("QDELaunchConfigurationDelegate.errUnknownTarget"); //$NON-NLS-1$
            }
            throw new CoreException(new Status(IStatus.ERROR, QdeUiPlugin.getUniqueIdentifier(), IStatus.OK, MessageFormat.format(Messages.getString("QDELaunchConfigurationDelegate.errNoConnection"), new String[] { targetID }), null)); //$NON-NLS-1$
        }

        // download executable
        IPath result = null;
        // The path returned by transferFile, not the requested one, becomes the remote executable.
        // Without upload, the configured remote name is used and must exist on the target, and it
        // is not recorded as a remote file.
        if(executableInfo.needsUpload()) {
            result = QDELaunchUtils.transferFile(fileService, executableInfo.getLocalFile(), executableInfo.getRemotePath(), new SubProgressMonitor(monitor, 1));
    		if (cleanTarget) {
    			launch.addRemoteFile(result);
    		}
        } else {
            result = new Path(config.getAttribute(IQDELaunchConfigurationConstants.ATTR_REMOTE_EXEC_NAME, "")); //$NON-NLS-1$
            validateRemoteFileExists(fileService, result);
        }
        executableInfo.setRemotePath(result);
        if (monitor.isCanceled()) {
            cancel("", IStatus.OK);
        }

        // download libraries
		for (int i = 0; i < libInfos.length; i++) {
			// Every entry here is transferred. getLibraryInfos has already dropped entries marked
			// not to upload, and automatically found libraries always have upload on.
			result = QDELaunchUtils.transferFile(fileService, libInfos[i].getLocalFile(), libInfos[i].getRemotePath(), new SubProgressMonitor(monitor, 1));

			// The parent directory of each uploaded library is added to the launch's library
			// paths, which startApplicationOnTarget later passes to updateLibraryPaths. A bare
			// file name has an empty parent and adds nothing.
			IPath libPath = result.removeLastSegments(1);
			if (!libPath.isEmpty()) {
				launch.addLibPath(libPath);
			}

	        if (cleanTarget) {
	            launch.addRemoteFile(result);
	        }
            if (monitor.isCanceled()) {
                cancel("", IStatus.OK);
            }
	        libInfos[i].setRemotePath(result);
		}

        if (monitor.isCanceled()) {
            cancel("", IStatus.OK);
        }

        // rename shared libraries files if needed
        renameSharedLibraryFiles(config, launch, new SubProgressMonitor(monitor, 1));

	    // Set last, so the remote executable is recorded only once every transfer and the rename
	    // step have succeeded.
	    launch.setRemoteExecutable(executableInfo.getRemotePath());

        // give a chance for delegates to add a listener
        notifyDelegates(config, launch, "com.alrarix.tools.ide.qde.ui.launch.POST_DOWNLOAD", new SubProgressMonitor(monitor, 1)); //$NON-NLS-1$
	}

	/**
	 * Starts the remote executable through the launch service and wraps the target process as the
	 * launch's process to debug. A CoreException after the process object exists terminates that
	 * process before the exception is rethrown.
	 */
	protected void startApplicationOnTarget(ILaunchConfigurationWorkingCopy config, QDELaunch launch, IProgressMonitor monitor) throws CoreException {
	    IQNXProcess process = null;
	    TargetServiceFile fileService = launch.getFileService();
	    try {
            // give a chance for delegates to add a listener
            notifyDelegates(config, launch, "com.alrarix.tools.ide.qde.ui.launch.PRE_LAUNCH", new SubProgressMonitor(monitor, 1)); //$NON-NLS-1$

	        TargetServiceLaunch launchService = launch.getLaunchService();
	        String[] args = getProgramArgumentsArray(config);

	        Properties remoteEnvironment;
	        // Appending is the default. The target's current environment is then fetched as the
	        // base that updateLibraryPaths extends with the library paths gathered during
	        // download. Otherwise the base is empty.
	        if (config.getAttribute(ILaunchManager.ATTR_APPEND_ENVIRONMENT_VARIABLES, true)) {
	            remoteEnvironment = QDELaunchUtils.getRemoteEnvironmentProperties(launchService);
	        } else {
	            remoteEnvironment = new Properties();
	        }
	        Properties envVariables = QDELaunchUtils.updateLibraryPaths(config, remoteEnvironment, launch.getLibPaths());
	        QDELaunchUtils.addTargetRequiredEnvironment(envVariables, launch);

	        IPath workingDir = new Path(config.getAttribute("org.eclipse.cdt.launch.WORKING_DIRECTORY", "")); //$NON-NLS-1$ //$NON-NLS-2$
	        // An empty working directory skips the remote check. A non-empty one must exist on the
	        // target.
	        if (!workingDir.isEmpty()) {
	            validateRemoteFileExists(fileService, workingDir);
	        }

	        String usePty = config.getAttribute(IQDELaunchConfigurationConstants.ATTR_TARGET_USE_PTY, "pickaptyforme"); //$NON-NLS-1$
	        TargetProcess targetProcess = QDELaunchUtils.remoteLaunch(launch.getTargetConnection(), launchService, launch.getRemoteExecutable(), args, envVariables, workingDir, usePty, true, new SubProgressMonitor(monitor, 1));

	        if (monitor.isCanceled()) {
	            cancel("", IStatus.OK);
	        }
	        // Priority defaults to 10 and the scheduling policy to "r". They are applied right
	        // after the process is started.
	        int prio = config.getAttribute(IQDELaunchConfigurationConstants.ATTR_TARGET_PRIO, 10);
	        String sched = config.getAttribute(IQDELaunchConfigurationConstants.ATTR_TARGET_SCHED, "r");
	        changePrioSched(targetProcess, prio, sched);
	        // The process is stored on the launch before POST_LAUNCH, so delegates and the later
	        // createDebugTargets can reach it.
	        process = QDEDebugCorePlugin.newProcess(launch, targetProcess, QDELaunchUtils.renderProcessLabel(launch));
	        launch.setProcessToDebug(process);

	        // give a chance for delegates to add a listener
	        notifyDelegates(config, launch, "com.alrarix.tools.ide.qde.ui.launch.POST_LAUNCH", new SubProgressMonitor(monitor, 1)); //$NON-NLS-1$
	    } catch (CoreException ce) {
	        if (process != null) {
                process.terminate();
	        }
	        throw ce;
	    }
	}

	/**
	 * Sends priority and policy as one string for thread 0 of the started pid, over a control
	 * service built from the process's connection descriptor. For example, prio 10 and sched "r"
	 * give "10 r". I/O failures are only logged, so a failed change never stops the launch.
	 */
	private void changePrioSched(TargetProcess targetProcess, int prio, String sched)
	{
		try
		{
			IQConnDescriptor qconnDescriptor=targetProcess.getQconnDescriptor();
			TargetServiceCntl ctlservice=new TargetServiceCntl(qconnDescriptor);
			ctlservice.setThreadPrioSched(targetProcess.getPid(), 0, prio +" "+sched);

		}
		catch (IOException e)
		{
			QdeUiPlugin.log(e);
		}

	}
	/**
	 * Starts the application through the launch service. It is skipped when no remote executable
	 * was set on the launch, as when no download ran. An I/O failure becomes a CoreException
	 * naming the remote executable.
	 */
	protected void releaseApplicationOnTarget(ILaunchConfigurationWorkingCopy config, QDELaunch launch, IProgressMonitor monitor) throws CoreException {
		try {
			if (launch.getRemoteExecutable() != null) {
				TargetServiceLaunch launchService = launch.getLaunchService();
				launchService.start();
			}
		} catch (IOException e) {
			throw new CoreException(new Status(IStatus.ERROR, QdeUiPlugin.getUniqueIdentifier(), IStatus.OK, MessageFormat.format("Error starting remote application ''{0}'': {1}", new String[] {launch.getRemoteExecutable().toString(), e.getMessage()}), null)); //$NON-NLS-1$
		}
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see org.eclipse.cdt.launch.AbstractCLaunchDelegate#getPluginID()
	 */
	protected String getPluginID() {
		// The plugin id given to the base class is the debug core plugin's, not this UI plugin's.
		return QDEDebugCorePlugin.getUniqueIdentifier();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.debug.core.model.ILaunchConfigurationDelegate#getLaunch(org.eclipse.debug.core.ILaunchConfiguration, java.lang.String)
	 */
	public ILaunch getLaunch(ILaunchConfiguration configuration, String mode) throws CoreException {
		// Builds the QDELaunch and checks the configuration up front: target connection by name, C
		// project, a non-empty program path and a valid binary, then the debugger and tool
		// delegates. Any CoreException cleans up the partly filled launch before it is rethrown.
		QDELaunch launch = new QDELaunch(configuration, mode, null);
		try {
			launch.setTargetConnection(getTargetConnection(configuration));
			ICProject project = verifyCProject(configuration);
			launch.setProject(project);
			IPath exePath = verifyProgramPath(configuration);
			if (exePath == null || exePath.isEmpty()) {
				throw new CoreException(new Status(IStatus.ERROR, QdeUiPlugin.getUniqueIdentifier(), IStatus.OK, "Invalid program path.", null));
	}
			verifyBinary(project, exePath);
	        launch.setLocalExecutable(exePath.toFile());
			launch.setDebugger(createDebugger(configuration));
			// Stored on this delegate rather than on the launch, for use by notifyDelegates during
			// launch.
			setToolDelegates(extractDelegates(configuration));
			return launch;
		} catch (CoreException e) {
			launch.cleanup();
			throw e;
		}
	}

	/**
	 * The attribute lists delegate ids. When it is absent, an empty array is returned, so
	 * notifyDelegates has nothing to call.
	 */
	private IQDEToolLaunchDelegate[] extractDelegates(ILaunchConfiguration config) throws CoreException {
		List delegateIDs = config.getAttribute(IQDELaunchConfigurationConstants.ATTR_ACTIVE_TOOL_DELEGATES, (List)null);
		if (delegateIDs == null) {
			return new IQDEToolLaunchDelegate[0];
	}
	    return QdeUiPlugin.getDefault().createToolDelegates( (String[])delegateIDs.toArray(new String[delegateIDs.size()]) );
	}

	/* (non-Javadoc)
	 * @see org.eclipse.cdt.launch.AbstractCLaunchDelegate#verifyConfiguration(org.eclipse.debug.core.ILaunchConfiguration)
	 */
	protected void verifyConfiguration(ILaunchConfiguration config) throws CoreException {
	}

	/**
	 * Calls stageAction on each tool delegate with the stage name, the launch, the configuration
	 * copy and launch information. An exception from one delegate does not stop the others. All
	 * collected exceptions are thrown afterwards as one CoreException.
	 */
	private void notifyDelegates(ILaunchConfigurationWorkingCopy configCopy, QDELaunch launch, String what, IProgressMonitor monitor) throws CoreException {
	    ArrayList errors = new ArrayList();
	    IQDEToolLaunchDelegate[] toolDelegates = getToolDelegates();
	    // One tick per delegate. With zero delegates the task is empty and the loop is skipped.
	    monitor.beginTask("", toolDelegates.length);
	    for (int i=0; i<toolDelegates.length; ++i) {
	        try {
                toolDelegates[i].stageAction(what, launch, configCopy, QDELaunchUtils.getLaunchInformation(launch), new SubProgressMonitor(monitor, 1, 4));
	        } catch (Exception e) {
	            errors.add(e);
	        }
	    }
	    monitor.done();
	    if (errors.size()>0) {
	        throw QdeUiPlugin.getDefault().coreException(errors);
	    }
	}

	/**
	 * The connection is looked up by name in the target registry. An empty name is passed on as
	 * is.
	 */
	private ITargetConnection getTargetConnection(ILaunchConfiguration config) throws CoreException {
	    String targetName = config.getAttribute(IQDELaunchConfigurationConstants.ATTR_TARGET_NAME, ""); //$NON-NLS-1$
	    return TargetCorePlugin.getDefault().getTargetRegistry().getConnectionByName(targetName);
	}

	/**
	 * Reads count indexed attribute groups, each key being a base name, a dot and the index. For
	 * example, index 2 reads ATTR_LIB_LOCAL_NAME followed by ".2". Entries switched off are
	 * skipped, so the result may be shorter than count. Missing local files are gathered into one
	 * status and reported together, and then nothing is returned.
	 */
	private BinaryInfo[] getLibraryInfos(ILaunchConfiguration config) throws CoreException {
	    MultiStatus status = new MultiStatus(QdeUiPlugin.getUniqueIdentifier(), IStatus.OK, "Error reading upload information.", null); //$NON-NLS-1$
	    int count = config.getAttribute(IQDELaunchConfigurationConstants.ATTR_NUM_UPLOAD_LIBS, 0);
	    ArrayList list = new ArrayList(count);
	    for (int i = 0; i < count; ++i) {
	        boolean doLibraryUpload = config.getAttribute(IQDELaunchConfigurationConstants.ATTR_LIB_TO_UPLOAD+'.'+i, true);
	        if (doLibraryUpload) {
	            IPath localPath = new Path(config.getAttribute(IQDELaunchConfigurationConstants.ATTR_LIB_LOCAL_NAME+'.'+i, ""));  //$NON-NLS-1$
	            File localFile = localPath.toFile();
	            if (!localFile.exists()) {
                    status.add(new Status(IStatus.ERROR, status.getPlugin(), status.getCode(), MessageFormat.format("File ''{0}'' doesn't exist.", new String[] {localFile.getPath()}), null)); //$NON-NLS-1$
	            } else {
    	            // The remote path is the configured directory, "/tmp" by default, plus the
    	            // local file name, for example "/tmp/libfoo.so". Stripping defaults to off
    	            // here, unlike for automatically found libraries.
    	            list.add(new BinaryInfo(localFile,
    	                    new Path(config.getAttribute(IQDELaunchConfigurationConstants.ATTR_LIB_REMOTE_PATH+'.'+i, "/tmp")).append(localFile.getName()), //$NON-NLS-1$
    	                    config.getAttribute(IQDELaunchConfigurationConstants.ATTR_LIB_TO_STRIP+'.'+i, false),
    	                    doLibraryUpload));
	            }
	        }
	    }
	    if (!status.isOK()) {
	        throw new CoreException(status);
	    }
	    return (BinaryInfo[]) list.toArray(new BinaryInfo[list.size()]);
	}

    /**
     * Asks QDELaunchUtils for the libraries the program references for the given CPU and byte
     * order. Each existing file becomes a default BinaryInfo. Any missing file fails the whole
     * search, with every missing path in one status.
     */
    private BinaryInfo[] retrieveLibraries(String projectName, String programName, String CPU, boolean littleEndian, IProgressMonitor monitor) throws CoreException {
        monitor.subTask("Searching for supplementary shared libraries");

        MultiStatus status = new MultiStatus(QdeUiPlugin.getUniqueIdentifier(), IStatus.OK, "Errors occur when searching for libraries.", null); //$NON-NLS-1$

        File[] libs = QDELaunchUtils.getReferencedLibraries(projectName, programName, CPU, littleEndian);
        ArrayList list = new ArrayList(libs.length);
        for (int i = 0; i < libs.length; ++i) {
            if (libs[i].exists()) {
                list.add(new BinaryInfo(libs[i]));
            } else {
                status.add(new Status(IStatus.ERROR, status.getPlugin(), status.getCode(), MessageFormat.format("File ''{0}'' not found.", new String[] {libs[i].getPath()}), null)); //$NON-NLS-1$
            }
        }

        if (!status.isOK()) {
            throw new CoreException(status);
        }

        return (BinaryInfo[]) list.toArray(new BinaryInfo[list.size()]);
    }

    /**
     * Handles each directory in the debugger's shared library search path that maps to a
     * non-linked workspace folder or project. Each shared library whose soname differs from its
     * file name is copied under the soname in that directory. Copies are recorded on the launch as
     * local files.
     */
    private void renameSharedLibraryFiles(ILaunchConfiguration config, QDELaunch launch, IProgressMonitor monitor) throws CoreException {
        if (monitor.isCanceled()) {
            cancel("", IStatus.OK);
        }
        // The default is an empty list, which skips all the work below.
        List soLibDirs = config.getAttribute(IMILaunchConfigurationConstants.ATTR_DEBUGGER_SOLIB_PATH, new ArrayList());
        if (soLibDirs.size() > 0) {
            monitor.subTask(Messages.getString("LaunchConfigurationDelegate.renameSharedLibs"));
            Iterator i = soLibDirs.iterator();
            while ( i.hasNext() ) {
                String libDir = (String)i.next();

                IPath libDirPath = new Path(libDir);
                IContainer[] containers = QdeUiPlugin.getWorkspace().getRoot().findContainersForLocation(libDirPath);
                IContainer container = null;
                // The first non-linked container found for the location is used. If every
                // container is linked, or none exists, the directory is skipped.
                for (int j=0; j<containers.length; ++j) {
                    if (!containers[j].isLinked()) {
                        container = containers[j];
                        break;
                    }
                }
                if (container != null) {
                    // we found our project or folder
                    IBinary[] binaries = new IBinary[] {};
                    if (container instanceof IFolder) {
                        IFolder folder = (IFolder)container;
                        ICContainer cContainer = CoreModel.getDefault().create(folder);
                        if ( cContainer != null ) {
                            binaries = cContainer.getBinaries();
                        }
                    } else if (container instanceof IProject) {
                        ICProject cProject = CoreModel.getDefault().create((IProject)container);
                        ISourceRoot[] sourceRoots = cProject.getSourceRoots();
                        if (sourceRoots.length > 0 && container.equals(sourceRoots[0].getResource())) {
                            binaries = sourceRoots[0].getBinaries();
                        }
                    }

                    // time to rename our .so files
                    for (int j=0; j<binaries.length; ++j) {
                        IBinary binary = binaries[j];
                        if (binary.isSharedLib()) {
                            String soName = binary.getSoname();
                            String name = binary.getElementName();
                            // An empty soname falls back to the file name, which then matches, so
                            // no copy is needed.
                            if (soName.length() == 0) {
                                soName = name;
                            }
                            if (!soName.equals(name)) {
                                // need to copy library so long as library with
                                // soName doesn't already exist
                                IResource resource = null;
                                // Looks for a binary in the same container whose resource already
                                // carries the soname as its name. The last match wins.
                                for (int k=0; k<binaries.length; ++k) {
                                    if (binaries[k].getResource().getName().equals(soName)) {
                                        resource = binaries[k].getResource();
                                    }
                                }
                                // Example: libfoo.so with soname libfoo.so.1, and no libfoo.so.1
                                // binary present, is copied to libfoo.so.1 in the same directory.
                                // The copy goes through the file system location, not the
                                // workspace API.
                                if (resource == null || !resource.exists()) {
                                    // create a copy of the library
                                    File sonameFile = libDirPath.append(soName).toFile();
                                    File sourceFile = libDirPath.append(name).toFile();
                                    try {
                                        copyFile(sourceFile, sonameFile);
                                    } catch(IOException e) {
                                        throw new CoreException(new Status(IStatus.ERROR, QdeUiPlugin.getUniqueIdentifier(), IStatus.OK, MessageFormat.format("Copy from ''{0}'' to ''{1}'' failed.", new String[] {sourceFile.getPath(), sonameFile.getPath()}), null)); //$NON-NLS-1$
                                    }
                                    launch.addLocalFile(sonameFile);
                                }
                            }
                        }
                    }
                }
                if (monitor.isCanceled()) {
                    cancel("", IStatus.OK);
                }
            }
        }
    }

    /**
     * Copies in 8 KB chunks. Each pass writes the previous chunk and then reads the next, so the
     * first write has zero bytes and the loop ends when read returns -1 at end of stream. The
     * output stream is closed before the input stream.
     */
    private void copyFile(File sourceFile, File destFile) throws IOException {
        FileInputStream in = null;
        FileOutputStream out = null;
        try {
            in = new FileInputStream(sourceFile);
            out = new FileOutputStream(destFile);
            byte buffer[] = new byte[8192];
            int count = 0;
            do {
                out.write(buffer, 0, count);
                count = in.read(buffer, 0, buffer.length);
            } while (count != -1);
        } finally {
            if (out != null) {
                out.close();
            }
            if (in != null) {
                in.close();
            }
        }
    }

    /**
     * A null stat and an IOException both count as missing. The error carries the IOException as
     * its cause when there is one. The method returns true whenever it returns at all.
     */
    private boolean validateRemoteFileExists(TargetServiceFile fileService, IPath fileName) throws CoreException {
		boolean failed = false;
		Exception exception = null;
        try {
            TargetServiceFile.TargetStat stat = fileService.stat(fileName.toString());
            failed = (stat == null);
        } catch (IOException e) {
        	failed = true;
        	exception = e;
        }
        if (failed) {
			throw new CoreException(new Status(IStatus.ERROR, QdeUiPlugin.getUniqueIdentifier(), IStatus.OK, MessageFormat.format("Validation failed for remote file ''{0}''", new String[] {fileName.toString()}), exception)); //$NON-NLS-1$
		}
        return true;
    }

	/**
	 * Looks up the debug configuration named by the DEBUGGER_ID attribute and accepts only a
	 * QDECDIDebugger. Any CoreException is passed, as status code 106 under the launch UI plugin
	 * id, to the status handler DebugPlugin finds for it, if any, and is then rethrown unchanged.
	 */
	private QDECDIDebugger createDebugger(ILaunchConfiguration config) throws CoreException {
		ICDebugConfiguration dbgCfg = null;
		QDECDIDebugger debugger = null;
		try {
			String id  = config.getAttribute("org.eclipse.cdt.launch.DEBUGGER_ID", ""); //$NON-NLS-1$ //$NON-NLS-2$
			dbgCfg = CDebugCorePlugin.getDefault().getDebugConfiguration(id);
			ICDIDebugger2 d = (ICDIDebugger2)dbgCfg.createDebugger();
			if ( !(d instanceof QDECDIDebugger)) {
				throw new CoreException(new Status(IStatus.ERROR, LaunchUIPlugin.getUniqueIdentifier(), IStatus.OK, "Invalid debugger type", null)); //$NON-NLS-1$
			}
			debugger = (QDECDIDebugger)d;
		}
		catch (CoreException e) {
			if (QdeUiPlugin.DEBUG_UPLOAD) {
				QdeUiPlugin.debugLog("Start debugger failure (" + e.getMessage() + ')');
			}
			IStatus status = new Status(IStatus.ERROR, 
					LaunchUIPlugin.getUniqueIdentifier(), 
					106,
					Messages.getString("LaunchConfigurationDelegate.err_debugger_not_inst"),
					e);
			IStatusHandler handler = DebugPlugin.getDefault().getStatusHandler(status);
			if (handler != null) {
				handler.handleStatus(status, this);
			}
			throw e;
		}
		return debugger;
	}

	/**
	 * Download and start share one job in that order, because start reads the remote executable
	 * and library paths that download records on the launch.
	 */
	private QDELaunchJob createDownloadAndLaunchJob(ILaunchConfigurationWorkingCopy config, QDELaunch launch, String mode) {
	    return new QDELaunchJob("Downloading and starting the application ...", config, launch, mode) { //$NON-NLS-1$
	        protected void doRun(IProgressMonitor monitor) throws CoreException {
	            prepareAndDownloadBinaries(getLaunchConfiguration(), getLaunch(), monitor);
	            startApplicationOnTarget(getLaunchConfiguration(), getLaunch(), monitor);
	        }
	    };
	}

	/**
	 * Session creation runs in its own worker job, alongside download-and-start when launch
	 * chooses both.
	 */
	private QDELaunchJob createDebuggerSessionJob(ILaunchConfigurationWorkingCopy config, QDELaunch launch, String mode) {
        return new QDELaunchJob("Creating debugger session ...", config, launch, mode) { //$NON-NLS-1$
            protected void doRun(IProgressMonitor monitor) throws CoreException {
            	createDebuggerSession(getLaunchConfiguration(), getLaunch(), monitor);
            }
        };
	}

	/**
	 * A UI job because it may open a dialog. A configured pid other than -1 is used directly. With
	 * -1 the user picks a process on the target, and closing the dialog without OK fails the job
	 * with a cancel status. A selection that is not a target data element leaves the pid at -1.
	 */
	private QDEUILaunchJob createGetProcessIdJob(ILaunchConfigurationWorkingCopy config, QDELaunch launch, String mode) {
	    return new QDEUILaunchJob("Getting the process id...", config, launch, mode) {
	        protected void doRun(IProgressMonitor monitor) throws CoreException {
	            int pid = launch.getLaunchConfiguration().getAttribute("org.eclipse.cdt.launch.ATTACH_PROCESS_ID", -1); //$NON-NLS-1$
	            if (pid == -1) {
	                // Without an active shell, or without a target connection, the job fails with
	                // an error instead of opening the dialog.
	                Shell shell = getDisplay().getActiveShell();
	                if (shell != null) {
		                ITargetConnection connection = launch.getTargetConnection();
		                if( connection == null ) {
		                	throw new CoreException(new Status(IStatus.ERROR, QdeUiPlugin.getUniqueIdentifier(), IStatus.OK, "No connection", null));
		                }
	                    String message = MessageFormat.format("Select process from target {0}", new Object[] {connection.getName()}); //$NON-NLS-1$
	                    ProcessSelectionDialog dialog = ProcessSelectionDialog.createDialog(shell, connection.getTargetModel(), message);
	                    if (dialog.open() == IDialogConstants.OK_ID) {
	                        Object result = dialog.getFirstResult();
	                        if (result instanceof ITargetDataElement) {
    	                        pid = ProcessHelper.getPid((ITargetDataElement) result);
	                        }
	                    } else {
		                    throw new CoreException(Status.CANCEL_STATUS);
	                    }
	                } else {
			            throw new CoreException(new Status(IStatus.ERROR, QdeUiPlugin.getUniqueIdentifier(), IStatus.OK, "No shell", null));
	                }
	            }
	            // Reached with either the configured pid, the chosen pid or -1, and the value is
	            // stored on the launch in each case.
	            launch.setTargetProcessId(pid);
	        }
	    };
	}

	/**
	 * Called from the session job. It creates the session for the local executable through the
	 * debugger that getLaunch set on the launch.
	 */
	protected void createDebuggerSession(ILaunchConfigurationWorkingCopy config, QDELaunch launch, IProgressMonitor monitor) throws CoreException {
        if (monitor.isCanceled()) {
            cancel("", IStatus.OK);
        }
		monitor.subTask("Starting debugger session ..."); //$NON-NLS-1$
		ICDIDebugger2 debugger = launch.getDebugger();
		debugger.createSession(launch, launch.getLocalExecutable(), monitor);
	}

	/**
	 * Called by launch after every job has finished and before the application is released. The
	 * original configuration, not the copy, is passed to startQNXSession.
	 */
	protected void initializeDebuggerSession(ILaunchConfiguration config, QDELaunch launch, IProgressMonitor monitor) throws CoreException {
        if (monitor.isCanceled()) {
            cancel("", IStatus.OK);
        }
		monitor.subTask("Initializing debugger session ..."); //$NON-NLS-1$
		( (QDECDIDebugger)launch.getDebugger() ).startQNXSession(launch, config, monitor);
	}

    /**
     * Does nothing when there is no debugger or no session, so the failure path of launch can call
     * it at any stage.
     */
    protected void terminateDebuggerSession(ILaunchConfiguration config, QDELaunch launch) {
    	QDECDIDebugger debugger = launch.getDebugger();
		if (debugger != null) {
	    	ICDISession session = launch.getSession();
    		if (session != null) {
    			debugger.terminateSession(session);
    		}
    	}
    }

	/**
	 * Creates one debug target per CDI target of the session. Each target is labelled from the
	 * debug configuration and tied to the launch's process to debug and to the binary verified
	 * again from the local executable.
	 */
	protected void createDebugTargets(ILaunchConfiguration config, QDELaunch launch, String debugMode, IProgressMonitor monitor) throws CoreException {
		ICDebugConfiguration debugConfig =
			CDebugCorePlugin.getDefault().getDebugConfiguration(
				config.getAttribute("org.eclipse.cdt.launch.DEBUGGER_ID", "")); //$NON-NLS-1$ //$NON-NLS-2$
		// Cast to the MI Session class, whose getTargets supplies the CDI targets.
		Session session = (Session)launch.getSession();
		boolean stopInMain = config.getAttribute("org.eclipse.cdt.launch.DEBUGGER_STOP_AT_MAIN", false); //$NON-NLS-1$
		ICProject project = launch.getProject();
		IPath exePath = new Path(launch.getLocalExecutable().getPath());
		IBinaryParser.IBinaryObject binary = verifyBinary(project, exePath);
		ICDITarget[] targets = session.getTargets();
		// Targets resume only for start mode "run". A stop symbol is set only when stop-at-main is
		// on, and it defaults to "main".
		boolean resume = "run".equals(debugMode); //$NON-NLS-1$
		String stopSymbol = null;
		if (stopInMain) {
			stopSymbol = launch.getLaunchConfiguration().getAttribute("org.eclipse.cdt.launch.DEBUGGER_STOP_AT_MAIN_SYMBOL", "main"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		for (int i = 0; i < targets.length; i++) {
			CDIDebugModel.newDebugTarget(
				launch,
				project.getProject(),
				targets[i],
				renderTargetLabel(debugConfig),
				launch.getProcessToDebug(),
				binary,
				true,
				true,
				stopSymbol,
				resume);
		}
    }

    /**
     * @return Returns the fToolDelegates.
     */
    protected IQDEToolLaunchDelegate[] getToolDelegates() {
        return fToolDelegates;
    }

    /**
     * @param delegates The fToolDelegates to set.
     */
    protected void setToolDelegates(IQDEToolLaunchDelegate[] delegates) {
        fToolDelegates = delegates;
    }
}
