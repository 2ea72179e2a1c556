/*
 * Advice on project creation that, once the operation has produced its project, turns that project
 * into a CDT makefile project unless it is already a C project. It creates the CDT project and
 * then builds a managed build description with one "Default" configuration on a fixed toolchain.
 * It swaps in the default settings builder with managed build off, sets the CPU option from the
 * requested CPU variant, and appends an error parser. It then writes the description back to the
 * project.
 */
package com.alrarix.tools.ide.systembuilder2.ui.wizards;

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
		

	
	@Override
	public void execute(IAdviceContext<CreateProjectOperation.Result, CreateProjectOperation.Args> context, IProgressMonitor monitor)
			throws CoreException {
		// Only the after phase does work, because the result project exists only then.
		if (context.isAfter()) {
			IProject project = context.getResult().getProject();			
			ICProject cproject = CoreModel.getDefault().create(project);
			// An existing C project is left as it is, so its description is not replaced.
			if(cproject == null || !cproject.exists()) {
				CCorePlugin.getDefault().createCDTProject(project.getDescription(), project, monitor);
				createMakefileProject(project, context.getArguments());
			}
		}
	}
	
	// EnumeratedId = superClassId + "." + "isa_arm_et"
	private boolean isValidEnumId(IOption option, String id) throws BuildException {
		// Compares id with the enumerated id of each applicable value; it returns false when
		// nothing matches or when the option has no applicable values.
		String[] values = option.getApplicableValues();
		
		for(int i=0; i<values.length; i++){
			if (option.getEnumeratedId(values[i]).equals(id))
				return true;
		}
		
		return false;
	}
	
	/**
	 * An unknown variant key leaves the CPU option at its toolchain default instead of failing; a
	 * BuildException becomes a CoreException with a warning status.
	 */
	private void setTargetCPU(IConfiguration config, TargetCPU.Variant cpu) throws CoreException{
		///////////////////////////////////////////
		// set CPU attributes in the Properties
		///////////////////////////////////////////
		String ID_CPU_OPTION = "com.alrarix.qcc.option.gen.cpu";
		// For example, a variant key of "x86" gives "com.alrarix.qcc.option.gen.cpu.x86".
		String optValId = ID_CPU_OPTION + "." + cpu.key();
		
		IToolChain toolchain = config.getToolChain();
		IOption cpuOpt = toolchain.getOptionBySuperClassId(ID_CPU_OPTION);
			
		try {
			if (isValidEnumId(cpuOpt, optValId))
				ManagedBuildManager.setOption(config, toolchain, cpuOpt, optValId);
		} catch (BuildException e) {
			throw new CoreException(CorePlugin.warning("Build Exception", e));
		}
	}
	
	private void createMakefileProject(IProject project, CreateProjectOperation.Args createArgs) throws CoreException {
		
		///////////////////////////////////////////
		// Set the CProject up as a Makefile Project with a single default configuration.
		///////////////////////////////////////////
		
		ICProjectDescriptionManager descMgr = CoreModel.getDefault().getProjectDescriptionManager();
		ICProjectDescription description = descMgr.createProjectDescription(project, false, false);
		
		// The build info and the managed project must be linked before the configuration is built
		// on that managed project.
		ManagedBuildInfo buildInfo = ManagedBuildManager.createBuildInfo(project);
		ManagedProject managed = new ManagedProject(description);
		buildInfo.setManagedProject(managed);

		// Make a new configuration
		ToolChain tc = (ToolChain) ManagedBuildManager.getExtensionToolChain("com.alrarix.qcc.toolChain");
		// The configuration id is derived from the toolchain id through calculateChildId, and the
		// builder id on the following lines is derived from the configuration id.
		Configuration config = new Configuration(managed, tc, ManagedBuildManager.calculateChildId(tc.getId(), null), "Default");
		IBuilder builder = ManagedBuildManager.getExtensionBuilder("org.eclipse.cdt.build.core.settings.default.builder");
		config.changeBuilder(builder, ManagedBuildManager.calculateChildId(config.getId(), null), builder.getName());
		
		setTargetCPU(config, createArgs.getCPUVariant());
		
		// force to not configurable

		builder = config.getEditableBuilder();
		// With no build path and managed build off, the builder runs the project's own makefile
		// instead of generating one.
		builder.setBuildPath(null);
		builder.setManagedBuildOn(false);
		// set default artifact name
		config.setArtifactName(managed.getDefaultArtifactName());
		
		// Add error parser
		String errorParserIds = config.getErrorParserIds();
		// Appends to the semicolon-separated list. For example, "a;b" becomes
		// "a;b;com.alrarix.tools.ide.systembuilder2.ui.errorparser".
		config.setErrorParserIds(errorParserIds + ";com.alrarix.tools.ide.systembuilder2.ui.errorparser");
		
		// Registers the configuration under the managed build data provider, so CDT reads it
		// through managed build.
		description.createConfiguration("org.eclipse.cdt.managedbuilder.core.configurationDataProvider", config.getConfigurationData());
				
		// Until this call, every step works only on the in-memory description; this stores it on
		// the project.
		descMgr.setProjectDescription(project, description);
			
	}

}
