/*
 * Presents one workspace file as a coverage element. Questions about the resource itself
 * (contents, full path, read-only) go straight to the IFile. Coverage questions (functions, sync
 * state, line counts, total) go to the info returned by getResourceInfo, which must be an
 * ICoverageFileInfo or the casts fail.
 */
package com.alrarix.tools.ide.coverage.internal.core.model;

import com.alrarix.tools.ide.coverage.core.model.ICoverageElement;
import com.alrarix.tools.ide.coverage.core.model.ICoverageFile;
import com.alrarix.tools.ide.coverage.core.model.ICoverageFileInfo;
import com.alrarix.tools.ide.coverage.core.model.ICoverageFunction;

import java.io.InputStream;
import java.util.Arrays;
import java.util.Iterator;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;

public class CoverageFile extends CoverageResource implements ICoverageFile {

	public CoverageFile(ICoverageElement parent, IFile file) {
		super(parent, file);
	}
	
	public ICoverageFunction[] getFunctions() throws CoreException {
		return ((ICoverageFileInfo)getResourceInfo()).getFunctions(this);
	}
	
	public InputStream getContents() throws CoreException {
		return ((IFile)getResource()).getContents();
	}
	
	public IPath getFullPath() {
		return ((IFile)getResource()).getFullPath();
	}
	
	public boolean isReadOnly() {
		return ((IFile)getResource()).isReadOnly();
	}
	
	public boolean isInSync() throws CoreException {
		return ((ICoverageFileInfo)getResourceInfo()).isInSync();
	}
	
	/**
	 * Scans a freshly fetched function array and returns the first function whose name equals name
	 * exactly. It returns null when no function matches or the array is empty.
	 */
	public ICoverageFunction findFunction(String name) throws CoreException {
		ICoverageFunction[] funcs = getFunctions();
		for (Iterator iter = Arrays.asList(funcs).iterator(); iter.hasNext();) {
			ICoverageFunction func = (ICoverageFunction) iter.next();
			if (func.getName().equals(name)) return func;
		}
		return null;
	}

	public boolean dataAvailable() throws CoreException{
		return ((ICoverageFileInfo)getResourceInfo()).dataAvailable();
	}
	
	/**
	 * The monitor is passed on as given, with no null substitution here, unlike the folder
	 * versions.
	 */
	public int getSourceLines(IProgressMonitor monitor) throws CoreException {
		return ((ICoverageFileInfo)getResourceInfo()).getSourceLines(monitor);		
	}
	
	public int getSourceLinesExecuted(IProgressMonitor monitor) throws CoreException {
		return ((ICoverageFileInfo)getResourceInfo()).getSourceLinesExecuted(monitor);		
	}
	
	public int getSourceLinesPartial(IProgressMonitor monitor) throws CoreException {
		return ((ICoverageFileInfo)getResourceInfo()).getSourceLinesPartial(monitor);		
	}
	
	public float getCoverageTotal(IProgressMonitor monitor) throws CoreException {
		return ((ICoverageFileInfo)getResourceInfo()).getCoverageTotal(monitor);		
	}	
}
