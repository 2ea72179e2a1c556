/*
 * Content provider for the arc view: initial rows are the component's function arcs, and later
 * events reach the viewer only for IProfilerArc elements.
 */
package com.alrarix.tools.ide.profiler.internal.ui;

import com.alrarix.tools.ide.profiler.core.IProfilerArc;
import com.alrarix.tools.ide.profiler.core.IProfilerComponent;

public class ArcsContentProvider extends AProfilerContentProvider {

    public ArcsContentProvider() {
        super(IProfilerArc.class);
    }

    public Object[] getElements(Object input) {
        IProfilerComponent profilerComponent = (IProfilerComponent)input;
        return profilerComponent.getFunctionArcs(this);
    }

}
