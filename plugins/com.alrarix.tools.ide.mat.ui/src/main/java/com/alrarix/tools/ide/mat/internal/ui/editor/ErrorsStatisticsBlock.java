/*
 * Shows error counts grouped by severity in a two-column table of type and count. reload calls
 * loadErrorStats, which takes pageLock, fetches statistics with a null filter and posts a runnable
 * that stores the ErrorSet array as the table's data and sets the item count. SWT then raises
 * SetData for rows it needs, and handleEvent fills each row from the array entry at that row's
 * index through updateTableItem.
 */
package com.alrarix.tools.ide.mat.internal.ui.editor;

import com.alrarix.tools.ide.mat.core.collection.IErrorStatistics;
import com.alrarix.tools.ide.mat.core.model.IMElement;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public class ErrorsStatisticsBlock extends APageBlock implements
		Listener {

	Table fSeveritySetTable;

	public ErrorsStatisticsBlock(AMATPage page) {
		super(page);
	}

	Table createKindSetTable(Composite body) {
		Table table = AMATPage.newTable(body);
		// Rows are filled lazily by handleEvent, so the table holds only the ErrorSet array and a
		// row count.
		table.addListener(SWT.SetData, this);
		TableColumn colType = new TableColumn(table, SWT.LEFT);
		colType.setText("Type");
		colType.setToolTipText("Type of error");
		colType.setWidth(100);
		TableColumn colCount = new TableColumn(table, SWT.LEFT);
		colCount.setText("Count");
		colCount.setToolTipText("Number of error of given type");
		colCount.setWidth(110);
		return table;
	}
	

	Composite createContents(Composite parent) {
		Composite body = new Composite(parent, SWT.NONE);
		body.setLayout(new GridLayout());
		body.setLayoutData(new GridData());
		fSeveritySetTable = createKindSetTable(body);
		return body;
	}

	protected void loadErrorStats() {
		Runnable thread = new Runnable() {
			public void run() {
				// The lock is released in finally, so a failing statistics call cannot leave the
				// page locked; a null result leaves the table untouched.
				pageLock.acquire();
				try {
					final IMElement melement = getPage().getMElement();
					final IErrorStatistics errorStats = melement
							.getErrorStatistics(null);
					if (errorStats != null) {
						final IErrorStatistics.ErrorSet[] kindSet = errorStats.getErrorsCountBySeverity();
						getPage().postSyncRunnable(new Runnable() {
							public void run() {
								// Existing items are cleared first so rows are rebuilt from the
								// new array rather than keeping text from an earlier load.
								fSeveritySetTable.removeAll();
								fSeveritySetTable.setData(kindSet);
								fSeveritySetTable.setItemCount(kindSet.length);
							}
						});

					}
				} finally {
					pageLock.release();
				}
			}
		};
		this.getPage().scheduleUpdate(thread, "load error stats");
	}

	protected void updateTableItem(IErrorStatistics.ErrorSet trace, TableItem item) {
		long severity = trace.severity;
		long count = trace.count;
		// Severity is stored as a long but narrowed to int for the string lookup.
		String typeString = AMATPage.severityToString((int)severity);
		String[] strings = new String[] { typeString, Long.toString(count) };
		item.setText(strings);
		// save it for child building
		item.setData(trace);
	}

	public void handleEvent(Event event) {
		Object source = event.item;
		switch (event.type) {
		case SWT.SetData: {
			if (source instanceof TableItem) {
				TableItem item = (TableItem) source;
				Table table = item.getParent();
				int index = table.indexOf(item);
				IErrorStatistics.ErrorSet[] set = (IErrorStatistics.ErrorSet[]) table
						.getData();
				// Guards against SetData arriving before any array is set, or for an index beyond
				// it; e.g. with three sets, row 2 reads set[2] and row 3 stays blank.
				if (set != null && index < set.length) {
					IErrorStatistics.ErrorSet trace = set[index];
					updateTableItem(trace, item);
				}
			}
			break;
		}
		}

	}


	public void reload() {
		loadErrorStats();
	}

}
