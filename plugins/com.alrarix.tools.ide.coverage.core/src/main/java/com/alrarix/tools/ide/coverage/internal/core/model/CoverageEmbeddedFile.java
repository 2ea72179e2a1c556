/*
 * Presents one source file embedded in a coverage data file as a file node of its own. Most
 * queries go to the parent coverage file. Function lists and summaries are narrowed to this node's
 * source path. Contents and read-only state come from the file system at that source path.
 * getCoverageSummary casts the parent to CoverageFile, so the parent must be that class and not
 * just any ICoverageFile.
 */
package com.alrarix.tools.ide.coverage.internal.core.model;

import com.alrarix.tools.ide.coverage.core.CoverageCorePlugin;
import com.alrarix.tools.ide.coverage.core.model.ICoverageElement;
import com.alrarix.tools.ide.coverage.core.model.ICoverageFile;
import com.alrarix.tools.ide.coverage.core.model.ICoverageFunction;
import com.alrarix.tools.ide.coverage.core.model.ICoverageProject;
import com.alrarix.tools.ide.coverage.core.model.ICoverageSummary;
import com.alrarix.tools.ide.coverage.internal.core.gcc.CoverageFileInfo;

import java.io.InputStream;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.URIUtil;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;

/**
 * Represents a source file embedded in a coverage file.
 * 
 */
public class CoverageEmbeddedFile extends CoverageElement implements ICoverageFile {
	private String fSourcePath;
	
	/**
	 * Has no full path of its own, so callers get null.
	 */
	public IPath getFullPath() {
		return null;
	}
		
	/**
	 * @param parent the parent coverage file
	 * @param name the sourcePath relative to the top most directory in the compilation unit 
	 * @param sourcePath the path of the embedded source
	 */
	public CoverageEmbeddedFile (ICoverageFile parent, String name, String sourcePath)  {
		super(parent, name); // use relative path as name so the user is less confused
		fSourcePath = sourcePath;
	}

	public ICoverageFunction findFunction(String name) throws CoreException {
		return ((ICoverageFile)getParent()).findFunction(name);
	}

	@Override
	public ICoverageFunction[] getFunctions() throws CoreException {
		// The parent filters its functions down to those from this node's source path.
		return ((ICoverageFile)getParent()).getFunctionsFromSourceFile(fSourcePath);
	}

	public ICoverageFunction[] getFunctionsFromSourceFile(String sourcePath) throws CoreException {
		// Compares URIs built from both paths rather than the raw strings. A null path or a
		// different source yields an empty array.
		if(sourcePath != null && URIUtil.toURI(sourcePath).equals(URIUtil.toURI(fSourcePath))){
			return getFunctions();
		}
		return new ICoverageFunction[0];
	}
	
	public IPath getSrcFullPath() throws CoreException {
		return new Path (fSourcePath);
	}

	public boolean isInSync() throws CoreException {
		return ((ICoverageFile)getParent()).isInSync();
	}
	
	@Override
	public IPath getPathInSessionArea() {
		return ((ICoverageFile)getParent()).getPathInSessionArea();
	}

	public ICoverageProject getProject() {
		return ((ICoverageFile)getParent()).getProject();
	}
	
	//
	// ICoverageElement
	//
	@Override
	public int getType() {
		return 16;
	}

	@Override
	public ICoverageElement[] getChildren() throws CoreException {
		// Children are the same filtered function list that getFunctions returns.
		return ((ICoverageFile)getParent()).getFunctionsFromSourceFile(fSourcePath);
	}

	//
	// IStorage
	//
	public InputStream getContents() throws CoreException {
		
		// Reads the embedded source itself, not the coverage data. The caller owns the returned
		// stream and must close it.
		return EFS.getStore(URIUtil.toURI(fSourcePath)).openInputStream(EFS.NONE, null);
	}

	public boolean isReadOnly() {
		try {
			return EFS.getStore(URIUtil.toURI(fSourcePath)).fetchInfo().getAttribute(EFS.ATTRIBUTE_READ_ONLY);
		} catch (CoreException e) {
			// log the failure and treat the file as writable
			CoverageCorePlugin.log(e);
			return false;
		}
	}
	
	public ICoverageSummary getCoverageSummary(IProgressMonitor monitor)
			throws CoreException {
		// Substitutes a no-op monitor so the per-source summary code can report progress without
		// null checks.
		if (monitor == null) {
			monitor = new NullProgressMonitor();
		}
		
		CoverageFile parentFile = (CoverageFile)getParent();
		// The parent's resource info computes a summary for this source path alone, not for the
		// whole coverage file.
		CoverageFileInfo info = (CoverageFileInfo)parentFile.getResourceInfo();
		return info.getCoverageSummaryPerSource(fSourcePath, monitor);
	}
	
	@Override
	public boolean summaryAvailable() throws CoreException {
		// Availability is decided for the parent file as a whole, not for this source alone.
		return ((ICoverageFile) getParent()).summaryAvailable();
	}
}
