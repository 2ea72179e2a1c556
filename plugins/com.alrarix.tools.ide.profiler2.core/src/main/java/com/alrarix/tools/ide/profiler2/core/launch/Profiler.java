/*
 * Runs one profiling session and moves its data into the IDE. The options map, copied at
 * construction, chooses the mode: sampling, streaming into a database, or kernel-trace import.
 * initialize must run first to create the session. start then picks an importer, and resume
 * schedules a background job that repeatedly pulls from the input source into that importer.
 * terminate schedules uploadAndImport, which either copies a data file from the target and imports
 * it or polls for a kernel event file, and then records the outcome on the session. Listeners get
 * each event through fireEvent.
 */
package com.alrarix.tools.ide.profiler2.core.launch;

import com.alrarix.tools.ide.common.sessions.core.IQSession;
import com.alrarix.tools.ide.common.sessions.core.QSessionsManager;
import com.alrarix.tools.ide.fsys.core.FsysAsyncInputStream;
import com.alrarix.tools.ide.fsys.core.FsysFileResource;
import com.alrarix.tools.ide.fsys.core.FsysFolderResource;
import com.alrarix.tools.ide.fsys.core.IFsysResource;
import com.alrarix.tools.ide.profiler2.core.Activator;
import com.alrarix.tools.ide.profiler2.core.ProfilerCoreTracing;
import com.alrarix.tools.ide.profiler2.core.input.IProfilerImporter;
import com.alrarix.tools.ide.profiler2.core.input.IProfilerInputSource;
import com.alrarix.tools.ide.profiler2.core.input.ProfilerImportHandler;
import com.alrarix.tools.ide.profiler2.core.input.ProfilerUpdateStatus;
import com.alrarix.tools.ide.profiler2.core.input.fitrace.DbImporter;
import com.alrarix.tools.ide.profiler2.core.input.sc.ProfilerImporterSampling;
import com.alrarix.tools.ide.profiler2.core.profdata.ProfilerProperty;
import com.alrarix.tools.ide.qde.debug.core.QDELaunchUtils;
import com.alrarix.tools.ide.target.core.ITargetConnection;
import com.alrarix.tools.ide.target.core.ITargetConnectionType;
import com.alrarix.tools.utils.target.QConnDescriptor;
import com.alrarix.tools.utils.target.TargetServiceFile;
import com.alrarix.tools.utils.ListenerList;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.ISafeRunnable;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.SafeRunner;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.debug.core.ILaunch;

/**
 * Holds the mode options, the session, the chosen importer and the input job, and coordinates
 * them. The running flag is read and written under this object's monitor.
 */
public class Profiler implements IProfiler {

    private final String fName;

    /**
     * Shallow copy of the caller's options, so later changes to the caller's map are not seen
     * here. Every getProfilerOption overload reads from this map.
     */
    private final Map fOptions;

    private ListenerList eventListeners = new ListenerList(2);

    private IProfilerInputSource fProfilerSource;

    /**
     * Created lazily by resume and reused by later resume calls until terminate sets it back to
     * null.
     */
    private ProfilerInputJob fInputJob;

    private boolean profilerRunning = false;

    /**
     * Importer chosen in start. It stays null when neither sampling, streaming nor kernel mode is
     * on, and resume then fails when it calls getImporter().getSession().
     */
    private IProfilerImporter fDataCollector;

    /**
     * Set as the last step of terminate. The input job reads it once per run to decide whether to
     * reschedule itself.
     */
    private boolean isTerminated = false;

    /**
     * Assigned by initialize. start throws a NullPointerException while it is still null.
     */
    private IQSession session;


    public Profiler(String name, Map options) {
        fName = name;
        fOptions = new HashMap(options);
    }

    public synchronized boolean isRunning() {
        return profilerRunning;
    }

    /**
     * Defaults to true, so when the options say nothing about the mode, start chooses the sampling
     * importer.
     */
    public boolean isSampling() {
        return getProfilerOption("com.alrarix.tools.ide.profiler2.core.samplingOn", true);
    }

    public boolean isStreaming() {
        return getProfilerOption("com.alrarix.tools.ide.profiler2.core.streaming", true);
    }

    public boolean isKevImport() {
        return getProfilerOption("com.alrarix.tools.ide.profiler2.core.kernelTracingMode", false);
    }

    /**
     * Returns at once if the profiler is already running. The importer is chosen in a fixed order:
     * sampling beats streaming and kernel mode, so sampling on with streaming on still gives the
     * sampling importer. The monitor must not be null.
     */
    public synchronized void start(IProfilerInputSource source, IProgressMonitor monitor) throws CoreException {
        if (session == null) {
            throw new NullPointerException("Not initialized");
        }

        if (isRunning()) {
            return;
        }

        this.fProfilerSource = source;

        if (isSampling()) {
            fDataCollector = new ProfilerImporterSampling(this, fProfilerSource, session);
        } else if (isStreaming() || isKevImport()) {
            fDataCollector = DbImporter.createDbImporter(session, source);
        } else {
            fDataCollector = null;
        }

        session.setActive(true);

        monitor.beginTask("QNX Application Profiler...", 100);
        monitor.worked(10);
        // Only streaming or kernel mode with a non-null source starts reading here. Otherwise only
        // 10 of the 100 ticks are reported before done.
        if ((isStreaming() || isKevImport()) && source != null) {
            resume();
            monitor.worked(90);
        }
        monitor.done();

    }

    public synchronized IQSession getSession() {
        return session;
    }

    /**
     * Resumes reading the profiler input.
     */
    public void resume() {
        // The running check happens outside the lock and the flag is set inside it. The event is
        // built from the importer's session and carries the options map.
        if (isRunning())
            return;
        if (fInputJob == null) {
            fInputJob = new ProfilerInputJob(fProfilerSource);
        }
        synchronized (this) {
            profilerRunning = true;
        }
        fireEvent(new ProfilerEvent(getImporter().getSession(), 2, fOptions));
        fInputJob.schedule();
    }

    /**
     * Background system job. Each run performs one update pass from the source into the importer,
     * then either reschedules itself or finishes the input.
     */
    class ProfilerInputJob extends Job {

        private final IProfilerInputSource fSource;

        public ProfilerInputJob(IProfilerInputSource source) {
            super("Profiler Input Job");
            fSource = source;
            setSystem(true);
        }

        @Override
        protected IStatus run(IProgressMonitor monitor) {
            ProfilerCoreTracing.trace("EVENT: UPDATE JOB STARTED");

            // Termination is sampled once per run, so the update, the reschedule decision and the
            // cleanup all see the same value.
            boolean profilerIsRunning = !isTerminated();

            if (!profilerIsRunning) {
                ProfilerCoreTracing.trace("EVENT: PROCESS STOPPED READING TILL END");
                // After termination the source's update rate is set to 0 before this final pass.
                fSource.setUpdateRate(0);
            }
            IStatus status = fSource.update(getImporter(), monitor);
            ProfilerCoreTracing.trace("EVENT: INC UPDATE");

            fireEvent(new ProfilerEvent(getSession(), 9));
            // Reschedules only if the run was not cancelled, the source returned a
            // ProfilerUpdateStatus carrying an interval, and the profiler was not terminated. For
            // example, an interval of 500 runs the job again after 500 ms.
            if (!monitor.isCanceled() && status instanceof ProfilerUpdateStatus && profilerIsRunning) {
                long interval = ((ProfilerUpdateStatus) status).getInterval();
                ProfilerCoreTracing.trace("EVENT: UPDATE JOB RE-SCHDULED in " + interval);
                schedule(interval);
            } else {
                ProfilerCoreTracing.trace("EVENT: UPDATE JOB NOT RE-SCHEDULED monitorCanceled=" + monitor.isCanceled()
                        + " isRunning=" + profilerIsRunning);

                // In kernel mode after termination this cleanup is skipped, because the kernel
                // import job calls finishKevInput itself. In every other case the source is
                // disposed and the importer is told input is finished.
                if (profilerIsRunning || !isKevImport()) {
                    try {
                        fSource.dispose();
                        if (getImporter() != null) {
                            getImporter().inputFinished();
                        }
                    } finally {
                        // The finally block deactivates the session even when dispose or
                        // inputFinished throws.
                        interractiveSessionCleanup();
                    }
                }
            }
            return status;
        }
    }

    /**
     * Only clears the running flag and fires the event. A second call does nothing and fires
     * nothing. The input job checks isTerminated, not this flag, so stop alone does not end its
     * rescheduling.
     */
    public void stop() {
        synchronized (this) {
            if (!isRunning()) {
                return;
            }
            profilerRunning = false;
        }

        fireEvent(new ProfilerEvent(getSession(), 1));
    }

    public void addEventListener(IProfilerListener listener) {
        eventListeners.add(listener);
    }

    public void removeEventListener(IProfilerListener listener) {
        eventListeners.remove(listener);
    }

    public String getName() {
        return fName;
    }

    public String toString() {
        return getName();
    }

    /**
     * Runs on the caller's thread over a snapshot of the listeners. Each call is wrapped in
     * SafeRunner, so an exception from one listener is logged and the remaining listeners still
     * receive the event.
     */
    public void fireEvent(final ProfilerEvent dataCollectorEvent) {
        Object[] listeners = eventListeners.getListeners();
        for (int i = 0; i < listeners.length; i++) {
            final IProfilerListener li = (IProfilerListener) listeners[i];
            SafeRunner.run(new ISafeRunnable() {

                public void run() throws Exception {
                    li.handleEvent(dataCollectorEvent);
                }

                public void handleException(Throwable exception) {
                    Activator.getDefault().log(exception);
                }
            });
        }
    }

    public boolean isStopped() {
        return !isRunning();
    }

    /**
     * returns the options that were passed as a part of the configuration
     * 
     * @return the profiler options
     */
    public Map getOptions() {
        return fOptions;
    }

    /**
     * Returns the value's toString(), or defaultValue when the key is absent or mapped to null.
     */
    public String getProfilerOption(Object key, String defaultValue) {
        Object object = getOptions().get(key);
        if (object == null)
            return defaultValue;
        return object.toString();
    }

    /**
     * The value must be a Boolean: any other type throws ClassCastException on the cast.
     */
    public boolean getProfilerOption(Object key, boolean defaultValue) {
        Object object = getOptions().get(key);
        if (object == null)
            return defaultValue;
        Boolean res = (Boolean) object;
        return res.booleanValue();
    }

    /**
     * Integers are returned directly and anything else is parsed from its toString(). For example,
     * "15" gives 15, while "abc" falls back to defaultValue.
     */
    public int getProfilerOption(Object key, int defaultValue) {
        Object object = getOptions().get(key);
        if (object == null)
            return defaultValue;
        if (object instanceof Integer) {
            return ((Integer) object).intValue();
        } else {
            try {
                return Integer.parseInt(object.toString());
            } catch (NumberFormatException e) {
                return defaultValue;
            }
        }
    }

    public IProfilerInputSource getSource() {
        return fProfilerSource;
    }

    /**
     * With a session, this schedules the import job; uploadAndImport returns without waiting and
     * any exception it throws is logged. It then stops and drops the input job. The terminate
     * event is fired even without a session, and isTerminated is set last, so the input job's next
     * run takes the final-pass path.
     */
    public synchronized void terminate() {
        if (getSession() != null) {
            try {
                uploadAndImport();
            } catch (Exception e) {
                Activator.getDefault().log(e);
            }
            stop();
            fInputJob = null;
        }
        fireEvent(new ProfilerEvent(getSession(), 3));
        isTerminated = true;
    }

    /**
     * Removes the link from the session back to this profiler that initialize stored. The session
     * is deactivated even if that removal fails, and errors while deleting the target file are
     * ignored.
     */
    protected void interractiveSessionCleanup() {
        try {
            getSession().setProperty(ProfilerProperty.INSTANCE, null);
        } catch (Exception e) {
            Activator.getDefault().log(e);
        } finally {
            getSession().setActive(false);
        }
        try {
            deleteTargetFileIfNeeded();
        } catch (Exception e) {
            // Ignore
        }
    }

    /**
     * Same end-of-input sequence as the input job's final branch, used by the kernel import job on
     * each of its exit paths.
     */
    private void finishKevInput() {
        try {
            getSource().dispose();
            if (getImporter() != null) {
                getImporter().inputFinished();
            }
        } finally {
            interractiveSessionCleanup();
        }
    }

    public boolean isTerminated() {
        return isTerminated;
    }

    public final IProfilerImporter getImporter() {
        return fDataCollector;
    }

    /**
     * Returns null without scheduling anything for sampling or streaming outside kernel mode,
     * since that data is already local. Otherwise it builds one of two import jobs, attaches the
     * result listener, schedules the job and returns it.
     */
    public Job uploadAndImport() {
        boolean kernelTrace = getProfilerOption("com.alrarix.tools.ide.profiler2.core.kernelTracingMode", false);
        if (isSampling() && !kernelTrace) {
            // we already have the file - no need to do anything
            return null;
        }
        if (isStreaming() && !kernelTrace) {
            // we already have a DB - no need to do anything
            return null;
        }

        // The shared library search paths come from the options as a List, are converted to IPath
        // values and are passed to the import handler together with the local binary path.
        final IPath[] searchPaths = QDELaunchUtils.convertSharedLibraryPaths((List) getOptions().get(
                IProfiler.ATTR_TOOLS_SOLIB_PATH));
        final List list = Arrays.asList(searchPaths);
        final File exe = new File(getProfilerOption("localBinaryPath", ""));
        final IPath exePath = Path.fromOSString(exe.getPath());

        Job job;

        if (!kernelTrace) {
            // Non-kernel import: downloads the target's data file into the plugin state location
            // and runs ProfilerImportHandler on it. The work is 1 + 50 + 50 = 101 ticks, matching
            // beginTask.
            job = new Job("Importing Session") {

                protected IStatus run(IProgressMonitor monitor) {

                    try {
                        monitor.beginTask("Importing Profiling Data", 101);
                        monitor.worked(1);
                        // Expects the targetFile option and the targetConnection option, an
                        // ITargetConnection, to be present.
                        String file = getProfilerOption("com.alrarix.tools.ide.profiler2.core.targetFile", null);
                        ITargetConnection connection = (ITargetConnection) getOptions().get("targetConnection");
                        final String name = connection.getName();
                        final IFsysResource remoteFile = FsysFolderResource.createResourceForRemoteObject(name, file);
                        if (remoteFile == null) {
                            return new Status(Status.ERROR, "com.alrarix.tools.ide.profiler2.core", IStatus.ERROR,
                                    "Program is not instrumented or failed to launch", null);
                        }
                        // The local copy takes the remote file's last path segment: a remote file
                        // named data.bin becomes data.bin in the state directory.
                        IPath sessionDir = Activator.getStateLocationAlways();
                        IPath localFile = sessionDir.addTrailingSeparator().append(
                                remoteFile.getFullPath().lastSegment());
                        IStatus status = upload(remoteFile, localFile.toFile(), new SubProgressMonitor(monitor, 50,
                                SubProgressMonitor.PREPEND_MAIN_LABEL_TO_SUBTASK));
                        // Length is checked before the upload status. File.length() is 0 for a
                        // missing file too, so an empty or missing local copy gives this message
                        // whatever upload returned.
                        if (localFile.toFile().length() == 0) {
                            return new Status(Status.ERROR, "com.alrarix.tools.ide.profiler2.core", IStatus.ERROR,
                                    "Program is not instrumented or instrumented code was not executed", null);
                        }
                        // An identity comparison: upload returns the shared OK_STATUS constant on
                        // success.
                        if (status != Status.OK_STATUS) {
                            return status;
                        }
                        ProfilerImportHandler work = new ProfilerImportHandler(localFile.toFile().getPath(), exePath,
                                list, session, Collections.EMPTY_MAP);
                        work.run(new SubProgressMonitor(monitor, 50, SubProgressMonitor.PREPEND_MAIN_LABEL_TO_SUBTASK));

                        // clean up target after ourselves
                        try {
                            // Cleanup failures, both local and on the target, are swallowed so
                            // they do not turn a completed import into an error.
                            localFile.toFile().delete();
                            deleteTargetFileIfNeeded();
                        } catch (Exception ex) {
                        }
                        return Status.OK_STATUS;
                    } catch (InvocationTargetException e) {
                        return Activator.getDefault().getErrorStatus(e);
                    } catch (InterruptedException e) {
                        return Status.CANCEL_STATUS;
                    } finally {
                        monitor.done();
                    }
                }
            };
        } else {
            // Kernel import: keeps feeding the kernel event source into the importer until it
            // completes, fails or times out.
            job = new Job("Importing Session") {
                protected IStatus run(IProgressMonitor monitor) {
                    try {
                        if (getSource() == null) {
                            return new Status(Status.ERROR, "com.alrarix.tools.ide.profiler2.core", IStatus.ERROR,
                                    "Kernel logging was not enabled, nothing to import", null);
                        }
                        // allow an extra minute beyond the configured kernel log time
                        int time = getProfilerOption("kernelLogTime", 3) + 60;
                        // Each poll below uses a 10-tick sub-monitor, so the total is time*10.
                        // With the default of 3 this gives time 63 and 630 ticks.
                        monitor.beginTask("Importing Profiling Data", time * 10);
                        // Already fully read: returns OK without calling finishKevInput.
                        if (getSource().isComplete()) {
                            // input has already been read completely
                            return Status.OK_STATUS;
                        }
                        // The path is only tested for null here. Without it the job fails at once
                        // with "Cannot locate kev file".
                        String fileDir = getProfilerOption("kernelTraceLocalPath", null);
                        if (fileDir != null) {
                            monitor.subTask("Waiting for kev file");
                            // Polls once per second for at most time passes. The update status is
                            // compared by identity to the shared OK and CANCEL constants, an
                            // IOException inside the status becomes an error, and any other status
                            // keeps polling. Every exit from the loop calls finishKevInput first.
                            for (int i = 0; i < time; i++) {
                                Thread.sleep(1000);
                                SubProgressMonitor sm = new SubProgressMonitor(monitor, 10,
                                        SubProgressMonitor.PREPEND_MAIN_LABEL_TO_SUBTASK);
                                IStatus s = getSource().update(getImporter(), sm);
                                if (s == Status.OK_STATUS) {
                                    finishKevInput();
                                    return Status.OK_STATUS;
                                } else if (s == Status.CANCEL_STATUS || sm.isCanceled()) {
                                    finishKevInput();
                                    return Status.CANCEL_STATUS;
                                } else if (s.getException() instanceof IOException) {
                                    finishKevInput();
                                    return new Status(Status.ERROR, "com.alrarix.tools.ide.profiler2.core", IStatus.ERROR,
                                            "Error reading kev file", s.getException());
                                }
                            }
                            // Reached after time polls with no final status, for example 63
                            // seconds with the defaults.
                            finishKevInput();
                            return new Status(Status.ERROR, "com.alrarix.tools.ide.profiler2.core", IStatus.ERROR,
                                    "Cannot locate kev file - time out", null);
                        }
                        return new Status(Status.ERROR, "com.alrarix.tools.ide.profiler2.core", IStatus.ERROR,
                                "Cannot locate kev file", null);
                    } catch (InterruptedException e) {
                        // An interrupt during sleep returns CANCEL_STATUS without calling
                        // finishKevInput.
                        return Status.CANCEL_STATUS;
                    } finally {
                        monitor.done();
                    }
                }
            };
        }
        // Marked as a user job in the Eclipse Jobs API, so it is shown to the user.
        job.setUser(true);
        job.addJobChangeListener(new JobChangeAdapter() {

            // Maps the job result onto the session by identity: CANCEL_STATUS records a cancel
            // message, OK_STATUS opens the session, and any other status records its message. The
            // session is deactivated in all three cases.
            public void done(IJobChangeEvent event) {
                if (event.getResult() == Status.CANCEL_STATUS) {
                    getSession().setErrorMessage("Data loading is canceled");
                } else if (event.getResult() == Status.OK_STATUS) {
                    getSession().setOpen(true);
                } else {
                    getSession().setErrorMessage(event.getResult().getMessage());
                }
                getSession().setActive(false);
            }
        });
        job.schedule();
        return job;
    }

    /**
     * Deletion is on unless targetFileDelete is false and needs a targetFile option. The
     * connection's type delegate builds a QConnDescriptor that TargetServiceFile uses to remove
     * the file. Exceptions propagate, and both callers ignore them.
     */
    private void deleteTargetFileIfNeeded() throws CoreException, IOException {
        boolean del = getProfilerOption("com.alrarix.tools.ide.profiler2.core.targetFileDelete", true);
        if (del) {
            String file = getProfilerOption("com.alrarix.tools.ide.profiler2.core.targetFile", null);
            if (file != null) {
                ITargetConnection connection = (ITargetConnection) getOptions().get("targetConnection");
                ITargetConnectionType type = connection.getTargetConfiguration().getType();
                QConnDescriptor desc = (QConnDescriptor) type.getDelegate().createConnectionObject(connection);
                TargetServiceFile f = new TargetServiceFile(desc);
                f.rm(file);
            }
        }
    }

    /**
     * Copies a remote file into target in 4096-byte chunks. Only FsysFileResource is handled: any
     * other resource type throws UnsupportedOperationException, and the monitor is still marked
     * done by the outer finally.
     */
    IStatus upload(IFsysResource source, File target, IProgressMonitor monitor) {
        try {
            if (source instanceof FsysFileResource) {
                FileOutputStream out = null;
                FsysFileResource inFile = (FsysFileResource) source;
                FsysAsyncInputStream in = null;
                try {
                    inFile.open(1);
                    in = new FsysAsyncInputStream(inFile, 4096);
                    final TargetServiceFile.TargetStat statInfo = inFile.getStatInfo(true);
                    long size = statInfo.size;
                    File newFile = target;
                    // FileOutputStream with append set to false truncates any existing file, so a
                    // leftover file from an earlier run is overwritten.
                    newFile.createNewFile();
                    out = new FileOutputStream(newFile.getAbsolutePath(), false);
                    byte[] buffer = new byte[4096];
                    int readLen;
                    long writeLen = 0;
                    int pDone = 0;
                    // One progress tick per 4096 bytes plus slack. For example, a size of 10000
                    // gives items = 2 + 1 = 3 and beginTask(…, 4).
                    int items = (int) (size / 4096) + 1;
                    monitor.beginTask("Uploading: ", items + 1);
                    monitor.subTask("Uploading Profiler Data: " + size + " bytes");
                    // Stops when read returns 0 or less. Cancellation returns early, but the
                    // finally block still closes both ends.
                    while ((readLen = in.read(buffer)) > 0) {
                        if (monitor.isCanceled()) {
                            return Status.CANCEL_STATUS;
                        }
                        out.write(buffer, 0, readLen);
                        writeLen += readLen;
                        int newPDone = (int) writeLen;
                        // Reports only whole 4096-byte blocks written since the last report. The
                        // remainder carries over because pDone advances only when progress is
                        // reported.
                        int progress = (newPDone - pDone) / 4096;
                        if (progress > 0) {
                            monitor.worked(progress);
                            pDone = newPDone;
                        }
                    }
                } catch (IOException e) {
                    return Activator.getDefault().getErrorStatus(e);
                } finally {
                    // Closes the output first, ignoring close errors, then the remote file, then
                    // the stream wrapping it.
                    try {
                        if (out != null) {
                            out.close();
                        }
                    } catch (IOException e) {
                    }
                    if (inFile != null) {
                        inFile.close();
                    }
                    if (in != null) {
                        in.close();
                    }
                }
                return Status.OK_STATUS;
            }
            throw new UnsupportedOperationException("not implemented");
        } finally {
            monitor.done();
        }
    }

    @Override
    public synchronized void initialize(ILaunch launch, IProgressMonitor monitor) {
        this.session = QSessionsManager.getInstance().createSession(launch.getLaunchConfiguration().getName(), monitor);
        session.initializeSourceLookup(launch);
        session.setProperty(ProfilerProperty.INSTANCE, this);
    }

}
