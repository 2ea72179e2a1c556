/*
 * Right-aligned column showing an arc's call count. A sampling arc whose count is zero instead
 * shows its probes divided by the data holder's sampling rate, and a final zero is shown as an
 * empty cell.
 */
package com.alrarix.tools.ide.profiler2.ui.views.ct.columns;

import com.alrarix.tools.ide.profiler2.core.arcs.ArcSampling;
import com.alrarix.tools.ide.profiler2.core.arcs.IArc;
import com.alrarix.tools.ide.profiler2.ui.views.IProfViewer;

import org.eclipse.swt.SWT;

public class CountField extends ProfField {
	public CountField(IProfViewer view) {
		super(view);
	}

	public String getColumnName() {
		return "Count";
	}

	public String getText(Object element) {
		if (element instanceof IArc) {
			long count = getIntValue(element);
			if (count == 0 && (element instanceof ArcSampling)) {
				// This is integer division, so 250 probes at rate 100 give 2. Fewer probes than
				// the rate give 0, which shows blank.
				count = ((ArcSampling) element).getProbs()
						/ getDataHolder().getSamplingRate();
			}
			if (count == 0) {
				return "";
			} else {
				return String.valueOf(count);
			}
		}
		return "?";
	}

	private static long getIntValue(Object element) {
		IArc arc = (IArc) element;
		return arc.getCount();
	}

	public int getSwtFlags() {
		return SWT.RIGHT;
	}
	
	/**
	 * Sorting uses only the raw getCount value, so the probe-based figure shown for sampling arcs
	 * does not change the order. Pairs that are not both arcs fall back to string order.
	 */
	public int compare(Object obj1, Object obj2) {
		if((obj1 instanceof IArc) && (obj2 instanceof IArc)){
			long v1 = getIntValue(obj1);
			long v2 = getIntValue(obj2);
			return v1 < v2 ? -1 : (v1 == v2 ? 0 : 1);
		}
		return super.compare(obj1, obj2);
	}
}
