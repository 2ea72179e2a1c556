package com.alrarix.tools.ide.qde.internal.core;

import com.alrarix.tools.ide.core.QNXIdePlugin;
import com.alrarix.tools.ide.utils.compilers.CompInfoException;
import com.alrarix.tools.ide.utils.compilers.CompilerInfoProvider;
import com.alrarix.tools.ide.utils.compilers.ICompilerInfo;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * The path entry container of an SDK compiler: the include paths and macros of one compiler
 * (id, version, language, platform and library), named by the segments of the container path.
 */
public class QDECompilerPathContainer {
	public static final String CONTAINER_ID = "com.alrarix.tools.ide.qde.QDE_COMPILER_CONTAINER"; //$NON-NLS-1$

	/** Stands for an empty library in the path. */
	private static final String NO_LIBRARY = "-"; //$NON-NLS-1$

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
