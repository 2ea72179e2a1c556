/*
 * Time column whose value is the arc's getAverage result, which the tooltip describes as time
 * divided by count. It casts without checking the type, so it expects IArc elements, and it is
 * hidden by default.
 */
package com.alrarix.tools.ide.profiler2.ui.views.ct.columns;

import com.alrarix.tools.ide.profiler2.core.arcs.IArc;
import com.alrarix.tools.ide.profiler2.ui.views.IProfViewer;

public class AverageField extends TimeField {
	public AverageField(IProfViewer view) {
		super(view);
	}

	public String getColumnName() {
		return "Average";
	}

	public String getToolTipText() {
		return "Time/Count";
	}
	
	protected long getIntValue(Object element) {
		IArc arc = (IArc) element;
		return arc.getAverage();
	}

	public boolean getDefaultEnabled() {
		return false;
	}
}
