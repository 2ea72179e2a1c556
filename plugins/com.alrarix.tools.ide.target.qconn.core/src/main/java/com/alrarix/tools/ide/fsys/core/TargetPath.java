/*
 * Wraps an Eclipse IPath so that target paths containing ':' are treated as plain segment text.
 * Every string passed in goes through replaceBadCharacters, which swaps each colon for a tab, and
 * every string handed back goes through restoreBadCharacters, which swaps it back. Derived paths
 * are built with the matching IPath operation and rewrapped through the protected IPath
 * constructor.
 */
package com.alrarix.tools.ide.fsys.core;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

public class TargetPath implements ITargetPath {
	
	private IPath path;
	
	public TargetPath(String fullPath) {
		path = new Path(replaceBadCharacters(fullPath));
	}
	
	/**
	 * IPath.toString still holds tabs rather than colons, so the second replaceBadCharacters pass
	 * changes nothing.
	 */
	protected TargetPath(IPath path) {
		this(path.toString());
	}

	// Characters that IPath would interpret specially (':' is a device separator)
	// are swapped for placeholders while stored and swapped back on output.
	private static final char[] badChars = {':'};
	/**
	 * Paired with badChars by index, so both arrays must stay the same length; for example "a:b"
	 * is stored as "a\tb", one segment with no device.
	 */
	private static final char[] replaceChars = {'\t'};

	private static String replaceBadCharacters(String str) {
		for (int i = 0; i < badChars.length; i++) {
			str = str.replace(badChars[i], replaceChars[i]);
		}
		return str;
	}
	
	private static String restoreBadCharacters(String str) {
		// IPath returns null for a missing extension or segment, and null is passed on unchanged.
		if (str == null) {
			return str;
		}
		for (int i = 0; i < badChars.length; i++) {
			str = str.replace(replaceChars[i], badChars[i]);
		}
		return str;
	}
	
	public ITargetPath addFileExtension(String extension) {
		return new TargetPath(path.addFileExtension(replaceBadCharacters(extension)));
	}

	public ITargetPath append(String tail) {
		return new TargetPath(path.append(replaceBadCharacters(tail)));
	}

	public String getFileExtension() {
		return restoreBadCharacters(path.getFileExtension());
	}

	public boolean isValidPath(String path) {
		return this.path.isValidPath(replaceBadCharacters(path));
	}

	public boolean isValidSegment(String segment) {
		return path.isValidSegment(replaceBadCharacters(segment));
	} 

	public String lastSegment() {
		return restoreBadCharacters(path.lastSegment());
	}

	public String toPortableString() {
		return restoreBadCharacters(path.toPortableString());
	}

	public String toString() {
		return restoreBadCharacters(path.toString());
	}

	public int segmentCount() {
		return path.segmentCount();
	}

	public String segment(int n) {
		return restoreBadCharacters(path.segment(n));
	}

	public int matchingFirstSegments(ITargetPath anotherPath) {
		// Throws ClassCastException unless anotherPath is a TargetPath; both sides are compared in
		// their tab-replaced stored form.
		return path.matchingFirstSegments(((TargetPath)anotherPath).path);
	}

	public ITargetPath removeFirstSegments(int n) {
		return new TargetPath(path.removeFirstSegments(n));
	}
	
	public ITargetPath removeLastSegments(int n) {
		return new TargetPath(path.removeLastSegments(n));
	}

	public boolean isRoot() {
		return path.isRoot();
	}

	protected Object clone() throws CloneNotSupportedException {
		TargetPath result = (TargetPath) super.clone();
		result.path = (Path) path.clone();
		return result;
	}

	public boolean equals(Object obj) {
		if (!(obj instanceof TargetPath)) return false;
		// Reference identity is checked first; otherwise equality rests on the wrapped paths, the
		// same values that hashCode uses.
		if (super.equals(obj)) return true;
		return path.equals(((TargetPath)obj).path);
	}

	public int hashCode() {
		return 17 * 37 + path.hashCode();
	}

}
