package com.alrarix.tools.utils.ui.chart.ChartEngine;

import org.eclipse.swt.graphics.Color;

/**
 * This class implements the notion of a marker used to label a point
 * on a chart as being a specific location. There can be multiple markers
 * for a given chart. Markers are used to relay information such as flags
 * for bookmarks, select areas, etc. In its default configuration, a marker
 * is not drawn.
 *
 */
public class FlagPole {
    
    /** Show marker labels. Default is true. */
    protected boolean showLabels = true;
    
    /** Enable the marker. */
	protected boolean enable = false;
	
    /** The marker color. The previous color is disposed when a new one is set. */
	protected Color color = null;
	
	/** The marker state mask. */
	protected int stateMask = 131072;
	
    /** The marker position. */
	protected double x = -1.0;
    
    /**
     * Sets the position of the marker.
     * @param x the position to plot the marker at.
     */
    public void setPosition(double x) { this.x = x; }
    /**
     * Returns the position of the marker.
     * @return the position of the marker.
     */
    public double getPosition() { return x; }

    /**
     * Sets the color of the marker.
     * @param color the marker color
     */
    public void setColor(Color color) { 
    	// The marker owns its color, and the previous one is disposed here. A color passed in is
    	// disposed by the next call, and passing the instance already held disposes it before
    	// storing it again. A null argument disposes the old color and leaves none.
    	if (this.color != null) {
    		this.color.dispose();
    	}
    	this.color = color; 
    }
    /**
     * Returns the color of the marker.
     * @return the marker color
     */
    public Color getColor() { return color; }

    /**
     * Sets the enable state for the marker.
     * @param enable the new marker enable state.
     */
    public void setEnable(boolean enable) { this.enable = enable; }
    
    /**
     * Returns the marker enable state.
     * @return the marker enable state.
     */
    public boolean isEnable() { return enable; }

    /**
     * Sets the state mask of the marker.
     * @param mask the new marker state mask.
     */
    public void setMask(int mask) { this.stateMask = mask; }
    
    /**
     * This implements setting whether or not to plot labels.
     *
     * @param label <code>true</code> to draw label.
     */
    public void showLabels(boolean label) {
        showLabels = label;
    }

	/**
	 * This implements checking whether to plot labels.
	 *
	 * @return true if labels are to be drawn.
	 */
	public boolean showLabels() {
		return showLabels;
	}
}
