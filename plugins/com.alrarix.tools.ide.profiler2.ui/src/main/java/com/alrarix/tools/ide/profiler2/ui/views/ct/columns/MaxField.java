/*
 * Time column whose value is the arc's getMax result, the largest total time recorded. It casts
 * elements to IArc unchecked and is hidden by default.
 */
package com.alrarix.tools.ide.profiler2.ui.views.ct.columns;

import com.alrarix.tools.ide.profiler2.core.arcs.IArc;
import com.alrarix.tools.ide.profiler2.ui.views.IProfViewer;

public class MaxField extends TimeField {
	public MaxField(IProfViewer view) {
		super(view);
	}

	public String getColumnName() {
		return "Max";
	}

	public String getToolTipText() {
		return "Maximum of a Total Time";
	}
	
	protected long getIntValue(Object element) {
		IArc arc = (IArc) element;
		return arc.getMax();
	}

	public boolean getDefaultEnabled() {
		return false;
	}
}
