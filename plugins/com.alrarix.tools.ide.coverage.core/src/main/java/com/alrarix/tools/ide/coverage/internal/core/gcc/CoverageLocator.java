package com.alrarix.tools.ide.coverage.internal.core.gcc;

import com.alrarix.tools.ide.coverage.core.CoverageCorePlugin;
import com.alrarix.tools.ide.coverage.core.model.ICoverageSession;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileInfo;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.filesystem.URIUtil;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;

/**
 * Maps the coverage files of a session to its session area,
 * <code>&lt;main project&gt;/.gcc_coverage_data/&lt;session id&gt;/&lt;project name&gt;/...</code>,
 * where the folders of each covered project are mirrored. Source files outside a project keep their
 * absolute path below the project folder. The compiler generations subclass this for their data files.
 */
public abstract class CoverageLocator {
	private static final String COVERAGE_DIR = SessionManager.GCC_COVERAGE_DIR;

	/** the session root folder */
	protected final IFileStore rootFolder;
	private final IPath rootPath;
	private final HashMap fCache = new HashMap();
	private final HashSet fNotFound = new HashSet();

	protected CoverageLocator(URI rootFolder) throws CoreException {
		this.rootFolder = EFS.getStore(rootFolder);
		this.rootPath = URIUtil.toPath(rootFolder);
	}

	/**
	 * @return the locator for the session's compiler generation
	 */
	static CoverageLocator newInstance(ICoverageSession session) throws CoreException {
		URI root = SessionManager.getDefault().getSessionRoot((CoverageSession) session).toURI();
		String factoryID = session.getFactoryID();
		if (factoryID.endsWith(".295")) //$NON-NLS-1$
			return new CoverageLocator295(root);
		if (factoryID.endsWith(".34")) //$NON-NLS-1$
			return CoverageLocator34.get34Locator(root);
		if (factoryID.endsWith(".47")) //$NON-NLS-1$
			return CoverageLocator47.get47Locator(root);
		throw new CoreException(new Status(IStatus.ERROR, CoverageCorePlugin.getUniqueIdentifier(), -1,
				"Unknown coverage data format " + factoryID, null)); //$NON-NLS-1$
	}

	/**
	 * @return the session this locator serves
	 */
	public ICoverageSession getSession() {
		return SessionManager.getDefault().getSession(rootFolder.toURI());
	}

	public abstract void mergeFiles(CoverageLocator src, IPath srcRootPath, IPath srcPaths, IPath destRootPath, String projectName, IProgressMonitor monitor) throws CoreException;

	/**
	 * @return the name under which a data file of the folder is listed (its source file name), or null
	 *         when the file holds no coverage data
	 */
	protected abstract String checkFile(IFileStore parent, IFileInfo fileInfo) throws CoreException;

	/**
	 * Deletes the whole session area and forgets what was cached.
	 */
	public void deleteAll(IProgressMonitor monitor) throws CoreException {
		rootFolder.delete(EFS.NONE, monitor);
		fCache.clear();
		fNotFound.clear();
	}

	Object cacheLookup(IPath anyPath) {
		return fCache.get(anyPath);
	}

	void cacheInfo(IPath anyPath, Object info) {
		fNotFound.remove(anyPath);
		fCache.put(anyPath, info);
	}

	boolean notFoundCacheLookup(IPath anyPath) {
		return fNotFound.contains(anyPath);
	}

	void cacheNotFound(IPath anyPath) {
		fNotFound.add(anyPath);
	}

	protected void createContainers(IFileStore file) throws CoreException {
		file.getParent().mkdir(EFS.NONE, null);
	}

	protected boolean isSessionAreaPath(IPath path) {
		return rootPath.isPrefixOf(path);
	}

	/**
	 * Maps a file of a project (its absolute location, or its path relative to the project made
	 * absolute) to its place in the session area.
	 */
	protected IFileStore correctDestPath(IPath path, String projectName) {
		IPath projectPath = getProjectPath(projectName);
		IPath relative;
		if (projectPath != null && projectPath.isPrefixOf(path))
			relative = path.removeFirstSegments(projectPath.segmentCount());
		else
			relative = path.setDevice(null).makeRelative();
		return rootFolder.getFileStore(new Path(projectName).append(relative));
	}

	/**
	 * @return the project name of a path in the session area
	 */
	public String getProjectName(IPath pathInSessionArea) {
		return pathInSessionArea.segment(rootPath.segmentCount());
	}

	/**
	 * @return the location of the named workspace project, or null if it has none
	 */
	public IPath getProjectPath(String projectName) {
		return ResourcesPlugin.getWorkspace().getRoot().getProject(projectName).getLocation();
	}

	/**
	 * @return the location of the project a path in the session area belongs to
	 */
	public IPath getProjectPath(IPath pathInSessionArea) {
		return getProjectPath(getProjectName(pathInSessionArea));
	}

	public IPath getProjectPathInSessionArea(IPath projectPath) {
		IContainer container = ResourcesPlugin.getWorkspace().getRoot().getContainerForLocation(projectPath);
		String name = container instanceof IProject ? container.getName() : projectPath.lastSegment();
		return rootPath.append(name);
	}

	public IPath[] getProjectPathsInSessionArea() {
		String[] names = getCoverageResources(rootPath, 1);
		IPath[] paths = new IPath[names.length];
		for (int i = 0; i < names.length; i++)
			paths[i] = rootPath.append(names[i]);
		return paths;
	}

	public IPath[] getProjectPaths() {
		String[] names = getCoverageResources(rootPath, 1);
		List paths = new ArrayList(names.length);
		for (int i = 0; i < names.length; i++) {
			IPath path = getProjectPath(names[i]);
			if (path != null)
				paths.add(path);
		}
		return (IPath[]) paths.toArray(new IPath[paths.size()]);
	}

	/**
	 * Makes the project's folder in the session area.
	 */
	public void addProjectToSession(IPath projectPath) throws CoreException {
		EFS.getStore(URIUtil.toURI(getProjectPathInSessionArea(projectPath))).mkdir(EFS.NONE, null);
	}

	/**
	 * @return the source file a path in the session area stands for
	 */
	public IPath restoreAbsolutePath(IPath pathInSessionArea) {
		IPath relative = pathInSessionArea.removeFirstSegments(rootPath.segmentCount() + 1).setDevice(null);
		IPath projectPath = getProjectPath(pathInSessionArea);
		if (projectPath != null && projectPath.append(relative).toFile().exists())
			return projectPath.append(relative);
		if (relative.makeAbsolute().toFile().exists() || projectPath == null)
			return relative.makeAbsolute();
		return projectPath.append(relative);
	}

	/**
	 * @return 1 for a project folder, 2 for any other folder, 3 for a file
	 */
	public int getResourceType(IPath pathInSessionArea) {
		if (pathInSessionArea.segmentCount() == rootPath.segmentCount() + 1)
			return 1;
		try {
			if (EFS.getStore(URIUtil.toURI(pathInSessionArea)).fetchInfo().isDirectory())
				return 2;
		} catch (CoreException e) {
			CoverageCorePlugin.log(e);
		}
		return 3;
	}

	/**
	 * @param type 1 or 2 for folders, 3 for the files holding coverage data
	 * @return the names of the children of the given type
	 */
	public String[] getCoverageResources(IPath pathInSessionArea, int type) {
		List names = new ArrayList();
		try {
			IFileStore parent = EFS.getStore(URIUtil.toURI(pathInSessionArea));
			IFileInfo[] children = parent.childInfos(EFS.NONE, null);
			for (int i = 0; i < children.length; i++) {
				String name = null;
				if (children[i].isDirectory()) {
					if (type != 3)
						name = children[i].getName();
				} else if (type == 3) {
					name = checkFile(parent, children[i]);
				}
				if (name != null && !names.contains(name))
					names.add(name);
			}
		} catch (CoreException e) {
			CoverageCorePlugin.log(e);
		}
		return (String[]) names.toArray(new String[names.size()]);
	}

	/**
	 * @return the workspace file a path in any session area stands for
	 */
	public static IFile getWorkspaceFile(IPath pathInSessionArea) {
		IPath relative = relativeToProject(pathInSessionArea);
		return relative == null || relative.isEmpty() ? null : getProject(pathInSessionArea).getFile(relative);
	}

	/**
	 * @return the workspace folder (or project) a path in any session area stands for
	 */
	public static IContainer getWorkspaceFolder(IPath pathInSessionArea) {
		IPath relative = relativeToProject(pathInSessionArea);
		if (relative == null)
			return null;
		return relative.isEmpty() ? (IContainer) getProject(pathInSessionArea) : getProject(pathInSessionArea).getFolder(relative);
	}

	private static int coverageDirIndex(IPath path) {
		String[] segments = path.segments();
		for (int i = segments.length - 3; i >= 0; i--)
			if (segments[i].equals(COVERAGE_DIR))
				return i;
		return -1;
	}

	private static IProject getProject(IPath pathInSessionArea) {
		return ResourcesPlugin.getWorkspace().getRoot().getProject(pathInSessionArea.segment(coverageDirIndex(pathInSessionArea) + 2));
	}

	private static IPath relativeToProject(IPath pathInSessionArea) {
		int index = coverageDirIndex(pathInSessionArea);
		return index < 0 ? null : pathInSessionArea.removeFirstSegments(index + 3).setDevice(null);
	}
}
