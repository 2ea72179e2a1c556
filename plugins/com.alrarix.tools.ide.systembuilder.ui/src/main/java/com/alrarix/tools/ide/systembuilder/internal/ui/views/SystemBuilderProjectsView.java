package com.alrarix.tools.ide.systembuilder.internal.ui.views;

import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;

import java.util.List;

import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.navigator.CommonNavigator;
import org.eclipse.ui.navigator.CommonViewer;

/**
 * The System Builder Project View is a project explorer that shows only System Builder projects,
 * which are defined by the QNX System Builder project nature.
 */
public class SystemBuilderProjectsView extends CommonNavigator {

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected CommonViewer createCommonViewerObject(Composite aParent) {
		return new MyViewer(this.getViewSite().getId(), aParent, SWT.MULTI | SWT.H_SCROLL
				| SWT.V_SCROLL);
	}

	/**
	 * A common viewer that permanently installs a filter on projects based on the
	 * System Builder project nature.
	 */
	private class MyViewer extends CommonViewer {

		private final ViewerFilter projectsFilter = new SystemBuilderProjectFilter();

		MyViewer(String viewerID, Composite parent, int style) {
			super(viewerID, parent, style);
			// Installed at construction so the view never shows a non-System-Builder project.
			super.addFilter(projectsFilter);
		}

		@Override
		public void resetFilters() {
			// A reset would drop the projects filter, so it is added straight back.
			super.resetFilters();
			super.addFilter(projectsFilter);
		}
		
		@Override
		public void removeFilter(ViewerFilter filter) {
			// Requests to remove the projects filter are silently ignored.
			if (filter != projectsFilter) {
				super.removeFilter(filter);
			}
		}


		@Override
		public void setFilters(ViewerFilter[] filters) {
			List<ViewerFilter> filtersToSet = Lists.newArrayList(filters);
			// Ensure that my projects filter is always included
			if (!filtersToSet.contains(projectsFilter)) {
				// Prepended at index 0 when a caller's array omits it, so replacing the filters
				// can never drop it.
				filtersToSet.add(0, projectsFilter);
				filters = Iterables.toArray(filtersToSet, ViewerFilter.class);
			}
			super.setFilters(filters);
		}
	}
}
