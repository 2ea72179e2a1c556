/*
 * Wraps an Eclipse IPath parsed with POSIX rules, so target-side paths use slash separators
 * whatever the host platform is. Queries delegate straight to the wrapped path. Each transforming
 * method wraps the IPath result in a new TargetPath instead of changing this one. Arguments typed
 * as ITargetPath go through the private path helper, which unwraps TargetPath instances and
 * reparses any other implementation from its portable string.
 */
package com.alrarix.tools.ide.utils.target;

import org.eclipse.core.runtime.IPath;

/**
 * A target path kept as a POSIX path, which has no device separator, whatever the host is.
 */
public class TargetPath implements ITargetPath {

	private final IPath path;

	public TargetPath(String fullPath) {
		this(IPath.forPosix(fullPath));
	}

	private TargetPath(IPath path) {
		this.path = path;
	}

	/**
	 * Other implementations are reparsed as POSIX from their portable string, so isPrefixOf,
	 * makeRelativeTo and append can mix implementations.
	 */
	private static IPath path(ITargetPath path) {
		return (path instanceof TargetPath) ? ((TargetPath) path).path : IPath.forPosix(path.toPortableString());
	}

	public String toPortableString() {
		return path.toPortableString();
	}

	public String getDevice() {
		return path.getDevice();
	}

	public ITargetPath setDevice(String device) {
		return new TargetPath(path.setDevice(device));
	}

	public String[] segments() {
		return path.segments();
	}

	public String segment(int index) {
		return path.segment(index);
	}

	public int segmentCount() {
		return path.segmentCount();
	}

	public String lastSegment() {
		return path.lastSegment();
	}

	public String getFileExtension() {
		return path.getFileExtension();
	}

	public boolean hasTrailingSeparator() {
		return path.hasTrailingSeparator();
	}

	public boolean isAbsolute() {
		return path.isAbsolute();
	}

	public boolean isEmpty() {
		return path.isEmpty();
	}

	public boolean isRoot() {
		return path.isRoot();
	}

	public boolean isPrefixOf(ITargetPath other) {
		return path.isPrefixOf(path(other));
	}

	public ITargetPath addTrailingSeparator() {
		return new TargetPath(path.addTrailingSeparator());
	}

	public ITargetPath makeAbsolute() {
		return new TargetPath(path.makeAbsolute());
	}

	public ITargetPath makeRelative() {
		return new TargetPath(path.makeRelative());
	}

	public ITargetPath makeRelativeTo(ITargetPath base) {
		return new TargetPath(path.makeRelativeTo(path(base)));
	}

	public ITargetPath removeFirstSegments(int count) {
		return new TargetPath(path.removeFirstSegments(count));
	}

	public ITargetPath removeLastSegments(int count) {
		return new TargetPath(path.removeLastSegments(count));
	}

	public ITargetPath removeFileExtension() {
		return new TargetPath(path.removeFileExtension());
	}

	public ITargetPath addFileExtension(String extension) {
		return new TargetPath(path.addFileExtension(extension));
	}

	/**
	 * The tail is parsed with POSIX rules too, so "a/b" adds two segments on any host.
	 */
	public ITargetPath append(String tail) {
		return new TargetPath(path.append(IPath.forPosix(tail)));
	}

	public ITargetPath append(ITargetPath tail) {
		return new TargetPath(path.append(path(tail)));
	}

	@Override
	public String toString() {
		return path.toString();
	}

	@Override
	public boolean equals(Object obj) {
		// Only another TargetPath can be equal, even if another ITargetPath has the same text;
		// hashCode comes from the same IPath, so it agrees with equals.
		return (obj instanceof TargetPath) && path.equals(((TargetPath) obj).path);
	}

	@Override
	public int hashCode() {
		return path.hashCode();
	}
}
