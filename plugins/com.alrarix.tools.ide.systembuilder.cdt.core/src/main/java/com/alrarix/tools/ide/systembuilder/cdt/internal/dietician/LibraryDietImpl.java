/*
 * Successful diet for one library, backed by an ArchiveReferenceTracker. Used names are the
 * tracker's referenced object files, and unused names are all of the archive's object files minus
 * those. Both sets are built on first request and cached, sorted by the default-locale Collator.
 * The status is always OK.
 */
package com.alrarix.tools.ide.systembuilder.cdt.internal.dietician;

import com.alrarix.tools.ide.systembuilder.internal.core.services.ISystemDietician;
import com.alrarix.tools.ide.systembuilder.model.system.File;
import com.alrarix.tools.utils.collect.Sets2;

import java.text.Collator;
import java.util.Set;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

class LibraryDietImpl implements ISystemDietician.LibraryDiet {
	private final File library;
	private final ArchiveReferenceTracker tracker;
	
	/**
	 * Both sets stay null until their getter first runs, and later calls return the same cached
	 * set.
	 */
	private Set<String> usedObjectFileNames;
	private Set<String> unusedObjectFileNames;
	
	/* package */ LibraryDietImpl(File library, ArchiveReferenceTracker tracker) {
		super();
		this.library = library;
		this.tracker = tracker;
	}

	public File getLibrary() {
		return library;
	}
	
	public Set<String> getUsedObjectFileNames() {
		if(usedObjectFileNames == null)
			usedObjectFileNames = Sets2.newTreeSet(Collator.getInstance(), tracker.getObjectFileNames());
		return usedObjectFileNames;
	}
	
	public Set<String> getUnusedObjectFileNames() {
		if(unusedObjectFileNames == null) {
			unusedObjectFileNames = Sets2.newTreeSet(Collator.getInstance(), tracker.getAllObjectFileNames());
			// For example, all names {a.o, b.o, c.o} with used {b.o} leave {a.o, c.o}.
			unusedObjectFileNames.removeAll(tracker.getObjectFileNames());
		}
		return unusedObjectFileNames;
	}
	
	public boolean isError() {
		return false;
	}
	
	public IStatus getStatus() {
		return Status.OK_STATUS;
	}
}
