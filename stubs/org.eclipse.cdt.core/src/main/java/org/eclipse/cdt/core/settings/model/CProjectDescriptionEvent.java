/*
 * Stand-in for CDT's CProjectDescriptionEvent (CDT is not served): what happened to a project's
 * C/C++ description.
 */
package org.eclipse.cdt.core.settings.model;

import org.eclipse.core.resources.IProject;

/**
 * This stub's event carries no settings delta, unlike CDT's, whose getProjectDelta reports what
 * changed.
 */
public class CProjectDescriptionEvent {
	public static final int CREATED = 1;
	public static final int LOADED = 1 << 1;
	public static final int ABOUT_TO_APPLY = 1 << 2;
	public static final int APPLIED = 1 << 3;
	public static final int COPY_CREATED = 1 << 4;
	public static final int DATA_APPLIED = 1 << 5;
	public static final int ALL = -1;

	private final int type;
	private final ICProjectDescription newDescription;
	private final ICProjectDescription oldDescription;
	private final IProject project;

	public CProjectDescriptionEvent(int type, ICProjectDescription oldDescription, ICProjectDescription newDescription, IProject project) {
		this.type = type;
		this.oldDescription = oldDescription;
		this.newDescription = newDescription;
		this.project = project;
	}

	public int getEventType() {
		return type;
	}

	public IProject getProject() {
		return project;
	}

	public ICProjectDescription getNewCProjectDescription() {
		return newDescription;
	}

	public ICProjectDescription getOldCProjectDescription() {
		return oldDescription;
	}
}
