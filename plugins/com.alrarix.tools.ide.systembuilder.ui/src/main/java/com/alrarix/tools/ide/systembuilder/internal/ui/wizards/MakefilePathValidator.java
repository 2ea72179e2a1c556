package com.alrarix.tools.ide.systembuilder.internal.ui.wizards;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;

/**
 * Validates the path for new image makefiles.
 * The standard name is "Makefile".
 * This validator also accepts "makefile" and any name with
 * a ".mk" extension.
 */
public class MakefilePathValidator extends BasicFilePathValidator {

	@Override
	public IStatus apply(IPath from) {
		IStatus result;
		String name = from.lastSegment();
		String ext = from.getFileExtension();
		// Names are matched case-sensitively: "Makefile" and "foo.mk" pass on to the base checks,
		// while "MAKEFILE" is rejected.
		if ("Makefile".equals(name) || "makefile".equals(name) || "mk".equals(ext)) {
			result = super.apply(from);
		} else {
			result = error("File name must be \"Makefile\" or the extension must be \"mk\".");
		}
		return result;
	}
}
