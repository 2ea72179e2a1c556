/*
 * Splits a key set into one slice plot per key, each a PPlot holding a one-entry KeyValueSet, and
 * keeps the slices in step with the source through dataSetChanged. A slice is matched to its key
 * by comparing the plot name with key.toString(), so names serve as identity. On a change,
 * matching slices get the new value, slices without a key are removed and disposed, and keys
 * without a slice get new slices. A refresh then follows. The constructor also switches off grid,
 * label and marker toggles in the plotter's shared setup, which affects the whole chart.
 */
package com.alrarix.tools.utils.ui.chart.plotter;

import com.alrarix.tools.utils.ui.chart.ChartEngine.ChartEngineSetup;
import com.alrarix.tools.utils.ui.chart.model.DataSetChangeEvent;
import com.alrarix.tools.utils.ui.chart.model.IDataSetChangeListener;
import com.alrarix.tools.utils.ui.chart.model.IKeySet;
import com.alrarix.tools.utils.ui.chart.model.KeyValue;
import com.alrarix.tools.utils.ui.chart.model.KeyValueSet;

import java.util.ArrayList;

/**
 * An implementation of CombinedPlots that creates a PPlot for each data in a KeyValueSet. <br>
 * The current limitations of the chart module does not recognizes markers and legend per plot.
 * <br>
 * A label provider can be passed to the constructor to show the nice labels in the chart, otherwise,
 * the slice labels are displayed unchanged by the PPlot.getLabelText method. 
 */
public class PiePlot extends CombinedPlots implements IDataSetChangeListener {
	
	/**
	 * Maps a slice's raw label to the text shown; with no provider the label is shown unchanged.
	 */
	public static interface PiePlotLabelProvider {
		String getText(String label);
	}

	public static class PPlot extends Plot {

		private PiePlotLabelProvider fLabelProvider;

		public PPlot (ChartPlotter plotter, int type, IKeySet keySet){
			this(plotter, type, keySet, null);
		}
		public PPlot (ChartPlotter plotter, int type, IKeySet keySet, PiePlotLabelProvider labelProvider) {
			// An empty name and a null color are passed, so Plot's constructor takes a new color
			// from the plotter and registers the plot with it.
			super(plotter, "", type, null, keySet); //$NON-NLS-1$
			this.fLabelProvider = labelProvider;
			
			// Throws IllegalArgumentException for any type not in PIE_TYPES; this runs after
			// super, when the plot is already added to the plotter.
			checkTypes(type, PIE_TYPES);
		}

		public String getLabelText(String label) {
			return fLabelProvider == null ? 
					label :
					fLabelProvider.getText(label);
		}
		
	}

	/**
	 * Only these type codes pass checkTypes in PPlot.
	 */
	final static int PIE_TYPES[] = {19, 20};
	
	private int fType;
	private ChartPlotter fPlotter;
	private Comparable fKeys[];
	private PiePlotLabelProvider fLabelProvider;

	public PiePlot (ChartPlotter plotter, int type, IKeySet keySet){
		this(plotter, type, keySet, null);
	}

	public PiePlot (ChartPlotter plotter, int type, IKeySet keySet, PiePlotLabelProvider labelProvider){
		super(null);
		fPlotter = plotter;
		fType = type;
		// keySet must not be null, since it is dereferenced here and later registered with.
		fKeys = keySet.getKeys();
		fLabelProvider = labelProvider;

		// Keys whose KeyValue is null leave their slot null in the array given to setPlots.
		Plot slices[] = new Plot [fKeys.length];
		
		for (int i = 0; i < fKeys.length; i++) {
			KeyValue kv = keySet.getKeyValue(fKeys[i]);
			if (kv != null) {
				KeyValueSet subSet = new KeyValueSet ();
				subSet.addValue(fKeys[i], kv.getValue());
				slices[i] = new PPlot (plotter, type, subSet, labelProvider);
				// The key's string form becomes the slice name that dataSetChanged matches on.
				slices[i].setName(kv.getKey().toString());
			}	
		}
		setPlots(slices);
		
		keySet.addDataSetChangeListener(this);

		ChartEngineSetup setup = plotter.getChartEngineSetup();
		setup.toggles.XGrid = false;
		setup.toggles.XGridLabels = false;
		setup.toggles.YLabel = false;
		setup.toggles.YGrid = false;
		setup.toggles.YInternalGridLabels = false;
		setup.toggles.YExternalGridLabels = false;
		setup.toggles.markers = false;
	}

	/* (non-Javadoc)
	 * @see com.alrarix.tools.utils.ui.chart.model.IDataSetChangeListener#dataSetChanged(com.alrarix.tools.utils.ui.chart.model.DataSetChangeEvent)
	 */
	public void dataSetChanged(DataSetChangeEvent event) {
		// Once the plotter is disposed, changes are ignored and no slice is touched.
		if (fPlotter.isDisposed())
			return;
		
		IKeySet keySet = (IKeySet)event.getDataSet();
		fKeys = keySet.getKeys();
		
		// Both later passes compare against this snapshot. Example: slices A, B and C with keys B,
		// C and D update B and C, remove A and add D.
		Plot plots [] = getPlots();
		ArrayList list = new ArrayList ();
		
		for (int i = 0; i < plots.length; i++) {
			Plot plot = plots[i];
			for (int j = 0; j < fKeys.length; j++) {
				if (plot.getName().equals(fKeys[j].toString())) {
					KeyValue kv = keySet.getKeyValue(fKeys[j]);
					if (kv != null) {
						// The cast relies on each slice holding a KeyValueSet, as built in the
						// constructor and below.
						KeyValueSet set = (KeyValueSet)plot.getDataSet();
						set.updateValue(fKeys[j], kv.getValue(), false);
					}
				}
			}
		}
			
		// update list of plots to be deleted / added
		
		for (int i = 0; i < plots.length; i++) {
			// A slice whose name matches no current key is collected for removal.
			Plot plot = plots[i];
			boolean found = false;
			for (int j = 0; j < fKeys.length; j++) {
				if (plot.getName().equals(fKeys[j].toString())) {
					found = true;
					break;
				}
			}
			if (!found){
				list.add(plot);
			}
		}
		
		if (!list.isEmpty()){
			// remove
			Plot removePlots[] = new Plot[list.size()];
			list.toArray(removePlots);
			// The stale slices are dropped from the plotter and from this combined plot before
			// dispose frees their colors and listeners.
			fPlotter.remove(removePlots);
			removePlots(removePlots);
			for (int i = 0; i < removePlots.length; i++) {
				removePlots[i].dispose();
			}
		}
		// The list is reused to collect keys that have no slice yet.
		list.clear();
					
		for (int i = 0; i < fKeys.length; i++) {
			Comparable key = fKeys[i];
			boolean found = false;
			for (int j = 0; j < plots.length; j++) {
				if (key.toString().equals(plots[j].getName())){
					found = true;
					break;
				}
			}
			if (!found){
				list.add(key);
			}
		}
		
		// Add
		if (!list.isEmpty()){
			Comparable newKeys[] = new Comparable[list.size()];
			list.toArray(newKeys);

			Plot slices[] = new Plot [newKeys.length];
			
			for (int i = 0; i < newKeys.length; i++) {
				KeyValue kv = keySet.getKeyValue(newKeys[i]);
				if (kv != null) {
					KeyValueSet subSet = new KeyValueSet ();
					subSet.addValue(newKeys[i], kv.getValue());
					// New slices reuse the type and label provider kept from the constructor.
					slices[i] = new PPlot (fPlotter, fType, subSet, fLabelProvider);
					slices[i].setName(kv.getKey().toString());
				}	
			}

			addPlots(slices);
		}
		list.clear();
		// The redraw is requested asynchronously after all updates, removals and additions.
		fPlotter.asyncRefresh();
	}	
}
