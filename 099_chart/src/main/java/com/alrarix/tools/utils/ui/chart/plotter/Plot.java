/*
 * Serves as the base for a chart series: it extends the engine's plot with a link to its
 * ChartPlotter, a data set and a list of change listeners. The constructor registers the plot as a
 * listener on its data set and takes a fresh color from the plotter when none is given. It then
 * chooses a scatter or plain data provider from the type code, and finally adds itself to the
 * plotter. Every setter changes the engine state while holding the plotter's plots lock, then
 * fires a PlotChangeEvent outside that lock. A data set change is forwarded the same way. The plot
 * owns its Color and disposes it when the color is replaced or the plot is disposed.
 */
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

public class Plot extends ChartEnginePlot
implements IDataSetChangeListener {
	protected IDataSet fDataSet;
	protected int fPointStyle;
	protected List fChangeListenerList;
	protected ChartPlotter fPlotter;

	protected Plot(ChartPlotter plotter, String name, int type, Color color, IDataSet dataSet) {
		super(null, name, type, color, true, 0, 3, 1, 0);
		fPlotter = plotter;
		// The list must exist before setColor runs below, because setColor fires an event that
		// locks on this list.
		fChangeListenerList = new ArrayList();
		fDataSet = dataSet;
		if (fDataSet != null) {
			fDataSet.addDataSetChangeListener(this);
		}
		if (color == null) {
			setColor(fPlotter.getNewColor());
		}
		// Scatter-based plot types need the scatter data provider
		switch (type) {
			case 2 :
			case 3 :
			case 6 :
			case 7 :
			case 14 :
			case 18 :
				dataProvider = new ChartScatterDataProvider(fPlotter);
				break;
			default:
				dataProvider = new ChartDataProvider(fPlotter);
		}
		// Registered last, so the plotter only sees a plot whose color and data provider are
		// already set.
		fPlotter.addPlot(this);
	}
	/**
	 * Linear search; returns as soon as the type is found in the set, else throws
	 * IllegalArgumentException. Example: 14 against {14} returns.
	 */
	static protected void checkTypes(int type, int[] set) {
		for (int i = 0 ; i < set.length ; i++) {
			if (set[i] == type) return ;
		}
		throw new IllegalArgumentException("Wrong style");
	}

	public ChartPlotter getParent() {
		return fPlotter;
	}

	public IDataSet getDataSet() {
		return fDataSet;
	}

	/**
	 * Moves this listener from the old set to the new one; null means no set. An event fires even
	 * when the same set is passed again.
	 */
	public void setDataSet(IDataSet dataSet) {
		if (fDataSet != null) {
			fDataSet.removeDataSetChangeListener(this);
		}
		fDataSet = dataSet;
		if (fDataSet != null) {
			fDataSet.addDataSetChangeListener(this);
		}
		firePlotChangeEvent(new PlotChangeEvent(this));
	}

	public void addPlotChangeListener(IPlotChangeListener listener) {
		synchronized (fChangeListenerList) {
			// Adding the same listener twice leaves only one entry.
			if (!fChangeListenerList.contains(listener)) {
				fChangeListenerList.add(listener);
			}
		}
	}

	public void removePlotChangeListener(IPlotChangeListener listener) {
		synchronized (fChangeListenerList) {
			fChangeListenerList.remove(listener);
		}
	}

	/**
	 * Copies the list under its lock, so firing iterates a snapshot and listeners may add or
	 * remove themselves while being called.
	 */
	protected IPlotChangeListener[] getListeners() {
		IPlotChangeListener[] listeners;
		synchronized (fChangeListenerList) {
			listeners = new IPlotChangeListener[fChangeListenerList.size()];
			fChangeListenerList.toArray(listeners);
		}
		return listeners;
	}

	protected void firePlotChangeEvent() {
		firePlotChangeEvent(new PlotChangeEvent(this));
	}
	public void firePlotChangeEvent(final PlotChangeEvent event) {
		IPlotChangeListener[] listeners = getListeners();
		for (int i = 0 ; i < listeners.length ; i++) {
			final IPlotChangeListener listener = listeners[i];
			// SafeRunner passes any exception to the empty handler, so a failing listener is
			// dropped and the remaining ones are still notified.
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
	 * Does not remove the plot from the plotter; callers do that first, as PiePlot.dataSetChanged
	 * does.
	 */
	public void dispose() {
		Color c = getColor();
		if (c != null) {
			c.dispose();
		}
		if (fDataSet != null) {
			fDataSet.removeDataSetChangeListener(this);
		}
	}

	public void setColor(RGB rgb) {
		// The new Color is created on the plotter's display and is owned by this plot from then
		// on.
		setColor(new Color(fPlotter.getDisplay(), rgb));
	}

	public void setColor(Color color) {
		// The previous color is disposed before the new one takes its place.
		Color c = getColor();
		if (c != null) {
			c.dispose();
		}
		Object lock = fPlotter.getPlotsLock();
		synchronized (lock) {
			super.setColor(color);
		}
		firePlotChangeEvent();
	}


	public void setDimension(int dim) {
		Object lock = fPlotter.getPlotsLock();
		synchronized (lock) {
			super.setDimension(dim);
		}
		firePlotChangeEvent();
	}

	public void setEnable(boolean enable) {
		Object lock = fPlotter.getPlotsLock();
		synchronized (lock) {
			super.setEnable(enable);
		}
		firePlotChangeEvent();
	}

	public void setLineStyle(int value) {
		Object lock = fPlotter.getPlotsLock();
		synchronized (lock) {
			super.setLineStyle(value);
		}
		firePlotChangeEvent();
	}

	public void setLineThickness(int value) {
		Object lock = fPlotter.getPlotsLock();
		synchronized (lock) {
			super.setLineThickness(value);
		}
		firePlotChangeEvent();
	}

	public void setName(String name) {
		Object lock = fPlotter.getPlotsLock();
		synchronized (lock) {
			super.setName(name);
		}
		firePlotChangeEvent();
	}

	public void setPointStyle(int value) {
		Object lock = fPlotter.getPlotsLock();
		synchronized (lock) {
			super.setPointStyle(value);
		}
		firePlotChangeEvent();
	}

	public void setType(int type) {
		Object lock = fPlotter.getPlotsLock();
		synchronized (lock) {
			super.setType(type);
		}
		firePlotChangeEvent();
	}
	/**
	 * Replaces the provider without firing a change event.
	 */
	public void setDataProvider(ChartDataProvider provider) {
		this.dataProvider = provider;
	}
	public ChartDataProvider getChartDataProvider() {
		// Throws ClassCastException when the current provider is not a ChartDataProvider.
		return (ChartDataProvider) dataProvider;
	}

}
