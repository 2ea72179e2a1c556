/*
 * Charts each malloc bin's allocation count over the refresh history of a process. createControl
 * makes a ChartPlotter with grids and data labels shown and the legend hidden. update reads the
 * current bin stats and either rebuilds the per-bin plots or tells each plot's data set to fire a
 * change event. MallocBinDataSet adapts a target data set to the chart's key set for one bin: keys
 * are the refresh indexes, and values are that bin's alloc count taken from the MallocStats stored
 * at each data point.
 */
package com.alrarix.tools.ide.sysinfo.internal.ui.views.malloc;

import com.alrarix.tools.ide.target.core.model.IDataPoint;
import com.alrarix.tools.ide.target.core.model.IRefreshIndex;
import com.alrarix.tools.ide.target.core.model.ITargetDataElement;
import com.alrarix.tools.ide.target.core.model.ITargetDataSet;
import com.alrarix.tools.ide.target.core.model.ProcessHelper;
import com.alrarix.tools.utils.target.MallocBinData;
import com.alrarix.tools.utils.target.MallocStats;
import com.alrarix.tools.utils.ui.chart.model.DataSet;
import com.alrarix.tools.utils.ui.chart.model.DataSetChangeEvent;
import com.alrarix.tools.utils.ui.chart.model.IKeySet;
import com.alrarix.tools.utils.ui.chart.model.KeyValue;
import com.alrarix.tools.utils.ui.chart.plotter.ChartPlotter;
import com.alrarix.tools.utils.ui.chart.plotter.Plot;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;

public class AllocatorDistributionHistory extends AbstractSysViewBlock {

	private ChartPlotter plotter;
	/**
	 * Holds one plot per bin, indexed like the bin stats array.
	 */
	private Plot[] binPlots;
	private ITargetDataElement fElement;
	public void createControl(Composite parent) {
		plotter = new ChartPlotter(parent,SWT.NONE);
		plotter.setLayoutData(new FillLayout());
		plotter.showLegend(false);
		plotter.showDataLabels(true);
		plotter.showXGrids(true);
		plotter.showYGrids(true);
		setControl(plotter);
	}

	public void update(ITargetDataElement process) {
		MallocBinData[] binStats = ProcessHelper.getMallocBinStats(process);
		// A process without bin stats leaves the chart as it is.
		if (binStats == null) {
			return;
		}
		// Plots are rebuilt when there are none yet, when the bin count has changed, or when the
		// process differs from fElement. Otherwise the existing data sets only fire change events
		// so the chart re-reads them.
		if (binPlots == null || binStats.length != binPlots.length || !process.equals(fElement)) {
			initializePlots(process,binStats.length);
		} else {
			for (int i = 0; i < binPlots.length; i++) { 
				MallocBinDataSet mallocDataSet = (MallocBinDataSet)binPlots[i].getDataSet();
				mallocDataSet.fireChangeEvent();
			}
		}
	}

	private void initializePlots(ITargetDataElement process, int numBins) {
	}

	/**
	 * binNum selects which entry of each point's "bin.stats" array this set plots.
	 */
	class MallocBinDataSet extends DataSet implements IKeySet {
		private final ITargetDataSet dataSet;
		private final int binNum;
		/**
		 * Constructor for MallocBinDataSet.
		 */
		public MallocBinDataSet(int binNum, ITargetDataSet dataSet) {
			super();
			this.binNum = binNum;
			this.dataSet = dataSet;
		}

		/* (non-Javadoc)
		 * @see com.alrarix.tools.utils.ui.chart.model.IKeySet#getKey(int)
		 */
		public Comparable getKey(int index) {
			IRefreshIndex[] indexes = dataSet.getRefreshIndexes();
			// An index outside the refresh index array gives null instead of throwing, and
			// getKeyValueAtIndex passes that null on.
			if (index < indexes.length && index >= 0) {
				return indexes[index];
			}
			return null;
		}

		/* (non-Javadoc)
		 * @see com.alrarix.tools.utils.ui.chart.model.IKeySet#getKeyValue(java.lang.Comparable)
		 */
		public KeyValue getKeyValue(Comparable key) {
			// The key must be an IRefreshIndex; one point is fetched from that index, and its
			// alloc count for this bin becomes the value.
			IDataPoint[] ds = dataSet.getDataPoints((IRefreshIndex)key,1);
			MallocBinData binData = getBinData(ds[0]);
			return new KeyValue(ds[0].getIndex(),binData.getAllocs());
		}

		/* (non-Javadoc)
		 * @see com.alrarix.tools.utils.ui.chart.model.IKeySet#getKeyValueAtIndex(int)
		 */
		public KeyValue getKeyValueAtIndex(int index) {
			Comparable key = getKey(index);
			if (key == null) {
				return null;
			}
			return getKeyValue(key);
		}

		/* (non-Javadoc)
		 * @see com.alrarix.tools.utils.ui.chart.model.IKeySet#getKeyValues()
		 */
		public KeyValue[] getKeyValues() {
			// Fetches getSize points starting at the first index and pairs each point's index with
			// its alloc count for this bin.
			IDataPoint[] ds = dataSet.getDataPoints(dataSet.getFirstIndex(),dataSet.getSize());
			KeyValue[] kv = new KeyValue[ds.length];
			for (int i = 0; i < ds.length; i++) {
				kv[i] = new KeyValue(ds[i].getIndex(),getBinData(ds[i]).getAllocs());
			}
			return kv;
		}

		/* (non-Javadoc)
		 * @see com.alrarix.tools.utils.ui.chart.model.IKeySet#getKeys()
		 */
		public Comparable[] getKeys() {
			return dataSet.getRefreshIndexes();
		}

		/* (non-Javadoc)
		 * @see com.alrarix.tools.utils.ui.chart.model.IKeySet#getMaxValue()
		 */
		public double getMaxValue() {
			// The maximum starts at 0, so an empty range or bins with no allocs give 0.0.
			IDataPoint[] ds = dataSet.getDataPoints(dataSet.getFirstIndex(),dataSet.getLastIndex());
			long max = 0;
			for (int i = 0; i < ds.length; i++) {
				max = Math.max(max,getBinData(ds[i]).getAllocs());
			}
			return max;
		}

		/* (non-Javadoc)
		 * @see com.alrarix.tools.utils.ui.chart.model.IKeySet#size()
		 */
		public int size() {
			return dataSet.getSize();
		}

		/* (non-Javadoc)
		 * @see com.alrarix.tools.utils.ui.chart.model.IKeySet#subSetFromIndex(int, int)
		 */
		public IKeySet subSetFromIndex(int fromIndex, int toIndex) {
			// Sub-sets are not built; both subSet methods return null.
			return null;
		}

		/* (non-Javadoc)
		 * @see com.alrarix.tools.utils.ui.chart.model.IKeySet#subSetFromKey(java.lang.Comparable, java.lang.Comparable)
		 */
		public IKeySet subSetFromKey(Comparable key1, Comparable key2) {
			return null;
		}
		
		private MallocBinData getBinData(IDataPoint dataPoint) {
			MallocStats stats = (MallocStats)dataPoint.getData();
			// Each point's data must be a MallocStats whose "bin.stats" entry is a MallocBinData
			// array with more than binNum entries, otherwise the cast or the index fails.
			MallocBinData[] binData = (MallocBinData[])stats.getMallocStat("bin.stats",null);
			return binData[binNum];
		}
	}
}
