/*
 * Wraps a path that is either an Eclipse host path (IPath) or a target path (ITargetPath) behind
 * one type, kept as a raw Object beside a strategy object that knows its kind. Each public
 * operation hands the raw path to that strategy, which casts it and calls the matching method, and
 * results are wrapped again through the same strategy, so a derived Path keeps its parent's kind.
 * An operand of the other kind gets a neutral default (null, false, 0 or no segments) rather than
 * an exception. Identity, hashing and equality all go through the cached portable string form.
 */
package com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes;

import com.google.common.base.Objects;
import com.alrarix.tools.ide.utils.target.ITargetPath;
import com.alrarix.tools.ide.utils.target.TargetPath;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Platform;

public final class Path {
	
	/**
	 * Strategy that reads and changes a raw path of one kind; every method checks the Object's
	 * type first, so a null or wrong-kind path yields the default rather than a
	 * ClassCastException.
	 */
	private interface IPathAccess {
		/**
		 * Shared stateless singletons; the constructors pick one of them, so two Path objects of
		 * the same kind share the same strategy instance.
		 */
		public static final IPathAccess HOST = new HostPathAccess();
		public static final IPathAccess TARGET = new TargetPathAccess();
		
		boolean isHostPath();
		boolean isTargetPath();
		Path make(final Object path);
		String toPortableString(final Object path);
		
		String getDevice(final Object path);
		String[] segments(final Object path);
		String segment(final Object path, final int index);
		String getFileExtension(final Object path);
		
		boolean hasTrailingSeparator(final Object path);
		boolean isAbsolute(final Object path);
		boolean isEmpty(final Object path);
		boolean isRoot(final Object path);
		boolean isPrefixOf(final Object path, final Object other);
		
		int segmentCount(final Object path);
		
		Object setDevice(final Object path, final String device);
		Object addTrailingSeparator(final Object path);
		Object makeAbsolute(final Object path);
		Object makeRelative(final Object path);
		Object removeLastSegments(final Object path, final int length);
		Object removeFirstSegments(final Object path, final int length);
		Object removeFileExtension(final Object path);
		Object addFileExtension(final Object path, final String extension);
		Object append(final Object path, final Object other);
		Object append(final Object path, final String other);
		Object makeRelativeTo(final Object path, final Object other);
		
		File toFile(final Object path);
		IPath toHostPath(final Object path);
		ITargetPath toTargetPath(final Object path);
	}
	
	/**
	 * Delegates to the Eclipse IPath API; this kind has no target form, so toTargetPath gives
	 * null.
	 */
	private static class HostPathAccess implements IPathAccess {
		@Override
		public boolean isHostPath() {
			return true;
		}
		@Override
		public boolean isTargetPath() {
			return false;
		}
		
		@Override
		public Path make(final Object path) {
			return (path instanceof IPath)
					? newHostPath((IPath) path)
					: null;
		}
		@Override
		public String toPortableString(final Object path) {
			return (path instanceof IPath)
					? ((IPath) path).toPortableString()
					: null;
		}
		@Override
		public String getDevice(final Object path) {
			return (path instanceof IPath)
					? ((IPath) path).getDevice()
					: null;
		}
		@Override
		public String[] segments(final Object path) {
			return (path instanceof IPath)
					? ((IPath) path).segments()
					: NO_SEGMENTS;
		}
		@Override
		public String segment(final Object path, final int index) {
			return (path instanceof IPath)
					? ((IPath) path).segment(index)
					: null;
		}
		@Override
		public String getFileExtension(final Object path) {
			return (path instanceof IPath)
					? ((IPath) path).getFileExtension()
					: null;
		}
		@Override
		public boolean hasTrailingSeparator(final Object path) {
			return (path instanceof IPath)
					? ((IPath) path).hasTrailingSeparator()
					: false;
		}
		@Override
		public boolean isAbsolute(final Object path) {
			return (path instanceof IPath)
					? ((IPath) path).isAbsolute()
					: false;
		}
		@Override
		public boolean isEmpty(final Object path) {
			return (path instanceof IPath)
					? ((IPath) path).isEmpty()
					: true;
		}
		@Override
		public boolean isRoot(final Object path) {
			return (path instanceof IPath)
					? ((IPath) path).isRoot()
					: false;
		}
		@Override
		public boolean isPrefixOf(final Object path, final Object other) {
			return (path instanceof IPath) && (other instanceof IPath)
					? ((IPath) path).isPrefixOf((IPath) other)
					: false;
		}
		@Override
		public int segmentCount(final Object path) {
			return (path instanceof IPath)
					? ((IPath) path).segmentCount()
					: 0;
		}
		@Override
		public Object setDevice(final Object path, final String device) {
			return (path instanceof IPath)
					? ((IPath) path).setDevice(device)
					: null;
		}
		@Override
		public Object addTrailingSeparator(final Object path) {
			return (path instanceof IPath)
					? ((IPath) path).addTrailingSeparator()
					: null;
		}
		@Override
		public Object makeAbsolute(final Object path) {
			return (path instanceof IPath)
					? ((IPath) path).makeAbsolute()
					: null;
		}
		@Override
		public Object makeRelative(final Object path) {
			return (path instanceof IPath)
					? ((IPath) path).makeRelative()
					: null;
		}
		@Override
		public Object removeLastSegments(final Object path, final int length) {
			return (path instanceof IPath)
					? ((IPath) path).removeLastSegments(length)
					: null;
		}
		@Override
		public Object removeFirstSegments(final Object path, final int length) {
			return (path instanceof IPath)
					? ((IPath) path).removeFirstSegments(length)
					: null;
		}
		@Override
		public Object removeFileExtension(final Object path) {
			return (path instanceof IPath)
					? ((IPath) path).removeFileExtension()
					: null;
		}
		@Override
		public Object addFileExtension(final Object path, final String extension) {
			return (path instanceof IPath)
					? ((IPath) path).addFileExtension(extension)
					: null;
		}
		@Override
		public Object append(final Object path, final Object other) {
			return (path instanceof IPath) && (other instanceof IPath)
					? ((IPath) path).append((IPath) other)
					: null;
		}
		@Override
		public Object append(final Object path, final String other) {
			return (path instanceof IPath)
					? ((IPath) path).append(other)
					: null;
		}
		@Override
		public Object makeRelativeTo(final Object path, final Object other) {
			return (path instanceof IPath) && (other instanceof IPath)
					? ((IPath) path).makeRelativeTo((IPath) other)
					: null;
		}

		@Override
		public File toFile(final Object path) {
			return (path instanceof IPath)
					? ((IPath) path).toFile()
					: null;
		}
		@Override
		public IPath toHostPath(final Object path) {
			return (path instanceof IPath)
					? ((IPath) path)
					: null;
		}
		@Override
		public ITargetPath toTargetPath(final Object path) {
			return null;
		}
	}
	
	/**
	 * Mirror of the host strategy for ITargetPath; a target path has no local file or host form,
	 * so toFile and toHostPath give null.
	 */
	private static class TargetPathAccess implements IPathAccess {
		@Override
		public boolean isHostPath() {
			return false;
		}
		@Override
		public boolean isTargetPath() {
			return true;
		}

		@Override
		public Path make(final Object path) {
			return (path instanceof ITargetPath)
					? newTargetPath((ITargetPath) path)
					: null;
		}
		@Override
		public String toPortableString(final Object path) {
			return (path instanceof ITargetPath)
					? ((ITargetPath) path).toPortableString()
					: null;
		}

		@Override
		public String getDevice(final Object path) {
			return (path instanceof ITargetPath)
					? ((ITargetPath) path).getDevice()
					: null;
		}
		@Override
		public String[] segments(final Object path) {
			return (path instanceof ITargetPath)
					? ((ITargetPath) path).segments()
					: NO_SEGMENTS;
		}
		@Override
		public String segment(final Object path, final int index) {
			return (path instanceof ITargetPath)
					? ((ITargetPath) path).segment(index)
					: null;
		}
		@Override
		public String getFileExtension(final Object path) {
			return (path instanceof ITargetPath)
					? ((ITargetPath) path).getFileExtension()
					: null;
		}
		
		@Override
		public boolean hasTrailingSeparator(final Object path) {
			return (path instanceof ITargetPath)
					? ((ITargetPath) path).hasTrailingSeparator()
					: false;
		}
		@Override
		public boolean isAbsolute(final Object path) {
			return (path instanceof ITargetPath)
					? ((ITargetPath) path).isAbsolute()
					: false;
		}
		@Override
		public boolean isEmpty(final Object path) {
			return (path instanceof ITargetPath)
					? ((ITargetPath) path).isEmpty()
					: true;
		}
		@Override
		public boolean isRoot(final Object path) {
			return (path instanceof ITargetPath)
					? ((ITargetPath) path).isRoot()
					: false;
		}
		@Override
		public boolean isPrefixOf(final Object path, final Object other) {
			return (path instanceof ITargetPath) && (other instanceof ITargetPath)
					? ((ITargetPath) path).isPrefixOf((ITargetPath) other)
					: false;
		}

		@Override
		public int segmentCount(final Object path) {
			return (path instanceof ITargetPath)
					? ((ITargetPath) path).segmentCount()
					: 0;
		}

		@Override
		public Object setDevice(final Object path, final String device) {
			return (path instanceof ITargetPath)
					? ((ITargetPath) path).setDevice(device)
					: null;
		}
		@Override
		public Object addTrailingSeparator(final Object path) {
			return (path instanceof ITargetPath)
					? ((ITargetPath) path).addTrailingSeparator()
					: null;
		}
		@Override
		public Object makeAbsolute(final Object path) {
			return (path instanceof ITargetPath)
					? ((ITargetPath) path).makeAbsolute()
					: null;
		}
		@Override
		public Object makeRelative(final Object path) {
			return (path instanceof ITargetPath)
					? ((ITargetPath) path).makeRelative()
					: null;
		}
		@Override
		public Object removeLastSegments(final Object path, final int length) {
			return (path instanceof ITargetPath)
					? ((ITargetPath) path).removeLastSegments(length)
					: null;
		}
		@Override
		public Object removeFirstSegments(final Object path, final int length) {
			return (path instanceof ITargetPath)
					? ((ITargetPath) path).removeFirstSegments(length)
					: null;
		}
		@Override
		public Object removeFileExtension(final Object path) {
			return (path instanceof ITargetPath)
					? ((ITargetPath) path).removeFileExtension()
					: null;
		}
		@Override
		public Object addFileExtension(final Object path, final String extension) {
			return (path instanceof ITargetPath)
					? ((ITargetPath) path).addFileExtension(extension)
					: null;
		}
		@Override
		public Object append(final Object path, final Object other) {
			return (path instanceof ITargetPath) && (other instanceof ITargetPath)
					? ((ITargetPath) path).append((ITargetPath) other)
					: null;
		}
		@Override
		public Object append(final Object path, final String other) {
			return (path instanceof ITargetPath)
					? ((ITargetPath) path).append(other)
					: null;
		}
		@Override
		public Object makeRelativeTo(final Object path, final Object other) {
			return (path instanceof ITargetPath) && (other instanceof ITargetPath)
					? ((ITargetPath) path).makeRelativeTo((ITargetPath) other)
					: null;
		}
		@Override
		public File toFile(final Object path) {
			return null;
		}
		@Override
		public IPath toHostPath(final Object path) {
			return null;
		}
		@Override
		public ITargetPath toTargetPath(final Object path) {
			return (path instanceof ITargetPath)
					? ((ITargetPath) path)
					: null;
		}
	}
	
	/**
	 * Used to build and test path text for both kinds, whatever the host platform's own separator
	 * is.
	 */
	public static final String SEPARATOR = "/"; //$NON-NLS-1$
	/**
	 * EMPTY and the other constants below are target paths, because they are built with host set
	 * to false.
	 */
	public final static Path EMPTY = new Path();
	public final static Path DOT = new Path(".", false); //$NON-NLS-1$
	public final static Path DOTDOT = new Path("..", false); //$NON-NLS-1$
	public static final Path PROC_BOOT = new Path("/proc/boot", false); //$NON-NLS-1$
	public static final Path TARGET_ROOT = new Path("/", false); //$NON-NLS-1$
	private static final String [] NO_SEGMENTS = new String [0];
	
	/**
	 * Holds an IPath when pathAccess is HOST and an ITargetPath when it is TARGET; the two fields
	 * are set together in every constructor and never change.
	 */
	private final Object path;
	private final IPathAccess pathAccess;
	
	/**
	 * Filled on the first toString call and reused afterwards; hashCode and equals both read it.
	 */
	private String cachedToString;
	/**
	 * Filled lazily by toFile, or set at construction from a File so that toFile returns the
	 * caller's own File object.
	 */
	private java.io.File cachedToFile;
	
	public Path() {
		this("", false);
	}
	
	/**
	 * Leading and trailing whitespace is dropped before parsing; a null string throws
	 * NullPointerException from trim.
	 */
	public Path( final String path, final boolean host ) {
		final String p = path.trim();
		pathAccess = host ? IPathAccess.HOST : IPathAccess.TARGET;
		this.path  = path(p, host);
	}
	
	private static Object path(final String path, final boolean host) {
		return host
			? hostPath(path)
			: targetPath(path);
	}
	
	private static IPath hostPath(final String path) {
		return new org.eclipse.core.runtime.Path(path);
	}
	
	private static ITargetPath targetPath(final String path) {
		return new TargetPath(path);
	}
	
	/**
	 * Joins base text and a suffix, adding a separator only when the base lacks a trailing one:
	 * base "/a/b/" or "/a/b" with "c" both give "/a/b/c", and an empty base gives just "c". The
	 * result has the same kind as the base.
	 */
	public Path(final Path base, final String append) {
		this((base.isEmpty())
			? append
			: (base.isDirectory())
				? base.toString() + append
				: base.toString() + SEPARATOR + append,
			base.isHostPath());
	}
	
	/**
	 * Builds the text from trimmed segments and then applies the device, the trailing separator
	 * and the absolute flag, in that order, on the raw path.
	 */
	public Path(final String device, final List<String> segments, final boolean absolute, final boolean host) {
		pathAccess = host ? IPathAccess.HOST : IPathAccess.TARGET;
		final StringBuilder buf = new StringBuilder();
		// an empty last segment marks the path as a directory
		boolean isDir = false;
		// Only the final segment decides isDir: ["usr", "lib", ""] builds "usr/lib/" and sets
		// isDir, while an empty segment in the middle only leaves its separator behind.
		for (String next : segments)
		{
			if (buf.length() > 0) buf.append(SEPARATOR);
			next = next.trim();
			isDir = next.length() == 0;
			if (!isDir) buf.append(next);
		}
		
		Object p = pathAccess.setDevice(path(buf.toString(), host), device);
		if (isDir) p = pathAccess.addTrailingSeparator(p);
		if (absolute) p = pathAccess.makeAbsolute(p);
		path = p;
	}
	
	@SuppressWarnings("boxing")
	public Path(final File path) {
		this(path.isDirectory()
				? ensureDirectory(path.toString())
				: path.toString(),
			true);
		cachedToFile = path;
	}
	
	/**
	 * Wraps the given object without copying it; the String-based factories below also come here.
	 */
	public Path(final IPath path) {
		pathAccess = IPathAccess.HOST;
		this.path  = path;
	}
	
	public Path(final ITargetPath path) {
		pathAccess = IPathAccess.TARGET;
		this.path  = path;
	}
	
	private static String ensureDirectory(final String path) {
		return (path.endsWith(SEPARATOR)) ? path : (path + SEPARATOR);
	}

	/**
	 * @return The current working directory as a host path, or the instance
	 * location if the working directory cannot be resolved
	 */
	public static Path getCurrentDirectory() {
		// getCanonicalPath resolves "." against the process working directory, and an IOException
		// there falls back to the file part of the workspace instance location URL.
		try {
			return new Path(new File(".").getCanonicalPath(), true);
		} catch(IOException e) {
			return new Path(Platform.getInstanceLocation().getURL().getFile(), true);
		}
	}

	/**
	 * Unlike the String constructor, this does not trim the text before parsing it.
	 */
	public static Path newHostPath(final String path) {
		return new Path(hostPath(path));
	}
	
	public static Path newHostPath(final IPath path) {
		return new Path(path);
	}
	
	public static Path newTargetPath(final String path) {
		return new Path(targetPath(path));
	}
	
	public static Path newTargetPath(final ITargetPath path) {
		return new Path(path);
	}
	
	/**
	 * A purely textual test on the last characters: "a/" is a directory, "a" is not, and an empty
	 * sequence is not.
	 */
	public static boolean isDirectory(final CharSequence path) {
		final int sepLen = SEPARATOR.length();
		final int len = path.length();
		return
			(len >= sepLen) &&
			SEPARATOR.contentEquals(path.subSequence(len-sepLen, len));
	}
	
	public static String asDirectory(final String path) {
		return isDirectory(path) ? path : (path + SEPARATOR);
	}
	
	/**
	 * Changes the given builder in place and returns that same builder, so chained calls see the
	 * appended separator.
	 */
	public static StringBuilder asDirectory(final StringBuilder path) {
		if (!isDirectory(path)) path.append(SEPARATOR);
		return path;
	}
	
	public boolean isHostPath() {
		return pathAccess.isHostPath();
	}
	
	public boolean isTargetPath() {
		return pathAccess.isTargetPath();
	}
	
	public Path asHostPath() {
		// Conversion goes through the portable string, so the new path is whatever the other
		// kind's parser makes of that text; a path already of the requested kind comes back
		// unchanged.
		return (isHostPath()) ? this : newHostPath(toString());
	}
	
	public Path asTargetPath() {
		return (isTargetPath()) ? this : newTargetPath(toString());
	}
	
	@Override
	public String toString() {
		// Null when the raw path does not match the strategy's kind, since the strategy then
		// returns null.
		if (cachedToString == null) cachedToString = pathAccess.toPortableString(path);
		return cachedToString;
	}
	
	/**
	 * see IPath#getDevice()
	 */
	public String device() {
		return pathAccess.getDevice(path);
	}
	
	/**
	 * see IPath#segments()
	 */
	public String [] segments() {
		return pathAccess.segments(path);
	}
	
	/**
	 * see IPath#segment(int)
	 */
	public String segment(final int index) {
		return pathAccess.segment(path, index);
	}
	
	/**
	 * see IPath#hasTrailingSeparator()
	 */
	public boolean isDirectory() {
		return pathAccess.hasTrailingSeparator(path);
	}
	
	/**
	 * see IPath#isAbsolute()
	 */
	public boolean isAbsolute() {
		// An empty path is neither absolute nor relative: both this and isRelative exclude it.
		return pathAccess.isAbsolute(path) && !isEmpty();
	}
	
	/**
	 * see IPath#isAbsolute()
	 */
	public boolean isRelative() {
		return !pathAccess.isAbsolute(path) && !isEmpty();
	}
	
	/**
	 * see IPath#isEmpty()
	 */
	public boolean isEmpty() {
		return pathAccess.isEmpty(path);
	}
	
	/**
	 * see IPath#isRoot()
	 */
	public boolean isRoot() {
		return pathAccess.isRoot(path);
	}
	
	/**
	 * see IPath#segmentCount()
	 */
	public int segmentCount() {
		return pathAccess.segmentCount(path);
	}
	
	/**
	 * @returns the first segment of the path or null if EMPTY
	 */
	public String firstSegment() {
		// A root path is given the empty string here rather than looking up a segment by index.
		return isEmpty() ? null : isRoot() ? "" : segment(0);
	}

	/**
	 * @returns the last segment of the path or null if EMPTY
	 */
	public String lastSegment() {
		// Same rules as firstSegment; for a single-segment path both return that one segment.
		return isEmpty() ? null : isRoot() ? "" : segment(segmentCount() - 1);
	}

	public Path parent() {
		// An empty path has no parent (null), and a root's parent is the shared EMPTY constant,
		// which is a target path even when this path is a host path.
		return (isEmpty())
				? null
				: (!isRoot())
					? descendent(-1)
					: EMPTY;
	}
	
	/**
	 * @param descendentGeneration relative parent descendent;
	 * 	negative for successive parents; positive for successive children
	 * @return parent or child path
	 */
	public Path descendent(final int descendentGeneration) {
		// Zero returns this, and a distance greater than segmentCount returns null. Negative
		// values remove that many trailing segments and mark the result as a directory, so
		// "/a/b/c" with -2 becomes "/a/". A relative "a" with -1 becomes empty, and an empty
		// non-root result is returned without a trailing separator. Positive values drop leading
		// segments instead.
		if (descendentGeneration == 0) return this;
		if (Math.abs(descendentGeneration) > segmentCount()) return null;
		if (descendentGeneration < 0) {
			final Path result = pathAccess.make(
					pathAccess.removeLastSegments(path, -descendentGeneration)
					);
			return (result.isRoot() || !result.isEmpty())
					? result.makeDirectory()
					: result;
		}
		return pathAccess.make(
				pathAccess.removeFirstSegments(path, descendentGeneration)
				);
	}
	
	public Path removeExtension() {
		// A path with no extension is returned as is instead of rebuilding it.
		return (extension() == null)
				? this
				: pathAccess.make(pathAccess.removeFileExtension(path));
	}

	public Path append(final Path append) {
		// Needs both paths to be of the same kind; otherwise the strategy gives null and so does
		// this method.
		return pathAccess.make(pathAccess.append(path, append.path));
	}

	public Path append(final String append) {
		return pathAccess.make(pathAccess.append(path, append));
	}
	
	public Path addExtension(final String extension) {
		// Objects.equal is null-safe, so adding null to a path without an extension, or the
		// extension it already has, returns this.
		return Objects.equal(extension(), extension)
				? this
				: pathAccess.make(pathAccess.addFileExtension(path, extension));
	}

	/**
	 * see IPath#getFileExtension()
	 */
	public String extension() {
		return pathAccess.getFileExtension(path);
	}

	/**
	 * see IPath#isPrefixOf(IPath)
	 */
	public boolean isPrefixOf(final Path path) {
		return pathAccess.isPrefixOf(this.path, path.path);
	}

	public Path resolve(final Path relative) {
		// An absolute relative path wins outright, and an empty base leaves the argument
		// unchanged.
		if (relative.isAbsolute()) return relative;
		if (this.isEmpty()) return relative;
		// A non-directory base loses its last segment before the append: "/a/b.c" resolved with
		// "d" gives "/a/d", and "/a/" with "d" also gives "/a/d".
		final Object base = (this.isDirectory())
				? this.path
				: pathAccess.removeLastSegments(this.path, 1);
		return pathAccess.make(pathAccess.append(base, relative.path));
	}

	public Path deresolve(final Path absolute) {
		// Inverse of resolve. A non-directory, non-root base climbs through parent() until it
		// reaches a directory, so base "/a/b.c" with "/a/x/y" uses "/a/" and yields "x/y". An
		// empty base, which is also where a relative one-segment base ends up, returns the
		// argument unchanged.
		return isEmpty()
				? absolute
				: (isDirectory() || isRoot())
					? pathAccess.make(pathAccess.makeRelativeTo(absolute.path, this.path))
					: parent().deresolve(absolute);
	}
	
	public Path makeRelative() {
		// Paths that are already relative, and empty paths, come back as this.
		return (!isAbsolute())
				? this
				: pathAccess.make(pathAccess.makeRelative(path));
	}
	
	public Path makeDirectory() {
		return (isDirectory())
				? this
				: pathAccess.make(pathAccess.addTrailingSeparator(path));
	}
	
	/**
	 * see IPath#toFile()
	 */
	public java.io.File toFile() {
		// For target paths the strategy gives null, so the cache never fills and each call asks
		// again.
		if (cachedToFile == null) cachedToFile = pathAccess.toFile(path);
		return cachedToFile;
	}
	
	/**
	 * @return the host path, or null for a target path
	 */
	public IPath toHostPath() {
		return pathAccess.toHostPath(path);
	}
	
	/**
	 * @return the target path, or null for a host path
	 */
	public ITargetPath toTargetPath() {
		return pathAccess.toTargetPath(path);
	}

	public boolean exists() {
		// The disk entry must match the path's form: "/tmp/" counts only if /tmp is a directory,
		// and "/tmp" only if it is not one. Empty paths and paths with no File, such as target
		// paths, are false.
		return (!isEmpty()) && (toFile() != null) && toFile().exists() && (toFile().isDirectory() == isDirectory());
	}
	
	/**
	 * Unlike exists, ignores the trailing separator and just needs a regular file on disk.
	 */
	public boolean fileExists() {
		return (!isEmpty()) && (toFile() != null) && toFile().exists() && toFile().isFile();
	}
	

	public boolean directoryExists() {
		// Unlike exists, ignores the trailing separator and just needs a directory on disk.
		return (!isEmpty()) && (toFile() != null) && toFile().exists() && toFile().isDirectory();
	}
	
	@Override
	public int hashCode() {
		// Based on the same string form as equals, so equal paths get equal hash codes even across
		// kinds.
		return toString().hashCode();
	}
	
	@Override
	public boolean equals(final Object o) {
		// compares string forms, so host and target paths with the same text are equal
		return (o instanceof Path) && toString().equals(o.toString());
	}
}
