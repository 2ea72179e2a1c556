/*
 * Represents the project-level node that gathers source files lying outside the workspace, under
 * the fixed name "External Sources". Paths added through addFile are kept in a duplicate-free
 * list, which isEmpty and getExternalFiles read. The child elements come from a separate info
 * object instead. That info object is built on first use by the session's factory for the parent
 * project and is then cached. The coverage figures for the container are computed by asking each
 * child and summing or averaging the answers.
 */
package com.alrarix.tools.ide.coverage.internal.core.model;

import com.alrarix.tools.ide.coverage.core.model.ICoverageData;
import com.alrarix.tools.ide.coverage.core.model.ICoverageElement;
import com.alrarix.tools.ide.coverage.core.model.ICoverageExternalContainer;
import com.alrarix.tools.ide.coverage.core.model.ICoverageExternalContainerInfo;
import com.alrarix.tools.ide.coverage.core.model.ICoverageExternalFile;
import com.alrarix.tools.ide.coverage.core.model.ICoverageFactory;
import com.alrarix.tools.ide.coverage.core.model.ICoverageProject;
import com.alrarix.tools.ide.coverage.core.model.ICoverageSession;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * external container for all "external" source files
 */
public class CoverageExternalContainer extends CoverageElement implements ICoverageExternalContainer {

	/**
	 * Raw list kept in insertion order; getExternalFiles casts each entry to IPath, so only IPath
	 * values may be stored here.
	 */
	private List fExternalFiles = new ArrayList();
	/**
	 * Stays null until getChildren first needs it, then holds the info object for the rest of this
	 * container's life.
	 */
	ICoverageExternalContainerInfo fInfo;
	
	public CoverageExternalContainer(ICoverageElement parent) {
		super(parent, getDefaultName());
	}

	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.coverage.core.model.ICoverageElement#getResource()
	 */
	public IResource getResource() {
		return null;
	}
	
	public File[] getExternalFiles(){
		File[] files = new File[fExternalFiles.size()];
		for(int i=0; i<files.length; i++){
			files[i] =  ((IPath)fExternalFiles.get(i)).toFile();
		}
		return files;
	}
	public void addFile(IPath sourceFile){
		// contains compares with equals, so adding an equal path a second time leaves a single
		// entry.
		if(!fExternalFiles.contains(sourceFile)){
			fExternalFiles.add(sourceFile);	
		}				
	}	
	

	public ICoverageElement[] getChildren() throws CoreException {
		// The children are produced by the info object rather than read from fExternalFiles, so
		// they need not match the paths added through addFile.
		return getExternalContainerInfo().getChildElements(this);
	}

	public void clean() {
	}
	
	public boolean isEmpty() {
		if(fExternalFiles.size()==0)
			return true;
		return false;
	}
	private ICoverageExternalContainerInfo getExternalContainerInfo() {
		if (fInfo == null) {
			ICoverageSession session = getSession();
			ICoverageFactory factory = CoverageModelManager.getDefault().getInfoFactory(session);
			// Casts the parent to ICoverageProject and its resource to IProject, so this container
			// must sit directly under a project node or a ClassCastException follows.
			fInfo = factory.createExternalContainerInfo(session, (IProject)((ICoverageProject)getParent()).getResource());
		}
		return fInfo;
	}
	
	public ICoverageProject getProject() {
		return (ICoverageProject) getParent();
	} 	
	public static String getDefaultName(){
		return "External Sources";
	}
	
	public boolean dataAvailable() throws CoreException {
		ICoverageElement[] externalFiles = getChildren();		
		// Returns false at the first child without data; with no children the loop is skipped and
		// the result is true.
		for ( int  i = 0; i < externalFiles.length; i++ )
		{
			if ( ! ((ICoverageExternalFile)externalFiles[i]).dataAvailable() )
				return false;
		}
		
		return true;
	}
	
	public float getCoverageTotal(IProgressMonitor monitor) throws CoreException
	{
		float coverage = 0;
		ICoverageElement elementFiles[] = getChildren();
		// An empty container reports 1, counted as full coverage, which also avoids dividing by
		// zero below.
		if ( elementFiles.length == 0 )
			return 1;
		
		ICoverageData childCoverage;
		int i;
		for (i = 0; i < elementFiles.length; ++i ) {
			childCoverage = (ICoverageData)elementFiles[i];
			coverage += childCoverage.getCoverageTotal(monitor);
		}
		
		// Unweighted mean over files regardless of their line counts: files at 0.5 and 1.0 give
		// 0.75 even if one is far larger.
		return (float)(coverage / elementFiles.length);
	}

	
	public int getSourceLines(IProgressMonitor monitor) throws CoreException
	{
		int			nLines = 0;
		ICoverageData childCoverage;
		ICoverageElement elementFiles[] = getChildren();
		
		// Plain sum over the children; with no children the result is 0.
		for (int i = 0; i < elementFiles.length; ++i) {
			childCoverage = (ICoverageData)elementFiles[i];
			nLines += childCoverage.getSourceLines(monitor);
		}
		
		return nLines;
	}
	
	public int getSourceLinesExecuted(IProgressMonitor monitor) throws CoreException
	{
		int			nLines = 0;
		ICoverageData sourceFileCoverage;
		ICoverageElement elementFiles[] = getChildren();
		
		for (int i = 0; i < elementFiles.length; ++i) {
			sourceFileCoverage = (ICoverageData)elementFiles[i];
			nLines += sourceFileCoverage.getSourceLinesExecuted(monitor);
		}
		
		return nLines;
	}
	
	public int getSourceLinesPartial(IProgressMonitor monitor) throws CoreException
	{
		int	nLines = 0;
		ICoverageData sourceFileCoverage ;
		ICoverageElement elementFiles[] = getChildren();
		
		for (int i = 0; i < elementFiles.length; ++i) {
			sourceFileCoverage = (ICoverageData) elementFiles[i];
			nLines += sourceFileCoverage.getSourceLinesPartial(monitor);
		}
		
		return nLines;
	}
	
		

}
