package com.alrarix.tools.ide.mat.internal.ui.editor;

import com.alrarix.tools.ide.mat.core.collection.DataCollectionException;
import com.alrarix.tools.ide.mat.core.collection.IMemoryEvent;
import com.alrarix.tools.ide.mat.core.collection.IMemoryEventIterator;
import com.alrarix.tools.ide.mat.core.model.IMElement;
import com.alrarix.tools.utils.ui.chart.model.KeyValueSet;
import com.alrarix.tools.utils.ui.chart.model.Point2DSet;
import com.alrarix.tools.utils.ui.chart.plotter.BarPlot;
import com.alrarix.tools.utils.ui.chart.plotter.ChartPlotter;
import com.alrarix.tools.utils.ui.chart.plotter.LinePlot;
import com.alrarix.tools.utils.ui.chart.plotter.Plot;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Common page of the bins and bands snapshots. The overview chart shows one trend series per size
 * (trendsMap, filled by addToSeries); the tree lists the snapshots of the overview page with one
 * child row per size; the detail chart shows the snapshot selected in the tree, or the last one,
 * as two bar series keyed by size (fAllocationSet and fFreeSet, filled by loadInChartDetail).
 */
public abstract class AbstractBBPage extends AReplayMATPage implements Listener {

	protected final KeyValueSet fAllocationSet = new KeyValueSet(new KeyValueSet.StringNumberComparator());
	protected final KeyValueSet fFreeSet = new KeyValueSet(new KeyValueSet.StringNumberComparator());
	/** Size (Long) to its trend series (Point2DSet). */
	protected final Map trendsMap = new TreeMap();

	public AbstractBBPage(MATEditor editor, String id, String title) {
		super(editor, id, title);
		noSubDetails_2();
	}

	/** Name of one element of the snapshot: "Bin" or "Band". */
	protected abstract String getBaseName();

	/** 0 for bins, 1 for bands. */
	protected abstract int getReplayType();

	protected abstract long maxYValue(IMemoryEvent[] events);

	protected abstract void loadInChartDetail(IMemoryEvent event);

	protected abstract void updateTreeItem(IMemoryEvent event, TreeItem item);

	protected abstract void addToSeries(IMemoryEvent event);

	protected Composite createSubDetails_1(Composite parent) {
		Tree tree = newTree(parent);
		tree.setHeaderVisible(true);
		String[] titles = { "Timestamp", getBaseName() + " Size", "Allocated", "Free" };
		for (int i = 0; i < titles.length; i++) {
			TreeColumn column = new TreeColumn(tree, SWT.LEFT);
			column.setText(titles[i]);
			column.setWidth(i == 0 ? 90 : 70);
		}
		tree.addListener(SWT.Selection, this);
		return tree;
	}

	protected void initChartPlotter(ChartPlotter chart) {
		chart.setTitle(getBaseName() + "s"); //$NON-NLS-1$
		chart.setXLabel(getBaseName() + " size"); //$NON-NLS-1$
		chart.setYLabel("Count");
		Plot plot = new BarPlot(chart, 4, fAllocationSet);
		plot.setName("Allocated");
		plot = new BarPlot(chart, 4, fFreeSet);
		plot.setName("Free");
	}

	protected void initOverviewChart(ChartPlotter chartOverview) {
		ChartStyles.setOverviewStyle(chartOverview);
		chartOverview.setTitle(getBaseName() + "s Trend"); //$NON-NLS-1$
		chartOverview.setXLabel("Timestamp");
		chartOverview.setYLabel("Count");
		loadChartOverview(0, false);
	}

	protected Job loadChartOverview(final long offset, boolean reloading) {
		Job job = new MATOverviewLoadingJob("load " + getBaseName() + " overview") { //$NON-NLS-1$
			public void loadData(IProgressMonitor monitor) {
				setOffset(offset);
				IMElement melement = getMElement();
				long total = getReplayType() == 1 ? melement.getBandEventsCount(null) : melement.getBinsEventsCount(null);
				setChartOverviewTotalPoints(total);
				HashMap filter = new HashMap();
				filter.put("from.event_id", new Long(offset)); //$NON-NLS-1$
				final IMemoryEvent[] events = getFilteredEvents(filter, getChartOverviewPointsPerPage());
				trendsMap.clear();
				for (int i = 0; i < events.length; i++) {
					addToSeries(events[i]);
				}
				final long maxY = maxYValue(events);
				postSyncRunnable(new Runnable() {
					public void run() {
						ChartPlotter overview = getChartOverview();
						overview.removeAll();
						overview.setYMinMax(0, maxY);
						for (Iterator it = trendsMap.entrySet().iterator(); it.hasNext();) {
							Map.Entry entry = (Map.Entry) it.next();
							Plot plot = new LinePlot(overview, 2, (Point2DSet) entry.getValue());
							plot.setName(getBaseName() + " " + entry.getKey()); //$NON-NLS-1$
						}
						getChartDetail().setYMinMax(0, maxY);
						Tree tree = (Tree) getSubDetails_1();
						tree.removeAll();
						for (int i = 0; i < events.length; i++) {
							updateTreeItem(events[i], new TreeItem(tree, SWT.NONE));
						}
						if (events.length > 0) {
							showDetail(events[events.length - 1]);
						}
					}
				});
			}
		};
		job.schedule();
		return job;
	}

	/**
	 * Shows one snapshot in the detail chart. UI thread only.
	 */
	protected void showDetail(IMemoryEvent event) {
		loadInChartDetail(event);
		fAllocationSet.fireChangeEvent();
		fFreeSet.fireChangeEvent();
		ChartPlotter chart = getChartDetail();
		chart.setTitle(getBaseName() + "s at " + event.getTimeStamp()); //$NON-NLS-1$
		chart.redraw();
	}

	/**
	 * Plays the snapshots of the overview selection (all when nothing is selected) one after
	 * another in the detail chart.
	 */
	protected void replay() {
		if (getMElement() == null || isReplayStopped()) return;
		HashMap filter = new HashMap();
		final ChartPlotter overview = getChartOverview();
		double[] selection = overview.getSelection();
		if (selection != null && selection[0] != selection[2]) {
			filter.put("from.event_timestamp", new Long((long) selection[0])); //$NON-NLS-1$
			filter.put("to.event_timestamp", new Long((long) selection[2])); //$NON-NLS-1$
		}
		IMemoryEventIterator it = getBaseEventsIterator(filter);
		if (it == null) return;
		try {
			IMemoryEvent event;
			while ((event = it.next()) != null && !isReplayStopped()) {
				final IMemoryEvent current = event;
				postSyncRunnable(new Runnable() {
					public void run() {
						showDetail(current);
						overview.showFlagPole(current.getTimeStamp());
					}
				});
				replayPause();
			}
		} catch (DataCollectionException e) {
			e.printStackTrace();
		} finally {
			try {
				it.close();
			} catch (DataCollectionException e) {
			}
		}
	}

	/**
	 * Selecting a snapshot row shows that snapshot in the detail chart.
	 */
	public void handleEvent(Event event) {
		if (event.type == SWT.Selection && event.item instanceof TreeItem) {
			Object data = event.item.getData();
			if (data instanceof IMemoryEvent) {
				showDetail((IMemoryEvent) data);
			}
		}
	}
}
