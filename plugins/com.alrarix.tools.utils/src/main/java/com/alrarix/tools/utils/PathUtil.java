package com.alrarix.tools.utils;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * Workspace path utilities to deal with variable substitution
 * for project location with ${workspace_loc:project}.
 *
 */

public class PathUtil {
	private static final String WORKSPACE_LOC_START = "${workspace_loc:"; //$NON-NLS-1$
	private static final String WORKSPACE_LOC_END = "}"; //$NON-NLS-1$
    
	private PathUtil() {
		// intentionally empty
	}
	
	/**
	 * True if the path is null or contains no components.
	 */
	public static boolean isEmpty(IPath path) {
		if (path == null || path.isEmpty()) {
			return true;
		}
		return false;
	}
	
	/**
	 * True if the path looks like a workspace location (starts with 
	 * "${workspace_loc:"
	 * 
	 * @param path
	 * Any path or null
	 * 
	 * @return
	 * False if path is null
	 */
	public static boolean isWorkspaceLoc(String path) {
		if (path != null && path.startsWith(WORKSPACE_LOC_START)) {
			return true;
		}
		return false;
	}
	
	/**
	 * True if the path looks like a workspace location (starts with 
	 * "${workspace_loc:"
	 * 
	 * @param path
	 * Any path or null
	 * 
	 * @return
	 * False if path is null
	 */
	public static boolean isWorkspaceLoc(IPath path) {
		if (path != null && isWorkspaceLoc(path.toString())) {
			return true;
		}
		return false;
	}
	
	/**
	 * @param path
	 * Any path, cannot be null
	 * 
	 * @return
	 * The same path if path is already a workspace location 
	 * (eg. ${workspace_loc:/projName/somefile.exe}).  
	 * A prefixed path if path is not a workspace location
	 * (eg. ${workspace_loc:/projName/somefile.exe}).
	 */
	public static String workspaceLoc(String path) {
		// The path must not be null: a null gets past isWorkspaceLoc and then fails on
		// path.length().
		String result = path;
		if (!isWorkspaceLoc(path)) {
			StringBuilder buf = new StringBuilder(path.length() + 
					WORKSPACE_LOC_START.length() + 
					WORKSPACE_LOC_END.length());
			buf.append(WORKSPACE_LOC_START).append(path).append(WORKSPACE_LOC_END);
			result = buf.toString();
		}
		return result;
	}
	
	/**
	 * @param path
	 * Any path or null
	 * 
	 * @return
	 * null if path is null.  
	 * The same path if path is already a workspace location.  
	 * A prefixed path if path is not a workspace location.
	 */
	public static IPath workspaceLoc(IPath path) {
		IPath result = path;
		if (path != null) {
			String pathString = path.toString();
			String resultString = workspaceLoc(pathString);
			// A new Path is built only when the prefix was actually added, so a path that is
			// already a workspace location comes back as the same instance.
			if (!resultString.equals(pathString)) {
				result = new Path(resultString);
			}
		}
		return result;
	}

	/**
	 * @param path
	 * Any path or null
	 * 
	 * @return
	 * The workspace relative path with the "${workspace_loc:" prefix and 
	 * the first "}" removed if path is a workspace location, null otherwise.  
	 * <p>
	 * For example ${workspace_loc:/projName/dir/base} becomes /projName/dir/base.
	 */
	public static String workspaceRelativePath(String path) {
		String result = null;
		// The prefix holds no "}", so the first "}" always closes it. A path like
		// "${workspace_loc:/p" with no "}" makes substring throw, because closingBracket is -1.
		// Text after the "}" is kept: "${workspace_loc:/p}/x" gives "/p/x".
		if (isWorkspaceLoc(path)) {
			// Extract the x from ${workspace_loc:x}
			int closingBracket = path.indexOf(WORKSPACE_LOC_END);
			result = 
				path.substring(WORKSPACE_LOC_START.length(), closingBracket) + 
				path.substring(closingBracket + 1);
		}
		return result;
	}

	/**
	 * @param path
	 * Any path, cannot be null
	 * 
	 * @return
	 * The workspace relative path with the "${workspace_loc:" prefix and 
	 * the first "}" removed if path is a workspace location, null otherwise.  
	 * <p>
	 * For example ${workspace_loc:/projName/dir/base} becomes /projName/dir/base.
	 */
	public static IPath workspaceRelativePath(IPath path) {
		String result = workspaceRelativePath(path.toString());
		return result == null ? null : new Path(result);
	}
	
	/**
	 * Appends base (a workspace location or a workspace relative path) with a 
	 * relative path.
	 * <p>
	 * Basically, both a workspace location or a workspace relative path acts like
	 * a project name, so as long as the project name is present and the contents 
	 * of this project looks like a typical project layout (like a file system 
	 * layout with a few differences), then appending path to this base will make sense.
	 * 
	 * @param base
	 * A workspace location (eg, ${workspace_loc:/projName/dir}) or a relative workspace
	 * path (eg. /projName/dir).  
	 * Note that additional "${workspace_loc:" and "}" will be added return value 
	 * only if base is a workspace location.
	 * Cannot be null.
	 *  
	 * @param path
	 * Any path, cannot be null. A leading / is dropped.
	 * Two relative paths appended to each other produces another relative path.
	 */
	public static String append(String base, String path) {
		// Examples: ("/proj/", "/a") gives "/proj/a"; ("/proj", "a") gives "/proj/a";
		// ("${workspace_loc:/proj}", "/a") gives "${workspace_loc:/proj/a}"; ("", "/a") gives
		// "/a", since the leading / is dropped only when base is non-empty.
		StringBuilder result = new StringBuilder(base.length() + path.length() + 1);
		result.append(base);
		int last = result.length() - 1;
		if (last < 0) {
			// best case! look mom, I got nothing, so I can cheat!
			result.append(path);
		}
		else {
			// append a slash ('/') if path/base is not empty.
			
			if (path.startsWith("/")) { //$NON-NLS-1$
				// If path starts with /, we must leave only one /
				// We remove the first / from path
				path = path.substring(1);
			}
			
			if (result.charAt(last) == '/') {
				// NOTE: no need for an extra / because the base string
				// already ends with one.
				result.append(path);
			}
			else if (result.charAt(last) == '}' && base.startsWith(WORKSPACE_LOC_START)) {
				// aha, it could be this pesky ${workspace_loc:/path} annotation...
				if (result.charAt(last - 1) != '/') {
					// Make sure the projName (or whatever component before)
					// is already followed by / so that we don't get fooled later.
					result.insert(last, '/');
					// Update our tag on the last char
					last++;
				}
				// The path goes before the closing "}", so the result remains a workspace
				// location.
				result.insert(last, path);
			}
			else {
				// NOTE: if the length is 1, it could be a path like "/" or "C:" 
				// on Windows.  If it is not "C:" then the caller has to deal with 
				// it and/or exploit this and turn it into a standalone filename.
				result.append('/').append(path);
			}
	    }
		return result.toString();
	}
	
	/**
	 * Appends base (a workspace location or a workspace relative path) with a 
	 * relative path.
	 * <p>
	 * Basically, both a workspace location or a workspace relative path acts like
	 * a project name, so as long as the project name is present and the contents 
	 * of this project looks like a typical project layout (like a file system 
	 * layout with a few differences), then appending path to this base will make sense.
	 * 
	 * @param base
	 * A workspace location (eg, ${workspace_loc:/projName/dir}) or a relative workspace
	 * path (eg. /projName/dir).  
	 * Note that additional "${workspace_loc:" and "}" will be added return value 
	 * only if base is a workspace location.
	 * Cannot be null.
	 *  
	 * @param path
	 * Any path, cannot be null. A leading / is dropped.
	 * Two relative paths appended to each other produces another relative path.
	 */
	public static IPath append(IPath base, IPath path) {
		return new Path(append(base.toString(), path.toString()));
	}

	/**
	 * Obtains the last segment from this path.
	 * 
	 * @param path
	 * Any path or null
	 * 
	 * @return
	 * null if the path is null or empty/blank or whitespace, or is simply a /, 
	 * or is a ${workspace_loc:} without any content.
	 * <p>
	 * Otherwise the component after the last /, or the whole path if it has no /
	 * (without the ${workspace_loc:...} annotation if present).
	 * <p>
	 * Any trailing / or \ on the path is ignored.
	 */
	public static String lastSegment(String path) {
		String result = null;
		if (!StringUtil.isBlank(path)) {
			int last = path.length() - 1;
			// For a workspace location, the closing "}" is skipped so it is not taken as part of
			// the last segment.
			boolean ignoreLastComponent = 
					last >= 0 && 
					path.endsWith(WORKSPACE_LOC_END) && 
					path.startsWith(WORKSPACE_LOC_START);
			if (ignoreLastComponent) {
				last--;
			}
			// Strip any trailing /
			strip:
			while (last >= 0) {
				switch(path.charAt(last)) {
				case '/':
				case '\\':
					last--;
					break;
				default:
					break strip;
				}
			}
			// If the whole thing is made up of /, we stop right now.
			if (last < 0) {
				return result;
			}
			
			// Only '/' splits segments here. A backslash is trimmed only at the end, so "a\\b"
			// comes back whole.
			int lastSep = path.lastIndexOf('/', last);
			int end = last + 1;
			// For "${workspace_loc:proj}" the result is "proj". For "${workspace_loc:}" the
			// substring is empty, which becomes null below.
			if (lastSep < 0) {
				// No / found
				if (path.endsWith(WORKSPACE_LOC_END) && path.startsWith(WORKSPACE_LOC_START)) {
					// A workspace_loc without any '/'
					result = path.substring(path.indexOf(':') + 1, end);
				}
				else if (end >= path.length()) {
					// No trailing separators were stripped, so the whole string is returned as is.
					// "abc\\" takes the next branch instead and gives "abc".
					result = path;
				}
				else {
					// NOTE: trailing separators were stripped
					result = path.substring(0, end); 
				}
			}
			else {
				// / found
				result = path.substring(lastSep + 1, end);
			}
			if (result.isEmpty()) {
				// Whatever it was including ${workspace_loc:} , 
				// there was nothing meaningful there.
				result = null;
			}
		}
		return result;
	}

	/**
	 * Obtains the last segment from this path.
	 * 
	 * @param path
	 * Any path, cannot be null
	 * 
	 * @return
	 * null if the path is empty/blank or whitespace, or is simply a /, 
	 * or is a ${workspace_loc:} without any content.
	 * <p>
	 * Otherwise the component after the last /, or the whole path if it has no /
	 * (without the ${workspace_loc:...} annotation if present).
	 * <p>
	 * Any trailing / or \ on the path is ignored.
	 */
	public static String lastSegment(IPath path) {
		return lastSegment(path.toString());
	}

}
