package com.alrarix.tools.ide.SystemProfiler.ui;

import com.alrarix.tools.ide.SystemProfiler.core.TraceEvent;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;

public class TraceEventViewerSorter extends ViewerSorter {
	//
	//	Order trace events by their index, falling back to the default comparison otherwise
	public int compare(Viewer viewer, Object e1, Object e2) {
		// Elements that aren't TraceEvents throw here and fall through to the default ViewerSorter
		// comparison.
		try {
			TraceEvent ev1 = (TraceEvent)e1;
			TraceEvent ev2 = (TraceEvent)e2;
			if (ev1.getIndex() < ev2.getIndex())
				return -1;
			if (ev1.getIndex() <= ev2.getIndex())
				return 0;
			return 1;
		} catch(Exception x) {}
		return super.compare(viewer, e1, e2);
	}

}
