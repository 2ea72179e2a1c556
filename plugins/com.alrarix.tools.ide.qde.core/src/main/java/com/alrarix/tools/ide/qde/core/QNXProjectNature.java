/*
 * Registers a project nature for recursive-make projects and keeps the make builder in the
 * project's build spec. The static helpers each read the project description, change a copied list
 * of nature ids or build commands, and write it back only when something changes, so calling them
 * again is harmless. The workbench calls setProject and then configure when the nature is added,
 * and deconfigure when it is removed; both act on the stored project. Make information is looked
 * up through the adapter mechanism, for a project or for the plug-in defaults.
 */
package com.alrarix.tools.ide.qde.core;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.ICommand;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IProjectNature;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Platform;

/**
 * Nature of the recursive-make (multi-platform) projects. Configuring it puts the QDE make
 * builder into the project's build spec.
 */
public class QNXProjectNature implements IProjectNature {

	private static final String NATURE_ID = QdeCorePlugin.PLUGIN_ID + ".qnxnature"; //$NON-NLS-1$
	private static final String BUILDER_ID = QdeCorePlugin.PLUGIN_ID + ".cbuilder"; //$NON-NLS-1$

	private IProject project;

	public static String getMPNatureId() {
		return NATURE_ID;
	}

	public static String getBuilderID() {
		return BUILDER_ID;
	}

	public static void addMPNature(IProject project, IProgressMonitor monitor) throws CoreException {
		IProjectDescription description = project.getDescription();
		// The ids are copied into an ArrayList because a list from Arrays.asList is fixed-size,
		// and add on it would throw UnsupportedOperationException.
		List<String> natures = new ArrayList<String>(Arrays.asList(description.getNatureIds()));
		if (!natures.contains(NATURE_ID)) {
			natures.add(NATURE_ID);
			description.setNatureIds(natures.toArray(new String[natures.size()]));
			project.setDescription(description, monitor);
		}
	}

	/**
	 * @return the command of the given builder in the build spec, or null
	 */
	public static ICommand getBuildSpec(IProjectDescription description, String builderID) {
		ICommand[] commands = description.getBuildSpec();
		for (int i = 0; i < commands.length; ++i) {
			// Matching is by builder name only, and the first match is returned.
			if (commands[i].getBuilderName().equals(builderID)) {
				return commands[i];
			}
		}
		return null;
	}

	public static void addToBuildSpec(IProject project, String builderID, IProgressMonitor monitor) throws CoreException {
		IProjectDescription description = project.getDescription();
		if (getBuildSpec(description, builderID) == null) {
			ICommand command = description.newCommand();
			command.setBuilderName(builderID);
			// The new command goes at the end of the spec, so this builder runs after the builders
			// already configured.
			List<ICommand> commands = new ArrayList<ICommand>(Arrays.asList(description.getBuildSpec()));
			commands.add(command);
			description.setBuildSpec(commands.toArray(new ICommand[commands.size()]));
			project.setDescription(description, monitor);
		}
	}

	public static void removeFromBuildSpec(IProject project, String builderID, IProgressMonitor monitor) throws CoreException {
		IProjectDescription description = project.getDescription();
		List<ICommand> commands = new ArrayList<ICommand>(Arrays.asList(description.getBuildSpec()));
		ICommand command = getBuildSpec(description, builderID);
		if (command != null) {
			commands.remove(command);
			description.setBuildSpec(commands.toArray(new ICommand[commands.size()]));
			project.setDescription(description, monitor);
		}
	}

	/**
	 * @return the make information of the project (through the IMakeInfo adapter)
	 */
	public static IMakeInfo getMakeInfo(IProject project) {
		// This is null when no adapter factory supplies IMakeInfo for the project.
		return project.getAdapter(IMakeInfo.class);
	}

	/**
	 * @return the make information of new projects (the plug-in defaults)
	 */
	public static IMakeInfo getDefaultMakeInfo() {
		return Platform.getAdapterManager().getAdapter(QdeCorePlugin.getDefault(), IMakeInfo.class);
	}

	public void configure() throws CoreException {
		// A null monitor means no progress is reported; setProject must already have run, or the
		// project is null here.
		addToBuildSpec(project, BUILDER_ID, null);
	}

	public void deconfigure() throws CoreException {
		removeFromBuildSpec(project, BUILDER_ID, null);
	}

	public IProject getProject() {
		return project;
	}

	public void setProject(IProject project) {
		this.project = project;
	}
}
