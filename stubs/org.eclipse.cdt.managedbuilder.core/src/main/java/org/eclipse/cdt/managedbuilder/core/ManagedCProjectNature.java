/*
 * Stand-in for CDT's ManagedCProjectNature (CDT is not served): the managed build project nature; it puts the managed make builder in the project's build spec.
 */
package org.eclipse.cdt.managedbuilder.core;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.ICommand;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IProjectNature;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

public class ManagedCProjectNature implements IProjectNature {
	public static final String MNG_NATURE_ID = "org.eclipse.cdt.managedbuilder.core.managedBuildNature"; //$NON-NLS-1$
	public static final String BUILDER_ID = "org.eclipse.cdt.managedbuilder.core.genmakebuilder"; //$NON-NLS-1$
	/** Build argument naming the configuration to build (else the active one). */
	public static final String CONFIGURATION_ARG = "org.eclipse.cdt.managedbuilder.core.configuration"; //$NON-NLS-1$
	private IProject project;

	public static void addManagedNature(IProject project, IProgressMonitor monitor) throws CoreException {
		IProjectDescription des = project.getDescription();
		List<String> ids = new ArrayList<>(Arrays.asList(des.getNatureIds()));
		if (!ids.contains(MNG_NATURE_ID)) {
			ids.add(MNG_NATURE_ID);
			des.setNatureIds(ids.toArray(new String[0]));
			project.setDescription(des, monitor);
		}
	}

	/** The command of the builder in the build spec, or null. */
	public static ICommand getBuildSpec(IProjectDescription description, String builderID) {
		for (ICommand c : description.getBuildSpec())
			if (c.getBuilderName().equals(builderID))
				return c;
		return null;
	}

	public static void removeManagedNature(IProject project, IProgressMonitor monitor) throws CoreException {
		IProjectDescription des = project.getDescription();
		List<String> ids = new ArrayList<>(Arrays.asList(des.getNatureIds()));
		if (ids.remove(MNG_NATURE_ID)) {
			des.setNatureIds(ids.toArray(new String[0]));
			project.setDescription(des, monitor);
		}
	}

	@Override
	public void configure() throws CoreException {
		IProjectDescription des = project.getDescription();
		List<ICommand> spec = new ArrayList<>(Arrays.asList(des.getBuildSpec()));
		for (ICommand c : spec)
			if (c.getBuilderName().equals(BUILDER_ID))
				return;
		ICommand command = des.newCommand();
		command.setBuilderName(BUILDER_ID);
		spec.add(command);
		des.setBuildSpec(spec.toArray(new ICommand[0]));
		project.setDescription(des, null);
	}

	@Override
	public void deconfigure() throws CoreException {
		IProjectDescription des = project.getDescription();
		List<ICommand> spec = new ArrayList<>(Arrays.asList(des.getBuildSpec()));
		if (spec.removeIf(c -> c.getBuilderName().equals(BUILDER_ID))) {
			des.setBuildSpec(spec.toArray(new ICommand[0]));
			project.setDescription(des, null);
		}
	}

	@Override
	public IProject getProject() {
		return project;
	}

	@Override
	public void setProject(IProject project) {
		this.project = project;
	}
}
