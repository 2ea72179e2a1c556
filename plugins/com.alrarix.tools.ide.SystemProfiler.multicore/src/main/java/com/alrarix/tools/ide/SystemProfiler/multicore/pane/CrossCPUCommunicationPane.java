package com.alrarix.tools.ide.SystemProfiler.multicore.pane;

import com.alrarix.tools.ide.SystemProfiler.core.accessor.AbstractEventAccessor;
import com.alrarix.tools.ide.SystemProfiler.multicore.core.CrossCPUIPCCacheProvider;
import com.alrarix.tools.ide.SystemProfiler.multicore.core.MigrationStatistics;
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

public class CrossCPUCommunicationPane implements ISystemProfilerPane {
	private Color NO_COLOUR;

	// The panes current pane info
	protected PaneInfo fCurrentPaneInfo;

	// The top-level canvas of this pane
	protected Canvas fBaseCanvas;

	// The IPC Migration data cache
	CrossCPUIPCCacheProvider fIPCMigrationCache;
	// The number of ipc cycles per division
	double fIPCCyclesPerDivision;
	// The plotter for ipc event graphs
	ChartPlotter fIPCMigrationPlot;
	// The table of process ipc data
	TreeViewer fIPCMigrationTable;
	// The listener for any pane info changed events
	protected IPaneInfoListener fPaneInfoListener;

	// The IPC plotter listener
	protected IChartEngineListener fIPCChartEngineListener;

	// Keep track of if we are currently synchronizing range selection to prevent recursion
	boolean fIsSynchronizing = false;

	/**
	 * Creates a new cross CPU communication pane.
	 */
	public CrossCPUCommunicationPane() {
		// The colour returned for all of this pane's colours
		Display disp = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell().getDisplay();
		// Needs an active workbench window when the pane is built. System colours belong to the
		// display and must not be disposed.
		NO_COLOUR = disp.getSystemColor(SWT.COLOR_DARK_RED);

		fPaneInfoListener = new IPaneInfoListener() {
			public void infoChanged(PaneInfoEvent e) {
				// The fIsSynchronizing check below drops range notifications caused by this pane's
				// own setSelection calls.
				if ((e.type & 0x20) != 0) {
					// If were not already synchronizing
					if (!fIsSynchronizing) {
						PaneInfo info = getPaneInfo();
						// Obtain the current range selection
						ITimeRangeSelection range = info.getTimeRangeSelection();
						// Synchronize to the new range selection
						syncRangeSelection(getPaneInfo(), range.getStartCycle(), range.getEndCycle());
					}
				}
				if ((e.type & 4) != 0) {
					resyncData();
				}
				if ((e.type & 0x4000) != 0) {
					// This re-reads the labels from the current input without reloading the cache.
					fIPCMigrationTable.refresh();
				}
			}
		};

	}

	/**
	 * Creates the swt controls for this pane
	 * 
	 * @param canvas
	 *            the toplevel canvas
	 * 
	 */
	public void createControls(Canvas canvas) {
		fBaseCanvas = canvas;

		fBaseCanvas.setLayout(new FillLayout());
		fBaseCanvas.setLayoutData(new GridData(GridData.FILL_BOTH));

		// Create a sash from between the graph and details pane
		SashForm root = new SashForm(fBaseCanvas, SWT.VERTICAL);

		// Create the IPC Migration statistics
		createIPCMigrationPlot(root);
		// The plot is added to the vertical sash before the table, so it sits above it. Both must
		// exist before resyncData, which touches both.
		createIPCMigrationTable(root);

		// Show the current data
		resyncData();

		fBaseCanvas.setCapture(false);
	}

	/**
	 * Creates and initializes the ipc migration plot.
	 * 
	 * @param parent
	 *            the parent composite of the plot.
	 */
	protected void createIPCMigrationPlot(Composite parent) {
		fIPCMigrationPlot = new ChartPlotter(parent, SWT.NONE);

		fIPCMigrationPlot.showTitle(false);
		fIPCMigrationPlot.showLegend(true);
		fIPCMigrationPlot.showXLabel(false);
		fIPCMigrationPlot.showYLabel(false);
		fIPCMigrationPlot.showXGridLabels(false);
		fIPCMigrationPlot.showYExternalGridLabels(false);
		fIPCMigrationPlot.showYInternalGridLabels(true);
		fIPCMigrationPlot.showSelectionLabels(false);
		fIPCMigrationPlot.setZoomOnSelection(false);

		// Create listener for range changes in the ipc plotter
		fIPCChartEngineListener = new IChartEngineListener() {
			public void eventEmited(ChartEngineEvent event) {
				PaneInfo paneInfo = getPaneInfo();
				// Chart events arriving before a pane info is set are ignored.
				if (paneInfo == null) {
					return;
				}
				switch (event.type) {
				// These three event types are the ones handled here; each carries a
				// ChartEngineMarker in its data.
				case 2:
				case 4:
				case 8:
					// Get the selected x and y coordinates
					ChartEngineMarker marker = (ChartEngineMarker) event.data;
					// Get the currently selected start and end cycles
					long startOffset = paneInfo.getStartCycle();
					// Converts the marker's x position in divisions back to absolute cycles. With
					// a start of 1000, x = 2.5 and 250 cycles per division, the result is 1000 +
					// 625 = 1625. The cast truncates any fraction.
					long startCycle = (long) (startOffset + (marker.start[0] * fIPCCyclesPerDivision));
					long endCycle = (long) (startOffset + (marker.end[0] * fIPCCyclesPerDivision));
					// Sync the current range selection to the new start and end cycles
					syncRangeSelection(fIPCMigrationPlot, startCycle, endCycle);
					break;
				default:
					break;
				}
			}
		};
		fIPCMigrationPlot.getChartEngine().addListener(fIPCChartEngineListener);
	}

	/**
	 * Creates and initializes the ipc and migration table.
	 * 
	 * @param parent
	 *            this tables parent composite.
	 */
	protected void createIPCMigrationTable(Composite parent) {
		fIPCMigrationTable = new TreeViewer(parent, SWT.MULTI | SWT.FULL_SELECTION | SWT.BORDER);
		Tree tree = fIPCMigrationTable.getTree();
		TableLayout layout = new TableLayout();

		MigrationLabelProvider labelProvider = new MigrationLabelProvider() {
			@Override
			public String[] getColumnHeaders() {
				String[] headers = new String[2];
				
				headers[0] = "Name";
				headers[1] = "Cross CPU Messages";
				
				return headers;
			}
		};

		// create the columns
		String[] headers = labelProvider.getColumnHeaders();
		// One equal-weight column per header. The header count from the label provider alone
		// decides the column count.
		for (int i = 0; i < headers.length; i++) {
			TreeColumn column = new TreeColumn(tree, SWT.NONE);
			column.setText(headers[i]);
			column.addSelectionListener(new ColumnViewerSorter.SorterSelectionAdapter(fIPCMigrationTable));
			layout.addColumnData(new ColumnWeightData(1));
		}

		tree.setHeaderVisible(true);
		tree.setLinesVisible(true);
		tree.setLayout(layout);

		// use the two column label provider
		fIPCMigrationTable.setLabelProvider(labelProvider);
		fIPCMigrationTable.setSorter(new ColumnViewerSorter());
		fIPCMigrationTable.setContentProvider(new MigrationContentProvider());

		StructuredViewer[] tables = { fIPCMigrationTable };

		MenuManager manager = new MenuManager();
		manager.add(new SelectAllAction(tables) {
			@Override
			public void run() {
				super.run();
			}
		});

		manager.add(new CopySelectionToClipboardAction(tables, false));

		// The table keeps its own select-all and copy menu; setMenu only replaces the menus of the
		// canvas and the plot.
		Menu menu = manager.createContextMenu(fIPCMigrationTable.getControl());
		fIPCMigrationTable.getControl().setMenu(menu);
	}

	/**
	 * Synchronizes all ranged selection based ui objects to the specified start and end
	 * cycles.
	 * 
	 * @param source
	 *            the source of the range selection change, this will prevent the source
	 *            from being synchronized.
	 * @param startCycle
	 *            the new start of the range selection.
	 * @param endCycle
	 *            the new end of the range selection.
	 */
	protected void syncRangeSelection(Object source, long startCycle, long endCycle) {
		PaneInfo info = getPaneInfo();
		if (info == null) {
			return;
		}
		// If we are already synchronizing then return
		if (fIsSynchronizing) {
			return;
		}

		// If our source was not from the selection object then sync it
		if (source != null && !source.equals(info)) {
			ITimeRangeSelection range = info.getTimeRangeSelection();
			if (range == null) {
				return;
			}
			if (range.getStartCycle() != startCycle || range.getEndCycle() != endCycle) {
				// The flag stays set across setSelection so the pane info listener, which this
				// call triggers, skips its own syncRangeSelection call instead of re-entering.
				fIsSynchronizing = true;
				range.setSelection(startCycle, endCycle);
				fIsSynchronizing = false;
			}
		}
		// If our source was not from the ipc chart then sync it
		if (source != null && !source.equals(fIPCMigrationPlot)) {
			long visibleStartCycle = info.getStartCycle();
			// Calculate the selection start and end divisions from the supplied cycles
			double x1 = (startCycle - visibleStartCycle) / fIPCCyclesPerDivision;
			double x2 = (endCycle - visibleStartCycle) / fIPCCyclesPerDivision;
			fIsSynchronizing = true;
			// Sync the plotter to the new range selection
			fIPCMigrationPlot.setSelection(x1, fIPCMigrationPlot.getCurrentYMax(), x2, fIPCMigrationPlot.getCurrentYMin());
			fIsSynchronizing = false;
		}
	}

	/**
	 * Updates the charts when the cache or window range changes.
	 */
	protected void updateChartDisplay() {
		PaneInfo info = getPaneInfo();
		if (info == null) {
			return;
		}
		AbstractEventAccessor accessor = info.getEventAccessor();
		if (accessor == null) {
			return;
		}
		MigrationStatistics[] globalStats;
		// The cache is fetched again here, so this method also works when called on its own,
		// outside resyncData.
		fIPCMigrationCache = accessor.getEventCache(CrossCPUIPCCacheProvider.class, null, null, new NullProgressMonitor());
		if (fIPCMigrationCache != null) {
			// Calculate how much each division on the x-axis will be worth in ipc cycles
			globalStats = fIPCMigrationCache.getGlobalMigrationStatistics();
			// Cycles per x-axis division: the accessor's span spread evenly over the statistic
			// buckets. For example, a span of 1000 cycles with 4 buckets gives 250. An empty
			// statistics array gives 0 rather than dividing by zero.
			fIPCCyclesPerDivision = (globalStats.length == 0) ? 0 : (double) (accessor.getEndCycle() - accessor.getStartCycle()) / globalStats.length;
		} else {
			return;
		}

		// Clear the current data
		fIPCMigrationPlot.removeAll();

		Point2DSet dataSet;
		BarPlot plot;

		// Create the set that will holds the actual migration data
		dataSet = new Point2DSet();
		// Update the plot
		for (int d = 0; d < globalStats.length; d++) {
			// The x value is the bucket index, which is the division unit the range conversions
			// use.
			dataSet.addPoint(d, globalStats[d].getRunningMigrationCount());
		}

		// Add the new dataset to the plot, bar plot type
		plot = new BarPlot(fIPCMigrationPlot, 4, dataSet);
		plot.setName("Total Cross CPU Receives");

		// Redraw the plotter to show the new data
		fIPCMigrationPlot.redraw();
	}

	/**
	 * Updates the table when the cache or the pane info changes.
	 */
	protected void updateTableDisplay() {
		fIPCMigrationTable.setInput(fIPCMigrationCache);
	}

	/**
	 * Reloads the cache and refreshes the table and the chart.
	 */
	protected void resyncData() {
		if (fCurrentPaneInfo == null) {
			return;
		}
		AbstractEventAccessor accessor = fCurrentPaneInfo.getEventAccessor();
		if (accessor == null) {
			return;
		}
		fIPCMigrationCache = accessor.getEventCache(CrossCPUIPCCacheProvider.class, null, null, new NullProgressMonitor());
		if (fIPCMigrationCache == null) {
			return;
		}
		// The table takes the cache fetched just above; the chart then fetches and stores it
		// again.
		updateTableDisplay();
		updateChartDisplay();
	}

	/**
	 * Redraws the canvas, as well as setting the background color to dark gray.
	 * 
	 * @param flags
	 *            the flags regarding the type of redraw that is required.
	 */
	public void redraw(int flags) {
		Canvas canvas = getCanvas();
		if (canvas != null) {
			// The background is reset on every redraw whatever the flags are.
			canvas.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_DARK_GRAY));
			canvas.redraw();
		}
	}

	/**
	 * Get the swt canvas for this pane
	 * 
	 * @return the swt canvas
	 */
	public Canvas getCanvas() {
		return fBaseCanvas;
	}

	/**
	 * Sets the current paneInfo data for this pane
	 * 
	 * @param paneInfo
	 *            the paneInfo to set for this pane
	 */
	public void setPaneInfo(PaneInfo paneInfo) {
		// Re-setting the same info returns early, so the listener is never registered twice. No
		// resync happens here in either case.
		if (paneInfo != null && fCurrentPaneInfo != null && fCurrentPaneInfo.equals(paneInfo)) {
			return;
		}
		if (fCurrentPaneInfo != null) {
			fCurrentPaneInfo.removeListener(fPaneInfoListener);
		}
		fCurrentPaneInfo = paneInfo;
		if (fCurrentPaneInfo != null) {
			fCurrentPaneInfo.addListener(fPaneInfoListener);
		}
	}

	/**
	 * Fetches the current paneInfo data for this pane
	 * 
	 * @return the paneInfo data for this pane
	 */
	public PaneInfo getPaneInfo() {
		return fCurrentPaneInfo;
	}

	/**
	 * Sets or swaps the popup menu for this pane
	 * 
	 * @param menu
	 *            the menu to set or swap for this pane
	 */
	public void setMenu(Menu menu) {
		Canvas canvas = getCanvas();
		if (canvas != null) {
			canvas.setMenu(menu);
		}
		// The plot exists only after createControls, so setMenu may run before it.
		if (fIPCMigrationPlot != null) {
			fIPCMigrationPlot.setMenu(menu);
		}
	}

	/**
	 * Fills the provided pane specific menu items to the supplied manager
	 * 
	 * @param menuMgr
	 *            the menu manager to add our items to
	 */
	public void fillMenu(IMenuManager menuMgr) {

	}

	public boolean isSupported(int type) {
		// Only types with the lowest bit set are supported.
		if ((type & 1) != 0) {
			return true;
		}
		return false;
	}

	public Color getSearchMarkersColor() {
		// Every colour getter returns this same system colour.
		return NO_COLOUR;
	}

	public Color getRangeMarkersColor() {
		return NO_COLOUR;
	}

	public Color getRangeSelectionColor() {
		return NO_COLOUR;
	}

	public Color getBackgroundColor() {
		return NO_COLOUR;
	}

	public Color getForegroundColor() {
		return NO_COLOUR;
	}

	public void addFocusListener(FocusListener listener) {

	}

	public void removeFocusListener(FocusListener listener) {

	}

	public boolean isFocusControl() {
		return false;
	}

	public boolean forceFocus() {
		return false;
	}

	/**
	 * Only the listener is detached. The SWT controls go away with the canvas's disposal.
	 */
	public void dispose() {
		if (fCurrentPaneInfo != null) {
			fCurrentPaneInfo.removeListener(fPaneInfoListener);
		}
	}

	public int getTotalVisibleElements() {
		return 0;
	}

	public int getMarkerOffset() {
		return 0;
	}

	public void printDisplay() {

	}

	public void setCursor(int type) {

	}

	public void setGraphType(int type) {

	}

	public int getGraphType() {
		return 0;
	}

	public ActionContributionItem[] getToolbarAdditions() {
		// Callers get null rather than an empty array.
		return null;
	}
}
