/*
 * Contract a profiler tree column meets: cell text, image and tooltip per element, header name and
 * text, preferred width, SWT alignment flags, default sort direction, and a comparator used for
 * sorting.
 */
package com.alrarix.tools.ide.profiler2.ui.views.ct.columns;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.TreeColumn;

public interface IProfField extends ILabelProvider {
	String getText(Object element);

	Image getImage(Object element);

	String getColumnName();

	String getColumnHeaderText();

	int getPreferredWidth();

	String getToolTipText();

	int getSwtFlags();

	int getDefaultDirection();

	int compare(Object element1, Object element2);

	/**
	 * Hook for attaching listeners to the column once it is created.
	 */
	void addColumnsListeners(TreeColumn column);

	String getToolTipText(Object element);

}
