/*
 * Part of the stand-in for CDT's C model (CDT is not served): a C/C++ file outside the workspace
 * (a header found on an include path); its #include directives are read from the file text.
 */
package org.eclipse.cdt.internal.core.model;

import org.eclipse.cdt.core.model.ICElement;
import org.eclipse.core.runtime.IPath;

public class ExternalTranslationUnit extends TranslationUnit {
	private final IPath location;

	public ExternalTranslationUnit(ICElement parent, IPath location) {
		super(parent, location.lastSegment());
		this.location = location;
	}

	@Override
	IPath getLocation() {
		return location;
	}

	/** The file's location on disk. */
	@Override
	public IPath getPath() {
		return location;
	}

	@Override
	public boolean exists() {
		return location.toFile().isFile();
	}
}
