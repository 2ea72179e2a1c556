/*
 * Event handed to change listeners; its source is the DataSet that changed, and getDataSet casts
 * it back.
 */
package com.alrarix.tools.utils.ui.chart.model;

import java.util.EventObject;

public class DataSetChangeEvent extends EventObject
{
    private static final long serialVersionUID = 1L;

    public DataSetChangeEvent(DataSet source)
    {
        super(source);
    }

    public DataSet getDataSet()
    {
    	return (DataSet)getSource();
    }
}
