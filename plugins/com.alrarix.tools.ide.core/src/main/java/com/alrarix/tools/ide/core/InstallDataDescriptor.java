/*
 * Adapts a possibly null QnxConfig.InstallData to the SDK descriptor API; null data stands for the
 * environment-variable setup, whose host and target paths come from ENV_QNX_HOST and
 * ENV_QNX_TARGET, with root as fallback.
 */
package com.alrarix.tools.ide.core;

import com.alrarix.tools.ide.utils.EnvironmentReader;
import com.alrarix.tools.utils.StringUtil;

import java.util.Arrays;
import java.util.List;
import java.util.StringTokenizer;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

public class InstallDataDescriptor extends AbstractSDKDescriptor {
	private final QnxConfig.InstallData data;
	
	protected InstallDataDescriptor(QnxConfig.InstallData id) {
		data = id;
	}

	@Override
	public String getName() {
		return data == null ? "Use Environment Variables" : data.getName();
	}
	
	@Override
	public String getVersion() {
		String result = data == null ? null : data.getVersion();
		// Keeps only the first whitespace-separated token, so "7.1.0 build 42" yields "7.1.0";
		// "<unknown>" in any letter case and all-whitespace values are returned unchanged.
		if (null != result && !"<unknown>".equalsIgnoreCase(result)) {
			final StringTokenizer tokens = new StringTokenizer(result, " \t\r\n\f");
			if (tokens.hasMoreTokens())
				result = tokens.nextToken();
		}
		return result;
	}

	@Override
	public IPath getHostPath() {
		String result;
		if (data != null) {
			result = data.getHostDir();
		} else {
			// A blank value falls back to the root path "/".
			result = EnvironmentReader.get(ENV_QNX_HOST);
			if (StringUtil.isBlank(result))
				result = "/";
		}
		return new Path(result);
	}

	@Override
	public IPath getTargetPath() {
		String result;
		if (data != null) {
			result = data.getTargetDir();
		} else {
			result = EnvironmentReader.get(ENV_QNX_TARGET);
			if (StringUtil.isBlank(result))
				result = "/";
		}
		return new Path(result);
	}
	
	@Override
	public int hashCode() {
		return data == null ? 0 : data.hashCode();
	}
	
	@Override
	public boolean equals(Object obj) {
		boolean result = false;
		if (obj instanceof InstallDataDescriptor) {
			final InstallDataDescriptor other = (InstallDataDescriptor) obj;
			
			// Two descriptors with null data are equal, consistent with hashCode returning 0 for
			// null.
			result = data == null ? other.data == null : data.equals(other.data);
		}
		return result;
	}

	@Override
	public List<String> getTargetLibPaths(IProject project) {
		// The same relative paths are returned whatever the project.
		return Arrays.asList("lib", "usr/lib");
	}
}
