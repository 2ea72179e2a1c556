/*
 * Charts memory band snapshots using the shared machinery of AbstractBBPage. For each band it
 * reports in-use blocks (total minus free) beside free blocks, keyed by band size. These values go
 * into the detail chart, the tree of per-band rows, the per-size trend series and the Y-axis
 * maximum.
 */
package com.alrarix.tools.ide.mat.internal.ui.editor;

import com.alrarix.tools.ide.mat.core.collection.IMemoryBandsEvent;
import com.alrarix.tools.ide.mat.core.collection.IMemoryEvent;
import com.alrarix.tools.ide.mat.core.collection.IMemoryEventIterator;
import com.alrarix.tools.utils.ui.chart.model.Point2DSet;
import com.alrarix.tools.utils.ui.chart.plotter.ChartPlotter;

import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.TreeItem;

public class BandsPage extends AbstractBBPage {
    

    public BandsPage(MATEditor editor) {
        super(editor, "com.alrarix.tools.ide.mat.ui.BandsPage", "Bands");

    }

    protected String getBaseName() {
        return "Band";
    }
    
    protected long maxYValue(IMemoryEvent[] bandsEvents) {
        // Starts at 1, so no events or only zero counts still give a positive axis maximum. Bands
        // with total 8 and free 3 give 8.
        long valueY = 1L;
        for (int i = 0; i < bandsEvents.length; i++) {
            IMemoryBandsEvent.Band[] bands 
            	= ((IMemoryBandsEvent) bandsEvents[i]).getBands();
            for (int j = 0; j < bands.length; j++) {
                long total = bands[j].totalBlocks;
                long free  = bands[j].freesBlocks;
                valueY = Math.max(valueY, total);
                valueY = Math.max(valueY, free);
            }
        }
        return valueY;
    }

    protected int getReplayType() {
        return 1;
    }

    protected void loadInChartDetail(IMemoryEvent bandEvent) {
    	IMemoryBandsEvent.Band[] bands = ((IMemoryBandsEvent) bandEvent).getBands();
        fAllocationSet.clear(false);
    	fFreeSet.clear(false);
    	String key;
    	
    	for (int j = 0; j < bands.length; j++) {
            long size = bands[j].size;
            long total = bands[j].totalBlocks;
            long free  = bands[j].freesBlocks;
            
            key = Long.toString(size);
            fFreeSet.addValue(key, free, false);
            // The allocation bar shows blocks in use, e.g. total 10 with 4 free plots 6 here and 4
            // in the free set.
            fAllocationSet.addValue(key, total - free, false);
            
    	}  	
    }
    
    protected void updateTreeItem(IMemoryEvent bandsEvent, TreeItem item) {
        
        // The parent row only shows the timestamp; each child row reuses this array to show a
        // band's size, used and free counts.
        String[] strings = new String[] {
                Long.toString(bandsEvent.getTimeStamp()),
                null, null, null
        };       
        item.setText(strings);
        
        IMemoryBandsEvent.Band[] bands 
        	= ((IMemoryBandsEvent) bandsEvent).getBands();
        // The parent row keeps the whole event and each child keeps its Band, which the Selection
        // handler relies on.
        item.setData(bandsEvent);
        for (int j = 0; j < bands.length; j++) {
            long size = bands[j].size;
            long total = bands[j].totalBlocks;
            long free  = bands[j].freesBlocks;
            strings[1] = Long.toString(size);
            strings[2] = Long.toString(total - free);
            strings[3] = Long.toString(free);
            TreeItem subItem = new TreeItem(item, SWT.NONE);
            subItem.setText(strings);
            subItem.setData(bands[j]);
        }
    }
 
    
    public void handleEvent(Event event) {
    	// The superclass handles the event first; this override only adds moving the chart marker
    	// for band rows.
    	super.handleEvent(event);
        Object source = event.item;
        
        switch (event.type) {
        case SWT.Selection:
               if (source instanceof TreeItem) {
                    TreeItem item = (TreeItem)source;
                    Object data = item.getData();
                    if (data instanceof IMemoryBandsEvent.Band) {
                    	IMemoryBandsEvent.Band band = (IMemoryBandsEvent.Band)data;
                    	double[][] newSelections = new double[1][2];
                    	newSelections[0][0] = band.size;
                    	// The selected point matches the plotted bar: x is the band size and y is
                    	// the used-block count.
                    	newSelections[0][1] = band.totalBlocks - band.freesBlocks;
                    	ChartPlotter chart = getChartDetail();
                    	chart.setSelection(newSelections[0][0], newSelections[0][1]);
                    }
               	}
                break;
        }
    }

	protected void addToSeries(IMemoryEvent bandsEvent) {

		IMemoryBandsEvent.Band[] bands = ((IMemoryBandsEvent)bandsEvent).getBands();
		long timestamp = bandsEvent.getTimeStamp();
		for (int i = 0; i < bands.length; i++) {
			Long size = new Long(bands[i].size);
			long total = bands[i].totalBlocks;
			long free = bands[i].freesBlocks;
			// Keyed by boxed band size, so each size builds its own series of used-block counts
			// over time, one point per event.
			Point2DSet series = (Point2DSet)trendsMap.get(size);
			if ( series == null ) {
				series = new Point2DSet();
				trendsMap.put(size, series);
			}
			series.addPoint(timestamp, total - free);
		}
	}

	protected IMemoryEventIterator getBaseEventsIterator(Map filter) {
		return getMElement().getBandEvents(filter);
	}
}
