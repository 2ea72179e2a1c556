package com.alrarix.tools.ide.builder.internal.core.items;

import java.io.File;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * Item for a directory on the host; files below its target path map to files
 * below its build path.
 */
public class HostDirectoryItem extends BaseItem implements Cloneable
{
	public HostDirectoryItem()
	{
	}

	public String  getType() { return "host_directory"; }


	public Object clone()
	{
		return  super.clone();
	}

	/**
	 * With full path "/usr/lib" and build path "/home/x/lib", "/usr/lib/a/b.so" maps to
	 * "/home/x/lib/a/b.so". Returns null outside this item's path or when the file does not exist.
	 */
	public File getFileOnHost(IPath targetLocation)
	{
		// Is file located in this HostDirectory?
		IPath hdTargetPath = new Path(getFullPath());
		if (hdTargetPath.isPrefixOf(targetLocation)) {
			IPath hdHostPath = new Path(getBuildPath());
			hdHostPath = hdHostPath.append(targetLocation.removeFirstSegments(hdTargetPath.segmentCount()));
			File file = hdHostPath.toFile();
			if (file.exists()) {
				return file;
			}
		}
		return null;
	}
}
