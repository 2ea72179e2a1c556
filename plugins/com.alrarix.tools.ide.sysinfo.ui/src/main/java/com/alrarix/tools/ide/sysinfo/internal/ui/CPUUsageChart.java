/*
 * Draws a twenty-sample CPU usage line chart inside an SWT composite. The constructor sets up a
 * single plotter with a fixed 0–19 x range and a 0–100 y range. Each refresh sums every process's
 * non-idle and total deltas per sample slot and turns them into percentages for all processes and
 * for the selected ones. On the first refresh it creates the two line plots, and on later
 * refreshes it swaps in new data sets. Every usage passed in must have data entries at indices 0
 * through 19.
 */
package com.alrarix.tools.ide.sysinfo.internal.ui;

import com.alrarix.tools.ide.target.core.model.ITargetElement;
import com.alrarix.tools.utils.ui.chart.model.Point2DSet;
import com.alrarix.tools.utils.ui.chart.plotter.ChartPlotter;
import com.alrarix.tools.utils.ui.chart.plotter.LinePlot;

import java.util.Collection;

import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class CPUUsageChart extends Composite {
	private ChartPlotter percentCPUPlotter = null;
	private LinePlot allPlot;
	private LinePlot selectedPlot;

	public CPUUsageChart(Composite parent, int style) {
		super(parent, style);
		percentCPUPlotter = new ChartPlotter(this, 65536);
		percentCPUPlotter.setTitle("CPU Usage");
		// Set the min and max values for the chart.
		percentCPUPlotter.setXMinMax(0, 19);
		// The y range of 0 to 100 matches the percentages that refresh computes, so a fully busy
		// sample reaches the top of the chart.
		percentCPUPlotter.setYMinMax(0, 100);
		// Don't show the x label or the x grid labels, show the y label.
		percentCPUPlotter.showXLabel(false);
		percentCPUPlotter.showYLabel(true);
		percentCPUPlotter.showXGridLabels(false);

		// Do not show selection labels
		percentCPUPlotter.showSelectionLabels(false);
		// Disable zoom on selection
		percentCPUPlotter.setZoomOnSelection(false);

		// FILL_BOTH only takes effect because this composite gets a GridLayout below, which lets
		// the plotter fill the whole composite.
		percentCPUPlotter.setLayoutData(new GridData(GridData.FILL_BOTH));
		percentCPUPlotter.setChartAreaBackgroundColor(parent.getBackground().getRGB());
		this.setLayout(new GridLayout());
		
	}
	/**
	 * A usage counts as selected when its process is in selectedElements, and membership is tested
	 * with contains.
	 */
	public void refresh(Collection<ProcessUsage> usages,Collection<ITargetElement> selectedElements){
		// An empty collection returns early and leaves the previous plots on screen, rather than
		// drawing a flat zero line.
		if(usages.isEmpty())return;
		Point2DSet allProcessesPoints=new Point2DSet();
		Point2DSet selectedProcessesPoints=new Point2DSet();
		double [] allProcessNonIdle = createInitializedDoubleArray(0.0, 20);
		double [] allProcess = createInitializedDoubleArray(0.0, 20);
		double [] selectedProcessNonIdle = createInitializedDoubleArray(0.0, 20);
		for(int i = 19; i >= 0; --i) {
			for(ProcessUsage usage:usages){
				ProcessUsageData data = usage.getData().get(i);
				allProcessNonIdle[i] += data.delta_non_idle;
				allProcess[i] += data.delta;
				// The selected sum only takes deltas from processes in the selection, while the
				// denominator below is the all-process total.
				if(selectedElements.contains(usage.getProcess())){
					selectedProcessNonIdle[i] += data.delta_non_idle;
				}
			}
			
		}
		for(int i = 0; i < 20; ++i) {
			// A zero total gives 0 instead of NaN. For example, a non-idle sum of 30 over a total
			// of 120 gives 25%. The selected percentage is also divided by the all-process total,
			// so both lines share one scale.
			double allProcessPercentage = (allProcess[i] == 0)?0:(allProcessNonIdle[i]/allProcess[i]) * 100.0;
			double selectedProcessPercentage = (allProcess[i] == 0)?0:(selectedProcessNonIdle[i]/allProcess[i]) * 100.0;
			allProcessesPoints.addPoint(i, allProcessPercentage, true);
			selectedProcessesPoints.addPoint(i, selectedProcessPercentage, true);
		}
		// The plots are created once and then reused, so repeated refreshes do not stack up new
		// lines on the plotter.
		if(allPlot==null){			
			allPlot = new LinePlot(percentCPUPlotter, 0, allProcessesPoints);
			allPlot.setName("All Processes");
		}else{
			allPlot.setDataSet(allProcessesPoints);
		}
		if(selectedPlot==null){			
			selectedPlot = new LinePlot(percentCPUPlotter, 0, selectedProcessesPoints);
			selectedPlot.setName("Selected Processes");
		}else{
			selectedPlot.setDataSet(selectedProcessesPoints);
		}
			

		// The redraw is asynchronous, so refresh returns before the chart is repainted.
		percentCPUPlotter.asyncRefresh();

	}
	
	private double [] createInitializedDoubleArray(double init, int size) {
	 double [] results = new double[size];
	 for(int i = 0; i < size; ++i) {
		 results[i] = init;
	 }
	 return results;
 }
}
