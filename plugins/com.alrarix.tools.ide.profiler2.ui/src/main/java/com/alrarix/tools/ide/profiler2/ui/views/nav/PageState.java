/*
 * Groups a view's vertical scroll offset, selection and expanded elements.
 */
package com.alrarix.tools.ide.profiler2.ui.views.nav;

import java.util.List;

import org.eclipse.jface.viewers.ISelection;

public class PageState {
	public int vscroll;
	public ISelection selection;
	public List expansion;
}
