/*
 * Shows cross-CPU message counts for the current trace as a bar chart above a sortable two-column
 * tree, stacked in one vertical sash. The data is a CrossCPUIPCCacheProvider fetched from the pane
 * info's event accessor. resyncData loads it into both views when the controls are created and
 * whenever the pane info reports a time range change. A range selection is mirrored both ways
 * between the pane info and the chart, converting between cycles and bar indices with
 * fIPCCyclesPerDivision. The fIsSynchronizing flag keeps each side from echoing a selection back
 * while it is being applied.
 */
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
import org.eclipse.jface.action.IAction;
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
	/**
	 * The same dark red system colour is returned by all five colour getters below.
	 */
	private Color NO_COLOUR;
	protected PaneInfo fCurrentPaneInfo;
	protected Canvas fBaseCanvas;
	CrossCPUIPCCacheProvider fIPCMigrationCache;
	/**
	 * Width of one bar in cycles: the accessor's cycle span divided by the number of statistics
	 * entries. It stays 0.0 until updateChartDisplay has run.
	 */
	double fIPCCyclesPerDivision;
	ChartPlotter fIPCMigrationPlot;
	TreeViewer fIPCMigrationTable;
	protected IPaneInfoListener fPaneInfoListener;
	protected IChartEngineListener fIPCChartEngineListener;
	/**
	 * Set only while this pane is writing a selection, so that the listeners it triggers return
	 * without writing it back again.
	 */
	boolean fIsSynchronizing = false;

	public CrossCPUCommunicationPane() {
		// Reads the display from the active workbench window's shell, so the pane must be built
		// while such a window exists.
		Display disp = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell().getDisplay();
		NO_COLOUR = disp.getSystemColor(SWT.COLOR_DARK_RED);
		fPaneInfoListener = new IPaneInfoListener() {
			public void infoChanged(PaneInfoEvent e) {
				/* Range selection changed */
				if ((e.type & 0x20) != 0) {
					// Skips selections this pane is applying itself. Passing the pane info as the
					// source makes syncRangeSelection move only the chart and not write the range
					// back.
					if (!fIsSynchronizing) {
						PaneInfo info = getPaneInfo();
						ITimeRangeSelection range = info.getTimeRangeSelection();
						syncRangeSelection(getPaneInfo(),range.getStartCycle(),range.getEndCycle());
					}
				}
				/* Time range changed */
				if ((e.type & 4) != 0) {
					resyncData();
				}
				if ((e.type & 0x4000) != 0) {
					fIPCMigrationTable.refresh();
				}
			}
		};
	}

	/**
	 * setPaneInfo must already have been called for the resyncData call here to load anything,
	 * because resyncData returns at once without pane info.
	 */
	public void createControls(Canvas canvas) {
		/* Create the base canvas and sash form to hold the Plot and Table */
		fBaseCanvas = canvas;
		fBaseCanvas.setLayout(new FillLayout());
		fBaseCanvas.setLayoutData(new GridData(GridData.FILL_BOTH));
		SashForm root = new SashForm(fBaseCanvas,SWT.VERTICAL);
		createIPCMigrationPlot(root);
		createIPCMigrationTable(root);
		resyncData();
		fBaseCanvas.setCapture(false);
	}
	protected void createIPCMigrationPlot(Composite parent) {
		/* Create the Plot and set the appropriate options */
		fIPCMigrationPlot = new ChartPlotter(parent, SWT.NONE);
		fIPCMigrationPlot.showTitle(false);
		fIPCMigrationPlot.showLegend(true);
		fIPCMigrationPlot.showXLabel(false);
		fIPCMigrationPlot.showYLabel(false);
		fIPCMigrationPlot.showXGridLabels(false);
		fIPCMigrationPlot.showYExternalGridLabels(false);
		fIPCMigrationPlot.showYInternalGridLabels(true);
		fIPCMigrationPlot.showSelectionLabels(false);
		// With zoom off, dragging on the chart produces a selection marker, which the listener
		// below turns into a cycle range.
		fIPCMigrationPlot.setZoomOnSelection(false);
		
		/* Add the listener to respond to range selection */
		fIPCChartEngineListener = new IChartEngineListener() {
			public void eventEmited(ChartEngineEvent event) {
				PaneInfo paneInfo = getPaneInfo();
				if (paneInfo == null) {
					return;
				}
				switch (event.type) {
				case 2:
				case 4:
				case 8:
					ChartEngineMarker marker = (ChartEngineMarker) event.data;
					long startOffset = paneInfo.getStartCycle();
					// Set the range selection
					long startCycle = (long) (startOffset + marker.start[0] * fIPCCyclesPerDivision);
					long endCycle = (long) (startOffset + marker.end[0] * fIPCCyclesPerDivision);
					// Passing the plot as the source makes syncRangeSelection update only the pane
					// info's selection and leave the chart alone.
					syncRangeSelection(fIPCMigrationPlot, startCycle, endCycle);
					break;
				default:
					break;
				}
			}
		};
		fIPCMigrationPlot.getChartEngine().addListener(fIPCChartEngineListener);
	}
	
	protected void createIPCMigrationTable(Composite parent) {
		/* Create the Table and set the appropriate options */
		fIPCMigrationTable = new TreeViewer(parent, SWT.MULTI | SWT.BORDER | SWT.FULL_SELECTION);
		Tree tree = fIPCMigrationTable.getTree();
		TableLayout layout = new TableLayout();
		MigrationLabelProvider labelProvider = new MigrationLabelProvider() {
			public String[] getColumnHeaders() {
				String[] headers = new String[2];
				headers[0] = "Name";
				headers[1] = "Cross CPU Messages";
				return headers;
			}
		};
		String[] headers = labelProvider.getColumnHeaders();
		for (int i = 0; i < headers.length; i++) {
			TreeColumn column = new TreeColumn(tree, SWT.NONE);
			column.setText(headers[i]);
			column.addSelectionListener(new ColumnViewerSorter.SorterSelectionAdapter(fIPCMigrationTable));
			// Every column gets weight 1, so the two columns share the width equally.
			layout.addColumnData(new ColumnWeightData(1));
		}
		tree.setHeaderVisible(true);
		tree.setLinesVisible(true);
		tree.setLayout(layout);
		fIPCMigrationTable.setLabelProvider(labelProvider);
		fIPCMigrationTable.setSorter(new ColumnViewerSorter());
		fIPCMigrationTable.setContentProvider(new MigrationContentProvider());
		
		/* Add the actions to the table's context menu */
		StructuredViewer[] tables = new StructuredViewer[1];
		tables[0] = fIPCMigrationTable;
		MenuManager manager = new MenuManager();
		IAction selAll = new SelectAllAction(tables) {
			public void run() {
				super.run();
			}
		};
		manager.add(selAll);
		manager.add(new CopySelectionToClipboardAction(tables, false));
		Menu menu = manager.createContextMenu(fIPCMigrationTable.getControl());
		fIPCMigrationTable.getControl().setMenu(menu);
	}

	/**
	 * The source decides which side gets updated. Any source other than the pane info writes the
	 * pane info's range, and any source other than the plot moves the chart marker, so each caller
	 * updates only the other side.
	 */
	protected void syncRangeSelection(Object source,long startCycle,long endCycle) {
		PaneInfo info = getPaneInfo();
		if (info == null || fIsSynchronizing) {
			return;
		}
		if (source != null && !source.equals(info)) {
			ITimeRangeSelection range = info.getTimeRangeSelection();
			if (range == null) {
				return; 
			}
			// Skips the write when the requested range matches the current selection.
			if (range.getStartCycle() != startCycle || range.getEndCycle() != endCycle) {
				// The flag is raised around the write so that the pane info listener, fired by
				// setSelection, ignores the change instead of calling back in.
				fIsSynchronizing = true;
				range.setSelection(startCycle,endCycle);
				fIsSynchronizing = false;
			}
	    }    
		if (source != null && !source.equals(fIPCMigrationPlot)) {
			long visibleStartCycle = info.getStartCycle();
			// Reverses the conversion in the chart listener. For example, with a start cycle of
			// 1000 and 50 cycles per bar, cycles 1125 to 1250 become x from 2.5 to 5.0. The
			// selection spans the chart's full current Y range.
			double x1 = (startCycle - visibleStartCycle) / fIPCCyclesPerDivision;
			double x2 = (endCycle - visibleStartCycle) / fIPCCyclesPerDivision;
			fIsSynchronizing = true;
			fIPCMigrationPlot.setSelection(x1,fIPCMigrationPlot.getCurrentYMax(),x2,fIPCMigrationPlot.getCurrentYMin());
			fIsSynchronizing = false;
		}
	}
	protected void updateChartDisplay() {
		/* Protect against null pointers */
		PaneInfo paneInfo = getPaneInfo();
		if (paneInfo == null) {
			return;
		}
		AbstractEventAccessor  accessor = paneInfo.getEventAccessor();
		if (accessor == null) {
			return;
		}
		// Fetches the cache again rather than reading the field set by resyncData, so this method
		// also works when called on its own.
		fIPCMigrationCache = (CrossCPUIPCCacheProvider)accessor.getEventCache(CrossCPUIPCCacheProvider.class,null ,null, new NullProgressMonitor());
		if (fIPCMigrationCache != null) {
			MigrationStatistics[] globalStats = fIPCMigrationCache.getGlobalMigrationStatistics();
			// Both operands are longs, so the quotient is a whole number before it is stored as a
			// double. For example, 1000 cycles over 3 entries gives 333. An empty statistics array
			// makes this long division throw ArithmeticException.
			fIPCCyclesPerDivision = (accessor.getEndCycle() - accessor.getStartCycle()) / globalStats.length;
			// Clears the previous series so that repeated resyncs do not stack bar sets on top of
			// each other.
			fIPCMigrationPlot.removeAll();
			
			/* Add the items to the plot */
			Point2DSet dataSet = new Point2DSet();
			for (int d = 0;d < globalStats.length;d++) {
				// One bar per statistics entry: x is the entry index, and y is its running
				// migration count.
				dataSet.addPoint(d,globalStats[d].getRunningMigrationCount());
			}
			BarPlot plot = new BarPlot(fIPCMigrationPlot,4,dataSet);
			// This name is what the legend, which is turned on in createIPCMigrationPlot,
			// displays.
			plot.setName("Total Cross CPU Receives");
			fIPCMigrationPlot.redraw();
		}
	}
	protected void updateTableDisplay() {
		// Called only from resyncData after its null check, so the tree's input is a loaded cache
		// there.
		fIPCMigrationTable.setInput(fIPCMigrationCache);
	}

	protected void resyncData() {
		/* Protect against null pointers */
		if (fCurrentPaneInfo == null) {
			return;
		}
		AbstractEventAccessor  accessor = fCurrentPaneInfo.getEventAccessor();
		if (accessor == null) {
			return;
		}
		
		/* Get the data from the cache */
		fIPCMigrationCache = (CrossCPUIPCCacheProvider)accessor.getEventCache(CrossCPUIPCCacheProvider.class, null ,null, new NullProgressMonitor());
		if (fIPCMigrationCache == null) {
			return;
		}

		/* Update the displays */
		updateTableDisplay();
		updateChartDisplay();
	}

	public void redraw(int image) {
		Canvas canvas = getCanvas();
		if (canvas != null) {
			// Paints the base canvas dark grey before asking for a repaint; nothing happens before
			// createControls has stored a canvas.
			canvas.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_DARK_GRAY));
			canvas.redraw();
		}
	}

	public Canvas getCanvas() {
		return fBaseCanvas;
	}

	public void setPaneInfo(PaneInfo paneInfo) {
		// Re-setting an equal pane info returns early, so the listener is never registered twice
		// on the same object.
		if (paneInfo != null && fCurrentPaneInfo != null && fCurrentPaneInfo.equals(paneInfo)) {
			// not changed
			return;
		}
		if (fCurrentPaneInfo != null) {
			fCurrentPaneInfo.removeListener(fPaneInfoListener);
		}
		// Passing null detaches from the old pane info and leaves the pane without one; resyncData
		// and the selection handlers then return early.
		fCurrentPaneInfo = paneInfo;
		if (fCurrentPaneInfo != null) {
			fCurrentPaneInfo.addListener(fPaneInfoListener);
		}
	}

	public PaneInfo getPaneInfo() {
		return fCurrentPaneInfo;
	}

	public void setMenu(Menu menu) {
		Canvas canvas = getCanvas();
		if (canvas != null) {
			canvas.setMenu(menu);
		}
		// The chart has its own control, so it gets the menu as well as the canvas beneath it.
		if (fIPCMigrationPlot != null) {
			fIPCMigrationPlot.setMenu(menu);
		}
	}

	public void fillMenu(IMenuManager menuMgr) {
	}

	public boolean isSupported(int type) {
		// Only the lowest bit of the type is tested; any value with that bit set is reported as
		// supported.
		if ((type & 1) != 0) {
			return true;
		}
		return false;
	}

	public Color getSearchMarkersColor() {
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

	public void dispose() {
		// Unhooks from the pane info so it stops calling into this pane after disposal.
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
		// Returns null instead of an empty array, so callers must check for null before using the
		// result.
		return null;
	}
}
