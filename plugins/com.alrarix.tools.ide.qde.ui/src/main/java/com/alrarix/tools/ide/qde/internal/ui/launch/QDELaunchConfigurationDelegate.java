/*
 * Launches a C/C++ program on a connected remote target through the CDT launch framework, in run,
 * debug or "profile" mode. getLaunch() builds a QDELaunch carrying the target connection, project,
 * local executable and debugger, and launch() reads those back from it. launch() checks the
 * connection, copies the configuration into a private working copy and queues background jobs
 * (download and start, debugger session) and a UI job (process selection for attach) on a
 * QDELaunchJobManager. The manager schedules them, joins on the launch as the job family and
 * merges their statuses. Afterwards tool delegates are notified before and after the program is
 * released, and in debug mode the session is initialized and CDI debug targets are created.
 */
package com.alrarix.tools.ide.qde.internal.ui.launch;

import com.google.common.base.Predicates;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.alrarix.tools.ide.qde.core.IQDELaunchConfigurationConstants;
import com.alrarix.tools.ide.qde.debug.core.QDEDebugCorePlugin;
import com.alrarix.tools.ide.qde.debug.core.QDELaunchUtils;
import com.alrarix.tools.ide.qde.debug.core.launch.IQDELaunchToolDelegate;
import com.alrarix.tools.ide.qde.debug.core.launch.IQDELaunchToolDelegateDescriptor;
import com.alrarix.tools.ide.qde.debug.core.launch.QDELaunchStage;
import com.alrarix.tools.ide.qde.debug.internal.core.IQDECDIDebugger;
import com.alrarix.tools.ide.qde.debug.internal.core.QDELaunch;
import com.alrarix.tools.ide.qde.internal.ui.Messages;
import com.alrarix.tools.ide.qde.internal.ui.QdeUiPlugin;
import com.alrarix.tools.ide.target.core.ITargetConnection;
import com.alrarix.tools.ide.target.core.TargetCorePlugin;
import com.alrarix.tools.ide.target.core.model.ITargetDataElement;
import com.alrarix.tools.ide.target.core.model.ProcessHelper;
import com.alrarix.tools.ide.target.ui.ProcessSelectionDialog;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.eclipse.cdt.core.IBinaryParser;
import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.cdt.debug.core.CDIDebugModel;
import org.eclipse.cdt.debug.core.CDebugCorePlugin;
import org.eclipse.cdt.debug.core.CDebugUtils;
import org.eclipse.cdt.debug.core.ICDTLaunchConfigurationConstants;
import org.eclipse.cdt.debug.core.ICDebugConfiguration;
import org.eclipse.cdt.debug.core.cdi.ICDISession;
import org.eclipse.cdt.debug.core.cdi.model.ICDITarget;
import org.eclipse.cdt.debug.mi.core.cdi.Session;
import org.eclipse.cdt.launch.AbstractCLaunchDelegate;
import org.eclipse.cdt.launch.internal.ui.LaunchUIPlugin;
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
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.core.IStatusHandler;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.progress.UIJob;

/**
 * The platform calls getLaunch before finalLaunchCheck and launch, so the state set on the
 * QDELaunch in getLaunch is in place when the jobs run.
 */
public class QDELaunchConfigurationDelegate extends AbstractCLaunchDelegate {

    /*
     * A background job that does a chunk of the launch, such as downloading
     * and starting the application or creating the debugger session.
     */
    protected abstract class QDELaunchJob extends Job {
        /**
         * Working copy, launch and mode the stage works on; the launch also serves as the job
         * family matched by belongsTo.
         */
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
         * Does the work of one stage; a CoreException thrown here becomes the job's result status
         * instead of escaping the job.
         */
        protected abstract void doRun(IProgressMonitor monitor) throws CoreException;

        /*
         * @see Job#run(IProgressMonitor)
         */
        protected IStatus run(IProgressMonitor monitor) {
            IStatus status = Status.OK_STATUS;
            int ticks = 1000; // Arbitrarily large number
            monitor.beginTask(getName(), ticks);
            try {
                // All 1000 ticks go to the sub monitor, so whatever total doRun passes to
                // beginTask is scaled onto the whole bar, and its subtask text is shown after the
                // job name.
                SubProgressMonitor subMonitor = new SubProgressMonitor(monitor, ticks, SubProgressMonitor.PREPEND_MAIN_LABEL_TO_SUBTASK);
                doRun(subMonitor);
            } catch (CoreException e) {
                // Only CoreException is mapped to the result; the OK status set above is kept when
                // doRun returns normally.
                status = e.getStatus();
            } finally {
                // In finally so the monitor is closed whether doRun succeeds or throws.
                monitor.done();
            }
            return status;
        }

        protected ILaunchConfigurationWorkingCopy getLaunchConfiguration() {
            return fConfiguration;
        }

        protected QDELaunch getLaunch() {
            return fLaunch;
        }

        protected String getMode() {
            return fMode;
        }

        /*
         * @see Job#belongsTo(Object)
         */
        public boolean belongsTo(Object family) {
            // Identity test against the launch, so QDELaunchJobManager's join and cancel by family
            // reach exactly the jobs built for this launch.
            if (family == fLaunch) {
                return true;
            }
            return false;
        }
    }

    /*
     * A UIJob is needed to provide UI for those stages of the launch configuration that require UI.
     */
    protected abstract class QDEUILaunchJob extends UIJob {
        private ILaunchConfigurationWorkingCopy fConfiguration;
        private QDELaunch fLaunch;
        private String fMode;

        public QDEUILaunchJob(String name, ILaunchConfigurationWorkingCopy config, QDELaunch launch, String mode) {
            super(name);
            fConfiguration = config;
            fLaunch = launch;
            fMode = mode;
        }

        /*
         * @see Job#run(IProgressMonitor)
         */
        public IStatus runInUIThread(IProgressMonitor monitor) {
            IStatus status = Status.OK_STATUS;
            // UNKNOWN total, since the UI stage waits on a dialog and has no measurable length;
            // the monitor is handed to doRun directly.
            monitor.beginTask(getName(), IProgressMonitor.UNKNOWN);
            try {
                doRun(monitor);
            } catch (CoreException e) {
                status = e.getStatus();
            } finally {
                monitor.done();
            }
            return status;
        }

        protected abstract void doRun(IProgressMonitor monitor) throws CoreException;

        protected ILaunchConfigurationWorkingCopy getLaunchConfiguration() {
            return fConfiguration;
        }

        protected QDELaunch getLaunch() {
            return fLaunch;
        }

        protected String getMode() {
            return fMode;
        }

        /*
         * @see Job#belongsTo(Object)
         */
        public boolean belongsTo(Object family) {
            // Same family rule as QDELaunchJob, so UI jobs are joined and cancelled together with
            // the background jobs.
            if (family == fLaunch) {
                return true;
            }
            return false;
        }
    }

    /**
     * Filled by getLaunch through setToolDelegates and read through getToolDelegates; launch() and
     * the download job build their own lists instead.
     */
    private List<IQDELaunchToolDelegate> fToolDelegates;

    /*
     * Schedules the jobs of a launch and waits for them to finish.
     */
    protected static class QDELaunchJobManager extends JobChangeAdapter {

        /**
         * Every added job stays here until dispose, finished or not, so jobsStillRunning and
         * getResult can inspect all of them.
         */
        private List fJobs = new ArrayList(2);
        /**
         * Family passed to the job manager's join and cancel; it matches because each job's
         * belongsTo compares against its own launch.
         */
        private final ILaunch fLaunch;

        protected QDELaunchJobManager(ILaunch launch) {
            fLaunch = launch;
        }

        protected void dispose() {
            // Cancels any job of this launch still waiting or running, then forgets the tracked
            // jobs; launch() calls this from its finally block.
            Job.getJobManager().cancel(fLaunch);
            fJobs.clear();
        }

        protected void addJob(Job job) {
            fJobs.add(job);
            // Registers this manager for the job's change events.
            job.addJobChangeListener(this);
        }

        protected void addJobs(Job[] jobs) {
            // Adds the jobs in array order, each through addJob.
            for (int i = 0; i < jobs.length; i++) {
                Job job = jobs[i];
                addJob(job);
            }
        }

        /**
         * Schedules all jobs of the task and waits until they have finished.
         * Returns a status that contains the results of the jobs still tracked.
         */
        protected IStatus runTask(String taskName, IProgressMonitor monitor) throws OperationCanceledException {

            // Scheduling returns at once; the loop then joins until every tracked job has a
            // result. With a download job and a debugger session job tracked, it ends only after
            // both getResult() calls are non-null.
            schedule();
            while (jobsStillRunning()) {
                try {
                    // An interrupted join is ignored and the loop checks and joins again; a
                    // cancelled monitor instead throws OperationCanceledException out of runTask.
                    join(monitor);
                } catch (InterruptedException ex) {
                    // ignore
                }
            }
            return getResult(taskName);
        }

        private boolean jobsStillRunning() {
            Iterator iterator = fJobs.iterator();
            while (iterator.hasNext()) {
                Job job = (Job) iterator.next();
                // A job's result stays null until it has finished, so any null means work is still
                // pending.
                if (job.getResult() == null) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Cause the launch configuration jobs to begin
         */
        private void schedule() {
            Iterator it = fJobs.iterator();
            while (it.hasNext()) {
                Job task = (Job) it.next();
                // Jobs are scheduled in list order, but scheduling does not wait, so they may run
                // at the same time.
                task.schedule();
            }
        }

        /** 
         * Cause the launch configuration jobs to stop
         */
        protected void cancel() {
            Job.getJobManager().cancel(fLaunch);
        }

        /**
         * Actually joins the jobs. Returns when all the jobs have finished.
         * In other words, blocks until the end of the launch preparation. 
         */
        private void join(IProgressMonitor monitor) throws OperationCanceledException, InterruptedException {
            // Blocks until no job of the launch family is waiting or running; cancelling the
            // monitor aborts the wait with OperationCanceledException.
            Job.getJobManager().join(fLaunch, monitor);
        }

        /**
         * Returns a multi-status that collects the results of the tracked jobs.
         */
        private IStatus getResult(String message) {
            // The MultiStatus starts at OK and takes the highest severity of its children, while
            // its message stays the task name. One OK and one ERROR child give ERROR with message
            // "Launching debugger session".
            MultiStatus result = new MultiStatus(QdeUiPlugin.getUniqueIdentifier(), IStatus.OK, message, null);

            Iterator it = fJobs.iterator();
            while (it.hasNext()) {
                Job j = (Job) it.next();
                // Each result is non-null here because runTask only calls this after
                // jobsStillRunning returned false.
                result.add(j.getResult());
            }
            return result;
        }

        /*
         * @see org.eclipse.core.runtime.jobs.JobChangeAdapter#done(org.eclipse.core.runtime.jobs.IJobChangeEvent)
         */
        public void done(IJobChangeEvent event) {
            // Finished jobs stay in the list: getResult() collects their results for the launch.
        }
    }

    public void launch(ILaunchConfiguration configuration, String mode, ILaunch launch, IProgressMonitor monitor) throws CoreException {
        // A null monitor is replaced so the code below can use it without checks.
        if (monitor == null) monitor = new NullProgressMonitor();
        try {
            // A CoreException from the check propagates before any copy or job exists; a
            // cancellation is turned into a cancelled monitor so the launch ends quietly.
            checkConnectionStatus(launch);
        } catch (OperationCanceledException ex) {
            monitor.setCanceled(true);
        }

        if (monitor.isCanceled()) return;

        // The job phase gets 100 ticks of the caller's monitor.
        IProgressMonitor subMonitor = new SubProgressMonitor(monitor, 100);

        QDELaunchJobManager jobManager = new QDELaunchJobManager(launch);

        // Yields a name unique among existing configurations, derived from "qdelaunch".
        String configurationName = DebugPlugin.getDefault().getLaunchManager().generateLaunchConfigurationName("qdelaunch");
        // The stage jobs work on a temporary copy so the configuration passed in is left
        // unchanged; the copy, private so that no list offers it, is saved and deleted again in
        // the finally block.
        ILaunchConfigurationWorkingCopy configCopy = configuration.copy(configurationName);
        configCopy.setAttribute(ILaunchManager.ATTR_PRIVATE, true);

        // The launch must be the QDELaunch created by getLaunch; the cast fails otherwise.
        QDELaunch qLaunch = (QDELaunch) launch;
        try {
            // A configuration without a start mode is treated as a run start.
            String launchStartMode = configuration.getAttribute(ICDTLaunchConfigurationConstants.ATTR_DEBUGGER_START_MODE, ICDTLaunchConfigurationConstants.DEBUGGER_MODE_RUN);
            subMonitor.beginTask("Launching ...", 100);
            boolean runMode = ILaunchManager.RUN_MODE.equals(mode);
            boolean debugMode = ILaunchManager.DEBUG_MODE.equals(mode);
            boolean profileMode = "profile".equals(mode);
            boolean startModeRun = ICDTLaunchConfigurationConstants.DEBUGGER_MODE_RUN.equals(launchStartMode);
            boolean startModeAttach = ICDTLaunchConfigurationConstants.DEBUGGER_MODE_ATTACH.equals(launchStartMode);

            // Job choice by mode. Run, or debug/profile with a run start, queues download and
            // start. Debug with attach queues process selection plus the debugger session, and
            // debug with run adds the session after the download job. Profile with attach queues
            // only process selection.
            if (runMode || (startModeRun && (debugMode || profileMode))) {
                Job job = createDownloadAndLaunchJob(configCopy, qLaunch, mode);
                jobManager.addJob(job);
            }

            if (debugMode) {
                if (startModeAttach) {
                    QDEUILaunchJob pidJob = createGetProcessIdJob(configCopy, qLaunch, mode);
                    jobManager.addJob(pidJob);
                }
                QDELaunchJob job = createDebuggerSessionJob(configCopy, qLaunch, mode);
                jobManager.addJob(job);
            }

            if (profileMode && startModeAttach) {
                QDEUILaunchJob pidJob = createGetProcessIdJob(configCopy, qLaunch, mode);
                jobManager.addJob(pidJob);
            }

            IStatus result = null;
            try {
                // Blocks until all queued jobs have finished and returns their merged status.
                result = jobManager.runTask("Launching debugger session", subMonitor);
            } catch (OperationCanceledException ex) {
                // A cancelled wait is recorded on the monitor with an OK result, so it is handled
                // by the cancel check below instead of as an error.
                subMonitor.setCanceled(true);
                result = Status.OK_STATUS;
            }

            if (!result.isOK() && result.getSeverity() != IStatus.CANCEL) {
                // cancel from AbstractCLaunchDelegate throws a CoreException carrying the message,
                // which reaches the catch block below that terminates the session.
                cancel(result.getMessage(), -1);
            }

            // The pid job's CANCEL_STATUS gives the MultiStatus severity CANCEL, which ranks above
            // ERROR, so a cancel plus an error takes this path rather than the error path.
            if (result.getSeverity() == IStatus.CANCEL) {
                subMonitor.setCanceled(true);
            }

            // If the user hit cancel (i.e the run still works but we 
            // don't want to use it) go ahead and stop the target
            if (subMonitor.isCanceled()) cancel("", IStatus.OK);

            // Delegates come from the original configuration and are copied so the same list is
            // used for both notifications.
            List<IQDELaunchToolDelegate> toolDelegates = Lists.<IQDELaunchToolDelegate>newArrayList(extractDelegates(configuration));
            // Delegates hear PRE_RELEASE before the program is released and POST_RELEASE after,
            // each using one tick of the caller's monitor.
            QDELaunchUtils.notifyDelegates(configCopy, qLaunch, QDELaunchStage.PRE_RELEASE, toolDelegates, new SubProgressMonitor(monitor, 1));

            if (debugMode) {
                // In debug mode the session is initialized first; a run start is released here
                // only if the debugger has not already released it, while an attach start releases
                // nothing.
                boolean wasProcessReleased = initializeDebuggerSession(configuration, qLaunch, monitor);
                if (startModeRun && !wasProcessReleased) {
                    releaseApplication(qLaunch);
                }
                // Debug targets are created even for attach starts, after the session exists.
                createDebugTargets(configuration, qLaunch, launchStartMode, monitor);
            } else if (runMode || (!startModeAttach && profileMode)) {
                // Run mode, or profile with a run start, releases the program directly; profile
                // with attach releases nothing.
                releaseApplication(qLaunch);
            }
            QDELaunchUtils.notifyDelegates(configCopy, qLaunch, QDELaunchStage.POST_RELEASE, toolDelegates, new SubProgressMonitor(monitor, 1));
        } catch (CoreException ex) {
            // Stop the debug session when the launch fails or is cancelled
            terminateDebuggerSession(configuration, qLaunch);
            // Cancellations reach here too, since cancel throws; the session is stopped and the
            // launch cleaned before rethrowing.
            qLaunch.cleanup();
            throw ex;
        } finally {
            // Runs on success too, cancelling any job of this launch still left.
            jobManager.dispose();
            try {
                // doSave returns the stored configuration, which is deleted along with the working
                // copy; failures are only logged so they do not replace the launch's own outcome.
                ILaunchConfiguration configGoodForReLaunch = configCopy.doSave();
                // Remove the temporary launch configuration
                configGoodForReLaunch.delete();
                configCopy.delete();
            } catch (Exception exception) {
                QdeUiPlugin.log(exception);
            }
            subMonitor.done();
            monitor.done();
        }
    }

    /**
     * Checks the connection status and throws a CoreException if the launch should abort
     * @param launch
     * @throws CoreException
     */
    protected void checkConnectionStatus(ILaunch launch) throws CoreException, OperationCanceledException {
        QDELaunch qLaunch = (QDELaunch) launch;
        ITargetConnection connection = qLaunch.getTargetConnection();
        // Failing here, before any job is queued, keeps a launch to a disconnected (or unknown)
        // target from creating temporary configurations or debugger sessions.
        if (connection == null || !connection.isConnected()) {
            throw new CoreException(new Status(IStatus.ERROR, "com.alrarix.tools.ide.qde.ui", "Target is not connected"));
        }
    }

    /**
     * The default behavior after starting a process is to release that process so that it runs
     * @param qLaunch
     */
    protected void releaseApplication(QDELaunch qLaunch) throws CoreException {
        // Delegates the release to QDELaunchUtils; subclasses can override to change what
        // releasing means.
        QDELaunchUtils.releaseApplicationOnTarget(qLaunch);
    }

    /*
     * @see org.eclipse.cdt.launch.AbstractCLaunchDelegate#getPluginID()
     */
    protected String getPluginID() {
        // Plugin id the CDT base class uses for its statuses.
        return QDEDebugCorePlugin.getUniqueIdentifier();
    }

    /*
     * @see org.eclipse.cdt.launch.AbstractCLaunchDelegate#getLaunch(org.eclipse.debug.core.ILaunchConfiguration, java.lang.String)
     */
    public ILaunch getLaunch(ILaunchConfiguration configuration, String mode) throws CoreException {
        // The launch is filled step by step; any CoreException below cleans it up before
        // rethrowing.
        QDELaunch launch = new QDELaunch(configuration, mode, null);
        try {
            // May store null when no target has the configured name; checkConnectionStatus rejects
            // that case at launch time.
            launch.setTargetConnection(getTargetConnection(configuration));
            // verifyCProject throws a CoreException when the configuration names no valid C
            // project.
            ICProject project = CDebugUtils.verifyCProject(configuration);
            launch.setProject(project);
            IPath exePath = QDELaunchUtils.getProgramPath(configuration);
            if (exePath == null) {
                throw new CoreException(new Status(IStatus.ERROR, QdeUiPlugin.getUniqueIdentifier(), 0, "Invalid program path.", null));
            }
            launch.setLocalExecutable(exePath.toFile());
            // createDebugger fails unless the configured debugger is an IQDECDIDebugger, which
            // later steps need for starting and ending sessions.
            launch.setDebugger(createDebugger(configuration));
            // The tool delegates are stored on this delegate; launch() and the download job
            // derive their own list from the configuration.
            setToolDelegates(extractDelegates(configuration));
            return launch;
        } catch (CoreException e) {
            launch.cleanup();
            throw e;
        }
    }

    /*
     * @see org.eclipse.debug.core.model.ILaunchConfigurationDelegate#finalLaunchCheck(org.eclipse.debug.core.ILaunchConfiguration, java.lang.String, org.eclipse.core.runtime.IProgressMonitor)
     */
    public boolean finalLaunchCheck(final ILaunchConfiguration configuration, String mode, IProgressMonitor monitor) throws CoreException {
        // A false answer from the base check stops the launch before the binary check runs.
        boolean res = super.finalLaunchCheck(configuration, mode, monitor);
        if (!res) return false;

        ICProject project = CDebugUtils.verifyCProject(configuration);
        // Any CoreException from this binary check aborts the launch.
        QDELaunchUtils.checkBinaryDetails(configuration, project);
        return true;
    }

    private Iterable<? extends IQDELaunchToolDelegate> extractDelegates(ILaunchConfiguration config) throws CoreException {
        // Attribute holds the ids of the active tool delegates; absence gives null.
        List<String> delegateIDs = config.getAttribute(IQDELaunchConfigurationConstants.ATTR_ACTIVE_TOOL_DELEGATES, (List<String>) null);
        // Absent or empty gives an empty list. Otherwise the result is a lazy view that maps each
        // id to a delegate and drops ids with none, so ["a","b"] with no delegate for "b" yields
        // one delegate. Callers copy it into a list.
        if (delegateIDs == null || delegateIDs.isEmpty()) return Collections.emptyList();
        else return Iterables.filter(Iterables.transform(delegateIDs, IQDELaunchToolDelegateDescriptor.ID_TO_DELEGATE), Predicates.notNull());
    }

    /*
     * @see org.eclipse.cdt.launch.AbstractCLaunchDelegate#verifyConfiguration(org.eclipse.debug.core.ILaunchConfiguration)
     */
    protected void verifyConfiguration(ILaunchConfiguration config) throws CoreException {
        // No verification is done at launch time
    }

    protected ITargetConnection getTargetConnection(ILaunchConfiguration config) throws CoreException {
        // An empty name is used when the attribute is absent; the registry lookup may return null.
        String targetName = config.getAttribute(IQDELaunchConfigurationConstants.ATTR_TARGET_NAME, "");
        return TargetCorePlugin.getDefault().getTargetRegistry().getConnectionByName(targetName);
    }

    private IQDECDIDebugger createDebugger(ILaunchConfiguration config) throws CoreException {
        ICDebugConfiguration dbgCfg = null;
        IQDECDIDebugger debugger = null;
        try {
            // An empty id is used when no debugger is configured.
            String id = config.getAttribute(ICDTLaunchConfigurationConstants.ATTR_DEBUGGER_ID, ""); //$NON-NLS-1$
            dbgCfg = CDebugCorePlugin.getDefault().getDebugConfiguration(id);
            Object d = dbgCfg.createDebugger();
            // Any other debugger type is rejected, since the launch needs this interface.
            if (!(d instanceof IQDECDIDebugger)) throw new CoreException(new Status(IStatus.ERROR, LaunchUIPlugin.getUniqueIdentifier(), 0, "Invalid debugger type", null));
            debugger = (IQDECDIDebugger) d;
        } catch (CoreException e) {
            if (QdeUiPlugin.DEBUG_UPLOAD) QdeUiPlugin.debugLog("Start debugger failure (" + e.getMessage() + ')');
            // Status code 106 lets a registered status handler, if any, react to the missing
            // debugger; the original exception is rethrown either way.
            IStatus status = new Status(IStatus.ERROR, LaunchUIPlugin.getUniqueIdentifier(), 106, Messages.getString("LaunchConfigurationDelegate.err_debugger_not_inst"), e); //$NON-NLS-1$
            IStatusHandler statusHandler = DebugPlugin.getDefault().getStatusHandler(status);
            if (statusHandler != null) {
                Object result = statusHandler.handleStatus(status, this);
                if (result instanceof String) {
                }
            }
            throw e;
        }
        return debugger;
    }

    protected QDELaunchJob createDownloadAndLaunchJob(final ILaunchConfigurationWorkingCopy config, QDELaunch launch, String mode) {
        return new QDELaunchJob("Downloading and starting the application ...", config, launch, mode) {
            protected void doRun(IProgressMonitor monitor) throws CoreException {
                // Delegates are read from the working copy; the download must finish before
                // startApplicationOnTarget runs, and both share one monitor.
                List<IQDELaunchToolDelegate> toolDelegates = Lists.<IQDELaunchToolDelegate>newArrayList(extractDelegates(getLaunchConfiguration()));
                QDELaunchUtils.prepareAndDownloadBinaries(getLaunchConfiguration(), getLaunch(), toolDelegates, monitor);
                QDELaunchUtils.startApplicationOnTarget(getLaunchConfiguration(), getLaunch(), toolDelegates, monitor);
            }
        };
    }

    private QDELaunchJob createDebuggerSessionJob(final ILaunchConfigurationWorkingCopy config, QDELaunch launch, String mode) {
        return new QDELaunchJob("Creating debugger session ...", config, launch, mode) {
            protected void doRun(IProgressMonitor monitor) throws CoreException {
                // Runs off the UI thread as a QDELaunchJob.
                createDebuggerSession(getLaunchConfiguration(), getLaunch(), monitor);
            }
        };
    }

    private QDEUILaunchJob createGetProcessIdJob(final ILaunchConfigurationWorkingCopy config, final QDELaunch launch, String mode) {
        return new QDEUILaunchJob("Getting the process id...", config, launch, mode) {
            protected void doRun(IProgressMonitor monitor) throws CoreException {
                // -1 means no process id is preset, so the user is asked to pick one.
                int pid = config.getAttribute(ICDTLaunchConfigurationConstants.ATTR_ATTACH_PROCESS_ID, -1);
                if (pid == -1) {
                    // With no active window there is nothing to parent the dialog, so the stage
                    // fails.
                    Shell shell = getDisplay().getActiveShell();
                    if (shell == null) {
                        throw new CoreException(new Status(IStatus.ERROR, QdeUiPlugin.getUniqueIdentifier(), 0, "No shell", null));
                    }
                    ITargetConnection connection = launch.getTargetConnection();
                    if (connection == null) {
                        throw new CoreException(new Status(IStatus.ERROR, QdeUiPlugin.getUniqueIdentifier(), 0, "No connection", null));
                    }
                    String message = MessageFormat.format("Select process from target {0}", new String[] { connection.getName() });
                    // The launch supplies the filter that limits which target processes are
                    // offered.
                    ProcessSelectionDialog dialog = ProcessSelectionDialog.createDialog(shell, connection.getTargetModel(), message, launch.getRemoteProcessSelectionFilter());
                    if (dialog.open() != Dialog.OK) {
                        // CANCEL_STATUS marks the job cancelled; launch() sees severity CANCEL and
                        // stops the target.
                        throw new CoreException(Status.CANCEL_STATUS);
                    }

                    Object result = dialog.getFirstResult();
                    // A selection that is not an ITargetDataElement leaves pid at -1, and that
                    // value is still stored.
                    if (result instanceof ITargetDataElement) pid = ProcessHelper.getPid((ITargetDataElement) result);
                }
                launch.setTargetProcessId(pid);
            }
        };
    }

    protected void createDebuggerSession(ILaunchConfigurationWorkingCopy config, QDELaunch launch, IProgressMonitor monitor) throws CoreException {

        // cancel throws, so a cancelled monitor stops before the session is created.
        if (monitor.isCanceled()) cancel("", IStatus.OK);
        monitor.subTask("Starting debugger session ...");
        launch.getDebugger().createSession(launch, launch.getLocalExecutable(), monitor);
    }

    /**
     * Starts the debugger session for the launch on the target.
     * @param config
     * @param launch
     * @param monitor
     * @return whether the target process was released
     * @throws CoreException
     */
    protected boolean initializeDebuggerSession(ILaunchConfiguration config, QDELaunch launch, IProgressMonitor monitor) throws CoreException {
        if (monitor.isCanceled()) cancel("", IStatus.OK);
        monitor.subTask("Initializing debugger session ...");
        // The boolean tells launch() whether the debugger already released the target process.
        return launch.getDebugger().startQNXSession(launch, config, monitor);
    }

    protected void terminateDebuggerSession(ILaunchConfiguration config, QDELaunch launch) {
        IQDECDIDebugger debugger = launch.getDebugger();
        // Debugger and session may both be absent when the launch failed early, so each is checked
        // before terminating.
        if (debugger != null) {
            ICDISession session = launch.getSession();
            if (session != null) debugger.terminateSession(session);
        }
    }

    protected void createDebugTargets(ILaunchConfiguration config, QDELaunch launch, String launchAction, IProgressMonitor monitor) throws CoreException {

        // The debug configuration is looked up only to render the target label.
        ICDebugConfiguration debugConfig = CDebugCorePlugin.getDefault().getDebugConfiguration(config.getAttribute(ICDTLaunchConfigurationConstants.ATTR_DEBUGGER_ID, "")); //$NON-NLS-1$
        // The session is cast to the MI implementation to get its CDI targets.
        Session session = (Session) launch.getSession();
        boolean stopInMain = config.getAttribute(ICDTLaunchConfigurationConstants.ATTR_DEBUGGER_STOP_AT_MAIN, false);
        ICProject project = launch.getProject();
        IPath exePath = new Path(launch.getLocalExecutable().getPath());
        IBinaryParser.IBinaryObject binary = verifyBinary(project, exePath);
        ICDITarget[] targets = session.getTargets();
        // Targets resume at startup only for a run start; other start modes pass false.
        boolean resumeOnStartup = ICDTLaunchConfigurationConstants.DEBUGGER_MODE_RUN.equals(launchAction);
        String stopSymbolStr = null;
        // The stop symbol is read only when stop-at-main is set, defaulting to "main"; otherwise
        // null is passed.
        if (stopInMain) stopSymbolStr = launch.getLaunchConfiguration().getAttribute(ICDTLaunchConfigurationConstants.ATTR_DEBUGGER_STOP_AT_MAIN_SYMBOL, "main"); //$NON-NLS-1$

        for (int i = 0; i < targets.length; i++) {
            // One debug target is created per CDI target of the session, all sharing the process,
            // binary and stop settings.
            CDIDebugModel.newDebugTarget(launch, project.getProject(), targets[i], renderTargetLabel(debugConfig), launch.getProcessToDebug(), binary, true, true, stopSymbolStr, resumeOnStartup);
        }
    }

    protected List<IQDELaunchToolDelegate> getToolDelegates() {
        return fToolDelegates;
    }

    protected void setToolDelegates(Iterable<? extends IQDELaunchToolDelegate> delegates) {
        // Copying into a new list fixes the contents, so later reads do not rerun the lazy mapping
        // from extractDelegates.
        fToolDelegates = Lists.newArrayList(delegates);
    }

}
