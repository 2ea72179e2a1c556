/*
 * Viewer filter that keeps only profiler arcs called more often than a fixed threshold; every
 * non-arc element is filtered out.
 */
package com.alrarix.tools.ide.profiler.internal.ui;

import com.alrarix.tools.ide.profiler.core.IProfilerArc;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

public class ArcFilter extends ViewerFilter {
    private int count;
    protected ArcFilter(int count) {
        this.count = count;
    }

    public boolean select(Viewer viewer, Object parent, Object element) {
        if(element instanceof IProfilerArc) {
            IProfilerArc arc = (IProfilerArc)element;
            // Strictly greater: with count 5, an arc with exactly 5 calls is hidden.
            if (arc.getCallCount()>count)
                return true;
        }
        return false;
    }
}
