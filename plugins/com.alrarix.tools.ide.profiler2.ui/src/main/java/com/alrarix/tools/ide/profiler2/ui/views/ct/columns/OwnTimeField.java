/*
 * Time column for time spent in the function itself, taken from getOwnTime. It overrides
 * getRelativeTotal so this time is measured against the whole application total from the data
 * holder.
 */
package com.alrarix.tools.ide.profiler2.ui.views.ct.columns;

import com.alrarix.tools.ide.profiler2.core.arcs.IArc;
import com.alrarix.tools.ide.profiler2.ui.views.IProfViewer;

public class OwnTimeField extends TimeField {
	public OwnTimeField(IProfViewer view) {
		super(view);
	}

	public String getColumnName() {
		return "Shallow Time";
	}

	public String getToolTipText() {
		return "This function only time";
	}
	
	protected long getIntValue(Object element) {
		IArc arc = (IArc) element;
		return arc.getOwnTime();
	}

	protected long getRelativeTotal() {
		return getDataHolder().getAppTotal();
	}
}
