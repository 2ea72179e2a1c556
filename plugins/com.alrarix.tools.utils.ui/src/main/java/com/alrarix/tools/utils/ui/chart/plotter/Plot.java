package com.alrarix.tools.utils.ui.chart.plotter;

import com.alrarix.tools.utils.ui.chart.ChartEngine.ChartEnginePlot;
import com.alrarix.tools.utils.ui.chart.model.DataSetChangeEvent;
import com.alrarix.tools.utils.ui.chart.model.IDataSet;
import com.alrarix.tools.utils.ui.chart.model.IDataSetChangeListener;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.ISafeRunnable;
import org.eclipse.core.runtime.SafeRunner;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;

/**
 * <pre><span style="font-family:verdana;font-size:8pt">
 * Class to store a plot (data and style) and manage some plot events
 * </span></pre>
 * 
 * @see com.alrarix.tools.utils.ui.chart.ChartEngine.ChartEnginePlot
 * @see com.alrarix.tools.utils.ui.chart.model.IDataSetChangeListener
 */
public class Plot extends ChartEnginePlot implements IDataSetChangeListener{

	protected IDataSet fDataSet;		
	protected int fPointStyle;
	protected List fChangeListenerList;
	protected ChartPlotter fPlotter;
	
	/**
	 * Listens to the data set and, as the last step, adds itself to the plotter.
	 */
	protected  Plot(ChartPlotter plotter, String name, int type, Color color, IDataSet dataSet) {
		super(null, 
				name,
				type,
				color,
				true,	// enabled
				0,		// width
				3,		// size
				1,		// style
				0);
		
		fPlotter = plotter;
		fChangeListenerList = new ArrayList();
		fDataSet = dataSet; 	

		if (fDataSet != null)
			fDataSet.addDataSetChangeListener(this);	
		
		// Without a color the plotter supplies a new one. The plot owns it and disposes it on
		// setColor or dispose.
		if (color == null)
			this.setColor(fPlotter.getNewColor());
		
		// scatter-like types get the scatter data provider
		switch (type){
			case 2:
			case 3:
			case 6:
			case 7:
			case 14:
			case 18:
				this.dataProvider = new ChartScatterDataProvider(fPlotter);
				break;
			// All other types, including the pie types, use ChartDataProvider.
			default:
				this.dataProvider = new ChartDataProvider(fPlotter);
				break;
		}
		
		// Runs last, after the data provider is set, so the plot is complete when the plotter gets
		// it.
		plotter.addPlot(this);
	}
	
	/**
	 * Throws IllegalArgumentException when type is not in types.
	 */
	protected static void checkTypes(int type, int types[]) {
		for (int i = 0; i < types.length; i++) {
			if (types[i] == type)
				return;
		}
		throw new IllegalArgumentException("Wrong style");
	}	
	
	public ChartPlotter getParent(){
		return fPlotter;
	}
	
	public IDataSet getDataSet() {
		return fDataSet;
	}
	
	/**
	 * Set the new data set.
	 * Fires a PlotChangeEvent.
	 * @param dataSet IDataSet the new data set
	 */
	public void setDataSet(IDataSet dataSet) {
		// The listener moves from the old set to the new one, so only the current set triggers
		// plot change events.
		if (fDataSet != null){
			fDataSet.removeDataSetChangeListener(this);
		}
		fDataSet = dataSet;

		if (fDataSet != null){
			fDataSet.addDataSetChangeListener(this);
		}
		
		firePlotChangeEvent(new PlotChangeEvent(this));
		
	}
	
	/**
	 * Adds a plot changed listener
	 * 
	 * @param listener plot changed listener
	 */
	public void addPlotChangeListener(IPlotChangeListener listener){
		synchronized(fChangeListenerList){
			if (!fChangeListenerList.contains(listener))
				fChangeListenerList.add(listener);
		}
	}
	

	/**
	 * Removes a plot changed listener
	 * 
	 * @param listener plot changed listener
	 */
	public void removePlotChangeListener(IPlotChangeListener listener){
		synchronized(fChangeListenerList){
			fChangeListenerList.remove(listener);
		}
	}
	
	/**
	 * Copies the listeners under the lock so firing runs without holding it, and listeners may add
	 * or remove themselves meanwhile.
	 */
	protected IPlotChangeListener[] getListeners(){
		IPlotChangeListener[] listeners;
		synchronized(fChangeListenerList){
			listeners = new IPlotChangeListener[fChangeListenerList.size()];
			fChangeListenerList.toArray(listeners);
		}
		return listeners;
	}
	
	protected void firePlotChangeEvent(){
		firePlotChangeEvent(new PlotChangeEvent(this));
	}
	
	public void firePlotChangeEvent(final PlotChangeEvent event) {
		final IPlotChangeListener[] listeners = getListeners();
		for (int i = 0; i < listeners.length; i++) {
			final IPlotChangeListener listener = listeners[i]; 
			// SafeRunner keeps one failing listener from stopping the others; the exception is
			// dropped.
			SafeRunner.run(new ISafeRunnable() {
				public void run() throws Exception {
					listener.plotChanged(event);
				}
				public void handleException(Throwable exception) {
				}
			});
		}
	}
	
	public void dataSetChanged(DataSetChangeEvent event) {
		firePlotChangeEvent(new PlotChangeEvent(this));
	}
	
	/**
	 * Disposes the color, which this plot owns, and stops listening to the data set.
	 */
	public void dispose() {
		Color c = getColor();
		if (c != null)
			c.dispose();
		if (fDataSet != null)
			fDataSet.removeDataSetChangeListener(this);
	}
	
	public void setColor(RGB rgb) {
		// Creates a new Color on the plotter display; setColor(Color) disposes the previous one.
		setColor(new Color(fPlotter.getDisplay(), rgb));
	}
	
	/**
	 * Change plot color
	 * 
	 * @param color the new plot color
	 */
	public void setColor(Color color) {
		// The old color is disposed first, so a Color passed here must not be shared with other
		// plots or widgets.
		Color c = getColor();
		if (c != null){
			c.dispose();
		}
		
		// Attribute changes happen under the plotter's plots lock; the event fires after the lock
		// is released.
		Object lock = fPlotter.getPlotsLock();
		synchronized (lock) {
			super.setColor(color);
		}
		
		firePlotChangeEvent();
	}
	
	/**
	 * Change plot dimension
	 * 
	 * @param dimension the new plot dimension
	 */
	public void setDimension(int dimension) {
		Object lock = fPlotter.getPlotsLock();
		synchronized (lock) {
			super.setDimension(dimension);
		}
		
		firePlotChangeEvent();
	}
	
	/**
	 * Change enable state
	 * 
	 * @param enable is the plot enabled
	 */
	public void setEnable(boolean enable) {
		Object lock = fPlotter.getPlotsLock();
		synchronized (lock) {
			super.setEnable(enable);
		}
		
		firePlotChangeEvent();
	}
	
	/**
	 * Change the plot line style
	 * 
	 * @param value the new line style
	 */
	public void setLineStyle(int value) {
		Object lock = fPlotter.getPlotsLock();
		synchronized (lock) {
			super.setLineStyle(value);
		}
		
		firePlotChangeEvent();
	}	

	/**
	 * Change plot line thickness
	 * 
	 * @param value the new line thickness
	 */
	public void setLineThickness(int value) {
		Object lock = fPlotter.getPlotsLock();
		synchronized (lock) {
			super.setLineThickness(value);
		}
		
		firePlotChangeEvent();
	}

	/**
	 * Change plot name
	 * 
	 * @param name the new name
	 */
	public void setName(String name) {
		Object lock = fPlotter.getPlotsLock();
		synchronized (lock) {
			super.setName(name);
		}
		
		firePlotChangeEvent();
	}
	
	/**
	 * Change plot point style
	 * 
	 * @param value the new point style
	 */
	public void setPointStyle(int value) {
		Object lock = fPlotter.getPlotsLock();
		synchronized (lock) {
			super.setPointStyle(value);
		}
		
		firePlotChangeEvent();
	}

	/**
	 * Change the plot type
	 * 
	 * @param type the new plot type
	 */
	public void setType(int type) {
		Object lock = fPlotter.getPlotsLock();
		synchronized (lock) {
			super.setType(type);
		}
		firePlotChangeEvent();
	}
		
	/**
	 * set a new Chart provider
     *
     * @param provider the new chart data provider
	 */
	public void setDataProvider(ChartDataProvider provider){
		this.dataProvider = provider;
	}
	
    /**
     * @return the plot chart data provider
     */
    public ChartDataProvider getChartDataProvider(){
    	// Throws ClassCastException when the provider is a ChartScatterDataProvider, which the
    	// scatter types get in the constructor.
    	return (ChartDataProvider)this.dataProvider;
    }
}
