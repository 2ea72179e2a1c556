/*
 * Turns a project whose build spec holds the make builder into a CDT project with one "Default"
 * configuration on the QCC tool chain, whose builder is given the old make builder's settings.
 * convertProject reads the old builder info first, then builds the new CDT description in memory,
 * then strips the make nature and builder from the Eclipse project description. The Eclipse
 * description is saved before the CDT description is stored.
 */
package com.alrarix.tools.ide.qde.managedbuilder.converters;

import com.alrarix.tools.ide.qde.managedbuilder.core.Activator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.cdt.make.core.IMakeBuilderInfo;
import org.eclipse.cdt.make.core.MakeBuilder;
import org.eclipse.cdt.make.core.MakeCorePlugin;
import org.eclipse.cdt.make.core.MakeProjectNature;
import org.eclipse.cdt.managedbuilder.core.IBuilder;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.cdt.managedbuilder.internal.core.Configuration;
import org.eclipse.cdt.managedbuilder.internal.core.ManagedBuildInfo;
import org.eclipse.cdt.managedbuilder.internal.core.ManagedProject;
import org.eclipse.cdt.managedbuilder.internal.core.ToolChain;
import org.eclipse.core.resources.ICommand;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Upgrades a simple make project of the 4.0.1 IDE (make nature, make builder holding the build
 * settings) to the 4.6 form: a makefile project on the QCC tool chain whose one configuration builds
 * with the project's own makefiles (managed build off), with the old builder's command, location,
 * targets and stop-on-error setting.
 */
public class QCCUpgradeSimpleMakeProject extends QCCConverter {
	/**
	 * The extension tool chain looked up below, and the base from which the configuration id is
	 * derived.
	 */
	private static final String QCC_TOOLCHAIN_ID = "com.alrarix.qcc.toolChain"; //$NON-NLS-1$

	public void convertProject(IProject project, IProgressMonitor monitor) throws CoreException {
		IProjectDescription projDesc = project.getDescription();
		// The precondition check runs before any change, so a project without the make builder is
		// left untouched.
		if (MakeProjectNature.getBuildSpec(projDesc, MakeBuilder.BUILDER_ID) == null) {
			throw new CoreException(new Status(IStatus.ERROR, Activator.PLUGIN_ID, "Project " + project.getName() + " is not a simple make project")); //$NON-NLS-1$ //$NON-NLS-2$
		}
		monitor.beginTask("Upgrading project " + project.getName(), 2); //$NON-NLS-1$
		// Reads the make settings while the make builder command is still in the project
		// description; they are lost once that builder is removed below.
		IMakeBuilderInfo oldInfo = MakeCorePlugin.createBuildInfo(project, MakeBuilder.BUILDER_ID);

		ICProjectDescription des = CoreModel.getDefault().getProjectDescriptionManager().createProjectDescription(project, false, true);
		// Attaches a new managed project, built on the new CDT description, to fresh managed build
		// info for the project.
		ManagedBuildInfo info = ManagedBuildManager.createBuildInfo(project);
		ManagedProject mngProject = new ManagedProject(des);
		info.setManagedProject(mngProject);
		ToolChain toolChain = (ToolChain) ManagedBuildManager.getExtensionToolChain(QCC_TOOLCHAIN_ID);
		// calculateChildId derives a new id from the tool chain id.
		Configuration config = new Configuration(mngProject, toolChain, ManagedBuildManager.calculateChildId(QCC_TOOLCHAIN_ID, null), "Default"); //$NON-NLS-1$
		IBuilder prefBuilder = ManagedBuildManager.getPreferenceConfiguration(false).getBuilder();
		// Replaces the tool chain's builder with the preference configuration's builder under a
		// new child id, so getEditableBuilder returns a builder owned by this configuration.
		config.changeBuilder(prefBuilder, ManagedBuildManager.calculateChildId(config.getId(), null), prefBuilder.getName());
		IBuilder builder = config.getEditableBuilder();
		// the project's own makefiles build it
		builder.setManagedBuildOn(false);
		builder.setStopOnError(oldInfo.isStopOnError());
		// Command and arguments are copied together, and only when the old command was not the
		// default; otherwise the preference builder's command stays.
		if (!oldInfo.isDefaultBuildCmd()) {
			builder.setBuildAttribute(IMakeBuilderInfo.BUILD_COMMAND, oldInfo.getBuildCommand().toString());
			builder.setBuildAttribute(IMakeBuilderInfo.BUILD_ARGUMENTS, oldInfo.getBuildArguments());
		}
		// An empty old location keeps the builder's default build path.
		if (!oldInfo.getBuildLocation().isEmpty()) {
			builder.setBuildPath(oldInfo.getBuildLocation().toString());
		}
		builder.setBuildAttribute(IMakeBuilderInfo.BUILD_TARGET_AUTO, oldInfo.getAutoBuildTarget());
		builder.setBuildAttribute(IMakeBuilderInfo.BUILD_TARGET_INCREMENTAL, oldInfo.getIncrementalBuildTarget());
		builder.setBuildAttribute(IMakeBuilderInfo.BUILD_TARGET_FULL, oldInfo.getFullBuildTarget());
		builder.setBuildAttribute(IMakeBuilderInfo.BUILD_TARGET_CLEAN, oldInfo.getCleanBuildTarget());
		builder.setAutoBuildEnable(oldInfo.isAutoBuildEnable());
		builder.setIncrementalBuildEnable(oldInfo.isIncrementalBuildEnabled());
		builder.setFullBuildEnable(oldInfo.isFullBuildEnabled());
		config.setArtifactName(project.getName());
		// Registers the configuration's data in the CDT description under the managed build
		// provider; nothing is saved until the end.
		des.createConfiguration(ManagedBuildManager.CFG_DATA_PROVIDER_ID, config.getConfigurationData());
		monitor.worked(1);

		// the make builder gives way to the managed build one, which the managed build nature adds
		removeOldNatures(projDesc, monitor, MakeProjectNature.NATURE_ID);
		// Copies into an ArrayList because the fixed-size Arrays.asList view throws
		// UnsupportedOperationException from removeIf when an element matches.
		List<ICommand> spec = new ArrayList<ICommand>(Arrays.asList(projDesc.getBuildSpec()));
		spec.removeIf(c -> MakeBuilder.BUILDER_ID.equals(c.getBuilderName()));
		projDesc.setBuildSpec(spec.toArray(new ICommand[spec.size()]));
		// The Eclipse description, without the make nature and builder, is saved before the CDT
		// description is stored.
		project.setDescription(projDesc, monitor);
		CoreModel.getDefault().getProjectDescriptionManager().setProjectDescription(project, des);
		monitor.done();
	}
}
