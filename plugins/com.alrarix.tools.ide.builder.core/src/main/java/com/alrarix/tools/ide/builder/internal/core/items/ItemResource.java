/*
 * Wraps a file found on disk for a builder item as a workspace File resource, so
 * BaseItem.getAdapter can hand it out. createItemResource takes the project from the model's
 * "project" data and searches the item's image with FileFinder. It builds the resource from the
 * first hit's absolute path and throws if there is no project or no hit.
 */
package com.alrarix.tools.ide.builder.internal.core.items;

import com.alrarix.tools.ide.builder.core.IBuilderImage;
import com.alrarix.tools.ide.builder.core.IBuilderItem;
import com.alrarix.tools.ide.builder.core.IBuilderModel;
import com.alrarix.tools.ide.builder.core.utils.FileFinder;

import java.io.FileNotFoundException;
import java.util.NoSuchElementException;

import org.eclipse.core.internal.resources.File;
import org.eclipse.core.internal.resources.Workspace;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

public class ItemResource extends File {
	
	public ItemResource(IPath path, Workspace workspace) {
		super(path, workspace);
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.core.internal.resources.File#getLocation()
	 */
	public IPath getLocation() {
		// Reports the full path, which here is the absolute filesystem path passed in, instead of
		// resolving a location through the workspace.
		return this.getFullPath();
	}
	
	public static ItemResource createItemResource(IBuilderItem item) throws NoSuchElementException, FileNotFoundException {
		IBuilderModel model = item.getModel();
		IProject project = (IProject)model.getData("project");
		if(project == null)
			throw new NoSuchElementException("Unable get get IProject from Model.");
		
		IBuilderImage image = model.getImage(item.getImage());
		FileFinder finder = new FileFinder(image);
		java.io.File[] results = finder.find(item);
		if(results.length > 0) {
			// Found something!
			IPath path = new Path(results[0].getAbsolutePath());
			
			return new ItemResource(path, (Workspace)project.getWorkspace());
		} else {
			throw new FileNotFoundException("Unable to find file for given item.");
		}
	}
}
