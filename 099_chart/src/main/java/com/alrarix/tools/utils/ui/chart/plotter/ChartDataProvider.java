package com.alrarix.tools.utils.ui.chart.plotter;

import com.alrarix.tools.utils.ui.chart.ChartEngine.ChartEnginePlot;
import com.alrarix.tools.utils.ui.chart.ChartEngine.ChartEngineSetup;
import com.alrarix.tools.utils.ui.chart.ChartEngine.IChartEngineDataProvider;
import com.alrarix.tools.utils.ui.chart.model.IDataSet;
import com.alrarix.tools.utils.ui.chart.model.IKeySet;
import com.alrarix.tools.utils.ui.chart.model.IPointSet;
import com.alrarix.tools.utils.ui.chart.model.KeyValue;
import com.alrarix.tools.utils.ui.chart.model.Point2D;

import java.text.DecimalFormat;

/**
 * Do some kind of averaging : IF there are multiple values at one point on the X axis, then
 * average these values before asking the engine to draw them according to setup.
 */
public class ChartDataProvider implements IChartEngineDataProvider {

	protected ChartPlotter		fChart;
	
	protected DecimalFormat		fDecimalFormat;
	
	protected boolean			fIgnoreZeroValues = false;

	public ChartDataProvider(ChartPlotter chart) {
		fChart =  chart;
	}
	
	/* (non-Javadoc)
	 * @see com.alrarix.tools.utils.ui.chart.ChartEngine.IChartEngineDataProvider#getInitialValue(com.alrarix.tools.utils.ui.chart.ChartEngine.ChartEnginePlot)
	 */
	public double getInitialValue(ChartEnginePlot plot) {
		double value = 0.0;
		// The engine plot must be a Plot, otherwise the cast throws ClassCastException.
		IDataSet dataSet = ((Plot)plot).getDataSet();
		if (dataSet instanceof IKeySet) {
			IKeySet keyValueSet = (IKeySet) dataSet;
			// Uses the entry for the first key. Returns 0.0 when it is missing or the set is
			// neither kind.
			KeyValue kv = keyValueSet.getKeyValue( keyValueSet.getKey(0) );
			if (kv != null)
				value = kv.getValue();
		} else if (dataSet instanceof IPointSet) {
			IPointSet pointSet = (IPointSet) dataSet;
			Point2D p = pointSet.getPointAtIndex(0);
			if (p != null)
				value = p.getY();
		}	
		return value;
	}

	/**
	 * Maps an x position to an index, with step = width / entry count. Example: XMin 1, XMax 11,
	 * 11 points gives size 10 and step 1, so here 4.4 maps to round(3.4) = 3. Only one entry is
	 * read, so k never exceeds 1 and no averaging happens here.
	 */
	public double getValue(ChartEnginePlot cplot, double here) {
		double value = 0.0;
		Plot plot = (Plot) cplot;

		int k = 0;

		ChartEngineSetup setup = fChart.getChartEngineSetup();
		IDataSet dataSet = plot.getDataSet();
		double step = 0.0;
		double width  = setup.XMax - setup.XMin;
		
		// A Key Value Set will be considered as a histogram
		
		if (dataSet instanceof IKeySet) {
			IKeySet keyValueSet = (IKeySet) dataSet;			
			step = width / keyValueSet.size();
			int index = (int) Math.round((here - setup.XMin) / step);
			// clip here ?
			KeyValue kv = keyValueSet.getKeyValueAtIndex( index );
			if (kv != null) {
				value += kv.getValue();
				if (value != 0.0)
					k++;
			}			
		} else if (dataSet instanceof IPointSet) {
			IPointSet pointSet = (IPointSet) dataSet;			
			int size;
			// special case for a range from <= 0 to > 0, we add 1
			if( (setup.XMin <= 0.0) && (setup.XMax > 0.0))
				size = pointSet.size();
			else
				size = pointSet.size() - 1;
			
			// An empty or one-point set would give a divisor of 0 or less; clamping to 1 keeps
			// step finite.
			size = (size > 0) ? size : 1;
			
			step = width / size;
			int j = (int) Math.round((here - setup.XMin) / step);	
			Point2D p = pointSet.getPointAtIndex(j);
			if (p != null) {
				value += p.getY();
				if (value != 0.0)
					k++;
			}			
		}
		 
		// average
		if (k > 1)
			value /= k;	
		return value;
	}
	
	@Override
	public double getValue(ChartEnginePlot cplot, double start, double end) {
		double value = 0.0;
		Plot plot = (Plot) cplot;
		// average X
		int k = 0;
		ChartEngineSetup setup = fChart.getChartEngineSetup();
		IDataSet dataSet = plot.getDataSet();
		
		double step = 0.0;
		double width  = setup.XMax - setup.XMin;
		
		if (dataSet instanceof IKeySet) {
			IKeySet keyValueSet = (IKeySet) dataSet;			
			step = width / keyValueSet.size();
			// x axis is naturally a point axis, so we sum
			if (start != end) {
				for (double i = start; i < end; i+= step) {
					int index = (int) Math.round((i - setup.XMin) / step);
					KeyValue kv = keyValueSet.getKeyValueAtIndex( index );
					if (kv != null) {
						value += kv.getValue();
						// k counts samples taken while the running sum is nonzero, so leading zero
						// values are left out of the divisor.
						if (value != 0.0)
							k++;
					}			
					if (step <= 0.0)
						break;
				}
			} else {
				int index = (int) Math.round((start - setup.XMin) / step);	
				KeyValue kv = keyValueSet.getKeyValueAtIndex( index );
				if (kv != null) {
					value += kv.getValue();
					if (value != 0.0)
						k++;
				}			
			}
		}
		else if (dataSet instanceof IPointSet) {
			IPointSet pointSet = (IPointSet) dataSet;
			int size;
			// special case for a range from <= 0 to > 0, we add 1
			if( (setup.XMin <= 0.0) && (setup.XMax > 0.0))
				size = pointSet.size();
			else
				size = pointSet.size() - 1;
			
			size = (size > 0) ? size : 1;
			
			step = width / size;
			
			if (start != end) {
				for (double i = start; i < end; i+= step) {
					int j = (int) Math.round((i - setup.XMin) / step);
					// clip j at maximum to avoid IndexOutOfBounds Exception
					j = Math.min(j, pointSet.size() - 1);
					Point2D p = pointSet.getPointAtIndex(j);
					if (p != null) {
						value +=p.getY();
						if (value != 0.0)
							k++;
					}
					// When width is 0 or negative, step is not positive and the loop would never
					// end, so it stops after one sample.
					if (step <= 0.0)
						break;	// should never happen
				}
			} else {
				int j = (int) Math.round((start - setup.XMin) / step);	
				Point2D p = pointSet.getPointAtIndex(j);
				if (p != null) {
					value +=p.getY();
					if (value != 0.0)
						k++;
				}						
			}			
		}
			
		if (k > 1)
			value /= k;

		return value;
	}

	/**
	 * Sets whether zero values are ignored when scaling.
	 * @param ignore
	 */
	public void ignoreZeroValuesWhenScaling(boolean ignore) {
		fIgnoreZeroValues = ignore;
	}
}
