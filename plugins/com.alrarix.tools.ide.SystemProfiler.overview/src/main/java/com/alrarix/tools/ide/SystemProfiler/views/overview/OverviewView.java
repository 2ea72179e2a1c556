/*
 * Shows two charts for the trace behind the target editor: a line per CPU of 100 minus a per-slice
 * usage value, and a bar chart of event counts in 100 equal time buckets. When the target editor
 * changes, the charts are cleared, the pane listeners are rebound, and runRefreshJob gets two
 * steps. The data step, updateChartData, fills fCPUUsage, fEventDistribution and fCyclesPerBucket.
 * The UI step, updateChartDisplay, builds plots from those fields. A selection is converted
 * between chart x positions and absolute trace cycles, so it is mirrored between the two charts
 * and the active pane, and the context menu pushes it to that pane.
 */
package com.alrarix.tools.ide.SystemProfiler.views.overview;

import com.alrarix.tools.ide.SystemProfiler.core.ITraceElement;
import com.alrarix.tools.ide.SystemProfiler.core.ITraceEventProvider;
import com.alrarix.tools.ide.SystemProfiler.core.TraceEvent;
import com.alrarix.tools.ide.SystemProfiler.core.TraceProgress;
import com.alrarix.tools.ide.SystemProfiler.core.accessor.AbstractEventAccessor;
import com.alrarix.tools.ide.SystemProfiler.core.properties.SystemProfilerProperties;
import com.alrarix.tools.ide.SystemProfiler.neutrino.core.CacheProviders.NeutrinoCPUUsageCacheProvider;
import com.alrarix.tools.ide.SystemProfiler.neutrino.core.CacheProviders.NeutrinoUsageCache;
import com.alrarix.tools.ide.SystemProfiler.neutrino.core.parser.NTOTraceEventElementAssigner;
import com.alrarix.tools.ide.SystemProfiler.ui.editor.SplitedPanesContainer.SplitedPanesEvent;
import com.alrarix.tools.ide.SystemProfiler.ui.editor.SystemProfilerEditor;
import com.alrarix.tools.ide.SystemProfiler.ui.editor.SystemProfilerEditorUIModel;
import com.alrarix.tools.ide.SystemProfiler.ui.panes.ITimeRangeSelection;
import com.alrarix.tools.ide.SystemProfiler.ui.panes.PaneInfo;
import com.alrarix.tools.ide.SystemProfiler.ui.panes.PaneInfoEvent;
import com.alrarix.tools.ide.SystemProfiler.ui.properties.cpu.CPUProperties;
import com.alrarix.tools.ide.SystemProfiler.ui.views.TraceViewPart;
import com.alrarix.tools.utils.ui.chart.ChartEngine.ChartEngineEvent;
import com.alrarix.tools.utils.ui.chart.ChartEngine.IChartEngineListener;
import com.alrarix.tools.utils.ui.chart.model.KeyValueSet;
import com.alrarix.tools.utils.ui.chart.model.Point2DSet;
import com.alrarix.tools.utils.ui.chart.plotter.BarPlot;
import com.alrarix.tools.utils.ui.chart.plotter.ChartPlotter;
import com.alrarix.tools.utils.ui.chart.plotter.LinePlot;

import java.util.ArrayList;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Menu;

public class OverviewView extends TraceViewPart {
	/**
	 * Number of event buckets, and also the divisor for the CPU slice stride, so both charts cover
	 * the trace in about 100 steps.
	 */
	final int NUM_DIVISIONS = 100;
	final int MIN_WIDTH = 100;
	final int MIN_HEIGHT = 30;
	final int MARGINS = 5;
	
	NeutrinoCPUUsageCacheProvider fCPUUsage;
	/**
	 * Event count per bucket, written only at the end of updateChartData and read by the display
	 * and by selection conversion.
	 */
	long[] fEventDistribution;
	/**
	 * Width of one event bucket in cycles, never below 1.0, used to map bar indices to cycles and
	 * back.
	 */
	double fCyclesPerBucket;
	ChartPlotter fEventPlotter, fCPUPlotter;
	/**
	 * Class objects loaded on first use and then reused; being static, they are shared by every
	 * instance of the view.
	 */
	static Class cacheProviderClass, assignerClass;	
	
	/**
	 * @see IWorkbenchPart#createPartControl(Composite)
	 */
	public void createPartControl(Composite parent) {
		SashForm graphPanel = new SashForm(parent, SWT.VERTICAL);
		buildCPUUsageOverviewPane(graphPanel);
		buildEventOverviewPane(graphPanel);
		// Gives the CPU chart two thirds of the height and the event chart one third, in creation
		// order.
		graphPanel.setWeights(new int [] {2, 1});
		setTraceViewType(0);
	}
	
	protected void buildEventOverviewPane(Composite parent){
		Group group = new Group(parent, SWT.NONE);
		group.setText("Event Distribution");
		group.setLayout(new FillLayout());
		fEventPlotter = new ChartPlotter(group, SWT.NONE);
		setCommonPlotterOptions(fEventPlotter);
		org.eclipse.swt.graphics.Color bg = parent.getBackground();
		// Makes the chart area match the surrounding background instead of the plotter's own
		// default.
		fEventPlotter.setChartAreaBackgroundColor(new RGB(bg.getRed(), bg.getGreen(), bg.getBlue()));
		addPlotSelectionSynchronizer(fEventPlotter);
		configureRightClickMenu(fEventPlotter);
	}
	
	protected void buildCPUUsageOverviewPane(Composite parent){
		Group group = new Group(parent, SWT.NONE);
		group.setText("CPU Activity");
		group.setLayout(new FillLayout());
		fCPUPlotter = new ChartPlotter(group, SWT.NONE);
		this.setCommonPlotterOptions(fCPUPlotter);
		fCPUPlotter.showLegend(true);
		// Fixes the y range at 0 to 100, since the plotted values are percentages.
		fCPUPlotter.setYMinMax(0., 100.);
		org.eclipse.swt.graphics.Color bg = parent.getBackground();
		fCPUPlotter.setChartAreaBackgroundColor(new RGB(bg.getRed(), bg.getGreen(), bg.getBlue()));
		this.addPlotSelectionSynchronizer(fCPUPlotter);
		configureRightClickMenu(fCPUPlotter);
	}
	
	protected void setCommonPlotterOptions(ChartPlotter plotter){
		plotter.showTitle(false);
		plotter.showLegend(false);
		plotter.showDataLabels(false);
		plotter.showXLabel(false);
		plotter.showYLabel(false);
		plotter.showXGridLabels(false);
		plotter.showYExternalGridLabels(false);
		plotter.showYInternalGridLabels(true);
		plotter.showSelectionLabels(false);
		plotter.setZoomOnSelection(false);
		plotter.setDoubleClickZoomOut(false);
		plotter.useRubberBandSelection(false);		
		plotter.setMinimumHeight(MIN_HEIGHT);
		plotter.setMinimumWidth(MIN_WIDTH);
		plotter.setMargins(MARGINS, MARGINS, MARGINS, MARGINS);
	}

	protected void addPlotSelectionSynchronizer(final ChartPlotter plotter){
		IChartEngineListener listener = new IChartEngineListener(){
			public void eventEmited(ChartEngineEvent event) {
				switch(event.type){
					case 2:
					case 4:
					case 8:
						// Converts this plotter's selection to absolute cycles, then passes the
						// plotter as source so only the other chart gets the new selection.
						long cycles[] = getSelectedCycles(plotter);
						updateChartSelection(plotter, cycles[0], cycles[1]);
						break;
				}
			}
		};
		plotter.getChartEngine().addListener(listener);
	}
	
	protected void configureRightClickMenu(final ChartPlotter plotter){
		MenuManager menuMgr = new MenuManager();
		Action action = new Action("Go To Selection") {
		    public void run() {
				long cycles[] = getSelectedCycles(plotter);
				SystemProfilerEditorUIModel model = getTargetUIModel();
				// Without an editor model or an active pane the action does nothing.
				if(model == null || model.getActivePaneInfo() == null) return;
				model.getActivePaneInfo().setCycles(cycles[0], cycles[1]);
		    }
	    };
	    menuMgr.add(action);
	    Menu menu = menuMgr.createContextMenu(plotter);
	    plotter.setMenu(menu);
	}
	
	protected void targetEditorChanged(SystemProfilerEditor newTargetEditor){
		// Old plots and listeners are dropped first, so a null or model-less editor leaves an
		// empty view and no listeners on the previous editor.
		if(fEventPlotter != null) fEventPlotter.removeAll();
		if(fCPUPlotter != null) fCPUPlotter.removeAll();
		updatePaneInfoListener(null);
		updateSplitPaneListener(null);

		if(newTargetEditor == null) return;
		SystemProfilerEditorUIModel model = SystemProfilerEditorUIModel.getUIModel(newTargetEditor);
		if(model == null) return;
		
		updatePaneInfoListener(model.getActivePaneInfo());
		updateSplitPaneListener(model.getSplitedPanesContainer());

		IRunnableWithProgress dataUpdater = new IRunnableWithProgress() {
			public void run(IProgressMonitor monitor) {
				updateChartData(monitor);
			}
		};
		
		Runnable uiUpdater = new Runnable() {
			public void run() {
				updateChartDisplay();
			}
		};
		
		runRefreshJob(dataUpdater, uiUpdater);
	}
	
	public void infoChanged(PaneInfoEvent e){
		// Only events with bit 0x20 set are handled. The pane info is the source and equals
		// neither plotter, so both charts take the pane's range.
		if((e.type & 0x20) != 0){
			ITimeRangeSelection range = e.paneInfo.getTimeRangeSelection();
			if(range != null) updateChartSelection(e.paneInfo, range.getStartCycle(), range.getEndCycle());
		}
	}
	
	public void splitedPanesChanged(SplitedPanesEvent e) {
		// For type 1 the pane listener moves to the model's current active pane, and that pane's
		// selection, if any, is copied into both charts.
		if(e.type == 1){
			SystemProfilerEditorUIModel model = SystemProfilerEditorUIModel.getUIModel(getTargetEditor());
			PaneInfo newPaneInfo = model == null ? null : model.getActivePaneInfo();
			updatePaneInfoListener(newPaneInfo);
			ITimeRangeSelection range = newPaneInfo == null ? null : newPaneInfo.getTimeRangeSelection();
			if(range != null) updateChartSelection(newPaneInfo, range.getStartCycle(), range.getEndCycle());
		}
	}
	
	protected void updateChartData(IProgressMonitor monitor){
		ITraceEventProvider provider = getTargetTraceEventProvider();
		if(provider == null){
			fCPUUsage = null;
			fEventDistribution = null;
			return;
		}
		
		// Results are built in locals and stored in the fields together at the end, so the display
		// never reads a half-filled set.
		NeutrinoCPUUsageCacheProvider localCPUUsage;
		monitor.beginTask("Updating Overview", 200);
		try{
			AbstractEventAccessor accessor = AbstractEventAccessor.getEventAccessor("Neutrino");
			accessor.initialize(provider);
			accessor.setCycles(provider.getStartCycle(), provider.getEndCycle());
			// Integer division: a trace from 1000 to 21000 cycles gives 20000 / 100 = 200 cycles
			// per CPU slice, and any span under 100 cycles gives 0.
			long cycleStride = (provider.getEndCycle() - provider.getStartCycle()) / NUM_DIVISIONS;
			Class clazz = cacheProviderClass;
			if(clazz == null){
				try{
					clazz = Class.forName("com.alrarix.tools.ide.SystemProfiler.neutrino.core.CacheProviders.NeutrinoCPUUsageCacheProvider");
				} catch(ClassNotFoundException ex) {
					throw new NoClassDefFoundError(ex.getMessage());
				}
				cacheProviderClass = clazz;
			}
			localCPUUsage = (NeutrinoCPUUsageCacheProvider)accessor.getEventCache(clazz, new Long(cycleStride), new Long(1), new SubProgressMonitor(monitor, 100));
		} catch(Exception e){
			localCPUUsage = null;
		}

		SubProgressMonitor subMonitor = new SubProgressMonitor(monitor, 100);
		TraceProgress progress = new TraceProgress(provider, subMonitor);
		long localEventDistribution[] = new long[NUM_DIVISIONS];
		double localCyclesPerBucket = ((double)(provider.getEndCycle() - provider.getStartCycle())) / (double)NUM_DIVISIONS;
		
		// Very short traces would give fractional buckets; for example a 50-cycle span gives 0.5,
		// which is clamped to 1.0.
		if(localCyclesPerBucket < 1.0) localCyclesPerBucket = 1.0;

		progress.beginTask("Determining event distribution");
		long lastEventIndex = 0, currentCycle = provider.getStartCycle();
		// Each bucket looks up the event at its start cycle and stores how far the event index
		// moved since the previous bucket. Event indices 0, 40 and 90 give 0, 40 and 50. The loop
		// stops at the trace end, after 100 buckets, on a null event, or when progress.update
		// returns true; later buckets stay 0.
		for(int bucketIndex = 0; currentCycle < provider.getEndCycle() && bucketIndex < localEventDistribution.length; bucketIndex++){
			currentCycle = provider.getStartCycle() + (long)(bucketIndex * localCyclesPerBucket);
			TraceEvent ev = provider.getEventByCycle(currentCycle);
			if(ev == null || progress.update(ev)) break;
			localEventDistribution[bucketIndex] = ev.getIndex() - lastEventIndex;
			lastEventIndex = ev.getIndex();
		}
		
		progress.done();
		monitor.done();
		
		fCPUUsage = localCPUUsage;
		fEventDistribution = localEventDistribution;
		fCyclesPerBucket = localCyclesPerBucket;
	}
	
	protected ITraceElement [] getIdleThreads() {
		ITraceEventProvider provider = getTargetTraceEventProvider();
		Class clazz = assignerClass;
		if(clazz == null){
			try{
				clazz = Class.forName("com.alrarix.tools.ide.SystemProfiler.neutrino.core.parser.NTOTraceEventElementAssigner");
			} catch(ClassNotFoundException ex) {
				throw new NoClassDefFoundError(ex.getMessage());
			}
			assignerClass = clazz;
		}
		// Without an assigner the result is an empty array, so no CPU lines are drawn.
		NTOTraceEventElementAssigner assigner = (NTOTraceEventElementAssigner)provider.getTraceEventElementAssigner(clazz);
		if(assigner == null) return new ITraceElement[0];
		// One element per CPU, fetched with first argument 1 and the one-based CPU number i + 1.
		ITraceElement [] ret = new ITraceElement[provider.getCPUCount()];
		for(int i = 0; i < ret.length; i++) ret[i] = assigner.getThreadElement(1, i + 1);
		return ret;
	}
	
	protected void updateChartDisplay(){
		if(fEventPlotter != null) fEventPlotter.removeAll();
		if(fCPUPlotter != null) fCPUPlotter.removeAll();
	
		ITraceEventProvider provider = getTargetTraceEventProvider();
		if(provider == null) return;
		
		KeyValueSet eventDataSet = new KeyValueSet();
		// The bucket index is the bar's key, so bar x positions are bucket numbers, which
		// getSelectedCycles relies on.
		for(int i = 0; i < fEventDistribution.length; i++) eventDataSet.addValue(new Integer(i), fEventDistribution[i]);
		Point2DSet [] cpuDataSet = new Point2DSet[provider.getCPUCount()];
		for(int i = 0; i < cpuDataSet.length; i++) cpuDataSet[i] = new Point2DSet();
		// Elements are only looked up when CPU usage data exists, because the loop below reads
		// fCPUUsage.
		ITraceElement [] idle = fCPUUsage == null ? new ITraceElement[0] : getIdleThreads();
		for(int c = 0; c < idle.length; c++){
			ArrayList list = fCPUUsage.getElementCacheItem(idle[c]).list;
			for(int i = 0; i < list.size(); i++){
				NeutrinoUsageCache uc = (NeutrinoUsageCache)list.get(i);
				// Plots 100 minus the stored usage for CPU c in slice i, so a stored 30 draws as
				// 70. A null slice counts as 0 and draws as 100.
				double usage = 100.0 - (uc == null ? 0. : uc.cpuUsage[c].usage);
				cpuDataSet[c].addPoint(i, usage);
			}
		}
		
		for(int i = 0; i < idle.length; i++){
			// X positions are slice indices. Lines are named "CPU 1", "CPU 2" and so on, and keep
			// the plotter's default color when no configured color is found.
			LinePlot lplot = new LinePlot(fCPUPlotter, 0, cpuDataSet[i]);
			lplot.setName(new StringBuffer("CPU ").append(i + 1).toString());
			lplot.setLineThickness(2);
			RGB rgb = getStandardCPUColor(i);
			if(rgb != null) lplot.setColor(rgb);
		}
		new BarPlot(fEventPlotter, 4, eventDataSet);
		
		fEventPlotter.redraw();
		fCPUPlotter.redraw();
	}
	
	protected RGB getStandardCPUColor(int cpu){
		// Any failure reading the configured color, such as a missing CPU entry, yields null so
		// the caller keeps the default color.
		CPUProperties cpuProperties = (CPUProperties)SystemProfilerProperties.getProperties("com.alrarix.tools.ide.SystemProfiler.ui.properties.cpu");
		RGB ret;
		try{
			ret = (RGB)cpuProperties.getCPU(cpu).getPropertyData("Color");
		} catch(Exception ex){
			ret = null;
		}
		return ret;
	}
	
	protected long[] getSelectedCycles(ChartPlotter plotter) {
		// Selection markers hold start x at index 0 and end x at index 2; the y values are
		// ignored. Unknown or null plotters yield {0, 0}.
		if(plotter == null) return new long[2];
		long startCycle, endCycle;
		if(plotter.equals(fCPUPlotter) && fCPUUsage != null){
			double markers[] = fCPUPlotter.getSelection();
			startCycle = (long)(markers[0] * fCPUUsage.getSliceCycleSize());
			endCycle = (long)(markers[2] * fCPUUsage.getSliceCycleSize());
		} else if(plotter.equals(fEventPlotter)){
			double markers[] = fEventPlotter.getSelection();
			// With a 10 to 20 bar selection, 200 cycles per bucket and a trace starting at 1000,
			// this gives 2000 to 4000, then 3000 to 5000 after the offset below.
			startCycle = (long)(markers[0] * fCyclesPerBucket);
			endCycle = (long)(markers[2] * fCyclesPerBucket);
		} else {
			return new long[2];
		}
		
		ITraceEventProvider provider = getTargetTraceEventProvider();
		startCycle += provider.getStartCycle();
		endCycle += provider.getStartCycle();
		return new long [] {startCycle, endCycle};
	}
	
	protected void updateChartSelection(Object source, long startCycle, long endCycle){
		ITraceEventProvider provider = getTargetTraceEventProvider();
		// Reverses getSelectedCycles: it makes cycles relative to the trace start, then divides by
		// the slice or bucket width to get chart x positions.
		startCycle -= provider.getStartCycle();
		endCycle -= provider.getStartCycle();
		
		// The chart that raised the change is skipped so its own selection isn't reset, and a null
		// source updates both charts.
		if(fCPUUsage != null && fCPUPlotter != null && (source == null || !source.equals(fCPUPlotter))){
			double startIndex = startCycle / fCPUUsage.getSliceCycleSize();
			double endIndex = endCycle / fCPUUsage.getSliceCycleSize();
			double yMin = fCPUPlotter.getCurrentYMin();
			double yMax = fCPUPlotter.getCurrentYMax();
			// The selection spans the full visible y range, so it marks a time band only.
			fCPUPlotter.setSelection(startIndex, yMin, endIndex, yMax);
		}
		if(fEventDistribution != null && fEventPlotter != null && (source == null || !source.equals(fEventPlotter))){
			double startIndex = startCycle / fCyclesPerBucket;
			double endIndex = endCycle / fCyclesPerBucket;
			double yMin = fEventPlotter.getCurrentYMin();
			double yMax = fEventPlotter.getCurrentYMax();
			fEventPlotter.setSelection(startIndex, yMin, endIndex, yMax);
		}
	}

	/**
	 * Passing the focus request to the viewer's control.
	 */
	public void setFocus() {
		fCPUPlotter.setFocus();
	}
	
	public void dispose(){
		// Listeners are detached before the base class disposes, so editor models keep no
		// reference to this view.
		updatePaneInfoListener(null);
		updateSplitPaneListener(null);
		super.dispose();
	}		
}
