/*
 * Stand-in for CDT's NewManagedProject template process (CDT is not served): makes the new
 * project (arguments name, location: empty for the workspace default, isCProject: false adds the
 * C++ nature) a managed build project with the build configurations the wizard chose for the
 * template (TemplateInfo.getConfigurations), the first one active.
 */
package org.eclipse.cdt.managedbuilder.templateengine.processes;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.core.CCProjectNature;
import org.eclipse.cdt.core.CCorePlugin;
import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescriptionManager;
import org.eclipse.cdt.core.templateengine.TemplateCore;
import org.eclipse.cdt.core.templateengine.process.ProcessArgument;
import org.eclipse.cdt.core.templateengine.process.ProcessFailureException;
import org.eclipse.cdt.core.templateengine.process.ProcessRunner;
import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IManagedProject;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.cdt.managedbuilder.core.ManagedCProjectNature;
import org.eclipse.cdt.managedbuilder.internal.core.Configuration;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;

public class NewManagedProject extends ProcessRunner {

	@Override
	public void process(TemplateCore template, ProcessArgument[] args, String processId, IProgressMonitor monitor) throws ProcessFailureException {
		String name = null, location = null;
		boolean cProject = true;
		// Arguments are matched by name, and an artifactExtension argument is ignored, while CDT's
		// process gives each new configuration that extension.
		for (ProcessArgument arg : args) {
			if ("name".equals(arg.getName())) //$NON-NLS-1$
				name = arg.getSimpleValue();
			else if ("location".equals(arg.getName())) //$NON-NLS-1$
				location = arg.getSimpleValue();
			else if ("isCProject".equals(arg.getName())) //$NON-NLS-1$
				cProject = !"false".equals(arg.getSimpleValue()); //$NON-NLS-1$
		}
		List<IConfiguration> parents = new ArrayList<>();
		for (Object next : template.getTemplateInfo().getConfigurations())
			parents.add((IConfiguration) next);
		if (name == null || parents.isEmpty())
			throw new ProcessFailureException(processId + ": a project name and build configurations are needed"); //$NON-NLS-1$
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		IProject project = workspace.getRoot().getProject(name);
		IProjectDescription description = workspace.newProjectDescription(name);
		if (location != null && !location.isEmpty())
			description.setLocation(new Path(location));
		try {
			CCorePlugin.getDefault().createCDTProject(description, project, monitor);
			if (!cProject)
				CCProjectNature.addCCNature(project, monitor);
			ManagedCProjectNature.addManagedNature(project, monitor);
			ICProjectDescriptionManager manager = CoreModel.getDefault().getProjectDescriptionManager();
			ICProjectDescription cDescription = manager.createProjectDescription(project, false, true);
			IManagedProject managed = ManagedBuildManager.createManagedProject(project, parents.get(0).getProjectType());
			for (IConfiguration parent : parents) {
				IConfiguration config = managed.createConfiguration(parent, ManagedBuildManager.calculateChildId(parent.getId(), null));
				ICConfigurationDescription made = cDescription.createConfiguration(ManagedBuildManager.CFG_DATA_PROVIDER_ID, ((Configuration) config).getConfigurationData());
				if (parent == parents.get(0))
					made.setActive();
			}
			manager.setProjectDescription(project, cDescription);
		} catch (CoreException e) {
			throw new ProcessFailureException(e.getMessage(), e);
		} catch (BuildException e) {
			throw new ProcessFailureException(e.getMessage(), e);
		}
	}
}
