/*
 * Supplies Properties-view support for call-tree arcs: a request for IPropertySource on an IArc
 * gets a new ArcPropertySource wrapping it, and any other request gets null.
 */
package com.alrarix.tools.ide.profiler2.ui.views.ct;

import com.alrarix.tools.ide.profiler2.core.arcs.IArc;

import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.ui.views.properties.IPropertySource;

public class ArcAdapterFactory implements IAdapterFactory {
    public Object getAdapter(Object o, Class c) {
        if (c == IPropertySource.class && o instanceof IArc) {
            return new ArcPropertySource((IArc)o);
        }
        return null;
    }

    public Class[] getAdapterList() {
        return new Class[] { IPropertySource.class };
    }

}
