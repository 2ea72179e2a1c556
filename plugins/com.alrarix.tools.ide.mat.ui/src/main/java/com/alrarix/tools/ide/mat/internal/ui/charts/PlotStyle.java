/*
 * Bundles the look of a chart series (color, line style, point style, name) and applies it to a
 * Plot with copyTo. copyTo sets the name only when it is not null. It copies the enabled flag only
 * when the public plot field holds a source plot, so a style can carry a plot's visibility over to
 * a replacement plot.
 */
package com.alrarix.tools.ide.mat.internal.ui.charts;

import com.alrarix.tools.utils.ui.chart.model.IDataSet;
import com.alrarix.tools.utils.ui.chart.plotter.Plot;

import org.eclipse.swt.graphics.RGB;

public class PlotStyle {
    public RGB rgb;
    public int lineStyle;
    public int pointStyle;
    public IDataSet dataset;
    public String name;
    public Plot plot;
    

    public PlotStyle(RGB rgb, int lineStyle, int pointStyle,
            IDataSet dataset, String name) {
        this.rgb = rgb;
        this.lineStyle = lineStyle;
        this.pointStyle = pointStyle;
        this.dataset = dataset;
        this.name = name;
    }
    
    /**
     * Leaves dataset and name null, so copyTo does not change the target's existing name.
     */
    public PlotStyle(RGB rgb, int lineStyle, int pointStyle) {
        this(rgb, lineStyle, pointStyle, null, null);
    }
    
    
    public void copyTo(Plot target ) {
        if (name != null)
            target.setName(name);
        target.setPointStyle(pointStyle);
        target.setColor(rgb);
        target.setLineStyle(lineStyle);
        if (plot != null)
            target.setEnable(plot.isEnable());
    }
    
}
