/*
 * Maps trace cycles to x pixels on a canvas and back, and converts cycles to nanoseconds.
 * setTargets stores the canvas and event accessor and computes every conversion factor once. The
 * factors reflect the canvas width and cycle range at that moment, so a resize or a new range
 * needs another setTargets call. The conversion methods read eventAccessor, so setTargets must
 * first succeed with non-null arguments.
 */
package com.alrarix.tools.ide.SystemProfiler.ui.panes;

import com.alrarix.tools.ide.SystemProfiler.core.accessor.AbstractEventAccessor;

import org.eclipse.swt.widgets.Canvas;

/**
 * Converts cycles to pixel.
 */
public class CyclesConvertor {

    Canvas canvas = null;
    AbstractEventAccessor eventAccessor;

    protected double pixelsPerCycle = 1;
    protected Long pixelsPerCycleLong = new Long(1);

    protected double cyclesPerPixel = 1;
    protected Long cyclesPerPixelLong = new Long(1);
    
    protected double displayCyclesPerPixel = 1;
    protected Long displayCyclesPerPixelLong = new Long(1);

    public void setTargets(final Canvas drawingArea, final AbstractEventAccessor eventAccessor) {

        // If either argument is null, the earlier targets and factors are kept unchanged.
        if (drawingArea == null || eventAccessor == null) {
            return;
        }
        this.canvas = drawingArea;
        this.eventAccessor = eventAccessor;

        // Recalculate the conversion factors for the new targets
        updatePixelsPerCycle();
    }

    private void updatePixelsPerCycle() {
        int width = canvas.getClientArea().width;
        long cycleDiff = eventAccessor.getEndCycle() - eventAccessor.getStartCycle();

        // Example: width 800 over cycles 1000..5000 gives a cycleDiff of 4000 and 0.2 pixels per
        // cycle. An empty range falls back to 1.
        if (cycleDiff != 0) {
            pixelsPerCycle = ((double) width / (double) cycleDiff);
        } else {
            pixelsPerCycle = 1;
        }

        // The Long copies truncate toward zero, so 0.2 pixels per cycle becomes 0.
        pixelsPerCycleLong = new Long((long) pixelsPerCycle);

        // A zero-width canvas treats the whole range as one pixel. An empty range counts as one
        // cycle.
        if(width == 0)
        {
        	cyclesPerPixel = (cycleDiff==0)?1:cycleDiff;
        }
        else
        {
        	cyclesPerPixel = (double) ((cycleDiff==0)?1:cycleDiff) / (double)width;
        }
        cyclesPerPixelLong = new Long((long)cyclesPerPixel);

        // This uses the width of the whole display, not the canvas, so it gives a screen-wide
        // resolution.
        int displayWidth = canvas.getDisplay().getBounds().width;
	    if(displayWidth == 0)
	    {
	    	displayCyclesPerPixel = (cycleDiff==0)?1:cycleDiff;
	    }
	    else
	    {
	       	displayCyclesPerPixel = (double) ((cycleDiff==0)?1:cycleDiff) / (double)displayWidth;
	    }
	    displayCyclesPerPixelLong = new Long((long)displayCyclesPerPixel);
    }

    public final int cycle2pixel(final long cycle) {
        // With the factors above, cycle 3000 maps to (3000-1000)*0.2 = pixel 400.
        return (int) ((cycle - eventAccessor.getStartCycle()) * pixelsPerCycle);
    }

    public final long pixel2cycle(final int x) {
        // Pixel 400 maps back to 1000 + 400*5 = cycle 3000.
        return (long) (eventAccessor.getStartCycle() + x * cyclesPerPixel);
    }

    public final long cycle2ns(final long cycle) {
        // Example: 500 cycles at 1e9 cycles per second gives 500 ns.
        return (long) (((double) cycle / eventAccessor.getEventProvider().getCyclesPerSecond()) * 1000000000);
    }

    public final double getCyclesPerPixel() {
        return cyclesPerPixel;
    }

    final public Long getCyclesPerPixelLong() {
        return cyclesPerPixelLong;
    }

    public final Long getDisplayCyclesPerPixelLong() {
        return displayCyclesPerPixelLong;
    }
    
    public final double getPixelsPerCycle() {
        return pixelsPerCycle;
    }

    final public Long getPixelsPerCycleLong() {
        return pixelsPerCycleLong;
    }

}
