package com.alrarix.tools.ide.SystemProfiler.ui;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

/**
 * Extended interface for label providers that support the notion of 
 * 'highlighting' a given element in the input model.
 * 
 * For example, if you have a tree model whose elements can be filtered 
 * and would like to differentiate visually between different subsets of
 * the elements in the model, then you can specify a filter and have the
 * label provider return an user defined font for the elements that match the
 * filter.
 * 
 * 
 */
public interface IHighlightLabelProviderExtension {
	/**
	 * Specify a filter to use to determine what elements should be considered
	 * for highlighting in the context of the given <code>viewer</code>.
	 */
	void setHighlightFilter(Viewer viewer, ViewerFilter filter);
}
