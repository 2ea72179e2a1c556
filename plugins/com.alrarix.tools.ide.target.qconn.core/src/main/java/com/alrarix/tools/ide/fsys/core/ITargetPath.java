/*
 * Declares a segment-based path for target files: segment lookup and comparison, removing or
 * appending segments and extensions to yield another ITargetPath, validity checks and string
 * forms, and Cloneable for copying.
 */
package com.alrarix.tools.ide.fsys.core;

public interface ITargetPath extends Cloneable {
	
	public int segmentCount();
	
	public String segment(int n);
	
	public int matchingFirstSegments(ITargetPath anotherPath);
	
	public ITargetPath removeFirstSegments(int n);
	
	public boolean isRoot();
	
	public String toString();
	
	public boolean isValidPath(String path);
	
	public boolean isValidSegment(String segment);
	
	public ITargetPath append(String tail);

	public String getFileExtension();
	
	public ITargetPath addFileExtension(String extension);
	
	public String toPortableString();

	public String lastSegment();

	public ITargetPath removeLastSegments(int i);

}
