package com.alrarix.tools.ide.qde.debug.core;

import java.io.File;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * A file to put on the target: where it is here, where it goes, whether it is stripped first
 * and whether it is uploaded at all.
 */
public class BinaryInfo {
	private File fLocalFile;
	private IPath fRemotePath;
	private final boolean fStrip;
	private final boolean fUpload;

	/**
	 * A file with no remote path yet, stripped and uploaded.
	 */
	public BinaryInfo(File localFile) {
		this(localFile, Path.EMPTY, true, true);
	}

	public BinaryInfo(File localFile, IPath remotePath, boolean strip, boolean upload) {
		fLocalFile = localFile;
		fRemotePath = remotePath;
		fStrip = strip;
		fUpload = upload;
	}

	public File getLocalFile() {
		return fLocalFile;
	}

	public void setLocalFile(File localFile) {
		fLocalFile = localFile;
	}

	public IPath getRemotePath() {
		return fRemotePath;
	}

	public void setRemotePath(IPath remotePath) {
		fRemotePath = remotePath;
	}

	public boolean needsStripping() {
		return fStrip;
	}

	public boolean needsUpload() {
		return fUpload;
	}
}
