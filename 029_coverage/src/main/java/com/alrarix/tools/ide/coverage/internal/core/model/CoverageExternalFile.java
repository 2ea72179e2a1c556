/*
 * Wraps one source file outside the workspace, held as a java.io.File. Its name, path, contents
 * and writable state are read straight from that file. Every coverage query is forwarded to an
 * ICoverageFileInfo. That info is looked up in the model manager by session and file, and it is
 * created by the session's factory and stored there the first time it is missing. getProject casts
 * the parent, so the parent must be an ICoverageExternalContainer.
 */
package com.alrarix.tools.ide.coverage.internal.core.model;

import com.alrarix.tools.ide.coverage.core.CoverageCorePlugin;
import com.alrarix.tools.ide.coverage.core.model.ICoverageElement;
import com.alrarix.tools.ide.coverage.core.model.ICoverageExternalContainer;
import com.alrarix.tools.ide.coverage.core.model.ICoverageExternalFile;
import com.alrarix.tools.ide.coverage.core.model.ICoverageFactory;
import com.alrarix.tools.ide.coverage.core.model.ICoverageFileInfo;
import com.alrarix.tools.ide.coverage.core.model.ICoverageFunction;
import com.alrarix.tools.ide.coverage.core.model.ICoverageProject;
import com.alrarix.tools.ide.coverage.core.model.ICoverageSession;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Iterator;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;

public class CoverageExternalFile extends CoverageElement implements	ICoverageExternalFile
{

	private File fFile;
	
	public CoverageExternalFile(ICoverageElement parent, File file) {
		super(parent, file.getName());
		fFile = file;
	}
	public File getFile() {
		return fFile;
	}

	public ICoverageProject getProject() {
		return ( (ICoverageExternalContainer) getParent() ).getProject();
	}

	public String getName() {
		return fFile.getName();
	}

	public IResource getResource() {
		return null;
	}

	public ICoverageSession getSession() {
		return getParent().getSession();
	}

	public Object getAdapter(Class clas) {
		// Lets adapter-based callers get the underlying File; any other class goes to the
		// superclass.
		if (clas == File.class)
			return getFile();
		return super.getAdapter(clas);
	}

	public ICoverageFunction[] getFunctions() throws CoreException {
		return getExternalFileInfo().getFunctions(this);
	}

	public InputStream getContents() throws CoreException {
        try {
            // The caller owns the returned stream and must close it; a missing file becomes a
            // CoreException with ERROR status that keeps the original exception as its cause.
            return new FileInputStream(getFile());
        } catch (FileNotFoundException e) {
            throw new CoreException(new Status(IStatus.ERROR, CoverageCorePlugin.getUniqueIdentifier(), -1, e.getMessage(), e));
        }
	}

	public IPath getFullPath() {
		// Built from File.toString, so a File created with a relative path yields a relative
		// IPath.
		return new Path(fFile.toString());
	}
	
	public boolean isReadOnly() {
		// File.canWrite is also false for a file that does not exist, so such a file reports
		// read-only.
		return !fFile.canWrite();
	}

	public boolean isInSync() throws CoreException {
		return getExternalFileInfo().isInSync();
	}
	
	public ICoverageFunction findFunction(String name) throws CoreException {
      ICoverageFunction[] funcs = getFunctions();
      // Linear scan that returns the first function whose name equals the argument exactly,
      // case-sensitive, or null when none matches.
      Iterator iter = Arrays.asList(funcs).iterator();
      while (iter.hasNext()) {
         ICoverageFunction f = (ICoverageFunction) iter.next();
         if (f.getName().equals(name)) {
            return f;
         }
      }
      return null;
   }

   public boolean dataAvailable() throws CoreException
   {
      return getExternalFileInfo().dataAvailable();
   }
   
   public int getSourceLines(IProgressMonitor monitor) throws CoreException
   {
      return getExternalFileInfo().getSourceLines(monitor);
   }
   
   public int getSourceLinesExecuted(IProgressMonitor monitor) throws CoreException
   {
      return getExternalFileInfo().getSourceLinesExecuted(monitor);
   }
   
   public int getSourceLinesPartial(IProgressMonitor monitor) throws CoreException
   {
	   return getExternalFileInfo().getSourceLinesPartial(monitor);
   }
   
   public float getCoverageTotal(IProgressMonitor monitor) throws CoreException
   {
      return getExternalFileInfo().getCoverageTotal(monitor);
   }

   public ICoverageFileInfo getExternalFileInfo() throws CoreException {
	  ICoverageFileInfo result;
      // The lookup and the possible insert both run while holding the manager singleton's monitor.
      // This way, two callers of this method cannot both find no entry and each create an info for
      // the same session and file.
      synchronized (CoverageModelManager.getDefault()) {
         ICoverageSession session = getSession();
         ICoverageFileInfo fileInfo = (ICoverageFileInfo) CoverageModelManager.getDefault().getInfo(session, fFile);
         if (fileInfo == null) {
            ICoverageFactory factory = CoverageModelManager.getDefault().getInfoFactory(session);
            // The path is made from the same string as getFullPath, so the info and this element
            // describe the same location.
            fileInfo = factory.createFileInfo(getSession(), getProject(), new Path(fFile.toString()));
            CoverageModelManager.getDefault().putInfo(session, fFile, fileInfo);
         }
         result=fileInfo;
      }
      return result;
   }
   
   public ICoverageElement[] getChildren() throws CoreException {
	      // Children are supplied by the shared file info, which is passed this element as their
	      // parent.
	      return getExternalFileInfo().getChildren(this);
	   }
}
