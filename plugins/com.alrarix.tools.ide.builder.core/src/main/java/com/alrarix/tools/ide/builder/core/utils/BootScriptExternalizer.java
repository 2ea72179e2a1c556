/*
 * Moves each inline boot script of the model's "ifs" images into a project-root file named after
 * the image plus ".bsh", then points the image at that file name and clears its inline flag.
 * ExportXFS looks up bare boot script names under the project location, so the stored name still
 * resolves at export time.
 */
package com.alrarix.tools.ide.builder.core.utils;

import com.alrarix.tools.ide.builder.core.BuilderException;
import com.alrarix.tools.ide.builder.core.IBuilderImage;
import com.alrarix.tools.ide.builder.core.IBuilderModel;
import com.alrarix.tools.ide.builder.internal.core.images.IfsImage;

import java.io.ByteArrayInputStream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;

public class BootScriptExternalizer {
	public static void externalize(IProject project, IBuilderModel model) throws BuilderException {
		IBuilderImage[] images = model.getImages("ifs");
		for (int i=0; i<images.length; i++) {
			if (((IfsImage)images[i]).isBootScriptInline()) {
				String bootscript = ((IfsImage)images[i]).getBootScript();
				IFile bootfile = project.getFile(images[i].getName() + ".bsh");
				try {
					if (bootfile.exists()) {
						// An existing file is removed first, because create fails on a resource
						// that already exists.
						bootfile.delete(true, true, new NullProgressMonitor());
					}
					bootfile.create(new ByteArrayInputStream(bootscript.getBytes()), true, new NullProgressMonitor());
				} catch (CoreException e) {
					// A failure aborts the whole loop. Images handled earlier keep their new
					// settings, and this image stays inline because its fields are changed only
					// after the try block.
					throw new BuilderException("Failed to externalize bootscript: " + e.getMessage());
				}
				((IfsImage)images[i]).setBootScript(bootfile.getName());
				((IfsImage)images[i]).setBootScriptInline(false);
			}
		}
	}
}
