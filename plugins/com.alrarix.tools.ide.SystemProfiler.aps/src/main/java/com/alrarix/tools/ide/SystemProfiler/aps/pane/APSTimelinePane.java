/*
 * Shows how CPU time in a trace splits across partitions, in two stacked areas: a pie chart with a
 * summary table on top, and a table of elements with one time column per partition below. When it
 * has both controls and a pane info with an event provider, resyncPaneInfo builds a
 * PartitionSummaryGenerator from that provider and then refreshes the summary area before the
 * element table. That order matters because the pie chart's colours are copied onto the summary
 * rows, and the element table's column images are then looked up from those rows. Most other pane
 * interface methods do nothing or return fixed values.
 */
package com.alrarix.tools.ide.SystemProfiler.aps.pane;

import com.alrarix.tools.ide.SystemProfiler.aps.PartitionSummaryData;
import com.alrarix.tools.ide.SystemProfiler.aps.PartitionSummaryGenerator;
import com.alrarix.tools.ide.SystemProfiler.aps.ui.ElementPartitionSummaryLabelProvider;
import com.alrarix.tools.ide.SystemProfiler.aps.ui.PartitionSummaryLabelProvider;
import com.alrarix.tools.ide.SystemProfiler.core.ITraceEventProvider;
import com.alrarix.tools.ide.SystemProfiler.ui.ColumnViewerSorter;
import com.alrarix.tools.ide.SystemProfiler.ui.panes.IPaneInfoListener;
import com.alrarix.tools.ide.SystemProfiler.ui.panes.ISystemProfilerPane;
import com.alrarix.tools.ide.SystemProfiler.ui.panes.PaneInfo;
import com.alrarix.tools.ide.SystemProfiler.ui.panes.PaneInfoEvent;
import com.alrarix.tools.utils.ui.chart.model.KeyValueSet;
import com.alrarix.tools.utils.ui.chart.plotter.ChartPlotter;
import com.alrarix.tools.utils.ui.chart.plotter.PiePlot;
import com.alrarix.tools.utils.ui.chart.plotter.Plot;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.PlatformUI;

public class APSTimelinePane implements ISystemProfilerPane {

	/**
	 * Dark red system colour returned by every colour getter; it belongs to the Display, so this
	 * pane does not dispose it.
	 */
	private Color NO_COLOUR;
	
	protected PaneInfo fCurrentPaneInfo;
	protected Canvas fBaseCanvas;
	ChartPlotter fAPSSummaryChart;
	TableViewer fAPSSummaryTable;
	TableViewer fAPSElementTable;
	PartitionSummaryGenerator fPartitionData;
	
	protected IPaneInfoListener fPaneInfoListener;
	
	public APSTimelinePane() {
		// Needs an active workbench window, since getActiveWorkbenchWindow returns null when none
		// is active, so construction must happen while one is open.
		Display disp = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell().getDisplay();
		NO_COLOUR = disp.getSystemColor(SWT.COLOR_DARK_RED);
		fPaneInfoListener = new IPaneInfoListener() {
			public void infoChanged(PaneInfoEvent e) {
				// 0x800: event provider change notification
				if(( e.type & 0x800) != 0) {
					// Only logs the change; the chart and tables are rebuilt only through
					// setPaneInfo or createControls.
					System.out.println("Event provider changed?");
				}
			}			
		};		
	}
	
	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.SystemProfiler.ui.panes.ISystemProfilerPane#addFocusListener(org.eclipse.swt.events.FocusListener)
	 */
	public void addFocusListener(FocusListener listener) {
		
	}

	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.SystemProfiler.ui.panes.ISystemProfilerPane#createControls(org.eclipse.swt.widgets.Canvas)
	 */
	public void createControls(Canvas canvas) {
		fBaseCanvas = canvas;
		
		// The sash fills the whole canvas; the GridData applies only if the canvas's parent uses a
		// GridLayout.
		fBaseCanvas.setLayout(new FillLayout());
		fBaseCanvas.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		SashForm root = new SashForm(fBaseCanvas, SWT.VERTICAL);			
				
		// 	APS Summary
		createAPSSummaryControls(root);
		createAPSDetailControls(root);
		
		// Weights follow creation order, so the summary area gets 2/5 of the height and the
		// element table gets 3/5.
		root.setWeights(new int[] { 2,3});
		
		// setPaneInfo skips the resync while fBaseCanvas is null, so a pane info set before the
		// controls existed is loaded here.
		resyncPaneInfo();
	}
		
	protected void createAPSSummaryControls(Composite parent) {
		// create a composite within this sash form which uses the grid layout, make this a grid layout with 2 columns, the
		// left is the chart, the right is the table.
		Composite panel = new Composite(parent, SWT.NULL);
		panel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// Two columns of unequal width: the chart goes into the first and the summary table into
		// the second.
		panel.setLayout(new GridLayout(2, false));			

		fAPSSummaryChart = new ChartPlotter(panel, SWT.NULL);
		fAPSSummaryChart.setLayoutData(new GridData(GridData.FILL_BOTH));
		fAPSSummaryChart.showDataLabels(false);
		fAPSSummaryChart.showLegend(false);
		fAPSSummaryChart.showTitle(true);
		fAPSSummaryChart.setTitle("CPU Usage By Partition");
		
		// set the colours
		fAPSSummaryChart.setChartAreaBackgroundColor(parent.getBackground().getRGB());
		fAPSSummaryChart.setPlotAreaBackgroundColor(parent.getBackground().getRGB());
		
		fAPSSummaryTable = new TableViewer(panel, SWT.MULTI | SWT.FULL_SELECTION);
		
		Table table = fAPSSummaryTable.getTable();
		TableColumn tc;
		TableLayout tlayout = new TableLayout();
		
		table.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		PartitionSummaryLabelProvider labelProvider = new PartitionSummaryLabelProvider();		
		String[] headers = labelProvider.getColumnHeaders();
		
		// One equal-weight column for each header the label provider reports.
		for(int i = 0; i < headers.length; i++) {
			tc = new TableColumn(table, SWT.NONE);
			tc.setText(headers[i]);
			tlayout.addColumnData(new ColumnWeightData(1));
		}
		
		table.setLayout(tlayout);
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		
		fAPSSummaryTable.setSorter(new ViewerSorter());
		fAPSSummaryTable.setLabelProvider(labelProvider);
		fAPSSummaryTable.setContentProvider(new ArrayContentProvider());		
	}
	
	protected void createAPSDetailControls(Composite parent) {
		Composite panel = new Composite(parent, SWT.NULL);
		panel.setLayoutData(new GridData(GridData.FILL_BOTH));
		panel.setLayout(new FillLayout());
		
		// No columns are created here; updateElementTableDisplay adds them once the partition list
		// is known.
		fAPSElementTable = new TableViewer(panel, SWT.MULTI | SWT.FULL_SELECTION);
		Table table = fAPSElementTable.getTable();
		
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		
		fAPSElementTable.setLabelProvider(new ElementPartitionSummaryLabelProvider());
		fAPSElementTable.setContentProvider(new ArrayContentProvider());
		// Sorts together with the SorterSelectionAdapter that updateElementTableDisplay attaches
		// to each column header.
		fAPSElementTable.setSorter(new ColumnViewerSorter());
	}
	
	/**
	 * Rebuilds the element table's columns from the current partition summary. It must run after
	 * updateSummaryChartAndTable, because the header images come from the summary table's input.
	 */
	protected void updateElementTableDisplay() {
		// update columns based on information summarization.
		Table table = fAPSElementTable.getTable();
		TableColumn [] columns = table.getColumns();
		
		for(int i = 0; i < columns.length; i++) {
			// Drops the columns from the previous resync so that repeated resyncs do not add
			// duplicate columns.
			columns[i].dispose();
		}
		ElementPartitionSummaryLabelProvider labelProvider = (ElementPartitionSummaryLabelProvider) fAPSElementTable.getLabelProvider();
		// Must come before getColumnHeaders, which builds the partition headers from this list.
		labelProvider.setPartitionInformation(fPartitionData.getPartitionCPUSummary());	
		
		TableLayout tlayout = new TableLayout();
		TableColumn tc;
		String[] headers = labelProvider.getColumnHeaders();
		
		for(int i = 0; i < headers.length; i++) {
			tc = new TableColumn(table, SWT.NONE);
			tc.setText(headers[i]);
			// Only partition headers normally match a summary row by name; "Name" and "Total Time"
			// usually get null, meaning no image.
			tc.setImage(getImageForSummary(headers[i]));
			tlayout.addColumnData(new ColumnWeightData(1));
			tc.addSelectionListener(new ColumnViewerSorter.SorterSelectionAdapter(fAPSElementTable));
		}
		
		table.setLayout(tlayout);
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		
		// ArrayContentProvider turns each entry of the returned array into one row.
		fAPSElementTable.setInput(fPartitionData.getElementPartitionSummaryData(false));
	}
	
	/**
	 * Finds the summary row whose name equals the header with a linear search, and returns the
	 * image the summary label provider shows in that row's first column. It relies on the input
	 * having been set to a PartitionSummaryData array by updateSummaryChartAndTable.
	 */
	protected Image getImageForSummary(String name) {
		ITableLabelProvider lp = (ITableLabelProvider) fAPSSummaryTable.getLabelProvider();
		
		PartitionSummaryData[] data = (PartitionSummaryData[]) fAPSSummaryTable.getInput();
		
		for(int i = 0; i < data.length; i++) {
			if(data[i].getName().equals(name)) {
				return lp.getColumnImage(data[i], 0);
			}
		}
		return null;		
	}

	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.SystemProfiler.ui.panes.ISystemProfilerPane#dispose()
	 */
	public void dispose() {
		
	}

	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.SystemProfiler.ui.panes.ISystemProfilerPane#fillMenu(org.eclipse.jface.action.IMenuManager)
	 */
	public void fillMenu(IMenuManager menuMgr) {
		
	}

	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.SystemProfiler.ui.panes.ISystemProfilerPane#forceFocus()
	 */
	public boolean forceFocus() {
		return false;
	}

	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.SystemProfiler.ui.panes.ISystemProfilerPane#getCanvas()
	 */
	public Canvas getCanvas() {
		return fBaseCanvas;
	}

	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.SystemProfiler.ui.panes.ISystemProfilerPane#getToolbarAdditions()
	 */
	public ActionContributionItem[] getToolbarAdditions() {
		return null;
	}

	public Color getBackgroundColor() {
		return NO_COLOUR;
	}

	public Color getForegroundColor() {
		return NO_COLOUR;
	}

	/**
	 * Fixed value; setGraphType does not change it.
	 */
	public int getGraphType() {
		return 0;
	}

	public int getMarkerOffset() {
		return 0;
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

	/**
	 * Fixed value; this pane does not track visible elements.
	 */
	public int getTotalVisibleElements() {
		return 0;
	}

	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.SystemProfiler.ui.panes.ISystemProfilerPane#isFocusControl()
	 */
	public boolean isFocusControl() {
		return false;
	}

	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.SystemProfiler.ui.panes.ISystemProfilerPane#isSupported(int)
	 */
	public boolean isSupported(int zoomCmd) {
		return false;
	}

	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.SystemProfiler.ui.panes.ISystemProfilerPane#printDisplay()
	 */
	public void printDisplay() {
		
	} 

	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.SystemProfiler.ui.panes.ISystemProfilerPane#redraw(int)
	 */
	public void redraw(int zoomMode) {
		
	}

	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.SystemProfiler.ui.panes.ISystemProfilerPane#removeFocusListener(org.eclipse.swt.events.FocusListener)
	 */
	public void removeFocusListener(FocusListener listener) {
		
	}

	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.SystemProfiler.ui.panes.ISystemProfilerPane#setCursor(int)
	 */
	public void setCursor(int cursorID) {
		
	}

	public void setGraphType(int type) {

	}

	/**
	 * Does nothing when there is no pane info or no event provider, so the previous chart and
	 * tables stay on screen. Otherwise it replaces the generator and computes synchronously on the
	 * calling thread; with a NullProgressMonitor, nothing reports progress or cancels the work.
	 */
	protected void resyncPaneInfo() {		
		PaneInfo info = getPaneInfo();
		ITraceEventProvider provider = (info == null) ? null : info.getEventProvider();
		
		if(info == null || provider == null) {
			return;
		}
		
		fPartitionData = new PartitionSummaryGenerator(provider);
		fPartitionData.resync(new NullProgressMonitor());
		
		// The summary must be refreshed first so that the element table can read its colours and
		// input.
		updateSummaryChartAndTable();
		updateElementTableDisplay();
	}
	
	/**
	 * Builds the pie from each summary entry's toString as the key and its observed CPU usage as
	 * the value. It then copies each plot's colour back onto the summary entry with the same name.
	 * For example, entries "A" and "B" produce plots "A" and "B", and plot B's colour is stored on
	 * entry B. If two entries share a name, only the first one gets the colour, because of the
	 * break.
	 */
	protected void updateSummaryChartAndTable() {
		PartitionSummaryData[] summary = fPartitionData.getPartitionCPUSummary();
		
		KeyValueSet dataSet = new KeyValueSet();
		for(int i = 0; i < summary.length; i++) {
			dataSet.addValue(summary[i].toString(), summary[i].getObservedCPUUsage());
		}
		
		// Clears the previous resync's plot so that pies do not stack.
		fAPSSummaryChart.removeAll();
		new PiePlot(fAPSSummaryChart, 19, dataSet);
		
		Plot[] plots = fAPSSummaryChart.getPlots();
		
		for(int i = 0; i < plots.length; i++ ) {
			Color c= plots[i].getColor();
			String name = plots[i].getName();
					
			for(int t = 0; t < summary.length; t++) {
				if(summary[t].toString().equals(name)) {
					summary[t].setColor(c);
					break;
				}
			}
		}		
		// The input is set after the colours are assigned, so the label provider sees them when it
		// draws the rows.
		fAPSSummaryTable.setInput(summary);					
	}
	
	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.SystemProfiler.ui.panes.ISystemProfilerPane#setPaneInfo(com.alrarix.tools.ide.SystemProfiler.ui.panes.PaneInfo)
	 */
	public void setPaneInfo(PaneInfo paneInfo) {
		// Setting the same non-null info again does nothing. Setting null detaches the listener
		// and clears the field, and resyncPaneInfo then returns early.
		if(paneInfo != null && fCurrentPaneInfo != null && fCurrentPaneInfo.equals(paneInfo)) {
			return;
		}
		
		// Moves the listener so that only the current info notifies this pane.
		if(fCurrentPaneInfo != null) {
			fCurrentPaneInfo.removeListener(fPaneInfoListener);
		}
		
		fCurrentPaneInfo = paneInfo;
		if(fCurrentPaneInfo != null) {
			fCurrentPaneInfo.addListener(fPaneInfoListener);
		}

		// Before createControls the widgets do not exist; createControls runs the resync itself
		// later.
		if(fBaseCanvas != null) {
			resyncPaneInfo();
		}
	}
	/**
	 * Has no effect before createControls, because there is no canvas yet.
	 */
	public void setMenu(Menu menu) {
		Canvas canvas = getCanvas();

		if(canvas != null) {
			canvas.setMenu(menu);
		}		
	}

	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.SystemProfiler.ui.panes.ISystemProfilerPane#getPaneInfo()
	 */
	public PaneInfo getPaneInfo() {
		return fCurrentPaneInfo;
	}
}
