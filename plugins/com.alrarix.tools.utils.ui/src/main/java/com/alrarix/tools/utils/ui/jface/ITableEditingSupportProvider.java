/*
 * Creates the JFace EditingSupport for one column of a TableViewer, chosen by index.
 */
package com.alrarix.tools.utils.ui.jface;

import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TableViewer;

public interface ITableEditingSupportProvider {
    public EditingSupport createEditingSupport(TableViewer viewer, int idx);
}
