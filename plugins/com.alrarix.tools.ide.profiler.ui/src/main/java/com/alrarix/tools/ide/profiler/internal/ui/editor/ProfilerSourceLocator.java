package com.alrarix.tools.ide.profiler.internal.ui.editor;

import com.alrarix.tools.ide.profiler.internal.ui.ProfilerUIPlugin;

import java.io.IOException;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;

/**
 * Locates workspace files for the source file names reported by the profiler.
 */
public class ProfilerSourceLocator {

	protected IProject fProject;

	public ProfilerSourceLocator(IProject project) {
		fProject = project;
	}
	
	/**
	 * Returns a file given the file name as reported by the profiler.  
	 * This implementation first attempts to interpret fileName as a workspace
	 * relative path by looking in the active modules project.  If this
	 * fails then the workspace is queried for a file with an absolute file 
	 * system location equivalent to the specified file name.  If still 
	 * unsuccessful the project and its referenced projects are searched
	 * for a file with a matching name.  The lookup is retried with a
	 * device path and, on win32, with a cygpath converted name.
	 * 
	 * @param fileName The name of the file we are searching for.
	 * @return An IFile for which the fileName is a valid location
	 */
	public IFile getSourceElement(String fileName) {

		int pass = 0;
		boolean complete = false;
		do {
			// First, if the path is workspace relative then we may be able to find it
			// easily in the active modules project.
			if (ProfilerUIPlugin.getWorkspace().validateName(fileName, IResource.FILE).isOK()) {
				// A name that validates as a single resource name is resolved in this project.
				// Only an existing file is returned; otherwise the search goes on.
				IFile file = fProject.getFile(fileName);
				if (file.exists()) {
					return file;
				}
			}
	
			// The filename may be a fully qualified file path, so try to massage it.
			String pPath = fProject.getFullPath().toString();
			int i;
			if ((i = fileName.indexOf(pPath + '/')) >= 0) {
				// The text after the project path is taken as project-relative. For example, with
				// project path "/proj", "/ws/proj/src/a.c" becomes "/src/a.c".
				i += pPath.length();
				return fProject.getFile(fileName.substring(i));
			}
	
			// Can't do it that way? Hmm, maybe the workspace can find the correct
			// file for us.
			IFile f = ResourcesPlugin.getWorkspace().getRoot().getFileForLocation(new Path(fileName));
			if (f != null) {
				return f;
			}
			
			// Still not finding anything? Well.. it's possible that a file part
			// name has been specified, so search the project and its referenced projects.
			try {
				
				// Basename
				String baseName = null;
				// The base name keeps its leading '/'. For example, "src/a.c" gives "/a.c".
				if ((i = fileName.lastIndexOf('/')) >= 0) {
					baseName = fileName.substring(i);
				}
				if (baseName == null) {
					baseName = fileName;
				}
				f = findFile(fProject, new Path(fileName));
				if (f != null) {
					return f;
				}
	
				f = findFile(fProject, new Path(baseName));
				if (f != null) {
					return f;
				}
				
				// A CoreException from any lookup abandons the remaining searches in this pass and
				// moves on to the next name rewrite.
				IProject[] projects = fProject.getReferencedProjects();
				for (int j = 0; j < projects.length; ++j) {
					if ((f = findFile(projects[j], new Path(fileName))) != null) {
						return f;
					}
				}
				for (int j = 0; j < projects.length; ++j) {
					if ((f = findFile(projects[j], new Path(baseName))) != null) {
						return f;
					}
				}
			} catch (CoreException x) {}
			
			switch(pass) {
				// Try with full device path.
				case 0:
					IPath path = new Path(fileName);
					// A first segment of one letter is read as a drive. For example, "/c/src/a.c"
					// becomes "c:/src/a.c" before toOSString. If there is no such segment, control
					// falls through to the cygpath pass.
					if (path.segmentCount() > 0 && path.segment(0).length() == 1) {
						path = path.setDevice(path.segment(0) + ':');
						path = path.removeFirstSegments(1);
						path = path.makeAbsolute();
						fileName = path.toOSString();
						pass = 1;
						break;
					}

				// Try with cygpath (only on win32)
				case 1:		
					// Off win32, or when cygpath fails, control falls through to default and the
					// search ends. The loop therefore runs at most three times.
					if(Platform.getOS().equals("win32")) {
						try {
							fileName = CygPath.getPath(fileName.toString()).toOSString();
							pass = 2;
							break;
						} catch (IOException x) {}
					}
					
				default:
					complete = true;
				break;
			}
		} while(complete == false);
		
		return null;

	}
	
	 /**
	  * This is a depth-first search over the whole folder tree, and the first matching file wins.
	  */
	 private IFile findFile(IContainer parent, IPath name) throws CoreException {
 		IResource found = parent.findMember(name);
 		if (found != null && found.getType() == IResource.FILE) {
 			return (IFile)found;
 		}
 		IResource[] children = parent.members();
 		for (int i = 0; i < children.length; ++i) {
 			if (children[i] instanceof IContainer) {
 				IFile file = findFile((IContainer)children[i], name);
 				if (file != null)
 					return file;
 			}
 		}
 		return null;
	}
}
