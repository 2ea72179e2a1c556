/*
 * Represents the search paths root as a folder resource that serves as its own workbench adapter.
 * It is labeled "SearchPaths", always has no children and no parent, and shows the standard folder
 * image.
 */
package com.alrarix.tools.ide.builder.internal.ui.views;

import org.eclipse.core.internal.resources.Folder;
import org.eclipse.core.internal.resources.Workspace;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.internal.ide.model.WorkbenchFolder;
import org.eclipse.ui.model.IWorkbenchAdapter;

/**
 * Root node for the software search paths.
 */
public class ProjectsViewSearchPaths extends Folder
										 implements IAdaptable, IWorkbenchAdapter{

	private WorkbenchFolder folderAdapter = new WorkbenchFolder();

	/**
	 * Constructor for ProjectsViewSearchPaths.
	 * @param fullPath
	 * @param container
	 */
	public ProjectsViewSearchPaths(IPath fullPath, Workspace container) {
		super(fullPath, container);
	}
	
	public int getType() { return IResource.FOLDER; }
	
	/**
	 * Every instance reports the filesystem root as its location, whatever its workspace path.
	 */
	public IPath getLocation() { return new Path("/"); }
	
	static Class iWorkbenchAdapterClass;
	
	public Object getAdapter(Class adapter) {
		Class c = iWorkbenchAdapterClass;
		if(c == null) {
			try {
				c = Class.forName("org.eclipse.ui.model.IWorkbenchAdapter");
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
			iWorkbenchAdapterClass = c;
		}
		// A request for the workbench adapter returns this node; any other adapter type goes to
		// the folder superclass.
		if(adapter.equals(c)) {
			return this;
		}
		return super.getAdapter(adapter);
	}

	// IWorkbenchAdapter
	
	/**
	 * Shown as an empty folder.
	 */
	public Object[] getChildren(Object o) {
		return new Object[0];
	}

	public ImageDescriptor getImageDescriptor(Object object) {
		return folderAdapter.getImageDescriptor(object);
	}

	/**
	 * The label comes from the element's toString, so for this node it is SearchPaths.
	 */
	public String getLabel(Object o) {
		return o.toString();
	}

	public Object getParent(Object o) {
		return null;
	}
	
	public String toString() {
		return "SearchPaths";
	}
}
