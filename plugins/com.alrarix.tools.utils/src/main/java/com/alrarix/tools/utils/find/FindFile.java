package com.alrarix.tools.utils.find;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Finds the files under a folder, at any depth, whose names a filter accepts. Folders are walked
 * in name order; symbolic links to folders are not followed.
 */
public class FindFile {

	private final FilenameFilter filter;

	public FindFile(FilenameFilter filter) {
		this.filter = filter;
	}

	/**
	 * Returns the matching files under the given folder (the folder itself is not a candidate);
	 * an empty array when the folder does not exist.
	 */
	public File[] search(String directory) {
		List<File> result = new ArrayList<File>();
		if (directory != null) {
			File dir = new File(directory);
			if (dir.isDirectory())
				search(dir, result);
		}
		return result.toArray(new File[result.size()]);
	}

	private void search(File dir, List<File> result) {
		String[] names = dir.list();
		if (names == null)
			return;
		Arrays.sort(names);
		for (String name : names) {
			File file = new File(dir, name);
			if (filter.accept(dir, name))
				result.add(file);
			if (file.isDirectory() && !isLink(file))
				search(file, result);
		}
	}

	private static boolean isLink(File file) {
		return java.nio.file.Files.isSymbolicLink(file.toPath());
	}
}
