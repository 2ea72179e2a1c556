/*
 * Builds a pie chart as a combined plot that holds one child plot per key of a key set, and keeps
 * those children in step with the set. Each child gets its own one-entry KeyValueSet and is named
 * after its key's string form. That name is the only link used later to match children to keys. On
 * each change of the source set, children whose key is still present get the new value, children
 * whose key is gone are removed and disposed, and new keys get new children. The plotter is then
 * refreshed asynchronously. The constructor also switches off grids, axis labels and markers in
 * the plotter's engine setup.
 */
package com.alrarix.tools.utils.ui.chart.plotter;

import com.alrarix.tools.utils.ui.chart.ChartEngine.ChartEngineSetup;
import com.alrarix.tools.utils.ui.chart.model.DataSetChangeEvent;
import com.alrarix.tools.utils.ui.chart.model.IDataSetChangeListener;
import com.alrarix.tools.utils.ui.chart.model.IKeySet;
import com.alrarix.tools.utils.ui.chart.model.KeyValue;
import com.alrarix.tools.utils.ui.chart.model.KeyValueSet;

import java.util.ArrayList;

public class PiePlot extends CombinedPlots
implements IDataSetChangeListener {
	/**
	 * Type codes a pie slice may use; PPlot rejects any other code through checkTypes.
	 */
	static final int[] PIE_TYPES = new int[] {
		19, 20,
	};
	/**
	 * Type and label provider are kept so that slices created later in dataSetChanged match the
	 * ones made by the constructor.
	 */
	private int fType;
	private ChartPlotter fPlotter;
	private Comparable fKeys[];
	private PiePlotLabelProvider fLabelProvider;
	
	public interface PiePlotLabelProvider {
		public String getText(String key);
	}

	/**
	 * One slice: a Plot with an empty name and no color, so the base constructor draws a new color
	 * from the plotter.
	 */
	public static class PPlot extends Plot {
		private PiePlotLabelProvider fLabelProvider;

		public PPlot(ChartPlotter plotter, int type, IKeySet set) {
			this(plotter, type, set, null);
		}

		public PPlot(ChartPlotter plotter, int type, IKeySet set, PiePlotLabelProvider provider) {
			super(plotter, "", type, null, set);
			fLabelProvider = provider;
			checkTypes(type, PIE_TYPES);
		}
		/**
		 * Without a provider the label is shown unchanged.
		 */
		public String getLabelText(String label) {
			if (fLabelProvider == null) return label;
			return fLabelProvider.getText(label);
		}
	}


	public PiePlot(ChartPlotter plotter, int type, IKeySet set) {
		this(plotter, type, set, null);
	}
	public PiePlot(ChartPlotter plotter, int type, IKeySet set, PiePlotLabelProvider provider) {
		super(null);
		fPlotter = plotter;
		fType = type;
		fKeys = set.getKeys();
		fLabelProvider = provider;
		// Slots line up with fKeys; a key without a value leaves its slot empty.
		Plot[] plots = new Plot[fKeys.length];
		for (int i = 0 ; i < fKeys.length ; i++) {
			KeyValue kv = set.getKeyValue(fKeys[i]);
			if (kv == null) continue;
			KeyValueSet itemSet = new KeyValueSet();
			itemSet.addValue(fKeys[i], kv.getValue());
			plots[i] = new PPlot(plotter, type, itemSet, provider);
			// The key's toString is the name that dataSetChanged compares against each new key.
			plots[i].setName(kv.getKey().toString());
		}
		setPlots(plots);
		// Registered only after the slices exist, so a change event always finds a full set of
		// plots.
		set.addDataSetChangeListener(this);

		ChartEngineSetup setup = plotter.getChartEngineSetup();
		setup.toggles.XGrid = false;
		setup.toggles.XGridLabels = false;
		setup.toggles.YLabel = false;
		setup.toggles.YGrid = false;
		setup.toggles.YInternalGridLabels = false;
		setup.toggles.YExternalGridLabels = false;
		setup.toggles.markers = false;
	}

	/**
	 * Example: slices A and B, new keys B and C. B gets C's neighbour value updated in place, A is
	 * removed and disposed, and a slice for C is created.
	 */
	public void dataSetChanged(DataSetChangeEvent event) {
		// After the plotter is disposed, change events are ignored.
		if (fPlotter.isDisposed()) return ;
		IKeySet set = (IKeySet) event.getDataSet();
		fKeys = set.getKeys();
		Plot plots[] = getPlots();
		ArrayList remove = new ArrayList();
		// Update the existing keys
		for (int i = 0 ; i < plots.length ; i++) {
			Plot plot = plots[i];
			for (int j = 0 ; j < fKeys.length ; j++) {
				if (plot.getName().equals(fKeys[j].toString())) {
					KeyValue kv = set.getKeyValue(fKeys[j]);
					if (kv != null) {
						// The value is written into the slice's own set, so the existing Plot and
						// its color are kept.
						KeyValueSet itemSet = (KeyValueSet) plot.getDataSet();
						itemSet.updateValue(fKeys[j], kv.getValue(), false);
					}
				}
			}
		}
		// Plots to remove.
		for (int i = 0 ; i < plots.length ; i++) {
			Plot plot = plots[i];
			boolean found = false;
			for (int j = 0 ; j < fKeys.length ; j++) {
				if (plot.getName().equals(fKeys[j].toString())) {
					found = true;
					break;
				}
			}
			if (!found) {
				remove.add(plot);
			}
		}
		// The slice is taken off the plotter and out of this combined plot before disposing it,
		// which frees its color and unregisters it from its set.
		if (!remove.isEmpty()) {
			Plot[] rmPlots = new Plot[remove.size()];
			remove.toArray(rmPlots);
			fPlotter.remove(rmPlots);
			removePlots(rmPlots);
			for (int i = 0 ; i < rmPlots.length ; i++) {
				rmPlots[i].dispose();
			}
		}
		// The list is reused below to collect keys that have no slice.
		remove.clear();
		// Plots to add
		for (int i = 0 ; i < fKeys.length ; i++) {
			Comparable key = fKeys[i];
			boolean found = false;
			// This checks against the snapshot taken before removal; removed slices' names are not
			// among the current keys, so they never match.
			for (int j = 0 ; j < plots.length ; j++) {
				if (key.toString().equals(plots[j].getName())) {
					found = true;
					break;
				}
			}
			if (!found) {
				remove.add(key);
			}
		}
		if (!remove.isEmpty()) {
			Comparable add[] = new Comparable[remove.size()];
			remove.toArray(add);
			Plot[] addPlots = new Plot[add.length];
			for (int i = 0 ; i < add.length ; i++) {
				KeyValue kv = set.getKeyValue(add[i]);
				if (kv == null) continue;
				KeyValueSet itemSet = new KeyValueSet();
				itemSet.addValue(add[i], kv.getValue());
				addPlots[i] = new PPlot(fPlotter, fType, itemSet, fLabelProvider);
				addPlots[i].setName(kv.getKey().toString());
			}
			addPlots(addPlots);
		}
		remove.clear();
		fPlotter.asyncRefresh();
	}

}
