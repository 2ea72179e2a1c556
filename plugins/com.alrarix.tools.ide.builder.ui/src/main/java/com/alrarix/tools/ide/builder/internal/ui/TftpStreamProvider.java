/*
 * Serves TFTP read requests by looking for the named file under the Images folder of each
 * workspace project that has the system builder nature, and returns a stream on the first match.
 * isInside keeps each lookup within that folder, and a FileNotFoundException means no project
 * yielded the file.
 */
package com.alrarix.tools.ide.builder.internal.ui;

import com.alrarix.tools.ide.tftp.core.ITftpInputStreamProvider;
import com.alrarix.tools.ide.tftp.core.TftpFileInputStream;
import com.alrarix.tools.ide.tftp.core.TftpInputStream;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;

public class TftpStreamProvider implements ITftpInputStreamProvider{

	public TftpInputStream getInputStream(String filename) throws FileNotFoundException {
		IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
		IProject[] projects = root.getProjects();
		for (int i = 0; i < projects.length; i++) {
			try {
				// A project whose nature check throws CoreException is skipped by the empty catch
				// below.
				if(!projects[i].hasNature("com.alrarix.tools.ide.builder.ui.QNXSystemBuilderNature")) {
					continue;	
				}
				IFolder folder = projects[i].getFolder("Images");
				if(!folder.exists()) {
					continue;
				}
				IPath images = folder.getLocation();
				File file = new File(images.append(filename).toString());
				// Comparing canonical paths rejects names such as "../x" that resolve outside
				// Images.
				if(!isInside(images.toFile(), file)) {
					continue;
				}
				if(!file.exists()) {
					continue;
				}
				// Projects are searched in getProjects order, so the earliest project holding the
				// file wins.
				return new TftpFileInputStream(file);
			} catch (CoreException e) {}
		}
		throw new FileNotFoundException(filename + " Not Found");
	}

	private static boolean isInside(File base, File file) {
		try {
			String basePath = base.getCanonicalPath();
			String filePath = file.getCanonicalPath();
			// Adding the separator stops a sibling such as "Images2" from matching the base
			// "Images".
			String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
			return filePath.startsWith(prefix);
		} catch (IOException e) {
			// A path that cannot be canonicalized counts as outside.
			return false;
		}
	}
}
