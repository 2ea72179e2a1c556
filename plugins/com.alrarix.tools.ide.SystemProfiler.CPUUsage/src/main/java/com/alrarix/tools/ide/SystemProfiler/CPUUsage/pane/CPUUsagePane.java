/*
 * Shows CPU usage from a trace as a chart above a tab folder of three trees (by CPU, by priority,
 * by partition), with a one-row summary table under the tabs. Setting or changing the pane info
 * makes resyncPaneInfo fetch a usage cache from the event accessor, split into NUM_DIVISIONS time
 * slices. It then rebuilds the tree columns and redraws the chart and summary from the active
 * tab's selection. The selected rows drive both the plotted series and the summed summary row.
 * Time range selection flows both ways between chart and pane info, and fUpdatingSelection stops
 * the pane info listener from reapplying a range this pane set itself.
 */
package com.alrarix.tools.ide.SystemProfiler.CPUUsage.pane;

import com.alrarix.tools.ide.SystemProfiler.CPUUsage.CPUUsagePlugin;
import com.alrarix.tools.ide.SystemProfiler.core.ITraceElement;
import com.alrarix.tools.ide.SystemProfiler.core.ITraceEventProvider;
import com.alrarix.tools.ide.SystemProfiler.core.accessor.AbstractEventAccessor;
import com.alrarix.tools.ide.SystemProfiler.neutrino.core.CacheProviders.NeutrinoCPUUsageCacheProvider;
import com.alrarix.tools.ide.SystemProfiler.neutrino.core.CacheProviders.NeutrinoUsageCache;
import com.alrarix.tools.ide.SystemProfiler.neutrino.core.parser.NTOTraceEventElementAssigner;
import com.alrarix.tools.ide.SystemProfiler.ui.ColumnViewerSorter;
import com.alrarix.tools.ide.SystemProfiler.ui.actions.CopySelectionToClipboardAction;
import com.alrarix.tools.ide.SystemProfiler.ui.actions.SelectAllAction;
import com.alrarix.tools.ide.SystemProfiler.ui.panes.IPaneInfoListener;
import com.alrarix.tools.ide.SystemProfiler.ui.panes.ISystemProfilerPane;
import com.alrarix.tools.ide.SystemProfiler.ui.panes.ITimeRangeSelection;
import com.alrarix.tools.ide.SystemProfiler.ui.panes.PaneInfo;
import com.alrarix.tools.ide.SystemProfiler.ui.panes.PaneInfoEvent;
import com.alrarix.tools.utils.ui.chart.ChartEngine.ChartEngineEvent;
import com.alrarix.tools.utils.ui.chart.ChartEngine.ChartEngineMarker;
import com.alrarix.tools.utils.ui.chart.ChartEngine.IChartEngineListener;
import com.alrarix.tools.utils.ui.chart.model.Point2DSet;
import com.alrarix.tools.utils.ui.chart.plotter.AreaPlot;
import com.alrarix.tools.utils.ui.chart.plotter.ChartPlotter;
import com.alrarix.tools.utils.ui.chart.plotter.LinePlot;
import com.alrarix.tools.utils.ui.chart.plotter.Plot;

import java.util.Iterator;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.ui.PlatformUI;

/**
 * Several interface methods here are empty or return constants; the working behaviour is in the
 * chart, the three trees and the summary viewer.
 */
public class CPUUsagePane implements ISystemProfilerPane {
/**
 * Number of time slices the trace span is divided into; a span of 1,000,000 cycles gives buckets
 * of 20,000 cycles.
 */
private int NUM_DIVISIONS = 50;
/**
 * Set in the instance initializer to the display's dark red system colour and returned by every
 * colour getter below.
 */
private Color NO_COLOUR;
protected PaneInfo fCurrentPaneInfo;
protected Canvas fBaseCanvas;
TabFolder folder;
ChartPlotter fCPUUsagePlotter;
/**
 * True only while this pane pushes a range into the chart or the pane's time range selection, so
 * the pane info listener ignores the echo.
 */
boolean fUpdatingSelection = false;
TreeViewer fUsageByCPUTable;
Composite fPriorityPanel;
TreeViewer fUsageByPriorityTable;
Composite fPartitionPanel;
TreeViewer fUsageByPartitionTable;
/**
 * One-row table whose columns mirror the active tree and which shows the summed usage of its
 * selected rows.
 */
TableViewer summaryViewer;
protected IPaneInfoListener fPaneInfoListener;
protected IPropertyChangeListener fPreferenceChangeListener;
/**
 * Assigned only by resyncPaneInfo; chart, table and summary updates read it, so they need a resync
 * to have run first.
 */
NeutrinoCPUUsageCacheProvider fCPUUsageCache;

{
	// Runs before the constructor body, so the colour and both listeners exist before
	// createControls or setPaneInfo register them.
	NO_COLOUR = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell().getDisplay().getSystemColor(SWT.COLOR_DARK_RED);
	// Each bit of event.type is tested on its own, so one event can trigger several of the actions
	// below.
	fPaneInfoListener = new IPaneInfoListener() {
		public void infoChanged(PaneInfoEvent event) {
			// Bit 4 causes a full resync: a new cache, rebuilt columns, chart and summary.
			if ((event.type & 4) != 0) {
				resyncPaneInfo();
			}
			
			// Bit 0x20 copies the pane's time range into the chart; the Y span 0 to 100 matches
			// the chart's fixed axis.
			if ((event.type & 0x20) != 0) {
				// Set by the chart listener while it writes the same range, so returning here
				// avoids pushing it straight back.
				if (fUpdatingSelection) return;
				
				PaneInfo paneInfo = getPaneInfo();
				if (paneInfo == null) return;
				ITimeRangeSelection selection = paneInfo.getTimeRangeSelection();
				if (selection == null) return;
				fUpdatingSelection = true;
				fCPUUsagePlotter.setSelection(selection.getStartCycle(), 0.0, selection.getEndCycle(), 100.0);
				fUpdatingSelection = false;
			}
			
			// Bit 0x4000 only refreshes the rows already shown; the cache and columns stay as they
			// are.
			if ((event.type & 0x4000) != 0) {
				fUsageByCPUTable.refresh();
				fUsageByPartitionTable.refresh();
				fUsageByPriorityTable.refresh();
			}
		}
	};

	// A chart type change only needs a replot; a table format change relabels all three trees and
	// then the summary, whose mirrored format comes from the active tree.
	fPreferenceChangeListener = new IPropertyChangeListener() {
		public void propertyChange(PropertyChangeEvent event) {
			if (event.getProperty().equals("cpuUsageChartType")) {
				updateChartDisplay();
			} else if (event.getProperty().equals("cpuUsageTableFormat")) {
				updateTableFormatting(true);
				updateSummaryDisplay();
			}
		}
	};
}

public CPUUsagePane() {
	
}

/**
 * The chart is created before the tables, so it sits in the upper half of the vertical sash.
 * Resyncing here fills the controls when pane info was set first, because setPaneInfo skips the
 * resync while fBaseCanvas is null. The preference listener added last is removed again in
 * dispose.
 */
public void createControls(Canvas baseCanvas) {
	fBaseCanvas = baseCanvas;
	fBaseCanvas.setLayout(new FillLayout());
	fBaseCanvas.setLayoutData(new GridData(GridData.FILL_BOTH));
	SashForm sashForm = new SashForm(baseCanvas, SWT.VERTICAL);
	createCPUChart(sashForm);
	createCPUTables(sashForm);
	
	resyncPaneInfo();

	baseCanvas.setCapture(false);
	CPUUsagePlugin.getDefault().getPreferenceStore().addPropertyChangeListener(fPreferenceChangeListener);
}

/**
 * The Y axis is pinned to 0..100 because each plotted point is a percentage of total CPU capacity.
 */
protected void createCPUChart(Composite baseComposite) {
	fCPUUsagePlotter = new ChartPlotter(baseComposite, SWT.NULL);
	fCPUUsagePlotter.showTitle(false);
	fCPUUsagePlotter.showXLabel(false);
	fCPUUsagePlotter.showYLabel(false);
	fCPUUsagePlotter.showXGridLabels(false);
	fCPUUsagePlotter.showYExternalGridLabels(false);
	fCPUUsagePlotter.showYInternalGridLabels(true);
	fCPUUsagePlotter.showSelectionLabels(false);
	fCPUUsagePlotter.setZoomOnSelection(false);
	fCPUUsagePlotter.setYMinMax(0.0, 100.0);
	fCPUUsagePlotter.setNoPlotMessage("Select an event owner to plot its CPU usage.");
	// Only chart events of type 2, 4 or 8 are turned into a time range selection on the pane;
	// every other type is ignored.
	fCPUUsagePlotter.getChartEngine().addListener(
		new IChartEngineListener() {
			public void eventEmited(ChartEngineEvent event) {
				boolean process = false;
				switch (event.type) {
					case 2:
					case 4:
					case 8:
						process = true;
						break;
				}
				if (!process) return;
				PaneInfo paneInfo = getPaneInfo();
				if (paneInfo == null) return;
				ChartEngineMarker marker = (ChartEngineMarker) event.data;
				// X values are cycles, since updateChartDisplay plots points at cycle positions;
				// the cast drops any fractional part.
				long xMinIndex = (long) marker.start[0];
				long xMaxIndex = (long) marker.end[0];
				ITimeRangeSelection selection = paneInfo.getTimeRangeSelection();
				if (selection == null) return;
				// Lets the pane info listener skip the bit 0x20 event that setSelection may raise.
				fUpdatingSelection = true;
				selection.setSelection(xMinIndex, xMaxIndex);
				fUpdatingSelection = false;
			}
		}
	);
}

/**
 * Sizes the summary table to exactly one row: the first child's item height, plus the horizontal
 * scrollbar's height when visible, plus 6. If the first child is not a Table, 16 is used instead;
 * an item height of 20 with a 15 pixel scrollbar gives 41. The size hints are ignored.
 */
class SingleRowListLayout extends Layout {
	protected Point computeSize(Composite composite, int whint, int hhint,
			boolean flushCache) {
		int myHeight = composite.getClientArea().width;
		
		Control[] kids = composite.getChildren();
		int kHeight = 16;
		if (kids != null && kids.length != 0 && kids[0] instanceof Table) {
			Table kid = (Table) kids[0];
			kHeight = kid.getItemHeight();
			ScrollBar sb = kid.getHorizontalBar();
			if (sb != null && sb.isVisible()) {
				kHeight += sb.getSize().y;
			}
		}
		kHeight += 6;
		return new Point(myHeight, kHeight);
	}

	/**
	 * Only the first child is sized and placed at the origin; any further children are left
	 * untouched.
	 */
	protected void layout(Composite composite, boolean flushCache) {
		Control[] kids = composite.getChildren();
		if (kids == null || kids.length == 0) return;
		Control kid = kids[0];
		Point kSize = computeSize(composite, 0, 0, flushCache);
		kid.setSize(kSize.x, kSize.y);
		kid.setLocation(0, 0);
	}
}

/**
 * Tabs are added in the order CPU, priority, partition, and getActiveTable relies on exactly that
 * order to map indices 0, 1 and 2.
 */
protected void createCPUTables(Composite baseComposite) {
	Composite tableBase = new Composite(baseComposite, SWT.NULL);
	GridLayout gl = new GridLayout(1, false);
	gl.marginRight = 0;
	gl.marginLeft = 0;
	gl.marginBottom = 0;
	gl.marginTop = 0;
	gl.marginWidth = 0;
	gl.marginHeight = 0;
	tableBase.setLayout(gl);
	folder = new TabFolder(tableBase, SWT.VERTICAL);
	folder.setLayoutData(new GridData(GridData.FILL_BOTH));
	Control t = createCPUUsageTable(folder);
	TabItem ti = new TabItem(folder, SWT.NULL);
	ti.setControl(t);
	ti.setText("By CPU");
	t = createPriorityUsageTable(folder);
	ti = new TabItem(folder, SWT.NULL);
	ti.setControl(t);
	ti.setText("By Priority");
	t = createPartitionUsageTable(folder);
	ti = new TabItem(folder, SWT.NULL);
	ti.setControl(t);
	ti.setText("By Partition");
	
	// The summary sits below the tab folder, filling the width, and takes its height from
	// SingleRowListLayout.
	Composite summaryViewerHolder = new Composite(tableBase, SWT.NULL);
	summaryViewerHolder.setLayout(new SingleRowListLayout());
	summaryViewerHolder.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
	
	summaryViewer = new TableViewer(summaryViewerHolder, SWT.FULL_SELECTION);
	Table table = summaryViewer.getTable();
	table.setLayout(new TableLayout());
	// Gives the summary row the holder's background instead of the table default.
	table.setBackground(summaryViewerHolder.getBackground());
	summaryViewer.setLabelProvider(new SummaryCPUUsageLabelProvider(0));
	summaryViewer.setContentProvider(new ArrayContentProvider());
	// Switching tabs re-mirrors the new tree's columns and re-sums its selection into the summary.
	folder.addSelectionListener(new SelectionAdapter() {
		public void widgetSelected(SelectionEvent e) {
			updateSummaryDisplay();
		}
	});
}

/**
 * Returns null when the folder has no selected tab (index -1); every caller checks for that.
 */
protected TreeViewer getActiveTable() {
	switch (folder.getSelectionIndex()) {
		case 0:
			return fUsageByCPUTable;
		case 1:
			return fUsageByPriorityTable;
		case 2:
			return fUsageByPartitionTable;
	}
	return null;
}

/**
 * The CPU tab always shows its tree, so a FillLayout is enough; the other two tabs use a
 * StackLayout so that a no-data label can replace the tree.
 */
protected Control createCPUUsageTable(Composite base) {
	Composite composite = new Composite(base, SWT.NULL);
	composite.setLayout(new FillLayout());
	fUsageByCPUTable = configureViewer(composite, 1);
	return composite;
}

protected Control createPriorityUsageTable(Composite base) {
	Composite composite = new Composite(base, SWT.NULL);
	composite.setLayout(new StackLayout());
	
	fPriorityPanel = composite;
	fUsageByPriorityTable = configureViewer(fPriorityPanel, 2);
	return composite;
}

protected Control createPartitionUsageTable(Composite base) {
	Composite composite = new Composite(base, SWT.NULL);
	composite.setLayout(new StackLayout());
	
	fPartitionPanel = composite;
	fUsageByPartitionTable = configureViewer(fPartitionPanel, 4);
	
	return composite;
}

/**
 * All three trees share this setup: a label provider built with the given id, a default sort on
 * column 1 reversed, and a context menu. Any selection change replots the chart and re-sums the
 * summary.
 */
protected TreeViewer configureViewer(Composite holder, int preferenceId) {
	TreeViewer tableViewer = new TreeViewer(holder, SWT.FULL_SELECTION | SWT.MULTI);

	tableViewer.setLabelProvider(new CPUUsageLabelProvider(preferenceId));
	tableViewer.setContentProvider(new CPUUsageContentProvider());
	tableViewer.setSorter(new ColumnViewerSorter());
	
	tableViewer.addSelectionChangedListener(
		new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				updateChartDisplay();
				updateSummaryDisplay();
			}
		}
	);
	// The viewer uses this comparer to test element equality, which also governs how a saved
	// selection is matched when updateTableDisplay restores it.
	tableViewer.setComparer(new PerUsageElementComparer());
	// The cast is valid because setSorter above installed a ColumnViewerSorter.
	ColumnViewerSorter sorter = (ColumnViewerSorter) tableViewer.getSorter();
	sorter.setReversed(true);
	sorter.setSortIndex(1);
	
	MenuManager popUpMenu = new MenuManager();
	// After selecting every row, the chart is also replotted explicitly.
	SelectAllAction selectAllAction = new SelectAllAction(new StructuredViewer[] { tableViewer }) {
		public void run() {
			super.run();
			updateChartDisplay();
		}
	};
	popUpMenu.add(selectAllAction);
	CopySelectionToClipboardAction copySelectionToClipboardAction = new CopySelectionToClipboardAction(new StructuredViewer[] {  tableViewer }, false);
	popUpMenu.add(copySelectionToClipboardAction);
	Menu menu = popUpMenu.createContextMenu(tableViewer.getControl());
	tableViewer.getControl().setMenu(menu);
	return tableViewer;
}

/**
 * Rebuilds the columns from scratch: first the label provider's fixed headers, then one column per
 * name in topParentsNames, all with equal weight. The redirect array tells the label provider
 * which CPU, partition or priority id each extra column shows; two fixed headers and two CPUs give
 * four columns.
 */
protected void updateElementTableDisplay(TreeViewer tableViewer, int[] columns2IndexRedirect, String[] topParentsNames) {
	Tree tree = tableViewer.getTree();
	TreeColumn[] columns = tree.getColumns();
	for (int i = 0; i < columns.length; i++) {
		columns[i].dispose();
	}

	CPUUsageLabelProvider cpuUsageLabelProvider = (CPUUsageLabelProvider) tableViewer.getLabelProvider();
	cpuUsageLabelProvider.setColumnRedirect(columns2IndexRedirect);
	TableLayout layout = new TableLayout();
	String[] fixedColumns = cpuUsageLabelProvider.getFixedColumnHeaders();

	for (int i = 0; i < fixedColumns.length + topParentsNames.length; i++) {
		TreeColumn c = new TreeColumn(tree, SWT.NULL);
		if (i < fixedColumns.length) {
			c.setText(fixedColumns[i]);
		} else {
			c.setText(topParentsNames[i - fixedColumns.length]);
		}
		// A resize re-mirrors widths from whichever tree is active, not necessarily the one whose
		// column changed.
		c.addListener(SWT.Resize, new Listener() {
			public void handleEvent(Event e) {
				// Keep the summary column widths in step with the active table
				mirrorViewerInSummary(getActiveTable());
			}
		});
		layout.addColumnData(new ColumnWeightData(1));
		c.addSelectionListener(new ColumnViewerSorter.SorterSelectionAdapter(tableViewer));
	}

	tree.setLayout(layout);
	tree.setHeaderVisible(true);
	tree.setLinesVisible(true);
	tree.layout();
}

/**
 * Requires a StackLayout holder; reusing an existing Label child keeps repeated calls from adding
 * more labels.
 */
protected void updateNoDataDisplay(Composite holder, String reason) {
	StackLayout sl = (StackLayout) holder.getLayout();
	Label noDataLabel = null;
	Control[] kids = holder.getChildren();
	for (int i = 0; i < kids.length; i++) {
		if (kids[i] instanceof Label) {
			noDataLabel = (Label) kids[i];
		}
	}
	if (noDataLabel == null) {
		noDataLabel = new Label(holder, SWT.NULL);
	}
	noDataLabel.setText(reason);
	sl.topControl = noDataLabel;
	holder.layout();
}

protected void setTopControl(Composite holder, Control kid) {
	StackLayout sl = (StackLayout) holder.getLayout();
	sl.topControl = kid;
	holder.layout();
}

/**
 * Detaches the preference and pane info listeners so neither calls into this pane after it is
 * gone.
 */
public void dispose() {
	CPUUsagePlugin.getDefault().getPreferenceStore().removePropertyChangeListener(fPreferenceChangeListener);
	if (fCurrentPaneInfo != null) {
		fCurrentPaneInfo.removeListener(fPaneInfoListener);
	}
}

/**
 * Plots one series per selected row; removeAll comes first so deselected rows disappear, and an
 * empty selection still refreshes the chart to clear it.
 */
protected void updateChartDisplay() {
	fCPUUsagePlotter.removeAll();

	TreeViewer active = getActiveTable();

	if (active == null) return;

	IStructuredSelection sel = (IStructuredSelection) active.getSelection();
	if (sel == null || sel.isEmpty()) {
		fCPUUsagePlotter.asyncRefresh();
		return;
	} 

	// Relies on fCPUUsageCache having been set by resyncPaneInfo.
	long eventStartCycle = fCPUUsageCache.getEventAccessor().getStartCycle();
	int cpuCount = fCPUUsageCache.getEventAccessor().getEventProvider().getCPUCount();
	for (Iterator iter = sel.iterator(); iter.hasNext();) {
		CPUUsageContentProvider.PerUsage perUsage = (CPUUsageContentProvider.PerUsage) iter.next();
		ITraceElement element = perUsage.getElement();
		NeutrinoUsageCache[] cache = fCPUUsageCache.getUsageCache(element);
		Point2DSet plotPoints = new Point2DSet();
		for (int i = 0; i < cache.length; i++) {
			NeutrinoUsageCache usageElement = cache[i];
			NeutrinoUsageCache.CpuUsage[] usages = usageElement.cpuUsage;
			double usage = 0;
			for (int j = 0; j < usages.length; j++) {
				usage += usages[j].usage;
			}
			// Slice i lies at start + i × slice size, and its value is the summed per-CPU usage
			// divided by the CPU count; on two CPUs, 80 and 40 give 60.
			plotPoints.addPoint((eventStartCycle + i * fCPUUsageCache.getSliceCycleSize()), usage / cpuCount);
		}
		
		Plot cpuPlot;
		// A chart type preference of 12 selects an area plot; any other value gives a line plot.
		if (getChartType() == 12) {
			cpuPlot = new AreaPlot(fCPUUsagePlotter, 21, plotPoints);
		} else {
			cpuPlot = new LinePlot(fCPUUsagePlotter, 0, plotPoints);
		}
		cpuPlot.setName(element.getFullName());
		cpuPlot.setLineThickness(2);
	}

	fCPUUsagePlotter.asyncRefresh();
}

/**
 * Reads the same preference key the preference listener watches for chart type changes.
 */
protected int getChartType() {
	IPreferenceStore store = CPUUsagePlugin.getDefault().getPreferenceStore();
	return store.getInt("cpuUsageChartType");
}

protected int getTableFormatting() {
	IPreferenceStore store = CPUUsagePlugin.getDefault().getPreferenceStore();
	return store.getInt("cpuUsageTableFormat");
}

/**
 * Pushes the format preference into all three label providers; refresh(true) also updates the
 * labels of existing rows.
 */
protected void updateTableFormatting(boolean refresh) {
	int format = getTableFormatting();
	((CPUUsageLabelProvider) fUsageByCPUTable.getLabelProvider()).setDisplayType(format);
	((CPUUsageLabelProvider) fUsageByPartitionTable.getLabelProvider()).setDisplayType(format);
	((CPUUsageLabelProvider) fUsageByPriorityTable.getLabelProvider()).setDisplayType(format);
	if (refresh) {
		fUsageByCPUTable.refresh(true);
		fUsageByPartitionTable.refresh(true);
		fUsageByPriorityTable.refresh(true);
	}
}

/**
 * Saves the active tree's selection, rebuilds columns and input for all three trees, then restores
 * that selection or selects the first row. An empty selection is treated as none, so the first row
 * gets selected instead.
 */
protected void updateTableDisplay() {
	final ITraceEventProvider eventProvider = getPaneInfo().getEventProvider();
	ISelection selection = null;
	TreeViewer active = getActiveTable();
	if (active != null) {
		selection = active.getSelection();
		if (selection != null && selection.isEmpty()) {
			selection = null;
		}
	}
	
	updateTableFormatting(false);
	
	//
	// Update the Usage by CPU table
	//
	int CPUCount = eventProvider.getCPUCount();
	// Column ids are 0-based while headers are 1-based: two CPUs give ids {0, 1} with headers "CPU
	// 1" and "CPU 2".
	int[] cpuIds = new int[CPUCount];
	String[] topParents = new String[cpuIds.length];
	for (int i = 0; i < cpuIds.length; i++) {
		cpuIds[i] = i;
		topParents[i] = "CPU " + (i + 1);
	}
	updateElementTableDisplay(fUsageByCPUTable, cpuIds, topParents);
	fUsageByCPUTable.setInput(fCPUUsageCache);

	// The assigner may be null, in which case every partition falls back to the generic "Partition
	// n" name.
	NTOTraceEventElementAssigner elementAssigner = (NTOTraceEventElementAssigner) eventProvider.getTraceEventElementAssigner(NTOTraceEventElementAssigner.class);

	//
	// Update the Usage by Partition table
	//
	Integer[] partitions = fCPUUsageCache.getObservedPartitions();
	// When no partitions were seen, a message label replaces the tree in the stack.
	if (partitions.length != 0) {
		int[] partitionIds = new int[partitions.length];
		String[] partitionNames = new String[partitionIds.length];
		for (int i = 0; i < partitionIds.length; i++) {
			partitionIds[i] = partitions[i].intValue();
			partitionNames[i] = elementAssigner != null ? elementAssigner.getPartitionName(partitionIds[i]) : null;
			if (partitionNames[i] == null) {
				partitionNames[i] = "Partition " + partitionIds[i];
			}
		}
		updateElementTableDisplay(fUsageByPartitionTable, partitionIds, partitionNames);
		fUsageByPartitionTable.setInput(fCPUUsageCache);
		setTopControl(fPartitionPanel, fUsageByPartitionTable.getControl());
	} else {
		updateNoDataDisplay(fPartitionPanel, "The data contains no partition information.\r\nWere thread RUNNING events logged in wide mode?");
	}
	
	//
	// Update the Usage by Priority table
	//
	Integer[] priorities = fCPUUsageCache.getObservedPriorities();
	// When no priorities were seen, a message label replaces the tree in the stack.
	if (priorities.length != 0) {
		int[] priorityIds = new int[priorities.length];
		String[] priorityNames = new String[priorityIds.length];
		for (int i = 0; i < priorityIds.length; i++) {
			priorityIds[i] = priorities[i].intValue();
			priorityNames[i] = "Priority " + priorityIds[i];
		}
		updateElementTableDisplay(fUsageByPriorityTable, priorityIds, priorityNames);
		fUsageByPriorityTable.setInput(fCPUUsageCache);
		setTopControl(fPriorityPanel, fUsageByPriorityTable.getControl());
	} else {
		updateNoDataDisplay(fPriorityPanel, "The data contains no priority information.\r\nWere thread RUNNING events logged in wide mode?");
	}

	Tree table = null;
	if (active != null) {
		table = active.getTree();
	}
	// Restoring happens only after all three trees are rebuilt; resyncPaneInfo updates the chart
	// and summary right after this method.
	if (active != null && selection != null) {
		active.setSelection(selection);
	} else if (table != null && table.getItemCount() > 0){
		table.setSelection(table.getItem(0));
	}
}

/**
 * Summary columns are recreated only when their count differs from the tree's; otherwise only the
 * widths are copied. Column flags, display type and column redirect are also copied from the
 * tree's label provider, so the summary cells line up with the tree's columns.
 */
protected void mirrorViewerInSummary(TreeViewer fromViewer) {
	Table table = summaryViewer.getTable();
	int columnCount = table.getColumnCount();
	Tree tree = fromViewer.getTree();
	int treeColumnCount = tree.getColumnCount();
	if (columnCount != treeColumnCount) {
		TableColumn[] columns = table.getColumns();
		for (int i = 0; i < columns.length; i++) {
			columns[i].dispose();
		}
		for (int i = 0; i < treeColumnCount; i++) {
			TableColumn createdColumn = new TableColumn(table, SWT.NULL);
			TreeColumn redirectColumn = tree.getColumn(i);
			createdColumn.setWidth(redirectColumn.getWidth());
		}
		table.setLinesVisible(true);
		table.layout();
	} else {
		for (int i = 0; i < treeColumnCount; i++) {
			TreeColumn redirectColumn = tree.getColumn(i);
			TableColumn createdColumn = table.getColumn(i);
			createdColumn.setWidth(redirectColumn.getWidth());
		}
	}
	
	SummaryCPUUsageLabelProvider labelProvider = (SummaryCPUUsageLabelProvider) summaryViewer.getLabelProvider();
	CPUUsageLabelProvider source = (CPUUsageLabelProvider) fromViewer.getLabelProvider();
	labelProvider.setColumnFlags(source.getColumnFlags());
	labelProvider.setDisplayType(source.getDisplayType());
	labelProvider.setColumnRedirect(source.getColumnRedirect());
}

/**
 * Clearing the input first leaves the summary empty when nothing is selected, while its columns
 * still match the active tree.
 */
protected void updateSummaryDisplay() {
	summaryViewer.setInput(null);

	TreeViewer active = getActiveTable();

	if (active == null) return;

	// Mirror the structure of the active table onto the summary table,
	// even when nothing is selected.
	mirrorViewerInSummary(active);
	IStructuredSelection selection = (IStructuredSelection) active.getSelection();

	if (selection == null || selection.isEmpty()) {
		return;
	}
	
	// Sum the usage of all selected rows
	int cpuCount = getPaneInfo().getEventProvider().getCPUCount();
	// A fresh cache sized to the CPU count accumulates the combined usage of every selected row.
	NeutrinoUsageCache summeryUsage = new NeutrinoUsageCache(cpuCount);
	for (Iterator iter = selection.iterator(); iter.hasNext();) {
		CPUUsageContentProvider.PerUsage element = (CPUUsageContentProvider.PerUsage) iter.next();
		summeryUsage.add(element.getCombinedUsage());
	}
	// The one-element array gives ArrayContentProvider a single summary row.
	summaryViewer.setInput(new SummaryCPUUsageLabelProvider.SummaryPerUsage[] { new SummaryCPUUsageLabelProvider.SummaryPerUsage(summeryUsage, fCPUUsageCache)});
}

public Color getBackgroundColor() {
	return NO_COLOUR;
}

public Color getForegroundColor() {
	return NO_COLOUR;
}

public Color getRangeMarkersColor() {
	return NO_COLOUR;
}

public Color getRangeSelectionColor() {
	return NO_COLOUR;
}

public Color getSearchMarkersColor() {
	return NO_COLOUR;
}

public Canvas getCanvas() {
	return fBaseCanvas;
}

public int getGraphType() {
	return 0;
}

public int getMarkerOffset() {
	return 0;
}

public PaneInfo getPaneInfo() {
	return fCurrentPaneInfo;
}

public int getTotalVisibleElements() {
	return 0;
}

public boolean isFocusControl() {
	return false;
}

/**
 * Returns true whenever bit 1 of feature is set, whatever other bits are set; 3 gives true, 2
 * gives false.
 */
public boolean isSupported(int feature) {
	if ((feature & 1) != 0) {
		return true;
	}
	return false;
}

public ActionContributionItem[] getToolbarAdditions() {
	return null;
}

public void printDisplay() {
}

/**
 * Does nothing until both pane info and its event provider exist. Tables are updated before the
 * chart and summary, since both of those read the active tree's selection.
 */
protected void resyncPaneInfo() {
	PaneInfo paneInfo = getPaneInfo();
	ITraceEventProvider traceEventProvider = (paneInfo == null) ? null : paneInfo.getEventProvider();
	if (paneInfo == null || traceEventProvider == null) return;

	AbstractEventAccessor eventAccessor = paneInfo.getEventAccessor();
	// Integer division: a span of 5,000,000 cycles gives buckets of 100,000, and a span under 50
	// cycles gives 0.
	Long bucketSize = new Long((eventAccessor.getEndCycle() - eventAccessor.getStartCycle()) / NUM_DIVISIONS);
	// The cache is looked up by provider class and bucket size, so a different trace span can
	// yield a different cache.
	fCPUUsageCache = eventAccessor.getEventCache(NeutrinoCPUUsageCacheProvider.class, bucketSize, null, new NullProgressMonitor());
	updateTableDisplay();
	updateChartDisplay();
	updateSummaryDisplay();
}

/**
 * Equal pane info returns early; otherwise the listener moves from the old pane info to the new
 * one. A resync runs only if the controls already exist, and createControls covers the opposite
 * order.
 */
public void setPaneInfo(PaneInfo newPaneInfo) {
	if (newPaneInfo != null && fCurrentPaneInfo != null && fCurrentPaneInfo.equals(newPaneInfo)) {
		return;
	}
	if (fCurrentPaneInfo != null) {
		fCurrentPaneInfo.removeListener(fPaneInfoListener);
	}
	fCurrentPaneInfo = newPaneInfo;
	fCurrentPaneInfo.addListener(fPaneInfoListener);

	if (fBaseCanvas != null) {
		resyncPaneInfo();
	}
}

public void addFocusListener(FocusListener listener) {
}

public void redraw(int area) {
}

public void setCursor(int cursor) {
}

public void setGraphType(int type) {
}

/**
 * The menu goes on both the base canvas and the chart, each only if it has been created.
 */
public void setMenu(Menu menu) {
	Canvas canvas = getCanvas();
	if (canvas != null) {
		canvas.setMenu(menu);
	}
	if (fCPUUsagePlotter != null) {
		fCPUUsagePlotter.setMenu(menu);
	}
}

public void removeFocusListener(FocusListener listener) {
}

public void fillMenu(IMenuManager manager) {
}

public boolean forceFocus() {
	return false;
}

}
