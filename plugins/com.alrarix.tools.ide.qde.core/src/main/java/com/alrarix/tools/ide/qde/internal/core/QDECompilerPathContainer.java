package com.alrarix.tools.ide.qde.internal.core;

import com.alrarix.tools.ide.core.QNXIdePlugin;
import com.alrarix.tools.ide.utils.compilers.CompInfoException;
import com.alrarix.tools.ide.utils.compilers.CompilerInfoProvider;
import com.alrarix.tools.ide.utils.compilers.ICompilerInfo;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.model.IPathEntry;
import org.eclipse.cdt.core.model.IPathEntryContainer;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * The path entry container of an SDK compiler: the include paths and macros of one compiler
 * (id, version, language, platform and library), named by the segments of the container path.
 * Resolved for a project, it holds an include entry per include folder of that compiler (of the
 * SDK's default compiler when the path is the container id alone).
 */
public class QDECompilerPathContainer implements IPathEntryContainer {
	public static final String CONTAINER_ID = "com.alrarix.tools.ide.qde.QDE_COMPILER_CONTAINER"; //$NON-NLS-1$

	/** Stands for an empty library in the path. */
	private static final String NO_LIBRARY = "-"; //$NON-NLS-1$

	private final IPath path;
	private final IPathEntry[] entries;

	public QDECompilerPathContainer(IProject project, IPath path) throws CompInfoException {
		this.path = path;
		ICompilerInfo info = path.segmentCount() == 1
				? CompilerInfoProvider.getCompInfoProvider(QNXIdePlugin.getQnxHost(project)).getDefaultCompilerInfo()
				: getCompilerInfo(project, path);
		List<IPathEntry> includes = new ArrayList<IPathEntry>();
		if (info != null) {
			for (String include : info.getIncludes()) {
				// a leading $(QNX_TARGET) or $(QNX_HOST) is the project's SDK folder
				IPath folder = new Path(include);
				if ("$(QNX_TARGET)".equals(folder.segment(0))) { //$NON-NLS-1$
					folder = QNXIdePlugin.getQnxTargetPath(project).append(folder.removeFirstSegments(1));
				} else if ("$(QNX_HOST)".equals(folder.segment(0))) { //$NON-NLS-1$
					folder = QNXIdePlugin.getQnxHostPath(project).append(folder.removeFirstSegments(1));
				}
				includes.add(CoreModel.newIncludeEntry(Path.EMPTY, Path.EMPTY, folder));
			}
		}
		entries = includes.toArray(new IPathEntry[includes.size()]);
	}

	public IPathEntry[] getPathEntries() {
		return entries;
	}

	public IPath getPath() {
		return path;
	}

	public static IPath getPathID(ICompilerInfo info) {
		String library = info.getLibrary();
		return new Path(CONTAINER_ID).append(info.getId()).append(info.getVersion()).append(info.getLanguage())
				.append(info.getPlatform()).append(library == null || library.length() == 0 ? NO_LIBRARY : library);
	}

	/**
	 * @return the compiler of the SDK of the project that the container path names, or null
	 */
	public static ICompilerInfo getCompilerInfo(IProject project, IPath path) throws CompInfoException {
		ICompilerInfo[] infos = CompilerInfoProvider.getCompInfoProvider(QNXIdePlugin.getQnxHost(project)).getCompilers();
		for (int i = 0; i < infos.length; ++i) {
			if (getPathID(infos[i]).equals(path)) {
				return infos[i];
			}
		}
		return null;
	}
}
