/*
 * Turns a newly created project into a C/C++ makefile project once the project-creation operation
 * has finished. execute acts only in the after phase, and only when the core model reports no
 * existing C project. It then adds the CDT nature and calls createMakefileProject. That method
 * builds one "Default" configuration from the qcc tool chain, swaps in the default settings
 * builder with managed makefile generation turned off, and applies the requested CPU variant
 * through setTargetCPU. Nothing is persisted until the finished description is set on the project
 * at the end.
 */
package com.alrarix.tools.ide.systembuilder.cdt.internal.operations;

import com.alrarix.tools.ide.systembuilder.core.operations.IAdvice;
import com.alrarix.tools.ide.systembuilder.core.operations.IAdviceContext;
import com.alrarix.tools.ide.systembuilder.internal.core.CorePlugin;
import com.alrarix.tools.ide.systembuilder.internal.core.CreateProjectOperation;
import com.alrarix.tools.ide.utils.target.TargetCPU;

import org.eclipse.cdt.core.CCorePlugin;
import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescriptionManager;
import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IBuilder;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.IToolChain;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.cdt.managedbuilder.internal.core.Configuration;
import org.eclipse.cdt.managedbuilder.internal.core.ManagedBuildInfo;
import org.eclipse.cdt.managedbuilder.internal.core.ManagedProject;
import org.eclipse.cdt.managedbuilder.internal.core.ToolChain;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

public class CreateCDTProjectAdvice implements IAdvice<CreateProjectOperation.Result, CreateProjectOperation.Args> {

	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.systembuilder.core.operations.IAdvice#execute(com.alrarix.tools.ide.systembuilder.core.operations.IAdviceContext, org.eclipse.core.runtime.IProgressMonitor)
	 */
	public void execute(IAdviceContext<CreateProjectOperation.Result, CreateProjectOperation.Args> context, IProgressMonitor monitor) throws CoreException {
		// Runs only after the operation, because the project is read from the operation's result.
		if (context.isAfter()) {
			IProject project = context.getResult().getProject();
	         ICProject cproject = CoreModel.getDefault().create(project);
	 		// Skips projects that already have a C model, so an existing configuration is never
	 		// replaced.
	 		if ((cproject == null || !cproject.exists())) {
	 			CCorePlugin.getDefault().createCDTProject(project.getDescription(), project, monitor);
	 			createMakefileProject(project, context.getArguments());
	 		}
		}
	}

	/**
	 * Returns true as soon as any applicable value maps to the given enumerated id; an option with
	 * no applicable values yields false.
	 */
	private boolean isValidEnumId(IOption option, String id) throws BuildException {
		for (String e : option.getApplicableValues()) {
			if (option.getEnumeratedId(e).equals(id)) {
				return true;
			}
		}
		return false;
	}

	private void setTargetCPU(IConfiguration config, TargetCPU.Variant cpu) throws CoreException {
		String optId = "com.alrarix.qcc.option.gen.cpu";
		// The enum id is the option id plus the variant key, so a key "x" gives
		// "com.alrarix.qcc.option.gen.cpu.x".
		String cpuId = optId + "." + cpu.key();
		IToolChain toolchain = config.getToolChain();
		IOption cpuOpt = toolchain.getOptionBySuperClassId(optId);
		try {
			// An id the option does not list leaves the tool chain's current value unchanged
			// instead of failing.
			if (isValidEnumId(cpuOpt, cpuId)) {
				ManagedBuildManager.setOption(config, toolchain, cpuOpt, cpuId);
			}
		} catch (BuildException e) {
			// Wraps the build exception so callers only have to handle CoreException.
			throw new CoreException(CorePlugin.warning("Build Exception", e));
		}
	}

	private void createMakefileProject(IProject project, CreateProjectOperation.Args createArgs) throws CoreException {
		ICProjectDescriptionManager descMgr = CoreModel.getDefault().getProjectDescriptionManager();
		// The first false means stored settings are not loaded, so the description starts empty.
		ICProjectDescription description = descMgr.createProjectDescription(project, false, false);
		ManagedBuildInfo buildInfo = ManagedBuildManager.createBuildInfo(project);
		ManagedProject managed = new ManagedProject(description);
		buildInfo.setManagedProject(managed);
		ToolChain tc = (ToolChain) ManagedBuildManager.getExtensionToolChain("com.alrarix.qcc.toolChain");
		Configuration config = new Configuration(managed, tc, ManagedBuildManager.calculateChildId(tc.getId(), null), "Default");
		IBuilder builder = ManagedBuildManager.getExtensionBuilder("org.eclipse.cdt.build.core.settings.default.builder");
		config.changeBuilder(builder, ManagedBuildManager.calculateChildId(config.getId(), null), builder.getName());
		setTargetCPU(config, createArgs.getCPUVariant());
		// Fetches the editable builder again after changeBuilder, so the edits below apply to the
		// new builder and not the replaced one.
		builder = config.getEditableBuilder();
		// With no build path and managed build off, the builder runs the project's own makefile
		// instead of generating one.
		builder.setBuildPath(null);
		builder.setManagedBuildOn(false);
		config.setArtifactName(managed.getDefaultArtifactName());
		// This only adds the configuration data to the in-memory description; the next line writes
		// it to the project.
		description.createConfiguration("org.eclipse.cdt.managedbuilder.core.configurationDataProvider", config.getConfigurationData());
		descMgr.setProjectDescription(project, description);
	}
}
