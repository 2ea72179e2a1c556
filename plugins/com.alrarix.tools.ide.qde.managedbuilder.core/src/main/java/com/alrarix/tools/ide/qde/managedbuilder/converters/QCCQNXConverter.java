package com.alrarix.tools.ide.qde.managedbuilder.converters;

import com.alrarix.tools.ide.qde.core.BuildConfig;
import com.alrarix.tools.ide.qde.core.IMakeInfo;
import com.alrarix.tools.ide.qde.core.IQdeBuildInfo;
import com.alrarix.tools.ide.qde.core.QNXProjectNature;
import com.alrarix.tools.ide.qde.core.QdeCorePlugin;
import com.alrarix.tools.ide.qde.managedbuilder.core.xmlgen.QCCManagedBuildDefinitionsStartup;

import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IManagedProject;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.internal.core.BuildSettingsUtil;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Converts a QNX (recursive make) project to a managed build project: each active build
 * configuration of the project becomes a managed configuration of the SDK compiler and platform it
 * names, with the include paths, macros, library paths and libraries of its build information. The
 * QNX nature, and with it the QNX make builder, give way to the managed build ones.
 */
public class QCCQNXConverter extends QCCConverter {

	public void convertProject(IProject project, IProgressMonitor monitor) throws CoreException, BuildException {
		IMakeInfo makeInfo = QNXProjectNature.getMakeInfo(project);
		BuildConfig[] configs = makeInfo.getActiveBuildConfigs();
		// nothing is changed in a project with nothing to convert
		if (configs.length == 0) {
			throw new BuildException("Project " + project.getName() + " has no active build configuration"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		monitor.beginTask("Converting project " + project.getName(), configs.length + 1); //$NON-NLS-1$
		IQdeBuildInfo buildInfo = QdeCorePlugin.getDefault().getBuildInfo(project);
		ICProjectDescription des = CoreModel.getDefault().getProjectDescriptionManager().createProjectDescription(project, false, true);
		IManagedProject mngProject = createNewMBSProject(project, getProjectTypeId(makeInfo.getType()));
		for (BuildConfig config : configs) {
			// e.g. "debug.gcc.4.7.3.x86" or "release.gcc.4.7.3.armle", the end of the configuration ids
			// the build definitions give each SDK compiler
			String platform = config.getCPU() + ("x86".equals(config.getCPU()) ? "" : config.getEndian()); //$NON-NLS-1$ //$NON-NLS-2$
			String configType = (BuildConfig.MODE_DEBUG.equals(config.getVariant()) ? "debug" : "release") //$NON-NLS-1$ //$NON-NLS-2$
					+ '.' + makeInfo.getCompilerID(config) + '.' + makeInfo.getCompilerVersion(config) + '.' + platform;
			IConfiguration newConfig = createNewConfig(mngProject, configType, BuildConfig.toFineString(config), project.getName());
			if (newConfig == null) {
				throw new BuildException("No managed build configuration for " + BuildConfig.toFineString(config) + " (" + configType + ')'); //$NON-NLS-1$ //$NON-NLS-2$
			}
			// the platform with its CPU variant, e.g. "armle-v7"
			setTargetCPU(newConfig, QCCManagedBuildDefinitionsStartup.CPU_OPTION_ID + '.' + config.getPlatform());
			ITool compiler = getCompilerTool(newConfig);
			setIncludePath(newConfig, compiler, buildInfo.getIncludePaths(config));
			setDefines(newConfig, compiler, buildInfo.getMacros(config));
			ITool linker = getLinkerTool(newConfig);
			setLibraryPaths(newConfig, linker, buildInfo.getLibPaths(config));
			setLibraries(newConfig, linker, buildInfo.getLibraries(config));
			BuildSettingsUtil.applyConfiguration(newConfig, des, true);
			monitor.worked(1);
		}
		IProjectDescription projDesc = project.getDescription();
		removeOldNatures(projDesc, monitor, QNXProjectNature.getMPNatureId());
		project.setDescription(projDesc, monitor);
		CoreModel.getDefault().getProjectDescriptionManager().setProjectDescription(project, des);
		monitor.done();
	}

	/**
	 * The QNX project type of a make format: shared objects, archives, else executables.
	 */
	private String getProjectTypeId(int makeFormat) {
		if ((makeFormat & (IMakeInfo.MAKE_FORMAT_SO | IMakeInfo.MAKE_FORMAT_DLL)) != 0) {
			return QCCManagedBuildDefinitionsStartup.qnxPojectTypes[1];
		}
		if ((makeFormat & (IMakeInfo.MAKE_FORMAT_A | IMakeInfo.MAKE_FORMAT_ASH)) != 0) {
			return QCCManagedBuildDefinitionsStartup.qnxPojectTypes[2];
		}
		return QCCManagedBuildDefinitionsStartup.qnxPojectTypes[0];
	}
}
