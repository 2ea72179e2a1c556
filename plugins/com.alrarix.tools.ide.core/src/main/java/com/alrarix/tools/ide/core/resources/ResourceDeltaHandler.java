/*
 * For each file, folder or project that a post-change delta reports as removed, every registered
 * catalogue is asked to purge that resource's metadata; other change kinds and resource types are
 * ignored.
 */
package com.alrarix.tools.ide.core.resources;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.runtime.CoreException;

/**
 * Purges stored metadata for resources removed from the workspace.
 */
class ResourceDeltaHandler implements IResourceDeltaVisitor {
	final ResourceChangeHandler handler;
	
	ResourceDeltaHandler(ResourceChangeHandler handler) {
		this.handler = handler;
	}
	
	@Override
	public boolean visit(IResourceDelta delta) throws CoreException {
		IResource resource = delta.getResource();
		
		switch (resource.getType()) {
		case IResource.FILE :
		case IResource.FOLDER :
		case IResource.PROJECT :
			switch (delta.getKind()) {
			case IResourceDelta.REMOVED :
				ResourceMetadataCatalogue.purgeMetadata(resource);
				break;
			}
		}
		
		// Returning true descends into children, so members beneath a removed folder are each
		// purged as well.
		return true;
	}
};
