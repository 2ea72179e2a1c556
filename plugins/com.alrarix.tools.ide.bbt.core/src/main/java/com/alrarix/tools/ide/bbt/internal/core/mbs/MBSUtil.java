package com.alrarix.tools.ide.bbt.internal.core.mbs;

import com.google.common.base.Joiner;
import com.google.common.collect.Lists;
import com.alrarix.tools.ide.qde.managedbuilder.core.MBSMetadataUtil;
import com.alrarix.tools.ide.qde.managedbuilder.core.QCCCompilerInfo;
import com.alrarix.tools.ide.utils.target.TargetCPU;
import com.alrarix.tools.utils.compilers.ICompilerInfo;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.core.resources.IProject;

/**
 * Reads the build settings of device projects from their managed build configurations.
 */
public final class MBSUtil {

	/** The device's CPU variant (armle-v7). */
	public static final TargetCPU.Variant DEVICE = TargetCPU.ARM.variant(TargetCPU.Endian.LITTLE, TargetCPU.CPUVariant.V7);

	/** The simulator's CPU variant (x86). */
	public static final TargetCPU.Variant SIMULATOR = TargetCPU.X86.le();

	private MBSUtil() {
	}

	public static String getDisplayName(TargetCPU.Variant cpu) {
		if (DEVICE.equals(cpu)) {
			return "Device"; //$NON-NLS-1$
		}
		return SIMULATOR.equals(cpu) ? "Simulator" : cpu.displayName(); //$NON-NLS-1$
	}

	/**
	 * The managed configuration active in the project, or null when it has none.
	 */
	public static IConfiguration getActiveConfiguration(IProject project) {
		return MBSMetadataUtil.getActiveConfiguration(project);
	}

	/**
	 * The CPU variant a configuration builds for: that of the SDK compiler whose tool chain its own
	 * is made from (the build definitions end that tool chain's id with the compiler, its version,
	 * CPU and endian, e.g. "...gcc.4.7.3.armle" for the armle-v7 compiler); the null variant when
	 * that names none.
	 */
	public static TargetCPU.Variant getCPU(IConfiguration config) {
		String id = (config == null || config.getToolChain() == null) ? "" : MBSMetadataUtil.getTypeID(config.getToolChain()); //$NON-NLS-1$
		for (ICompilerInfo info : QCCCompilerInfo.getCompilerInfo()) {
			String platform = info.getCPU() + ("x86".equals(info.getCPU()) ? "" : info.getEndian()); //$NON-NLS-1$ //$NON-NLS-2$
			if (id.endsWith('.' + info.getId() + '.' + info.getVersion() + '.' + platform))
				return TargetCPU.variantForKey(Joiner.on('-').join(Lists.asList(platform, info.getCPUVariant())));
		}
		return TargetCPU.variantForKey(null);
	}

	/**
	 * The name of the library a configuration builds, as given to the linker's -l, or null.
	 */
	public static String getResolvedArtifactName(IConfiguration config) {
		if (config == null || config.getArtifactName() == null) {
			return null;
		}
		IProject project = config.getOwner() == null ? null : config.getOwner().getProject();
		return config.getArtifactName().replace("${ProjName}", project == null ? "" : project.getName()); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/** The libraries (-l) of a configuration. */
	public static Set<String> getLibraries(IConfiguration config) {
		return getValues(config, IOption.LIBRARIES);
	}

	/** The include directories (-I) of a configuration. */
	public static Set<String> getIncludePath(IConfiguration config) {
		return getValues(config, IOption.INCLUDE_PATH);
	}

	/** The library directories (-L) of a configuration. */
	public static Set<String> getLibraryPaths(IConfiguration config) {
		return getValues(config, IOption.LIBRARY_PATHS);
	}

	/**
	 * The option of the given value type of a configuration's tools, or null.
	 */
	public static IOption getOption(IConfiguration config, ITool[] holder, int valueType) {
		for (ITool tool : config.getFilteredTools()) {
			for (IOption option : tool.getOptions()) {
				try {
					if (option.getValueType() == valueType) {
						holder[0] = tool;
						return option;
					}
				} catch (BuildException e) {
					// not a typed option
				}
			}
		}
		return null;
	}

	/**
	 * The values of the list option of the given value type of a configuration's tools.
	 */
	public static Set<String> getValues(IConfiguration config, int valueType) {
		if (config == null) {
			return Collections.emptySet();
		}
		Set<String> result = new LinkedHashSet<String>();
		IOption option = getOption(config, new ITool[1], valueType);
		if (option != null) {
			try {
				Collections.addAll(result, option.getStringListValue());
			} catch (BuildException e) {
				// not a list option
			}
		}
		return result;
	}

	/**
	 * Whether the project keeps build configurations in a CDT project description (an old-style
	 * project has none).
	 */
	public static boolean supportsBuildConfigurations(IProject project) {
		ICProjectDescription desc = (project == null || !project.isAccessible()) ? null
				: CoreModel.getDefault().getProjectDescription(project, false);
		return desc != null && desc.getConfigurations().length > 0;
	}

	/**
	 * Whether a CDT configuration is built by the managed build system (not by a makefile).
	 */
	public static boolean isManagedBuild(ICConfigurationDescription config) {
		IConfiguration cfg = ManagedBuildManager.getConfigurationForDescription(config);
		return cfg != null && cfg.isManagedBuildOn();
	}
}
