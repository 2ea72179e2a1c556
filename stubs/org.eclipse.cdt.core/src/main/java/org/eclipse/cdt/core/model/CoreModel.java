/*
 * Stand-in for CDT's CoreModel (CDT is not served): makes C model elements for workspace resources
 * and gives access to project descriptions, path entries and path entry containers.
 */
package org.eclipse.cdt.core.model;

import org.eclipse.cdt.core.CCProjectNature;
import org.eclipse.cdt.core.CCorePlugin;
import org.eclipse.cdt.core.CProjectNature;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescriptionListener;
import org.eclipse.cdt.core.settings.model.ICProjectDescriptionManager;
import org.eclipse.cdt.internal.core.model.CModel;
import org.eclipse.cdt.internal.core.model.ExternalTranslationUnit;
import org.eclipse.cdt.internal.core.model.PathEntry;
import org.eclipse.cdt.internal.core.settings.model.CProjectDescriptionManager;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;

public class CoreModel {
	private static final CoreModel INSTANCE = new CoreModel();

	public static CoreModel getDefault() {
		return INSTANCE;
	}

	public ICModel getCModel() {
		return CModel.getInstance();
	}

	public ICProject create(IProject project) {
		return CModel.getInstance().createProject(project);
	}

	public ICElement create(IFile file) {
		return CModel.getInstance().create(file);
	}

	public ICElement create(IResource resource) {
		return CModel.getInstance().create(resource);
	}

	public ICElement create(IPath path) {
		IResource res = ResourcesPlugin.getWorkspace().getRoot().findMember(path);
		if (res == null)
			res = ResourcesPlugin.getWorkspace().getRoot().getFileForLocation(path);
		return res == null ? null : create(res);
	}

	public static boolean hasCNature(IProject project) {
		return hasNature(project, CProjectNature.C_NATURE_ID);
	}

	public static boolean hasCCNature(IProject project) {
		return hasNature(project, CCProjectNature.CC_NATURE_ID);
	}

	private static boolean hasNature(IProject project, String id) {
		try {
			return project.isAccessible() && project.hasNature(id);
		} catch (CoreException e) {
			return false;
		}
	}

	/** The translation unit of the file at a location: the workspace's file there, else one outside the workspace. */
	public ITranslationUnit createTranslationUnitFrom(ICProject cproject, IPath location) {
		// This is an instance method in this stub; in CDT, createTranslationUnitFrom is static.
		IFile file = ResourcesPlugin.getWorkspace().getRoot().getFileForLocation(location);
		ICElement unit = file == null ? null : create(file);
		return unit instanceof ITranslationUnit ? (ITranslationUnit) unit : new ExternalTranslationUnit(cproject, location);
	}

	/** Whether the file name is a C, C++ or assembler source or header. */
	public static boolean isValidSourceUnitName(IProject project, String name) {
		return CCorePlugin.getContentType(project, name) != null;
	}

	public static IContainerEntry newContainerEntry(IPath id) {
		return new PathEntry(IPathEntry.CDT_CONTAINER, id, null, null, null, null);
	}

	public static IIncludeEntry newIncludeEntry(IPath resourcePath, IPath basePath, IPath includePath) {
		return new PathEntry(IPathEntry.CDT_INCLUDE, resourcePath, basePath, includePath, null, null);
	}

	public static IMacroEntry newMacroEntry(IPath resourcePath, String macroName, String macroValue) {
		return new PathEntry(IPathEntry.CDT_MACRO, resourcePath, null, null, macroName, macroValue);
	}

	public static IPathEntry[] getRawPathEntries(ICProject cproject) throws CModelException {
		return cproject.getRawPathEntries();
	}

	public static void setRawPathEntries(ICProject cproject, IPathEntry[] entries, IProgressMonitor monitor) throws CModelException {
		cproject.setRawPathEntries(entries, monitor);
	}

	/** Sets the container of the projects' container entries that name its path. */
	public static void setPathEntryContainer(ICProject[] affectedProjects, IPathEntryContainer container, IProgressMonitor monitor) throws CModelException {
		// This stub ignores the monitor, unlike CDT, which passes it on.
		CModel.getInstance().setPathEntryContainer(affectedProjects, container);
	}

	public ICProjectDescriptionManager getProjectDescriptionManager() {
		return CProjectDescriptionManager.getInstance();
	}

	public ICProjectDescription getProjectDescription(IProject project) {
		return getProjectDescriptionManager().getProjectDescription(project);
	}

	public ICProjectDescription getProjectDescription(IProject project, boolean write) {
		return getProjectDescriptionManager().getProjectDescription(project, write);
	}

	public void setProjectDescription(IProject project, ICProjectDescription des) throws CoreException {
		getProjectDescriptionManager().setProjectDescription(project, des);
	}

	public void addCProjectDescriptionListener(ICProjectDescriptionListener listener, int eventTypes) {
		getProjectDescriptionManager().addCProjectDescriptionListener(listener, eventTypes);
	}

	public void removeCProjectDescriptionListener(ICProjectDescriptionListener listener) {
		getProjectDescriptionManager().removeCProjectDescriptionListener(listener);
	}
}
