package com.alrarix.tools.ide.qde.core.internal;

import com.alrarix.tools.ide.qde.core.BuildConfig;
import com.alrarix.tools.ide.qde.core.IMakeInfo;
import com.alrarix.tools.ide.qde.core.IQdeBuildInfo;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;

/**
 * Keeps the build information of the containers asked for; a failed lookup is not kept and is
 * tried again on the next call.
 */
public class QDEBuildInfoProvider {
	private final Map<IContainer, IQdeBuildInfo> buildInfos = new HashMap<IContainer, IQdeBuildInfo>();

	/**
	 * A project starts with its default build configuration; other containers with none.
	 */
	public synchronized IQdeBuildInfo getBuildInfo(IContainer container) {
		BuildConfig config = null;
		if (!buildInfos.containsKey(container) && container instanceof IProject) {
			IMakeInfo makeInfo = container.getAdapter(IMakeInfo.class);
			if (makeInfo != null) {
				config = makeInfo.getDefaultConfig();
			}
		}
		return getBuildInfo(container, config);
	}

	public synchronized IQdeBuildInfo getBuildInfo(IContainer container, BuildConfig defaultConfig) {
		IQdeBuildInfo buildInfo = buildInfos.get(container);
		if (buildInfo == null) {
			try {
				buildInfo = new QdeBuildInfo(container, defaultConfig);
				buildInfos.put(container, buildInfo);
			} catch (CoreException e) {
				return null;
			}
		}
		return buildInfo;
	}

	public synchronized void dispose() {
		buildInfos.clear();
	}
}
