/*
 * Stands for a library whose diet could not be worked out, pairing it with the failure status.
 * isError is always true and both object-file name sets are always empty, so callers need to check
 * isError or getStatus before trusting the sets.
 */
package com.alrarix.tools.ide.systembuilder.cdt.internal.dietician;

import com.alrarix.tools.ide.systembuilder.internal.core.services.ISystemDietician;
import com.alrarix.tools.ide.systembuilder.model.system.File;

import java.util.Collections;
import java.util.Set;

import org.eclipse.core.runtime.IStatus;

class ErrorDiet implements ISystemDietician.LibraryDiet {
	private final File library;
	private final IStatus status;
	
	/*package*/ ErrorDiet(File library, IStatus status) {
		super();
		this.library = library;
		this.status = status;
	}

	public File getLibrary() {
		return library;
	}

	public boolean isError() {
		return true;
	}

	public IStatus getStatus() {
		return status;
	}

	public Set<String> getUsedObjectFileNames() {
		return Collections.emptySet();
	}

	public Set<String> getUnusedObjectFileNames() {
		return Collections.emptySet();
	}
}
