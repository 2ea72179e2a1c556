/*
 * Routes workspace change events to metadata purging. After a change, the delta is walked with one
 * visitor reused across events; just before a project is deleted, every registered catalogue drops
 * that project's whole store.
 */
package com.alrarix.tools.ide.core.resources;

import com.alrarix.tools.ide.core.QNXIdePlugin;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.runtime.CoreException;

/**
 * Purges stored metadata when resources are removed or projects are deleted.
 */
class ResourceChangeHandler implements IResourceChangeListener {
	private final IResourceDeltaVisitor resourceVisitor = new ResourceDeltaHandler(this);
	
	@Override
	public void resourceChanged(IResourceChangeEvent event) {
		switch (event.getType()) {
		case IResourceChangeEvent.POST_CHANGE :
			try {
				// A failed walk is logged and swallowed, so an error never propagates out of the
				// listener.
				event.getDelta().accept(resourceVisitor);
			} catch (CoreException e) {
				QNXIdePlugin.error("Error in analyzing resource changes for metadata updates.", e);
			}
			break;
			
		case IResourceChangeEvent.PRE_DELETE :
			// A pre-delete notice carries the project about to go rather than a delta, so the
			// resource is read directly.
			IResource resource = event.getResource();
			
			if (resource instanceof IProject) {
				ResourceMetadataCatalogue.purgeCatalogues((IProject) resource);
			}
			break;
		}
	}
};
