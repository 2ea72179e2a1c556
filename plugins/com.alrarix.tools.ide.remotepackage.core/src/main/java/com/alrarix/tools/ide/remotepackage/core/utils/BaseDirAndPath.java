package com.alrarix.tools.ide.remotepackage.core.utils;

public class BaseDirAndPath {

	/** base dir */
	public String baseDir;
	
	/** relative path to baseDir */
	public String path;
	
	/**
	 * constructor for a base dir and a relative path
	 * @param base dir base
	 * @param p relative path
	 */
	public BaseDirAndPath(String base, String p) {
		baseDir = base;
		path = p;
		if (base!=null) {
		    if (base.endsWith("\\")||base.endsWith("/")) {
		        // Drop only one trailing slash or backslash so toString never doubles the
		        // separator.
		        baseDir = base.substring(0, base.length()-1);
		    }
		}
	}
	
	@Override
	public String toString() {
		// A null base or path prints as "null".
		return baseDir +"/" +path;
	}
}
