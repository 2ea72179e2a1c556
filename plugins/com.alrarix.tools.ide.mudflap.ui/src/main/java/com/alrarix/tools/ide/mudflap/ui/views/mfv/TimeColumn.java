/*
 * Provides the "Time" column. Violations and backtraces carry a timestamp in seconds, which
 * getText formats as clock time and compare orders numerically. Any other element has the value 0,
 * which prints as an empty cell.
 */
package com.alrarix.tools.ide.mudflap.ui.views.mfv;

import com.alrarix.tools.ide.mudflap.core.model.IBacktrace;
import com.alrarix.tools.ide.mudflap.core.model.IMudflapViolation;
import com.alrarix.tools.ide.mudflap.ui.AbstractColumnDescriptior;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Time column descriptor.
 */
public class TimeColumn extends AbstractColumnDescriptior {

	SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm.ss.S"); //$NON-NLS-1$

	@Override
	public String getText(Object element) {
		try {
			return format(getValue(element));
		}
		catch (RuntimeException e) {
			return "?"; //$NON-NLS-1$
		}
	}

	public double getValue(Object element) {
		if (element instanceof IMudflapViolation) {
			IMudflapViolation viol = (IMudflapViolation) element;
			return viol.getTimestamp();
		}
		if (element instanceof IBacktrace) {
			IBacktrace back = (IBacktrace) element;
			return back.getTimestamp();
		}
		return 0;
	}

	@Override
	public int compare(Object obj1, Object obj2) {
		if ((obj1 instanceof IMudflapViolation) && (obj2 instanceof IMudflapViolation)) {
			// The timestamps are compared as doubles, so fractions of a second are kept,
			// e.g. 10.7 sorts after 10.2.
			return Double.compare(getValue(obj1), getValue(obj2));
		}
		// Any pair other than two violations compares as equal.
		return 0;
	}

	private String format(double timestamp) {
		if (timestamp == 0) {
			return ""; //$NON-NLS-1$
		}
		// timestamp is in seconds with a fractional part
		long longpart = (long) timestamp;
		long millis = (long) ((timestamp - longpart) * 1000);
		Date date = new Date(longpart * 1000 + millis);
		return simpleDateFormat.format(date);
	}

	@Override
	public int getPreferredWidth() {
		return 100;
	}

	@Override
	public String getColumnName() {
		return "Time";
	}

}
