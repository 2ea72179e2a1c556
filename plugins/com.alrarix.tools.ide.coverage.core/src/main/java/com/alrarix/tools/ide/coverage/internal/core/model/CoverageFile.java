package com.alrarix.tools.ide.coverage.internal.core.model;

import com.alrarix.tools.ide.coverage.core.CoverageCorePlugin;
import com.alrarix.tools.ide.coverage.core.model.ICoverageFile;
import com.alrarix.tools.ide.coverage.core.model.ICoverageFileInfo;
import com.alrarix.tools.ide.coverage.core.model.ICoverageFunction;
import com.alrarix.tools.ide.coverage.core.model.ICoverageSession;
import com.alrarix.tools.ide.coverage.core.model.ICoverageSummary;
import com.alrarix.tools.ide.coverage.internal.core.gcc.CoverageFileInfo;
import com.alrarix.tools.ide.coverage.internal.core.gcc.CoverageLocator;
import com.alrarix.tools.ide.coverage.internal.core.gcc.CoverageSession;
import com.alrarix.tools.ide.coverage.internal.core.gcc.SessionManager;

import java.io.InputStream;
import java.util.Arrays;
import java.util.Iterator;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.URIUtil;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;

/**
 * Coverage model implementation for coverage information per file.
 * 
 */
public class CoverageFile extends CoverageResource implements ICoverageFile {

	/**
	 * @param session the session this file is contained, must not be <code>null</code>
	 * @param pathInSessionArea the file path to the file data, must be a full path.
	 */
	public CoverageFile (ICoverageSession session, IPath pathInSessionArea)  {
		// Type 3 marks files. CoverageFolder passes 3 to getChildrenInfo to list file children.
		super(session, pathInSessionArea, 3);
	}

	public InputStream getContents() throws CoreException {
		// Returns the coverage data stored in the session area, not the source. Use getSrcFullPath
		// for the source location.
		return EFS.getStore(URIUtil.toURI(getPathInSessionArea())).
			openInputStream(EFS.NONE, null);
	}

	/**
	 * Returns the path of the file data in the session area.
	 */
	public IPath getFullPath() {
		return getPathInSessionArea();
	}

	/**
	 * ICoverageFile implementation
	 */
	public IPath getSrcFullPath() throws CoreException {
		// depend on CoverageLocator to restore the path
		CoverageLocator locator = SessionManager.getDefault().getLocator((CoverageSession) getSession());
		// The session must be a CoverageSession, or the cast throws.
		return locator.restoreAbsolutePath(getPathInSessionArea());
		
	}
	
	public boolean isReadOnly() {
		try {
			return EFS.getStore(URIUtil.toURI(getPathInSessionArea())).
				fetchInfo().getAttribute(EFS.ATTRIBUTE_READ_ONLY);
		} catch (CoreException e) {
			// log the failure and treat the file as writable
			CoverageCorePlugin.log(e);
			return false;
		}
	}	

	//
	// ICoverageFile
	//		
	public boolean isInSync() throws CoreException {		
		return ((ICoverageFileInfo) getResourceInfo()).isInSync();
	}
	
	/**
	 * Linear scan in the order getFunctions returns. The first function with a matching name wins.
	 * A null name matches nothing and yields null.
	 */
	public ICoverageFunction findFunction(String name) throws CoreException {
		ICoverageFunction[] funcs = getFunctions();
		Iterator iter = Arrays.asList(funcs).iterator();
		while (iter.hasNext())  {
			ICoverageFunction func = (ICoverageFunction)iter.next(); 
			if (func.getName().equals(name))
				return func;
		}
		return null; //not found
	}
	
	public ICoverageFunction[] getFunctions() throws CoreException {
		return ((CoverageFileInfo) getResourceInfo()).getFunctions(this);
	}	
	
	public ICoverageFunction[] getFunctionsFromSourceFile(String sourcePath) throws CoreException {
		return ((CoverageFileInfo) getResourceInfo()).getFunctionsFromSourceFile(this, sourcePath);
	}

	/**
	 * Return the summary for this coverage file.
	 */
	public ICoverageSummary getCoverageSummary(IProgressMonitor monitor) throws CoreException {
		// A null monitor is replaced, so the file info never receives null.
		if (monitor == null) {
			monitor = new NullProgressMonitor();
		}
		
		return ((ICoverageFileInfo)getResourceInfo()).getCoverageSummary(monitor);
	}
	
	@Override
	public boolean summaryAvailable() throws CoreException {
		// Without resource info this reports unavailable instead of calling getResourceInfo.
		if(hasResourceInfo()) {
			return ((ICoverageFileInfo) getResourceInfo()).summaryAvailable();
		} else {
			return false;
		}
	}
}
