/*
 * Adapts the filter held by the viewer's profiler URI to a ViewerFilter, handing it the viewer's
 * value provider; the Viewer argument is ignored.
 */
package com.alrarix.tools.ide.profiler2.ui.views.ct;

import com.alrarix.tools.ide.profiler2.ui.views.AbstractProfilerViewer;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

public class ViewFilterAdapter extends ViewerFilter {

	private AbstractProfilerViewer profilerViewer;

	public ViewFilterAdapter(final AbstractProfilerViewer v) {
		this.profilerViewer = v;
	}

	public Object[] filter(final Viewer v, final Object parent, final Object[] children) {
		// The filter is looked up on each call, so a change to the URI's filter applies at the
		// next refresh.
		return profilerViewer.getProfilerURI().getFilter().filter(profilerViewer.getValueProvider(), parent, children);
		
		}

	public boolean select(final Viewer v, final Object parentElement, final Object element) {
		return profilerViewer.getProfilerURI().getFilter().select(profilerViewer.getValueProvider(), parentElement, element);
	}

}
