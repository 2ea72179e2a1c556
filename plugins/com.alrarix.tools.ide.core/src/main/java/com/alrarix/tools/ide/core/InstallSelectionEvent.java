package com.alrarix.tools.ide.core;

import java.util.EventObject;

import org.eclipse.core.resources.IProject;

/**
 * An installation selection event.
 */
public final class InstallSelectionEvent extends EventObject {
	private static final long serialVersionUID = 1L;

	/**
	 * All fields are final, so the event cannot change after construction.
	 */
	private final QnxConfig.InstallData oldInstall, newInstall;
	private final IProject project;
	
	/**
	 * Creates the event for a new installation selected for a particular project.
	 * 
	 * @param project the non-{@code null} affected project.
	 * @param oldInstall the non-{@code null} install previously associated with the project.
	 * @param newInstall the non-{@code null} new install.
	 */
	/* default */ InstallSelectionEvent(IProject project, QnxConfig.InstallData oldInstall, QnxConfig.InstallData newInstall) {
		// The source is the plug-in's default instance. EventObject rejects a null source, so that
		// instance must exist when the event is created.
		super(QNXIdePlugin.getDefault());
		
		this.project = project;
		this.oldInstall = oldInstall;
		this.newInstall = newInstall;
	}
	
	/**
	 * Determines the affected project.
	 * 
	 * @return a non-{@code null} project.
	 */
	public IProject getProject() {
		return project;
	}
	
	/**
	 * Determines the old (or previous) installation.
	 * 
	 * @return a non-{@code null} install.
	 */
	public QnxConfig.InstallData getOldInstall() {
		return oldInstall;
	}
	
	/**
	 * Determines the new (or current) installation.
	 * 
	 * @return a non-{@code null} install.
	 */
	public QnxConfig.InstallData getNewInstall() {
		return newInstall;
	}
}
