package com.alrarix.tools.swt;

import com.alrarix.tools.utils.ListenerList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Slider;

/**
 * MapLabel
 * A widget to emulate a floating progress bar. The user sets
 * up the ranges of the floating bar, associates colours and
 * optionally sets tool tips which are displayed during mouse
 * over events on the differed coloured areas.
 * <p>
 * The MapLabel displays each range set up by the user proportionally
 * in the space available, but items can be scrolled in large
 * datasets. Gaps between the user defined ranges are shown as
 * 'Holes', which are drawn completely in the hole colour.
 * <p>
 * Large ranges can be compressed for easier viewing by setting a
 * compress threshold. Each range greater than the threshold is
 * clipped and displayed with a zig-zag pattern.
 */
public class MapLabel extends Composite {
	
	/**
	 * One range or hole. start and len are in pixels and are set by calculateSizes. real_item is
	 * false for holes. ziggies holds an excess element count, then a pixel count, then a 0/1
	 * marker.
	 */
	public class MapLabelItem implements Comparator
	{
		long lower_bound;
		long upper_bound;
		Color fill_color;
		String tool_tip;
		Object key;
		int start;
		int len;
		long ziggies;
		boolean real_item = true;

		/**
		 * Orders by lower bound, then by upper bound.
		 */
		public int compare(Object first, Object second)
		{
			MapLabelItem o1 = (MapLabelItem) first;
			MapLabelItem o2 = (MapLabelItem) second;
			if (o1.lower_bound < o2.lower_bound)
				return -1;
				
			if (o1.lower_bound > o2.lower_bound)
				return 1;
			
			if (o1.upper_bound < o2.upper_bound)
				return -1;
			
			if (o1.upper_bound > o2.upper_bound)
				return 1;
			
			return 0;
		}
		
		/**
		 * Equality depends on the bounds only; colour, tip and key are ignored.
		 */
		public boolean equals(Object other)
		{	
			MapLabelItem o1 = (MapLabelItem) other;
			if ((o1.lower_bound == lower_bound) & (o1.upper_bound == upper_bound))
				return true;
			else return false;
		}
		
		MapLabelItem()
		{}

		MapLabelItem(long lower, long upper, Color c, String tip, Object akey)
		{
			lower_bound = lower;
			upper_bound = upper;
			fill_color = c;
			tool_tip = tip;
			key = akey;
		}
		
		MapLabelItem(long lower, long upper, Color c, String tip)
		{
			this(lower, upper, c, tip, null);
		}
		
		MapLabelItem(long lower, long upper, Color c)
		{
			this(lower, upper, c, null, null);
		}	
	}
	
	/**
	 * items holds only what the caller added; draw_items holds the sorted items plus the holes.
	 */
	private ArrayList items = new ArrayList(10);
	private ArrayList draw_items = new ArrayList();
	public Color outline_color = new Color(null, 0,0,0);
	public Color white = new Color(null,255,255,255);
	public Color fhole_color = null;
	private long upper_bound = 0;
	private long lower_bound = 0;
	private long fcompthreshold = 0x0L;
	private double fautosizepercent = 0.1;
    private boolean is_vertical = false;
	private double pixels_per_element = 1;
	/**
	 * -1 means no highlight.
	 */
	private long highlight_item = -1L;
	private ListenerList listenerList = new ListenerList();
	private MapLabelItem tooltip_item = null;
    private boolean is_sorted =false;
    private boolean is_scaled = false;
    Slider slider = null;
    Canvas canvas = null;
	private final int MOUSE_MOVE_EVENT = 0;
	private final int MOUSE_UP_EVENT = 1;
	private final int MOUSE_DOWN_EVENT = 2;
	private final int MOUSE_DBLCLK_EVENT = 3;
	
	/**
	 * Constructor
	 * @param parent the parent container.
	 * @param style widget style (e.g. SWT.HORIZONTAL)
	 */
	public MapLabel(Composite parent, int style) {
		this(parent, style, false);
	}
	
	/**
	 * Constructor
	 * @param parent the parent container.
	 * @param style widget style (e.g. SWT.HORIZONTAL)
	 * @param showscroll bool indicating slider bar should be used.
	 */
	public MapLabel(Composite parent, int style, boolean showscroll) {
		super(parent, SWT.NONE);
		
        is_vertical = (style & SWT.VERTICAL) != 0;
        is_scaled = false;
        is_sorted = false;

		GridLayout layout = new GridLayout();
		// When vertical, the second column puts the slider beside the canvas; when horizontal, it
		// sits below.
		layout.numColumns = is_vertical ? 2 : 1;
		layout.marginHeight = 0;
		layout.marginWidth = 0;

        if (showscroll && is_vertical) layout.verticalSpacing = 4;
        else if (showscroll && !is_vertical) layout.horizontalSpacing = 4;
        else
        {
			layout.horizontalSpacing = 1;
			layout.verticalSpacing = 1;
        }
		
		setLayout(layout);
		
		canvas = new Canvas(this, SWT.NONE);
		GridData gd = new GridData();
        gd.horizontalAlignment = GridData.FILL;
        gd.grabExcessHorizontalSpace = true; 
        gd.verticalAlignment = GridData.FILL;
        gd.grabExcessVerticalSpace = true;
        canvas.setLayoutData(gd);
        
        if (showscroll)
        {
        	slider = new Slider(this, is_vertical ? SWT.VERTICAL : SWT.HORIZONTAL);
        	gd = new GridData();
        	gd.horizontalAlignment = GridData.FILL;
            gd.verticalAlignment = GridData.FILL;
            if (is_vertical)
            {
	            gd.grabExcessVerticalSpace = true;
	            gd.widthHint = 12;
            }
            else
            {
	            gd.grabExcessHorizontalSpace = true;
	            gd.heightHint = 12;            	
            }
            slider.setLayoutData(gd);
            slider.addSelectionListener(new SelectionAdapter() {
                public void widgetSelected(SelectionEvent e) {
                    sliderSelected(e);
                }
            });
        }
		
		canvas.addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent e) {
				MapLabel.this.paintControl(e);
			}
		});
		
		canvas.addMouseMoveListener(new MouseMoveListener() {
            public void mouseMove(MouseEvent e) {
                MapLabel.this.mouseMove(e);
            }
		});
		
		canvas.addMouseListener(new MouseListener() {
            public void mouseDown(MouseEvent e) {
                MapLabel.this.mouseDown(e);            	
            }
 
            public void mouseUp(MouseEvent e) {
                MapLabel.this.mouseUp(e);
            }

            public void mouseDoubleClick(MouseEvent e) {
                MapLabel.this.mouseDoubleClick(e);            	
            }
		});
		
		addDisposeListener(new DisposeListener() {
            public void widgetDisposed(DisposeEvent e) {
                MapLabel.this.widgetDisposed(e);
            }			
		});
		
		addControlListener(new ControlAdapter() {
            public void controlResized(ControlEvent e) {
                MapLabel.this.controlResized(e);
            }     
        });
	}
	
	/**
	 * Causes the receiver to be marked as needing to be redrawn. The next time a paint request is processed,
	 * the entire client area of the widget is painted. 
	 */ 
	public void redraw()
	{
		// The canvas is a separate child control, so it is redrawn explicitly.
		super.redraw();
		canvas.redraw();
	}
	
	/**
	 * Returned the computed size of the widget
	 * @see org.eclipse.swt.widgets.Control#computeSize(int, int, boolean)
	 */
	public Point computeSize(int wHint, int hHint, boolean changed) {
		int width, height;
		if (is_vertical)
		{
		    height = canvas.computeSize(-1, -1).y;
		    width = 20;
		    if (slider != null)
		        width += slider.computeSize(-1, -1).x;		    
		}
		else
		{
			width = canvas.computeSize(-1, -1).x;
		    height = 20;
		    if (slider != null)
		        height += slider.computeSize(-1, -1).y;
		}
			
		if (wHint != SWT.DEFAULT) width = Math.max(width, wHint);
		if (hHint != SWT.DEFAULT) height = Math.max(height, hHint);
		return new Point(width + 2, height + 2);	
	}
	
	/**
	 * Adds a map of course to the label.
	 * Developers should ensure:
	 * <ul>
	 * <li>lower bound is less than upper bound
	 * <li>range does not overlap another
	 * <li>range falls between set range
	 * </ul>
	 * Ranges with invalid bounds are rejected and reported to stdout; overlapping
	 * ranges can cause undesired effects when drawing the maplabel (ranges
	 * overlapped by others do not appear).
	 * @param lower lowest value of range to add
	 * @param upper highest value of range to add
	 * @param c colour of map range
	 * @param tip text string that is shown when a mouse hover event is detected
	 * @param key object that is sent in mouse events
	 */
	public void addItem(long lower, long upper, Color c, String tip, Object key)
	{		
        // Ranges outside setRange, or reversed ones, are rejected, so setRange must come first.
        // Overlap is not checked.
        if (upper > upper_bound || lower < lower_bound || upper < lower)
        {
            System.out.println("MapLabel: Invalid bounds " + Long.toHexString(lower) + " - " 
                + Long.toHexString(upper) + " in " + Long.toHexString(lower_bound) + " - " + Long.toHexString(upper_bound) );
        }
		else
		{
		    items.add(new MapLabelItem(lower, upper, c, tip, key));
            is_scaled = false;
            is_sorted = false;
		}
	}
	
	/**
	 * Adds a map of course to the label. Key is set to null.
	 * @param lower lowest value of range to add
	 * @param upper highest value of range to add
	 * @param c colour of map range
	 * @param tip text string that is shown when a mouse hover event is detected
	 */
	public void addItem(long lower, long upper, Color c, String tip)
	{
		addItem(lower, upper, c, tip, null);
	}
	
	/**
	 * Adds a map of course to the label. tip is set to null
	 * @param lower lowest value of range to add
	 * @param upper highest value of range to add
	 * @param c colour of map range
	 */
	public void addItem(long lower, long upper, Color c)
	{
		addItem(lower, upper, c, null, null);
	}
	
	/**
	 * Sets a value of the highlighted area of the label. If the highlighted value falls
	 * within the one or more ranges, it will be draw as a lightened area. Generally used
	 * for example when a specific value needs to be highlighted amongst a course.
	 * @param value highlighted value
	 */
	public void setHighlight(long value)
	{
		highlight_item = value;
	}

	/**
	 * Shows the highlighted range if a slider is used and
	 * the new highlighted range is not in view.
	 */
	public void showHighlight()
	{
		moveSliderToHighlight();
	}

	/**
	 * Returns the currently highlighted value
	  @return currently highlighted value
	 */
	public long getHightlight()
	{
		return highlight_item;
	}

	
	/**
	 * Removes all elements from the label.
	 */
	public void clear()
	{
		items.clear();
		draw_items.clear();
        is_scaled = false;
        is_sorted = false;
	}
	
	/**
	 * Sets the upper and lower boundaries of output of the course.
	 * This range shall be the summation of all ranges (including holes)
	 * for optimal rendering.
	 * @param lower lower range of all data
	 * @param upper highest range of all data.
	 */
	public void setRange(long lower, long upper)
	{
		upper_bound = upper;
		lower_bound = lower;
        is_scaled = false;
        is_sorted = false;
	}

    /**
     * Sets the amount of pixels each element in the range
     * is displayed in.
     * @param r number of pixels
     */
    public void setPixelsPerElement(double r)
    {
        // Used only when a slider exists.
        pixels_per_element = r;
    }

    /**
     * Sets the compress threshold. Normally each range takes up a
     * proportional part of the label.<br>
     * Set the threshold to zero to disable. Otherwise
     * <ul>
     * <li>each range greater than the threshold is clipped to it
     * and zig-zagged to show an elipsis.</li>
     * <li>the remainder of the free space is shared among the
     * clipped ranges.</li>
     * </ul>
     * @param t compress threshold
     * @param percent share of the label a range of threshold size takes up
     */
    public void setCompressThreshold(long t, int percent)
    {
        // For example, percent 10 gives 0.1. The new value is used at the next size recalculation.
        fcompthreshold = t;
        fautosizepercent = percent/100.0;
    }

	/**
	 * Sets the colour of the 'hole' sections of the label. By default,
	 * the hole colour is set to the background.
	 * @param clr hole colour
	 */
	public void setHoleColor(Color clr)
	{
		fhole_color = clr;
	}

	/**
	* Adds the listener to the collection of listeners who will
	* be notified when mouse events occur.
	*
	* @param listener the Control listener
	*/
	public void addMouseListener (IMapLabelTipListener listener) {
		listenerList.add(listener);
	}
	
	public void removeMouseListener (IMapLabelTipListener listener) {
		listenerList.remove(listener);	
	}

	/**
	 * Only the two colours created by this widget are disposed; the hole colour and the item
	 * colours are not disposed here.
	 */
	private void widgetDisposed(DisposeEvent e) {
		outline_color.dispose();
		white.dispose();
	}	
		
	/**
	 * Sizes depend on the canvas length, but the order does not, so only is_scaled is reset.
	 */
	private void controlResized(ControlEvent e) {
		is_scaled = false;
	}

	private void sliderSelected(SelectionEvent e)
	{
		canvas.redraw();
	}
	    
	private void mouseMove(MouseEvent e)
    {
        mouse_event_handler(e, MOUSE_MOVE_EVENT);
    }

    private void mouseUp(MouseEvent e)
    {
    	mouse_event_handler(e, MOUSE_UP_EVENT);
    }

    private void mouseDown(MouseEvent e)
    {   	
    	mouse_event_handler(e, MOUSE_DOWN_EVENT);
    }

    private void mouseDoubleClick(MouseEvent e)
    {
    	mouse_event_handler(e, MOUSE_DBLCLK_EVENT);
    }

    /**
     * Hit-tests the pointer against the drawn items, including holes, and forwards the event to
     * every listener. Sorting and sizing run first, so the positions match the next paint.
     */
    private void mouse_event_handler(MouseEvent e, int type)
    {
    	Rectangle bounds = canvas.getClientArea();    	
        boolean newtip = false;
        int saved;

		sortItems();
		calculateSizes();
    
    	if (is_vertical)
    		saved = bounds.y;
    	else
    		saved = bounds.x;
    	
    	int slider_start = 0;
    	if (slider != null)
    		slider_start = slider.getSelection();
    	
        for(int i=0; i<draw_items.size(); ++i)
        {
            MapLabelItem item = (MapLabelItem)draw_items.get(i);
            // Items that end before the scroll position are not visible and are skipped.
            if (item.start+item.len < slider_start) continue;
            
            if (is_vertical)
            {
            	bounds.y = saved + (item.start-slider_start);
            	bounds.height = item.len;
            }
            else
            {
            	bounds.x = saved + (item.start-slider_start);
            	bounds.width = item.len;
            }
            
            if (bounds.contains(e.x, e.y))
            {
                // The tooltip text is only set when the hovered item changes, not on every move.
                if (item != tooltip_item) canvas.setToolTipText(item.tool_tip);
                
                tooltip_item = item;
                newtip = true;
                break;
            }
        }
        
        // On a miss, listeners get valid=false together with either the previously hit item or an
        // empty item with zero bounds and a null tip and key.
        if (tooltip_item == null)
        {
            tooltip_item = this.new MapLabelItem();
        }

        Object[] listeners = listenerList.getListeners();
        
        for (int i = 0; i < listeners.length; ++i)
        {
        	switch (type) {
                
                case MOUSE_MOVE_EVENT:
                    ((IMapLabelTipListener)listeners[i]).mouseMove(e, newtip,
                        tooltip_item.lower_bound, tooltip_item.upper_bound, 
                        tooltip_item.tool_tip, tooltip_item.key);
                    break;
                    
                case MOUSE_UP_EVENT:
                    ((IMapLabelTipListener)listeners[i]).mouseUp(e, newtip,
                        tooltip_item.lower_bound, tooltip_item.upper_bound, 
                        tooltip_item.tool_tip, tooltip_item.key);   
                    break;
                    
                case MOUSE_DOWN_EVENT:
                    ((IMapLabelTipListener)listeners[i]).mouseDown(e, newtip,
                        tooltip_item.lower_bound, tooltip_item.upper_bound, 
                        tooltip_item.tool_tip, tooltip_item.key);
                    break;
                    
                case MOUSE_DBLCLK_EVENT:
                    ((IMapLabelTipListener)listeners[i]).mouseDoubleClick(e, newtip,
                        tooltip_item.lower_bound, tooltip_item.upper_bound, 
                        tooltip_item.tool_tip, tooltip_item.key);                    
        	}
        }
        
        // Clearing after a miss makes the next hit set the tooltip text again.
        if (!newtip)
            tooltip_item = null;
    }
		
	private void paintControl(PaintEvent e) {
		GC gc = e.gc;
		
		Rectangle bounds = canvas.getClientArea();
		Rectangle hbounds = null;

		sortItems();
		calculateSizes();

		gc.setBackground(getBackground());
		gc.fillRectangle(bounds);
		
		Rectangle truebounds = bounds;
        // Items are drawn 2 pixels inside the client area on every side; the zig-zags use the full
        // area.
        bounds = new Rectangle(truebounds.x + 2,  truebounds.y + 2, truebounds.width - 4, truebounds.height - 4);
        
        int slider_start = 0;
    	if (slider != null)
    		slider_start = slider.getSelection();

        for(int i=0; i<draw_items.size(); ++i)
        {
            MapLabelItem item = (MapLabelItem)draw_items.get(i);
            if (item.start+item.len < slider_start) continue;

            // draw_items is in order, so the first item starting past the visible length ends the
            // loop.
            if (item.start-slider_start > (is_vertical ? bounds.height : bounds.width)) break;

			Color nclr = null;
			
			gc.setForeground(outline_color);

			// A negative highlight means none. A matching item is lightened by 20 per channel,
			// capped at 255, using a temporary colour that is disposed after the item is drawn.
			if ((highlight_item >= 0) && (item.lower_bound <= highlight_item) && (highlight_item <= item.upper_bound))
			{
				RGB rgb = item.fill_color.getRGB();
				rgb.red = Math.min(rgb.red+20,255);
				rgb.green = Math.min(rgb.green+20,255);
				rgb.blue = Math.min(rgb.blue+20,255);
				nclr = new Color(null, rgb);
				gc.setBackground(nclr);
			}
			else
			{
				gc.setBackground(item.fill_color);
			}
			
			if (is_vertical)
			{		
	            if (nclr != null)
	            hbounds = new Rectangle(bounds.x, bounds.y+(item.start-slider_start), bounds.width, item.len);
				int nstart = 0, nlen = 0;
				
				if (item.start < slider_start)
				{
					nlen = Math.min(item.len-(slider_start-item.start), bounds.height);
					nstart = 0;
				}
				else
				{
					nlen = Math.min(item.len, bounds.height);
					nstart = (item.start-slider_start);
				}
				
				gc.fillRectangle(bounds.x, bounds.y+nstart, bounds.width, nlen);
	            gc.drawRectangle(bounds.x, bounds.y+nstart, bounds.width, nlen);
			}
			else
			{
	            if (nclr != null)
	            hbounds = new Rectangle(bounds.x+(item.start-slider_start), bounds.y, item.len, bounds.height-1);

				int nstart = 0, nlen = 0;
				
				if (item.start < slider_start)
				{
					nlen = Math.min(item.len-(slider_start-item.start), bounds.width);
					nstart = 0;
				}
				else
				{
					nlen = Math.min(item.len, bounds.width);
					nstart = (item.start-slider_start);
				}
				
				gc.fillRectangle(bounds.x+nstart, bounds.y, nlen, bounds.height-1);
	            gc.drawRectangle(bounds.x+nstart, bounds.y, nlen, bounds.height-1);
			}
            
            
            if (nclr != null)
            {
            		gc.setBackground(getBackground());
    				nclr.dispose();
    				nclr = null;
            }
            
            // Three lines form a zig-zag across the full height (the full width when vertical)
            // near the middle of the item.
            if ( item.ziggies > 0 )
            {
                // drawzigs
                int numzig = (int) item.ziggies;
                int middle = (is_vertical ? bounds.y : bounds.x) +(item.start-slider_start) + item.len/2 ;
                middle -= numzig>1 ? numzig/2 : 0;
                        
                if (is_vertical)
                {
                    int zigwidth = truebounds.width /6;
                    int xoffset = truebounds.width * 7 /12;

                    gc.drawLine( truebounds.x, middle+2, truebounds.x+xoffset, middle-2 );
                    gc.drawLine( truebounds.x+xoffset, middle-2, truebounds.x+xoffset-zigwidth, middle+2 );
                    gc.drawLine( truebounds.x+xoffset-zigwidth, middle+2, truebounds.x+truebounds.width, middle-2 );
                }
                else
                {
                int zigheight = truebounds.height /6;
                int yoffset = truebounds.height * 7 /12;
                
                gc.drawLine( middle+2 , truebounds.y, middle-2 , truebounds.y+yoffset );
                gc.drawLine( middle-2 , truebounds.y+yoffset, middle+2 , truebounds.y+yoffset-zigheight);
                gc.drawLine( middle+2 , truebounds.y+yoffset-zigheight, middle-2 , truebounds.y+truebounds.height);
                }
            }
        }
		
		gc.setForeground(outline_color);
		gc.drawRectangle(bounds.x, bounds.y, bounds.width-1, bounds.height-1);

		// The highlight outline is drawn last, so later items and the frame cannot cover it. Only
		// the last matching item is outlined.
		if (hbounds != null)
		{
			gc.setForeground(white);
			gc.drawRectangle(hbounds);
		}
	}
	
    private void moveSliderToHighlight()
    {
    	if (slider == null) return;

    	int slider_start = 0;
    	int len = 0;
    	
		sortItems();
		calculateSizes();

        for(int i=0; i<draw_items.size(); ++i)
        {
            MapLabelItem item = (MapLabelItem)draw_items.get(i);

            // Only the first drawn item containing the highlight is considered.
            if ((item.lower_bound <= highlight_item) && (highlight_item <= item.upper_bound))
            {
            	boolean shift = false;
            	slider_start = slider.getSelection();
            	len = is_vertical ? canvas.getBounds().height : canvas.getBounds().width;
            	
            	// The empty branches leave shift false when the item's start or end is already in
            	// view.
            	if ((slider_start <= item.start) && (item.start <= slider_start+len));
            	else if ((slider_start <= item.start+item.len) && (item.start+item.len <= slider_start+len)); 
            	else shift = true;

            	// An item that fits in the view is shifted unless both of its ends are visible.
            	if (len > item.len)
            	{
            		if ((item.start < slider_start) || (item.start+item.len > slider_start+len))
            			shift = true;
            		else
            			shift = false;
            	}
            	
            	if (shift == true)
            	{
            		// The selection moves to one pixel before the item and is clamped to the
            		// slider's range.
            		slider_start = item.start-1;
            		slider_start = Math.min(slider_start, slider.getMaximum());
            		slider_start = Math.max(slider_start, slider.getMinimum());
            		slider.setSelection(slider_start);
            	}
            	
            	break;
            }
        }    	
    }

    /**
     * Rebuilds draw_items from items, ordered by lower and then upper bound, and fills every
     * uncovered gap with a hole item. For example, with range 0-99 and items 10-19 and 30-39, the
     * result is hole 0-9, 10-19, hole 20-29, 30-39, hole 40-99. With no items, draw_items is left
     * as it is.
     */
    private void sortItems()
    {
        if (is_sorted || items.size() == 0)
            return;
        
        draw_items.clear();

        MapLabelItem[] data = (MapLabelItem[]) items.toArray(
            new MapLabelItem[0]);
        Arrays.sort(data, new MapLabelItem());
        
        Color holeColour = (fhole_color == null) 
            ? getBackground() : fhole_color;
        
        long s = lower_bound;
        for(int i=0; i<data.length; ++i)
        {
            if (s < data[i].lower_bound)
            {
                MapLabelItem ni = this.new MapLabelItem(s,
                    data[i].lower_bound - 1, holeColour);
                ni.real_item = false;
                draw_items.add(ni);                
            }

            draw_items.add(data[i]);                
            // s only moves forward, so a range nested inside an earlier one never reopens a gap.
            if ((data[i].upper_bound + 1) >= s)
                s = data[i].upper_bound + 1;
        }
        
        // The trailing hole runs up to upper_bound inclusive.
        if (s <= upper_bound)
        {
            MapLabelItem ni = this.new MapLabelItem(s, upper_bound, holeColour);
            ni.real_item = false;
            draw_items.add(ni);
        }
      
        is_sorted = true;
    }
    
    /**
     * Assigns pixel start and length to every drawn item. It runs once until is_scaled is cleared,
     * so a resize, range change or item change is needed before it takes effect.
     */
    private void calculateSizes() {

        boolean ziggies_encountered = false;

        if (is_scaled || draw_items.size() == 0)
            return;

        long zigdiffsum = 0;
        double sum_block = 0;
        double sum_hole = 0;

        // First pass: add up the element counts, clipping each range to the threshold. For a real
        // range over the threshold, the excess element count goes into ziggies.
        for(int i=0; i<draw_items.size(); ++i)
        {
            MapLabelItem item = (MapLabelItem)draw_items.get(i);

            long diff = (item.upper_bound - item.lower_bound)+1;
            item.ziggies = 0;

            double tmp;
            
            if ( (fcompthreshold != 0) && 
                ( diff > fcompthreshold) )
            {
                tmp = fcompthreshold;
                if ( item.real_item )
                {
                    item.ziggies = diff - fcompthreshold;
                    zigdiffsum += item.ziggies;
                }
            }
            else tmp = diff;
            
            // Real items add to sum_hole and holes add to sum_block; only their total is used
            // below.
            if ( item.real_item )
                sum_hole += tmp;
            else
                sum_block += tmp;            
        }
        double auto_ppe = 0;
        if ( fcompthreshold>0 )
        {
            double extra_amount;
            if ( is_vertical )
            {
                 // A range of threshold size gets fautosizepercent of the canvas. With a height of
                 // 500, 10 percent and a threshold of 1000, auto_ppe is 50/1000 = 0.05, so a
                 // clipped range takes 50 pixels.
                 auto_ppe = (fautosizepercent*(double)canvas.getClientArea().height)/(double)fcompthreshold;
                extra_amount = canvas.getClientArea().height - ((sum_hole+sum_block) * auto_ppe);
            }
            else
            {
                auto_ppe = (fautosizepercent * 
                    canvas.getClientArea().width)/(double)fcompthreshold;
                extra_amount = canvas.getClientArea().width -
                    ((sum_hole + sum_block) * auto_ppe);
            }
            if ( extra_amount >0.0 )
            {
                for(int i=0; i<draw_items.size(); ++i)
                {
                    MapLabelItem item = (MapLabelItem)draw_items.get(i);

                    if (item.ziggies > 0) {
                        ziggies_encountered = true;

                        // The spare pixels are shared among the clipped real items in proportion
                        // to their excess. With excesses 3000 and 1000 and 200 spare pixels, they
                        // get 150 and 50 pixels.
                        item.ziggies = (int) (((double)item.ziggies/(double)zigdiffsum)*extra_amount);
                    }
                }
            }
            else
            {
                for(int i=0; i<draw_items.size(); ++i)
                    ((MapLabelItem)draw_items.get(i)).ziggies = 0;
            }
        }
        // Without any zig-zag share, auto_ppe is dropped. With no slider, ppe is then 0, so tpcl
        // is 0 and the data is stretched to exactly the canvas length.
        if (!ziggies_encountered) {
            auto_ppe = 0;
        }

        int pixel_canvas_length = 0;
        // pixels_per_element only matters when a slider exists.
        double ppe = slider == null ? auto_ppe : pixels_per_element;
        int tpcl = (int) ((sum_hole + sum_block) * ppe + .5);
        
        int tcl = 0;

        if (is_vertical) {
            tcl = canvas.getClientArea().height;

            // With zig-zags the content length is used as is; otherwise it is never shorter than
            // the canvas.
            if (ziggies_encountered) 
                pixel_canvas_length = tpcl;
            else pixel_canvas_length = Math.max(tpcl, tcl);

        } else {
            tcl = canvas.getClientArea().width;

            if (ziggies_encountered) 
                pixel_canvas_length = tpcl;
            else pixel_canvas_length = Math.max(tpcl, tcl);
        }        

        double scale = (double) pixel_canvas_length / (sum_hole + sum_block);
    	if (slider != null)
    	{
    		// The slider is enabled only when the content is at least as long as the visible
    		// canvas. Its maximum adds the thumb, so the selection can range over the overflow.
    		if (tpcl == pixel_canvas_length)
    		{
        		slider.setEnabled(true);
        		slider.setMinimum(0);
        		slider.setMaximum(pixel_canvas_length - tcl + slider.getThumb());
    		}
    		else
    		{
    			slider.setSelection(0);
    			slider.setEnabled(false);
    		}
    	}
    	
        long offset = 0;
        long len = 0;
        long sum = 0;
        int zigsum = 0;

        for(int i=0; i<draw_items.size(); ++i)
        {
            MapLabelItem item = (MapLabelItem)draw_items.get(i);

            long diff = (item.upper_bound - item.lower_bound) + 1;

            int ziglen = 0;
            
            if ( (fcompthreshold != 0) && 
                ( diff > fcompthreshold) )
            {
                diff = fcompthreshold;
                if ( item.real_item ) {                    
                    ziglen = (int) item.ziggies;
                    // From here on ziggies is only a marker: 1 tells paintControl to draw a
                    // zig-zag on this real item, and 0 (on a clipped hole) tells it not to.
                    item.ziggies = 1;
                }
                else item.ziggies = 0;
            }

            sum += diff;

            // Each length is the difference of two rounded cumulative positions, so rounding never
            // accumulates. With scale 0.5 and two ranges of 3, the cumulative values are 1 and 3
            // pixels, giving lengths 1 and 2 that end exactly on the total.
            len = (int)(sum * scale) - offset;
            item.start = (int) (offset+zigsum);
            item.len = (int) (len + ziglen);
            zigsum += ziglen;
            offset += len;
        }
        
        is_scaled = true;
    }
}
