/*
 * Draws IPC message arrows onto a timeline canvas, one vertical line per message at the pixel of
 * its cycle, joining the element being drawn to the other element of the message.
 * updateElementsPositions must run before drawing: it walks the element tree depth first and fills
 * a table of y positions that getElementPosition searches to place the far end of each arrow.
 * TimelineDrawer.setup is called before its height getters so the offsets match the row being
 * measured. Line colors come from the Timeline properties and are rebuilt on each property change,
 * so dispose must run to free them and detach the listener.
 */
package com.alrarix.tools.ide.SystemProfiler.neutrino.Timeline;

import com.alrarix.tools.ide.SystemProfiler.core.ITraceElement;
import com.alrarix.tools.ide.SystemProfiler.core.TraceCodes;
import com.alrarix.tools.ide.SystemProfiler.core.properties.IQPropertiesChangeListener;
import com.alrarix.tools.ide.SystemProfiler.core.properties.QPropertiesChangeEvent;
import com.alrarix.tools.ide.SystemProfiler.core.properties.SystemProfilerProperties;
import com.alrarix.tools.ide.SystemProfiler.neutrino.core.CacheProviders.NeutrinoAbstractCacheProvider;
import com.alrarix.tools.ide.SystemProfiler.neutrino.core.CacheProviders.NeutrinoIPCCacheProvider;
import com.alrarix.tools.ide.SystemProfiler.ui.panes.IIPCDrawer;
import com.alrarix.tools.ide.SystemProfiler.ui.panes.ISystemProfilerDrawer;
import com.alrarix.tools.ide.SystemProfiler.ui.panes.PaneInfo;

import java.util.NoSuchElementException;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Display;

public class IPCDrawer implements IIPCDrawer, IQPropertiesChangeListener {
    protected ElementPosition[] elementsPositions = null;

    protected Canvas canvas = null;
	protected PaneInfo paneInfo = null;
	protected NeutrinoIPCCacheProvider ipcCacheProvider;
	protected TimelineDrawer timelineDrawer = null;

	// Colors
	protected Color sendColor = null;
	protected Color pulseColor = null;
	protected Color signalColor = null;
	protected Color replyColor = null;
	protected Color errorColor = null;

	protected SystemProfilerProperties properties = null;
	
	// Private temporary variable
	private int nextElementPositionIndex = 0;
	/**
	 * State shared between the recursive calls of updateElementPosition and reset by
	 * updateElementsPositions: the next table slot, the running y value that starts at -1, and a
	 * count of elements visited.
	 */
	private int nextElementPosition = -1;
	private int elementPositionCurrentTop = 0;

	/*
	 * Contructor
	 */
	public IPCDrawer() {
	}

	/*
	 * Returns the name of the drawer
	 */
	public String getName() {
		return "Neutrino";
	}

	/*
	 * Initialize the drawer
	 */
	public void initialize(Canvas canvas, PaneInfo paneInfo, ISystemProfilerDrawer timelineDrawer) {
		this.canvas = canvas;
		this.paneInfo = paneInfo;
		this.timelineDrawer = (TimelineDrawer)timelineDrawer;

		// One slot per trace element, so the table can hold every element the traversal may visit.
		elementsPositions = new ElementPosition[this.paneInfo.getEventProvider().getTraceElementManager().getAllElements().length];
		for(int i = 0; i < elementsPositions.length; i++) {
			elementsPositions[i] = new ElementPosition();
		}
		
	    // Properties
		try {
			properties = SystemProfilerProperties.getProperties("com.alrarix.tools.ide.SystemProfiler.Timeline.properties.Timeline", this.paneInfo.getResource());
			properties.addPropertiesChangeListener(this);
		} catch(Exception e) {
			e.printStackTrace();
		}
		// If the properties lookup threw, no colors are created and they stay null.
		if(properties != null)
			updateProperties();
	}

	/*
	 * Draw an element's properties at the specified location
	 * 
	 * gc - the GC to draw on
	 * elementToDraw - the element to draw
	 * drawAt - where to draw the element
	 * startCycle - the first cycle to draw
	 * endCycle - the last cycle to draw
	 */
	public void drawElementIPC(GC gc,
								ITraceElement elementToDraw,
								int drawAt,
								long startCycle,
								long endCycle) {
		ITraceElement[] children = elementToDraw.getChildren();

		// The cache is requested at the current cycles-per-pixel scale, so it is fetched again on
		// each call and follows zoom changes.
		ipcCacheProvider = this.paneInfo.getEventAccessor().getEventCache(NeutrinoIPCCacheProvider.class, this.paneInfo.getCyclesConvertor().getCyclesPerPixelLong(), null, null);

		// Should this one contains some childs ?
		if(children != null && children.length > 0) {
			for(int i = 0; i < children.length; i++) {
				drawElementIPC(gc,
						drawAt,
						ipcCacheProvider.getElementCacheItem(children[i]),
						children[i]);
			}
		} else {
			drawElementIPC(gc,
							drawAt,
							ipcCacheProvider.getElementCacheItem(elementToDraw),
							elementToDraw);
		}
	}

	/*
	 * Draw an element's properties at the specified location
	 * 
	 * gc - the GC to draw on
	 * drawAt - where to draw the element
	 * cache - the cache to draw
	 * elementToDraw - the element to draw
	 */
	protected void drawElementIPC(GC gc,
								  int drawAt,
								  NeutrinoAbstractCacheProvider.element_cache cache,
								  ITraceElement elementToDraw) {
		int y, targetY;
		
		// Should this cache contains some msg ?
		if(cache == null || cache.list == null || elementToDraw == null) {
			return;
		}

		// A drawAt of -1 pins the row to the top of the canvas and a value past the canvas height
		// pins it to the bottom; otherwise the row is measured with the element, or its parent
		// when the parent is collapsed, and moved down past the name to the graph area.
		if(drawAt == -1) {
			y = 0;
		} else if(drawAt > this.canvas.getClientArea().height) {
			y = this.canvas.getClientArea().height;
		} else {
			ITraceElement parent = elementToDraw.getParent();
			if(parent == null || this.paneInfo.getElementsStates().getExpanded(parent)) {
				this.timelineDrawer.setup(gc, elementToDraw);
			} else {
				this.timelineDrawer.setup(gc, parent);
			}

			y = drawAt + 
				this.timelineDrawer.getElementNameHeight() +
				this.timelineDrawer.getTimelineGraphicOffset();
		}

		// Draw every msg
		for(int i = 0; i < cache.list.size(); i++) {
			NeutrinoIPCCacheProvider.msg_cache msg = (NeutrinoIPCCacheProvider.msg_cache) cache.list.get(i);
			ITraceElement sourceOwner = msg.getSourceOwner();
			ITraceElement recipientOwner = msg.getRecipientOwner();
			
			// When the source is another element, that element is the far end; otherwise the
			// recipient is. Messages with neither end, or whose far end is missing from the
			// position table, are skipped.
			if(sourceOwner != null &&
				sourceOwner.equals(elementToDraw) == false) {
				// Messages from a source whose IPC-lines state is true are not drawn.
				if(this.paneInfo.getElementsStates().getIPCLines(sourceOwner) == true) {
					continue;
				}
				
				// Search for the source position
				try {
					if(this.paneInfo.getElementsStates().getExpanded(sourceOwner.getParent()) == true) {
						targetY = getElementPosition(gc, sourceOwner);
					} else {
						targetY = getElementPosition(gc, sourceOwner.getParent());
					}
				} catch(NoSuchElementException e) {
					continue;
				}
			} else if(recipientOwner != null) {
				// Search for the recipient position
				try {
					if(this.paneInfo.getElementsStates().getExpanded(recipientOwner.getParent()) == true) {
						targetY = getElementPosition(gc, recipientOwner);
					} else {
						targetY = getElementPosition(gc, recipientOwner.getParent());
					}
				} catch(NoSuchElementException e) {
					continue;
				}
			} else {
				continue;
			}

			// Find out the y location where to draw the line
			if(targetY == -1) {
				targetY = 0;
			} else {
				ITraceElement targetOwner = (sourceOwner != null && sourceOwner.equals(elementToDraw) == false) ? sourceOwner : recipientOwner;
				if(this.paneInfo.getElementsStates().getExpanded(targetOwner.getParent()) == true) {
					this.timelineDrawer.setup(gc, targetOwner);
				} else {
					this.timelineDrawer.setup(gc, targetOwner.getParent());
				}
				targetY = targetY + 
					(this.timelineDrawer.getElementNameHeight() +
					 this.timelineDrawer.getTimelineGraphicOffset());
			}

			// Swap, if needed
			int t = y;
			if(sourceOwner != null &&
			   sourceOwner.equals(elementToDraw) == false) {
				y = targetY;
				targetY = t;
			}
			
			// Only event class 7 is drawn; its codes pick the color, and codes not listed fall
			// back to the send color.
			if(TraceCodes.getEventClass(msg.header) == 7) {
				switch(TraceCodes.getEventCode(msg.header)) {
					case 0:
						drawIPCLine(gc, msg.cycle, y, targetY, sendColor);
						break;
					
					case 9:
						drawIPCLine(gc, msg.cycle, y, targetY, signalColor);
						break;
						
					case 10:
						drawIPCLine(gc, msg.cycle, y, targetY, replyColor);
						break;

					case 1:
					case 4:
					case 5:
					case 6:
					case 7:
					case 8:
						drawIPCLine(gc, msg.cycle, y, targetY, pulseColor);
						break;
					
					case 11:
						drawIPCLine(gc, msg.cycle, y, targetY, errorColor);
						break;

					default:
						drawIPCLine(gc, msg.cycle, y, targetY, sendColor);
						break;
				}
			}

			// Restore the original y
			y = t;
		}
	}

	/*
	 * Draw an IPC line
	 * 
	 * gc - the GC to draw on
	 * cycle - the cycle when this part happens
	 * y1 - the first extrimity y value
	 * y2 - the second extrimity y value
	 * color - the color to paint it with
	 */
	protected void drawIPCLine(GC gc, long cycle, int y1, int y2, Color color) {
		int x;

		x = this.paneInfo.getCyclesConvertor().cycle2pixel(cycle);
		
		// Equal ends mean both ends are on the same row, so nothing is drawn.
		if(y1 == y2) {
			return;
		}
		
		gc.setForeground(color);

		// Draw the line
		gc.drawLine(x, y1, x, y2);

		// Draw the position of the arrow
		gc.setBackground(color);
		// The head is an 8 pixel tall, 8 pixel wide triangle with its tip at y2; for y1=10 and
		// y2=50 the points are (x,50), (x-4,42) and (x+4,42), pointing down.
		if(y1 < y2) {
			gc.fillPolygon(new int[]{x, y2, x - 4, y2 - 8, x + 4, y2 - 8});
		} else {
			gc.fillPolygon(new int[]{x, y2, x - 4, y2 + 8, x + 4, y2 + 8});
		}
	}

	/*
	 * Update the position of every elements
	 */
	public void updateElementsPositions(GC gc) {
		nextElementPositionIndex = 0;
		nextElementPosition = -1;
		elementPositionCurrentTop = 0;

		ITraceElement[] topElements = this.paneInfo.getElementsStates().getTopElements();
		
		// Clearing every slot keeps entries from an earlier layout from matching in
		// getElementPosition.
		for(int i = 0; i < elementsPositions.length; i++) {
			elementsPositions[i].element = null;
			elementsPositions[i].position = 0;
		}

		for(int i = 0; i < topElements.length; i++) {
			updateElementPosition(gc,
								  topElements[i]);
		}
	}

	/*
	 * Update the position of one element
	 */
	public void updateElementPosition(GC gc, ITraceElement element) {
		ITraceElement [] childElements = this.paneInfo.getElementsStates().getChildElements(element);

		// Elements up to the pane's top element index are scrolled off; they are recorded with the
		// running position, which is still -1 until the first visible element is placed.
		elementPositionCurrentTop++;
		if(elementPositionCurrentTop > this.paneInfo.getTopElementIndex()) {
			elementsPositions[nextElementPositionIndex].element = element;
			// The first visible element is clamped from -1 to 0. For example, with a top index of
			// 2 the first two visited elements store -1, the third stores 0, and if it is
			// collapsed with a total height of 30 the next one stores 30.
			elementsPositions[nextElementPositionIndex++].position = Math.max(0, Math.min(nextElementPosition, this.canvas.getClientArea().height));

			this.timelineDrawer.setup(gc, element);
			if(childElements == null || childElements.length <= 0 ||
			   !this.paneInfo.getElementsStates().getExpanded(element)) {
				// A leaf or collapsed element takes its full height; an expanded one takes only
				// its name row, because its children are laid out below it.
				nextElementPosition += this.timelineDrawer.getTotalHeight();
			} else {
				nextElementPosition += this.timelineDrawer.getElementNameHeight();
			}			
		} else {
			elementsPositions[nextElementPositionIndex].element = element;
			elementsPositions[nextElementPositionIndex++].position = Math.min(nextElementPosition, this.canvas.getClientArea().height);
		}

		// Children are visited right after their parent, so the table follows the order of rows on
		// screen.
		if(childElements != null && childElements.length > 0) {
			for(int i = 0; i < childElements.length; i++) {
				updateElementPosition(gc, childElements[i]);
			}
		}
	}

	/*
	 * Get the position of the specified element
	 */
	protected int getElementPosition(GC gc, ITraceElement element) throws NoSuchElementException {
		// Linear search with equals; the first matching slot wins.
		for(int i = 0; i < elementsPositions.length; i++) {
			if(elementsPositions[i].element != null &&
			   elementsPositions[i].element.equals(element) == true) {
				return elementsPositions[i].position;
			}
		}

		// Callers catch this to skip messages whose other end has no recorded position.
		throw new NoSuchElementException();
	}

    public void propertyChanged(QPropertiesChangeEvent event) {
    	updateProperties();
    }

    protected void updateProperties() {
    	// Colors
    	if(this.sendColor != null) {
    		this.sendColor.dispose();
    	}
    	// The property data for each key is cast to RGB, so each of these keys must hold an RGB
    	// value.
    	this.sendColor = new Color(Display.getDefault(), (RGB) this.properties.getPropertyData("IPC Send"));
    	
    	if(this.pulseColor != null) {
    		this.pulseColor.dispose();
    	}
    	this.pulseColor = new Color(Display.getDefault(), (RGB) this.properties.getPropertyData("IPC Pulse"));
    	
    	if(this.signalColor != null) {
    		this.signalColor.dispose();
    	}
    	this.signalColor = new Color(Display.getDefault(), (RGB) this.properties.getPropertyData("IPC Signal"));
    	
    	if(this.replyColor != null) {
    		this.replyColor.dispose();
    	}
    	this.replyColor = new Color(Display.getDefault(), (RGB) this.properties.getPropertyData("IPC Reply"));
        	
    	if(this.errorColor != null) {
    		this.errorColor.dispose();
    	}
    	this.errorColor = new Color(Display.getDefault(), (RGB) this.properties.getPropertyData("IPC Error"));
    }

	public void dispose() {
		if(this.sendColor != null) {
			this.sendColor.dispose();
		}
		
		if(this.pulseColor != null) {
			this.pulseColor.dispose();
		}
		
		if(this.signalColor != null) {
			this.signalColor.dispose();
		}
		
		if(this.replyColor != null) {
			this.replyColor.dispose();
		}
		
		if(this.errorColor != null) {
			this.errorColor.dispose();
		}
		
	    // Removing the listener stops later property changes from creating colors again after this
	    // drawer is disposed.
	    if(this.properties != null)
	    	this.properties.removePropertiesChangeListener(this);
	}

	// ===========================================================================
	private class ElementPosition {
		public ITraceElement element = null;
		public int position = -1;
	}
}
