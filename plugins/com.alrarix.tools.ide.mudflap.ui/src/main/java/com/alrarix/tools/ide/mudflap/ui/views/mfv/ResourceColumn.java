/*
 * Provides the "Location" column. It shows the source file and line for elements that carry a
 * source location, and otherwise a raw location, an object name or hex addresses. The showFullPath
 * flag decides whether files appear as full paths or as the last path element. The flag affects
 * sorting as well as text, because compare goes through the same getFile.
 */
package com.alrarix.tools.ide.mudflap.ui.views.mfv;

import com.alrarix.tools.ide.mudflap.core.model.IBacktrace;
import com.alrarix.tools.ide.mudflap.core.model.IBacktraceFrame;
import com.alrarix.tools.ide.mudflap.core.model.IMudflapObject;
import com.alrarix.tools.ide.mudflap.core.model.IMudflapViolation;
import com.alrarix.tools.ide.mudflap.core.model.ISourceLocation;
import com.alrarix.tools.ide.mudflap.ui.AbstractColumnDescriptior;

import java.io.File;

/**
 * Resource column.
 */
public class ResourceColumn extends AbstractColumnDescriptior {
	private boolean showFullPath = false;

	public ResourceColumn() {
	}

	/**
	 * Returns null unless the element is a source location with a non-empty file. With full paths
	 * off, "/src/app/main.c" becomes "main.c".
	 */
	public String getFile(Object element) {
		if (element instanceof ISourceLocation) {
			ISourceLocation back = (ISourceLocation) element;
			String file = back.getSourceFile();
			if (file != null && file.length() > 0) {
				if (showFullPath) {
					return file;
				}
				else {
					return new File(file).getName();
				}
			}
		}
		return null;
	}
	
	public int getLine(Object element) {
		if (element instanceof ISourceLocation) {
			ISourceLocation back = (ISourceLocation) element;
			return back.getSourceLine();
		}
		return -1;
	}

	@Override
	public int compare(Object obj1, Object obj2) {
		if ((obj1 instanceof IMudflapViolation) && (obj2 instanceof IMudflapViolation)) {
			String file1 = getFile(obj1);
			String file2 = getFile(obj2);
			// When both violations have files, they are ordered by file name and then by line, so
			// "a.c:20" precedes "b.c:5" and "a.c:3" precedes "a.c:20". If either has no file, the
			// superclass decides.
			if (file1 != null && file2 != null) {
				int comp = file1.compareTo(file2);
				if (comp != 0) {
					return comp;
				}
				return getLine(obj1) - getLine(obj2);
			}
			return super.compare(obj1, obj2);
		}
		return 0;
	}


	@Override
	public String getText(Object element) {
		try {
			// A known source file takes precedence over every type-specific label below.
			if (getFile(element) != null) {
				return getFile(element) + ":" + getLine(element); //$NON-NLS-1$
			}

			if (element instanceof IMudflapViolation) {
				IMudflapViolation viol = (IMudflapViolation) element;
				return viol.getLocation();
			}
			if (element instanceof IMudflapObject) {
				return ((IMudflapObject) element).getName();
			}
			if (element instanceof IBacktrace) {
				IBacktrace back = (IBacktrace) element;
				// A backtrace shows the load address of its first frame; a null frame array gives
				// an empty string.
				if (back.getFrames() == null) {
					return "";
				}
				return "0x" + Long.toHexString(back.getFrames()[0].getLoadAddress());
			}
			if (element instanceof IBacktraceFrame) {
				IBacktraceFrame frame = (IBacktraceFrame) element;
				return frame.getBinary() + "(" + frame.getSymbol() + "+0x" + Long.toHexString(frame.getSymbolOffset()) + ") [0x" + Long.toHexString(frame.getLoadAddress()) + "]";
			}
			return null;
		}
		catch (RuntimeException e) {
			return "?";
		}
	}
	
	/**
	 * Returns preferred width.
	 */
	@Override
	public int getPreferredWidth() {
		return 300;
	}

	/**
	 * Returns column name.
	 */
	@Override
	public String getColumnName() {
		return "Location";
	}

	public boolean isShowFullPath() {
		return showFullPath;
	}

	public void setShowFullPath(boolean showFullPath) {
		this.showFullPath = showFullPath;
	}

}
