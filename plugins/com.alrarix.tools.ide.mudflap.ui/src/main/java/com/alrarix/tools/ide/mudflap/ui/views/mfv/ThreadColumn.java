/*
 * Provides the "Thread" column. It shows the thread name of violations and backtraces, has no
 * icon, and orders only pairs of violations, through the superclass.
 */
package com.alrarix.tools.ide.mudflap.ui.views.mfv;

import com.alrarix.tools.ide.mudflap.core.model.IBacktrace;
import com.alrarix.tools.ide.mudflap.core.model.IMudflapViolation;
import com.alrarix.tools.ide.mudflap.ui.AbstractColumnDescriptior;

import org.eclipse.swt.graphics.Image;

/**
 * Thread column.
 */
public class ThreadColumn extends AbstractColumnDescriptior {

	@Override
	public String getColumnName() {
		return "Thread";
	}

	@Override
	public Image getImage(Object element) {
		// Returning null leaves every cell of this column without an icon.
		return null;
	}

	@Override
	public int getPreferredWidth() {
		return 50;
	}

	@Override
	public int compare(Object obj1, Object obj2) {
		if ((obj1 instanceof IMudflapViolation) && (obj2 instanceof IMudflapViolation)) {
			return super.compare(obj1, obj2);
		}
		return 0;
	}

	@Override
	public String getText(Object element) {
		try {
			// Elements other than violations and backtraces get an empty string, and a
			// RuntimeException while reading a name gives "?".
			if (element instanceof IMudflapViolation) {
				IMudflapViolation viol = (IMudflapViolation) element;
				return viol.getThreadName();
			}
			if (!(element instanceof IBacktrace)) {
				return "";
			}
			IBacktrace back = (IBacktrace) element;
			return back.getThreadName();
		}
		catch (RuntimeException e) {
			return "?";
		}
	}

}
