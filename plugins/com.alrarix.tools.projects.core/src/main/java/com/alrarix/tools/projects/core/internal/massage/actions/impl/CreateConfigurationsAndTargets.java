/*
 * Adds named build configurations and make targets to a CDT project in two progress phases. Each
 * configuration name is copied from the project's active configuration and has the toolchain CPU
 * option set to the enumerated value for that name. When a compiler info entry has the same
 * configuration text, the configuration also receives CPULIST, VARIANTLIST and possibly
 * EXCLUDE_VARIANTLIST environment variables. All new configurations live in one project
 * description, saved once after the loop, and make targets are then created with the project's
 * first target builder. A failure on one configuration or target is logged and the loop moves on,
 * so run returns OK_STATUS in every case.
 */
package com.alrarix.tools.projects.core.internal.massage.actions.impl;

import com.alrarix.tools.ide.qde.managedbuilder.core.QCCCompilerInfo;
import com.alrarix.tools.projects.core.internal.ProjectsCorePlugin;
import com.alrarix.tools.projects.core.massage.actions.IMassageAction;
import com.alrarix.tools.utils.compilers.ICompilerInfo;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.cdt.core.CCorePlugin;
import org.eclipse.cdt.core.envvar.IContributedEnvironment;
import org.eclipse.cdt.core.envvar.IEnvironmentVariable;
import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.cdt.core.settings.model.util.CDataUtil;
import org.eclipse.cdt.make.core.IMakeTarget;
import org.eclipse.cdt.make.core.IMakeTargetManager;
import org.eclipse.cdt.make.core.MakeCorePlugin;
import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.IToolChain;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;

/**
 * Creates build configurations and targets for a project.
 * 
 */
public class CreateConfigurationsAndTargets implements IMassageAction {
	/**
	 * Compared with each option's superclass id rather than the option's own id.
	 */
	private final String CPU_KEY = "com.alrarix.qcc.option.cpu";

	private IProject project;
	/**
	 * Each name serves as the new configuration's name, as the argument to the CPU option's
	 * getEnumeratedId, and as the lookup key for getCompilerInfo.
	 */
	private List<String> configs;
	private List<String> targets;

	public CreateConfigurationsAndTargets(IProject project, List<String> configs,
			List<String> targets) {
		this.project = project;
		this.configs = configs;
		this.targets = targets;
	}

	public IStatus run(IProgressMonitor monitor) {
		// Create build configurations
		int size = configs.size();
		// One unit of the parent monitor per configuration; three names take three units, each
		// reported by worked(1) whether the configuration succeeded or not.
		SubProgressMonitor subMonitor = new SubProgressMonitor(monitor, size);
		subMonitor.beginTask("Creating Build Configurations", size);

		// Grab the active configuration to copy into new configurations
		ICProjectDescription projectDescription = CoreModel.getDefault().getProjectDescription(
				project);
		// Every new configuration starts as a copy of this one; with no active configuration the
		// whole configuration phase is skipped and nothing is saved.
		ICConfigurationDescription parentConfig = projectDescription.getActiveConfiguration();
		
		// Copy the active configuration into the new configurations
		if (parentConfig != null) {
			for (String config : configs) {
				subMonitor.subTask("Creating " + config + " build configuration");
				// genId derives a fresh id from the parent's id so each copy gets its own
				// identifier.
				String id = CDataUtil.genId(parentConfig.getId());
				try {
					// Create the new configuration
					ICConfigurationDescription newcfg = projectDescription.createConfiguration(id,
							config, parentConfig);

					// configure the configuration
					IConfiguration configuration = ManagedBuildManager
							.getConfigurationForDescription(newcfg);
					IToolChain toolChain = configuration.getToolChain();
					IOption[] options = toolChain.getOptions();
					for (IOption option : options) {
						// Stops at the first matching option; if none matches, the CPU stays as
						// copied from the parent.
						if (CPU_KEY.equals(option.getSuperClass().getId())) {
							ManagedBuildManager.setOption(configuration.getRootFolderInfo(),
									toolChain, option, option.getEnumeratedId(config));
							break;
						}
					}

					// Set the CPU, variants and excludes variants based on the configuration
					ICompilerInfo compilerInfo = getCompilerInfo(config);
					// A name with no matching compiler info gets only the CPU option and no
					// environment variables.
					if (compilerInfo != null) {
						IContributedEnvironment contributedEnvironment = CCorePlugin.getDefault()
								.getBuildEnvironmentManager().getContributedEnvironment();
						contributedEnvironment.addVariable("CPULIST", compilerInfo.getCPU(),
								IEnvironmentVariable.ENVVAR_APPEND, ",", newcfg);
						// Variants are listed when the entry has any, or when it has no endian to
						// fall back on; otherwise the endian string stands in as the single
						// variant and variants of sibling entries are excluded. Example: CPU c,
						// endian e and no variants give VARIANTLIST=e, plus every variant of other
						// c/e entries in EXCLUDE_VARIANTLIST. Values are appended with a comma
						// delimiter.
						if (compilerInfo.getCPUVariant().length != 0
								|| compilerInfo.getEndian().length() <= 0) {
							for (String variant : compilerInfo.getCPUVariant()) {
								contributedEnvironment.addVariable("VARIANTLIST", variant,
										IEnvironmentVariable.ENVVAR_APPEND, ",", newcfg);
							}
						} else {
							contributedEnvironment.addVariable("VARIANTLIST",
									compilerInfo.getEndian(),
									IEnvironmentVariable.ENVVAR_APPEND, ",", newcfg);
							addExcludes(contributedEnvironment, compilerInfo, newcfg);
						}
					}
					
					// Set the first configuration as the active configuration
					if (config == configs.get(0)) {
						// The check compares references; on the first iteration the loop variable
						// is the very object at index 0.
						newcfg.setActive();
					}
				} catch (CoreException e) {
					ProjectsCorePlugin.getDefault().getLog().log(
							new Status(IStatus.ERROR, "com.alrarix.tools.projects.core",
									"Error creating build configuration: " + e.getLocalizedMessage()));
				} catch (BuildException e) {
					ProjectsCorePlugin.getDefault().getLog().log(
							new Status(IStatus.ERROR, "com.alrarix.tools.projects.core",
									"Error creating build configuration: " + e.getLocalizedMessage()));
				}
				// Counted outside the try, so failed configurations still advance the monitor.
				subMonitor.worked(1);

			}
			
			// Saves the description the configurations were created in, once for all of them; a
			// failure here is logged and the make target phase still runs.
			try {
				// Save the project description
				CoreModel.getDefault().setProjectDescription(project,
						parentConfig.getProjectDescription());
			} catch (CoreException e) {
				ProjectsCorePlugin.getDefault().getLog().log(
						new Status(IStatus.ERROR, "com.alrarix.tools.projects.core",
								"Error creating build configuration: " + e.getLocalizedMessage()));
			}
		}
		
		subMonitor.done();

		// Create make targets
		size = targets.size();
		subMonitor = new SubProgressMonitor(monitor, size);
		subMonitor.beginTask("Creating Make Targets", size);

		IMakeTargetManager fTargetManager = MakeCorePlugin.getDefault().getTargetManager();
		// With no target builders, no targets are created, but the monitor is still finished.
		String[] id = fTargetManager.getTargetBuilders(project);
		
		if (id.length != 0) {
			// Use the first target builder for all new targets
			String targetBuildID = id[0];
			
			// Create the new make targets
			for (String targetName : targets) {
				try {
					subMonitor.subTask("Creating " + targetName + " make target");
					
					// Create the new target
					IMakeTarget target = fTargetManager.createTarget(project, targetName,
							targetBuildID);
					// Each target stops on error, runs all builders and uses the default build
					// command, with its own name as the make goal.
					target.setStopOnError(true);
					target.setRunAllBuilders(true);
					target.setUseDefaultBuildCmd(true);
					target.setBuildAttribute(IMakeTarget.BUILD_TARGET, targetName);

					// Add the target to the project
					if (target != null && !fTargetManager.targetExists(target)) {
						fTargetManager.addTarget(project, target);
					}
				} catch (CoreException e) {
					ProjectsCorePlugin.getDefault().getLog().log(
							new Status(IStatus.ERROR, "com.alrarix.tools.projects.core",
									"Error creating make target: " + e.getLocalizedMessage()));
				}
				subMonitor.worked(1);
			}
		}

		subMonitor.done();

		// OK even when configurations or targets failed; those errors appear only in the plugin
		// log.
		return Status.OK_STATUS;
	}
	
	/**
	 * Sets the exclude variants for the information provided.
	 * 
	 * @param contributedEnvironment
	 *            IContributedEnvironment to be used.
	 * @param parentInfo
	 *            ICompilerInfo of the current configuration being created.
	 * @param newcfg
	 *            ICConfigurationDescription of the configuration being created.
	 */
	private void addExcludes(IContributedEnvironment contributedEnvironment,
			ICompilerInfo parentInfo, ICConfigurationDescription newcfg) {
		// A set, so a variant listed by several matching entries is appended once.
		Set<String> variantsToExclude = new HashSet<String>();
		for (ICompilerInfo info : QCCCompilerInfo.getCompilerInfo()) {
			// Example: for parent CPU c and endian e, entries c/e/[v1] and c/e/[v1,v2] give
			// EXCLUDE_VARIANTLIST values v1 and v2, in the set's iteration order; entries with
			// another CPU or endian, or with no variants, add nothing.
			if (info.getCPU() != null && info.getCPU().equals(parentInfo.getCPU())) {
				if (info.getEndian() != null && info.getEndian().equals(parentInfo.getEndian())) {
					if (info.getCPUVariant().length != 0) {
						variantsToExclude.addAll(Arrays.asList(info.getCPUVariant()));
					}
				}
			}
		}

		for (String variant : variantsToExclude) {
			contributedEnvironment.addVariable("EXCLUDE_VARIANTLIST", variant,
					IEnvironmentVariable.ENVVAR_APPEND, ",", newcfg);
		}
	}

	/**
	 * Returns the ICompiler information from the text provided.
	 * 
	 * @param config
	 *            String representing the ICompilerInfo.
	 * @return ICompilerInfo representing the String provided.
	 */
	private ICompilerInfo getCompilerInfo(String config) {
		// A linear search; the first entry whose configuration text equals the name wins, and null
		// means no match.
		for (ICompilerInfo info : QCCCompilerInfo.getCompilerInfo()) {
			if (config.equals(info.getConfigurationText())) {
				return info;
			}
		}

		return null;
	}
}
