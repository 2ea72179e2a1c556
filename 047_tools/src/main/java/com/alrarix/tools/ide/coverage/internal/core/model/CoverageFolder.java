/*
 * Computes coverage figures for a folder by walking its info tree. Each figure takes the folder's
 * info, turns its child resources into child infos, asks file infos directly and recurses into
 * folder infos, giving each child one unit of the progress monitor. Line counts are summed, the
 * total is an unweighted mean over the children, and data counts as available only when every
 * child is a file with data. findMember resolves paths through the element children instead.
 */
package com.alrarix.tools.ide.coverage.internal.core.model;

import com.alrarix.tools.ide.coverage.core.model.ICoverageData;
import com.alrarix.tools.ide.coverage.core.model.ICoverageElement;
import com.alrarix.tools.ide.coverage.core.model.ICoverageFileInfo;
import com.alrarix.tools.ide.coverage.core.model.ICoverageFolder;
import com.alrarix.tools.ide.coverage.core.model.ICoverageFolderInfo;
import com.alrarix.tools.ide.coverage.core.model.ICoverageResource;
import com.alrarix.tools.ide.coverage.core.model.ICoverageResourceInfo;

import java.util.ArrayList;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;

public class CoverageFolder extends CoverageResource implements ICoverageFolder, ICoverageData {
	
	public CoverageFolder(ICoverageElement parent, IContainer resource) {
		super(parent, resource);
	}
	
	/**
	 * Resolves a relative path one segment at a time. For "src/a.c" it finds the child named "src"
	 * and, if that is a folder, recurses with "a.c". An empty path yields this folder.
	 */
	public ICoverageElement findMember(IPath path) throws CoreException {
		if (path.segmentCount() == 0) return this;
		// Relies on getChildren returning an ICoverageResource array at runtime, or this cast
		// fails.
		ICoverageResource[] res = (ICoverageResource[])getChildren();
		
		for (int i = 0; i<res.length; i++) {
			String childName =res[i].getName();
			if (childName.equals(path.segment(0))) {
				// we found a match
				if (res[i] instanceof ICoverageFolder) {
					// handle paths of length > 1
					if (path.segmentCount() > 1) {
						return ((ICoverageFolder)res[i]).findMember(path.removeFirstSegments(1));
					}
					else return res[i];
				}
				else if (path.segmentCount() > 1) {
					// A file has no members, so a longer path through it finds nothing.
					return null;
				}
				else return res[i];
			}
		}		
		// No child carries the name in the first segment.
		return null;
	}
	
	/**
	 * Keeps the order of getChildResources and maps each child resource to its info through the
	 * inherited getResourceInfo lookup.
	 */
	protected ICoverageResourceInfo[] getChildrenInfo(ICoverageFolderInfo folderInfo)throws CoreException {
		IResource[] childResources = folderInfo.getChildResources(); 
		ArrayList children = new ArrayList(childResources.length);
		for (int i = 0; i < childResources.length; i++) {
			children.add(getResourceInfo(childResources[i]));
		}
		return (ICoverageResourceInfo[])children.toArray(new ICoverageResourceInfo[children.size()]);
	}
	
	protected int getSourceLines(IProgressMonitor monitor, ICoverageFolderInfo info) throws CoreException {
		ICoverageResourceInfo[] children = getChildrenInfo(info);
		int lines = 0;
		
		// The task gets one unit per child, and each child works inside a one-unit
		// SubProgressMonitor. done runs in finally even when a child throws.
		monitor.beginTask("", children.length);
		try {
			for (int i = 0; i < children.length; i++) {
				// type 1 is a file, anything else a folder
				if (children[i].getType() == 1) {
					lines += ((ICoverageFileInfo)children[i]).getSourceLines(new SubProgressMonitor(monitor, 1));
				}
				else {
					// Every child that is not type 1 is cast to folder info and summed
					// recursively.
					lines += getSourceLines(new SubProgressMonitor(monitor, 1), (ICoverageFolderInfo)children[i]);
				}
			}
			return lines;
		}
		finally{
			monitor.done();
		}
	}
	
	public int getSourceLines(IProgressMonitor monitor) throws CoreException {
		// A null monitor becomes a NullProgressMonitor, so the helper can call beginTask without
		// checking.
		if (monitor == null)monitor = new NullProgressMonitor();
		return getSourceLines(monitor, (ICoverageFolderInfo)getResourceInfo());
	}

	/**
	 * Same walk and monitor split as getSourceLines, summing executed lines instead.
	 */
	protected int getSourceLinesExecuted(IProgressMonitor monitor, ICoverageFolderInfo info) throws CoreException {
		ICoverageResourceInfo[] children = getChildrenInfo(info);
		int lines = 0;
		
		monitor.beginTask("", children.length);
		try {
			for (int i = 0; i < children.length; i++) {
				if (children[i].getType() == 1) {
					lines += ((ICoverageFileInfo)children[i]).getSourceLinesExecuted(new SubProgressMonitor(monitor, 1));
				}
				else {
					lines += getSourceLinesExecuted(new SubProgressMonitor(monitor, 1), (ICoverageFolderInfo)children[i]);
				}
			}
			return lines;
		}
		finally{
			monitor.done();
		}
	}
	
	public int getSourceLinesExecuted(IProgressMonitor monitor) throws CoreException {
		if (monitor == null) monitor = new NullProgressMonitor();
		return getSourceLinesExecuted(monitor, (ICoverageFolderInfo)getResourceInfo());
	}	
	
	/**
	 * Same walk again, summing partially executed lines.
	 */
	protected int getSourceLinesPartial(IProgressMonitor monitor, ICoverageFolderInfo info) throws CoreException {
		ICoverageResourceInfo[] children = getChildrenInfo(info);
		int lines = 0;
		
		monitor.beginTask("", children.length);
		try {
			for (int i = 0; i < children.length; i++) {
				if (children[i].getType() == 1) {
					lines += ((ICoverageFileInfo)children[i]).getSourceLinesPartial(new SubProgressMonitor(monitor, 1));
				}
				else {
					lines += getSourceLinesPartial(new SubProgressMonitor(monitor, 1), (ICoverageFolderInfo)children[i]);
				}
			}
			return lines;
		}
		finally{
			monitor.done();
		}
	}
	
	public int getSourceLinesPartial(IProgressMonitor monitor) throws CoreException {
		if (monitor == null) monitor = new NullProgressMonitor();
		return getSourceLinesPartial(monitor, (ICoverageFolderInfo)getResourceInfo());
	}	
	
	/**
	 * Averages child totals without weighting by size. A file at 80 and a subfolder whose own
	 * children average 40 give (80+40)/2 = 60, whatever their line counts.
	 */
	protected float getCoverageTotal(IProgressMonitor monitor, ICoverageFolderInfo info) throws CoreException {
		ICoverageResourceInfo[] children = getChildrenInfo(info);
		// An empty folder returns 0 before any division by the child count, and without beginning
		// the monitor.
		if (children.length == 0) return 0;
		
		float total = 0;
		monitor.beginTask("", children.length);
		try {
			for (int i = 0; i < children.length; i++) {
				if (children[i].getType() == 1) {
					total += ((ICoverageFileInfo)children[i]).getCoverageTotal(new SubProgressMonitor(monitor, 1));
				}
				else {
					total += getCoverageTotal(new SubProgressMonitor(monitor, 1), (ICoverageFolderInfo)children[i]);
				}
			}			
		}
		finally{
			monitor.done();
		}
		// The division runs after the finally block, so the monitor is already done.
		return total/children.length;
	}
	public float getCoverageTotal(IProgressMonitor monitor) throws CoreException {
		if (monitor == null) monitor = new NullProgressMonitor();
		return getCoverageTotal(monitor, (ICoverageFolderInfo)getResourceInfo());
	}
	
	/**
	 * Any child that is not a file, subfolders included, makes this false, as does any file
	 * without data. A folder with no children reports true.
	 */
	protected boolean dataAvailable(ICoverageFolderInfo info)throws CoreException {
		ICoverageResourceInfo[] children = getChildrenInfo(info);
		for (int i=0; i<children.length; i++) {
			if (children[i].getType()!=1) {
				return false;
			}
			if (!((ICoverageFileInfo)children[i]).dataAvailable()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Unlike the count methods, this takes no monitor.
	 */
	public boolean dataAvailable() throws CoreException {
		return dataAvailable((ICoverageFolderInfo)getResourceInfo());
	}
}
