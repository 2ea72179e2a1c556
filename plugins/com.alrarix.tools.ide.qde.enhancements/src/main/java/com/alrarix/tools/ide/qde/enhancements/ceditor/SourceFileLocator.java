/*
 * Finds the partner of a C/C++ file. For a header, it looks for a source file in the same project
 * with the same base name. For a source file, it looks for the header it includes under its own
 * base name. getCorrespondingFile checks that the project has a C or C++ nature, asks CDT for the
 * file type, and calls findSource or findHeader while showing an open-ended task on the monitor.
 * findHeader hands the first matching include to findInclude, which tries each scanner include
 * path and then a case-insensitive search of the project. Missing results give null, and
 * CoreException and CModelException during the searches are swallowed.
 */
package com.alrarix.tools.ide.qde.enhancements.ceditor;

import java.io.File;

import org.eclipse.cdt.core.CCorePlugin;
import org.eclipse.cdt.core.filetype.ICFileType;
import org.eclipse.cdt.core.model.CModelException;
import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.model.ICElement;
import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.cdt.core.model.IInclude;
import org.eclipse.cdt.core.model.ITranslationUnit;
import org.eclipse.cdt.core.parser.IScannerInfo;
import org.eclipse.cdt.core.parser.IScannerInfoProvider;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceProxy;
import org.eclipse.core.resources.IResourceProxyVisitor;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;

public class SourceFileLocator {
	

	/**
	 * The monitor must not be null, because done() is called on every path; a file that is neither
	 * header nor source yields null.
	 */
	public static ITranslationUnit getCorrespondingFile(IFile file, final IProgressMonitor monitor) {
		ITranslationUnit unit = null;
		if (file != null) {
			final IProject project = file.getProject();
			if (CoreModel.hasCNature(project) || CoreModel.hasCCNature(project)) {
				ICProject cProject = CoreModel.getDefault().create(project);
				if (cProject != null) {
					ICFileType type = CCorePlugin.getDefault().getFileType(file.getProject(), file.getName());
					if (type.isHeader()) {
						monitor.beginTask("Searching for source file...", IProgressMonitor.UNKNOWN);
						unit = findSource(file);
					} else if (type.isSource()) {
						monitor.beginTask("Searching for header file...", IProgressMonitor.UNKNOWN);
						unit = findHeader(file);
					}
				}
			}
		}
		monitor.done();
		return unit;
	}
	
	/**
	 * Matches on base name only, ignoring folder and extension, so foo.h matches src/foo.c or
	 * lib/foo.cpp, whichever the project walk reaches first.
	 */
	private static ITranslationUnit findSource(IFile file) {
		
		// Removing the extension and taking the last segment turns /p/inc/foo.h into "foo".
		final String basePath = file.getLocation().removeFileExtension().lastSegment();
		// A one-element array lets the anonymous visitor record its result, since it can only
		// reach effectively final locals.
		final IPath[] foundPath = new IPath[1];
		final IProject project = file.getProject();
		try{
			
				project.accept(new IResourceProxyVisitor() {
					public boolean visit(IResourceProxy proxy) throws CoreException {
						// Once a match is recorded, returning false keeps the walk from descending
						// into the remaining containers.
						if (foundPath[0] != null) {
							return false;
						}
						if (proxy.getType() == IResource.FILE) {
							ICFileType type = CCorePlugin.getDefault().getFileType(project, proxy.getName());
							if (type.isSource()) {
								String name = new Path(proxy.getName()).removeFileExtension().lastSegment();
								if (name.equals(basePath)) {
									foundPath[0] = proxy.requestResource().getLocation();
									return false;
									
								}
							}
						}
						return true;
					}
				}, IResource.NONE);
			

		}catch (CoreException e) {
		}
		if (foundPath[0] != null) {
			File foundFile = foundPath[0].toFile();
			// The match must exist on disk and resolve to a translation unit in the C model;
			// otherwise the result is null.
			if (foundFile.exists()) {
				ICElement elem = null;
				try {
					ICProject cProject = CoreModel.getDefault().create(project);
					 elem = cProject.findElement(foundPath[0]);
				} catch (CModelException e1) {
				}
				if (elem instanceof ITranslationUnit) {
					return (ITranslationUnit) elem;
				}
			}

		}
		return null;
	}
	
	/**
	 * Searches the source file's own include directives, not the file system, so a header that is
	 * never included is not found. The first directive whose base name equals the source's wins;
	 * for example, foo.c including "sys/foo.h" picks that directive.
	 */
	private static ITranslationUnit findHeader(IFile file) {
		
		String basePath = file.getLocation().removeFileExtension().lastSegment();
		ICElement cElem = CoreModel.getDefault().create(file);
		
		if (cElem instanceof ITranslationUnit) {
			ITranslationUnit unit = (ITranslationUnit) cElem;
			try {
				IInclude[] includes = unit.getIncludes();
				if (includes != null) {
					for (int i = 0; i < includes.length; i++) {
						IInclude include = includes[i];
						IPath includePath = new Path(include.getIncludeName());
						String baseInclude = includePath.removeFileExtension().lastSegment();
						if (baseInclude.equals(basePath)) {
							return findInclude(include);
						}
					}
				} else {
					return null;
				}
			} catch (CModelException e) {
			}
		}
		return null;
	}
	

	/**
	 * Resolves an include directive in two steps: first it joins each scanner include path with
	 * the include name, then it searches the project for a file with the same last segment,
	 * ignoring case.
	 */
	private static ITranslationUnit  findInclude(ICElement include) throws CModelException {
		IResource res = include.getUnderlyingResource();
		if (res != null) {
			IProject proj = res.getProject();
			// The element name is the directive's text, such as "sys/foo.h", and it is appended
			// whole to each include path.
			String includeName = include.getElementName();
			IScannerInfoProvider provider = CCorePlugin.getDefault().getScannerInfoProvider(proj);
			if (provider != null) {
				IScannerInfo info = provider.getScannerInformation(res);
				// Falls back to the project's scanner information when none is registered for the
				// file itself.
				if (info == null) {
					info = provider.getScannerInformation(proj);
				}
				if (info != null) {
					String[] includePaths = info.getIncludePaths();
					for (int i = 0; i < includePaths.length; i++) {
						// The first path that exists wins, so the order of include paths decides
						// between headers with the same name. The unit is built from the path,
						// which may lie outside the project.
						IPath path = new Path(includePaths[i] + "/" + includeName);
						File file = path.toFile();
						if (file.exists()) {
							ICProject cproject = include.getCProject();
							return CoreModel.getDefault().createTranslationUnitFrom(cproject, path);
						}

					}
				}
				// The fallback compares only the last segment, so "sys/foo.h" matches any foo.h or
				// FOO.H anywhere in the project.
				String name = new Path(includeName).lastSegment();
				final IPath[] foundPath = new IPath[1];
				try{
					
						proj.accept(new IResourceProxyVisitor() {
							public boolean visit(IResourceProxy proxy) throws CoreException {
								if (foundPath[0] != null) {
									return false;
								}
								if (proxy.getType() == IResource.FILE && (proxy.getName().equalsIgnoreCase(name))) {
									foundPath[0] = proxy.requestResource().getLocation();
									return false;
								}
								return true;
								}
						}, IResource.NONE);
					

				}catch (CoreException e) {
				}
				if (foundPath[0] != null) {
					File file = foundPath[0].toFile();
					if (file.exists()) {
						ICProject cproject = include.getCProject();
						ICElement elem = null;
						try {
							elem = cproject.findElement(foundPath[0]);
						} catch (CModelException e1) {
						}
						if (elem instanceof ITranslationUnit) {
							return (ITranslationUnit) elem;
						}
					}

				}

			}
		}
		return null;
	}
	

}
