/*
 * Finds the source files compiled for coverage in one workspace project by walking it for notes
 * files, reading the source path each notes file records and mapping that path back to a workspace
 * file. getSources runs this walk under the object lock and caches the result, and getChildren and
 * fetchDeferredChildren both go through getSources, so the walk runs at most once per instance.
 * getPreloadSources returns null until then, so a caller can tell whether the walk has happened.
 * The label is built from the project name, an optional program name and an optional platform.
 */
package com.alrarix.tools.ide.coverage.internal.ui.launch;

import com.alrarix.tools.ide.coverage.internal.core.gcc.GcovNoteInfo;
import com.alrarix.tools.ide.coverage.internal.core.gcc.SessionManager;
import com.alrarix.tools.ide.coverage.internal.ui.CoverageUIPlugin;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.model.ICElement;
import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceProxy;
import org.eclipse.core.resources.IResourceProxyVisitor;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.PlatformObject;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.progress.IDeferredWorkbenchAdapter;
import org.eclipse.ui.progress.IElementCollector;

/**
 * A project (or the launched program of the main project) in the coverage source selection. Its
 * children are the source files of the project that were compiled for coverage (those a notes file
 * names), read in the background.
 */
public class BinaryElement extends PlatformObject implements IDeferredWorkbenchAdapter {
	/**
	 * Resolved by name from the workspace root. If no open project has that name, accept throws
	 * and the source list stays empty.
	 */
	private final IProject fProject;
	private final String fPlatform;
	private final String fProgramName;
	private final boolean fIsProject;
	/**
	 * Null until the first getSources call, and never null after it, because findSources always
	 * returns an array.
	 */
	private ICElement[] fSources;

	public BinaryElement(String projectName, String platform, String programName, boolean isProject) {
		fProject = CoverageUIPlugin.getWorkspace().getRoot().getProject(projectName);
		fPlatform = platform;
		fProgramName = programName;
		fIsProject = isProject;
	}

	public BinaryElement(String projectName, String platform, boolean isProject) {
		this(projectName, platform, null, isProject);
	}

	public IProject getProject() {
		return fProject;
	}

	/**
	 * @return the sources, or null while they are not read yet
	 */
	public synchronized Object[] getPreloadSources() {
		// Returns the cached array itself, so callers share it with getSources.
		return fSources;
	}

	public synchronized ICElement[] getSources() {
		// The lock makes concurrent callers, such as the deferred fetch and the UI, wait for one
		// walk instead of each starting their own.
		if (fSources == null)
			fSources = findSources();
		return fSources;
	}

	private ICElement[] findSources() {
		final List<ICElement> sources = new ArrayList<ICElement>();
		try {
			fProject.accept(new IResourceProxyVisitor() {
				public boolean visit(IResourceProxy proxy) throws CoreException {
					// For folders and the project, the return value decides whether to descend.
					// Every folder named SessionManager.GCC_COVERAGE_DIR is skipped, at any depth.
					if (proxy.getType() != IResource.FILE)
						return !proxy.getName().equals(SessionManager.GCC_COVERAGE_DIR);
					if (proxy.getName().endsWith("." + GcovNoteInfo.FILE_EXT)) { //$NON-NLS-1$
						IResource notes = proxy.requestResource();
						IPath source = GcovNoteInfo.getSourceFileLocation(EFS.getStore(notes.getLocationURI()));
						if (source != null) {
							// A relative recorded path is resolved against the folder of the notes
							// file. For example, notes at /w/p/obj/a.gcno recording src/a.c give
							// /w/p/obj/src/a.c.
							if (!source.isAbsolute())
								source = notes.getLocation().removeLastSegments(1).append(source);
							// Locations outside the workspace have no IFile, so those sources are
							// dropped.
							IFile file = fProject.getWorkspace().getRoot().getFileForLocation(source);
							ICElement element = file == null ? null : CoreModel.getDefault().create(file);
							// Several notes files can name the same source. The contains check
							// keeps one entry, in the order it was first found.
							if (element != null && !sources.contains(element))
								sources.add(element);
						}
					}
					// Files have no members, so there is nothing to descend into.
					return false;
				}
			}, IResource.NONE);
		} catch (CoreException e) {
			// After a failure the elements collected so far are returned and cached, so the walk
			// is not retried.
			CoverageUIPlugin.log(e);
		}
		return sources.toArray(new ICElement[sources.size()]);
	}

	public void fetchDeferredChildren(Object object, IElementCollector collector, IProgressMonitor monitor) {
		// A background fetch blocks here while another thread holds the lock in getSources.
		collector.add(getSources(), monitor);
		collector.done();
	}

	public boolean isContainer() {
		return true;
	}

	public ISchedulingRule getRule(Object object) {
		return null;
	}

	public Object[] getChildren(Object o) {
		return getSources();
	}

	public ImageDescriptor getImageDescriptor(Object object) {
		return fIsProject ? PlatformUI.getWorkbench().getSharedImages().getImageDescriptor(IDE.SharedImages.IMG_OBJ_PROJECT)
				: PlatformUI.getWorkbench().getSharedImages().getImageDescriptor(ISharedImages.IMG_OBJ_FILE);
	}

	public String getLabel(Object o) {
		// An empty program name counts as absent. For example, project p, program a.out and
		// platform x86 give "p - a.out [x86]". Project p with no program and no platform gives
		// "p".
		String label = fProgramName != null && fProgramName.length() > 0 ? fProject.getName() + " - " + fProgramName : fProject.getName(); //$NON-NLS-1$
		return fPlatform != null ? label + " [" + fPlatform + "]" : label; //$NON-NLS-1$ //$NON-NLS-2$
	}

	public Object getParent(Object o) {
		return null;
	}
}
