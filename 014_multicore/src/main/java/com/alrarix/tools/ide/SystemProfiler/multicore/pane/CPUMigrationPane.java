/*
 * Shows CPU migrations for the trace behind a pane: a bar chart of the global per-bucket totals
 * sits above a sortable tree table whose input is the RunningMigrationCacheProvider itself.
 * setPaneInfo attaches a listener to the pane info. createControls builds both views and calls
 * resyncData, which fetches the cache from the event accessor and refreshes the table and the
 * chart. Time-range selections flow both ways: a selection drawn on the chart is converted from
 * bar units to cycles and pushed to the pane info, and a range change on the pane info is
 * converted back and shown on the chart. fIsSynchronizing blocks the echo that each such update
 * would otherwise trigger.
 */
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

public class CPUMigrationPane implements ISystemProfilerPane
{
	/**
	 * Returned by every colour getter below.
	 */
	private Color NO_COLOUR;

	protected PaneInfo fCurrentPaneInfo;

	protected Canvas fBaseCanvas;

	RunningMigrationCacheProvider fCPUMigrationCache;
	
	/**
	 * Cycles covered by one bar; set by updateChartDisplay and used to convert between chart x
	 * values and cycles.
	 */
	double		fCPUCyclesPerDivision;
	
	ChartPlotter fCPUMigrationPlot;
	
	TreeViewer	fCPUMigrationTable;

	protected IPaneInfoListener fPaneInfoListener;

	protected IChartEngineListener fChartEngineListener;
	
	/**
	 * Set while this pane is itself changing a selection, so the listener and syncRangeSelection
	 * ignore the notifications that change causes.
	 */
	boolean fIsSynchronizing = false;

	public CPUMigrationPane()
	{
		// Requires an active workbench window, so the pane can only be constructed while one
		// exists.
		Display disp = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell().getDisplay();
		NO_COLOUR = disp.getSystemColor(SWT.COLOR_DARK_RED);

		
		fPaneInfoListener = new IPaneInfoListener()
		{
			public void infoChanged(PaneInfoEvent e)
			{
				// On bit 0x20 the pane info's current range selection is copied to the chart,
				// unless the change came from this pane.
				if((e.type & 0x20) != 0 && !fIsSynchronizing)
				{
					PaneInfo info = getPaneInfo();
					ITimeRangeSelection range = info.getTimeRangeSelection();
					syncRangeSelection(getPaneInfo(), range.getStartCycle(), range
							.getEndCycle());
				}
				// On bit 4 the cache is fetched again and both views are rebuilt.
				if((e.type & 4) != 0)
				{
					resyncData();
				}
			}
		};
	}

	public void createControls(Canvas canvas)
	{
		fBaseCanvas = canvas;
		fBaseCanvas.setLayout(new FillLayout());
		fBaseCanvas.setLayoutData(new GridData(GridData.FILL_BOTH));
		// The chart is created first, so it takes the upper part of the vertical sash and the
		// table takes the lower part.
		Composite root = new SashForm(fBaseCanvas, SWT.VERTICAL);
		// Create the controls
		createCPUMigrationPlot(root);
		createCPUMigrationTable(root);
		// Shows data only if setPaneInfo has already run; otherwise the views stay empty until a
		// bit-4 event arrives.
		resyncData();
		fBaseCanvas.setCapture(false);
	}

	protected void createCPUMigrationPlot(Composite parent)
	{
		fCPUMigrationPlot = new ChartPlotter(parent, SWT.NONE);
		fCPUMigrationPlot.showTitle(false);
		fCPUMigrationPlot.showLegend(true);
		fCPUMigrationPlot.showXLabel(false);
		fCPUMigrationPlot.showYLabel(false);
		fCPUMigrationPlot.showXGridLabels(false);
		fCPUMigrationPlot.showYExternalGridLabels(false);
		fCPUMigrationPlot.showYInternalGridLabels(true);
		fCPUMigrationPlot.showSelectionLabels(false);
		fCPUMigrationPlot.setZoomOnSelection(false);
		fChartEngineListener = new IChartEngineListener()
		{
			public void eventEmited(ChartEngineEvent event)
			{
				PaneInfo paneInfo = getPaneInfo();
				if(paneInfo == null)
					return;
				switch(event.type)
				{
					// Each of these event types carries a marker whose x values are in bar units.
					case 2:
					case 4:
					case 8:
						ChartEngineMarker marker = (ChartEngineMarker)event.data;
						long startOffset = paneInfo.getStartCycle();
						// For example, a pane start of 1,000, 20,000 cycles per bar and a marker
						// from 2.5 to 4 give cycles 51,000 to 81,000; the cast truncates any
						// fraction.
						long startCycle = (long)(startOffset
								+ marker.start[0] * fCPUCyclesPerDivision);
						long endCycle = (long)(startOffset
								+ marker.end[0] * fCPUCyclesPerDivision);
						// The chart is the source, so only the pane info is updated and the chart
						// is not set again.
						syncRangeSelection(fCPUMigrationPlot, startCycle, endCycle);

						break;
				}
			}
		};
		fCPUMigrationPlot.getChartEngine().addListener(fChartEngineListener);
	}

	protected void createCPUMigrationTable(Composite parent)
	{
		fCPUMigrationTable = new TreeViewer(parent, SWT.MULTI | SWT.BORDER | SWT.FULL_SELECTION);

		Tree tree = fCPUMigrationTable.getTree();

		TableLayout layout = new TableLayout();
		MigrationLabelProvider labelProvider = new MigrationLabelProvider();
		String headers[] = labelProvider.getColumnHeaders();
		// Adds one equally weighted column per header the label provider returns; clicking a
		// header sorts through ColumnViewerSorter.
		for(int i = 0; i < headers.length; i++)
		{
			TreeColumn column = new TreeColumn(tree, SWT.NONE);
			column.setText(headers[i]);
			column.addSelectionListener(new ColumnViewerSorter.SorterSelectionAdapter(
					fCPUMigrationTable));
			layout.addColumnData(new ColumnWeightData(1));
		}
		tree.setHeaderVisible(true);
		tree.setLinesVisible(true);
		tree.setLayout(layout);
		fCPUMigrationTable.setLabelProvider(labelProvider);
		fCPUMigrationTable.setSorter(new ColumnViewerSorter());
		fCPUMigrationTable.setContentProvider(new MigrationContentProvider());
		
		StructuredViewer tables[] = new StructuredViewer[]
		                                                 { fCPUMigrationTable };
		// Builds a context menu offering select-all and copy-to-clipboard on the table.
		MenuManager manager = new MenuManager();
		manager.add(new SelectAllAction(tables)
		{
			@Override
			public void run()
			{
				super.run();
			}
		});
		manager.add(new CopySelectionToClipboardAction(tables, false));

		Menu menu = manager.createContextMenu(fCPUMigrationTable.getControl());
		fCPUMigrationTable.getControl().setMenu(menu);
	}

	protected void syncRangeSelection(Object source, long startCycle, long endCycle)
	{
		PaneInfo info = getPaneInfo();
		// Re-entry while this pane is applying a selection is ignored, which breaks the loop
		// between setting a selection and the pane info listener.
		if(info == null || fIsSynchronizing)
		{
			return;
		}
		
		// Any source other than the pane info pushes the range into it, but only if the range
		// differs from the current one, which avoids a needless notification.
		if(source != null && !source.equals(info))
		{
			ITimeRangeSelection range = info.getTimeRangeSelection();
			if(range == null)
				return;
			// Compared against the current selection.
			if(range.getStartCycle() != startCycle || range.getEndCycle() != endCycle)
			{
				fIsSynchronizing = true;
				range.setSelection(startCycle, endCycle);
				fIsSynchronizing = false;
			}
		}
		// Any source other than the chart moves the chart selection, converting cycles back to bar
		// units across the full visible height; with the numbers above, cycles 51,000 to 81,000
		// become x values 2.5 to 4.
		if(source != null && !(source.equals(fCPUMigrationPlot)))
		{
			long visibleStartCycle = info.getStartCycle();

			double x1 = (startCycle - visibleStartCycle) / fCPUCyclesPerDivision;
			double x2 = (endCycle - visibleStartCycle) / fCPUCyclesPerDivision;
			fIsSynchronizing = true;
			fCPUMigrationPlot.setSelection(x1, fCPUMigrationPlot.getCurrentYMax(), x2,
					fCPUMigrationPlot.getCurrentYMin());
			fIsSynchronizing = false;
		}
	}

	protected void updateChartDisplay()
	{
		// Cleared before the checks, so a missing pane info or accessor leaves the chart empty
		// rather than stale.
		fCPUMigrationPlot.removeAll();
		
		PaneInfo info = getPaneInfo();
		if(info == null)
			return;
		AbstractEventAccessor accessor = info.getEventAccessor();
		if(accessor == null)
			return;
		
		MigrationStatistics[] globalStats = fCPUMigrationCache.getGlobalMigrationStatistics();
		
		// Syncing and the chart listener need this value. A 2,000,000-cycle trace over 100 buckets
		// gives 20,000 cycles per bar.
		fCPUCyclesPerDivision = (accessor.getEndCycle() - accessor.getStartCycle())/globalStats.length;
		
		Point2DSet dataSet = new Point2DSet();
		for(int d = 0; d < globalStats.length; d++) {
			// A bar's x is the bucket index and its height is that bucket's running-migration
			// count.
			dataSet.addPoint(d,  globalStats[d].getRunningMigrationCount());
		}
		BarPlot bplot = new BarPlot(fCPUMigrationPlot, 4, dataSet);
		bplot.setName("Total Migrations");
	}

	protected void updateTableDisplay()
	{
		// The provider object itself is the table input; MigrationContentProvider turns it into
		// rows.
		fCPUMigrationTable.setInput(fCPUMigrationCache);
	}

	protected void resyncData()
	{
		if(fCurrentPaneInfo == null)
			return;
		AbstractEventAccessor accessor = fCurrentPaneInfo.getEventAccessor();
		if(accessor == null)
			return;
				
		// Requests the cache with no extra data or key and with no progress reporting.
		fCPUMigrationCache = 
				(RunningMigrationCacheProvider)accessor.getEventCache(RunningMigrationCacheProvider.class, null, null, new NullProgressMonitor());
		if(fCPUMigrationCache == null)
			return;
		
		// The table is filled before the chart; updateChartDisplay also sets
		// fCPUCyclesPerDivision, which later selection syncing uses.
		updateTableDisplay();
		updateChartDisplay();
	}

	public void redraw(int tileSize)
	{
		// Only repaints the base canvas on a dark grey background.
		Canvas canvas = getCanvas();
		if(canvas != null)
		{
			canvas.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_DARK_GRAY));
			canvas.redraw();
		}
	}

	public Canvas getCanvas()
	{
		return fBaseCanvas;
	}

	public void setPaneInfo(PaneInfo paneInfo)
	{
		// Setting the same pane info again does nothing, so the listener is never added twice.
		if(paneInfo != null && fCurrentPaneInfo != null && fCurrentPaneInfo.equals(paneInfo))
			return;
		if(fCurrentPaneInfo != null)
		{
			// Moves the listener from the old pane info to the new one; the views are not
			// refreshed here.
			fCurrentPaneInfo.removeListener(fPaneInfoListener);
		}

		fCurrentPaneInfo = paneInfo;
		if(fCurrentPaneInfo != null)
			fCurrentPaneInfo.addListener(fPaneInfoListener);
	}

	public PaneInfo getPaneInfo()
	{
		return fCurrentPaneInfo;
	}

	public void setMenu(Menu menu)
	{
		// The menu is applied to whichever of the base canvas and the chart already exist.
		Canvas canvas = getCanvas();
		if(canvas != null)
			canvas.setMenu(menu);
		if(fCPUMigrationPlot != null)
			fCPUMigrationPlot.setMenu(menu);
	}

	public void fillMenu(IMenuManager menuMgr)
	{
	}

	public boolean isSupported(int caps)
	{
		// Supported exactly when bit 1 of caps is set.
		if((caps & 1) != 0)
			return true;
		return false;
	}

	public Color getSearchMarkersColor()
	{
		return NO_COLOUR;
	}

	public Color getRangeMarkersColor()
	{
		return NO_COLOUR;
	}

	public Color getRangeSelectionColor()
	{
		return NO_COLOUR;
	}

	public Color getBackgroundColor()
	{
		return NO_COLOUR;
	}

	public Color getForegroundColor()
	{
		return NO_COLOUR;
	}

	/**
	 * Focus requests are ignored: listeners are not stored, and the pane never reports or takes
	 * focus.
	 */
	public void addFocusListener(FocusListener listener)
	{
	}

	public void removeFocusListener(FocusListener listener)
	{
	}

	public boolean isFocusControl()
	{
		return false;
	}

	public boolean forceFocus()
	{
		return false;
	}

	public void dispose()
	{
		// Detaches the listener so the pane info no longer calls back into this pane.
		if(fCurrentPaneInfo != null)
			fCurrentPaneInfo.removeListener(fPaneInfoListener);
	}

	/**
	 * Reports no visible elements and no marker offset.
	 */
	public int getTotalVisibleElements()
	{
		return 0;
	}

	public int getMarkerOffset()
	{
		return 0;
	}

	public void printDisplay()
	{
	}

	public void setCursor(int cursor)
	{
	}

	public ActionContributionItem[] getToolbarAdditions()
	{
		// Returns null rather than an empty array, so callers must handle having no toolbar items.
		return null;
	}

	public void setGraphType(int type)
	{
	}

	public int getGraphType()
	{
		return 0;
	}
}
