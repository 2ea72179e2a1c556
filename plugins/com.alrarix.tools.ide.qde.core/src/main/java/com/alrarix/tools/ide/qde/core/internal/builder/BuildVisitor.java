/*
 * Records, without duplicates, the project of the delta it is handed when that delta is an
 * addition, removal or change, appending to a list that the caller owns.
 */
package com.alrarix.tools.ide.qde.core.internal.builder;

import java.util.List;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;

public class BuildVisitor implements IResourceDeltaVisitor {

	List aList ;
		
	public BuildVisitor( List alist ) {
		aList = alist ;
	}

	/*
	 * @see IResourceDeltaVisitor#visit(IResourceDelta)
	 */
	public boolean visit(IResourceDelta delta) {
		switch (delta.getKind()) {
			case IResourceDelta.ADDED :
				// fall through
			case IResourceDelta.REMOVED :
				// fall through
			case IResourceDelta.CHANGED :
				IResource res = delta.getResource();
				int i = aList.indexOf( res.getProject() );
				if (i == -1)
					aList.add( res.getProject() ) ;
				break;
        default:
				return false;
		}
		// Returning false stops the walk from descending, so only the delta passed in is examined.
		return false;
	}

}
