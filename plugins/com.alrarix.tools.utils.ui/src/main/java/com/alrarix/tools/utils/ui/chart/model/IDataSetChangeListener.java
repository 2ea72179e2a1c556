/*
 * Callback that a DataSet calls on each registered listener when a change event fires.
 */
package com.alrarix.tools.utils.ui.chart.model;

import java.util.EventListener;

public interface IDataSetChangeListener extends EventListener
{
    public void dataSetChanged(DataSetChangeEvent event);
}
