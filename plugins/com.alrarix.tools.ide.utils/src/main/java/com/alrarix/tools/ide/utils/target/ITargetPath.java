package com.alrarix.tools.ide.utils.target;

/**
 * Path on the target. It has the operations of IPath, but ':' is an ordinary character rather
 * than a device separator.
 */
public interface ITargetPath {

	String toPortableString();

	String getDevice();

	ITargetPath setDevice(String device);

	String[] segments();

	String segment(int index);

	int segmentCount();

	String lastSegment();

	String getFileExtension();

	boolean hasTrailingSeparator();

	boolean isAbsolute();

	boolean isEmpty();

	boolean isRoot();

	boolean isPrefixOf(ITargetPath other);

	ITargetPath addTrailingSeparator();

	ITargetPath makeAbsolute();

	ITargetPath makeRelative();

	ITargetPath makeRelativeTo(ITargetPath base);

	ITargetPath removeFirstSegments(int count);

	ITargetPath removeLastSegments(int count);

	ITargetPath removeFileExtension();

	ITargetPath addFileExtension(String extension);

	ITargetPath append(String tail);

	ITargetPath append(ITargetPath tail);
}
