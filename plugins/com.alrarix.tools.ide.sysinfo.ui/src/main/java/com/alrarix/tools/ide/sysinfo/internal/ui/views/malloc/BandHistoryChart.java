/*
 * Charts one statistic per malloc bin as a line over time. The constructor index picks the title
 * and y-axis label, and it is also the type code handed to each MallocBinPointSet. The order of
 * the arrays matches the TYPE_ constants there.
 */
package com.alrarix.tools.ide.sysinfo.internal.ui.views.malloc;

import com.alrarix.tools.ide.target.core.model.ITargetDataSet;
import com.alrarix.tools.ide.target.core.model.ProcessHelper;
import com.alrarix.tools.utils.target.MallocBinData;
import com.alrarix.tools.utils.ui.chart.plotter.LinePlot;
import com.alrarix.tools.utils.ui.chart.plotter.Plot;

import org.eclipse.swt.widgets.Composite;

public class BandHistoryChart extends AbstractBandChartView {

	/**
	 * An index outside 0 to 3 fails in the constructor, when the title array is read.
	 */
	private final int type;
	
	private static final String[] title = {
		"Outstanding Allocations",
		"Allocation Deltas",
		"Deallocation Deltas",
		"Outstanding Allocation Deltas"
	};
	
	private static final String[] ylabel = {
		"Allocation Call Counts",
		"Allocation Call Counts",
		"Deallocation Call Counts",
		"Allocation Call Counts"
	};

	public BandHistoryChart(int i) {
		super(title[i]);
		type = i;
	}

	public void createControl(Composite parent) {
		super.createControl(parent);
		fPlotter.setYLabel(ylabel[type]);
	}

	public String getToolTipText() {
		return "";
	}

	/**
	 * Builds one point set and one line plot for the bin, named after the bin's upper bound; only
	 * the point set is returned, for the base class's refresh and y scaling.
	 */
	protected MallocBinPointSet[] createSets(ITargetDataSet dataSet, int binNum) {
		MallocBinData[] bins = ProcessHelper.getMallocBinStats(dataSet.getElement());
		MallocBinPointSet pointSet = new MallocBinPointSet (dataSet, type, binNum);
		Plot plot = new LinePlot (fPlotter, 2, pointSet);
		plot.setName("*" + bins[binNum].getEnd());
		plot.setLineThickness(1);
		plot.setPointStyle(4);
		return new MallocBinPointSet[] {pointSet};
	}

}
