/*
 * Part of the stand-in for CDT's C model (CDT is not served): the workspace's C/C++ projects, the
 * factory of model elements for resources, and the path entry containers set for projects.
 */
package org.eclipse.cdt.internal.core.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.cdt.core.CCorePlugin;
import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.model.ICContainer;
import org.eclipse.cdt.core.model.ICElement;
import org.eclipse.cdt.core.model.ICModel;
import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.cdt.core.model.IPathEntryContainer;
import org.eclipse.cdt.core.model.PathEntryContainerInitializer;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Platform;

public class CModel extends CElement implements ICModel {
	private static final CModel INSTANCE = new CModel();
	private final Map<IProject, Map<IPath, IPathEntryContainer>> containers = new ConcurrentHashMap<>();

	private CModel() {
		super(null, "", ResourcesPlugin.getWorkspace().getRoot()); //$NON-NLS-1$
	}

	public static CModel getInstance() {
		return INSTANCE;
	}

	@Override
	public int getElementType() {
		return C_MODEL;
	}

	@Override
	public ICProject getCProject(String name) {
		return new CProject(this, ResourcesPlugin.getWorkspace().getRoot().getProject(name));
	}

	@Override
	public ICProject[] getCProjects() {
		List<ICProject> out = new ArrayList<>();
		for (IProject p : ResourcesPlugin.getWorkspace().getRoot().getProjects())
			if (CoreModel.hasCNature(p) || CoreModel.hasCCNature(p))
				out.add(new CProject(this, p));
		return out.toArray(new ICProject[0]);
	}

	@Override
	public ICElement[] getChildren() {
		return getCProjects();
	}

	public ICProject createProject(IProject project) {
		return project == null ? null : new CProject(this, project);
	}

	/** The model element of a resource: project, folder, binary, archive or translation unit. */
	public ICElement create(IResource resource) {
		if (resource == null)
			return null;
		switch (resource.getType()) {
		case IResource.PROJECT:
			return createProject((IProject) resource);
		case IResource.FOLDER:
			return new CContainer(create(resource.getParent()), (IFolder) resource);
		case IResource.FILE:
			IContainer parentRes = resource.getParent();
			ICElement parent = create(parentRes);
			return parent instanceof ICContainer ? CContainer.createFile((ICContainer) parent, (IFile) resource) : null;
		default:
			return this;
		}
	}

	public void setPathEntryContainer(ICProject[] projects, IPathEntryContainer container) {
		for (ICProject project : projects)
			containers.computeIfAbsent(project.getProject(), p -> new ConcurrentHashMap<>()).put(container.getPath(), container);
	}

	/**
	 * The container of the project's container entry of that path: the one set for it, else the one
	 * that the initializer contributed for the path's first segment sets; null when there is none.
	 */
	IPathEntryContainer getPathEntryContainer(IPath path, ICProject project) {
		if (!containers.getOrDefault(project.getProject(), Map.of()).containsKey(path) && path.segmentCount() > 0) {
			for (IConfigurationElement e : Platform.getExtensionRegistry().getConfigurationElementsFor(CCorePlugin.PLUGIN_ID, "PathEntryContainerInitializer")) { //$NON-NLS-1$
				if (path.segment(0).equals(e.getAttribute("id"))) { //$NON-NLS-1$
					try {
						((PathEntryContainerInitializer) e.createExecutableExtension("class")).initialize(path, project); //$NON-NLS-1$
					} catch (CoreException ex) {
						CCorePlugin.log(ex);
					}
				}
			}
		}
		return containers.getOrDefault(project.getProject(), Map.of()).get(path);
	}
}
