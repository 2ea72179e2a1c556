/*
 * Serves TFTP read requests from the workspace by finding a file whose simple name matches the
 * requested name. It looks only in projects that have the System Builder nature, in the order the
 * workspace root returns them. FileFinder walks a project's resource tree through resource proxies
 * and stops at the first match that exists. When no project yields a file that exists on disk,
 * getInputStream throws FileNotFoundException.
 */
package com.alrarix.tools.ide.systembuilder.internal.ui.views.tftp;

import com.alrarix.tools.ide.systembuilder.core.SystemBuilderNature;
import com.alrarix.tools.ide.systembuilder.internal.ui.UIPlugin;
import com.alrarix.tools.ide.tftp.core.ITftpInputStreamProvider;
import com.alrarix.tools.ide.tftp.core.TftpFileInputStream;
import com.alrarix.tools.ide.tftp.core.TftpInputStream;

import java.io.File;
import java.io.FileNotFoundException;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceProxy;
import org.eclipse.core.resources.IResourceProxyVisitor;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;

public class TFTPStreamProvider implements ITftpInputStreamProvider {

	@Override
	public TftpInputStream getInputStream(String filename) throws FileNotFoundException {
		// The first project with a match wins, so when two System Builder projects hold files of
		// the same name, the earlier project's file is served.
		IProject[] projects = ResourcesPlugin.getWorkspace().getRoot().getProjects();
		for (IProject project : projects) {
			if (SystemBuilderNature.hasNature(project)) {
				IFile image = FileFinder.find(project, filename);

				if (image != null) {
					File file = image.getLocation().toFile();
					// Checks the local file system, not just the workspace resource, before
					// opening the stream.
					if (file.exists()) {
						return new TftpFileInputStream(file);
					}
				}
			}
		}

		throw new FileNotFoundException(filename + " not found");
	}

	/**
	 * One-shot visitor: result holds the first existing matching file, and visit stops descending
	 * once result is set.
	 */
	private static class FileFinder implements IResourceProxyVisitor {

		private String filename;
		private IFile result;

		FileFinder(String filename) {
			this.filename = filename;
		}

		static IFile find(IProject project, String filename) {
			FileFinder finder = new FileFinder(filename);
			try {
				// Uses the default member flags. A CoreException is logged and whatever result was
				// found so far, possibly null, is returned.
				project.accept(finder, IContainer.NONE);
			} catch (CoreException e) {
				UIPlugin.log(UIPlugin.error("Error searching resource for image file for TFTP download.", e)); //$NON-NLS-1$
			}

			return finder.getResult();
		}

		IFile getResult() {
			return result;
		}

		/**
		 * Asks for the real resource only when the type and name match, so resources that do not
		 * match are seen only as proxies. Returning false after a match keeps the walk from going
		 * into further containers.
		 */
		public boolean visit(IResourceProxy proxy) throws CoreException {
			if (result == null) {
				if (proxy.getType() == IResource.FILE && filename.equals(proxy.getName())) {
					IFile file = (IFile) proxy.requestResource();
					if (file.exists()) {
						result = file;
					}
				}
			}

			if (result == null) {
				return true;
			} else {
				return false;
			}
		}

	}

}
