/*
 * Time column whose value is the arc's getMin result, the smallest total time recorded. It casts
 * elements to IArc unchecked and is hidden by default.
 */
package com.alrarix.tools.ide.profiler2.ui.views.ct.columns;

import com.alrarix.tools.ide.profiler2.core.arcs.IArc;
import com.alrarix.tools.ide.profiler2.ui.views.IProfViewer;

public class MinField extends TimeField {
	public MinField(IProfViewer view) {
		super(view);
	}

	public String getColumnName() {
		return "Min";
	}

	public String getToolTipText() {
		return "Minimum of a Total Time";
	}

	protected long getIntValue(Object element) {
		IArc arc = (IArc) element;
		return arc.getMin();
	}

	public boolean getDefaultEnabled() {
		return false;
	}
}
