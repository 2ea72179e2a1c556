/*
 * Orders resources in a viewer. Target entries are ordered by label; other entries put folders
 * before files and then compare by name. Both cases use the sorter's collator. The criteria value
 * is stored at construction and returned by getCriteria.
 */
package com.alrarix.tools.ide.fsys.ui;

import com.alrarix.tools.ide.fsys.core.IFsysResource;

import java.text.Collator;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;

public class FsysResourceSorter extends ViewerSorter { 
	
	public static final int NAME = 1;
	public static final int TYPE = 2;
	
	private int criteria = NAME;
	
	protected FsysResourceSorter(int type) {
		super();
		criteria = type;
	}

	protected FsysResourceSorter(Collator collator) {
		super(collator);
	}

	public int compare(Viewer viewer, Object e1, Object e2) {
		// The type of e1 alone decides the branch, so e2 must be of the same kind or the cast
		// throws ClassCastException.
		if ( e1 instanceof FsysWTargetResource ) {
			FsysWTargetResource r1 = (FsysWTargetResource) e1;
			FsysWTargetResource r2 = (FsysWTargetResource) e2;
			return collator.compare(r1.getLabel(), r2.getLabel());
		} 
		IFsysResource r1 = (IFsysResource) e1;
		IFsysResource r2 = (IFsysResource) e2;
		
		// A folder sorts before a file: folder "z" against file "a" gives -1. Two folders or two
		// non-folders fall through to comparing names.
		if ( e1 instanceof FsysWFolderResource ) {
			if ( e2 instanceof FsysWFileResource ) {
				return -1;
			}
		} else {
			if ( e2 instanceof FsysWFolderResource ) {
				return 1;
			}
		}
		
		return collator.compare(r1.getName(), r2.getName());
	}
	
	public int getCriteria() {
		return criteria;
	}
}
