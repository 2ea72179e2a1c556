/*
 * Selection listener that build_interface attaches to each thread-table column header; a click
 * passes the event to ProcessView.setTableSorter, which sorts by that column.
 */
package com.alrarix.tools.ide.sysinfo.internal.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class ColumnSortListener extends SelectionAdapter {
    final ProcessView processView;

    ColumnSortListener(ProcessView processView) {
        this.processView = processView;
    }

    public void widgetSelected(SelectionEvent e) {
    	processView.setTableSorter(e);
    }
}
