/*
 * Merges one library's linker names, library directories and include directories into the managed
 * build options of a project's configurations. LibraryDependencyManager creates the operation and
 * supplies the project description, along with whether that description should be stored
 * afterwards. run visits each configuration and, for each one that matches, adds the library's
 * three lists through add. describe turns the same content into the one-line -l/-L/-I text used in
 * the manager's summary.
 */
package com.alrarix.tools.ide.bbt.core.libraries;

import static com.alrarix.tools.ide.bbt.internal.core.mbs.MBSUtil.getValues;

import com.alrarix.tools.ide.bbt.internal.core.BBTCorePlugin;
import com.alrarix.tools.ide.bbt.internal.core.mbs.MBSUtil;
import com.alrarix.tools.ide.qde.managedbuilder.core.MBSMetadataUtil;
import com.alrarix.tools.ide.utils.target.TargetCPU;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Adds one library to the build configurations of a project: its libnames to the linker's
 * libraries, its directories to the library paths and include paths. Made by
 * {@link LibraryDependencyManager}.
 */
public class AddLibraryDependencyOperation {

	private final LibraryDependencyManager manager;
	private final LibraryDescriptor library;
	private final TargetCPU.Variant cpu;

	/**
	 * @param cpu
	 *            the CPU variant whose configurations get the library, or null for all
	 */
	AddLibraryDependencyOperation(LibraryDependencyManager manager, LibraryDescriptor library, TargetCPU.Variant cpu) {
		this.manager = manager;
		this.library = library;
		this.cpu = cpu;
	}

	public LibraryDescriptor getLibrary() {
		return library;
	}

	public TargetCPU.Variant getCPU() {
		return cpu;
	}

	public void run(IProgressMonitor monitor) throws CoreException {
		ICProjectDescription projDesc = manager.getProjectDescription();
		boolean changed = false;
		if (projDesc != null) {
			for (ICConfigurationDescription next : projDesc.getConfigurations()) {
				IConfiguration config = ManagedBuildManager.getConfigurationForDescription(next);
				// A null cpu matches every managed configuration; otherwise only those whose CPU,
				// as read by MBSUtil.getCPU, equals it.
				if (config != null && (cpu == null || cpu.equals(MBSUtil.getCPU(config)))) {
					add(config, IOption.LIBRARIES, library.getLibnames());
					add(config, IOption.LIBRARY_PATHS, library.getLibraryDirs());
					add(config, IOption.INCLUDE_PATH, library.getIncludeDirs());
					// This is set even when add writes nothing because the option is missing or
					// the list is empty, so a match alone counts as success.
					changed = true;
				}
			}
		}
		// This is reached with no match, including when the description is null, so the caller
		// gets an error instead of a silent no-op.
		if (!changed) {
			throw new CoreException(new Status(IStatus.ERROR, BBTCorePlugin.PLUGIN_ID,
					"The project has no managed build configuration to add the library " + library.getName() + " to.")); //$NON-NLS-1$ //$NON-NLS-2$
		}
		// projDesc is non-null here because changed can only be true inside the null check; when
		// not saving, the caller owns and later applies the edited description.
		if (manager.isSaving()) {
			CoreModel.getDefault().setProjectDescription(projDesc.getProject(), projDesc);
		}
	}

	private static void add(IConfiguration config, int valueType, List<String> values) {
		// One-element out-parameter: getOption stores in tool[0] the tool that owns the option,
		// and setOption needs that tool to write it.
		ITool[] tool = new ITool[1];
		IOption option = MBSUtil.getOption(config, tool, valueType);
		// Without the option or without values, the configuration's existing setting is left
		// untouched.
		if (option != null && !values.isEmpty()) {
			// The existing values stay first and in order, and duplicates are dropped; e.g.
			// existing [m, c] plus [c, foo] gives [m, c, foo].
			Set<String> merged = new LinkedHashSet<String>(getValues(config, valueType));
			merged.addAll(values);
			MBSMetadataUtil.setOption(config, tool[0], option, merged);
		}
	}

	/**
	 * One line telling what the operation adds, for the summary.
	 */
	String describe() {
		StringBuilder result = new StringBuilder(library.getName());
		result.append(": "); //$NON-NLS-1$
		for (String next : library.getLibnames()) {
			result.append(" -l").append(next); //$NON-NLS-1$
		}
		for (String next : library.getLibraryDirs()) {
			result.append(" -L").append(next); //$NON-NLS-1$
		}
		for (String next : library.getIncludeDirs()) {
			result.append(" -I").append(next); //$NON-NLS-1$
		}
		// E.g. library png with libname png and no dirs, cpu null: "png:  -lpng (all
		// configurations)"; the ": " and " -l" give two spaces.
		result.append(" (").append(cpu == null ? "all configurations" : MBSUtil.getDisplayName(cpu) + " configurations").append(')'); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		return result.toString();
	}
}
