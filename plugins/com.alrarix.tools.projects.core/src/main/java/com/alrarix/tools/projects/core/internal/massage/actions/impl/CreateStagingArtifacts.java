/*
 * Prepares a project for staged installs. It can create the stage folder, write a
 * qconf-override.mk file pointing INSTALL_ROOT_nto at that folder, append the file's path to each
 * C configuration's QCONF_OVERRIDE variable, and mark the artifacts svn:ignore. The constructor
 * flags choose which steps run, always in that order, and the file from the makefile step is
 * reused by the later steps. Any CoreException stops the remaining steps and comes back as an
 * ERROR status.
 */
package com.alrarix.tools.projects.core.internal.massage.actions.impl;

import com.google.common.collect.Lists;
import com.alrarix.tools.projects.core.massage.actions.IMassageAction;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintWriter;
import java.util.List;

import org.eclipse.cdt.core.CCorePlugin;
import org.eclipse.cdt.core.envvar.IContributedEnvironment;
import org.eclipse.cdt.core.envvar.IEnvironmentVariable;
import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.team.svn.core.operation.local.AddToSVNIgnoreOperation;

public class CreateStagingArtifacts implements IMassageAction {
	private IProject project;
	private IContainer stageDirectory;
	private boolean createMakefile;
	private boolean svnIgnore;
	private boolean addEnvironmentVariable;

	public CreateStagingArtifacts(IProject project, IContainer stageDirectory,
			boolean createMakefile, boolean svnIgnore, boolean addEnvironmentVariable) {
		this.project = project;
		this.stageDirectory = stageDirectory;
		this.createMakefile = createMakefile;
		this.svnIgnore = svnIgnore;
		this.addEnvironmentVariable = addEnvironmentVariable;
	}

	public IStatus run(IProgressMonitor parentMonitor) {
		IFile file = null;

		// One unit per enabled step; a stage directory plus createMakefile and svnIgnore gives 3.
		int work = (stageDirectory != null ? 1 : 0) + (createMakefile ? 1 : 0) + (svnIgnore ? 1 : 0)
				+ (addEnvironmentVariable ? 1 : 0);
		SubProgressMonitor monitor = new SubProgressMonitor(parentMonitor, work);
		try {
			// Create the stage directory if it does not already exist.
			if (stageDirectory != null && !stageDirectory.exists()) {
				// An existing directory is left untouched; the cast expects the container to be a
				// folder.
				monitor.beginTask("Creating stage directory", 1);
				((IFolder) stageDirectory).create(false, false, monitor);
			}

			// Create the qconf-override.mk file and set the INSTALL_ROOT_nto
			// variable to the stage directory.
			if (createMakefile) {
				monitor.beginTask("Creating makefile", 1);
				// Create the file
				ByteArrayOutputStream buffer = new ByteArrayOutputStream();
				PrintWriter writer = new PrintWriter(buffer);

				writer.println("USE_INSTALL_ROOT=1");
				// Needs a non-null stageDirectory whose location resolves, because the makefile
				// always points INSTALL_ROOT_nto at it.
				writer.println("INSTALL_ROOT_nto=" + stageDirectory.getLocation().toPortableString());
				writer.close();

				InputStream contents = new ByteArrayInputStream(buffer.toByteArray());

				file = project.getFile("qconf-override.mk");
				// Not forced, so an existing qconf-override.mk raises CoreException, which ends
				// run with an ERROR status before the remaining steps.
				file.create(contents, false, monitor);

				// Only reached when the makefile was created in this run, since the variable
				// points at that file.
				if (addEnvironmentVariable) {
					monitor.beginTask("Adding environment variable", 1);
					// Add the QCONF_OVERRIDE environment variable and have it point
					// to the qconf-override.mk file.
					ICProjectDescription projectDescription = CCorePlugin.getDefault()
							.getProjectDescription(project, true);

					IContributedEnvironment contributedEnvironment = CCorePlugin.getDefault()
							.getBuildEnvironmentManager().getContributedEnvironment();

					// Only a C project has configurations to carry the variable.
					if (projectDescription != null) {
						for (ICConfigurationDescription config : projectDescription.getConfigurations()) {
							// Appended with the platform path separator, or ";" if the property is
							// missing, so an existing QCONF_OVERRIDE keeps its value with this
							// path added.
							contributedEnvironment.addVariable("QCONF_OVERRIDE", file.getLocation()
									.toOSString(), IEnvironmentVariable.ENVVAR_APPEND, System
									.getProperty("path.separator", ";"), config);
						}
						// The description was fetched writable, and the per-configuration changes
						// take effect only when it is saved here.
						CCorePlugin.getDefault().setProjectDescription(project, projectDescription);
					}
				}
			}

			if (svnIgnore) {
				monitor.beginTask("Creating artifacts to svn:ignore", 1);
				// Can hold up to four resources: the stage directory, the makefile from this run,
				// and the .project and .cproject files when they exist; 2 is only the initial
				// capacity.
				List<IResource> resources = Lists.newArrayListWithCapacity(2);

				if (stageDirectory != null) {
					resources.add(stageDirectory);
				}

				if (file != null) {
					resources.add(file);
				}

				IFile projectFile = project.getFile(".project");
				if (projectFile != null && projectFile.exists()) {
					resources.add(projectFile);
				}

				IFile cprojectFile = project.getFile(".cproject");
				if (cprojectFile != null && cprojectFile.exists()) {
					resources.add(cprojectFile);
				}

				AddToSVNIgnoreOperation op = new AddToSVNIgnoreOperation(
						resources.toArray(new IResource[resources.size()]), 0, null);
				op.run(monitor);
			}
		} catch (CoreException e) {
			return new Status(IStatus.ERROR, "com.alrarix.tools.projects.core",
					e.getLocalizedMessage(), e);
		}

		// Reached only when no CoreException was thrown.
		monitor.done();
		return Status.OK_STATUS;
	}
}
