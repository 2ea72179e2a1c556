/*
 * Content provider for the thread view: initial rows are the component's thread info, and later
 * events reach the viewer only for IProfilerThreadInfo elements.
 */
package com.alrarix.tools.ide.profiler.internal.ui;

import com.alrarix.tools.ide.profiler.core.IProfilerComponent;
import com.alrarix.tools.ide.profiler.core.IProfilerThreadInfo;

public class ThreadContentProvider extends AProfilerContentProvider {

    public ThreadContentProvider() {
        super(IProfilerThreadInfo.class);
    }

    public Object[] getElements(Object input) {
        IProfilerComponent component = (IProfilerComponent) input;
        return component.getThreadInfo(this);
    }
}
