/*
 * Resolves a library file name to a host path by checking a fixed order of folders. It tries the
 * caller's extra paths and search folders first. Next it tries the project's own location and the
 * folders that hold binaries of its accessible referenced C projects. Last it tries the default
 * $QNX_TARGET/$CPU library folders. The constructors expand the symbolic first segments
 * $QNX_TARGET and $WORKSPACE and any $CPU segment, using the project's target path and the given
 * architecture, so find only checks files. find returns null when nothing matches.
 */
package com.alrarix.tools.ide.mat.internal.core.neutrino.mapping;

import com.alrarix.tools.ide.core.QNXIdePlugin;
import com.alrarix.tools.ide.mat.core.collection.ISearchFolder;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.cdt.core.CCorePlugin;
import org.eclipse.cdt.core.model.IBinary;
import org.eclipse.cdt.core.model.IBinaryContainer;
import org.eclipse.cdt.core.model.ICContainer;
import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;

public class LibFinder {

	private final String fArch;
	private IPath[] EMPTY_PATHS = new IPath[0];
	private final IPath qnxTargetPath;
	private final IPath[] fProjectPaths;
	private final IPath[] fDefaultPaths;
	private final IPath[] fExtraPaths;
	private static IPath[] defaultPaths = {
		new Path("$QNX_TARGET/$CPU/lib"), //$NON-NLS-1$
		new Path("$QNX_TARGET/$CPU/usr/lib"), //$NON-NLS-1$
		new Path("$QNX_TARGET/$CPU/usr/lib/dll") //$NON-NLS-1$
	};

	/**
	 * A null or empty project name gives no project paths and an empty target path. Extras are
	 * expanded and placed before the search folders; with no extras, only the search folders are
	 * used.
	 */
	public LibFinder(String projectName, IPath[] extras, ISearchFolder[] searchFolders, String arch) throws CoreException {
		IProject p = null;
		if (projectName != null && projectName.length() > 0)
			p = ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);
		fArch = arch;
		if (p != null)
			qnxTargetPath = QNXIdePlugin.getQnxTargetPath(p);
		else
			qnxTargetPath = Path.EMPTY;
		if (p != null)
			fProjectPaths = getReferencedProjectPaths(p);
		else
			fProjectPaths = EMPTY_PATHS;

		fDefaultPaths = expandSymbolicPaths(defaultPaths);
		if (extras != null && extras.length > 0) {
			ArrayList list = new ArrayList();
			IPath[] paths = expandSymbolicPaths(extras);
			if (paths != null)
				list.addAll(Arrays.asList(paths));
			paths = expandSearchFolders(searchFolders);
			if (paths != null)
				list.addAll(Arrays.asList(paths));
			fExtraPaths = new IPath[list.size()];
			list.toArray(fExtraPaths);
		} else
			fExtraPaths = expandSearchFolders(searchFolders);
	}

	/**
	 * Needs a non-null searchPaths array, since expandSymbolicPaths reads its length.
	 */
	public LibFinder(String projectName, IPath[] searchPaths, String arch) throws CoreException {
		IProject p = ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);
		fArch = arch;
		qnxTargetPath = QNXIdePlugin.getQnxTargetPath(p);
		fProjectPaths = getReferencedProjectPaths(p);
		fDefaultPaths = expandSymbolicPaths(defaultPaths);
		fExtraPaths = expandSymbolicPaths(searchPaths);
	}

	/**
	 * Returns the shared static array, so changing its elements changes the defaults for every
	 * LibFinder built afterwards.
	 */
	public static IPath[] getDefaultSearchPaths() {
		return defaultPaths;
	}

	public IPath find(String filename) {
		for (int i = 0; i < fExtraPaths.length; i++) {
			IPath path = fExtraPaths[i];
			// An extra path whose last segment is the file name is returned as it is, without
			// checking that it exists.
			if (path.lastSegment().equals(filename))
				return path;
			path = fExtraPaths[i].append(filename);
			File file = path.toFile();
			if (file.exists())
				return path;
		}
		for (int i = 0; i < fProjectPaths.length; i++) {
			IPath path = fProjectPaths[i];
			path = path.append(filename);
			File file = path.toFile();
			if (file.exists())
				return path;
			// Retries without the last extension, so /ws/app/libc.so.3 becomes /ws/app/libc.so.
			path = path.removeFileExtension();
			file = path.toFile();
			if (file.exists())
				return path;
		}
		for (int i = 0; i < fDefaultPaths.length; i++) {
			IPath path = fDefaultPaths[i].append(filename);
			File file = path.toFile();
			if (file.exists())
				return path;
		}
		return null;
	}

	private IPath[] getReferencedProjectPaths(IProject project) throws CoreException {
		if (project == null)
			return new IPath[0];

		ArrayList paths = new ArrayList();

		IProject[] referenced = project.getReferencedProjects();
		for (int i = 0; i < referenced.length; i++) {
			// Only accessible referenced projects that have a C model add folders; the project
			// itself is added separately below.
			if (referenced[i].isAccessible()) {
				ICProject cProject = CCorePlugin.getDefault().getCoreModel().create(referenced[i]);
				if (cProject != null) {
					IBinaryContainer ctr = cProject.getBinaryContainer();
					IBinary[] bins = ctr.getBinaries();
					for (int j = 0; j < bins.length; j++) {
						ICContainer parent = (ICContainer) bins[j].getParent();
						// Folders are compared by location, so a folder holding several binaries
						// is added once.
						if (!paths.contains(parent.getResource().getLocation()))
							paths.add(parent.getResource().getLocation());
					}
				}
			}
		}
		// The project location goes first, so with n distinct binary folders the result has n + 1
		// entries.
		IPath[] searchPaths = new IPath[paths.size() + 1];
		searchPaths[0] = project.getLocation();
		System.arraycopy(paths.toArray(new IPath[paths.size()]), 0, searchPaths, 1, paths.size());

		return searchPaths;
	}

	private IPath[] expandSymbolicPaths(IPath[] paths) {
		ArrayList list = new ArrayList(paths.length);
		for (int i = 0; i < paths.length; i++) {
			list.add(expandSymbolicPath(paths[i]));
		}
		return (IPath[]) list.toArray(new IPath[list.size()]);
	}

	/**
	 * Example with target path /opt/qnx/target and arch x86: $QNX_TARGET/$CPU/usr/lib gives the
	 * segments /opt/qnx/target, x86, usr and lib. The first is parsed as a new Path and the rest
	 * are appended, giving /opt/qnx/target/x86/usr/lib. A path with no segments is returned
	 * unchanged.
	 */
	private IPath expandSymbolicPath(IPath path) {
		String[] segments = path.segments();

		if (segments.length > 0) {
			String device = path.getDevice();
			IPath newPath;
			if (segments[0].compareTo("$QNX_TARGET") == 0)
				segments[0] = qnxTargetPath.toOSString();
			else if (segments[0].compareTo("$WORKSPACE") == 0) {
				IPath loc = Platform.getLocation();
				segments[0] = loc.toOSString();
			}
			for (int i = 0; i < segments.length; i++)
				if (segments[i].compareTo("$CPU") == 0)
					segments[i] = fArch;
			// Rebuilding keeps the original device and leading slash, and the first segment is
			// parsed as a path because a substituted value can hold several segments.
			if (device != null && device.length() > 0)
				newPath = new Path(device, '/' + segments[0]);
			else if (path.isAbsolute())
				newPath = new Path('/' + segments[0]);
			else
				newPath = new Path(segments[0]);
			for (int i = 1; i < segments.length; i++)
				newPath = newPath.append(segments[i]);
			path = newPath;
		}
		return path;
	}

	private IPath[] expandSearchFolders(ISearchFolder[] searchFolders) {
		List list = new ArrayList();
		if (searchFolders != null)
			for (int i = 0; i < searchFolders.length; i++)
				if (searchFolders[i].isRecursive()) {
					File file = searchFolders[i].getPathName().toFile();
					addDirectory(file, list);
				} else {

					IPath p = expandSymbolicPath(searchFolders[i].getPathName());
					list.add(p);
				}
		return (IPath[]) list.toArray(new IPath[list.size()]);
	}

	/**
	 * Adds a directory before its subdirectories, depth first; a file or a missing path adds
	 * nothing, and a null listing from listFiles is skipped.
	 */
	private void addDirectory(File file, List list) {
		if (file.isDirectory()) {
			IPath path = new Path(file.getAbsolutePath());
			IPath p = expandSymbolicPath(path);
			list.add(p);
			File[] children = file.listFiles(new FileFilter() {

				public boolean accept(File pathname) {
					return pathname.isDirectory();
				}
			});
			if (children != null)
				for (int i = 0; i < children.length; i++)
					addDirectory(children[i], list);
			return;
		}
	}

}
