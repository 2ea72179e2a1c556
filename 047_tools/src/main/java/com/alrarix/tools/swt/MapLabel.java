/*
 * Shows a list of address ranges as colored blocks along one axis of a canvas, with an optional
 * slider for scrolling. Callers set the overall range with setRange and then add ranges with
 * addItem; sortItems turns these into an ordered draw list with hole markers for the gaps, and
 * calculateSizes converts that list into pixel offsets. Ranges larger than a threshold can be
 * shortened and marked with a zigzag. Painting and mouse handling both run sortItems and then
 * calculateSizes, which only redo work after the is_sorted or is_scaled flags are cleared. Mouse
 * events are hit-tested against the same offsets and passed on to IMapLabelTipListener listeners.
 */
package com.alrarix.tools.swt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

import org.eclipse.jface.util.ListenerList;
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
 * Simple color based address space mapping control
 */
public class MapLabel extends Composite {
	
	/**
	 * One range on the map: a caller item, or a hole marker built by sortItems. An empty instance
	 * also serves as the Comparator for sorting.
	 */
	public class MapLabelItem implements Comparator {
		long lower_bound, upper_bound;		// bounds
		Color fill_color;							// color 
		String tool_tip;							// tool tip string
		Object key;								// client user key
		/**
		 * Pixel offset and length along the drawing axis, in unscrolled content coordinates;
		 * calculateSizes sets them and paint and hit-testing subtract the slider selection from
		 * them.
		 */
		int start, len;							// drawing parameters
		/**
		 * calculateSizes first stores the element count above the threshold here, then the pixels
		 * given to that excess, and finally 1 as the flag that tells paintControl to draw a
		 * zigzag.
		 */
		long ziggies;								// num addr elements to draw ziggies
		boolean real_item = true;					// false for internally created hole marker

		// comparator utility function used for sorting
		public int compare(Object a, Object b) {
			// order by lower bound, then by upper bound
			MapLabelItem fo = (MapLabelItem)a;
			MapLabelItem cmp = (MapLabelItem)b;
			if (fo.lower_bound < cmp.lower_bound) {
				return -1;
			} else if (fo.lower_bound > cmp.lower_bound) {
				return 1;
			} else if (fo.upper_bound < cmp.upper_bound) {
				return -1;										// same start but range is smaller
			} else if (fo.upper_bound > cmp.upper_bound) {
				return 1;										// same start but range is larger
			} else {
				return 0;										// same range
			}
		}

		// overload for contains() function, spec only
		public boolean equals(Object arg0) {
			// Only the bounds are compared, so two items with the same range are equal whatever
			// their color, tip or key.
			MapLabelItem cmp = (MapLabelItem)arg0;
			if (cmp.lower_bound == lower_bound && cmp.upper_bound == upper_bound) {
				return true;
			} else {
				return false;
			}
		}
		
		/**
		 * Used as the comparator passed to Arrays.sort and as the empty placeholder in
		 * mouse_event_handler.
		 */
		MapLabelItem() {	// comparator 
		}

		MapLabelItem(long lb, long ub, Color color, String tip, Object c) {	// item to draw, only one color and one user key supported
			lower_bound = lb;
			upper_bound = ub;
			fill_color = color;
			tool_tip = tip;
			key = c;
		}

		MapLabelItem(long lb, long ub, Color color, String tip) {	// item to draw, only one color and one user key supported
			this(lb, ub, color, tip, null);
		}

		MapLabelItem(long lb, long ub, Color color) {	// item to draw, only one color and one user key supported
			this(lb, ub, color, null, null);
		}
	}

	/**
	 * Caller items in insertion order; draw_items is rebuilt from them by sortItems.
	 */
	private ArrayList items = new ArrayList(10);		// list of elements to draw
	private ArrayList draw_items = new ArrayList();	// normalized draw items (including holes etc.)
	public Color outline_color = new Color(null, 0, 0, 0);
	public Color white = new Color(null, 255, 255, 255);
	public Color fhole_color = null;
	/**
	 * Overall inclusive range; addItem rejects items outside it, and sortItems fills gaps up to
	 * these ends.
	 */
	private long upper_bound = 0;						// corrected bounds min/max
	private long lower_bound = 0;
	/**
	 * Zero turns compression off; otherwise a range longer than this many elements is laid out as
	 * if it had exactly this many.
	 */
	private long fcompthreshold = 0;			// compactability threshold
	private double fautosizepercent = 0.10;	// compactability autosize percent
	private boolean is_vertical = false;				// vertical orientation
	private double pixels_per_element = 1.0;		// scaling factor
	/**
	 * -1 means nothing is highlighted.
	 */
	private long highlight_item = -1;					// address to highlight and attract slider to
	private ListenerList listenerList = new ListenerList();	// mouse tip listeners
	/**
	 * Item under the mouse at the last hit; kept so the tooltip text is set only when the hovered
	 * item changes.
	 */
	private MapLabelItem tooltip_item = null;		// for tooltips
	private boolean is_sorted = false;				// sorted - recalculate offsets
	private boolean is_scaled = false;				// scaled - recalculate offsets

	Slider slider = null;
	Canvas canvas = null;
	
	private final int MOUSE_MOVE_EVENT = 0;
	private final int MOUSE_UP_EVENT = 1;
	private final int MOUSE_DOWN_EVENT = 2;
	private final int MOUSE_DBLCLK_EVENT = 3;

	public MapLabel(Composite parent, int swt, boolean hasscroll) {
		super(parent, SWT.NONE);
		
		// Only the SWT.VERTICAL bit of the style is used; the Composite itself is always created
		// with SWT.NONE.
		is_vertical = (swt & SWT.VERTICAL) != 0;
		is_scaled = false;
		is_sorted = false;
	
		GridLayout layout = new GridLayout();
		// Vertical places the slider in a second column beside the canvas; horizontal stacks it in
		// a second row below.
		layout.numColumns = is_vertical ? 2 : 1;
		
		// tweak margins to fit slider
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		// Four pixels of spacing separate the canvas from the slider; without a slider both
		// spacings are one pixel.
		if (hasscroll && is_vertical) {
			layout.verticalSpacing = 4;
		} else if (hasscroll && ! is_vertical) {
			layout.horizontalSpacing = 4;
		} else {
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
		
		if (hasscroll) {
			slider = new Slider(this, is_vertical ? SWT.V_SCROLL : SWT.H_SCROLL);
			gd = new GridData();
			gd.horizontalAlignment = GridData.FILL;
			gd.verticalAlignment = GridData.FILL;
			if (is_vertical) {
				gd.grabExcessVerticalSpace = true;
				// Fixes the slider's thickness at 12 pixels across the drawing axis.
				gd.widthHint = 12;
			} else {
				gd.grabExcessHorizontalSpace = true;
				gd.heightHint = 12;
			}
			slider.setLayoutData(gd);
			slider.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent arg0) {
					sliderSelected(arg0);
				}
			});
		}
		
		canvas.addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent arg0) {
				MapLabel.this.paintControl(arg0);
			}
		});
		
		canvas.addMouseMoveListener(new MouseMoveListener() {
			public void mouseMove(MouseEvent arg0) {
				MapLabel.this.mouseMove(arg0);
			}
		});
		
		canvas.addMouseListener(new MouseListener() {
			public void mouseDown(MouseEvent arg0) {
				MapLabel.this.mouseDown(arg0);
			}
			public void mouseUp(MouseEvent arg0) {
				MapLabel.this.mouseUp(arg0);
			}
			public void mouseDoubleClick(MouseEvent arg0) {
				MapLabel.this.mouseDoubleClick(arg0);
			}
		});
	
		// Disposes only the two colors this control creates; colors passed in by callers are left
		// to them.
		addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent arg0) {
				MapLabel.this.widgetDisposed(arg0);
			}
		});
		
		// A resize invalidates the pixel layout, so the next paint or mouse event recomputes it
		// against the new canvas size.
		this.addControlListener(new ControlAdapter() {
			public void controlResized(ControlEvent arg0) {
				MapLabel.this.controlResized(arg0);
			}
		});
	}

	public MapLabel(Composite parent, int swt) {
		this(parent, swt, false);
	}
	
	/**
	 * The canvas is a child control, so it is asked to redraw as well.
	 */
	public void redraw() {
		super.redraw();
		canvas.redraw();
	}

	/**
	 * Takes the canvas's natural length along the drawing axis and 20 pixels across it, plus the
	 * slider's thickness. Hints can only enlarge the result, and 2 pixels are added each way; a
	 * vertical canvas 100 high with no slider gives (22, 102).
	 */
	public Point computeSize(int wHint, int hHint, boolean changed) {
		int xs = 0, ys = 0;
		if (is_vertical) {
			ys = canvas.computeSize(-1, -1).y;
			xs = 20;
			if (slider != null) {
				xs += slider.computeSize(-1, -1).x;
			}
		} else {
			xs = canvas.computeSize(-1, -1).x;
			ys = 20;
			if (slider != null) {
				ys += slider.computeSize(-1, -1).y;
			}
		}
		if (wHint != -1) {
			xs = Math.max(xs, wHint);
		}
		if (hHint != -1) {
			ys = Math.max(ys, hHint);
		}
		return new Point(xs + 2, ys + 2);
	}
	
	//
	//  callers interface
	//
	
	public void addItem(long lower_bound, long upper_bound, Color clr, String tip, Object key) {
		// Requires lower <= upper and both inside the range set by setRange, so setRange must come
		// first; with the default 0..0 only [0, 0] is accepted. A rejected item is only printed.
		if (upper_bound > this.upper_bound || lower_bound < this.lower_bound || upper_bound < lower_bound) {
			System.out.println(
					"MapLabel: Invalid bounds " 
					+ Long.toHexString(lower_bound)
					+ " - " 
					+ Long.toHexString(upper_bound)
					+ " in "
					+ Long.toHexString(this.lower_bound)
					+ " - " 
					+ Long.toHexString(this.upper_bound));
			return;
		}
		items.add(new MapLabelItem(lower_bound, upper_bound, clr, tip, key));
		// Clearing both flags makes the next paint re-sort and re-lay out all items.
		is_scaled = false;
		is_sorted = false;
	}

	public void addItem(long lower_bound, long upper_bound, Color clr, String tip) {
		addItem(lower_bound, upper_bound, clr, tip, null);
	}

	public void addItem(long lower_bound, long upper_bound, Color clr) {
		addItem(lower_bound, upper_bound, clr, null, null);
	}

	/**
	 * Only stores the address; it is drawn on the next paint, and the slider moves only when
	 * showHighlight is called.
	 */
	public void setHighlight(long addr) {
		highlight_item = addr;
	}

	public void showHighlight() {
		moveSliderToHighlight();
	}

	
	public long getHightlight() {
		return highlight_item;
	}
	
	/**
	 * Both lists are emptied, because sortItems returns early on an empty list and would otherwise
	 * leave old draw items.
	 */
	public void clear() {
		items.clear();
		draw_items.clear();
		is_scaled = false;
		is_sorted = false;
	}
	
	public void setRange(long lower_bound, long upper_bound) {
		this.upper_bound = upper_bound;
		this.lower_bound = lower_bound;
		is_scaled = false;
		is_sorted = false;
	}

	/**
	 * Used only when a slider exists; without one the scale comes from auto-sizing. It does not
	 * clear is_scaled, so it applies at the next relayout.
	 */
	public void setPixelsPerElement(double ppe) {
		pixels_per_element = ppe;
	}
	
	public void setCompressThreshold(long threshold, int autosize_percent) {
		fcompthreshold = threshold;
		// A percent of 10 becomes 0.10: a range shortened to the threshold then gets a tenth of
		// the canvas length. Like setHoleColor, this does not invalidate the current layout.
		fautosizepercent = ((double)autosize_percent) / 100;
	}
	
	public void setHoleColor(Color color) {
		fhole_color = color;
	}

	public void addMouseListener(IMapLabelTipListener mouseListener) {
		listenerList.add(mouseListener);
	}

	public void removeMouseListener(IMapLabelTipListener mouseListener) {
		listenerList.remove(mouseListener);
	}

	//
	//  internal listeners
	//
	
	private void widgetDisposed(DisposeEvent arg0) {
		this.outline_color.dispose();
		this.white.dispose();
	}

	final void controlResized(ControlEvent arg0) {
		// Only the layout is invalidated; repainting is left to SWT.
		is_scaled = false;
	}

	final void sliderSelected(SelectionEvent arg0) {
		// Offsets are in content coordinates, so scrolling needs only a repaint, not a relayout.
		canvas.redraw();
	}
	
	private void mouseMove(MouseEvent arg0) {
		mouse_event_handler(arg0, MOUSE_MOVE_EVENT);
	}

	private void mouseUp(MouseEvent arg0) {
		mouse_event_handler(arg0, MOUSE_UP_EVENT);
	}

	private void mouseDown(MouseEvent arg0) {
		mouse_event_handler(arg0, MOUSE_DOWN_EVENT);
	}

	private void mouseDoubleClick(MouseEvent arg0) {
		mouse_event_handler(arg0, MOUSE_DBLCLK_EVENT);
	}

	/*
	 * Mouse Over - tooltip logic 
	 */
	private void mouse_event_handler(MouseEvent arg0, int type) {
		// Hit-testing uses the same start/len geometry as painting but measures from the unshrunk
		// client area.
		Rectangle b = canvas.getClientArea();
		boolean newtip = false;
		int saved;				// saved start pixel position
		
		// Events can arrive before the first paint, so the draw list and offsets are brought up to
		// date first.
		sortItems();
		calculateSizes();
		
		if (is_vertical) {
			saved = b.y;
		} else {
			saved = b.x;
		}
		
		// correct slider offset if scrollbar is used
		int slider_start = slider != null ? slider.getSelection() : 0;
		
		for (int i = 0; i < draw_items.size(); i++) {
			MapLabelItem item = (MapLabelItem)draw_items.get(i);
			
			// Skips items that end before the scrolled-off part, as paintControl does.
			if (item.start + item.len < slider_start) continue;
			
			if (is_vertical) {
				b.y = saved + (item.start - slider_start);
				b.height = item.len;
			} else {
				b.x = saved + (item.start - slider_start);
				b.width = item.len;
			}

			if (b.contains(arg0.x, arg0.y)) {
				// Setting the text only on a change of item keeps the same tooltip from being
				// reset on every move.
				if (item != tooltip_item) {
					canvas.setToolTipText(item.tool_tip);
				}
				tooltip_item = item;
				newtip = true;
				break;
			}
		}

		// When nothing is hit, listeners get the previously hit item's values, or this empty
		// placeholder (bounds 0, null tip and key), always with newtip false.
		if (tooltip_item == null) {
			tooltip_item = new MapLabelItem();
		}
		
		Object listeners[] = listenerList.getListeners();
		for (int i = 0; i < listeners.length; ++i) {
			switch(type) {
			case MOUSE_MOVE_EVENT:
				((IMapLabelTipListener)listeners[i]).mouseMove(arg0, newtip, tooltip_item.lower_bound, tooltip_item.upper_bound, tooltip_item.tool_tip, tooltip_item.key);
				break;
			case MOUSE_UP_EVENT:
				((IMapLabelTipListener)listeners[i]).mouseUp(arg0, newtip, tooltip_item.lower_bound, tooltip_item.upper_bound, tooltip_item.tool_tip, tooltip_item.key);
				break;
			case MOUSE_DOWN_EVENT:
				((IMapLabelTipListener)listeners[i]).mouseDown(arg0, newtip, tooltip_item.lower_bound, tooltip_item.upper_bound, tooltip_item.tool_tip, tooltip_item.key);
				break;
			case MOUSE_DBLCLK_EVENT:
				((IMapLabelTipListener)listeners[i]).mouseDoubleClick(arg0, newtip, tooltip_item.lower_bound, tooltip_item.upper_bound, tooltip_item.tool_tip, tooltip_item.key);
				break;
			}
		}
		
		// Clearing it after a miss makes the next hit set the tooltip text again, even on the same
		// item.
		if (! newtip) {
			tooltip_item = null;
		}
	}
	
	/*
	 * Canvas paint logic
	 */
	
	private void paintControl(PaintEvent arg0) {
		// Fills the whole client area, draws the visible items inside a border inset by 2 pixels,
		// then draws the outline and, last, a white frame around the highlighted item so nothing
		// covers it.
		GC gc = arg0.gc;
		Rectangle bounds = canvas.getClientArea();
		Rectangle hbounds = null;
		
		sortItems();
		calculateSizes();
		
		// draw the size box
		gc.setBackground(getBackground());
		gc.fillRectangle(bounds);
		
		// draw regular, shrunk border
		Rectangle truebounds = bounds;
		// The inset leaves room for the outline and the white highlight frame.
		bounds = new Rectangle(truebounds.x + 2, truebounds.y + 2, truebounds.width - 4, truebounds.height - 4);

		//paint items
		// correct slider offset if scrollbar is used
		int slider_start = slider != null ? slider.getSelection() : 0;
		
		for (int i = 0; i < draw_items.size(); i++) {
			MapLabelItem item = (MapLabelItem)draw_items.get(i);

			// in scroll portion...
			if (item.start + item.len < slider_start) continue;
			
			// draw_items is sorted by address and offsets grow with it, so once one item starts
			// past the visible length all later ones do too.
			if ((item.start - slider_start) > (is_vertical ? bounds.height : bounds.width)) {
				// done, nothing showing
				break;
			}
	
			Color nclr = null;

			gc.setForeground(outline_color);

			// hilight highlighted item
			if (highlight_item >= 0 && item.lower_bound <= highlight_item && highlight_item <= item.upper_bound) {
				// The highlighted item is brightened by 20 per channel, capped at 255; the
				// temporary Color is disposed once the block is drawn.
				RGB rgb = item.fill_color.getRGB();
				rgb.red = Math.min(rgb.red + 20, 255);
				rgb.green = Math.min(rgb.green + 20, 255);
				rgb.blue = Math.min(rgb.blue + 20, 255);
				nclr = new Color(null, rgb);
				gc.setBackground(nclr);
			} else {
				gc.setBackground(item.fill_color);
			}
			
			if (is_vertical) {
				if (nclr != null) {
					hbounds = new Rectangle(bounds.x, bounds.y + (item.start - slider_start), bounds.width, item.len);
				}
				int nlen, nstart;
				// An item partly scrolled off the start is clipped: start 90, length 30 and
				// selection 100 give a 20-pixel block drawn at 0.
				if (item.start < slider_start) {
					nlen = Math.min(item.len - (slider_start - item.start), bounds.height);
					nstart = 0;
				} else {
					nlen = Math.min(item.len, bounds.height);
					nstart = item.start - slider_start;
				}
				
				gc.fillRectangle(bounds.x, bounds.y + nstart, bounds.width, nlen);
				gc.drawRectangle(bounds.x, bounds.y + nstart, bounds.width, nlen);
			} else {
				if (nclr != null) {
					hbounds = new Rectangle(bounds.x + (item.start - slider_start), bounds.y, item.len, bounds.height - 1);
				}
				int nlen, nstart;
				if (item.start < slider_start) {
					nlen = Math.min(item.len - (slider_start - item.start), bounds.width);
					nstart = 0;
				} else {
					nlen = Math.min(item.len, bounds.width);
					nstart = item.start - slider_start;
				}
				
				gc.fillRectangle(bounds.x + nstart, bounds.y, nlen, bounds.height - 1);
				gc.drawRectangle(bounds.x + nstart, bounds.y, nlen, bounds.height - 1);
			}
			if (nclr != null) {
				gc.setBackground(getBackground());
				nclr.dispose();
				nclr = null;
			}
		
			// draw a zig-zag through the block to signify address compression
			if (item.ziggies > 0) {
				int numzig = (int)item.ziggies;
				// After calculateSizes numzig is 1, so the zigzag is centered on the block; larger
				// values shift it back by half their count.
				int middle = (is_vertical ? bounds.y : bounds.x) + (item.start - slider_start) + item.len / 2 - (numzig > 1 ? numzig / 2 : 0) ;
				if (is_vertical) {
					// The same zigzag across the width.
					int zigwidth = truebounds.width / 6;
					// Three line segments cross the full unshrunk width with a 4-pixel slant,
					// turning back at 7/12 of the width by a sixth of it; the horizontal branch
					// does the same across the height.
					int xoffset = truebounds.width * 7 / 12;
					gc.drawLine(truebounds.x, middle + 2, truebounds.x + xoffset, middle - 2);
					gc.drawLine(truebounds.x + xoffset, middle - 2, truebounds.x + xoffset - zigwidth, middle + 2);
					gc.drawLine(truebounds.x + xoffset - zigwidth, middle + 2, truebounds.x + truebounds.width, middle - 2);
				} else {
				int zigheight = truebounds.height / 6;
				int yoffset = truebounds.height * 7 / 12;
				gc.drawLine(middle + 2, truebounds.y, middle - 2, truebounds.y + yoffset);
				gc.drawLine(middle - 2, truebounds.y + yoffset, middle + 2, truebounds.y + yoffset - zigheight);
				gc.drawLine(middle + 2, truebounds.y + yoffset - zigheight, middle - 2, truebounds.y + truebounds.height);
				}
			}
		}
			
		gc.setForeground(outline_color);
		gc.drawRectangle(bounds.x, bounds.y, bounds.width - 1, bounds.height - 1);
		
		// Only the last highlighted item drawn keeps its frame, since each one overwrites hbounds.
		if (hbounds != null) {
			gc.setForeground(white);
			gc.drawRectangle(hbounds);
		}
	}
	
	/**
	 * Scrolls so that the first draw item containing the highlight address is in view. It only
	 * sets the selection and asks for no repaint.
	 */
	private void moveSliderToHighlight() {
		if (slider == null) return;

		sortItems();
		calculateSizes();

		int slider_start = 0, len = 0;
		
		for (int i = 0; i < draw_items.size(); i++) {
			MapLabelItem item = (MapLabelItem)draw_items.get(i);

			if (item.lower_bound > highlight_item || highlight_item > item.upper_bound) continue;

			// item found, must be visible
			slider_start = slider.getSelection();
			len = is_vertical ? canvas.getBounds().height : canvas.getBounds().width;
			boolean shift = false;

			// The item counts as visible if its start or its end lies inside the window
			// [selection, selection + canvas length].
			if ((slider_start <= item.start && item.start <= slider_start + len) ||
			    (slider_start <= item.start + item.len && item.start + item.len <= slider_start + len)) {
				// if part is visible, try not to shift
				if (len > item.len && (item.start < slider_start || item.start + item.len > slider_start + len)) {
					// A partly visible item is moved fully into view only if it fits; a longer one
					// stays where it is.
					shift = true;
				}
			} else {
				shift = true;
			}
			if (shift) {
				// Places the item one pixel after the window start, clamped to the slider's
				// limits.
				slider_start = item.start - 1;
				slider_start = Math.min(slider_start, slider.getMaximum());
				slider_start = Math.max(slider_start, slider.getMinimum());
				slider.setSelection(slider_start);
			}
			break;
		}
	}

	//
	// internal helper functions
	//
		
	/* 
	 * Sort queue by starting address, create draw_items with inserted holes
	 */
	private void sortItems() {
		// An empty list leaves draw_items as it was, which is why clear() empties both lists.
		if (is_sorted || items.size() == 0) return;

		MapLabelItem[] data = (MapLabelItem[])items.toArray(new MapLabelItem[0]);
		Arrays.sort(data, new MapLabelItem());
		draw_items.clear();
		
		// s is the first address not yet covered, starting at the range's lower bound.
		long s = lower_bound;
		
		int i = 0;
		while (i < data.length) {
			// A hole marker spans from s up to one below the next item; one colored with the hole
			// color or the control's background is inserted whenever the next item does not start
			// exactly at s.
			if (s != data[i].lower_bound) {
				MapLabelItem ni = new MapLabelItem(s, data[i].lower_bound - 1, fhole_color == null ? getBackground() : fhole_color);
				ni.real_item = false;
				draw_items.add(ni);
			}
			s = data[i].upper_bound + 1;
			draw_items.add(data[i++]);
			// After the last item a trailing hole runs to the range's upper bound if any addresses
			// remain, e.g. last item ending at 0x7F in range 0..0xFF gives a hole 0x80..0xFF.
			if (i == data.length && s <= upper_bound) {
				MapLabelItem ni = new MapLabelItem(s, upper_bound, fhole_color == null ? getBackground() : fhole_color);
				ni.real_item = false;
				draw_items.add(ni);
			}
		}
		
		is_sorted = true;
	}

	/* 
	 * Calculate offsets in canvas drawing metrics of each item that needs to be drawn
	 *  - compact fills and holes 
	 */
	private void calculateSizes() {
		long zigdiffsum = 0;
		boolean ziggies_encountered  = false;

		// Layout is reused until something clears is_scaled, such as addItem, setRange, clear or a
		// resize.
		if (is_scaled || draw_items.size() == 0) return;
		
		double sum_block = 0, sum_hole = 0;
		for (int i = 0; i < draw_items.size(); i++) {
			MapLabelItem item = (MapLabelItem)draw_items.get(i);
			// Bounds are inclusive, so [0x10, 0x1F] counts as 16 elements.
			long diff = item.upper_bound - item.lower_bound + 1;
			item.ziggies = 0;
			double tmp;
			// check compactibility
			if (fcompthreshold != 0 && diff > fcompthreshold) {
				// A range longer than the threshold counts as the threshold; only caller items
				// record their excess, which zigdiffsum totals. sum_hole sums caller items and
				// sum_block sums holes.
				tmp = fcompthreshold;
				if (item.real_item) {
					item.ziggies = diff - fcompthreshold;
 					zigdiffsum += item.ziggies;
				} 
			} else {
				tmp = diff;
			}
			if (item.real_item) {
				sum_hole += tmp;
			} else {
				sum_block += tmp;
			}
		}
		double auto_ppe = 0;
		if (fcompthreshold > 0) {
			double extra_amount;
			// make translation
			if (is_vertical) {
				// auto_ppe gives a range at the threshold fautosizepercent of the canvas: height
				// 500, percent 0.10 and threshold 1000 give 0.05 pixels per element, so 50 pixels.
				// extra_amount is the space left once everything is laid out at that rate.
				auto_ppe = fautosizepercent * canvas.getClientArea().height / fcompthreshold;
				extra_amount = (canvas.getClientArea().height - (sum_hole + sum_block) * auto_ppe); 
			} else {
				auto_ppe = fautosizepercent * canvas.getClientArea().width / fcompthreshold;
				extra_amount = (canvas.getClientArea().width - (sum_hole + sum_block) * auto_ppe); 
			}
			// distribute the remaining space among compressed items
			if (extra_amount > 0) {
				// The leftover pixels are split among compressed items by their share of the
				// excess: 200 pixels with excesses of 3000 and 1000 give 150 and 50.
				for (int i = 0; i < draw_items.size(); i++) {
					MapLabelItem item = (MapLabelItem)draw_items.get(i);
					if (item.ziggies > 0) {
						ziggies_encountered = true;
						// scale down to small number by distribution
						item.ziggies = (int)(item.ziggies / (double)(zigdiffsum) * extra_amount);
					}
				}
			} else {
				for (int i = 0; i < draw_items.size(); i++) {
					((MapLabelItem)draw_items.get(i)).ziggies = 0;
				}
			}
		}
		// Without compressed items auto-sizing is off, so with no slider the map is stretched to
		// fill the canvas.
		if (! ziggies_encountered) auto_ppe = 0;
		
		// calculate scaling factor
		int tpcl = 0, pcl = 0, tcl = 0;
		double ppe = slider == null ? auto_ppe : pixels_per_element;
		
		// tpcl is the content length at the chosen rate; pcl is the length laid out, never shorter
		// than the canvas unless compression is active.
		tpcl = (int)((sum_hole + sum_block) * ppe + 0.5);
		if (is_vertical) {
			tcl = canvas.getClientArea().height;
			pcl = ziggies_encountered ? tpcl : Math.max(tpcl, tcl);
		} else {
			tcl = canvas.getClientArea().width;
			pcl = ziggies_encountered ? tpcl : Math.max(tpcl, tcl);
		}
		// One scale maps every counted element to pixels, holes included.
		double scale = (pcl / (double)(sum_hole + sum_block));
		
		if (slider != null) {
			// Scrolling is on only when the content is not stretched; the maximum adds the thumb
			// so the last selection shows the content's end.
			if (tpcl == pcl) {
				slider.setEnabled(true);
				slider.setMinimum(0);
				slider.setMaximum(pcl - tcl + slider.getThumb());
			} else {
				// can't scroll
				slider.setSelection(0);
				slider.setEnabled(false);
			}
		}
		
		// calculate draw items
		int offset = 0, len = 0, sum = 0, zigsum = 0;
		// Boundaries come from the running element total times scale, so rounding errors do not
		// add up: scale 0.5 with two 3-element items gives lengths 1 and 2, for 3 pixels in all.
		for (int i = 0; i < draw_items.size(); i++) {
			MapLabelItem item = (MapLabelItem)draw_items.get(i);
			long diff = item.upper_bound - item.lower_bound + 1;
			int ziglen = 0;
			if (fcompthreshold != 0 && diff > fcompthreshold) {
				diff = fcompthreshold;
				if (item.real_item) {
					ziglen = (int)item.ziggies;
					item.ziggies = 1;
				} else {
					item.ziggies = 0;
				}
			}
			sum += diff;

			len = (int)(sum * scale) - offset;
			// Each start is pushed back by the zigzag pixels of every compressed item before it,
			// and the item's own zigzag pixels lengthen it.
			item.start = offset + zigsum;
			item.len = len + ziglen;
			zigsum += ziglen;
			offset += len;
		}
		
		is_scaled = true;
	}
}
