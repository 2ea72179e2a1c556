/*
 * Prepares and collects code coverage for a launch, in two stages. In PRE_LAUNCH it checks the
 * binary for gcov symbols and warns if none are found. It then writes coverage environment
 * variables into the launch configuration, and which variables depend on the data format
 * attribute. In PRE_RELEASE, and only for a binary with gcov symbols, it resolves the project and
 * picks the first IQNXProcess of the launch. It then builds a collection session for the format,
 * stores the session ID in the configuration and starts the session. Both stages fall back to
 * defaultCoverageFormat when the format attribute is unset.
 */
package com.alrarix.tools.ide.coverage.ui;

import com.alrarix.tools.ide.coverage.core.CoverageTarget;
import com.alrarix.tools.ide.coverage.core.ICoverageCollectionSession;
import com.alrarix.tools.ide.coverage.core.gcc.QconnCollectionSession;
import com.alrarix.tools.ide.coverage.core.gcc.QconnFileCollectionSession;
import com.alrarix.tools.ide.coverage.internal.core.model.CoverageModelManager;
import com.alrarix.tools.ide.coverage.internal.ui.CoverageUIPlugin;
import com.alrarix.tools.ide.debug.core.ILaunchWithTarget;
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
	/**
	 * Format used whenever GCC_DATA_FORMAT is absent; setDefaultCoverageFormat replaces it for
	 * later stageAction calls.
	 */
	private String defaultCoverageFormat = "4.7"; //$NON-NLS-1$

	/**
	 * Stages other than PRE_LAUNCH and PRE_RELEASE only begin and finish the monitor; -1 makes the
	 * task length unknown.
	 */
	public void stageAction(QDELaunchStage stage, ILaunch launch, ILaunchConfigurationWorkingCopy config, QDELaunchInformation launchInfo, IProgressMonitor monitor) throws CoreException {
		String compilerID = defaultCoverageFormat;
		monitor.beginTask("QNX Code Coverage...", -1); //$NON-NLS-1$
		switch (stage) {
			case PRE_LAUNCH : {
				// The warning does not stop the launch, so the environment below is still written.
				if (!isBuiltWithCoverage(launchInfo.getFilePath())) {
					displayNotBuiltWithCodeCoverageErrorMessage();
				}
				// With no stored variables a new map is used; a HashMap is cloned so the puts go
				// into a fresh map, while other Map types are written into directly.
				Map env = config.getAttribute(ILaunchManager.ATTR_ENVIRONMENT_VARIABLES, (Map) null);
				if (env == null) {
					env = new HashMap();
				} else if (env instanceof HashMap) {
					env = (HashMap) ((HashMap) env).clone();
				}
				// Formats 3.4, 4.3 and 4.7 get the gcov prefix variables; any other value, such as
				// 3.3 or 2.95, only gets QCONN_PROFILER.
				compilerID = config.getAttribute("com.alrarix.tools.ide.coverage.ui.launch.GCC_DATA_FORMAT", defaultCoverageFormat); //$NON-NLS-1$
				if ("3.4".equals(compilerID) || "4.3".equals(compilerID) || "4.7".equals(compilerID)) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					List targetDirectoryCollection = config.getAttribute("com.alrarix.tools.ide.coverage.ui.launch.TARGET_DIRECTORIES", (List) null); //$NON-NLS-1$
					String targetPath;
					// An empty or missing directory list falls back to the temporary directory of
					// the launch's target connection.
					if (targetDirectoryCollection == null || targetDirectoryCollection.size() == 0) {
						targetPath = QDEDebugConfigUtils.getTargetTmpDir(((ILaunchWithTarget) launch).getTargetConnection());
					} else {
						// only the first configured target directory is used
						Iterator i = targetDirectoryCollection.iterator();
						targetPath = (String) i.next();
					}
					// Adds a trailing slash so the segment appended below starts a new path
					// component.
					if (!targetPath.endsWith("/")) { //$NON-NLS-1$
						targetPath = targetPath + '/';
					}
					// Example: a target path of "/tmp/", executable "app" and user "dev" give
					// "/tmp/app@dev///".
					String extraLevel = launchInfo.getFilePath().lastSegment();
					if (extraLevel.length() > 0) {
						targetPath = targetPath + extraLevel + '@' + System.getProperty("user.name") + "///"; //$NON-NLS-1$ //$NON-NLS-2$
					}
					env.put("GCOV_PREFIX", targetPath); //$NON-NLS-1$
					// A strip count of 0 keeps every directory of the object file path under
					// GCOV_PREFIX.
					env.put("GCOV_PREFIX_STRIP", "0"); //$NON-NLS-1$ //$NON-NLS-2$
					// The attribute defaults to false, so COV_NO_SUSPEND_THREADS=yes is set unless
					// thread suspension is enabled.
					if (!config.getAttribute("com.alrarix.tools.ide.coverage.ui.launch.SUSPEND_THREADS", false)) { //$NON-NLS-1$
						env.put("COV_NO_SUSPEND_THREADS", "yes"); //$NON-NLS-1$ //$NON-NLS-2$
					}
					// -1 means no signal was selected; 0 or higher sets COV_DATA_FLUSH to its
					// decimal form, e.g. 16 becomes "16".
					int sigNo = config.getAttribute("com.alrarix.tools.ide.coverage.ui.launch.SELECTED_SIGNAL", -1); //$NON-NLS-1$
					if (sigNo >= 0) {
						env.put("COV_DATA_FLUSH", Integer.toString(sigNo)); //$NON-NLS-1$
					}
				} else {
					env.put("QCONN_PROFILER", "/dev/profiler"); //$NON-NLS-1$ //$NON-NLS-2$
				}
				config.setAttribute(ILaunchManager.ATTR_ENVIRONMENT_VARIABLES, env);
				break;
			}
			case PRE_RELEASE : {
				// Without gcov symbols no session is created and the stage ends quietly.
				if (isBuiltWithCoverage(launchInfo.getFilePath())) {
					IProject project = null;
					monitor.subTask("Creating Code CoverageSession..."); //$NON-NLS-1$
					// A missing, blank or inaccessible project aborts the stage with error code
					// -100.
					String prjName = AbstractCLaunchDelegate.getProjectName(config);
					if (prjName != null) {
						prjName = prjName.trim();
						if (prjName.length() > 0) {
							project = ResourcesPlugin.getWorkspace().getRoot().getProject(prjName);
						}
					}
					if (project == null || !project.isAccessible()) {
						throw new CoreException(new Status(IStatus.ERROR, CoverageUIPlugin.getUniqueIdentifier(), -100, "Project not accessible for the Code Coverage Tool", null)); //$NON-NLS-1$
					}
					// With no IQNXProcess among the launch's processes, no session is created.
					IQNXProcess qnxProcess = findQNXProcess(launch);
					if (qnxProcess != null) {
						String label = MessageFormat.format("{0} [{1}]", new String[]{launch.getLaunchConfiguration().getName(), "GCC Code Coverage"}); //$NON-NLS-1$ //$NON-NLS-2$
						ICoverageCollectionSession collectionSession = null;
						compilerID = config.getAttribute("com.alrarix.tools.ide.coverage.ui.launch.GCC_DATA_FORMAT", defaultCoverageFormat); //$NON-NLS-1$
						Map selectedObjects = config.getAttribute("com.alrarix.tools.ide.coverage.ui.launch.DATA_SELECTED_LIST",(Map)null); //$NON-NLS-1$
						// With no stored selection, the project name is mapped to null as the only
						// entry.
						if(selectedObjects == null){
							selectedObjects = new HashMap(1);
							String projectName = AbstractCLaunchDelegate.getProjectName(config);
							selectedObjects.put(projectName,null);
						}
						// The older formats use QconnCollectionSession; its boolean flag is true
						// only for 3.3.
						if (compilerID.equals("3.3") || compilerID.equals("2.95")) { //$NON-NLS-1$ //$NON-NLS-2$
							List list = config.getAttribute("com.alrarix.tools.ide.coverage.ui.launch.PROJECTS", (List)null); //$NON-NLS-1$
							QconnCollectionSession session = new QconnCollectionSession(project.getLocationURI(), label, qnxProcess, "3.3".equals(compilerID),selectedObjects); //$NON-NLS-1$
							session.addProjectRoot(project);
							// Each listed project becomes an extra root; the first inaccessible
							// one throws and no session is started.
							if (list != null) {
								for (int i = 0; i < list.size(); i++) {
									IProject proj = ResourcesPlugin.getWorkspace().getRoot().getProject((String) list.get(i));
									if (proj == null || !proj.isAccessible()) {
										throw new CoreException(new Status(IStatus.ERROR, CoverageUIPlugin.getUniqueIdentifier(), -100, "One of the referenced projects is not accessible for the Coverage Coverage Tool", null)); //$NON-NLS-1$
									}
									session.addProjectRoot(proj);
								}
							}
							// The scan delay defaults to 5 when SCAN_RATE is unset.
							session.setScanDelay(config.getAttribute("com.alrarix.tools.ide.coverage.ui.launch.SCAN_RATE",5)); //$NON-NLS-1$
							collectionSession = session;
						} else if (compilerID.equals("3.4") || compilerID.equals("4.3") || compilerID.equals("4.7")) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
							// Old data is cleaned by default.
							boolean clean = config.getAttribute("com.alrarix.tools.ide.coverage.ui.launch.CLEAN_OLD_DATA",true); //$NON-NLS-1$
							// Forced flushing applies to 4.3 and 4.7 but not to 3.4.
							boolean forceFlash = (compilerID.equals("4.3") || compilerID.equals("4.7"));  //$NON-NLS-1$ //$NON-NLS-2$
							collectionSession = new QconnFileCollectionSession(project.getLocationURI(),config, forceFlash, label, ((ILaunchWithTarget) launch).getTargetConnection(), qnxProcess,selectedObjects,clean, CoverageModelManager.getDefault().getInfoFactoryFromCompiler(compilerID).getFactoryID());
						} else {
							// Any other format, including one given through
							// setDefaultCoverageFormat, fails here.
							throw new CoreException(new Status(IStatus.ERROR, CoverageUIPlugin.getUniqueIdentifier(), -100, "Invalid session type: " + compilerID, null)); //$NON-NLS-1$
						}
						// Stores the session ID so the configuration records which coverage
						// session it produced.
						config.setAttribute("coverage_session_id", collectionSession.getCoverageSession().getID()); //$NON-NLS-1$
						// The CoverageTarget is constructed, but no reference to it is kept here.
						new CoverageTarget(collectionSession, qnxProcess, label);
						collectionSession.getCoverageSession().setComment(config.getAttribute("com.alrarix.tools.ide.coverage.ui.launch.COMMENT","")); //$NON-NLS-1$ //$NON-NLS-2$
						// The session gets one tick of the monitor, which began with an unknown
						// total.
						collectionSession.start(new SubProgressMonitor(monitor, 1));
					}
				}
				break;
			}
		}
		monitor.done();
	}

	/**
	 * Returns the first process that is an IQNXProcess, or null if none is.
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
	 * Treats the binary as instrumented if any local function symbol's text contains "gcov". An
	 * IOException is logged and gives false, and the helper is disposed on every path.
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
			CoverageUIPlugin.log(e);
		} finally {
			if (helper != null) {
				helper.dispose();
			}
		}
		return false;
	}

	private void displayNotBuiltWithCodeCoverageErrorMessage() {
		// Runs the dialog later on the UI thread, so the launch thread is not blocked waiting for
		// the user.
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				CoverageUIPlugin.errorDialog(CoverageUIPlugin.getShell(), "Warning", "No Code Coverage data can be obtained.  Although the project was run with Code Coverage tooling, it was not built with Code Coverage.", new Status(IStatus.WARNING, CoverageUIPlugin.getUniqueIdentifier(), "The project needs to be built with Code Coverage in order to create the necessary data files.  Rebuild the project with code coverage in order to get Code Coverage data.")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			}
		});
	}

	/**
	 * Always false.
	 */
	public boolean needsRuntime() {
		return false;
	}
	public void setDefaultCoverageFormat(String defaultCoverageFormat) {
		this.defaultCoverageFormat = defaultCoverageFormat;
	}
}
