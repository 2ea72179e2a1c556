/*
 * Builds and starts a profiler session from a launch configuration, in one of two modes.
 * createLaunchConfiguration makes a new working copy of this launch type. launch resolves the
 * project and program path from the CDT attributes. A stored gmon file list selects a target built
 * from those files. Without one, it attaches to a process id through a named target connection and
 * requires a project. Either way it marks the launch, adds a source lookup participant and passes
 * the target info to ProfilerPlugin, which creates and starts the target.
 */
package com.alrarix.tools.ide.profiler.internal.ui.launch;

import com.alrarix.tools.ide.profiler.core.IProfilerSourceElement;
import com.alrarix.tools.ide.profiler.core.IProfilerTarget;
import com.alrarix.tools.ide.profiler.core.ProfilerPlugin;
import com.alrarix.tools.ide.profiler.core.ProfilerTargetInfo;
import com.alrarix.tools.ide.profiler.internal.ui.ProfilerUIPlugin;
import com.alrarix.tools.ide.profiler.ui.IProfilerLaunchConfigurationConstansts;
import com.alrarix.tools.ide.qde.core.IQDELaunchConfigurationConstants;
import com.alrarix.tools.ide.target.core.ITargetConnection;
import com.alrarix.tools.ide.target.core.TargetCorePlugin;
import com.alrarix.tools.utils.target.QConnDescriptor;

import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationType;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.core.model.ILaunchConfigurationDelegate;
import org.eclipse.debug.core.sourcelookup.AbstractSourceLookupParticipant;
import org.eclipse.debug.core.sourcelookup.ISourceLookupDirector;
import org.eclipse.debug.core.sourcelookup.ISourceLookupParticipant;

/**
 * Profiles a program from its gmon.out files, or attaches to a running process through the
 * target's profiler agent.
 */
public class ProfilerLaunchDelegate implements ILaunchConfigurationDelegate {

	public static final String ID_LAUNCH_TYPE = "com.alrarix.tools.ide.profiler.ui.gmonLaunchType"; //$NON-NLS-1$
	public static final String ATTR_GMON_FILE_LIST = ProfilerUIPlugin.getUniqueIdentifier() + ".gmonFileList"; //$NON-NLS-1$
	/**
	 * Read only when no gmon file list is stored; -1 stands for no stored process id.
	 */
	public static final String ATTR_PORCESS_ID = ProfilerUIPlugin.getUniqueIdentifier() + ".processId"; //$NON-NLS-1$

	public static ILaunchConfigurationWorkingCopy createLaunchConfiguration(String name) throws CoreException {
		ILaunchManager manager = DebugPlugin.getDefault().getLaunchManager();
		ILaunchConfigurationType type = manager.getLaunchConfigurationType(ID_LAUNCH_TYPE);
		// A null container keeps the configuration local to the workspace, and the generated name
		// is made unique among existing configurations.
		return type.newInstance(null, manager.generateLaunchConfigurationName(name));
	}

	public void launch(ILaunchConfiguration config, String mode, ILaunch launch, IProgressMonitor monitor)
			throws CoreException {
		String projectName = config.getAttribute("org.eclipse.cdt.launch.PROJECT_ATTR", ""); //$NON-NLS-1$ //$NON-NLS-2$
		String program = config.getAttribute("org.eclipse.cdt.launch.PROGRAM_NAME", (String) null); //$NON-NLS-1$
		// An empty project name means no project; a non-empty one gives a handle that may not
		// exist yet.
		IProject project = projectName.length() > 0 ? ResourcesPlugin.getWorkspace().getRoot().getProject(projectName) : null;
		IPath exe = null;
		if (program != null) {
			exe = new Path(program);
			// An absolute program path is used as is; a relative path is resolved against the
			// project only when there is one, otherwise it stays relative.
			if (!exe.isAbsolute() && project != null)
				exe = project.getFile(exe).getLocation();
		}
		// The presence of the list chooses the mode, so even an empty list takes the gmon branch.
		List gmonList = config.getAttribute(ATTR_GMON_FILE_LIST, (List) null);
		ProfilerTargetInfo info;
		String name;
		if (gmonList != null) {
			// toArray with a String array needs every list element to be a String, else it throws
			// ArrayStoreException.
			info = new ProfilerTargetInfo(project, exe, ProfilerTargetInfo.PF_DEFAULT, (String[]) gmonList.toArray(new String[0]));
			// Falls back to the configuration name when no program is set.
			name = exe == null ? config.getName() : exe.lastSegment();
		} else {
			int pid = config.getAttribute(ATTR_PORCESS_ID, -1);
			// An unset target name is looked up as the empty string, which leads to the error
			// below when no connection matches.
			ITargetConnection connection = TargetCorePlugin.getDefault().getTargetRegistry().getConnectionByName(
					config.getAttribute(IQDELaunchConfigurationConstants.ATTR_TARGET_NAME, "")); //$NON-NLS-1$
			if (connection == null)
				throw new CoreException(new Status(IStatus.ERROR, ProfilerUIPlugin.PLUGIN_ID, "No target connection")); //$NON-NLS-1$
			// an attach names the program only: its libraries are looked up from the project holding it
			IFile file = project == null && exe != null ? ResourcesPlugin.getWorkspace().getRoot().getFileForLocation(exe) : null;
			// The project comes from the program's location only when no project was named; a
			// program outside the workspace gives a null file and the next check fails.
			if (file != null)
				project = file.getProject();
			if (project == null)
				throw new CoreException(new Status(IStatus.ERROR, ProfilerUIPlugin.PLUGIN_ID, "The program is in no project")); //$NON-NLS-1$
			// The cast requires the connection type's delegate to produce a QConnDescriptor; any
			// other object throws ClassCastException.
			QConnDescriptor qcd = (QConnDescriptor) connection.getTargetConfiguration().getType().getDelegate()
					.createConnectionObject(connection);
			// The update interval defaults to 1000 when the attribute is unset.
			info = new ProfilerTargetInfo(project, exe, exe, ProfilerTargetInfo.PF_DEFAULT,
					config.getAttribute(IProfilerLaunchConfigurationConstansts.ATTR_UPDATE_INTERVAL, 1000), qcd, pid);
			name = config.getName();
		}
		// Set before the target is created, so the launch already carries the marker when the
		// target starts.
		launch.setAttribute(IProfilerLaunchConfigurationConstansts.PROFILER_LAUNCH_IDENTIFIER, "true"); //$NON-NLS-1$
		// the samples' source files are looked up through the launch's C/C++ source lookup (AProfilerTableView)
		if (launch.getSourceLocator() instanceof ISourceLookupDirector)
			((ISourceLookupDirector) launch.getSourceLocator()).addParticipants(new ISourceLookupParticipant[] { new AbstractSourceLookupParticipant() {
				// Returning null means this participant names no source for objects that aren't
				// profiler source elements or have no source file.
				public String getSourceName(Object object) {
					IPath file = object instanceof IProfilerSourceElement ? ((IProfilerSourceElement) object).getSourceFile() : null;
					return file == null ? null : file.toOSString();
				}
			} });
		// The target is started with the launch's own progress monitor, so start runs inside this
		// launch call.
		IProfilerTarget target = ProfilerPlugin.getDefault().createTarget(launch, info, name);
		target.start(monitor);
	}
}
