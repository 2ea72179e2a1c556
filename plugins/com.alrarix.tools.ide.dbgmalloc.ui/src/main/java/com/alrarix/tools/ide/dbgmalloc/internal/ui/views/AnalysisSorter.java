package com.alrarix.tools.ide.dbgmalloc.internal.ui.views;

import com.alrarix.tools.ide.dbgmalloc.core.model.IAnalysisSession;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;

/**
 * Sorts sessions by start time, newest first, and other elements by label.
 */
public class AnalysisSorter extends ViewerSorter {

	public int compare(Viewer viewer, Object e1, Object e2) {
		if (e1 instanceof IAnalysisSession && e2 instanceof IAnalysisSession) {
			return Long.compare(((IAnalysisSession) e2).getStartTime(), ((IAnalysisSession) e1).getStartTime());
		}
		return super.compare(viewer, e1, e2);
	}
}
