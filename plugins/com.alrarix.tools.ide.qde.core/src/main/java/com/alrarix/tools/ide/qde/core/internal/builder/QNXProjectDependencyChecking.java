package com.alrarix.tools.ide.qde.core.internal.builder;

import com.alrarix.tools.ide.qde.core.BuildConfig;
import com.alrarix.tools.ide.qde.core.IMakeInfo;
import com.alrarix.tools.ide.qde.core.QdeCorePlugin;
import com.alrarix.tools.ide.qde.core.internal.MakeInfo;
import com.alrarix.tools.ide.qde.internal.model.MakeMacro;

import java.util.Collections;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;

/**
 * Dependency checking for projects with the QNX nature, stored as a compiler option in the CCFLAGS
 * macro of the project's make info.
 */
class QNXProjectDependencyChecking extends AbstractProjectDependencyChecking {

	/**
	 * Private so that instances are only created through FactoryImpl, which checks the nature
	 * first.
	 */
	private QNXProjectDependencyChecking(IProject project) {
		super(project);
	}

	/**
	 * Obtains the {@link IMakeInfo} associated with the project for which I manage
	 * dependency checking.
	 */
	private IMakeInfo getMakeInfo() {
		return getProject().getAdapter(IMakeInfo.class);
	}

	@Override
	protected Mode computeDependencyCheckingMode() {
		// Stays NONE without reading legacy storage when the project gives no IMakeInfo.
		Mode result = Mode.NONE;

		IMakeInfo info = getMakeInfo();
		if (info != null) {
			result = getDependencyCheckingMode(info);

			if (result.isNull()) {
				// No dependency checking is set, but is this because the new controls
				// are not configured or because we want no dependency checking?
				result = readFromLegacyStorage();
			}
		}

		return result;
	}

	@Override
	public Iterable<? extends IFile> getFilesToValidateEdit(Mode mode) {
		IMakeInfo info = getMakeInfo();
		IFile commonMK = (info != null) ? ((MakeInfo) info).getFile() : null;
		Iterable<IFile> result;

		// Currently, the only persistent state that my mode toggles modifies is the
		// common.mk file
		if ((commonMK != null) && commonMK.exists() && commonMK.isReadOnly()) {
			result = Collections.singleton(commonMK);
		} else {
			result = Collections.emptySet();
		}

		return result;
	}

	/**
	 * Obtains the mode of QDE dependency checking used by the specified project
	 * given by its <code>info</code>.
	 */
	private Mode getDependencyCheckingMode(IMakeInfo info) {
		Mode result = Mode.NONE;

		String[] ccflags = info.getCCFlags(new BuildConfig());
		// The first flag that maps to a non-null mode wins, and later flags are not examined.
		for (int i = 0; result.isNull() && (i < ccflags.length); i++) {
			result = QDEDependencyChecking.getDependencyCheckingMode(ccflags[i]);
		}

		return result;
	}

	@Override
	public void setDependencyCheckingMode(Mode mode) throws CoreException {
		IMakeInfo info = getMakeInfo();

		if (setDependencyChecking(mode, info)) {
			info.save();
		}
	}

	/**
	 * Actually sets the dependency checking mode in the build data for the project
	 * to which the <code>info</code> applies.
	 */
	boolean setDependencyChecking(Mode mode, IMakeInfo info) {
		boolean result = false;

		checkMode(mode);

		// Nothing is written, and false is returned, when there is no info or the mode is
		// unchanged.
		Mode oldMode = (info != null) ? getDependencyCheckingMode(info) : Mode.NONE;
		if ((info != null) && (mode != oldMode)) {
			String newCCFlags;
			String[] ccFlags = info.getMacroAssignment("CCFLAGS"); //$NON-NLS-1$

			if (mode.isNull()) {
				if (ccFlags.length > 0) {
					// Only the first CCFLAGS assignment is edited.
					newCCFlags = removeOption(ccFlags[0], QDEDependencyChecking
							.getDependencyCheckingCompilerArgs(oldMode));
				} else {
					newCCFlags = ""; //$NON-NLS-1$
				}
			} else {
				String arg = QDEDependencyChecking.getDependencyCheckingCompilerArgs(mode);

				if (ccFlags.length > 0) {
					String oldArg = QDEDependencyChecking
							.getDependencyCheckingCompilerArgs(oldMode);
					newCCFlags = removeOption(ccFlags[0], oldArg);

					// Avoids a leading space when removing the old option left CCFLAGS empty.
					if ((newCCFlags != null) && (newCCFlags.length() != 0)) {
						newCCFlags += " " + arg; //$NON-NLS-1$
					} else {
						newCCFlags = arg;
					}
				} else {
					newCCFlags = arg;
				}

				String[] extraClean = info.getMacroAssignment("EXTRA_CLEAN"); //$NON-NLS-1$

				// Dependency checking is on, so EXTRA_CLEAN should have a *.d
				// We only setup the *.d if the EXTRA_CLEAN does not have the
				// *.d in it.
				if ((extraClean.length > 0) && !hasOption(extraClean[0], "*.d")) { //$NON-NLS-1$
					info.setMacro("EXTRA_CLEAN", extraClean[0] + " *.d"); //$NON-NLS-1$ //$NON-NLS-2$
				} else if (extraClean.length == 0) {
					info.setMacro("EXTRA_CLEAN", "*.d"); //$NON-NLS-1$ //$NON-NLS-2$
				}
			}

			// The existing macro is reset before it is set, and an empty result leaves CCFLAGS
			// unset rather than set to "".
			if ((ccFlags.length == 0) || !newCCFlags.equals(ccFlags[0])) {
				MakeMacro[] macro = ((MakeInfo) info).getMacros("CCFLAGS", true); //$NON-NLS-1$
				if (macro.length > 0) {
					macro[0].reset();
				}
				if (newCCFlags.length() > 0) {
					info.setMacro("CCFLAGS", newCCFlags); //$NON-NLS-1$
				}
			}
			// True even when the text did not change, so the caller still saves.
			result = true;
		}

		return result;
	}

	/**
	 * Removes a given <code>option</code> and any surrounding whitespace, if
	 * present, from a specified <code>commandLine</code>.
	 * 
	 * @param commandLine
	 *        the command line from which to remove the <code>option</code>
	 * @param option
	 *        the option to remove
	 * @return the <code>commandLine</code> without <code>option</code>
	 */
	private String removeOption(String commandLine, String option) {
		String result = commandLine;

		// Matches the first occurrence as a plain substring, not as a whitespace-bounded token as
		// in hasOption. Only one adjacent whitespace is dropped, preferring the preceding one:
		// removing "-Wp" from "-O2 -Wp -g" gives "-O2 -g".
		int start = commandLine.indexOf(option);
		int end = start + option.length();

		if (start >= 0) {
			if ((start > 0) && Character.isWhitespace(commandLine.charAt(start - 1))) {
				start--; // Remove preceding whitespace
			} else if ((end < commandLine.length()) && Character.isWhitespace(commandLine.charAt(end))) {
				end++; // Remove following whitespace
			}

			result = commandLine.substring(0, start) + commandLine.substring(end);
		}

		return result;
	}

	/**
	 * Test whether a given command line contains the specified <code>option</code>.
	 * 
	 * @param commandLine
	 *        the command line to search
	 * @param option
	 *        the option to look for
	 * @return whether the <code>commandLine</code> contains <code>option</code>
	 */
	private boolean hasOption(String commandLine, String option) {
		boolean result = false;

        // make sure the option only has to be surrounded by white space
		int start = commandLine.indexOf(option);
		int end;
		while (!result && (start >= 0)) {
			end = start + option.length();
			// Later occurrences are tried too, so "x*.d *.d" contains "*.d" through its second
			// match.
			result = ((start <= 0)
					|| Character.isWhitespace(commandLine.charAt(start - 1)))
					&& ((end >= commandLine.length())
					|| Character.isWhitespace(commandLine.charAt(end)));
			start = commandLine.indexOf(option, end);
		}

		return result;
	}

	/**
	 * Implementation of the {@link IProjectDependencyChecking.Factory} contract for
	 * QNX projects.
	 */
	static class FactoryImpl implements IProjectDependencyChecking.Factory {
		public IProjectDependencyChecking create(IProject project) {
			IProjectDependencyChecking result = null;

			// A CoreException is logged and null is returned.
			try {
				if (project.isAccessible()
						&& project.hasNature("com.alrarix.tools.ide.qde.core.qnxnature")) { //$NON-NLS-1$
					result = new QNXProjectDependencyChecking(project);
				}
			} catch (CoreException e) {
				QdeCorePlugin.log(e.getStatus());
			}

			return result;
		}
	}
}
