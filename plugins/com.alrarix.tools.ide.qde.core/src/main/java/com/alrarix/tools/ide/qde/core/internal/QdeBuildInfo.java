/*
 * Answers build questions for one container by delegating to the project's make information.
 * Include, library-path, link-library and macro queries pass their configuration straight through.
 * Source paths and sources are put together here from the extra folders, the CPUs of the matching
 * configurations and the project location. The configuration held in the object is only stored and
 * returned; each query method uses the configuration passed to it.
 */
package com.alrarix.tools.ide.qde.core.internal;

import com.alrarix.tools.ide.qde.core.BuildConfig;
import com.alrarix.tools.ide.qde.core.ILinkLib;
import com.alrarix.tools.ide.qde.core.IMakeInfo;
import com.alrarix.tools.ide.qde.core.IQdeBuildInfo;
import com.alrarix.tools.ide.qde.core.QdeCorePlugin;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;

/**
 * Build information of a recursive-make project for a build configuration, read from its
 * make information. Sources are looked up the way the recursive makefiles do: in the extra source
 * folders, the CPU folders of the configuration and the project folder.
 */
public class QdeBuildInfo implements IQdeBuildInfo {
	private final IContainer container;
	private final IMakeInfo makeInfo;
	private BuildConfig config;

	/**
	 * Throws instead of leaving makeInfo null, so the query methods use it without checks; the
	 * make information comes from the enclosing project even when the container is a folder.
	 */
	public QdeBuildInfo(IContainer container, BuildConfig config) throws CoreException {
		this.container = container;
		this.config = config;
		makeInfo = container.getProject().getAdapter(IMakeInfo.class);
		if (makeInfo == null) {
			throw new CoreException(QdeCorePlugin.status(IStatus.ERROR, "No build information for " + container.getFullPath(), null)); //$NON-NLS-1$
		}
	}

	/**
	 * Takes the same container, configuration and make information as the given info, without
	 * checking that make information is present.
	 */
	public QdeBuildInfo(IQdeBuildInfo info) {
		container = info.getContainer();
		config = info.getConfig();
		makeInfo = info.getMakeInfo();
	}

	public IContainer getContainer() {
		return container;
	}

	public BuildConfig getConfig() {
		return config;
	}

	/**
	 * Accepts any configuration, null included, and returns true in every case.
	 */
	public boolean setConfig(BuildConfig config) {
		this.config = config;
		return true;
	}

	public IMakeInfo getMakeInfo() {
		return makeInfo;
	}

	public String[] getIncludePaths(BuildConfig config) {
		return makeInfo.getIncPathsAppSubst(config);
	}

	public String[] getLibPaths(BuildConfig config) {
		return makeInfo.getLibPathsAppSubst(config);
	}

	/**
	 * The order is extra paths, then one folder per CPU, then the project root. The LinkedHashSet
	 * keeps first-seen order and drops repeats. E.g. extras [/x], CPUs [x86, arm] and root /p give
	 * [/x, /p/x86, /p/arm, /p].
	 */
	public String[] getSourcePaths(BuildConfig config) {
		Set<String> paths = new LinkedHashSet<String>();
		String[] extra = makeInfo.getSrcPathsAppSubst(config);
		for (int i = 0; i < extra.length; ++i) {
			paths.add(extra[i]);
		}
		IPath root = container.getProject().getLocation();
		for (String cpu : getCPUs(config)) {
			paths.add(root.append(cpu).toOSString());
		}
		paths.add(root.toOSString());
		return paths.toArray(new String[paths.size()]);
	}

	public String[] getSources(BuildConfig config) {
		List<String> sources = new ArrayList<String>();
		String[] paths = getSourcePaths(config);
		for (int i = 0; i < paths.length; ++i) {
			// listFiles returns null for a missing, unreadable or non-folder path, which is
			// skipped; only direct children are scanned, not subfolders.
			File[] files = new File(paths[i]).listFiles();
			if (files == null) {
				continue;
			}
			for (int j = 0; j < files.length; ++j) {
				// Keeps regular files whose names CoreModel accepts as source unit names for this
				// project.
				if (files[j].isFile() && CoreModel.isValidSourceUnitName(container.getProject(), files[j].getName())) {
					sources.add(files[j].getAbsolutePath());
				}
			}
		}
		return sources.toArray(new String[sources.size()]);
	}

	public String[] getLibraries(BuildConfig config) {
		ILinkLib[] libs = makeInfo.getLinkLibs(config);
		String[] result = new String[libs.length];
		for (int i = 0; i < libs.length; ++i) {
			result[i] = libs[i].getLibrary();
		}
		return result;
	}

	public String[] getMacros(BuildConfig config) {
		List<String> macros = new ArrayList<String>();
		String[] flags = makeInfo.getCCFlagsApp(config);
		for (int i = 0; i < flags.length; ++i) {
			// Only -D flags that carry a name become macros, with the prefix stripped: -DDEBUG=1
			// gives DEBUG=1, a bare -D is skipped, and a separate "-D NAME" pair is not picked up.
			if (flags[i].startsWith("-D") && flags[i].length() > 2) { //$NON-NLS-1$
				macros.add(flags[i].substring(2));
			}
		}
		return macros.toArray(new String[macros.size()]);
	}

	/**
	 * @return the CPUs of the project's build configurations that the given one stands for
	 */
	protected Collection<String> getCPUs(BuildConfig config) {
		// Two configurations with the same CPU, such as debug and release for x86, add that CPU
		// once.
		Set<String> cpus = new LinkedHashSet<String>();
		try {
			// A null configuration takes all of the project's build configurations; otherwise only
			// those the make information returns for the given one.
			BuildConfig[] configs = config == null ? makeInfo.getBuildConfigs() : makeInfo.getBuildConfigs(config);
			for (int i = 0; i < configs.length; ++i) {
				cpus.add(configs[i].getCPU());
			}
		} catch (CoreException e) {
			// After logging, the CPUs gathered so far are returned, so getSourcePaths still yields
			// the extra paths and the root.
			QdeCorePlugin.log(e);
		}
		return cpus;
	}
}
