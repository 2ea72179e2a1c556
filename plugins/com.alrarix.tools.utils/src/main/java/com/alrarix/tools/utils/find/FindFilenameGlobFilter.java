package com.alrarix.tools.utils.find;

import java.io.File;
import java.io.FilenameFilter;
import java.util.regex.Pattern;

/**
 * Accepts the files whose names the given regular expression matches somewhere, e.g.
 * "^procnto.*" or "\\.boot$".
 */
public class FindFilenameGlobFilter implements FilenameFilter {

	private final Pattern pattern;

	public FindFilenameGlobFilter(String expression) {
		this.pattern = Pattern.compile(expression);
	}

	public boolean accept(File dir, String name) {
		return pattern.matcher(name).find();
	}
}
