/*
 * Shows allocation backtrace statistics as a table stacked above a viewer for the full backtrace
 * of the selected row. Clicking the Count or Total Size header stores one sort key in fFilter and
 * calls reload, which schedules a load that fetches new statistics and swaps them in through the
 * page. The table is only given an item count, and SWT.SetData events fill each row on demand by
 * pulling backtrace sets from the statistics iterator into the fList cache. fList, fBTStats and
 * fFilter are shared by the header listeners, the loader and the event handler, and the statistics
 * in use are closed when replaced or on dispose.
 */
package com.alrarix.tools.ide.mat.internal.ui.editor;

import com.alrarix.tools.ide.mat.core.collection.DataCollectionException;
import com.alrarix.tools.ide.mat.core.collection.IBacktrace;
import com.alrarix.tools.ide.mat.core.collection.IBacktraceStatistics;
import com.alrarix.tools.ide.mat.core.collection.IDataCollector;
import com.alrarix.tools.ide.mat.core.collection.IMemoryEvent;
import com.alrarix.tools.ide.mat.core.collection.IMemoryEventIterator;
import com.alrarix.tools.ide.mat.core.model.IMElement;
import com.alrarix.tools.ide.mat.internal.ui.components.BacktraceComposite;
import com.alrarix.tools.ide.mat.ui.MATUIPlugin;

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
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Tree;

public class BacktraceStatisticsBlock extends APageBlock implements Listener {

    /**
     * Cache of backtrace sets in the order the iterator returned them, so index i holds the set
     * for table row i. It is only valid for the current fBTStats and is cleared whenever the
     * statistics are swapped.
     */
    List fList = new ArrayList();
    IBacktraceStatistics fBTStats;
    Table fTable;
    /**
     * Holds at most one sort key at a time, because each header click clears it before adding its
     * own key. Every load passes it to the element.
     */
    Map fFilter = new HashMap();
	private BacktraceComposite	backtraceViewer;

    public BacktraceStatisticsBlock(AMATPage page) {
        super(page);
    }

    public String getName() {
        return "Allocation Backtraces";
    }
    
    public Composite createContents(Composite parent) {
    	SashForm body = new SashForm(parent, SWT.VERTICAL);
        fTable = createTable(body);
        backtraceViewer = new BacktraceComposite(body, getPage().getMElement().getSession());
        // Table and backtrace viewer start with equal halves of the sash.
        body.setWeights(new int[] {50, 50});
        return body;
    }

    /**
     * Initialize the table itself.
     */
    protected Table createTable(Composite composite) {
        Table table = AMATPage.newTable(composite);
        // SetData fills a row from the cache on demand, and Selection shows that row's full
        // backtrace in the viewer below.
        table.addListener(SWT.SetData, this);
        table.addListener(SWT.Selection, this);
        table.addListener(SWT.DefaultSelection, this);
        
        // add column listeners so the table will be sorted accordingly        
        TableColumn count = new TableColumn(table, SWT.LEFT);
        count.setText("Count");
        count.setToolTipText("Number of calls from this backtrace");
        count.setWidth(60);
        count.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent event) {
                TableColumn sortColumn = table.getSortColumn();
                TableColumn currentColumn = (TableColumn) event.widget;
                int dir = table.getSortDirection();
                
                // Clearing first drops any Total Size key, so the two sorts never combine.
                fFilter.clear();
                
                // A second click on the same header flips the direction. A click on a new header
                // always starts ascending, so Count, then Count again, gives ascending and then
                // descending.
                if (sortColumn == currentColumn) {
                    dir = dir == SWT.UP ? SWT.DOWN : SWT.UP;
                } else {
                    table.setSortColumn(currentColumn);
                    dir = SWT.UP;
                }
                
                if (dir == SWT.UP) {
                    fFilter.put("backtrace_set_sort_count", IDataCollector.SORTING_ASC);
                } else {
                    fFilter.put("backtrace_set_sort_count", IDataCollector.SORTING_DESC);
                }
                
                table.setSortDirection(dir);
                reload();
            }
        });        
        TableColumn total = new TableColumn(table, SWT.LEFT);
        total.setText("Total Size");
        total.setToolTipText("Total size (in bytes) of memory allocated (deallocated if negative) from this backtrace");
        total.setWidth(100);
        total.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent event) {
                TableColumn sortColumn = table.getSortColumn();
                TableColumn currentColumn = (TableColumn) event.widget;
                int dir = table.getSortDirection();
                
                // Same toggle as the Count header, but it sorts on the memory total key.
                fFilter.clear();
                
                if (sortColumn == currentColumn) {
                    dir = dir == SWT.UP ? SWT.DOWN : SWT.UP;
                } else {
                    table.setSortColumn(currentColumn);
                    dir = SWT.UP;
                }
                
                if (dir == SWT.UP) {
                    fFilter.put("backtrace_set_sort_memory_total", IDataCollector.SORTING_ASC);
                } else {
                    fFilter.put("backtrace_set_sort_memory_total", IDataCollector.SORTING_DESC);
                }
                
                table.setSortDirection(dir);
                reload();
            }
        });        
        
        TableColumn columnBT = new TableColumn(table, SWT.LEFT);
        columnBT.setText("Backtrace");
        // Only the first frame is shown as text; the item's data keeps the whole array for the
        // viewer.
        columnBT.setToolTipText("Last frame of backtrace, to see full backtrace select the row");
        columnBT.setWidth(800);
        return table;
    }
    
    protected Tree createTree(Composite composite) {
        Tree tree = AMATPage.newTree(composite);
        // The tree only listens for DefaultSelection; it has no lazy fill.
        tree.addListener(SWT.DefaultSelection, this);
        return tree;
    }
    
    protected IBacktraceStatistics getBacktraceStatistics(IMElement melement,
            Map attributes) {
        return melement.getBacktraceStatistics(fFilter);
    }
    
    protected void loadBacktraces() {
        Runnable thread = new Runnable() {
            public void run() {
                // The lock is held for the whole load and released in the finally below, even when
                // the body throws.
                pageLock.acquire();
                try {
                    setBusyCursor(fTable, true);
                    try {
        
                        IMElement melement = getPage().getMElement();
                        // The new statistics are read here, off the UI thread; a failure is logged
                        // and leaves the table empty.
                        final IBacktraceStatistics[] stats = new IBacktraceStatistics[1];
                        try {
                            stats[0] = getBacktraceStatistics(melement, fFilter);
                        } catch (RuntimeException e) {
                            MATUIPlugin.getDefault().log(e);
                        }
                        // The shared list and statistics are swapped through the page on the same
                        // thread that handles SetData. The item count comes from getCount, and
                        // rows stay empty until SetData asks for them.
                        getPage().postSyncRunnable(new Runnable() {
                            public void run() {
                                // Cached rows belong to the old ordering, so they go with the old
                                // statistics.
                                fList.clear();
                                if (fBTStats != null) {
                                    try {
                                        fBTStats.close();
                                    } catch (DataCollectionException e) {
                                        
                                    }
                                }
                                fBTStats = stats[0];
                                // Clearing the slot hands ownership to fBTStats, so the close
                                // below does not close statistics the table is using.
                                stats[0] = null;
                                fTable.removeAll();
                                if (fBTStats != null) {
                                    fTable.setItemCount(fBTStats.getCount());
                                }
                            }
                        });
                        // Statistics the disposed page did not take are closed here.
                        if (stats[0] != null) {
                            stats[0].close();
                        }
                    } catch (Exception e) {
        
                    }
                    setBusyCursor(fTable, false);
                } finally {
                    pageLock.release();
                }
            }
            };
        
        getPage().scheduleUpdate(thread, "load backtraces");
    }

    protected void updateTableItem(IBacktraceStatistics.IBacktraceSet btSet, TableItem item) {
    	// If the set has no backtraces, the row shows the page's empty text and its data holds the
    	// null or empty array.
    	String btString = AMATPage.EMPTY;
    	IBacktrace[] backtraces = btSet.getBacktraces(); 
    	if ( backtraces != null && backtraces.length > 0)
    		btString = AMATPage.formatBacktrace(backtraces[0]);
        String[] strings = new String[] {
                Long.toString(btSet.getCount()),
                Long.toString(btSet.getTotalMemory()),
                btString
        };
        item.setText(strings);
        // Selection reads this array back and passes it to the viewer, so rows SetData never
        // filled give the viewer null.
        item.setData(backtraces);
    }
    
    /* SWT Events */
    public void handleEvent(Event event) {
        Object source = event.item;
        switch (event.type) {
            case SWT.Selection :
                if (source instanceof TableItem) {
                    TableItem item = (TableItem) source;
                    IBacktrace[] backtraces = (IBacktrace[]) item.getData();
                    backtraceViewer.setInput(backtraces);
                }
                break;
            case SWT.SetData :
                if (source instanceof TableItem) {
                    TableItem item = (TableItem) source;
                    Table table = item.getParent();
                    // Row position in the table, used as the index into fList.
                    int index = table.indexOf(item);
                    IBacktraceStatistics.IBacktraceSet btSet = null;
                    IMemoryEventIterator iterator = null;
                    if (fBTStats != null) {
                        // The iterator is requested again on every SetData event.
                        iterator = fBTStats.getBacktraceSets();
                    }
                    int size = fList.size();
                    IMemoryEvent memEvent = null;
                    if (index >= size && iterator != null) {
                        try {
                            // Reads sets until the cache reaches the requested row. For example,
                            // with 3 cached and index 5, sets for rows 3, 4 and 5 are appended and
                            // btSet ends as the set for row 5.
                            while (size <= index 
                                    && (memEvent = iterator.next()) != null) {
                                btSet = (IBacktraceStatistics.IBacktraceSet) memEvent;
                                fList.add(btSet);
                                size++;
                            } 
                        } catch (DataCollectionException e) {
                            // A read error leaves this row without text.
                            btSet = null;
                        }                 
                    } else if (index < size) {
                        btSet = (IBacktraceStatistics.IBacktraceSet) fList.get(index);
                    }
                    if (btSet != null) {
                        updateTableItem(btSet, item);
                    }
                }
                break;
        } 
    }

    protected Shell getShell() {
        return fTable.getShell();
    }

    public void reload() {
        loadBacktraces();
    }
    
    public void dispose() {
        // Closes the current statistics before the superclass dispose; if close fails, the
        // reference is kept.
        if (fBTStats != null) {
            try {
                fBTStats.close();
                fBTStats = null;
            } catch (DataCollectionException e) {
            }
        }
        super.dispose();
    }
}
