package com.alrarix.tools.ide.systembuilder.internal.ui.wizards;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;

/**
 * Validates the path for new build files.
 * The standard extension is ".build".
 * This validator also accepts the name "build" and the
 * ".mkifs", ".mkefs" and ".mketfs" extensions.
 */
public class BuildFilePathValidator extends BasicFilePathValidator {

	@Override
	public IStatus apply(IPath from) {
		IStatus result;
		String name = from.lastSegment();
		String ext = from.getFileExtension();
		if ("build".equals(name) || "build".equals(ext) || "mkifs".equals(ext) || "mkefs".equals(ext) || "mketfs".equals(ext)) {
			result = super.apply(from);
		} else {
			result = error("File extension must be \"build\", \"mkifs\", \"mkefs\" or \"mketfs\".");
		}
		return result;
	}
}
