package com.alrarix.tools.utils.ui.chart.model;

/**
 * The data set is the primary object for handling the data that is to be
 * plotted by the chart. A dataset plays a similar role to a spreadsheet. It
 * is a several data element holder. The data elements might have to have a to
 * be specified relation between them.
 * <p>
 * Typical examples of data sources are say a point set with two coordinates
 * or a function graph. Clients may also implement this interface to provide 
 * user defined data sources.
 */ 
public interface IDataSet
{	
	/**
	 * Register a <code>IDataSet</code> change listener.
	 */
    public void addDataSetChangeListener(IDataSetChangeListener listener);
    
	/**
	 * Unregister a <code>IDataSet</code> change listener.
	 */
    public void removeDataSetChangeListener(IDataSetChangeListener listener);
}
