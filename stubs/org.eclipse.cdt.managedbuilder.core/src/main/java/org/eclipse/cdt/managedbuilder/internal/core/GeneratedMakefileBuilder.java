/*
 * Part of the stand-in for CDT's managed build (CDT is not served): the managed make builder
 * (org.eclipse.cdt.managedbuilder.core.genmakebuilder). Given make settings in its arguments it runs
 * make with them; otherwise it builds the project's active (or named) configuration: makefiles from
 * the builder's generator when managed build is on, then make with the builder's command and
 * targets (a make target's build: its own target) and the configuration's build environment; then
 * the configuration's scanner discovery.
 */
package org.eclipse.cdt.managedbuilder.internal.core;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.cdt.build.core.scannerconfig.CfgInfoContext;
import org.eclipse.cdt.build.internal.core.scannerconfig2.CfgScannerConfigProfileManager;
import org.eclipse.cdt.make.core.IMakeCommonBuildInfo;
import org.eclipse.cdt.make.core.IMakeTarget;
import org.eclipse.cdt.make.core.MakeBuilder;
import org.eclipse.cdt.make.core.MakeCorePlugin;
import org.eclipse.cdt.make.core.scannerconfig.IScannerConfigBuilderInfo2;
import org.eclipse.cdt.make.internal.core.scannerconfig2.ScannerConfigProfileManager;
import org.eclipse.cdt.managedbuilder.core.IBuilder;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IManagedBuildInfo;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.cdt.managedbuilder.core.ManagedCProjectNature;
import org.eclipse.cdt.managedbuilder.envvar.IBuildEnvironmentVariable;
import org.eclipse.cdt.managedbuilder.makegen.IManagedBuilderMakefileGenerator;
import org.eclipse.cdt.managedbuilder.makegen.IManagedBuilderMakefileGenerator2;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;

public class GeneratedMakefileBuilder extends MakeBuilder {
	@Override
	protected IProject[] build(int kind, Map<String, String> args, IProgressMonitor monitor) throws CoreException {
		if (args != null && args.containsKey(IMakeCommonBuildInfo.BUILD_COMMAND))
			return super.build(kind, args, monitor);
		IConfiguration cfg = configuration(args);
		if (cfg == null)
			return null;
		IBuilder builder = cfg.getBuilder();
		if (kind == AUTO_BUILD && !builder.isAutoBuildEnable()) {
			forgetLastBuiltState();
			return null;
		}
		// a make target's build runs its own target; a configuration whose settings changed since its
		// last build is built anew, as a full build
		String picked = args == null ? null : args.get(IMakeTarget.BUILD_TARGET);
		String target = picked != null ? picked : kind == FULL_BUILD || cfg.needsRebuild() ? builder.getFullBuildTarget()
				: kind == AUTO_BUILD ? builder.getAutoBuildTarget() : builder.getIncrementalBuildTarget();
		IPath dir = prepare(cfg, builder, kind, kind == FULL_BUILD ? null : getDelta(getProject()), monitor);
		runMake(getProject(), builder, dir, target, environment(cfg), this, monitor);
		if (picked == null)
			cfg.setRebuildState(false);
		discover(cfg, monitor);
		return null;
	}

	/**
	 * Scanner discovery of the built configuration: the profile of its own discovery settings, else
	 * of the workspace's (make core preferences), runs when automatic discovery is on.
	 */
	private void discover(IConfiguration cfg, IProgressMonitor monitor) {
		CfgInfoContext ctx = new CfgInfoContext(cfg);
		IScannerConfigBuilderInfo2 info = CfgScannerConfigProfileManager.getCfgScannerConfigBuildInfo(cfg).getInfo(ctx);
		if (info == null)
			info = ScannerConfigProfileManager.createScannerConfigBuildInfo2(MakeCorePlugin.getDefault().getPluginPreferences(), "", true); //$NON-NLS-1$
		if (!info.isAutoDiscoveryEnabled())
			return;
		try {
			ScannerConfigProfileManager.runDiscovery(getProject(), ctx.toInfoContext(), info, monitor);
		} catch (CoreException | RuntimeException e) {
			org.eclipse.cdt.core.CCorePlugin.log(e);
		}
	}

	@Override
	protected void clean(IProgressMonitor monitor) throws CoreException {
		IConfiguration cfg = configuration(null);
		if (cfg != null && cfg.getBuilder().isCleanBuildEnabled())
			runMake(getProject(), cfg.getBuilder(), prepare(cfg, cfg.getBuilder(), CLEAN_BUILD, null, monitor), cfg.getBuilder().getCleanBuildTarget(),
					environment(cfg), this, monitor);
	}

	private IConfiguration configuration(Map<String, String> args) {
		IManagedBuildInfo info = ManagedBuildManager.getBuildInfo(getProject());
		if (info == null)
			return null;
		String id = args == null ? null : args.get(ManagedCProjectNature.CONFIGURATION_ARG);
		IConfiguration cfg = id == null ? null : info.getManagedProject().getConfiguration(id);
		return cfg != null ? cfg : info.getDefaultConfiguration();
	}

	/** Generates the makefiles if the configuration wants them; the folder make runs in. */
	private IPath prepare(IConfiguration cfg, IBuilder builder, int kind, IResourceDelta delta, IProgressMonitor monitor) throws CoreException {
		IProject project = getProject();
		if (builder.isManagedBuildOn()) {
			IManagedBuilderMakefileGenerator gen = builder.getBuildFileGenerator();
			if (gen != null) {
				if (gen instanceof IManagedBuilderMakefileGenerator2)
					((IManagedBuilderMakefileGenerator2) gen).initialize(kind, cfg, builder, monitor);
				else
					gen.initialize(project, ManagedBuildManager.getBuildInfo(project), monitor);
				if (delta == null || cfg.needsRebuild())
					gen.regenerateMakefiles();
				else
					gen.generateMakefiles(delta);
				IPath wd = gen.getBuildWorkingDir();
				// a workspace path of the project stands for its folder on disk
				if (wd != null && wd.isAbsolute() && project.getFullPath().isPrefixOf(wd))
					return project.getLocation().append(wd.removeFirstSegments(1));
				if (wd != null)
					return wd.isAbsolute() ? wd : project.getLocation().append(wd);
			}
		}
		String path = builder.getBuildPath();
		if (path == null || path.isEmpty())
			return project.getLocation();
		String resolved = ManagedBuildManager.getBuildMacroProvider().resolveValue(path, "", " ", //$NON-NLS-1$ //$NON-NLS-2$
				org.eclipse.cdt.managedbuilder.macros.IBuildMacroProvider.CONTEXT_CONFIGURATION, cfg);
		IPath p = new org.eclipse.core.runtime.Path(resolved);
		return p.isAbsolute() ? p : project.getLocation().append(p);
	}

	private static List<String> environment(IConfiguration cfg) {
		List<String> env = new ArrayList<>();
		for (IBuildEnvironmentVariable v : ManagedBuildManager.getEnvironmentVariableProvider().getVariables(cfg, true))
			if (v.getValue() != null)
				env.add(v.getName() + "=" + v.getValue()); //$NON-NLS-1$
		return env;
	}
}
