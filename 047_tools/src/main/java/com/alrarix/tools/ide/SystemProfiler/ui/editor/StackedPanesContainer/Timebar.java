package com.alrarix.tools.ide.SystemProfiler.ui.editor.StackedPanesContainer;

import com.alrarix.tools.ide.SystemProfiler.core.ITraceEventProvider;
import com.alrarix.tools.ide.SystemProfiler.core.TraceUtil;
import com.alrarix.tools.ide.SystemProfiler.core.accessor.AbstractEventAccessor;
import com.alrarix.tools.ide.SystemProfiler.core.profiling.ProfilingManager;
import com.alrarix.tools.ide.SystemProfiler.ui.SystemProfilerUIPlugin;
import com.alrarix.tools.ide.SystemProfiler.ui.panes.IPaneInfoListener;
import com.alrarix.tools.ide.SystemProfiler.ui.panes.PaneInfo;
import com.alrarix.tools.ide.SystemProfiler.ui.panes.PaneInfoEvent;
import com.alrarix.tools.utils.TimeFmt;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;

/**
 * Draws the strip above the stacked panes: visible start and end times, the pane name or the
 * selected range, and markers. Repaints on PaneInfo events.
 */
public class Timebar extends Canvas implements IPaneInfoListener, PaintListener
{
	// The 'gotFocus' variable is used to control whether or not
	// the editor panes hierarchy has the focus.
	// When set, the timebar background is painted with a gradient.
	public boolean gotFocus = true;
	
	/**
	 *  The pane info object
	 */
	protected PaneInfo paneInfo = null;
	/**
	 * The 'lock' image
	 */
	protected Image lockImage = null;
	
	protected int timebarHeight = 0;
	
	protected final static int LEFT_MARGIN = 5;
	protected final static int TOP_MARGIN = 1;
	protected final static int BOTTOM_MARGIN = 12;
	protected final static int MARKER_SIZE = 7;

	/**
	 * @param parent	Must be a composite with a GridLayout.
	 */
	public Timebar(Composite parent, int style)
	{
		super(parent, style);
		
		// The font height is in points but is used as pixels. Example: a 9 point font gives 9 + 1
		// + 12 = 22.
		timebarHeight = getFont().getFontData()[0].getHeight() + TOP_MARGIN + BOTTOM_MARGIN;

		// This Timebar owns the created image and releases it in dipose().
		lockImage = SystemProfilerUIPlugin.getDefault().getImageRegistryEx().getImageDescriptor(
				"LOCK_IMAGE").createImage();
		
		setLayoutData(new GridData(GridData.FILL_HORIZONTAL)); 
		setEnabled(true);
		setCapture(true);
		setMenu(parent.getMenu());
		
        // ---
		
		addPaintListener(this);
		// A parent disposes its children without calling dipose(), so it runs on the dispose event.
		addDisposeListener(new DisposeListener()
		{
			public void widgetDisposed(DisposeEvent e)
			{
				dipose();
			}
		});
		addMouseTrackListener(new MouseTrackListener()
		{
			public void mouseEnter(MouseEvent e)
			{
			}
			public void mouseExit(MouseEvent e)
			{
			}
			public void mouseHover(MouseEvent e)
			{
				// No tooltip is set until setPaneInfo() has been called.
				if (paneInfo != null)
				{
					String text;
					
					text = "--- " + paneInfo.getPaneName() + " ---" + "\n";
					
					text = text + "\n";
					text = text + "- File -" + "\n";
					text = text + paneInfo.getEventProvider().getEventCount() + " Events\n";
					
					text = text + "\n";
					text = text + "- Window -" + "\n";
					text = text + "from " + paneInfo.getEventAccessor().getStartIndex() + 
								  " to " + paneInfo.getEventAccessor().getEndIndex() + "\n";
					text = text + "Total " + paneInfo.getEventAccessor().getTotalEvents() + " events\n";
					
					setToolTipText(text);
				}
			}
		});
	}
	
	// ---

    private final static String METHOD_NAME_paintControl = "paintControl";  //$NON-NLS-1$
    private final static Class[] METHOD_PARAMETERS_paintControl = new Class[] { PaintEvent.class };

	// ---
	
	public void paintControl(PaintEvent e)
	{	
	    if (ProfilingManager.getProfilingManager().isProfiling())
	    {
	        ProfilingManager.getProfilingManager().recordEntry(this, ProfilingManager.getMethodId(this, METHOD_NAME_paintControl, METHOD_PARAMETERS_paintControl));
	    }			
		
		// setPaneInfo() must have been called before the first paint; every step below
		// dereferences paneInfo.
		Point size = getSize();
		Point txtSize;
		
		// Inform the cycle-to-pixel convertor about the
		// current canvas size.
		paneInfo.getCyclesConvertor().setTargets(paneInfo.getCurrentPane().getCanvas(), paneInfo.getEventAccessor());
		
		Color backgroundColor = paneInfo.getCurrentPane().getBackgroundColor();
		Color foregroundColor = paneInfo.getCurrentPane().getForegroundColor();
		
		if (gotFocus)
		{
			e.gc.setBackground(foregroundColor);
			// With focus, the top third is solid foreground and the rest is a vertical gradient
			// from foreground to background.
			e.gc.fillRectangle(e.x, e.y, e.width, timebarHeight / 3);

			e.gc.setForeground(foregroundColor);
			e.gc.setBackground(backgroundColor);
			e.gc.fillGradientRectangle(e.x, e.y + timebarHeight / 3, e.width, e.height - (timebarHeight / 3), true);
			e.gc.setForeground(backgroundColor);
		}
		else
		{
			e.gc.setForeground(foregroundColor);
			e.gc.setBackground(backgroundColor);
			e.gc.fillRectangle(e.x, e.y, e.width, e.height);
		}
		
		
		// display start time
		txtSize = e.gc.textExtent(TimeFmt.toString(paneInfo.getEventAccessor().getStartTime(), true));
		e.gc.drawString(TimeFmt.toString(paneInfo.getEventAccessor().getStartTime(), true), LEFT_MARGIN, TOP_MARGIN, true);

		// display end time
		txtSize = e.gc.textExtent(TimeFmt.toString(paneInfo.getEventAccessor().getEndTime(), true));
		// Right-aligned, leaving LEFT_MARGIN at the right edge as well.
		e.gc.drawString(TimeFmt.toString(paneInfo.getEventAccessor().getEndTime(), true), size.x - txtSize.x - LEFT_MARGIN, TOP_MARGIN, true);
		
		// if the pane supports display of range markers, draw any available 
		if (paneInfo.getCurrentPane().isSupported(2))
		{
			drawRangeMarkers(e);
		}
		
		// if the pane supports time range selection, draw the range selection time frame.
		// if the pane does not support it, display the pane's view name.
		if (paneInfo.getCurrentPane().isSupported(1) &&
  		    paneInfo.getTimeRangeSelection().isSelection())
		{
			drawRangeSelectionMarker(e);
		}
		else
		{
			if (paneInfo.getPaneName() != null)
			{
				// display the pane's view name.
				txtSize = e.gc.textExtent(paneInfo.getPaneName());
				e.gc.drawText(paneInfo.getPaneName(), size.x / 2 - txtSize.x / 2, TOP_MARGIN, true);

				// if the timebar info is 'locked', display the 'lock' image.
				if (paneInfo.isInfoLocked())
				{
					// The lock image sits directly left of the centred text.
					e.gc.drawImage(lockImage, size.x / 2 - txtSize.x / 2 - lockImage.getBounds().width, 1);
				}
			}
		}
		
	    if (ProfilingManager.getProfilingManager().isProfiling())
	    {
	        ProfilingManager.getProfilingManager().recordExit(this, ProfilingManager.getMethodId(this, METHOD_NAME_paintControl, METHOD_PARAMETERS_paintControl));
	    }
	}

	/**
	 * Display the time selection range
	 * @param e
	 */
	protected void drawRangeSelectionMarker(PaintEvent e)
	{
		AbstractEventAccessor eventsInfo = paneInfo.getEventAccessor();
		ITraceEventProvider eventProvider = eventsInfo.getEventProvider();
		Point size = getSize();
		Point txtSize;
		
		// convert the selection cycles to nanoseconds to create a human readable
		// time stamp string.
		long startTime = TraceUtil.cycle2ns(paneInfo.getTimeRangeSelection().getStartCycle(), eventProvider, true);
		long endTime = TraceUtil.cycle2ns(paneInfo.getTimeRangeSelection().getEndCycle(), eventProvider, true);
		String startEndTime;
		// Compared in nanoseconds, so two cycles that convert to the same time show as a single
		// timestamp without a duration.
		if (endTime != startTime)
		{
			startEndTime = TimeFmt.toString(startTime, true) + " - " + TimeFmt.toString(endTime, true);
			startEndTime = startEndTime + " (" + TimeFmt.toString(endTime - startTime, true) + ")";
		}
		else
		{
			startEndTime = TimeFmt.toString(startTime, true);
		}
		txtSize = e.gc.textExtent(startEndTime);
		
		e.gc.drawText(startEndTime, size.x / 2 - txtSize.x / 2, TOP_MARGIN, true);
		if (paneInfo.isInfoLocked())
		{
			e.gc.drawImage(lockImage, size.x / 2 - txtSize.x / 2 - lockImage.getBounds().width, TOP_MARGIN);
		}
		
		// draw the time frame markers
		drawMarker(e, paneInfo.getTimeRangeSelection().getStartCycle(), paneInfo.getCurrentPane().getRangeSelectionColor());
		if (endTime != startTime)
		{
			// no need to draw the end cycle if it's the same as the start cycle and it's drawn at the same location
			drawMarker(e, paneInfo.getTimeRangeSelection().getEndCycle(), paneInfo.getCurrentPane().getRangeSelectionColor());
		}
	}

	/**
	 * Draw all range markers
	 * @param e
	 */
	protected void drawRangeMarkers(PaintEvent e)
	{
		IMarker[] markers = paneInfo.getRangeMarkers();
		
		for (int i = 0; i < markers.length; i++)
		{
			try
			{
				// Attributes are hexadecimal strings. A marker with a missing attribute
				// (parseLong(null) throws), bad hex, or an unreadable attribute is skipped
				// silently.
				long startCycle = Long.parseLong((String)markers[i].getAttribute("com.alrarix.tools.ide.SystemProfiler.ui.marker.startcycle"), 16);
				long endCycle   = Long.parseLong((String)markers[i].getAttribute("com.alrarix.tools.ide.SystemProfiler.ui.marker.endcycle"), 16);
				
				// draw a marker at the 'start' location
				drawMarker(e, startCycle, paneInfo.getCurrentPane().getRangeMarkersColor());
				if (endCycle != startCycle)
				{
					// no need to draw the end cycle if it's the same as the start cycle and it's drawn at the same location
					drawMarker(e, endCycle, paneInfo.getCurrentPane().getRangeMarkersColor());
				}
			}
			catch (NumberFormatException ex)
			{
			}
			catch (CoreException ce)
			{
			}
		}
	}
	
	/**
	 * @param cycle
	 * @param color
	 */
	private void drawMarker(PaintEvent e, long cycle, Color color)	{
		
		// Bounds are inclusive. Markers outside the visible window are not drawn.
		if((cycle >= paneInfo.getStartCycle()) && (cycle <= paneInfo.getEndCycle())){
			int[] triangle = new int[6];
			e.gc.setBackground(color);
			// draw a triangle at the 'cycle' location:
			// the cycle-to-pixel convertor is asked for the location.
			int  xMiddle = (int) (paneInfo.getCyclesConvertor().cycle2pixel(cycle) + paneInfo.getCurrentPane().getMarkerOffset() +2.5);
			// A downward triangle with a base 6 pixels wide (MARKER_SIZE / 2 is 3) and its tip on
			// the bottom edge. Example: xMiddle 100 gives (97, h-7), (103, h-7), (100, h).
			triangle[0] = xMiddle - (MARKER_SIZE / 2);
			triangle[1] = timebarHeight - MARKER_SIZE;
			triangle[2] = xMiddle + (MARKER_SIZE / 2);
			triangle[3] = timebarHeight - MARKER_SIZE;
			triangle[4] = xMiddle;
			triangle[5] = timebarHeight;
			e.gc.fillPolygon(triangle);
		}
	}

	
	/**
	 * Return the requested size of the view:
	 * the height is always the timebar height.
	 */
	public Point computeSize(int wHint, int hHint, boolean changed)
    {
		// The height hint is always replaced by timebarHeight; the width hint passes through.
		Point pt = super.computeSize(wHint, timebarHeight, changed);
		
		return pt;
    }
	
	/**
	 * Set the focus flag for the timebar
	 * @param state
	 */
	public void setFocus(boolean state)
	{
		// Repaints only on an actual change.
		if (gotFocus != state)
		{
			gotFocus = state;
			redraw();
		}
	}

	/**
	 * Change the PaneInfo object for this Timebar
	 * @param info
	 */
	public void setPaneInfo(PaneInfo info)
	{
		// Detach from the previous PaneInfo first so its events no longer repaint this timebar.
		// info must not be null.
		if (paneInfo != null)
		{
			paneInfo.removeListener(this);
		}
		
		paneInfo = info;
		
		paneInfo.addListener(this);
	}

	/**
	 * Return the PaneInfo object
	 */
	public PaneInfo getPaneInfo()
	{
		return paneInfo;
	}
	
	// ---

    private final static String METHOD_NAME_infoChanged = "infoChanged";  //$NON-NLS-1$
    private final static Class[] METHOD_PARAMETERS_infoChanged = new Class[] { PaneInfoEvent.class };
    
	// ---
	
	/**
	 * When the displayed information changes
	 * in the PaneInfo object, the timebar
	 * must be repainted.
	 */
	public void infoChanged(PaneInfoEvent e)
	{
	    if (ProfilingManager.getProfilingManager().isProfiling())
	    {
	        ProfilingManager.getProfilingManager().recordEntry(this, ProfilingManager.getMethodId(this, METHOD_NAME_infoChanged, METHOD_PARAMETERS_infoChanged));
	    }			

		// Any one of these six bits triggers a repaint; all other event types are ignored.
		if (((e.type & 4) != 0) ||
			((e.type & 0x20) != 0) ||
			((e.type & 1) != 0) ||
			((e.type & 0x100) != 0) ||
			((e.type & 0x40) != 0) ||
			((e.type & 2) != 0))
		{
			redraw();
		}
		
	    if (ProfilingManager.getProfilingManager().isProfiling())
	    {
	        ProfilingManager.getProfilingManager().recordExit(this, ProfilingManager.getMethodId(this, METHOD_NAME_infoChanged, METHOD_PARAMETERS_infoChanged));
	    }			
	}
	
	
	/**
	 * Detaches the listener and frees the lock image. Also runs when the control is disposed.
	 */
	public void dipose()
	{
		if (paneInfo != null)
		{
			paneInfo.removeListener(this);
		}
		
		if (lockImage != null)
		{
			lockImage.dispose();
			lockImage = null;
		}
	}

}
