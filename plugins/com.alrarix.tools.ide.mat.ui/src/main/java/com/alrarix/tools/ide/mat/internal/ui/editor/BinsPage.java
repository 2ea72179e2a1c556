/*
 * Charts memory bin snapshots using the shared machinery of AbstractBBPage. Each bin reports raw
 * allocation and free counts, keyed by bin size, into the detail chart, the tree of per-bin rows,
 * the per-size trend series and the Y-axis maximum. Events fetched through getFilteredEvents have
 * any bin size of -1 replaced with Integer.MAX_VALUE before they are used.
 */
package com.alrarix.tools.ide.mat.internal.ui.editor;

import com.alrarix.tools.ide.mat.core.collection.IMemoryBinsEvent;
import com.alrarix.tools.ide.mat.core.collection.IMemoryEvent;
import com.alrarix.tools.ide.mat.core.collection.IMemoryEventIterator;
import com.alrarix.tools.utils.ui.chart.model.Point2DSet;
import com.alrarix.tools.utils.ui.chart.plotter.ChartPlotter;

import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.TreeItem;

public class BinsPage extends AbstractBBPage {
	
	public BinsPage(MATEditor editor) {
		super(editor, "com.alrarix.tools.ide.mat.ui.BinsPage", "Bins");
	}
	
    protected String getBaseName() {
        return "Bin";
    }
    
    protected void initChartPlotter(ChartPlotter chartPlotter) {
        // Adds nothing to the inherited chart setup.
        super.initChartPlotter(chartPlotter);
    }

	protected int getReplayType() {
		return 0;
	}
	
	protected long maxYValue(IMemoryEvent[] binsEvents) {
		// Starts at 1, so empty input still gives a positive maximum; bins with 5 allocations and
		// 9 frees give 9.
		long valueY = 1L;
		for (int i = 0; i < binsEvents.length; i++) {
			IMemoryBinsEvent.Bin[] bins 
				= ((IMemoryBinsEvent) binsEvents[i]).getBins();
			for (int j = 0; j < bins.length; j++) {
				long allocs = bins[j].nAllocate;
				long frees  = bins[j].nFree;
				valueY = Math.max(valueY, allocs);
				valueY = Math.max(valueY, frees);
			}
		}
		return valueY;
	}
	
	protected IMemoryEvent[] getFilteredEvents(Map filter, long timestampMIN) {

		// Each returned event's bins are corrected in place before the caller sees them.
		IMemoryEvent[] binsEvents = super.getFilteredEvents(filter, timestampMIN);

		for(int i = 0; i < binsEvents.length; i++) {
			IMemoryEvent event = binsEvents[i];
			correctEvent((IMemoryBinsEvent)event);
		}
		
		return binsEvents;
	}

	protected IMemoryEventIterator getBaseEventsIterator(Map filter) {
		return getMElement().getBinsEvents(filter);
	}

	private IMemoryBinsEvent correctEvent(IMemoryBinsEvent event) {

		IMemoryBinsEvent.Bin[] bins = event.getBins();
		// A size of -1 becomes Integer.MAX_VALUE (2147483647), so such bins get a large positive
		// size in charts, tree rows and series keys.
		long oversize = Integer.MAX_VALUE;
		for(int j = 0; j < bins.length; j++) {
			IMemoryBinsEvent.Bin bin = bins[j];
			if ( bin.size == -1 )
				bin.size = oversize;
		}
		
		// The same event object is returned; only its Bin sizes have changed.
		return event;
	}

    protected void loadInChartDetail(IMemoryEvent binEvent) {
        IMemoryBinsEvent.Bin[] bins = ((IMemoryBinsEvent) binEvent).getBins();
        fAllocationSet.clear(false);
    	fFreeSet.clear(false);
    	for (int j = 0; j < bins.length; j++) {
            long size = bins[j].size;
            long allocs = bins[j].nAllocate;
            long frees  = bins[j].nFree;
            String key = Long.toString(size);
            // Unlike bands, both bars plot raw counts; nothing is subtracted.
            fFreeSet.addValue(key, frees, false);
            fAllocationSet.addValue(key, allocs, false);
        }
    }
  
	protected void updateTreeItem(IMemoryEvent binsEvent, TreeItem item) {
        IMemoryBinsEvent event = (IMemoryBinsEvent) binsEvent;
        // The parent row shows only the timestamp; each child row reuses this array for one bin's
        // size, allocations and frees.
        String[] strings = new String[] {
                Long.toString(event.getTimeStamp()),
                null, null, null
        };
        item.setText(strings);
        IMemoryBinsEvent.Bin[] bins = event.getBins();
        item.setData(event);
        for (int j = 0; j < bins.length; j++) {
            long size = bins[j].size;
            long allocs = bins[j].nAllocate;
            long frees  = bins[j].nFree;
            strings[1] = Long.toString(size);
            strings[2] = Long.toString(allocs);
            strings[3] = Long.toString(frees);
            TreeItem subItem = new TreeItem(item, SWT.NONE);
            subItem.setText(strings);
            subItem.setData(bins[j]);
        }		
	}

	public void handleEvent(Event event) {
    	super.handleEvent(event);
        Object source = event.item;
        
        switch (event.type) {
        case SWT.Selection:
               if (source instanceof TreeItem) {
                    TreeItem item = (TreeItem)source;
                    Object data = item.getData();
                    if (data instanceof IMemoryBinsEvent.Bin) {
                    	IMemoryBinsEvent.Bin bin = (IMemoryBinsEvent.Bin)data;
                    	ChartPlotter chart = getChartDetail();
                    	// The marker lands on the bin's allocation bar: x is the size and y is the
                    	// allocation count.
                    	chart.setSelection(bin.size, bin.nAllocate);
                    }
               	}
                break;
        }
    }

    protected void addToSeries(IMemoryEvent binsEvent) {
        long timestamp = binsEvent.getTimeStamp();
        IMemoryBinsEvent.Bin[] bins = ((IMemoryBinsEvent)binsEvent).getBins();
        for (int i = 0; i < bins.length; i++) {
            // Keyed by boxed bin size, so each size builds its own series of allocation counts
            // over time.
            Long size = new Long(bins[i].size);
            long allocs = bins[i].nAllocate;
            Point2DSet series = (Point2DSet)trendsMap.get(size);
            if ( series == null ) {
                series = new Point2DSet();
                trendsMap.put(size, series);
            }
            series.addPoint(timestamp, allocs);
        }
    }

}
