/*
 * Adds code coverage to two stages of a tool launch, chosen by the stage string. At pre-launch it
 * adds a QCONN_PROFILER entry to a copy of the launch environment map and writes that map back to
 * the working copy. At pre-release, for a launch whose first process is an IQNXProcess, it
 * resolves the launch project, the referenced projects named in the configuration and the program
 * file. It then creates a coverage target, gives its collection session the projects, scan delay
 * and comment, and starts it. The attribute keys read here are the ones written by the coverage
 * launch tab.
 */
package com.alrarix.tools.ide.coverage.internal.ui.launch;

import com.alrarix.tools.ide.coverage.core.CoverageCorePlugin;
import com.alrarix.tools.ide.coverage.core.ICoverageCollectionSession;
import com.alrarix.tools.ide.coverage.core.ICoverageTarget;
import com.alrarix.tools.ide.coverage.internal.ui.CoverageUIPlugin;
import com.alrarix.tools.ide.qde.debug.core.IQNXProcess;
import com.alrarix.tools.ide.qde.ui.launch.IQDEToolLaunchDelegate;
import com.alrarix.tools.ide.qde.ui.launch.QDELaunchInformation;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.cdt.launch.AbstractCLaunchDelegate;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;

public class CoverageLaunchDelegate implements IQDEToolLaunchDelegate {

	public CoverageLaunchDelegate() {
		super();
	}

	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.qde.ui.launch.IQDEToolLaunchDelegate#stageAction(java.lang.String, org.eclipse.debug.core.ILaunch, org.eclipse.debug.core.ILaunchConfigurationWorkingCopy, com.alrarix.tools.ide.qde.ui.launch.QDELaunchInformation, org.eclipse.core.runtime.IProgressMonitor)
	 */
	public void stageAction(String stage, ILaunch launch,
			ILaunchConfigurationWorkingCopy config,
			QDELaunchInformation launchInfo, IProgressMonitor monitor) throws CoreException {
		// The total work is not known ahead, so the task is begun as UNKNOWN.
		monitor.beginTask("QNX Code Coverage...", IProgressMonitor.UNKNOWN);
		if (stage.equals("com.alrarix.tools.ide.qde.ui.launch.PRE_LAUNCH")) {
			Map env = null;
			try {
				// A missing attribute or a read failure both leave env null, which produces a
				// fresh map below.
				env = config.getAttribute("org.eclipse.cdt.launch.ENVIRONMENT_MAP", (Map)null);
			} catch (CoreException ex) {
				env = null;
			}
			if (env == null) {
				env = new HashMap();
			} else if (env instanceof HashMap) {
				// A HashMap is cloned so the entry goes into a separate map object. Any other Map
				// type is changed as returned.
				env = (Map)((HashMap)env).clone();
			}
			env.put("QCONN_PROFILER", "/dev/profiler");
			config.setAttribute("org.eclipse.cdt.launch.ENVIRONMENT_MAP", env);
		} else if (stage.equals("com.alrarix.tools.ide.qde.ui.launch.PRE_RELEASE")) {
			IProject project = null;
			monitor.subTask("Creating Code CoverageSession...");					
			// Only the first process of the launch is examined. For any other process type,
			// nothing is created and the monitor is simply marked done.
			if (launch.getProcesses()[0] instanceof IQNXProcess)
			{
				String projectName = AbstractCLaunchDelegate.getProjectName(config);
				if (projectName != null)
				{
					projectName = projectName.trim();
					if (projectName.length() > 0)
					{
						project = ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);
						// A non-blank project name must name an accessible project; otherwise the
						// stage fails with code -100.
						if (project == null || !project.isAccessible())
						{
							throw new CoreException(new Status(IStatus.ERROR,
									CoverageUIPlugin.getUniqueIdentifier(), -100, "Project not accessible for the Code Coverage Tool", null));
						}
					}				
				}
				// Covers a null or blank project name. Both leave project null here and fail in
				// the same way.
				if (project == null)
				{
					throw new CoreException(new Status(IStatus.ERROR,
							CoverageUIPlugin.getUniqueIdentifier(), -100, "Project not accessible for the Code Coverage Tool", null));
				}
				// The list holds project names, as stored by the launch tab. The launch project
				// goes first and the named projects follow in stored order. A single inaccessible
				// name aborts the whole stage before any session exists.
				List list = config.getAttribute("com.alrarix.tools.ide.coverage.ui.launch.PROJECTS", (List)null);
				ArrayList projects = new ArrayList();								
				projects.add(project);
				if (list != null) {
					for (int i = 0; i < list.size(); i++) {
						IProject proj = CoverageCorePlugin.getWorkspace().getRoot().getProject((String)list.get(i));
						if (proj != null && proj.isAccessible())
						{
							projects.add(proj);
						} else {
							throw new CoreException(new Status(IStatus.ERROR,
									CoverageUIPlugin.getUniqueIdentifier(), -100, "One of the referenced projects is not accessible for the Coverage Coverage Tool", null));							
						}
					}
				}
				String program = AbstractCLaunchDelegate.getProgramName(config);
				// The program name is resolved inside the launch project, and its file-system
				// location is passed to the session.
				IFile programPath = project.getFile(program);
				// For a configuration named demo, the label is "demo [GCC Code Coverage]".
				String label = MessageFormat.format("{0} [{1}]", new String[] {launch.getLaunchConfiguration().getName(), "GCC Code Coverage"});
				boolean gcc3 = config.getAttribute("com.alrarix.tools.ide.coverage.ui.launch.GCC3_ENABLE", false);
				ICoverageTarget cTarget = CoverageCorePlugin.getDefault().createCoverageSession(project, programPath.getLocation(), (IQNXProcess)launch.getProcesses()[0], label, gcc3);
				ICoverageCollectionSession collectionSession = cTarget.getCollectionSession();
				collectionSession.setCoverageProjects((IProject[])projects.toArray(new IProject[projects.size()]));
				// Defaults to 5 when the attribute is absent. The launch tab stores -1 when its
				// text was not an integer, and that value is passed on as it is.
				collectionSession.setScanDelay(config.getAttribute("com.alrarix.tools.ide.coverage.ui.launch.SCAN_RATE", 5));				
				collectionSession.getCoverageSession().setComment(config.getAttribute("com.alrarix.tools.ide.coverage.ui.launch.COMMENT", ""));
				// Started only after projects, delay and comment are all set.
				collectionSession.start();
			}
			monitor.done();
		}
	}
}
