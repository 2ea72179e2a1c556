package com.alrarix.tools.bbt.xml.ui.sdk;

import com.alrarix.tools.bbt.xml.core.model.IPathResolver;

import com.google.common.base.Supplier;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * The helper for SDKs that add nothing of their own: paths relative to the project folder, the
 * basic assets helper and no configurations helper.
 */
public class BasicBlackBerryTabletXMLHelper extends AbstractBlackBerryTabletXMLHelper {

	public IPathResolver getPathResolver(final Supplier<IProject> project) {
		return new IPathResolver() {
			public IPath resolve(String path) {
				IPath result = new Path(path);
				IProject proj = project.get();
				if (!result.isAbsolute() && proj != null && proj.getLocation() != null) {
					result = proj.getLocation().append(result);
				}
				return result;
			}
		};
	}

	public IConfigurationsHelper getConfigurationsHelper(Supplier<IProject> project) {
		return null;
	}

	public IAssetsHelper getAssetsHelper(Supplier<IProject> project) {
		return new BasicAssetsHelper(project, getPathResolver(project));
	}
}
