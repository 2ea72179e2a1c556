/*
 * Part of the stand-in for CDT's C model (CDT is not served): an include, macro or container path
 * entry, stored as a <pathentry kind path base include name value> element of the .cproject file.
 */
package org.eclipse.cdt.internal.core.model;

import org.eclipse.cdt.core.model.IContainerEntry;
import org.eclipse.cdt.core.model.IIncludeEntry;
import org.eclipse.cdt.core.model.IMacroEntry;
import org.eclipse.cdt.core.settings.model.ICStorageElement;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

public class PathEntry implements IIncludeEntry, IMacroEntry, IContainerEntry {
	private final int kind;
	private final IPath path;
	private final IPath basePath;
	private final IPath includePath;
	private final String name;
	private final String value;

	public PathEntry(int kind, IPath path, IPath basePath, IPath includePath, String name, String value) {
		this.kind = kind;
		this.path = path == null ? Path.EMPTY : path;
		this.basePath = basePath == null ? Path.EMPTY : basePath;
		this.includePath = includePath == null ? Path.EMPTY : includePath;
		this.name = name;
		this.value = value;
	}

	static PathEntry read(ICStorageElement e) {
		return new PathEntry(Integer.parseInt(e.getAttribute("kind")), path(e.getAttribute("path")), path(e.getAttribute("base")), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				path(e.getAttribute("include")), e.getAttribute("name"), e.getAttribute("value")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	private static IPath path(String s) {
		return s == null ? null : new Path(s);
	}

	void write(ICStorageElement e) {
		e.setAttribute("kind", Integer.toString(kind)); //$NON-NLS-1$
		e.setAttribute("path", path.toString()); //$NON-NLS-1$
		e.setAttribute("base", basePath.toString()); //$NON-NLS-1$
		e.setAttribute("include", includePath.toString()); //$NON-NLS-1$
		e.setAttribute("name", name); //$NON-NLS-1$
		e.setAttribute("value", value); //$NON-NLS-1$
	}

	@Override
	public int getEntryKind() {
		return kind;
	}

	@Override
	public IPath getPath() {
		return path;
	}

	@Override
	public IPath getIncludePath() {
		return includePath;
	}

	@Override
	public IPath getFullIncludePath() {
		return includePath.isAbsolute() ? includePath : basePath.append(includePath);
	}

	@Override
	public String getMacroName() {
		return name;
	}

	@Override
	public String getMacroValue() {
		return value;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof PathEntry && ((PathEntry) o).kind == kind && ((PathEntry) o).path.equals(path)
				&& ((PathEntry) o).getFullIncludePath().equals(getFullIncludePath()) && java.util.Objects.equals(((PathEntry) o).name, name)
				&& java.util.Objects.equals(((PathEntry) o).value, value);
	}

	@Override
	public int hashCode() {
		return kind * 31 + path.hashCode();
	}
}
