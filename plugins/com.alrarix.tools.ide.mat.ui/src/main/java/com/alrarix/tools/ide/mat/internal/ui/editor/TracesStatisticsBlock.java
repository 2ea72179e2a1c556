/*
 * Shows the trace statistics of the page's element in two tables, with counts per allocation kind
 * above and per-size rows below that hold one count column per kind. reload queues loadTraceStats
 * on the page's update scheduler, which holds pageLock while it closes the old ITraceStatistics
 * and fetches a new one with fFilter. It then resets both tables' item counts through the page's
 * sync runnable. Rows are filled on SWT.SetData in handleEvent, which reads forward through the
 * statistics iterators and caches the rows in fListKind and fListSize. The loader's synchronized
 * block and handleEvent share this block's monitor, so a cache reset never interleaves with a row
 * fetch.
 */
package com.alrarix.tools.ide.mat.internal.ui.editor;

import com.alrarix.tools.ide.mat.core.collection.DataCollectionException;
import com.alrarix.tools.ide.mat.core.collection.IDataCollector;
import com.alrarix.tools.ide.mat.core.collection.IMemoryEvent;
import com.alrarix.tools.ide.mat.core.collection.IMemoryEventIterator;
import com.alrarix.tools.ide.mat.core.collection.ITraceStatistics;
import com.alrarix.tools.ide.mat.core.model.IMElement;
import com.alrarix.tools.ide.mat.internal.ui.components.MemoryEventLabelProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public class TracesStatisticsBlock extends APageBlock implements Listener {

	static class TraceInfoDescription {
		int index;
		int kind;
		String desc;

		TraceInfoDescription(int index, int kind, String desc) {
			this.index = index;
			this.kind = kind;
			this.desc = desc;			
		}

		// maps a trace kind to its column in the size table
		static int getIndexForKind(int kind) {
			// Column 0 of the size table holds the size, so kinds map to columns 1 to 8 in the
			// order of fTracesInfos. For example, kind 7 goes to column 6. Kind 0, kind 6 and any
			// unlisted kind all land in column 8.
			switch (kind) {
			case 1:
				return 1;
			case 2:
				return 2;
			case 3:
				return 3;
			case 4:
				return 4;
			case 5:
				return 5;
			case 7:
				return 6;
			case 8:
				return 7;
			default:
				return 8;
			}
		}
	}

	/**
	 * The array order sets the kind columns of the size table, so the entry at i heads column i+1,
	 * and each index equals getIndexForKind of its kind.
	 */
	TraceInfoDescription[] fTracesInfos = {
			new TraceInfoDescription(1, 1, "malloc"),
			new TraceInfoDescription(2, 2, "calloc"),
			new TraceInfoDescription(3, 3, "free"),
			new TraceInfoDescription(4, 4, "realloc-alloc"),
			new TraceInfoDescription(5, 5,"realloc-free"),
			new TraceInfoDescription(6, 7, "new"), 			
			new TraceInfoDescription(7, 8, "delete"), 			
			new TraceInfoDescription(8, 0, "unknown"), 			
	}; 

	Table fKindSetTable;
	Table fSizeSetTable;
	/**
	 * Passed to getTraceStatistics on each load. It is cleared before a new sort key is set, so
	 * only the current sort entry remains.
	 */
	Map fFilter = new HashMap();
	/**
	 * Row caches in table order, so element i is the record shown in row i. Both are emptied
	 * whenever new statistics are loaded.
	 */
	List fListSize = new ArrayList();
	ArrayList fListKind = new ArrayList();
	/**
	 * The statistics currently backing both tables. It is closed before being replaced and again
	 * in dispose.
	 */
	ITraceStatistics fTraceStats;

	public TracesStatisticsBlock(AMATPage page) {
		super(page);
	}

	public String getName() {
		return "Traces";
	}

	private Table createKindSetTable(Composite body) {
		Table table = AMATPage.newTable(body);
		// Row text is not set here. handleEvent supplies it when SWT asks for an item's data.
		table.addListener(SWT.SetData, this);

		TableColumn colType = new TableColumn(table, SWT.LEFT);
		colType.setText("Kind");
		colType.setToolTipText("Kind of allocation/deallocation");
		colType.setWidth(100);

		TableColumn colCount = new TableColumn(table, SWT.LEFT);
		colCount.setText("Count");
		colCount.setToolTipText("Number of allocation/deallocation events");
		colCount.setWidth(110);

		return table;
	}

	Table createSizeSetTable(Composite body) {
		Table table = AMATPage.newTable(body);
		table.addListener(SWT.SetData, this);

		final TableColumn colSize = new TableColumn(table, SWT.LEFT);
		colSize.setText("Size");
		colSize.setToolTipText("Size of allocated/deallocated memory region");
		colSize.setWidth(100);

		colSize.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				// Flips the direction, so UP becomes DOWN and any other state becomes UP. The
				// filter then carries the matching order into the reload.
				int dir = table.getSortDirection();
				fFilter.clear();
				if (dir == SWT.UP) {
					dir = SWT.DOWN;
				} else {
					dir = SWT.UP;
				}
				if (dir == SWT.UP) {
					fFilter.put("sort.trace_requested_size",
							IDataCollector.SORTING_ASC);
				} else {
					fFilter.put("sort.trace_requested_size",
							IDataCollector.SORTING_DESC);
				}
				table.setSortDirection(dir);
				reload();
			}
		});
		// Starts ascending so the header arrow agrees with the filter used by the first load.
		table.setSortColumn(colSize);
		table.setSortDirection(SWT.UP);
		fFilter.put("sort.trace_requested_size",
				IDataCollector.SORTING_ASC);

		// Adds one column per kind after Size, in the same order getIndexForKind returns.
		for (int i = 0; i < fTracesInfos.length; i++) {
			TableColumn colType = new TableColumn(table, SWT.LEFT);
			colType.setText(fTracesInfos[i].desc);
			colType.setWidth(100);
		}

		return table;
	}

	Composite createContents(Composite parent) {
		SashForm body = new SashForm(parent, SWT.VERTICAL);
		fKindSetTable = createKindSetTable(body);
		fSizeSetTable = createSizeSetTable(body);
		body.setWeights(new int[] { 20, 80 });
		return body;
	}

	void loadTraceStats()
	{
		Runnable thread = new Runnable(){
			public void run ()
			{
				// The finally releases the lock even if fetching the statistics throws.
				pageLock.acquire();
				try {
					IMElement melement = getPage().getMElement();
					setBusyCursor(fSizeSetTable, true);
					setBusyCursor(fKindSetTable, true);
					// This shares the monitor with handleEvent, so a SetData callback can't mix
					// old cached rows with the new statistics.
					synchronized (TracesStatisticsBlock.this) {
						fListSize.clear();
						fListKind.clear();
						if (fTraceStats != null) {
							try {
								fTraceStats.close();
							} catch (DataCollectionException e) {
								// maybe we should use an alert/log ?
							}
						}
						fTraceStats = melement.getTraceStatistics(fFilter);
					}
					// The tables are changed through the page's sync runnable. removeAll followed
					// by setItemCount drops the old rows, so the new counts trigger fresh SetData
					// requests. With no statistics both tables are left empty.
					getPage().postSyncRunnable(new Runnable(){
						public void run ()
						{
							int sizeCount = 0;
							if (fTraceStats != null) {
								sizeCount = fTraceStats.getTracesBySizeCount();
							}
							fSizeSetTable.removeAll();
							fSizeSetTable.setItemCount(sizeCount);
							
							int kindCount = 0;
							if (fTraceStats != null) {
								kindCount = fTraceStats.getTracesByKindCount();
							}
							fKindSetTable.removeAll();
							fKindSetTable.setItemCount(kindCount);
						}
					});
					setBusyCursor(fSizeSetTable, false);
					setBusyCursor(fKindSetTable, false);
				} finally {
					pageLock.release();
				}
			}
		};
		getPage().scheduleUpdate(thread, "load trace stats");	}

	/**
	 * Fills a kind row with the kind's label and its count, and keeps the record as item data.
	 */
	protected void updateTableItem(ITraceStatistics.KindCount trace, TableItem item) {
		int kind = trace.kind;
		long count = trace.count;
		String[] strings;
		String typeString = MemoryEventLabelProvider.traceKindToString(kind);
		String countString = Long.toString(count);
		strings = new String[] { typeString, countString };
		item.setText(strings);
		item.setData(trace);
	}

	/**
	 * A null record leaves the row untouched. Kinds missing from the record leave their columns
	 * blank, and kinds sharing column 8 overwrite it in turn.
	 */
	protected void updateTableItem(ITraceStatistics.ITraceStatBySize sizeEvent, TableItem item) {
		if(sizeEvent == null)
			return;
		long size = sizeEvent.getSize();
		ITraceStatistics.KindCount[] typeCounts = sizeEvent.getKindCount();
		item.setText(0, Long.toString(size));

		for (int i = 0; i < typeCounts.length; i++) {
			item.setText(TraceInfoDescription.getIndexForKind(typeCounts[i].kind), Long.toString(typeCounts[i].count));
		}
	}

	public synchronized void handleEvent(Event event)
	{
		Object source = event.item;
		switch (event.type) {
		case SWT.SetData : {
			if (source instanceof TableItem) {
				TableItem item = (TableItem) source;
				Table table = item.getParent();
				int index = table.indexOf(item);
				if (table == fKindSetTable) {
					ITraceStatistics.KindCount kindEvent = null;
					IMemoryEventIterator iterator = null;
					if (fTraceStats != null) {
						iterator = fTraceStats.getTracesByKind();}
					int size = fListKind.size();
					// A row past the cache is reached by reading forward and caching each record.
					// For example, with 3 cached rows a request for row 5 reads rows 3, 4 and 5.
					// The loop stops early if the iterator returns null.
					if ((index >= size) && (iterator != null)) {
						try {
							IMemoryEvent memEvent = null;
							while (size <= index && (memEvent = iterator.next()) != null) {
								kindEvent = (ITraceStatistics.KindCount)memEvent;
								fListKind.add(kindEvent);
								size++;
							}
						} catch (DataCollectionException e) {
							// On a read failure the row is left without text. Records cached
							// before the failure stay in fListKind.
							kindEvent = null;
						}
					} else if (index < size) {
						// Rows already read come from the cache without touching the iterator.
						kindEvent = (ITraceStatistics.KindCount) fListKind.get(index);						
					}
					if(kindEvent != null)
						updateTableItem(kindEvent, item);
				} else {
					ITraceStatistics.ITraceStatBySize sizeEvent = null;
					IMemoryEventIterator iterator = null;
					if (fTraceStats != null) {
						iterator = fTraceStats.getTracesBySize();}
					int size = fListSize.size();
					// Same read-forward caching as the kind table, using fListSize and
					// getTracesBySize.
					if ((index >= size) && (iterator != null)) {
						try {
							IMemoryEvent memEvent = null;
							while (size <= index && (memEvent = iterator.next()) != null) {
								sizeEvent = (ITraceStatistics.ITraceStatBySize)memEvent;
								fListSize.add(sizeEvent);
								size++;
							}
						} catch (DataCollectionException e) {
							sizeEvent = null;
						}
					} else if (index < size) {
						sizeEvent = (ITraceStatistics.ITraceStatBySize) fListSize.get(index);						
					}
					// A null record here is ignored inside updateTableItem.
					updateTableItem(sizeEvent, item);
				}
			}
			break;
		}
		}
	}

	public void reload() {
		loadTraceStats();
	}

	/**
	 * If close throws, fTraceStats keeps its reference and the failure is swallowed.
	 */
	public void dispose() {
		// clean-up data
		if (fTraceStats != null) {
			try {
				fTraceStats.close();
				fTraceStats = null;
			} catch (DataCollectionException e) {
				// maybe we should use an alert/log ?
			}
		}
		super.dispose();
	}
}
