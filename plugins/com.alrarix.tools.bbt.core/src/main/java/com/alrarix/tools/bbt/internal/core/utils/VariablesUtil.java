package com.alrarix.tools.bbt.internal.core.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.variables.VariablesPlugin;

public class VariablesUtil {

	/**
	 * Group 1 is the text after "workspace_loc:" up to the first '}'.
	 */
	private static Pattern WORKSPACE_LOC_PATTERN = Pattern.compile("\\$\\{workspace_loc:([^}]*)\\}");

	private VariablesUtil() {

	}

	/**
	 * Simple utility to perform variable resolutions on supplied string.
	 * Undefined variables are reported as errors.
	 * 
	 * @param string
	 * @return The resolved string
	 * @throws CoreException
	 */
	public static String resolveVariables(String string) throws CoreException {
		String result = string;
		try {
			result = VariablesPlugin.getDefault().getStringVariableManager().performStringSubstitution(string, true);
		} catch (CoreException e) {
			// resolve the first ${workspace_loc:...} by hand, then retry on the rest
			Matcher m = WORKSPACE_LOC_PATTERN.matcher(string);
			if (!m.find()) {
				throw e;
			}
			IPath path = new Path(m.group(1));
			// An argument with no segments, such as ${workspace_loc:} or ${workspace_loc:/},
			// resolves to the workspace root location.
			if (path.segmentCount() == 0) {
				result = ResourcesPlugin.getWorkspace().getRoot().getLocation().toOSString();
			} else {
				// The first segment names a project. When the project has no location, the whole
				// path is taken relative to the workspace root.
				IProject proj = ResourcesPlugin.getWorkspace().getRoot().getProject(path.segment(0));
				IPath projLoc = proj.getLocation();
				if (projLoc != null) {
					result = projLoc.append(path.removeFirstSegments(1)).toOSString();
				} else {
					result = ResourcesPlugin.getWorkspace().getRoot().getLocation().append(path).toOSString();
				}
			}
			// Backslashes and dollars are escaped so replaceFirst inserts the path literally, for
			// example C:\ws\p. Each pass removes one occurrence, and the recursion retries the
			// full substitution.
			result = resolveVariables(m.replaceFirst(result.replaceAll("\\\\", "\\\\\\\\").replaceAll("\\$", "\\\\\\$")));
		}
		return result;
	}

	/**
	 * Determine if the path is variable based. Note that it only assumes the
	 * variable is the first segment
	 * 
	 * @param path
	 * @return true if the the path is variable based
	 */
	public static boolean isVariableBased(IPath path) {
		// Only a leading "${" counts; a variable appearing later in the path does not.
		if (path != null && path.toString().startsWith("${")) {
			return true;
		}
		return false;
	}

	/**
	 * Returns null for an empty path. For "${workspace_loc:/p/file}" the segments are
	 * "${workspace_loc:", "p", "file}". The '}' first appears in the last segment, so "file" is
	 * returned. If the '}' closes in an earlier segment, the last segment is returned unchanged.
	 */
	public static String lastSegment(IPath path) {
		String result;
		if (path.isEmpty()) {
			result = null;
		} else {
			result = path.lastSegment();
			if (isVariableBased(path)) {
				int lastIndex = path.segmentCount() - 1;
				int i = 0;
				while (i <= lastIndex && path.segment(i).indexOf('}') < 0) {
					i++;
				}
				if (i == lastIndex) {
					if (result.endsWith("}")) {
						result = result.substring(0, result.length() - 1);
					} else if (result.startsWith("}")) {
						result = result.substring(1);
					}
				}
			}
		}
		return result;
	}
}
