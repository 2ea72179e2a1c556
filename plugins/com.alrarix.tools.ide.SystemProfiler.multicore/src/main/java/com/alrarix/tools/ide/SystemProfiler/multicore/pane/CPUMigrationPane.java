package com.alrarix.tools.ide.SystemProfiler.multicore.pane;

import com.alrarix.tools.ide.SystemProfiler.core.accessor.AbstractEventAccessor;
import com.alrarix.tools.ide.SystemProfiler.multicore.core.MigrationStatistics;
import com.alrarix.tools.ide.SystemProfiler.multicore.core.RunningMigrationCacheProvider;
import com.alrarix.tools.ide.SystemProfiler.multicore.ui.MigrationContentProvider;
import com.alrarix.tools.ide.SystemProfiler.multicore.ui.MigrationLabelProvider;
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
import com.alrarix.tools.utils.ui.chart.plotter.BarPlot;
import com.alrarix.tools.utils.ui.chart.plotter.ChartPlotter;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.ui.PlatformUI;

/**
 * A pane that shows an overview the migration performed by scheduler during a
 * selected time range.
 */
public class CPUMigrationPane implements ISystemProfilerPane {

	private Color NO_COLOUR;

	/**
	 * Current pane information
	 */
	protected PaneInfo fCurrentPaneInfo;

	/**
	 * Base canvas for the panel controls
	 */
	protected Canvas fBaseCanvas;

	/**
	 * Cache providing the migration statistics for the selected time range
	 */
	RunningMigrationCacheProvider fCPUMigrationCache;

	/**
	 * Size in cycles of each visible horizontal division of the chart
	 */
	double fCPUCyclesPerDivision;

	/**
	 * Plotter used to chart the migration statistics
	 */
	ChartPlotter fCPUMigrationPlot;

	/**
	 * Table used to display total migration statistics
	 */
	TreeViewer fCPUMigrationTable;

	/**
	 * Current pane info changes listener
	 */
	protected IPaneInfoListener fPaneInfoListener;

	/**
	 * ChartEngine events listener
	 */
	protected IChartEngineListener fChartEngineListener;

	/**
	 * Used to avoid synchronizing a range selection more then once.
	 */
	boolean fIsSynchronizing = false;

	/**
	 * Must be constructed on the UI thread while a workbench window is active, since the display
	 * is taken from that window's shell.
	 */
	public CPUMigrationPane() {
		Display disp = PlatformUI.getWorkbench().getActiveWorkbenchWindow()
				.getShell().getDisplay();
		// Every color getter below returns this one system color; system colors belong to the
		// display and are not disposed here.
		NO_COLOUR = disp.getSystemColor(SWT.COLOR_DARK_RED);

		fPaneInfoListener = new IPaneInfoListener() {
			@Override
			public void infoChanged(PaneInfoEvent e) {
				// Time range selection changed
				if ((e.type & 0x20) != 0) {
					if (!fIsSynchronizing) {
						PaneInfo info = getPaneInfo();
						ITimeRangeSelection range = info
								.getTimeRangeSelection();
						// Passing the pane info as the source means syncRangeSelection skips
						// writing back into the range selection and only moves the chart's
						// selection area.
						syncRangeSelection(getPaneInfo(),
								range.getStartCycle(), range.getEndCycle());
					}
				}
				// Data range changed
				if ((e.type & 4) != 0) {
					// Reloads the cache and redraws both the table and the chart for the new data
					// range.
					resyncData();
				}
			}
		};
	}

	@Override
	public void createControls(Canvas canvas) {
		fBaseCanvas = canvas;
		fBaseCanvas.setLayout(new FillLayout());
		fBaseCanvas.setLayoutData(new GridData(GridData.FILL_BOTH));

		Composite root = new SashForm(fBaseCanvas, SWT.VERTICAL);

		createCPUMigrationPlot(root);
		createCPUMigrationTable(root);

		// Runs after both widgets exist because it fills them; it does nothing until pane info
		// with an event accessor has been set.
		resyncData();

		fBaseCanvas.setCapture(false);
	}

	/**
	 * Creates and configures a <code>ChartPlotter</code> to display total
	 * migrations over time
	 * 
	 * @param parent
	 *            Parent composite for the plotter
	 */
	protected void createCPUMigrationPlot(Composite parent) {
		fCPUMigrationPlot = new ChartPlotter(parent, 0);

		// Setup the plotter display parameters
		fCPUMigrationPlot.showTitle(false);
		fCPUMigrationPlot.showLegend(true);

		fCPUMigrationPlot.showXLabel(false);
		fCPUMigrationPlot.showYLabel(false);

		fCPUMigrationPlot.showXGridLabels(false);
		fCPUMigrationPlot.showYExternalGridLabels(false);
		fCPUMigrationPlot.showYInternalGridLabels(true);

		fCPUMigrationPlot.showSelectionLabels(false);
		fCPUMigrationPlot.setZoomOnSelection(false);

		// Synchronize the range selection with the area selected in the chart
		fChartEngineListener = new IChartEngineListener() {
			@Override
			public void eventEmited(ChartEngineEvent event) {
				PaneInfo paneInfo = getPaneInfo();

				if (paneInfo == null) {
					return;
				}

				// Selection marker events
				switch (event.type) {
				case 2:
				case 4:
				case 8:

					ChartEngineMarker marker = (ChartEngineMarker) event.data;
					long startOffset = paneInfo.getStartCycle();

					// Convert visible units into cycles
					long startCycle = (long) (startOffset
							+ marker.start[0] * fCPUCyclesPerDivision);
					long endCycle = (long) (startOffset
							+ marker.end[0] * fCPUCyclesPerDivision);

					// Passing the plot as the source updates the shared range selection but leaves
					// the chart's own selection as the user drew it.
					syncRangeSelection(fCPUMigrationPlot, startCycle, endCycle);
					break;
				default:
					break;
				}
			}
		};
		fCPUMigrationPlot.getChartEngine().addListener(fChartEngineListener);

	}

	/**
	 * Creates a <code>TreeViewer</code> that displays CPU migration counts
	 * 
	 * @param parent
	 *            Parent for the table viewer
	 */
	protected void createCPUMigrationTable(Composite parent) {
		fCPUMigrationTable = new TreeViewer(parent, SWT.MULTI | SWT.BORDER
				| SWT.FULL_SELECTION);

		Tree tree = fCPUMigrationTable.getTree();
		TableLayout layout = new TableLayout();

		MigrationLabelProvider labelProvider = new MigrationLabelProvider();
		String[] headers = labelProvider.getColumnHeaders();

		for (int i = 0; i < headers.length; i++) {
			TreeColumn column = new TreeColumn(tree, SWT.NONE);
			column.setText(headers[i]);
			column.addSelectionListener(new ColumnViewerSorter.SorterSelectionAdapter(
					fCPUMigrationTable));
			// Equal weights give every column the same share of the tree's width.
			layout.addColumnData(new ColumnWeightData(1));
		}

		tree.setHeaderVisible(true);
		tree.setLinesVisible(true);
		tree.setLayout(layout);

		fCPUMigrationTable.setLabelProvider(labelProvider);
		fCPUMigrationTable.setSorter(new ColumnViewerSorter());
		fCPUMigrationTable.setContentProvider(new MigrationContentProvider());

		StructuredViewer[] tables = { fCPUMigrationTable };

		// Some helpful actions
		MenuManager manager = new MenuManager();
		manager.add(new SelectAllAction(tables) {
			@Override
			public void run() {
				super.run();
			}
		});
		manager.add(new CopySelectionToClipboardAction(tables, false));
		Menu menu = manager.createContextMenu(fCPUMigrationTable.getControl());
		fCPUMigrationTable.getControl().setMenu(menu);
	}

	/**
	 * Attempts to synchronize the start and end cycle of the selected time
	 * range over all existing subclass of ISystemProfilerPane
	 * 
	 * @param source
	 *            Source of this synchronization
	 * @param startCycle
	 *            Start of the time range selection
	 * @param endCycle
	 *            End of the time range selection
	 */
	protected void syncRangeSelection(Object source, long startCycle,
			long endCycle) {
		PaneInfo info = getPaneInfo();

		if (info == null || fIsSynchronizing) {
			return;
		}

		if (source != null && !source.equals(info)) {
			ITimeRangeSelection range = info.getTimeRangeSelection();

			if (range == null) {
				return;
			}

			// Only pushes the selection when it differs from the current range selection.
			if (range.getStartCycle() != startCycle
					|| range.getEndCycle() != endCycle) {
				// The flag stays set while listeners run, so the infoChanged callback and any
				// nested sync call return early instead of recursing.
				fIsSynchronizing = true;
				range.setSelection(startCycle, endCycle);
				fIsSynchronizing = false;
			}
		}

		// Also update the local selection area
		if (source != null && !source.equals(fCPUMigrationPlot)) {
			long visibleStartCycle = info.getStartCycle();

			// Inverse of the chart listener's conversion, mapping cycles back to division units on
			// the x axis.
			double x1 = (startCycle - visibleStartCycle) / fCPUCyclesPerDivision;
			double x2 = (endCycle - visibleStartCycle) / fCPUCyclesPerDivision;

			// Guards the chart listener, which fires on setSelection and would otherwise call back
			// into this method.
			fIsSynchronizing = true;
			fCPUMigrationPlot.setSelection(x1,
					fCPUMigrationPlot.getCurrentYMax(), x2,
					fCPUMigrationPlot.getCurrentYMin());
			fIsSynchronizing = false;
		}
	}

	/**
	 * Updates the migration overview chart to display migration statistics
	 * about the selected range
	 */
	protected void updateChartDisplay() {

		// Cleared before the early returns so stale bars never remain when there is no data.
		fCPUMigrationPlot.removeAll();

		PaneInfo info = getPaneInfo();

		if (info == null) {
			return;
		}

		AbstractEventAccessor accessor = info.getEventAccessor();

		if (accessor == null) {
			return;
		}

		// Collect migration statistics
		MigrationStatistics[] globalStats = fCPUMigrationCache
				.getGlobalMigrationStatistics();

		// The accessor's full cycle span over the buckets, e.g. 1000000 cycles over 50
		// buckets gives 20000 cycles per division; with no buckets it is set to zero.
		fCPUCyclesPerDivision = globalStats.length == 0 ? 0L : (double) (accessor
				.getEndCycle() - accessor.getStartCycle())
				/ globalStats.length;

		Point2DSet dataSet = new Point2DSet();

		for (int d = 0; d < globalStats.length; d++) {
			// The x value is the bucket index, so bar positions are in the same division units
			// used for selection conversion.
			dataSet.addPoint(d, globalStats[d].getRunningMigrationCount());
		}

		BarPlot bplot = new BarPlot(fCPUMigrationPlot, 4, dataSet);
		bplot.setName("Total Migrations");
	}

	/**
	 * Updates the migration table to display migration statistics about the
	 * selected range
	 */
	protected void updateTableDisplay() {
		fCPUMigrationTable.setInput(fCPUMigrationCache);
	}

	/**
	 * Updates the event cache to provide migration statistics about the new
	 * range
	 */
	protected void resyncData() {
		if (fCurrentPaneInfo == null) {
			return;
		}

		AbstractEventAccessor accessor = fCurrentPaneInfo.getEventAccessor();

		if (accessor == null) {
			return;
		}

		// The cache must be fetched before the table and chart updates, as both read it and the
		// chart update does not check it for null.
		fCPUMigrationCache = accessor
				.getEventCache(RunningMigrationCacheProvider.class, null, null,
						new NullProgressMonitor());

		if (fCPUMigrationCache == null) {
			return;
		}

		// Update table display
		updateTableDisplay();

		// Update chart display
		updateChartDisplay();
	}

	@Override
	public void redraw(int image) {
		Canvas canvas = getCanvas();

		if (canvas != null) {
			canvas.setBackground(Display.getDefault().getSystemColor(
					SWT.COLOR_DARK_GRAY));
			canvas.redraw();
		}
	}

	@Override
	public Canvas getCanvas() {
		return fBaseCanvas;
	}

	@Override
	public void setPaneInfo(PaneInfo paneInfo) {

		// Do nothing if the pane information has not changed
		if (paneInfo != null && fCurrentPaneInfo != null
				&& fCurrentPaneInfo.equals(paneInfo)) {
			return;
		}

		// The listener moves from the old pane info to the new one, so only the current one drives
		// updates; this method does not reload data itself.
		if (fCurrentPaneInfo != null) {
			fCurrentPaneInfo.removeListener(fPaneInfoListener);
		}

		fCurrentPaneInfo = paneInfo;
		if (fCurrentPaneInfo != null) {
			fCurrentPaneInfo.addListener(fPaneInfoListener);
		}
	}

	@Override
	public PaneInfo getPaneInfo() {
		return fCurrentPaneInfo;
	}

	@Override
	public void printDisplay() {
		// Do nothing for now
	}

	@Override
	public void addFocusListener(FocusListener listener) {
		// Do nothing for now
	}

	@Override
	public void removeFocusListener(FocusListener listener) {
		// Do nothing for now
	}

	@Override
	public boolean isFocusControl() {
		return false;
	}

	@Override
	public boolean isSupported(int type) {
		if ((type & 1) != 0) {
			return true;
		}
		return false;
	}

	@Override
	public void fillMenu(IMenuManager menuMgr) {
		// Do nothing for now
	}

	@Override
	public void setMenu(Menu menu) {
		Canvas canvas = getCanvas();

		if (canvas != null) {
			canvas.setMenu(menu);
		}

		if (fCPUMigrationPlot != null) {
			fCPUMigrationPlot.setMenu(menu);
		}
	}

	@Override
	public int getTotalVisibleElements() {
		return 0;
	}

	@Override
	public void setCursor(int cursorId) {
		// do nothing for now
	}

	@Override
	public int getGraphType() {
		return 0;
	}

	@Override
	public void setGraphType(int graphType) {
		// Do nothing for now
	}

	@Override
	public ActionContributionItem[] getToolbarAdditions() {
		return null;
	}

	@Override
	public boolean forceFocus() {
		return false;
	}

	@Override
	public Color getSearchMarkersColor() {
		return NO_COLOUR;
	}

	@Override
	public Color getRangeMarkersColor() {
		return NO_COLOUR;
	}

	@Override
	public Color getRangeSelectionColor() {
		return NO_COLOUR;
	}

	@Override
	public Color getBackgroundColor() {
		return NO_COLOUR;
	}

	@Override
	public Color getForegroundColor() {
		return NO_COLOUR;
	}

	@Override
	public int getMarkerOffset() {
		return 0;
	}

	@Override
	public void dispose() {
		// Stop listening to the pane info
		if (fCurrentPaneInfo != null) {
			fCurrentPaneInfo.removeListener(fPaneInfoListener);
		}
	}
}
