/*
 * Turns a kernel-trace launch configuration into a background job that runs the logger, then deals
 * with how it ended. prepareLaunchJob copies the configuration into LoggerProperties and an
 * EventPropertiesContainer, builds a SystemProfilerLogger from both, and wraps its kernel trace
 * logging in a user-visible job; launch only schedules that job. When the job finishes, a listener
 * marks logging inactive and removes the launch. It then reports errors or lost buffers, stores
 * address-translation settings on the workspace log file, and may open that file in an editor.
 * Dialogs are posted to the SWT display thread through asyncExec or syncExec.
 */
package com.alrarix.tools.ide.SystemProfiler.neutrino.ui.logger.launch;

import com.alrarix.tools.ide.SystemProfiler.addressxlator.SPAddressTranslatorPlugin;
import com.alrarix.tools.ide.SystemProfiler.addressxlator.properties.AddressTranslationUtil;
import com.alrarix.tools.ide.SystemProfiler.core.properties.events.EventPropertiesContainer;
import com.alrarix.tools.ide.SystemProfiler.neutrino.NeutrinoPlugin;
import com.alrarix.tools.ide.SystemProfiler.neutrino.ui.logger.LoggerProperties;
import com.alrarix.tools.ide.SystemProfiler.neutrino.ui.logger.SystemProfilerLogger;
import com.alrarix.tools.ide.SystemProfiler.ui.SystemProfilerUIPlugin;
import com.alrarix.tools.ide.addresstranslator.core.ExecutionSignature;
import com.alrarix.tools.ide.qde.core.IQDELaunchConfigurationConstants;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.model.ILaunchConfigurationDelegate;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.WorkbenchException;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.progress.IProgressConstants;

public class KernelEventTraceLaunchDelegate implements ILaunchConfigurationDelegate {

    /**
     * Launch configuration type id; the launch shortcut uses it to look up existing kernel trace
     * configurations.
     */
    public static final String KERNEL_EVENT_LAUNCH_TYPE_ID = "com.alrarix.tools.ide.SystemProfiler.neutrino.launch.kerneltrace";

    /**
     * Passes null as the parent configuration, so no binary or libraries from another launch are
     * added to address translation. The given monitor is unused: the job gets its own monitor from
     * the job framework, and this method returns as soon as the job is scheduled.
     */
    public void launch(final ILaunchConfiguration configuration, final String mode, final ILaunch launch,
            final IProgressMonitor monitor) throws CoreException {
        prepareLaunchJob(configuration, mode, launch, null).schedule();
    }

    /**
     * Returns an unscheduled job, so the caller must schedule it. parentConfiguration may be null;
     * when set, the CDT project and program attributes it holds are added to the log file's
     * address translation data after logging.
     */
    public Job prepareLaunchJob(final ILaunchConfiguration configuration, final String mode, final ILaunch launch,
            final ILaunchConfiguration parentConfiguration) {
        final LoggerProperties loggerProperties = new LoggerProperties();
        final EventPropertiesContainer container = new EventPropertiesContainer();

        // All logger properties are filled before the logger is constructed, so the logger sees
        // the complete target, log location and log settings.
        LaunchToPropertiesConverter.fillLoggerPropertiesWithTarget(loggerProperties, configuration);
        LaunchToPropertiesConverter.fillLoggerPropertiesWithLocalLogLocation(loggerProperties, configuration);
        LaunchToPropertiesConverter.fillLoggerPropertiesWithLogSettings(loggerProperties, configuration);
        // Event filter settings go into the separate container, not into loggerProperties.
        KernelTraceFiltersTab.fillLoggerProperties(container, configuration);

        final SystemProfilerLogger logger = new SystemProfilerLogger(loggerProperties, container);

        // Actual tracing runs within a job
        Job job = new Job("Kernel trace") {
            @Override
            protected IStatus run(IProgressMonitor monitor) {
                // The status returned here becomes event.getResult() in the done listener below,
                // which picks the follow-up path.
                return logger.runKernelTraceLogging(monitor);
            }
        };

        job.addJobChangeListener(new JobChangeAdapter() {
            @Override
            public void done(IJobChangeEvent event) {
                int bufferLosses = logger.getLostBufferCount();

                // flag the launch as done
                loggerProperties.setLoggingActive(false);
                // This and the line above run before any severity check, so the launch is removed
                // and logging flagged inactive on every outcome, including cancel and failure.
                DebugPlugin.getDefault().getLaunchManager().removeLaunch(launch);

                final IStatus result = event.getResult();
                // A cancelled trace ends silently: no message, no address translation and no
                // prompt to open the log.
                if (result.getSeverity() == IStatus.CANCEL) {
                    return;
                }
                // Any severity other than OK or CANCEL, a WARNING included, is shown as an error
                // and skips address translation and opening the log.
                if (result.getSeverity() != IStatus.OK) {
                    errorMessage(result.getMessage(), result.getException());
                    return;
                }

                // Lost buffers only add an information dialog and the flow continues; for example,
                // 1 gives "1 buffer was lost." and 3 gives "3 buffers were lost."
                if (bufferLosses > 0) {
                    StringBuffer buf = new StringBuffer();
                    buf.append("While generating the log file ");
                    if (bufferLosses == 1) {
                        buf.append(bufferLosses + " buffer was lost.\n");
                    } else if (bufferLosses > 1) {
                        buf.append(bufferLosses + " buffers were lost.\n");
                    }

                    buf.append("This log file could take a long time to open and important\n");
                    buf.append("timing information could be left out resulting in incorrect\n");
                    buf.append("data being displayed.\n\n");
                    buf.append("The kernel or the logging process did not have enough time to\n");
                    buf.append("flush the full buffer before another event arrived.");
                    // The information dialog is posted asynchronously, so this listener carries on
                    // without waiting for the user to dismiss it.
                    KernelEventTraceLaunchDelegate.this.informationMessage(buf.toString());
                }
                // A failure while storing translation properties is only logged as a warning, and
                // the log can still be opened.
                try {
                    enableAddressTranslation(configuration, loggerProperties, parentConfiguration);
                } catch (CoreException e) {
                    NeutrinoPlugin.getDefault().log(
                        new Status(IStatus.WARNING, NeutrinoPlugin.getDefault().getBundle().getSymbolicName(),
                            "Unable to set address translation properties on log file.", e));
                }
                openLogMessage(loggerProperties);
            }
        });

        ImageDescriptor descriptor = SystemProfilerUIPlugin.getDefault().getImageRegistry().getDescriptor(
            "THRUNNING_IMAGE");
        job.setProperty(IProgressConstants.ICON_PROPERTY, descriptor);
        job.setUser(true);
        return job;
    }

    /**
     * Resolves the local log path to a workspace file and stores on it the translation flag, the
     * binary folders and the execution signatures. These come from this configuration and, when
     * one is given, from the parent configuration. A log written outside any workspace location
     * gets nothing stored.
     */
    private void enableAddressTranslation(final ILaunchConfiguration configuration,
            final LoggerProperties loggerProperties, final ILaunchConfiguration parentConfiguration)
            throws CoreException {
        final String logLocalName = (String) loggerProperties.getPropertyData("Log file local name");
        IFile[] workspaceLogFiles = ResourcesPlugin.getWorkspace().getRoot().findFilesForLocation(
            new Path(logLocalName));
        // Only the first matching workspace file is used when several resources map to the same
        // file-system location.
        if (workspaceLogFiles == null || workspaceLogFiles.length == 0 || !workspaceLogFiles[0].isAccessible()) {
            return;
        }

        IFile logFile = workspaceLogFiles[0];
        // The two sources are ORed, so a launch attribute can enable translation but cannot turn
        // it off while the global preference is on.
        boolean translationEnabled = configuration.getAttribute("Enable Address Translation",
            false)
            || SPAddressTranslatorPlugin.getDefault().getPreferenceStore().getBoolean(
                "translationEnabled");

        List launchBinaryLocations = configuration.getAttribute("Binary Locations",
            LoggerProperties.BINARY_LOCATIONS_DEFAULT);
        Set binaryLocationPaths = new HashSet(launchBinaryLocations.size() + 1);
        for (Iterator it = launchBinaryLocations.iterator(); it.hasNext();) {
            String location = (String) it.next();
            // Each entry is taken as a path below the workspace root; entries that do not resolve,
            // or that resolve to a file instead of a folder or project, are dropped without
            // notice.
            IResource resource = ResourcesPlugin.getWorkspace().getRoot().findMember(location);
            if (resource != null && resource instanceof IContainer) {
                binaryLocationPaths.add(resource);
            }
        }
        List launchBinaryMappings = configuration.getAttribute("Binary Mappings",
            LoggerProperties.BINARY_MAPPINGS_DEFAULT);
        Set executionSignatures = new HashSet(launchBinaryMappings.size() + 1);
        for (Iterator it = launchBinaryMappings.iterator(); it.hasNext();) {
            String binaryMapping = (String) it.next();
            // Each stored mapping string is turned back into an ExecutionSignature.
            executionSignatures.add(AddressTranslationUtil.getUnserializedExecutionSignature(binaryMapping));
        }

        // Runs after both sets are filled from this configuration, so parent entries merge into
        // the same sets and an existing signature can block the parent's one.
        addBinaryAndLibrariesFromParentLaunch(parentConfiguration, binaryLocationPaths, executionSignatures);

        // save settings
        AddressTranslationUtil.setAddressTranslationEnabled(logFile, translationEnabled);
        // The sets become typed arrays, so the stored order follows HashSet iteration, not the
        // order in the configuration.
        AddressTranslationUtil.storeBinaryContainerLocations(logFile, (IContainer[]) binaryLocationPaths
                .toArray(new IContainer[0]));
        AddressTranslationUtil.storeExecutionSignatures(logFile, (ExecutionSignature[]) executionSignatures
                .toArray(new ExecutionSignature[0]));
    }

    /**
     * Adds the folder holding the parent's program, and a signature for that program with its
     * libraries unless one for the same executable name is already present. Nothing happens when
     * the configuration is null, the localDirSearch preference is off, the project or program
     * attribute is empty, or the project or program is not found.
     */
    private void addBinaryAndLibrariesFromParentLaunch(final ILaunchConfiguration configuration,
            final Set binaryLocationPaths, final Set executionSignatures) throws CoreException {
        if (configuration == null) {
            return;
        }
        boolean searchInLaunchedApplication = SPAddressTranslatorPlugin.getDefault().getPreferenceStore().getBoolean(
            "localDirSearch");
        if (searchInLaunchedApplication) {
            String projectName = configuration.getAttribute("org.eclipse.cdt.launch.PROJECT_ATTR", "");
            String programName = configuration.getAttribute("org.eclipse.cdt.launch.PROGRAM_NAME", "");
            if (projectName.length() > 0 && programName.length() > 0) {
                IProject project = (IProject) ResourcesPlugin.getWorkspace().getRoot().findMember(projectName);
                if (project != null) {
                    IResource binary = project.findMember(programName);
                    if (binary != null) {
                        IContainer parentContainer = binary.getParent();
                        if (parentContainer != null) {
                            binaryLocationPaths.add(parentContainer);
                        }

                        // The signature is named by the program's file name only; for example,
                        // program "Debug/app" gives "app".
                        ExecutionSignature signature = new ExecutionSignature(binary.getProjectRelativePath()
                                .lastSegment());

                        // Matching is by executable name alone, so a mapping for "app" already
                        // taken from this configuration wins, and the parent's library list is not
                        // added.
                        boolean found = false;
                        for (Iterator iter = executionSignatures.iterator(); iter.hasNext();) {
                            ExecutionSignature existingSignature = (ExecutionSignature) iter.next();
                            if (existingSignature.getExecutable().getName().equals(
                                signature.getExecutable().getName())) {
                                found = true;
                            }
                        }

                        if (!found) {
                            Set libs = new HashSet();
                            String lib = null;
                            // Library attributes are read as a numbered run, ATTR_LIB_LOCAL_NAME +
                            // ".0", ".1" and so on, up to the first empty or missing one, so a gap
                            // ends the scan. Only the file name of each path is kept; for example,
                            // "/tmp/libfoo.so" gives "libfoo.so".
                            for (int i = 0; (lib = configuration.getAttribute(
                                IQDELaunchConfigurationConstants.ATTR_LIB_LOCAL_NAME + "." + i, "")).length() > 0; i++) {
                                IPath libPath = Path.fromOSString(lib);
                                String libName = libPath.lastSegment();
                                if (libName != null && libName.length() > 0) {
                                    signature.addLibrary(libName);
                                }
                            }
                            executionSignatures.add(signature);
                        }
                    }
                }
            }
        }
    }

    /**
     * Posts an error dialog to the default display without waiting. The dialog is dropped if the
     * display is gone or there is no active workbench window, and the exception message is
     * appended only when it is non-null.
     */
    public void errorMessage(final String message, final Throwable e) {
        final Display display = Display.getDefault();

        if (display != null && !display.isDisposed()) {
            Display.getDefault().asyncExec(new Runnable() {
                public void run() {
                    // The display may have been disposed between posting the runnable and running
                    // it.
                    if (display.isDisposed()) {
                        return;
                    }
                    final IWorkbenchWindow w = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
                    if (w == null) {
                        return;
                    }
                    if (e == null || e.getMessage() == null) {
                        MessageDialog.openError(w.getShell(), "Error", message);
                    } else {
                        MessageDialog.openError(w.getShell(), "Error", message + "\nException: " + e.getMessage());
                    }
                }
            });
        }
    }

    /**
     * Same posting and drop rules as errorMessage, but shows a plain information dialog.
     */
    protected void informationMessage(final String message) {
        final Display display = Display.getDefault();

        if (display != null && !display.isDisposed()) {
            Display.getDefault().asyncExec(new Runnable() {
                public void run() {
                    if (display.isDisposed()) {
                        return;
                    }
                    final IWorkbenchWindow w = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
                    if (w == null) {
                        return;
                    }
                    MessageDialog.openInformation(w.getShell(), "Information", message);
                }
            });
        }
    }

    /**
     * Reads the post-logging preference: "never" returns at once, "always" opens the log, and
     * "prompt" asks first. Any other value opens nothing. Unlike the message methods this uses
     * syncExec, so the calling thread waits until the user answers and the editor opens.
     */
    protected void openLogMessage(final LoggerProperties loggerProperties) {
        final IPreferenceStore prefStore = SystemProfilerUIPlugin.getDefault().getPreferenceStore();
        final String openTracePostLogging = prefStore
                .getString("com.alrarix.tools.ide.SystemProflier.ui.OPENTRACEPOSTLOGGING");

        // If the user set never as preference we can just leave.
        if ("never".equals(openTracePostLogging)) {
            return;
        }

        final Display display = Display.getDefault();

        if (display != null && !display.isDisposed()) {
            display.syncExec(new Runnable() {
                public void run() {
                    if (display.isDisposed()) {
                        return;
                    }

                    final String logLocalName = (String) loggerProperties
                            .getPropertyData("Log file local name");

                    IFile[] workspaceLogFiles = ResourcesPlugin.getWorkspace().getRoot()
                            .findFilesForLocation(new Path(logLocalName));
                    // Same workspace lookup as enableAddressTranslation; a log outside the
                    // workspace is never opened.
                    if (workspaceLogFiles == null || workspaceLogFiles.length == 0
                            || !workspaceLogFiles[0].isAccessible()) {
                        return;
                    }

                    final IWorkbenchWindow w = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
                    if (w == null) {
                        return;
                    }

                    boolean openFile = "always".equals(openTracePostLogging);

                    if ("prompt".equals(openTracePostLogging)) {
                        // With the toggle checked, the dialog writes "always" for Yes or "never"
                        // for No under the same preference key, so later traces skip this prompt.
                        final MessageDialogWithToggle dlg = MessageDialogWithToggle.openYesNoQuestion(w.getShell(),
                                "Open File", "Open file:\n" + logLocalName + "?", "Remember my decision", false,
                                prefStore, "com.alrarix.tools.ide.SystemProflier.ui.OPENTRACEPOSTLOGGING");
                        // Answering No or closing the dialog leaves openFile false.
                        if (dlg.getReturnCode() == IDialogConstants.YES_ID) {
                            openFile = true;
                        }
                    }

                    if (openFile) {
                        try {
                            // A failure to open the editor is only logged; the user sees no
                            // dialog.
                            IDE.openEditor(w.getActivePage(), workspaceLogFiles[0]);
                        } catch (WorkbenchException e) {
                            SystemProfilerUIPlugin.getDefault().log(e);
                        }
                    }
                }
            });
        }
    }

}
