/*
 * Implements the gcc 2.95/3.3 coverage format, where each source file has a .bb and .bbg notes
 * pair and a data file. getCoverageInfo reads the source named in a .bb file and derives the data
 * path in the session area. It copies the notes beside that path and returns a cached LocalDAInfo
 * for it. mergeFiles does the same for each resource of another locator of this format, then
 * merges the source data into the destination.
 */
package com.alrarix.tools.ide.coverage.internal.core.gcc;

import com.alrarix.tools.ide.coverage.core.CoverageCorePlugin;

import java.net.URI;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileInfo;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.filesystem.URIUtil;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;

/**
 * Locator for gcc 2.95/3.3 coverage data: a .bb/.bbg notes pair and a .da data file per source file.
 */
public class CoverageLocator295 extends CoverageLocator {

	public CoverageLocator295(URI rootFolder) throws CoreException {
		super(rootFolder);
	}

	/**
	 * Copies the notes of a .bb file into the session area beside the data file of its source.
	 * 
	 * @return the data file in the session area
	 */
	public LocalDAInfo getCoverageInfo(IPath bbPath, String projectName) throws CoreException {
		IPath srcPath = BBInfo.getSourceFileLocation(EFS.getStore(URIUtil.toURI(bbPath)));
		if (srcPath == null) {
			throw new CoreException(new Status(IStatus.ERROR, CoverageCorePlugin.getUniqueIdentifier(), -1,
					"No source file found in " + bbPath, null)); //$NON-NLS-1$
		}
		// A relative source path is resolved against the .bb file's folder. For example,
		// /b/obj/x.bb naming src/x.c gives /b/obj/src/x.c, and then /b/obj/src/x with the data
		// file extension.
		if (!srcPath.isAbsolute())
			srcPath = bbPath.removeLastSegments(1).append(srcPath);
		IFileStore daFile = correctDestPath(srcPath.removeFileExtension().addFileExtension(DAInfo.FILE_EXT), projectName);
		createContainers(daFile);
		// Notes are copied before the data info is returned, so the data file's folder also holds
		// the .bb and .bbg files.
		copyNotes(bbPath, daFile.getParent());
		return getCoverageInfo(URIUtil.toPath(daFile.toURI()));
	}

	/**
	 * @return the (cached) data file at the given path of the session area
	 */
	public LocalDAInfo getCoverageInfo(IPath daPath) throws CoreException {
		// Entries are keyed by the session-area path, so repeated calls for one path reuse the
		// same LocalDAInfo.
		LocalDAInfo info = (LocalDAInfo) cacheLookup(daPath);
		if (info == null) {
			info = new LocalDAInfo(daPath, EFS.getStore(URIUtil.toURI(daPath)));
			cacheInfo(daPath, info);
		}
		return info;
	}

	/**
	 * @param pathInSessionArea the path of a source file in the session area
	 */
	public BBInfo getBBInfo(IPath pathInSessionArea, String projectName) throws CoreException {
		// The notes, the data file and the source share one base name, for example dir/x.c,
		// dir/x.bb and dir/x with the data extension.
		IPath base = pathInSessionArea.removeFileExtension();
		return new BBInfo(base.addFileExtension(BBInfo.FILE_EXT), restoreAbsolutePath(pathInSessionArea),
				getCoverageInfo(base.addFileExtension(DAInfo.FILE_EXT)));
	}

	private static void copyNotes(IPath bbPath, IFileStore destFolder) throws CoreException {
		IPath[] notes = { bbPath, bbPath.removeFileExtension().addFileExtension(BBGInfo.FILE_EXT) };
		for (int i = 0; i < notes.length; i++) {
			IFileStore dest = destFolder.getChild(notes[i].lastSegment());
			// Existing notes are never overwritten, so the first copy wins across repeated calls
			// and merges.
			if (!dest.fetchInfo().exists())
				EFS.getStore(URIUtil.toURI(notes[i])).copy(dest, EFS.NONE, null);
		}
	}

	protected String checkFile(IFileStore parent, IFileInfo fileInfo) throws CoreException {
		if (BBInfo.isBBFile(new Path(fileInfo.getName()))) {
			IPath location = BBInfo.getSourceFileLocation(parent.getChild(fileInfo.getName()));
			if (location != null)
				return location.lastSegment();
		}
		return null;
	}

	public void mergeFiles(CoverageLocator src, IPath srcRootPath, IPath srcPaths, IPath destRootPath, String projectName, IProgressMonitor monitor) throws CoreException {
		// Only another locator of this format can be merged; any other locator raises an error.
		if (!(src instanceof CoverageLocator295)) {
			throw new CoreException(new Status(IStatus.ERROR, CoverageCorePlugin.getUniqueIdentifier(), -1,
					"Source Coverage Session is not compatible", null)); //$NON-NLS-1$
		}
		CoverageLocator295 srcLocator = (CoverageLocator295) src;
		String[] children = srcLocator.getCoverageResources(srcPaths, 3);
		for (int j = 0; j < children.length; j++) {
			IPath base = srcPaths.append(children[j]).removeFileExtension();
			LocalDAInfo srcInfo = srcLocator.getCoverageInfo(base.addFileExtension(DAInfo.FILE_EXT));
			// The destination keeps the path below the source root. For example, root
			// /s/gcc1/proj, folder /s/gcc1/proj/dir and child x.bb give /dir/x.bb.
			IPath destFilePath = srcPaths.removeFirstSegments(srcRootPath.segmentCount()).append(children[j]).makeAbsolute();
			IFileStore destFile = correctDestPath(destFilePath.removeFileExtension().addFileExtension(DAInfo.FILE_EXT), projectName);
			createContainers(destFile);
			copyNotes(base.addFileExtension(BBInfo.FILE_EXT), destFile.getParent());
			getCoverageInfo(URIUtil.toPath(destFile.toURI())).merge(srcInfo.getFile());
		}
	}
}
