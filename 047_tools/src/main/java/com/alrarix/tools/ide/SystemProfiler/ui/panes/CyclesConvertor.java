/*
 * Converts between trace cycles, canvas pixel columns and nanoseconds, using the canvas client
 * width and the accessor's start-to-end cycle range. setTargets must run before any conversion,
 * since it stores both targets and computes the two ratios. The ratios are computed only in
 * setTargets, so a resize or range change needs another setTargets call.
 */
package com.alrarix.tools.ide.SystemProfiler.ui.panes;

import com.alrarix.tools.ide.SystemProfiler.core.accessor.AbstractEventAccessor;

import org.eclipse.swt.widgets.Canvas;

public class CyclesConvertor {
	Canvas canvas = null;
	AbstractEventAccessor eventAccessor;

	/**
	 * Canvas width divided by cycle span; for example, 800 pixels over 1600 cycles gives 0.5.
	 */
	protected double pixelsPerCycle = 1.0;
	protected Long pixelsPerCycleLong = new Long(1);

	/**
	 * Cycle span divided by width: 1600 cycles over 800 pixels gives 2.0. A zero width falls back
	 * to the whole span.
	 */
	protected double cyclesPerPixel = 1.0;
	protected Long cyclesPerPixelLong = new Long(1);

	public CyclesConvertor() {
	}

	public void setTargets(Canvas canvas, AbstractEventAccessor eventAccessor) {
		this.canvas = canvas;
		this.eventAccessor = eventAccessor;
		updatePixelsPerCycle();
	}

	private void updatePixelsPerCycle() {
		int width;

		width = canvas.getClientArea().width;

		// Make sure that we don't devide to 0
		if ((eventAccessor.getEndCycle() - eventAccessor.getStartCycle()) != 0)
			pixelsPerCycle = width
					/ (double) (eventAccessor.getEndCycle() - eventAccessor
							.getStartCycle());
		else
			pixelsPerCycle = 1.0;
		// The cast truncates, so a ratio of 0.5 is stored here as 0.
		pixelsPerCycleLong = new Long((long) pixelsPerCycle);

		if (width == 0)
			cyclesPerPixel = (eventAccessor.getEndCycle() - eventAccessor
					.getStartCycle());
		else
			cyclesPerPixel = (eventAccessor.getEndCycle() - eventAccessor
					.getStartCycle()) / (double) width;
		cyclesPerPixelLong = new Long((long) cyclesPerPixel);
	}

	public int cycle2pixel(long cycle) {
		// Offsets from the range start and then scales: with start 1000 and ratio 0.5, cycle 1400
		// maps to pixel 200.
		return (int) ((cycle - eventAccessor.getStartCycle()) * pixelsPerCycle);
	}

	public long pixel2cycle(int pixel) {
		// The inverse of cycle2pixel: pixel 200 gives 200 / 0.5 + 1000 = 1400.
		return ((long) (pixel / (pixelsPerCycle) + eventAccessor
				.getStartCycle()));
	}

	public long cycle2ns(long cycle) {
		// Divides by the provider's cycles per second to get seconds, then multiplies by 1e9.
		return ((long) (((double) cycle / eventAccessor.getEventProvider()
				.getCyclesPerSecond()) * 1000000000.0));
	}

	public double getCyclesPerPixel() {
		return cyclesPerPixel;
	}

	public Long getCyclesPerPixelLong() {
		return cyclesPerPixelLong;
	}

	public double getPixelsPerCycle() {
		return pixelsPerCycle;
	}

	public Long getPixelsPerCycleLong() {
		return pixelsPerCycleLong;
	}

}
