/*
 * Hooks GCC code coverage into a QNX launch through two stages of stageAction. Before launch it
 * checks the binary for gcov symbols and edits the launch environment, either telling the coverage
 * runtime where to write its data files or, for the older formats, pointing at the profiler
 * device. Before release it resolves the project, finds the launched QNX process and builds the
 * collection session that fits the configured data format. It then records the session ID in the
 * configuration and starts the session. Both stages read the same GCC_DATA_FORMAT attribute, which
 * defaults to 4.7.
 */
package com.alrarix.tools.ide.coverage.internal.ui.launch;

import com.alrarix.tools.ide.coverage.core.CoverageTarget;
import com.alrarix.tools.ide.coverage.core.ICoverageCollectionSession;
import com.alrarix.tools.ide.coverage.core.gcc.QconnCollectionSession;
import com.alrarix.tools.ide.coverage.core.gcc.QconnFileCollectionSession;
import com.alrarix.tools.ide.coverage.internal.ui.CoverageUIPlugin;
import com.alrarix.tools.ide.qde.core.IQDELaunchConfigurationConstants;
import com.alrarix.tools.ide.qde.debug.core.IQNXProcess;
import com.alrarix.tools.ide.qde.debug.core.QDEDebugConfigUtils;
import com.alrarix.tools.ide.qde.debug.core.launch.IQDELaunchToolDelegate;
import com.alrarix.tools.ide.qde.debug.core.launch.QDELaunchInformation;
import com.alrarix.tools.ide.qde.debug.core.launch.QDELaunchStage;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.cdt.launch.AbstractCLaunchDelegate;
import org.eclipse.cdt.utils.elf.Elf;
import org.eclipse.cdt.utils.elf.ElfHelper;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.swt.widgets.Display;

public class CoverageLaunchDelegate implements IQDELaunchToolDelegate {

    public void stageAction(QDELaunchStage stage, ILaunch launch,
            ILaunchConfigurationWorkingCopy config,
            QDELaunchInformation launchInfo, IProgressMonitor monitor)
            throws CoreException {
    	// Both stages that use this value reread it from the configuration.
    	String compilerID = "4.7";  //set default //$NON-NLS-1$
        // The total work is unknown (-1); the PRE_RELEASE stage passes one unit of it to the
        // session start.
        monitor.beginTask("QNX Code Coverage...", -1); //$NON-NLS-1$
        switch (stage) {
        case PRE_LAUNCH:
            // A binary built without coverage only triggers a warning; the environment is still
            // prepared and the stage goes on.
            if (!isBuiltWithCoverage(launchInfo.getFilePath())) {
                displayNotBuiltWithCodeCoverageErrorMessage();
            }
            Map env = config.getAttribute(
                    ILaunchManager.ATTR_ENVIRONMENT_VARIABLES,
                    (Map) null);
            // A missing environment starts empty. A HashMap is cloned, so the edits go to a copy
            // that setAttribute later writes back.
            if (env == null) {
                env = new HashMap();
            } else if (env instanceof HashMap) {
                env = (Map) ((HashMap) env).clone();
            }
            compilerID = config.getAttribute(
            		"com.alrarix.tools.ide.coverage.ui.launch.GCC_DATA_FORMAT", //$NON-NLS-1$
            		"4.7"); //$NON-NLS-1$
			// The file-based formats 3.4, 4.3 and 4.7 get GCOV_PREFIX. Formats 3.3, 2.95 and any
			// other ID get QCONN_PROFILER set to the profiler device instead.
			if ("3.4".equals(compilerID)|| //$NON-NLS-1$
			        "4.3".equals(compilerID)|| //$NON-NLS-1$
                    "4.7".equals(compilerID)) { //$NON-NLS-1$
            	List targetDirectoryCollection = config.getAttribute(
            			"com.alrarix.tools.ide.coverage.ui.launch.TARGET_DIRECTORIES", (List) null); //$NON-NLS-1$
            	String targetPath;
            	// With no configured directories the target temp directory is used; otherwise only
            	// the first configured entry counts.
            	if (targetDirectoryCollection == null || targetDirectoryCollection.size() == 0)
            		targetPath = QDEDebugConfigUtils.getTargetTmpDir(config);
            	else { // at the moment use the first path from the collection
            		Iterator i = targetDirectoryCollection.iterator();
            		targetPath  = (String)i.next();
            	}

            	if (!targetPath.endsWith("/")) { //$NON-NLS-1$
            		targetPath += "/"; //$NON-NLS-1$
            	}
            	// A trailing slash is ensured first, then the binary name and the local user name
            	// are appended. For example, /tmp with binary hello and user dev gives
            	// /tmp/hello@dev/// as GCOV_PREFIX. GCOV_PREFIX_STRIP 0 keeps every component of
            	// the object paths below that prefix.
            	String extraLevel = launchInfo.getFilePath().lastSegment();
            	if (extraLevel.length() > 0) {
            		targetPath = targetPath + extraLevel + "@" //$NON-NLS-1$
            		   + System.getProperty("user.name") + "///"; //$NON-NLS-1$ //$NON-NLS-2$
            	}
            	env.put("GCOV_PREFIX", targetPath); //$NON-NLS-1$
            	env.put("GCOV_PREFIX_STRIP", "0"); //$NON-NLS-1$ //$NON-NLS-2$
            	//suspend threads
            	if (!config.getAttribute("com.alrarix.tools.ide.coverage.ui.launch.SUSPEND_THREADS", false)) //$NON-NLS-1$
            		env.put("COV_NO_SUSPEND_THREADS", "yes");  //$NON-NLS-1$ //$NON-NLS-2$
            	//pulsing (i.e. intermediate collection)
            	int sigNo = config.getAttribute("com.alrarix.tools.ide.coverage.ui.launch.SELECTED_SIGNAL", -1); //$NON-NLS-1$
            	// The signal attribute defaults to -1, which adds no COV_DATA_FLUSH entry; any
            	// signal number from 0 up is passed on. COV_NO_SUSPEND_THREADS was added above
            	// unless thread suspension is enabled.
            	if (sigNo >= 0)
            		env.put("COV_DATA_FLUSH", Integer.toString(sigNo)); //$NON-NLS-1$
            	
			}
            else 
        		env.put("QCONN_PROFILER", //$NON-NLS-1$
        				"/dev/profiler"); //$NON-NLS-1$
            // The edited map replaces the environment attribute in the working copy.
            config.setAttribute(
                    ILaunchManager.ATTR_ENVIRONMENT_VARIABLES, env);
            
            break;
        case PRE_RELEASE:
            // Without gcov symbols no session is created and the stage ends without an error.
            if (isBuiltWithCoverage(launchInfo.getFilePath())) {
                IProject project = null;
                monitor.subTask("Creating Code CoverageSession..."); //$NON-NLS-1$
                String prjName = AbstractCLaunchDelegate.getProjectName(config);
                if (prjName != null) {
                    prjName = prjName.trim();
                    if (prjName.length() > 0) {
                        project = ResourcesPlugin.getWorkspace().getRoot()
                                .getProject(prjName);
                    }
                }
                // A blank or missing project name, or a project that is closed or absent, aborts
                // the stage with an error status.
                if (project == null || !project.isAccessible()) {
                    throw new CoreException(new Status(IStatus.ERROR,
                            CoverageUIPlugin.getUniqueIdentifier(),
                            -100,
                            "Project not accessible for the Code Coverage Tool", //$NON-NLS-1$
                            null));
                }
                IQNXProcess qnxProcess = findQNXProcess(launch);
                // When no process of the launch is an IQNXProcess, no session is created.
                if (qnxProcess != null) {
                    // The label is the configuration name followed by [GCC Code Coverage].
                    String label = MessageFormat.format("{0} [{1}]", //$NON-NLS-1$
                            new String[] { launch.getLaunchConfiguration()
                                    .getName(), "GCC Code Coverage" }); //$NON-NLS-1$
                    
					ICoverageCollectionSession collectionSession = null;
					compilerID = config.getAttribute("com.alrarix.tools.ide.coverage.ui.launch.GCC_DATA_FORMAT", //$NON-NLS-1$
								"4.7"); //$NON-NLS-1$
					
					Map selectedObjects = config.getAttribute(
							"com.alrarix.tools.ide.coverage.ui.launch.DATA_SELECTED_LIST", (Map) null); //$NON-NLS-1$
					// The fallback map has a single entry, whose key is the project name and whose
					// value is null.
					if (selectedObjects == null) { /* coverage data only from the run object (no dll's for example)*/
						selectedObjects = new HashMap(1);
						String projectName = AbstractCLaunchDelegate.getProjectName(config);
						selectedObjects.put(projectName, null);
					}
					// The older formats are collected over qconn. The boolean argument is true for
					// 3.3 and false for 2.95. The scan delay defaults to 5 when the configuration
					// sets none.
					if (compilerID.equals("3.3") //$NON-NLS-1$
							|| compilerID.equals("2.95")) { //$NON-NLS-1$
						List list =  config.getAttribute(
								"com.alrarix.tools.ide.coverage.ui.launch.PROJECTS", (List) null); //$NON-NLS-1$
						collectionSession = new QconnCollectionSession(
								project.getLocationURI(),
								label, qnxProcess,
								"3.3".equals(compilerID), //$NON-NLS-1$
								selectedObjects);
						collectionSession.addProjectRoot(project);
						// The first referenced project that is not accessible aborts with an error
						// before the session starts, by which point the earlier roots have already
						// been added.
						if (list != null) {
							for (int i = 0; i < list.size(); i++) {
								IProject proj = ResourcesPlugin.getWorkspace()
										.getRoot().getProject(
												(String) list.get(i));
								if (proj == null || !proj.isAccessible()) {
									throw new CoreException(
											new Status(
													IStatus.ERROR,
													CoverageUIPlugin
															.getUniqueIdentifier(),
													-100,
													"One of the referenced projects is not accessible for the Coverage Coverage Tool", //$NON-NLS-1$
													null));
								}
								collectionSession.addProjectRoot(proj);
							}
						}
						((QconnCollectionSession)collectionSession).setScanDelay(config.getAttribute(
								"com.alrarix.tools.ide.coverage.ui.launch.SCAN_RATE", 5)); //$NON-NLS-1$
					} else if (compilerID.equals("3.4")|| //$NON-NLS-1$
							compilerID.equals("4.3")|| //$NON-NLS-1$
							compilerID.equals("4.7")) { //$NON-NLS-1$
						// The target name defaults to empty and old data is cleaned unless the
						// configuration turns that off. forceFlash is true for 4.3 and 4.7 and
						// false for 3.4.
						String targetID = config.getAttribute(
								IQDELaunchConfigurationConstants.ATTR_TARGET_NAME,
								""); //$NON-NLS-1$
						boolean clean = config.getAttribute("com.alrarix.tools.ide.coverage.ui.launch.CLEAN_OLD_DATA", true); //$NON-NLS-1$
						boolean forceFlash = 
							(compilerID.equals("4.3")||compilerID.equals("4.7")); //$NON-NLS-1$ //$NON-NLS-2$
						collectionSession = new QconnFileCollectionSession(
								project.getLocationURI(),
                                config, forceFlash, label, targetID, qnxProcess,
                                selectedObjects, clean);
					} else
						throw new CoreException(new Status(IStatus.ERROR, CoverageUIPlugin
								.getUniqueIdentifier(), -100,
								"Invalid session type: " + compilerID, //$NON-NLS-1$
								null));
                    // The session ID is stored on the configuration under coverage_session_id.
                    config.setAttribute("coverage_session_id", //$NON-NLS-1$
                            collectionSession.getCoverageSession().getID());
                    new CoverageTarget(collectionSession, qnxProcess, label);
                    collectionSession.getCoverageSession().setComment(config.getAttribute("com.alrarix.tools.ide.coverage.ui.launch.COMMENT", "")); //$NON-NLS-1$ //$NON-NLS-2$
                    // Gets one unit of the stage's monitor; a CoreException from start propagates
                    // out of stageAction.
                    collectionSession.start(new SubProgressMonitor(monitor, 1));
                }
            }
        // PRE_RELEASE has no break, so it falls through to here, where it only breaks.
        default:
            break;
        }
        monitor.done();
    }

    /**
     * Returns the first process of the launch that is an IQNXProcess, or null when none is.
     */
    private static IQNXProcess findQNXProcess(ILaunch launch) {
        IProcess[] processes = launch.getProcesses();
        for (int i = 0; i < processes.length; i++) {
            IProcess process = processes[i];
            if (process instanceof IQNXProcess) {
                return (IQNXProcess) process;
            }
        }
        return null;
    }

    /**
     * Reads the file as ELF and returns true as soon as the text of a local function symbol
     * contains gcov. An IOException gives false, and once a helper has been created it is disposed
     * on every path.
     */
    private boolean isBuiltWithCoverage(IPath filePath) {
        ElfHelper helper = null;
        try {
            helper = new ElfHelper(filePath.toOSString());
            Elf.Symbol[] symbols = helper.getLocalFunctions();
            for (int i = 0; i < symbols.length; i++) {
                if (symbols[i].toString().indexOf("gcov") > -1) { //$NON-NLS-1$
                    return true;
                }
            }
        } catch (IOException e) {
        } finally {
            if (helper != null) {
                helper.dispose();
            }
        }
        return false;
    }

    private void displayNotBuiltWithCodeCoverageErrorMessage() {
        // asyncExec queues the dialog on the UI thread and returns at once, so the launch stage
        // does not wait for the user.
        Display.getDefault().asyncExec(new Runnable() {
            public void run() {
                CoverageUIPlugin
                        .errorDialog(
                                CoverageUIPlugin.getShell(),
                                "Warning", //$NON-NLS-1$
                                "No Code Coverage data can be obtained.  Although the project was run with Code Coverage tooling, it was not built with Code Coverage.", //$NON-NLS-1$
                                new Status(
                                        IStatus.WARNING,
                                        CoverageUIPlugin.getUniqueIdentifier(),
                                        "The project needs to be built with Code Coverage in order to create the necessary data files.  Rebuild the project with code coverage in order to get Code Coverage data.")); //$NON-NLS-1$
            }
        });
    }

    public boolean needsRuntime() {
        return false;
    }
}
