/*
 * Brings a builder model up to version 1.0.0. needsMigration first rewrites one outdated system
 * search path entry in the project's properties, ignoring any failure, then checks the model's
 * version. migrate runs migratePre100to100 only when needsMigration reports true, so calling
 * needsMigration alone can already write the project properties.
 */
package com.alrarix.tools.ide.builder.internal.core;

import com.alrarix.tools.ide.builder.core.BuilderException;
import com.alrarix.tools.ide.builder.core.BuilderProperties;
import com.alrarix.tools.ide.builder.core.IBuilderModel;
import com.alrarix.tools.ide.builder.core.utils.BootScriptExternalizer;

import org.eclipse.core.resources.ICommand;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;

/**
 * Updates the project model to the latest released version (1.0.0).
 */
public class MigrateBuilderModel {

	public boolean needsMigration(IBuilderModel model) {
		try {
			IProject project = model.getProject();
			if (project != null)
				fixProjectProperties(project);
		} catch (Exception e) {

		}
		// Any model with major version 0 or lower needs migration, e.g. version 0.9.5.
		if (model.getVersionMajor() < 1)
			return true;

		if (model.getVersionMajor() == 1 && model.getVersionMinor() < 0) {
			return true;
		}

		if (model.getVersionMajor() == 1 && model.getVersionMinor() == 0
				&& model.getVersionMicro() < 0)
			return true;

		return false;
	}

	public void migrate(IBuilderModel model) throws BuilderException {

		if (!needsMigration(model))
			return;

		migratePre100to100(model);
	}

	/*
	 * Update from < 1.00.00 to 1.00.00
	 */
	private void migratePre100to100(IBuilderModel model)
			throws BuilderException {
		// A model already at major version 1 or above is left unchanged.
		if (model.getVersionMajor() >= 1)
			return;

		IProject project = (IProject) model.getData("project");
		if (project == null)
			throw new BuilderException("Unable to get project from model.");

		BootScriptExternalizer.externalize(project, model);
		/*
		 * set version numbers
		 */
		model.setVersion(1, 0, 0);

		/*
		 * add build command
		 */
		try {
			IProjectDescription desc = project.getDescription();
			ICommand[] currentBuilders = desc.getBuildSpec();
			ICommand buildCmd = desc.newCommand();
			buildCmd.setBuilderName(ProjectBuilder.ID);
			// The array is one slot longer so the existing builders keep their order and the
			// project builder goes last; with two builders the copy fills indices 0 and 1 and the
			// new command lands at index 2.
			ICommand[] newBuilders = new ICommand[1 + currentBuilders.length];
			System.arraycopy(currentBuilders, 0, newBuilders, 0,
					currentBuilders.length);
			newBuilders[currentBuilders.length] = buildCmd;
			desc.setBuildSpec(newBuilders);
			// The edited description takes effect only once it is set back on the project.
			project.setDescription(desc, 0, new NullProgressMonitor());
		} catch (CoreException e) {
			throw new BuilderException(e.getMessage());
		}
	}

	/*
	 * Replaces an outdated system search path entry with its platform
	 * specific form.
	 */
	private void fixProjectProperties(IProject project) {
		BuilderProperties props = new BuilderProperties(project.getLocation()
				.toString());

		// search path kind 5 holds the system paths
		String[] systemPaths = props
				.getSearchPath(5);
		boolean changed = false;
		// Every matching entry is replaced, not just the first, and the properties are written
		// back only if at least one changed.
		for (int i = 0; i < systemPaths.length; i++) {
			if (systemPaths[i].equals("QNX_TARGET/boot/sys")) {
				systemPaths[i] = "QNX_TARGET/PLATFORM/boot/sys";
				changed = true;
			}
		}

		if (changed) {
			props.setSearchPath(5, systemPaths);
		}
	}
}
