package com.alrarix.tools.ide.coverage.internal.core.model;

import com.alrarix.tools.ide.coverage.core.model.ICoverageData;
import com.alrarix.tools.ide.coverage.core.model.ICoverageElement;
import com.alrarix.tools.ide.coverage.core.model.ICoverageFileInfo;
import com.alrarix.tools.ide.coverage.core.model.ICoverageFolder;
import com.alrarix.tools.ide.coverage.core.model.ICoverageFolderInfo;
import com.alrarix.tools.ide.coverage.core.model.ICoverageResource;
import com.alrarix.tools.ide.coverage.core.model.ICoverageResourceInfo;
import com.alrarix.tools.ide.coverage.core.model.ICoverageSession;
import com.alrarix.tools.ide.coverage.core.model.ICoverageSummary;

import java.util.ArrayList;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;

/**
 * Coverage model implementation for coverage information per folder.
 * 
 */
public class CoverageFolder extends CoverageResource implements ICoverageFolder, ICoverageData {

	/**
	 * @param session the session this file is contained, must not be <code>null</code>
	 * @param pathInSessionArea the file path to the file data, must be a full path.
	 */
	public CoverageFolder (ICoverageSession session, IPath pathInSessionArea)  {
		// Type 2 marks folders. The summary code passes 2 to getChildrenInfo to list subfolders.
		super(session, pathInSessionArea, 2);
	}

	/**
	 * Lets subclasses create a folder with a different type code.
	 */
	protected CoverageFolder (ICoverageSession session, IPath pathInSessionArea, int type)  {
		super(session, pathInSessionArea, type);
	}
	
    /**
     * Find a coverage resource.
     * 
     * @param path  the qualified name of ICoverageFolder or ICoverageFile.
     * @return the found element from the session. Could be ICoverageFile or ICoverageFolder. Returns <code>null</code> if not found.
     */
	public ICoverageElement findMember(IPath path) throws CoreException {
		// An empty path resolves to this folder itself.
		if (path.segmentCount() == 0)
			return this;
		ICoverageElement[] res = getChildren();
		for(int i = 0; i < res.length; i++) {
			String childName = res[i].getName();
			// The first segment must match a child name exactly. The first child with that name
			// wins.
			if (childName.equals(path.segment(0))) {
				if (res[i] instanceof ICoverageFolder) {
					if (path.segmentCount() > 1)
						return ((ICoverageFolder) res[i]).findMember(path.removeFirstSegments(1));
					else
						return (res[i]);
				} else {
					// A file can only be the last segment. Any further segments mean no match.
					if (path.segmentCount() > 1)
						return null;  // not a folder but there are more segments
					else
						return (res[i]);
				}
			}
		}
		return null;
	}
    
    /**
     * List children of the internal folder info. The children are either
     * files or directories.
     */
    protected static ICoverageResourceInfo[] getChildrenInfo(ICoverageFolderInfo folderInfo, int type) throws CoreException {
    	
		String[] childNames = folderInfo.getChildrenNamesOfType(type);
		ArrayList children = new ArrayList(childNames.length);

		for (int i = 0; i < childNames.length; i++)  {
			IPath pathInSessionArea = folderInfo.getPathInSessionArea().append(childNames[i]);
			// Each child's model element is looked up in the session, and its info is then built
			// by getResourceInfo.
			ICoverageResource childCoverageResource = folderInfo.getSession().
				getCoverageResource(pathInSessionArea, 6);
			children.add(getResourceInfo(pathInSessionArea, type, childCoverageResource));
		}
    	// Children keep the order returned by getChildrenNamesOfType.
    	return (ICoverageResourceInfo[]) children.toArray(new ICoverageResourceInfo[children.size()]);
    }
    

    /**
     * Return the summary for this coverage folder.
     */
	public ICoverageSummary getCoverageSummary(IProgressMonitor monitor) throws CoreException {
		if (monitor == null) {
			monitor = new NullProgressMonitor();
		}		
		
		try {
			return getCoverageSummary((ICoverageFolderInfo)getResourceInfo(), monitor);
		} finally {
			// done() sits in finally, so the monitor finishes even when building the summary
			// throws.
			monitor.done();
		}
	}
	
	/**
	 * Return the summary for the given folder info.
	 */
	private static ICoverageSummary getCoverageSummary(ICoverageFolderInfo info, IProgressMonitor monitor) throws CoreException {
		// A folder with no children yields an all-zero summary.
		AccumulatingSummary summary = new AccumulatingSummary();
		
		IProgressMonitor subMonitor;
		ICoverageResourceInfo [] folderChildren = getChildrenInfo(info, 2);
		ICoverageResourceInfo [] fileChildren = getChildrenInfo(info, 3);
		// One unit of work per direct child. Example: 2 subfolders and 3 files give 5 units, and
		// each child gets a one-unit sub-monitor.
		monitor.beginTask("", folderChildren.length + fileChildren.length);
		               
        for (int i = 0; i < folderChildren.length; i++) {
        	subMonitor = new SubProgressMonitor(monitor, 1);
        	// Recurses into each subfolder, so the total covers the whole subtree.
        	summary.add(getCoverageSummary((ICoverageFolderInfo)folderChildren[i], subMonitor));
        }
		
        for (int i = 0; i < fileChildren.length; i++) {
        	subMonitor = new SubProgressMonitor(monitor, 1);
        	summary.add(((ICoverageFileInfo)fileChildren[i]).getCoverageSummary(subMonitor));
        }
        monitor.done();
		
		return summary;
	}
	
	/**
	 * Is the summary available for the given folder info?
	 */
	private boolean summaryAvailable(ICoverageFolderInfo info) throws CoreException {
		// One unavailable subfolder or file anywhere below makes the whole folder unavailable, and
		// the check stops at the first one. An empty folder counts as available.
		ICoverageResourceInfo [] folderChildren = getChildrenInfo(info, 2);
		ICoverageResourceInfo [] fileChildren = getChildrenInfo(info, 3);
		               
        for (int i = 0; i < folderChildren.length; i++) {
        	if (!summaryAvailable((ICoverageFolderInfo)folderChildren[i])) {
        		return false;
        	}
        }
		
        if (fileChildren.length != 0) {
	        for (int i = 0; i < fileChildren.length; i++) {
	        	if (!((ICoverageFileInfo)fileChildren[i]).summaryAvailable()) {
	        		return false;
	        	}
	        }
	        
	        return true;
        } else {        
        	return true;
        }
	}
	
	/**
	 * Is the summary available for this folder?
	 */
    public boolean summaryAvailable() throws CoreException {
		// Without resource info the folder reports unavailable instead of calling getResourceInfo.
		if(hasResourceInfo()) {
			return summaryAvailable((ICoverageFolderInfo)getResourceInfo());
		} else {
			return false;
		}
	}
}
