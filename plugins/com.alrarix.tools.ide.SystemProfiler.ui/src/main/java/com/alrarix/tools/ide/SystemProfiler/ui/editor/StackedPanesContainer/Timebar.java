package com.alrarix.tools.ide.SystemProfiler.ui.editor.StackedPanesContainer;

import com.alrarix.tools.ide.SystemProfiler.core.ITraceEventProvider;
import com.alrarix.tools.ide.SystemProfiler.core.TraceUtil;
import com.alrarix.tools.ide.SystemProfiler.ui.SystemProfilerUIPlugin;
import com.alrarix.tools.ide.SystemProfiler.ui.panes.IPaneInfoListener;
import com.alrarix.tools.ide.SystemProfiler.ui.panes.ITimeRangeSelection;
import com.alrarix.tools.ide.SystemProfiler.ui.panes.PaneInfo;
import com.alrarix.tools.ide.SystemProfiler.ui.panes.PaneInfoEvent;
import com.alrarix.tools.utils.TimeFmt;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

public class Timebar extends Canvas implements IPaneInfoListener, PaintListener {

	// Drawing margins and marker size
	protected static final int LEFT_MARGIN = 2;

	protected static final int RIGHT_MARGIN = 2;

	protected static final int TOP_MARGIN = 4;

	protected static final int BOTTOM_MARGIN = 4;

	protected static final int MARKER_SIZE = 7;

	// Lock icon
	protected Image lockImage = null;

	// Pane information interface
	protected PaneInfo paneInfo = null;

	// Color that we use for our stuff
	Color paneBackground;

	Color paneForeground;

	Color longTimelineBackground;

	Color longTimelineForeground;

	Color longTimelineRuler;

	Color longTimelineSelection;

	Color visTimelineBackground;

	Color visTimelineForeground;

	Font rulerFont;
	
	/**
	 * Flag for focus change
	 */
	protected boolean gotFocus = true;

	/**
	 * total height of the time bar
	 */
	protected int timebarHeight = 0;

	/**
	 * Constructor
	 */
	public Timebar(Composite parent, int style) {
		super(parent, style);
		Font theFont = getFont();
		FontData fontData = theFont.getFontData()[0];
		// Height covers two rows, full-log ruler on top and visible range below, each one font
		// height plus both margins. A font height of 10 gives 2 * (10 + 4 + 4) = 36.
		timebarHeight = 2 * (fontData.getHeight() + TOP_MARGIN + BOTTOM_MARGIN);

		// The ruler font is one step smaller than the control font. This widget creates it and
		// frees it when it is disposed.
		fontData.setHeight(fontData.getHeight() - 1);
		rulerFont = new Font(getDisplay(), fontData);
		lockImage = SystemProfilerUIPlugin.getDefault().getImageRegistry()
				.getDescriptor("LOCK_IMAGE")
				.createImage();

		setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		setEnabled(true);
		setCapture(true);
		setMenu(parent.getMenu());
		addPaintListener(this);
		// A parent disposes its children without calling dispose() on them, so the release is done
		// on the dispose event: detach from the pane info, then free the image and font created
		// above.
		addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				if (paneInfo != null) {
					paneInfo.removeListener(Timebar.this);
				}
				if (lockImage != null) {
					lockImage.dispose();
				}
				if (rulerFont != null) {
					rulerFont.dispose();
				}
			}
		});
		// The tooltip is rebuilt on every hover so the counts reflect the current pane info.
		addMouseTrackListener(new MouseTrackAdapter() {
			public void mouseHover(MouseEvent e) {
				if (paneInfo != null) {
					String text = "--- "
							+ paneInfo.getPaneName()
							+ " ---"
							+ "\n";
					text += "\n";
					text += "- File -" + "\n";
					text += paneInfo.getEventProvider().getEventCount()
							+ " Events\n";
					text += "\n";
					text += "- Window -" + "\n";
					text += "from "
							+ paneInfo.getEventAccessor().getStartIndex()
							+ " to "
							+ paneInfo.getEventAccessor().getEndIndex() + "\n";
					text += "Total "
							+ paneInfo.getEventAccessor().getTotalEvents()
							+ " events\n";
					setToolTipText(text);
				}
			}
		});
	}

	/* (non-Javadoc)
	 * @see org.eclipse.swt.events.PaintListener#paintControl(org.eclipse.swt.events.PaintEvent)
	 */
	public void paintControl(PaintEvent e) {
		if (paneInfo == null) {
			return;
		}
		Display display = getDisplay();
		Rectangle rect = getClientArea();
		if (gotFocus) {
			longTimelineBackground = display
					.getSystemColor(SWT.COLOR_TITLE_BACKGROUND);
			longTimelineForeground = display
					.getSystemColor(SWT.COLOR_TITLE_FOREGROUND);
		} else {
			longTimelineBackground = display
			.getSystemColor(SWT.COLOR_TITLE_INACTIVE_BACKGROUND);
			longTimelineForeground = display
			.getSystemColor(SWT.COLOR_TITLE_INACTIVE_FOREGROUND);
		}
		longTimelineSelection = display.getSystemColor(SWT.COLOR_INFO_BACKGROUND);
		longTimelineRuler = longTimelineForeground;
		visTimelineForeground = display.getSystemColor(SWT.COLOR_BLACK);
		visTimelineBackground = display.getSystemColor(SWT.COLOR_WHITE);
		e.gc.setBackground(visTimelineBackground);
		e.gc.fillRectangle(rect);
		
		rect = getClientArea();
		int fullTimebarYOffset = rect.y;
		// The top half gets the extra pixel. For a 36 px area the full-log bar is 19 px and the
		// visible-range bar starts 19 px down.
		int fullTimebarHeight = rect.height / 2 + 1;

		int visibleRangeYOffset = rect.y + fullTimebarHeight;
		int visibleRangeHeight = rect.height - visibleRangeYOffset;

		rect = getClientArea();
		rect.y = fullTimebarYOffset;
		rect.height = fullTimebarHeight;
		drawFullLogTimeBar(e, rect);

		rect = getClientArea();
		rect.y = visibleRangeYOffset;
		rect.height = visibleRangeHeight;
		drawVisibleAreaTimeBar(e, rect);
	}

	/**
	 * Draws the time ruler for full log time.
	 * 
	 * Static and fixed time over the log.
	 * 
	 * @param e
	 *        PaintEvent pass through from paint method.
	 * @param r
	 *        Drawable area to paint.
	 */
	protected void drawFullLogTimeBar(PaintEvent e, Rectangle r) {
		final int RANGE_ARROW_BACKOFF = 4;
		final int MAJOR_TICK_HEIGHT = 5;
		final int MINOR_TICK_HEIGHT = 3;

		ITraceEventProvider provider = paneInfo.getEventProvider();
		e.gc.setBackground(longTimelineBackground);
		e.gc.fillRectangle(r);

		// Some sizing information...
		// These are pixel-based values...
		final int MINOR_TICK = 5; // draw a pixel every X pixels
		final int MAJOR_TICK = MINOR_TICK * 5; // draw a major tick every Y
		// pixels

		Font oldFont = e.gc.getFont();
		e.gc.setFont(rulerFont);

		String longText = "999.999ms";
		final int LABEL_SPACE_MULTIPLIER = 3;
		// The label spacing is rounded down to a whole number of major ticks, so labels land on
		// major ticks. A 60 px sample label gives 3 * 60 = 180, and 180 / 25 = 7, so labels fall
		// every 175 px.
		int LABEL_TICK = MAJOR_TICK
				* ((LABEL_SPACE_MULTIPLIER * e.gc.stringExtent(longText).x) / MAJOR_TICK); // draw
		// a
		// label
		// every
		// X
		// pixels.
		// The
		// number
		// 3
		// allows
		// plenty
		// of
		// space
		// between
		// the
		// labels.
		final int LABEL_TICK_MINIMUM = MAJOR_TICK * 2;
		// This keeps at least two major ticks between labels when the font is small.
		if (LABEL_TICK < LABEL_TICK_MINIMUM) {
			LABEL_TICK = LABEL_TICK_MINIMUM;
		}

		long ns = TraceUtil.cycle2ns(provider.getEndCycle(), provider, true);
		// For example, 1,000,000 ns across 500 px is 2000 ns per pixel, so the label at pixel 175
		// reads 350,000 ns.
		double nsPerPixel = (double) ns / (double) r.width;
		String finalText = TimeFmt.toString(ns, true);
		Point finalExtent = e.gc.stringExtent(finalText);

		// Draw the time ruler tick marks.
		e.gc.setForeground(longTimelineRuler);
		int tickBottom = r.y + r.height;
		// A major tick is drawn every 25 px and a minor tick at every other 5 px step.
		for (int i = 0; i < r.width; i += MINOR_TICK) {
			if ((i % MAJOR_TICK) == 0) {
				// Major tick - for labels
				e.gc.drawLine(r.x + i, tickBottom, r.x + i, tickBottom
						- MAJOR_TICK_HEIGHT);
			} else if ((i % MINOR_TICK) == 0) {
				// Minor tick - just noise
				e.gc.drawLine(r.x + i, tickBottom, r.x + i, tickBottom
						- MINOR_TICK_HEIGHT);
			}
		}

		// Draw the labels about the ruler.
		// Tick mark time.
		e.gc.setForeground(longTimelineForeground);
		for (int i = 0; i < r.width; i += LABEL_TICK) {
			long divNS = (long) (i * nsPerPixel);
			String text = TimeFmt.toString(divNS, true);
			Point textExtent = e.gc.stringExtent(text);
			// A label is drawn only if it, the end-of-log label and one minor tick still fit, so
			// labels never run into the final time.
			if (i + textExtent.x + finalExtent.x + MINOR_TICK < r.width) {
				int xoffset = r.x + i;
				// Must position the labels MID POINT to the tick line.
				if (i == 0) {
					xoffset += LEFT_MARGIN;
				} else {
					xoffset -= (textExtent.x / 2);
				}
				e.gc.drawString(text, xoffset, r.y, true);
			}
		}

		// The last visible tick time in the log
		// TODO Needs some 'if' around this as well.
		e.gc.drawString(finalText, r.x + r.width - finalExtent.x
				- RIGHT_MARGIN, r.y, true);

		// Draw the visible portion of the log.
		long totalCycle = provider.getEndCycle() - provider.getStartCycle();
		// An empty or zero-length log has no visible range to mark, and this check also avoids
		// dividing by zero.
		if (totalCycle > 0) {
			long visCycle = paneInfo.getStartCycle()
					- provider.getStartCycle();
			// Multiplying before dividing keeps precision in long arithmetic. With width 400,
			// total 1000 cycles and offset 250, this gives pixel 100.
			int pixStart = (int) ((r.width * visCycle) / totalCycle);
			visCycle = paneInfo.getEndCycle() - provider.getStartCycle();
			int pixEnd = (int) ((r.width * visCycle) / totalCycle);
			pixStart += r.x;
			pixEnd += r.x;

			//--------------------------------------------------------------
			// Draw the current visible range.
			//
			e.gc.setForeground(Display.getCurrent().getSystemColor(
					SWT.COLOR_YELLOW));
			e.gc.setBackground(Display.getCurrent().getSystemColor(
					SWT.COLOR_YELLOW));

			// Below 2 * 4 + 3 = 11 px the two arrows and the span line cannot all fit. Both arrows
			// are then drawn at the start marker with a single vertical line.
			if (Math.abs(pixEnd - pixStart) <= ((2 * RANGE_ARROW_BACKOFF) + 3)) {
				// Special case when range markers are too close together...
				// Not all aspects fit in this case, so a certain amount of
				// forgiveness allowed.
				drawLRArrow(e.gc, pixStart + 1, r.y + r.height - RANGE_ARROW_BACKOFF, RANGE_ARROW_BACKOFF, true);
				drawLRArrow(e.gc, pixStart - 1, r.y + r.height - RANGE_ARROW_BACKOFF, RANGE_ARROW_BACKOFF, false);
				e.gc.drawLine(pixStart, r.y, pixStart, r.y + r.height);
			} else {

				// Draw the ranger arrows
				drawLRArrow(e.gc, pixStart + 1, r.y + r.height - RANGE_ARROW_BACKOFF, RANGE_ARROW_BACKOFF, true);
				drawLRArrow(e.gc, pixEnd - 1, r.y + r.height - RANGE_ARROW_BACKOFF, RANGE_ARROW_BACKOFF, false);

				// Draw the verticle and horizonal lines that mark
				// the span of the current visible events.
				e.gc.setLineWidth(2);
				// The span line stops at the arrow bases so it does not cover the arrow tips.
				e.gc.drawLine(pixStart + RANGE_ARROW_BACKOFF, r.y + r.height - RANGE_ARROW_BACKOFF, pixEnd
						- RANGE_ARROW_BACKOFF + 1, r.y + r.height - RANGE_ARROW_BACKOFF);
				e.gc.setLineWidth(1);
				e.gc.drawLine(pixStart, r.y, pixStart, r.y + r.height);
				e.gc.drawLine(pixEnd, r.y, pixEnd, r.y + r.height);
			}
		}

		e.gc.setFont(oldFont);
	}

	/**
	 * Draw time ruler for the current visible range. Dynamic area of time bar.
	 * 
	 * @param e
	 *        PaintEvent pass through form the paint method.
	 * @param r
	 *        Client area of time bar to draw upon.
	 */
	protected void drawVisibleAreaTimeBar(PaintEvent e, Rectangle r) {
		ITraceEventProvider provider = paneInfo.getEventProvider();
		e.gc.setBackground(visTimelineBackground);
		e.gc.setForeground(visTimelineForeground);
		e.gc.fillRectangle(r);

		if (paneInfo == null) {
			return;
		}

		// Timeline
		long resolution = TraceUtil.cycle2ns(paneInfo.getEndCycle()
				- paneInfo.getStartCycle(), provider);
		long ns = TraceUtil.cycle2ns(paneInfo.getStartCycle(), provider, true);
		String text = TimeFmt.toStringByResolution(ns, resolution);
		Point extent = e.gc.textExtent(text);
		e.gc.drawString(text, r.x + LEFT_MARGIN, r.y
				+ middle(r.height, extent.y), true);

		ns = TraceUtil.cycle2ns(paneInfo.getEndCycle(), provider, true);
		text = TimeFmt.toStringByResolution(ns, resolution);
		extent = e.gc.textExtent(text);
		e.gc.drawString(text, r.x + r.width - extent.x, r.y
				+ middle(r.height, extent.y), true);

		// Show the currently selected time/window/range, if any
		boolean drawRange = true;
		// The selected range is shown only when there is a current pane that reports support and a
		// selection is active.
		if ((paneInfo.getCurrentPane() == null)
				|| !paneInfo.getCurrentPane().isSupported(1)) {
			drawRange = false;
		}
		ITimeRangeSelection range = drawRange ? paneInfo
				.getTimeRangeSelection() : null;
		if ((range == null) || !range.isSelection()) {
			drawRange = false;
		}

		if (drawRange) {
			long startTime = TraceUtil.cycle2ns(range.getStartCycle(),
					provider, true);
			long endTime = TraceUtil.cycle2ns(range.getEndCycle(), provider,
					true);
			long diff = endTime - startTime;
			// A zero-length selection shows one time at the resolution of the visible window.
			if (diff > 0) {
				text = TimeFmt.toStringByResolution(startTime, diff) + " - "
						+ TimeFmt.toStringByResolution(endTime, diff);
				text += " (" + TimeFmt.toString(diff, true) + ")";
			} else {
				text = TimeFmt.toStringByResolution(startTime, resolution);
			}

			extent = e.gc.textExtent(text);
			// Make sure it isn't going to interfere with the other text
			if (extent.x < r.width) {
				e.gc.drawString(text, r.x + middle(r.width, extent.x), r.y
						+ middle(r.height, extent.y), true);

				Rectangle ir = lockImage.getBounds();
				// And make sure that the lock image has room as well
				if (ir.width + extent.x < r.width && paneInfo.isInfoLocked()) {
					e.gc.drawImage(lockImage, r.x + middle(r.width, extent.x)
							- ir.width, r.y + middle(r.height, ir.height));
				}
			}
		} else if (paneInfo.isInfoLocked()) {
			Rectangle ir = lockImage.getBounds();
			e.gc.drawImage(lockImage, r.x + middle(r.width, ir.width), r.y
					+ middle(r.height, ir.height));
		}
	}

	/**
	 * Calculates mid point between two values.
	 * @param width1
	 *        Total width.
	 * @param width2
	 *        Item to be placed,
	 * @return Positional offset so width2 is centered within the total width.
	 */
	private final int middle(int width1, int width2) {
		// Each half is rounded down separately, so middle(101, 20) = 50 - 10 = 40.
		return (width1 / 2) - (width2 / 2);
	}

	/**
	 * Draw a lead arrow for range selection.
	 * @param gc
	 *        Canvas
	 * @param x
	 *        Position
	 * @param y
	 *        Position
	 * @param size
	 *        Pixel
	 * @param pointLeft -
	 * 		true to draw as left arrow. Pass false for right arrow.
	 */
	private void drawLRArrow(GC gc, int x, int y, int size, boolean pointLeft) {
		// Each line is 2 * i px tall and sits i px from the tip, building a filled triangle. Its
		// tip is at x, and it opens to the right when pointing left and to the left when pointing
		// right.
		for (int i = 0; i < size; i++) {
			gc.drawLine(x + (pointLeft ? i : -i), y - i, x
					+ (pointLeft ? i : -i), y + i);
		}
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.swt.widgets.Control#computeSize(int, int, boolean)
	 */
	@Override
	public Point computeSize(int wHint, int hHint, boolean changed) {
		// The height hint is ignored, so the bar is always laid out at timebarHeight.
		return super.computeSize(wHint, timebarHeight, changed);
	}

	public void setFocus(boolean state) {
		// Colors are picked during painting, so a focus change only needs a repaint, and only when
		// the state really changes.
		if (gotFocus != state) {
			gotFocus = state;
			redraw();
		}
	}
	
	//
	// IPaneInfoListener
	//
	/**
	 * Set our pane item.
	 * 
	 * @param pi
	 *        Pane info to work with.
	 */
	public void setPaneInfo(PaneInfo pi) {
		// The old pane info is unregistered before the swap so it stops sending events here. A
		// disposed widget never registers.
		if (paneInfo != null) {
			paneInfo.removeListener(this);
		}
		paneInfo = pi;
		if (paneInfo != null && !isDisposed()) {
			paneInfo.addListener(this);
		}
	}

	/**
	 * Get the pane item info object we are working with.
	 * 
	 * @return paneInfo
	 */
	public PaneInfo getPaneInfo() {
		return paneInfo;
	}

	/*
	 * Pane change info
	 */
	public void infoChanged(PaneInfoEvent e) {
		// Only these event kinds trigger a repaint. The disposed check guards against events
		// arriving after the widget is gone.
		if (((e.type & 0x4) != 0)
				|| ((e.type & 0x20) != 0)
				|| ((e.type & 0x1) != 0)
				|| ((e.type & 0x100) != 0)
				|| ((e.type & 0x40) != 0)
				|| ((e.type & 0x2) != 0)) {
			if (!isDisposed())
				redraw();
		}
	}
}
