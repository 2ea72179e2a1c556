/*
 * Draws a scatter plot into an SWT graphics context. Providers that can list their own x values
 * get one marker per value; any other provider is sampled once per group of pixel columns. Both
 * paths map y so that YMax lands on the top edge of the area and YMin on the bottom, then pass the
 * pixel to draw2DPoint.
 */
package com.alrarix.tools.utils.ui.chart.ChartEngine;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;

public class ScatterChart
{
	static void draw(ChartEnginePlot plot,
			ChartEngineSetup setup,
			GC gc,
			Rectangle area,
			IPlotDataProvider provider,
			boolean mode3D)
	{
		// A zero-width range on either axis would divide by zero in the pixel mapping, so nothing
		// is drawn.
		if ((setup.YMax == setup.YMin) || (setup.XMax == setup.XMin))
			return;

		mode3D = !mode3D;
		gc.setAlpha(setup.alphaBlending);

		// This checks the plot's own provider; the provider argument is used only when that one
		// cannot iterate x values.
		if (plot.dataProvider instanceof IChartEngineScatterDataProvider)
			draw(plot,setup,gc,area,(IChartEngineScatterDataProvider) plot.dataProvider);
		else
			draw(plot,setup,gc,area,provider);
		
		gc.setAlpha(0);
	}

	private static void draw(ChartEnginePlot plot, ChartEngineSetup setup, GC gc, Rectangle area, IPlotDataProvider provider)
	{
		int bigJump = provider.getSamplingFrequency();
		
		// Each step asks for one value summarising columns i to nextI.
		for (int i=area.x; i < area.x+area.width-1; i+=bigJump)
		{
			int nextI = Math.min(i+bigJump, area.x+area.width-1);
			double y = provider.getValue(plot, i, nextI);
			// Example: with YMin 0, YMax 100, height 200 and y = 25, the offset is 75/100 of 200,
			// so py is area.y + 150.
			int py = area.y + (int)((setup.YMax - y) / (setup.YMax - setup.YMin) * area.height);
			
			draw2DPoint(gc, setup, plot, i, py);
		}
	}	
	
	private static void draw(ChartEnginePlot plot, ChartEngineSetup setup, GC gc, Rectangle area, IChartEngineScatterDataProvider provider)
	{
        IChartEngineScatterDataProvider.DoubleIterator it = provider.getXIterator(plot, setup.XMin, setup.XMax);
        while (it.hasNext())
        {
        	double x = it.next();
        	double y = provider.getValue(plot, x);
        	int py = area.y + (int)((setup.YMax - y) / (setup.YMax - setup.YMin) * area.height);
			int px = area.x + (int)((x - setup.XMin) / (setup.XMax - setup.XMin) * area.width);
			draw2DPoint(gc, setup, plot, px, py);
        }
	}
	
	protected static void draw2DPoint(GC gc, ChartEngineSetup setup, ChartEnginePlot plot, int x, int y)
	{
		gc.setForeground(plot.getColor());
		gc.setLineWidth(plot.getLineThickness());
		gc.setLineStyle(SWT.LINE_SOLID);
		gc.setBackground(plot.getColor());

		// point styles: 0 none, 2 circle, 3 triangle, 4 diamond, anything else a square
		switch (plot.getPointStyle()) 
		{
		case 0:
			break;
		case 3:
			int fourCorners[] = new int[6];
			// With line thickness 2 the triangle has its base from x-4 to x+4 at y+3 and its apex
			// at (x, y-3).
			fourCorners[0] = x - 2 - plot.getLineThickness(); 
			fourCorners[1] = y + 2 + plot.getLineThickness()/2;
			fourCorners[2] = x;                 	   
			fourCorners[3] = y - 2 - plot.getLineThickness()/2;           
			fourCorners[4] = x + 2 + plot.getLineThickness();              
			fourCorners[5] = y + 2 + plot.getLineThickness()/2;	
			gc.fillPolygon(fourCorners);
			break;
		case 2:
			gc.fillOval(x - 2 - plot.getLineThickness()/2, y - 2 -  plot.getLineThickness()/2, 2 +  plot.getLineThickness(), 2 +  plot.getLineThickness());
			break;
		case 4:
			int eightCorners[] = new int[8];
			eightCorners[0] = x - 2 - plot.getLineThickness(); 
			eightCorners[1] = y;
			eightCorners[2] = x;
			eightCorners[3] = y + 2 + plot.getLineThickness()/2;
			eightCorners[4] = x + 2 + plot.getLineThickness();
			eightCorners[5] = y;
			eightCorners[6] = x;
			eightCorners[7] = y - 2 - plot.getLineThickness()/2;
			gc.fillPolygon(eightCorners);
			break;
		default:
			// With thickness 2 the square spans x-3 to x+3, centred on the point.
			gc.fillRectangle(x - 2 - plot.getLineThickness()/2, y - 2 -  plot.getLineThickness()/2, 2 * 2 +  plot.getLineThickness(), 2 * 2 +  plot.getLineThickness());
			break;
		}
	}
}
