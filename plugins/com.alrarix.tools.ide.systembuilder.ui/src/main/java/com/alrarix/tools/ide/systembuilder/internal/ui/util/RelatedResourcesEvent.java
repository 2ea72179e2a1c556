package com.alrarix.tools.ide.systembuilder.internal.ui.util;

import com.google.common.collect.ImmutableSet;

import java.util.EventObject;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;

/**
 * Event notifying a change in the set of files that are related (based on extensions, typically)
 * to a particular {@link RelatedResourcesNotifier}.  Change set notifies when related files
 * have been added to and removed from the workspace.
 */
public class RelatedResourcesEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private final Set<IFile> added;
	private final Set<IFile> removed;

	/**
	 * Initializes me with notification of a change of content in makefiles and build files in
	 * a given {@code notifier}.
	 *
	 * @param notifier my notifier
	 * @param added the added files
	 * @param removed the removed files
	 */
	RelatedResourcesEvent(RelatedResourcesNotifier notifier, Set<IFile> added, Set<IFile> removed) {
		super(notifier);

		// Copied into immutable sets so that neither the notifier's working sets nor listeners can
		// change what an event reports. Guava's copy rejects null elements.
		this.added = ImmutableSet.copyOf(added);
		this.removed = ImmutableSet.copyOf(removed);
	}

	public RelatedResourcesNotifier getNotifier() {
		// The constructor only accepts a RelatedResourcesNotifier as source, so this cast always
		// holds.
		return (RelatedResourcesNotifier) getSource();
	}

	public IProject getProject() {
		return getNotifier().getProject();
	}

	/**
	 * Obtains the makefiles and build files that were added or changed within the workspace.  Note
	 * that this set may contain files that already existed in the workspace before my notifier was
	 * initialized.
	 *
	 * @return the added files
	 */
	public Set<IFile> getAddedFiles() {
		return added;
	}

	/**
	 * Obtains the makefiles and build files that were removed from the workspace.
	 *
	 * @return the removed files
	 */
	public Set<IFile> getRemovedFiles() {
		return removed;
	}
}
