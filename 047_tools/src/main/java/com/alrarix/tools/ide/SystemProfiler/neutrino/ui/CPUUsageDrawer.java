/*
 * Draws one row per trace element in a profiler pane: an optional arrow, an icon, the element
 * name, a usage percentage and/or time text, and a three-dimensional looking horizontal bar scaled
 * by usage. initialize loads two property sets, registers for their changes and builds the colors
 * and data format from them. setup must run for each element before drawing, because it fetches
 * the usage cache and fills usage and cycles, which drawElementName and drawGraphicData then read.
 * dispose frees the colors and icons and unregisters both listeners.
 */
package com.alrarix.tools.ide.SystemProfiler.neutrino.ui;

import com.alrarix.tools.ide.SystemProfiler.core.ITraceElement;
import com.alrarix.tools.ide.SystemProfiler.core.accessor.AbstractEventAccessor;
import com.alrarix.tools.ide.SystemProfiler.core.parser.TraceInterruptElement;
import com.alrarix.tools.ide.SystemProfiler.core.parser.TraceInterruptHandlerElement;
import com.alrarix.tools.ide.SystemProfiler.core.parser.TraceProcessElement;
import com.alrarix.tools.ide.SystemProfiler.core.parser.TraceThreadElement;
import com.alrarix.tools.ide.SystemProfiler.core.properties.IQPropertiesChangeListener;
import com.alrarix.tools.ide.SystemProfiler.core.properties.QPropertiesChangeEvent;
import com.alrarix.tools.ide.SystemProfiler.core.properties.SystemProfilerProperties;
import com.alrarix.tools.ide.SystemProfiler.neutrino.core.CacheProviders.NeutrinoAbstractCacheProvider;
import com.alrarix.tools.ide.SystemProfiler.neutrino.core.CacheProviders.NeutrinoCPUUsageCacheProvider;
import com.alrarix.tools.ide.SystemProfiler.ui.SystemProfilerUIPlugin;
import com.alrarix.tools.ide.SystemProfiler.ui.panes.PaneInfo;
import com.alrarix.tools.ide.SystemProfiler.ui.panes.SystemProfilerDrawer;
import com.alrarix.tools.ide.SystemProfiler.ui.panes.SystemProfilerPane.Mouse2ElementInfo;
import com.alrarix.tools.utils.TimeFmt;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Display;

public class CPUUsageDrawer extends SystemProfilerDrawer implements IQPropertiesChangeListener {
	/**
	 * Pixel gap between the x passed to drawGraphicData and the bar's left edge; it is also
	 * subtracted from the client width when the bar is scaled.
	 */
	public static final int GRAPHIC_X_OFFSET = 5;

	/**
	 * Percentage for the element passed to the last setup; a value of 100 makes the bar span the
	 * whole scaled width.
	 */
	protected double usage = 0.0;
	protected long cycles = 0;
	/**
	 * 0 shows only the percentage, 1 only the time, and 2 both joined by " - "; any other value
	 * shows neither. The default of 2 holds until updateProperties reads "Data format".
	 */
	protected int dataFormat = 2;
	protected Color dataColor = null;

	SystemProfilerProperties properties = null;
	SystemProfilerProperties otherProperties = null;
	/**
	 * Replaced on every setup call by the provider fetched from the event accessor.
	 */
	NeutrinoCPUUsageCacheProvider cacheProvider = null;
	

	
	
	/**
	 * The colors and dataFormat are set by updateProperties. When the properties cannot be read,
	 * the colors fall back to the system list colors.
	 */
	public void initialize(Canvas canvas, PaneInfo paneInfo) {
		this.canvas = canvas;
		this.paneInfo = paneInfo;
		this.convertor = paneInfo.getCyclesConvertor();
		
		try {
			properties = SystemProfilerProperties.getProperties("com.alrarix.tools.ide.SystemProfiler.CPUUsage.properties", paneInfo.getResource());
			properties.addPropertiesChangeListener(this);
			otherProperties = SystemProfilerProperties.getProperties("com.alrarix.tools.ide.SystemProfiler.CPUUsage.properties.other", paneInfo.getResource());
			otherProperties.addPropertiesChangeListener(this);
			// Runs only after both property sets are loaded, because it reads colors from the
			// first and the data format from the second.
			updateProperties();
		} catch (CoreException e) {
			e.printStackTrace();
			if (backgroundColor == null) backgroundColor = systemColorCopy(SWT.COLOR_LIST_BACKGROUND);
			if (foregroundColor == null) foregroundColor = systemColorCopy(SWT.COLOR_LIST_FOREGROUND);
			if (selectionColor == null) selectionColor = systemColorCopy(SWT.COLOR_LIST_SELECTION);
			if (dataColor == null) dataColor = systemColorCopy(SWT.COLOR_LIST_FOREGROUND);
		}
	}

	/**
	 * Copies the system color into a new Color owned by this drawer, since dispose frees all four
	 * colors and SWT system colors must not be disposed.
	 */
	private Color systemColorCopy(int id) {
		return new Color(Display.getDefault(), Display.getDefault().getSystemColor(id).getRGB());
	}

	public void setup(GC gc, ITraceElement element) {
		this.element = element;
		int i;

		ITraceElement[] children = element.getChildren();
    	
		AbstractEventAccessor eventAccessor = paneInfo.getEventAccessor(); 
		Class c;
    	// The provider class is loaded by name once and kept in the static field, so later setup
    	// calls reuse it; a missing class surfaces as NoClassDefFoundError.
    	if(cacheProviderClass == null){
    		try{
    			c = Class.forName("com.alrarix.tools.ide.SystemProfiler.neutrino.core.CacheProviders.NeutrinoCPUUsageCacheProvider");
    		} catch(ClassNotFoundException e){
    			throw new NoClassDefFoundError(e.getMessage());
    		}
    		cacheProviderClass = c;
    	}else{
    		c = cacheProviderClass;
    	}
    	
    	cacheProvider = (NeutrinoCPUUsageCacheProvider)eventAccessor.getEventCache(c, new Integer((int)paneInfo.getEventAccessor().getTotalCycles()), null, null);
    	NeutrinoAbstractCacheProvider.element_cache ecache = cacheProvider.getElementCacheItem(element);
		usage = 0;
		cycles = 0;
		
		// An element with no cached usage of its own but with children gets the sum of its
		// children's entries. For example, a process with no entry whose threads hold 10.5 and
		// 4.25 shows 14.75. If neither case applies, usage and cycles stay 0 and no bar is drawn.
		if ((ecache == null || ecache.list == null) && children != null && children.length > 0) {
			for (i = 0; i < children.length; i++) {
				
				// in process 1, skip threads whose id does not exceed the CPU count
				if (element instanceof TraceProcessElement) {
					// For the process with pid 1, threads whose id is at most the CPU count are
					// left out of the sum; on a 4 CPU trace these are thread ids up to 4.
					if (((TraceProcessElement)element).getPid() == 1) {
						if (children[i] instanceof TraceThreadElement &&
							((TraceThreadElement)children[i]).getThreadId() <= paneInfo.getEventAccessor().getEventProvider().getCPUCount())
							continue;
					}
				}
				ecache = cacheProvider.getElementCacheItem(children[i]);
				if (ecache != null && ecache.list != null) {
					// Only the first entry of the cache list is read.
					NeutrinoCPUUsageCacheProvider.usage_cache cache = (NeutrinoCPUUsageCacheProvider.usage_cache) ecache.list.get(0);
					usage += cache.usage;
					cycles += cache.cycles;
				}
			}
		} else if (ecache != null && ecache.list != null) {
			NeutrinoCPUUsageCacheProvider.usage_cache cache = (NeutrinoCPUUsageCacheProvider.usage_cache) ecache.list.get(0);
			usage = cache.usage;
			cycles += cache.cycles;
		} 
		setElementName(gc);
	}
	
	/**
	 * The x position advances past each drawn part: 12 pixels for the arrow, the icon width plus
	 * 3, and the name extent plus 10. The returned height is the same whichever parts are drawn.
	 */
	public int drawElementName(GC gc, int x, int y, int linkState) { // returns height 

		if(linkState != 0){
			// Centers the arrow vertically within the name height, treating the arrow as 8 pixels
			// tall.
			drawArrow(gc, x, y + (getElementNameHeight() - 8)/2, linkState);
			x += 12;
		}
		if (elementIcon != null) {
			gc.drawImage(elementIcon, x, y);
			x += elementIcon.getBounds().width + 3;
		}
		gc.setForeground(foregroundColor);
		gc.drawText(elementName, x, y, true);
		x += elementNameExtent.x + 10;
		
		if (dataFormat == 0 || dataFormat == 2)
			x += drawTextUsage(gc, x, y);
		if (dataFormat == 2) {
			gc.setForeground(dataColor);
			gc.drawText(" - ", x, y, true);
			x += gc.textExtent(" - ").x;
		}
		if (dataFormat == 1 || dataFormat == 2) {
			x += drawTextTime(gc, x, y);
		}
	
		return getElementNameHeight();
	}
	
	protected int drawTextUsage(GC gc, int x, int y) {
		// truncated to three decimals
		String text = (float)(int)(usage * 1000) / 1000.0 + " %";
		gc.setForeground(dataColor);
		gc.drawText(text, x, y, true);
		return gc.textExtent(text).x;
	}

	protected int drawTextTime(GC gc, int x, int y) {
		String text = TimeFmt.toString(cycles, true);
		gc.setForeground(dataColor);
		gc.drawText(text, x, y, true);
		return gc.textExtent(text).x;
	}

	public int drawGraphicData(GC gc, int x, int y) {
		
		// Nothing is drawn when usage is zero or negative, but the full graphic height is still
		// returned.
		if (usage > 0) {
			int height = getGraphicHeight(0) - 3;
			// With usage 25 and a client width of 405, the width is 25 * 400 / 100 = 100 pixels.
			int width = (int)(usage * (canvas.getClientArea().width - GRAPHIC_X_OFFSET) / 100);
			int left = x + GRAPHIC_X_OFFSET;
			int right = left + width;
			int top = y + 1;
			int bottom = top + height;
			int offset = height / 3;
			// With the fixed row height 15, height is 12 and offset is 4. The polygon covers the
			// slanted top face and the right side face, and fillRectangle adds the front face
			// below them. The three lines, drawn in the background color, outline the front top
			// edge and the two corner edges.
			int points[] = {right, top + offset, left, top + offset, left + offset, top, right + offset, top, right, top + offset, right, bottom, right + offset, bottom - offset, right + offset, top};
			gc.setBackground(dataColor);
			gc.setForeground(backgroundColor);
			gc.fillPolygon(points);
			gc.fillRectangle(left, top + offset, width, height - offset);
			gc.drawLine(left, top + offset, right, top + offset);
			gc.drawLine(right, top + offset, right + offset, top);
			gc.drawLine(right, top + offset, right, bottom);
		}
		
		return getTotalGraphicHeight();
	}
	
	public void propertyChanged(QPropertiesChangeEvent e) {
		updateProperties();
	}
	
	public int getGraphicHeight(int row) {
		return 15;
	}
	
	public int getNbrGraphicLevel() {
		return 1;
	}

	/**
	 * Builds the tooltip from the name, then the pid for a process or the id for a thread, then
	 * the parent name and the child count when present.
	 */
	public void setElementNameTooltip(Mouse2ElementInfo info) {
		ITraceElement[] children = info.element.getChildren();

		String toolTip = "Name : " + info.element.getName();

		if (info.element instanceof TraceProcessElement) {
			toolTip += "\nPid : " + ((TraceProcessElement) info.element).getPid();
		} else if (info.element instanceof TraceThreadElement){
			toolTip += "\nId : " + ((TraceThreadElement) info.element).getThreadId();
		}
		if (info.element.getParent() != null)
			toolTip += "\nParent : " + info.element.getParent().getName();
		
		if (children != null && children.length > 0) {
			toolTip += "\nChildren : " + children.length;
		}
		canvas.setToolTipText(toolTip);
	}

	/**
	 * Clearing the text means the graphic area shows no tooltip.
	 */
	public void setGraphicTooltip(Mouse2ElementInfo info, MouseEvent e) {
		canvas.setToolTipText(null);
	}

	/**
	 * Each old Color is disposed before it is replaced, so repeated property changes do not
	 * accumulate color handles. The color properties are read as RGB values.
	 */
	private void updateProperties() {
		if (backgroundColor != null) backgroundColor.dispose();
		backgroundColor = new Color(Display.getDefault(), (RGB)properties.getPropertyData("Background"));
		if (foregroundColor != null) foregroundColor.dispose();
		foregroundColor = new Color(Display.getDefault(), (RGB)properties.getPropertyData("Text"));
		if (selectionColor != null) selectionColor.dispose();
		selectionColor = new Color(Display.getDefault(), (RGB)properties.getPropertyData("Selection"));
		if (dataColor != null) dataColor.dispose();
		dataColor = new Color(Display.getDefault(), (RGB)properties.getPropertyData("Data"));
		
		dataFormat = otherProperties.getPropertyDataInt("Data format");
	}

	/**
	 * Always returns -1 instead of a cycle position.
	 */
	public long getMouseCycle(Mouse2ElementInfo info, MouseEvent e) {
		return -1;
	}

	public String getName() {
		return "Neutrino";
	}

	/**
	 * Frees the colors and the four icons this instance created, and unregisters from whichever
	 * property sets were loaded.
	 */
	public void dispose()  {
		if (backgroundColor != null) backgroundColor.dispose();
		if (foregroundColor != null) foregroundColor.dispose();
		if (selectionColor != null) selectionColor.dispose();
		if (dataColor != null) dataColor.dispose();
		if (processIcon != null) processIcon.dispose();
		if (threadIcon != null) threadIcon.dispose();
		if (interruptIcon != null) interruptIcon.dispose();
		if (handlerIcon != null) handlerIcon.dispose();
		if (properties != null) properties.removePropertiesChangeListener(this);
		if (otherProperties != null) otherProperties.removePropertiesChangeListener(this);
	}
	
	
	/**
	 * The icons are created once per drawer when it is constructed, so each drawer owns its own
	 * images and frees them in dispose.
	 */
	protected Image processIcon =  SystemProfilerUIPlugin.getDefault().getImageRegistry().getDescriptor("PROCESS_IMAGE").createImage(Display.getDefault());
	protected Image threadIcon = SystemProfilerUIPlugin.getDefault().getImageRegistry().getDescriptor("THREAD_IMAGE").createImage(Display.getDefault());
	protected Image interruptIcon = SystemProfilerUIPlugin.getDefault().getImageRegistry().getDescriptor("INTERRUPT_IMAGE").createImage(Display.getDefault());
	protected Image handlerIcon = SystemProfilerUIPlugin.getDefault().getImageRegistry().getDescriptor("HANDLER_IMAGE").createImage(Display.getDefault());


	/**
	 * Returns null for any element type other than these four.
	 */
	protected Image getElementIcon(ITraceElement element) {
		if (element instanceof TraceProcessElement)
			return processIcon;
		else if (element instanceof TraceThreadElement)
			return threadIcon;
		else if (element instanceof TraceInterruptElement)
			return interruptIcon;
		else if (element instanceof TraceInterruptHandlerElement)
			return handlerIcon;
		return null;
	}
	
	/**
	 * Static, so it is shared by all drawers; setup fills it on its first call.
	 */
	static Class cacheProviderClass;
	
}
