package com.alrarix.tools.ide.qde.managedbuilder.converters;

import com.alrarix.tools.ide.qde.managedbuilder.core.QCCCompilerInfo;
import com.alrarix.tools.ide.qde.managedbuilder.core.xmlgen.QCCManagedBuildDefinitionsStartup;
import com.alrarix.tools.utils.compilers.ICompilerInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.cdt.make.core.MakeBuilder;
import org.eclipse.cdt.make.core.MakeProjectNature;
import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IManagedProject;
import org.eclipse.cdt.managedbuilder.internal.core.BuildSettingsUtil;
import org.eclipse.core.resources.ICommand;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Converts a standard make project to a managed build executable project of the SDK's default
 * compiler and platform, with a debug and a release configuration. The make nature and the make
 * builder give way to the managed build ones.
 */
public class QCCRegMakeConverter extends QCCConverter {

	public void convertProject(IProject project, IProgressMonitor monitor) throws CoreException, BuildException {
		ICompilerInfo compiler = QCCCompilerInfo.getDefaultCompilerInfo();
		if (compiler == null) {
			throw new BuildException("No compiler is installed to build project " + project.getName()); //$NON-NLS-1$
		}
		monitor.beginTask("Converting project " + project.getName(), 3); //$NON-NLS-1$
		// the end of the configuration ids the build definitions give the compiler, e.g. "gcc.4.7.3.x86"
		String suffix = compiler.getId() + '.' + compiler.getVersion() + '.' + compiler.getCPU()
				+ ("x86".equals(compiler.getCPU()) ? "" : compiler.getEndian()); //$NON-NLS-1$ //$NON-NLS-2$
		ICProjectDescription des = CoreModel.getDefault().getProjectDescriptionManager().createProjectDescription(project, false, true);
		IManagedProject mngProject = createNewMBSProject(project, QCCManagedBuildDefinitionsStartup.qnxPojectTypes[0]);
		for (String configType : new String[] { "debug", "release" }) { //$NON-NLS-1$ //$NON-NLS-2$
			IConfiguration newConfig = createNewConfig(mngProject, configType + '.' + suffix,
					Character.toUpperCase(configType.charAt(0)) + configType.substring(1), project.getName());
			if (newConfig == null) {
				throw new BuildException("No managed build configuration " + configType + '.' + suffix); //$NON-NLS-1$
			}
			BuildSettingsUtil.applyConfiguration(newConfig, des, true);
			monitor.worked(1);
		}
		IProjectDescription projDesc = project.getDescription();
		removeOldNatures(projDesc, monitor, MakeProjectNature.NATURE_ID);
		List<ICommand> spec = new ArrayList<ICommand>(Arrays.asList(projDesc.getBuildSpec()));
		spec.removeIf(c -> MakeBuilder.BUILDER_ID.equals(c.getBuilderName()));
		projDesc.setBuildSpec(spec.toArray(new ICommand[spec.size()]));
		project.setDescription(projDesc, monitor);
		CoreModel.getDefault().getProjectDescriptionManager().setProjectDescription(project, des);
		monitor.done();
	}
}
