/*
 * Sets up application profiling as one step of a QDE launch, driven by the launch stage. In
 * PRE_LAUNCH, stageAction reads the profiler settings from the launch configuration and writes
 * QCONN_PROFILER and QPROF_* environment variables into that configuration, so the launched
 * process receives them. In PRE_RELEASE it builds one input source: a qconn sampling source, a
 * kernel event trace source, or a trace file source read from the target. It wraps that source in
 * a ProfilerTarget, adds it to the launch and starts it. getTargetFile supplies the trace path
 * both stages share, findOrAttachProcessMonitor provides a process to watch in attach mode, and
 * isPauseResumeSupported inspects the running process's environment; other stages do nothing.
 */
package com.alrarix.tools.ide.profiler2.ui.launch;

import com.alrarix.tools.ide.SystemProfiler.neutrino.ui.launch.ISystemProfilerLaunchConfigurationConstants;
import com.alrarix.tools.ide.SystemProfiler.neutrino.ui.launch.SystemProfilerLaunchTab;
import com.alrarix.tools.ide.SystemProfiler.ui.logging.CommonLoggingMainTab;
import com.alrarix.tools.ide.profiler2.core.input.IProfilerInputSource;
import com.alrarix.tools.ide.profiler2.core.input.fitrace.QconnTraceSource;
import com.alrarix.tools.ide.profiler2.core.input.kev.KevTraceSource;
import com.alrarix.tools.ide.profiler2.core.input.sc.qconn.QconnProfilerSource;
import com.alrarix.tools.ide.profiler2.core.launch.IProfiler;
import com.alrarix.tools.ide.profiler2.core.launch.IProfilerTarget;
import com.alrarix.tools.ide.profiler2.core.launch.ProfilerTarget;
import com.alrarix.tools.ide.profiler2.core.profdata.ProfilerSessionManager;
import com.alrarix.tools.ide.profiler2.ui.Activator;
import com.alrarix.tools.ide.qde.debug.core.QDEDebugConfigUtils;
import com.alrarix.tools.ide.qde.debug.core.QDELaunchUtils;
import com.alrarix.tools.ide.qde.debug.core.launch.IQDELaunch;
import com.alrarix.tools.ide.qde.debug.core.launch.IQDELaunchToolDelegate;
import com.alrarix.tools.ide.qde.debug.core.launch.QDELaunchInformation;
import com.alrarix.tools.ide.qde.debug.core.launch.QDELaunchStage;
import com.alrarix.tools.ide.target.core.ITargetConnectionType;
import com.alrarix.tools.utils.target.IQConnDescriptor;
import com.alrarix.tools.utils.target.QConnSocket;
import com.alrarix.tools.utils.target.TargetServiceFile;
import com.alrarix.tools.utils.target.TargetServiceSysInfo;

import java.io.IOException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.StringTokenizer;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.model.IDebugTarget;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.debug.core.model.RuntimeProcess;

/**
 * Launch tool delegate for the QNX Application Profiler.
 */
public class ProfilerLaunch implements IQDELaunchToolDelegate {
    /**
     * Runs once per stage on the same working copy and recomputes every flag from the
     * configuration each time, so PRE_RELEASE sees the settings that PRE_LAUNCH turned into
     * environment variables.
     */
    public void stageAction(QDELaunchStage stage, ILaunch launch,
            ILaunchConfigurationWorkingCopy config,
            QDELaunchInformation launchInfo,
            IProgressMonitor monitor) throws CoreException {
        // Only one work unit is declared; the SubProgressMonitor handed to ptarget.start consumes
        // it.
        monitor.beginTask("QNX Application Profiler...", 1); //$NON-NLS-1$
        try {

            // All mode flags default to false, the two signal numbers default to 15 and 16, auto
            // start defaults to true, and a method of "0" means QPROF_METHOD is not exported.
            boolean sampling = config.getAttribute("com.alrarix.tools.ide.profiler2.core.samplingOn", false); //$NON-NLS-1$
            boolean instr = config.getAttribute("com.alrarix.tools.ide.profiler2.core.instrumentationOn", false); //$NON-NLS-1$
            boolean kernelTrace = config.getAttribute("com.alrarix.tools.ide.profiler2.core.kernelTracingMode", //$NON-NLS-1$
                    false);
            boolean hooks = config.getAttribute("com.alrarix.tools.ide.profiler2.core.stopHooks", //$NON-NLS-1$
                    false);
            int sigStop = config.getAttribute("com.alrarix.tools.ide.profiler2.core.stopSig", //$NON-NLS-1$
                    15);
            int sigCont = config.getAttribute("com.alrarix.tools.ide.profiler2.core.contSig", //$NON-NLS-1$
                    16);
            boolean start = config.getAttribute("com.alrarix.tools.ide.profiler2.core.autoStart", true); //$NON-NLS-1$
            String method = config.getAttribute("com.alrarix.tools.ide.profiler2.core.qpofMethod", //$NON-NLS-1$
                    "0"); //$NON-NLS-1$

            // Resolved before the switch. PRE_LAUNCH exports the path as QPROF_FILE, and
            // getTargetFile prefers an existing QPROF_FILE, so PRE_RELEASE reads back the same
            // path, including any number already substituted for ${random}.
            String targetFilePath = getTargetFile(config);

            // With no mode chosen, instrumentation is assumed. If all three flags are false,
            // PRE_LAUNCH takes the QPROF_FILE branch and PRE_RELEASE takes the trace file branch.
            if (!sampling && !kernelTrace && !instr) {
                instr = true;
            }

            switch (stage) {
                case PRE_LAUNCH:
                    // Sampling and instrumentation are not exclusive here; QCONN_PROFILER is
                    // exported independently of the QPROF variables.
                    if (sampling) {
                        QDELaunchUtils.setEnv(config, "QCONN_PROFILER", "/dev/profiler"); //$NON-NLS-1$ //$NON-NLS-2$
                    }
                    if (instr) {
                        // In kernel trace mode no file, method or signal variables are exported,
                        // and auto start and no-main are forced to "1" whatever the autoStart
                        // setting says.
                        if (kernelTrace) {
                            QDELaunchUtils.setEnv(config, "QPROF_KERNEL_TRACE", "1"); //$NON-NLS-1$ //$NON-NLS-2$
                            QDELaunchUtils.setEnv(config, "QPROF_AUTO_START", "1"); //$NON-NLS-1$ //$NON-NLS-2$
                            QDELaunchUtils.setEnv(config, "QPROF_NO_MAIN", "1"); //$NON-NLS-1$ //$NON-NLS-2$
                        } else {
                            QDELaunchUtils.setEnv(config, "QPROF_FILE", targetFilePath); //$NON-NLS-1$
                            QDELaunchUtils.setEnv(config, "QPROF_AUTO_START", start ? "1":"0"); //$NON-NLS-1$ //$NON-NLS-2$
                            // With autoStart off, the process gets QPROF_AUTO_START=0 together
                            // with QPROF_NO_MAIN=1.
                            if (!start) {
                                QDELaunchUtils.setEnv(config, "QPROF_NO_MAIN", "1");         //$NON-NLS-1$ //$NON-NLS-2$
                            }
                            if (!method.equals("0")) { //$NON-NLS-1$
                                QDELaunchUtils.setEnv(config, "QPROF_METHOD", method); //$NON-NLS-1$
                            }
                            // The signals are exported as decimal strings, for example "15" and
                            // "16" by default. isPauseResumeSupported later looks for these two
                            // names in an attached process's environment.
                            if (hooks) {
                                QDELaunchUtils.setEnv(config, "QPROF_SIG_STOP_PROFILING", String.valueOf(sigStop)); //$NON-NLS-1$
                                QDELaunchUtils.setEnv(config, "QPROF_SIG_CONT_PROFILING", String.valueOf(sigCont)); //$NON-NLS-1$
                            }
                        }
                    }
                    break;
                case PRE_RELEASE:
                    monitor.subTask("Creating Profiling Session..."); //$NON-NLS-1$

                    // The returned manager is discarded; only the call itself is made here.
                    ProfilerSessionManager.getInstance();
                    // Tags the launch as a profiler launch by storing the string "true" under this
                    // attribute.
                    launch.setAttribute("com.alrarix.tools.ide.profiler2.core.profiler_launch_identifier", "true"); //$NON-NLS-1$ //$NON-NLS-2$
                    ITargetConnectionType type = launchInfo.getConnection().getTargetConfiguration().getType();

                    // The descriptor stays null for any connection type other than qconn. Sampling
                    // then fails with "Target type not supported", and no process monitor is
                    // looked up.
                    IQConnDescriptor descriptor = null;
                    if (type.matchesType("com.alrarix.tools.ide.target.qconn")) { //$NON-NLS-1$
                        descriptor = (IQConnDescriptor) type.getDelegate().createConnectionObject(launchInfo.getConnection());
                    }

                    // Attach mode applies only when the start mode is exactly "attach"; a missing
                    // attribute counts as "run".
                    String debugMode = config.getAttribute("org.eclipse.cdt.launch.DEBUGGER_START_MODE", "run"); //$NON-NLS-1$ //$NON-NLS-2$
                    boolean attach = debugMode.equals("attach"); //$NON-NLS-1$
                    RuntimeProcess process = null;

                    // process is set only for an attach on an IQDELaunch over qconn. It is used
                    // after the target starts, and by the pause/resume check.
                    if (attach && launch instanceof IQDELaunch && descriptor != null) {
                        process = findOrAttachProcessMonitor(launch, descriptor);
                    }

                    {

                        // One update rate, 5000 by default, is passed to every kind of source
                        // built below.
                        long updateRate = config.getAttribute("com.alrarix.tools.ide.profiler2.core.updateInternal", //$NON-NLS-1$
                                5000);
                        // Sampling takes precedence. When sampling and instrumentation are both
                        // on, only the sampling source is built here, although PRE_LAUNCH still
                        // exported the QPROF variables.
                        if (sampling) {

                            QconnProfilerSource source = null;
                            // Only IOException is caught. The CoreException for a null descriptor
                            // propagates directly, and a source that was already constructed is
                            // disposed before the error is rethrown.
                            try {
                                if (descriptor == null) {
                                    throw new CoreException(new Status(IStatus.ERROR, "com.alrarix.tools.ide.profiler2.ui", -1, "Target type not supported", null)); //$NON-NLS-1$ //$NON-NLS-2$
                                }
                                IPath[] searchPaths;
                                searchPaths = QDELaunchUtils.getSharedLibraryPaths(config);
                                source = new QconnProfilerSource(launchInfo.getProject(), searchPaths, descriptor,
                                        launchInfo.processID, updateRate, launchInfo.getFilePath());
                                source.setThreadProfiling(true);
                                source.setSharedLibProfiling(true);
                                source.startSampling();

                            } catch (IOException e) {
                                if (source != null) {
                                    source.dispose();
                                }
                                throw new CoreException(new Status(IStatus.ERROR, "com.alrarix.tools.ide.profiler2.ui", -1, "Error starting profiler service, see log file for details", e)); //$NON-NLS-1$ //$NON-NLS-2$
                            }
                            // For a sampling session, streaming and samplingOn are always TRUE,
                            // and the connection is passed through for the target to use.
                            HashMap<String, Object> options = new HashMap<String, Object>();
                            options.put("lienInfo", Boolean.TRUE); //$NON-NLS-1$
                            options.put("unknown", Boolean.TRUE); //$NON-NLS-1$
                            options.put("com.alrarix.tools.ide.profiler2.core.streaming", Boolean.TRUE); //$NON-NLS-1$
                            options.put("com.alrarix.tools.ide.profiler2.core.samplingOn", Boolean.TRUE); //$NON-NLS-1$
                            options.put("targetConnection", launchInfo.getConnection()); //$NON-NLS-1$
                            IProfilerTarget ptarget = new ProfilerTarget(launch, "QNX Application Profiler Service", options); //$NON-NLS-1$
                            // The ProfilerTarget is cast to IDebugTarget so it can be registered
                            // with the launch before it starts.
                            launch.addDebugTarget((IDebugTarget) ptarget);
                            ptarget.start(source, new SubProgressMonitor(
                                    monitor, 1));
                            // Checked after start, so an attached process that ended during setup
                            // does not leave a running profiler target.
                            if (process != null && process.isTerminated()) {
                                ptarget.terminate();
                            }
                            // This break leaves the whole switch; the non-sampling branch below
                            // also breaks, so PRE_RELEASE never reaches default.
                            break;
                        } else {
                            // Streaming defaults to true and is recorded in the options even when
                            // kernel tracing bypasses the trace file source.
                            boolean streaming = config.getAttribute("com.alrarix.tools.ide.profiler2.core.streaming", true); //$NON-NLS-1$

                            HashMap<String, Object> options = new HashMap<String, Object>();
                            options.put("targetConnection", launchInfo.getConnection()); //$NON-NLS-1$
                            options.put("com.alrarix.tools.ide.profiler2.core.samplingOn", Boolean.FALSE); //$NON-NLS-1$
                            options.put("com.alrarix.tools.ide.profiler2.core.streaming", streaming); //$NON-NLS-1$
                            options.put("com.alrarix.tools.ide.profiler2.core.targetFile", targetFilePath); //$NON-NLS-1$
                            options.put(IProfiler.ATTR_TOOLS_SOLIB_PATH, QDELaunchUtils.getSharedLibraryPathsAsList(config));
                            options.put("com.alrarix.tools.ide.profiler2.core.kernelTracingMode", kernelTrace); //$NON-NLS-1$
                            // The delete flag defaults to true and is only forwarded in the
                            // options; nothing in this method removes the file afterwards.
                            boolean delete = config.getAttribute("com.alrarix.tools.ide.profiler2.core.targetFileDelete", true); //$NON-NLS-1$
                            options.put("com.alrarix.tools.ide.profiler2.core.targetFileDelete", delete); //$NON-NLS-1$
                            options.put("localBinaryPath", launchInfo.getFilePath().toFile().getPath()); //$NON-NLS-1$

                            IProfilerInputSource qsource = null;
                            // In kernel trace mode an empty logging configuration name builds no
                            // source, so qsource stays null when the target is started.
                            if (kernelTrace) {
                                String launchConfig = config.getAttribute(ISystemProfilerLaunchConfigurationConstants.ATTR_LOGGING_CONFIG, ""); //$NON-NLS-1$
                                if (launchConfig.length() > 0) {
                                    // The logging configuration is looked up by the stored name;
                                    // if it is not found, the error message includes that name.
                                    ILaunchConfiguration logconfig = SystemProfilerLaunchTab.findLaunch(launchConfig);
                                    if (logconfig != null) {
                                        String fileDir = logconfig.getAttribute(CommonLoggingMainTab.ATTR_FILE_PATH, ""); //$NON-NLS-1$
                                        // The period is kept as the configuration's string,
                                        // defaulting to "3", and passed on without parsing.
                                        String time = logconfig.getAttribute("Period length", "3"); //$NON-NLS-1$ //$NON-NLS-2$
                                        options.put("kernelTraceLocalPath", fileDir); //$NON-NLS-1$
                                        options.put("kernelLogTime", time); //$NON-NLS-1$
                                        IPath[] searchPaths;
                                        searchPaths = QDELaunchUtils.getSharedLibraryPaths(config);
                                        // If no workspace file maps to the binary's location, the
                                        // array is empty and exeFiles[0] throws inside the try.
                                        // The catch then reports it as "cannot locate a binary".
                                        IFile[] exeFiles = ResourcesPlugin.getWorkspace().getRoot().findFilesForLocation(launchInfo.getFilePath());
                                        try {
                                            qsource = new KevTraceSource(
                                                    fileDir,
                                                    exeFiles[0],
                                                    Arrays.asList(searchPaths),
                                                    updateRate);
                                        } catch (Exception e) {
                                            throw new CoreException(new Status(IStatus.ERROR, "com.alrarix.tools.ide.profiler2.ui", -1, "Error starting profiler service: cannot locate a binary", e)); //$NON-NLS-1$ //$NON-NLS-2$
                                        }

                                    } else {
                                        throw new CoreException(new Status(IStatus.ERROR, "com.alrarix.tools.ide.profiler2.ui", -1, "Error starting profiler service: cannot locate kernel trace configuration: " + launchConfig, null)); //$NON-NLS-1$ //$NON-NLS-2$
                                    }
                                }
                            } else if (streaming) {

                                TargetServiceFile service = null;
                                try {
                                    service = new TargetServiceFile(descriptor);
                                } catch (IOException e) {
                                    throw new CoreException(new Status(IStatus.ERROR, "com.alrarix.tools.ide.profiler2.ui", -1, "Error starting profiler service: cannot connect", e)); //$NON-NLS-1$ //$NON-NLS-2$
                                }

                                boolean pipe = config.getAttribute("com.alrarix.tools.ide.profiler2.core.targetFilePipe", true); //$NON-NLS-1$

                                // A failed stat is ignored and treated like a missing file,
                                // leaving stat null.
                                TargetServiceFile.TargetStat stat = null;
                                try {
                                    stat = service.stat(targetFilePath);
                                } catch (IOException e) {
                                }

                                if (stat != null) {
                                    // an existing file that is not a FIFO is replaced
                                    if (!attach && ((stat.mode & 0x1000) == 0)) {
                                        // stat is reset after a successful removal so that the
                                        // pipe step below recreates the path.
                                        try {
                                            service.rm(targetFilePath);
                                            stat = null;
                                        } catch (IOException e) {
                                            service.dispose();
                                            throw new CoreException(new Status(IStatus.ERROR, "com.alrarix.tools.ide.profiler2.ui", -1, "Error starting profiler service: cannot remove previous trace file", e)); //$NON-NLS-1$ //$NON-NLS-2$
                                        }
                                    }
                                }

                                try {
                                    // A FIFO is created only when the pipe option is on,
                                    // defaulting to true, and nothing exists at the path. A
                                    // surviving entry is reused as is, including any file kept in
                                    // attach mode. The mode is octal 0666.
                                    if (pipe && stat == null) {
                                        service.mkfifo(targetFilePath, 0666);
                                    }
                                } catch (IOException e) {
                                    service.dispose();
                                    throw new CoreException(new Status(IStatus.ERROR, "com.alrarix.tools.ide.profiler2.ui", -1, "Error starting profiler service: cannot create pipe", e)); //$NON-NLS-1$ //$NON-NLS-2$
                                }
                                // The service is disposed on each exit from this block: before
                                // each thrown error and here on success.
                                service.dispose();

                                // Requires hooks. With no attached process, support is assumed,
                                // since this branch implies instrumentation without kernel
                                // tracing, so PRE_LAUNCH exported both signal variables. When a
                                // process was attached, its environment must contain both names;
                                // if it lacks QPROF_SIG_STOP_PROFILING, the result is false.
                                boolean pauseResumeSupport = hooks && (process == null || isPauseResumeSupported(descriptor, launchInfo.processID));

                                IPath[] searchPaths;
                                searchPaths = QDELaunchUtils.getSharedLibraryPaths(config);
                                // Receives the stop and continue signal numbers and the process
                                // ID, alongside the flag computed above.
                                qsource = new QconnTraceSource(descriptor, updateRate, targetFilePath,
                                        launchInfo.getFilePath(), searchPaths, pauseResumeSupport, sigStop, sigCont, launchInfo.processID);
                            }

                            IProfilerTarget ptarget = new ProfilerTarget(launch, "QNX Application Profiler Service", options); //$NON-NLS-1$
                            launch.addDebugTarget((IDebugTarget) ptarget);
                            // Same registration, start and terminate sequence as the sampling
                            // branch, using whichever source was built, or none.
                            ptarget.start(qsource, new SubProgressMonitor(monitor,1));
                            if (process != null && process.isTerminated()) {
                                ptarget.terminate();
                            }
                            break;
                        }
                    }
                // Any other stage falls here and does nothing beyond opening and closing the
                // progress task.
                default:
                    break;
            }
        } finally {
            // Closes the progress task even when a CoreException escapes from a stage.
            monitor.done();
        }

    }

    /**
     * Reads the target process environment as one "@"-separated string and returns true only when
     * one entry starts with QPROF_SIG_CONT_PROFILING and one starts with QPROF_SIG_STOP_PROFILING.
     * For example, "PATH=/bin@QPROF_SIG_STOP_PROFILING=15@QPROF_SIG_CONT_PROFILING=16" yields
     * true. A null descriptor or an IOException yields false, and the sysinfo service is always
     * disposed.
     */
    private boolean isPauseResumeSupported(IQConnDescriptor descriptor, int pid) {
        if (descriptor != null) {
            TargetServiceSysInfo ssi = null;
            try {
                ssi = new TargetServiceSysInfo(descriptor);
                // The socket timeout of 5000 bounds the wait for a reply, so an unresponsive
                // target ends in an IOException and a false result.
                ssi.getQConnSocket().setSoTimeout(5000);
                String env = ssi.getProcessEnv(pid);
                boolean startSig = false;
                boolean stopSig = false;
                StringTokenizer st = new StringTokenizer(env, "@"); //$NON-NLS-1$
                while (st.hasMoreTokens()) {
                    String envVar = st.nextToken();
                    // Matching is by prefix, so each flag latches on the first matching entry and
                    // later entries do not change it.
                    if (!startSig && envVar.startsWith("QPROF_SIG_CONT_PROFILING")) { //$NON-NLS-1$
                        startSig = true;
                    }
                    if (!stopSig && envVar.startsWith("QPROF_SIG_STOP_PROFILING")) { //$NON-NLS-1$
                        stopSig = true;
                    }
                }
                return startSig && stopSig;
            } catch (IOException e) {
                // the process environment could not be read
                return false;
            } finally {
                if (ssi != null) {
                    ssi.dispose();
                }
            }
        } else {
            return false;
        }
    }

    /**
     * Precedence from lowest to highest: target temp dir plus "/prof.ptrace", then the targetFile
     * attribute, then an existing QPROF_FILE environment entry. That last rule lets PRE_RELEASE
     * recover the path exported during PRE_LAUNCH.
     */
    private String getTargetFile(ILaunchConfigurationWorkingCopy config) throws CoreException {
        String targetFilePath = QDEDebugConfigUtils.getTargetTmpDir(config) + "/prof.ptrace"; //$NON-NLS-1$
        targetFilePath = config.getAttribute("com.alrarix.tools.ide.profiler2.core.targetFile", targetFilePath); //$NON-NLS-1$
        targetFilePath = (String) QDELaunchUtils.getEnv(config, "QPROF_FILE", targetFilePath); //$NON-NLS-1$
        if (targetFilePath.indexOf("${random}") >= 0){ //$NON-NLS-1$
            // hashCode times 10000 uses int arithmetic and can wrap, so the result may be
            // negative. The added term is seconds within the current hour, from 0 to 3599. For
            // example, a hashCode of 7 at 125 seconds past the hour gives 70125.
            int temprand = (int) (config.hashCode() * 10000 + (Calendar.getInstance().getTimeInMillis()/1000)%3600);
            // \Q with no closing \E quotes the rest of the pattern, so every literal "${random}"
            // is replaced by the same number.
            targetFilePath = targetFilePath.replaceAll("\\Q${random}", temprand + ""); //$NON-NLS-1$ //$NON-NLS-2$
        }
        return targetFilePath;
    }

    /**
     * Expects launch to be an IQDELaunch, which the caller checks. It returns the first
     * RuntimeProcess already in the launch. Otherwise it opens a new qconn socket and wraps the
     * launch's target process ID in a TargetProcessEmulation inside an AttachRuntimeProcess.
     */
    private RuntimeProcess findOrAttachProcessMonitor(ILaunch launch,
            IQConnDescriptor descriptor) throws CoreException {
        IProcess[] processes = launch.getProcesses();
        for (int i = 0; i < processes.length; i++) {
            IProcess process = processes[i];
            if (process instanceof RuntimeProcess) {
                // adopt the existing process as the runtime monitor
                return (RuntimeProcess) process;
            }
        }

        // no runtime process exists yet, so synthesize just enough of a stub
        // process to track the target process
        try {
            IQDELaunch qdeLaunch = (IQDELaunch)launch;
            QConnSocket qcs = new QConnSocket(descriptor, null);
            TargetProcessEmulation mprocess = new TargetProcessEmulation(qcs, qdeLaunch.getTargetProcessId());
            return new AttachRuntimeProcess(qdeLaunch, mprocess, QDELaunchUtils.renderProcessLabel(qdeLaunch), null);
        } catch (IOException e) {
            // A socket failure is converted into a CoreException carrying the plugin's error
            // status, which aborts PRE_RELEASE before any profiler target is created.
            throw new CoreException(Activator.getDefault().getErrorStatus(e));
        }
    }

    /**
     * Returns true unconditionally, regardless of configuration.
     */
    public boolean needsRuntime() {
        return true;
    }
}
