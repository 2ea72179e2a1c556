package com.alrarix.tools.ide.SystemProfiler.neutrino.Timeline;

import com.alrarix.tools.ide.SystemProfiler.core.ITraceElement;
import com.alrarix.tools.ide.SystemProfiler.core.TraceCodes;
import com.alrarix.tools.ide.SystemProfiler.core.TraceEvent;
import com.alrarix.tools.ide.SystemProfiler.core.TraceUtil;
import com.alrarix.tools.ide.SystemProfiler.core.cacheprovider.AbstractCacheProvider;
import com.alrarix.tools.ide.SystemProfiler.core.datainterpreter.TraceEventNameInterpreter;
import com.alrarix.tools.ide.SystemProfiler.core.datainterpreter.formatting.DataToStringConverter;
import com.alrarix.tools.ide.SystemProfiler.core.eventlabels.EventLabelCacheProvider;
import com.alrarix.tools.ide.SystemProfiler.core.eventlabels.EventLabelManager;
import com.alrarix.tools.ide.SystemProfiler.core.filters.ITraceEventFilter;
import com.alrarix.tools.ide.SystemProfiler.core.parser.TraceInterruptElement;
import com.alrarix.tools.ide.SystemProfiler.core.parser.TraceInterruptHandlerElement;
import com.alrarix.tools.ide.SystemProfiler.core.parser.TracePartitionElement;
import com.alrarix.tools.ide.SystemProfiler.core.parser.TraceProcessElement;
import com.alrarix.tools.ide.SystemProfiler.core.parser.TraceThreadElement;
import com.alrarix.tools.ide.SystemProfiler.core.properties.IQPropertiesChangeListener;
import com.alrarix.tools.ide.SystemProfiler.core.properties.QPropertiesChangeEvent;
import com.alrarix.tools.ide.SystemProfiler.core.properties.SystemProfilerProperties;
import com.alrarix.tools.ide.SystemProfiler.core.properties.events.EventClassProperties;
import com.alrarix.tools.ide.SystemProfiler.core.properties.events.EventPropertiesContainer;
import com.alrarix.tools.ide.SystemProfiler.core.properties.events.EventsChangeEvent;
import com.alrarix.tools.ide.SystemProfiler.core.properties.events.IEventsChangeListener;
import com.alrarix.tools.ide.SystemProfiler.neutrino.core.CacheProviders.NeutrinoAbstractCacheProvider;
import com.alrarix.tools.ide.SystemProfiler.neutrino.core.CacheProviders.NeutrinoEventsCacheProvider;
import com.alrarix.tools.ide.SystemProfiler.neutrino.core.CacheProviders.NeutrinoIPCCacheProvider;
import com.alrarix.tools.ide.SystemProfiler.ui.SystemProfilerUIPlugin;
import com.alrarix.tools.ide.SystemProfiler.ui.editor.SplitedPanesContainer.SplitedPanesContainer;
import com.alrarix.tools.ide.SystemProfiler.ui.editor.SystemProfilerEditor;
import com.alrarix.tools.ide.SystemProfiler.ui.editor.SystemProfilerEditorUIModel;
import com.alrarix.tools.ide.SystemProfiler.ui.panes.PaneInfo;
import com.alrarix.tools.ide.SystemProfiler.ui.panes.SystemProfilerDrawer;
import com.alrarix.tools.ide.SystemProfiler.ui.panes.SystemProfilerPane;
import com.alrarix.tools.ide.SystemProfiler.ui.properties.cpu.CPUProperties;
import com.alrarix.tools.utils.TimeFmt;
import com.alrarix.tools.utils.nto.QNXProcessThread;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IMarker;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Display;

public class TimelineDrawer extends SystemProfilerDrawer implements IQPropertiesChangeListener {

	static final boolean USE_3D_DRAWING = false;
	/**
	 * Thread state arrays are sized to the number of states QNXProcessThread knows, and they are
	 * indexed directly by event id.
	 */
	public static final int EVENT_STATES_MAX = QNXProcessThread.states_ids.length;
	
	/**
	 * These constants fix the top-to-bottom order of the rows. The slot each row actually takes is
	 * worked out per element in setGraphicLevel, skipping hidden rows.
	 */
	public static final int	PRIORITY_LABEL_GRAPHIC_LEVEL 	= 0;
	public static final int	EVENT_LABEL_GRAPHIC_LEVEL		= 1;
	public static final int	STATE_LABEL_GRAPHIC_LEVEL		= 2;
	public static final int STATE_ICON_GRAPHIC_LEVEL		= 3;
	public static final int	TIMELINE_GRAPHIC_LEVEL			= 4;
	public static final int	IPC_LABEL_GRAPHIC_LEVEL			= 5;
	/**
	 * This is the highest level constant. getNbrGraphicLevel loops up to and including it.
	 */
	public static final int	LAST_GRAPHIC_LEVEL				= 5;
 
	// default height of label graphic entities (currently the event and state labels)
	public static final int DEFAULT_LABEL_GRAPHIC_HEIGHT = 24;
	// incremental height required per line of text
	public static final int PER_LABEL_GRAPHIC_HEIGHT = 14;
	// buffer height, used for breathing room for variable height
	public static final int LABEL_GRAPHIC_BUFFER_HEIGHT = 10;
	// height of icons in the event icon graphic entity
	public static final int ICON_GRAPHIC_HEIGHT = 20;
	// height of the timeline graphic entity
	public static final int TIMELINE_GRAPHIC_HEIGHT = 20;
	
	// property colors
	protected Color timelineColor = null;
	protected Color eventColor = null;
	protected Color extraColor = null;
	/**
	 * This is the midpoint of the extra and background colours. It marks ranges of split panes
	 * other than the active one.
	 */
	protected Color blendedExtraColor = null;
	protected Color[] cpuColors = null;
	// property colors for IPC labels
	protected Color sendColor = null;
	protected Color pulseColor = null;
	protected Color signalColor = null;
	protected Color replyColor = null;
	protected Color errorColor = null;
	protected Color	eventLabelColor	= null;
	protected Color	stateLabelColor	= null;
	protected Color	priorityLabelColor	= null;
	// event marker height
	protected int markerHeight = 13;
	// property containers
	protected SystemProfilerProperties paneProperties = null;
	protected EventPropertiesContainer eventsProperties = null;
	protected EventClassProperties classProp = null;
	protected CPUProperties cpuProperties = null;
	// array of state colors and the height of lines of those states
	protected Color[] statesColors = null;
	/**
	 * These are thickness values in pixels, parallel to statesColors.
	 */
	protected int[] statesHeight = null;

	// event cache provider
	protected NeutrinoEventsCacheProvider eventsCacheProvider = null;
	// ipc label cache provider
	private NeutrinoIPCCacheProvider ipcLabelCacheProvider = null;
	// event label cache provider
	private EventLabelCacheProvider eventLabelCacheProvider = null;
	// sequence number of latest activities concerning event labels
	private long labelSequenceNumber = 0;

	// graphic levels indexes
	protected int PriorityLabelLevel	= -1;
	/**
	 * -1 means the level is not shown for the current element; any other value is its display
	 * slot.
	 */
	protected int StateLabelLevel		= -1;
	protected int StateIconLevel		= -1;
	protected int EventLabelLevel		= -1;
	protected int TimelineLevel			= -1;
	protected int IPCLabelLevel			= -1;
	
	// event listener
	protected IEventsChangeListener EventsChangeListener = null;
	protected IQPropertiesChangeListener CPUPropertiesChangeListener = null;
	
	// used to catch changes to event labels
	protected IPropertyChangeListener eventLabelChangeListener = null;
	
	public String getName() {
		return "Neutrino";
	}
	public void initialize(Canvas paper, PaneInfo paneInfo) {
		// Each properties group below is loaded in its own try block, so a failure in one still
		// lets the others register.
		this.paneInfo = paneInfo;
		this.canvas = paper;
		// load pane properties
		try {
			// The listener is registered before the first updateProperties call, so later property
			// changes are picked up.
			paneProperties = SystemProfilerProperties.getProperties("com.alrarix.tools.ide.SystemProfiler.Timeline.properties.Timeline", paneInfo.getResource());
			// add change listener
			paneProperties.addPropertiesChangeListener(this);
			updateProperties();
		} catch(Exception e) {
			e.printStackTrace();
		}
		// get events properties
		try {
			eventsProperties = (EventPropertiesContainer)SystemProfilerProperties.getProperties("com.alrarix.tools.ide.SystemProfiler.core.properties.events", paneInfo.getResource());
			classProp = eventsProperties.getClass("Id", 4);
			// load threads states properties
			loadStatesInfo();
			// add an event listener for the events
			EventsChangeListener = new IEventsChangeListener() {
				public void eventsChanged(EventsChangeEvent event) {
					loadStatesInfo();
				}
			};
			eventsProperties.addChangeListener(EventsChangeListener);
			
		} catch(Exception e) {
			e.printStackTrace();
		}
		// get cpu properties
		try {
			cpuProperties = (CPUProperties)SystemProfilerProperties.getProperties("com.alrarix.tools.ide.SystemProfiler.ui.properties.cpu", paneInfo.getResource());
			// load CPU properties
			loadCPUInfo();
			cpuProperties = (CPUProperties)SystemProfilerProperties.getProperties("com.alrarix.tools.ide.SystemProfiler.ui.properties.cpu", paneInfo.getResource());
			// add change listener
			CPUPropertiesChangeListener = new IQPropertiesChangeListener() {
				public void propertyChanged(QPropertiesChangeEvent event) {
					loadCPUInfo();
				}
			};
			cpuProperties.addPropertiesChangeListener(CPUPropertiesChangeListener);
		} catch(Exception e) {
			e.printStackTrace();
		}
		// catch any event label related changes in general
		eventLabelChangeListener = new IPropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent event) {
				// set the new sequence number
				labelSequenceNumber++;
				// refresh the timeline, this is needed to reset the event label cache
				if (TimelineDrawer.this.paneInfo != null) {
					// Bumping the sequence number changes the label cache key, so the redraw
					// fetches a new label cache instead of reusing the old one.
					TimelineDrawer.this.paneInfo.getCurrentPane().redraw(4);
				}
			}
		};
		EventLabelManager.getEventLabelManager().addListener(eventLabelChangeListener);
	}
	/**
	 * In merged mode, also draws the ranges of the split panes that intersect this timeline.
	 */
	public void drawRangeMarkers(GC gc, int top, int bottom, IMarker markers[],
								 boolean inismarker, long starttime, long endtime) {
		// in order to show ranges over multiple graphic panes we need to get SplitedPanesContainer directly
		if (paneInfo.getMode() == 6) {
			// Only in this pane mode are all split panes consulted. A missing UI model or
			// container leaves total at 0 and draws no extra ranges.
			SystemProfilerEditorUIModel model = SystemProfilerEditorUIModel.getUIModel(SystemProfilerEditor.getActiveEditor());
			SplitedPanesContainer parentContainer = (model!=null)?model.getSplitedPanesContainer():null;
			int total = (parentContainer!=null)?parentContainer.getTotalStack():0;
			for (int i = 0; i < total; i++) {
				long RenderingStartCycle = parentContainer.getStack(i).getPaneInfo().getStartCycle();
				long RenderingEndCycle = parentContainer.getStack(i).getPaneInfo().getEndCycle();
				// The overlap test is inclusive at both ends, so a range that only touches this
				// trace's start or end cycle is still drawn.
				if (RenderingEndCycle >= paneInfo.getEventAccessor().getStartCycle() &&
						RenderingStartCycle <= paneInfo.getEventAccessor().getEndCycle()) {
					// The active split pane is drawn in the extra colour and the others in its
					// blended form.
					if (parentContainer.getStack(i).equals(parentContainer.getActiveStack())) {
						drawRangeSelection(gc, top, bottom, RenderingStartCycle, RenderingEndCycle, extraColor);
					} else {
						drawRangeSelection(gc, top, bottom, RenderingStartCycle, RenderingEndCycle, blendedExtraColor);
					}
				}
			}
		}
		// default implementation
		super.drawRangeMarkers(gc, top, bottom, markers, inismarker, starttime, endtime);
	}	
	/**
	 * Rebuilds the state colours and heights, disposing the old colours first. It also runs
	 * whenever the event properties change.
	 */
	protected void loadStatesInfo() {
		// dispose all current property colors
		if (statesColors != null) {
			for (int i = 0; i < statesColors.length; i++) {
				statesColors[i].dispose();
			}
		}
		// This read is outside the per-state try block, so a failure here reaches the caller and
		// the old colours, already disposed, are not rebuilt.
		markerHeight = classProp.getEvent("Id", 1).getPropertyDataInt("State Line Thickness");
		// create the property colors and the heights
		statesColors = new Color[EVENT_STATES_MAX];
		statesHeight = new int[EVENT_STATES_MAX];
		for (int i = 0; i < EVENT_STATES_MAX; i++) {
			try {
				statesColors[i] = new Color(null, (RGB)classProp.getEvent("Id", i).getPropertyData("State Line Color"));
				statesHeight[i] = classProp.getEvent("Id", i).getPropertyDataInt("State Line Thickness");
			} catch(Exception e) {
				// there was an error, so just use black for the color
				statesColors[i] = new Color(null, 0, 0, 0);
				// A state whose properties cannot be read falls back to a black, one-pixel line.
				statesHeight[i] = 1;
			}
		}
	}
	protected void loadCPUInfo() {
		// dispose all current property colors
		if (cpuColors != null) {
			for (int i = 0; i < cpuColors.length; i++) {
				cpuColors[i].dispose();
			}
		}
		// create the property colors
		cpuColors = new Color[16];
		// CPU colours are loaded for CPU indexes 0 to 15 only. A colour that cannot be read falls
		// back to black.
		for (int i = 0; i < 16; i++) {
			try {
				cpuColors[i] = new Color(null, (RGB)cpuProperties.getCPU(i).getPropertyData("Color"));
			} catch(Exception e) {
				// there was an error, so just use black for the color
				cpuColors[i] = new Color(null, 0, 0, 0);
			}
		}
	}
	
    // graphic cache providers
    protected NeutrinoIPCCacheProvider getIPCCacheProvider() {
    	// get the cycle resolution
    	Long resolution = paneInfo.getCyclesConvertor().getDisplayCyclesPerPixelLong();
    	// get the ipc labels cache provider
    	ipcLabelCacheProvider = paneInfo.getEventAccessor().getEventCache(NeutrinoIPCCacheProvider.class,
    															resolution, 
    															null,
    															null);
    	// return the provider
    	return ipcLabelCacheProvider;
    }
	protected EventLabelCacheProvider getEventLabelCacheProvider() {
    	// get the cycle resolution
    	Long resolution = paneInfo.getCyclesConvertor().getDisplayCyclesPerPixelLong();
    	// the sequence number is used because the labels are based on the event labels properties, user generated
    	// and they can change even if the range, cache resolution haven't changed
    	eventLabelCacheProvider = paneInfo.getEventAccessor().getEventCache(EventLabelCacheProvider.class,
    															resolution, 
    															new Long(labelSequenceNumber),
    															null);
    	// return the provider
    	return eventLabelCacheProvider;
    }
	public void setup(GC gc, ITraceElement element) {
		this.element = element;
		setElementName(gc);
		// get the cycle resolution
		Long resolution = paneInfo.getCyclesConvertor().getDisplayCyclesPerPixelLong();
		// get the events cache provider
		eventsCacheProvider = paneInfo.getEventAccessor().getEventCache(NeutrinoEventsCacheProvider.class,
																	   resolution, 
																	   null,
																	   null);
    	// setup graphic levels
		setGraphicLevel(PRIORITY_LABEL_GRAPHIC_LEVEL);
		setGraphicLevel(STATE_LABEL_GRAPHIC_LEVEL);
		setGraphicLevel(STATE_ICON_GRAPHIC_LEVEL);
		setGraphicLevel(EVENT_LABEL_GRAPHIC_LEVEL);
		// The timeline slot is set after the four label levels because it is computed from them:
		// it starts at 4 and drops by one for each hidden label level. For example, with only the
		// priority labels shown, it gets 4 - 3 = 1.
		setGraphicLevel(TIMELINE_GRAPHIC_LEVEL);
		// IPC labels are set up last because their slot counts every visible level with a lower
		// constant, including the timeline, which must already be set.
		setGraphicLevel(IPC_LABEL_GRAPHIC_LEVEL);
	}
	public int drawGraphicData(GC gc, int width, int height, int vpos) {
		// Slots are visited top to bottom, and each row is drawn below the previous one by adding
		// the row's height to vpos. Any slot that is not timeline, icon or IPC is treated as a
		// text label level.
		for(int i=0; i<getNbrGraphicLevel(); i++) {
			// what do we draw?
			if(i==getGraphicLevel(TIMELINE_GRAPHIC_LEVEL))
				vpos += drawTimelineGraphicLevel(gc, width, vpos);
			else if(i==getGraphicLevel(STATE_ICON_GRAPHIC_LEVEL))
				vpos += drawIconGraphicLevel(gc, width, vpos, STATE_ICON_GRAPHIC_LEVEL);
			else if(i==getGraphicLevel(IPC_LABEL_GRAPHIC_LEVEL))
				vpos += drawIPCLabelGraphicLevel(gc, width, vpos);
			else
				vpos += drawLabelGraphicLevel(gc, width, vpos, getGraphicLevelType(i));
		}
		// The total height is returned rather than the final vpos, so the caller gets the full
		// height of the element.
		return getTotalGraphicHeight();
	}
	/**
	 * Traverses the cache looking for labels, at the particular label level, and then draws the ones it finds
	 * to the screen.
	 * @return the height of the graphic level
	 */
	public int drawLabelGraphicLevel(GC gc, int width, int vPosition, int level) {
		// For an element with children, the element's own labels and every child's labels are
		// drawn in the same row at the same vPosition.
		ITraceElement[] list = element.getChildren();
		// if the list is not null and has elements we are not drawing
		// threads, and want to display processes only
		if(list!=null && list.length>0) {
			// draw the top level event labels
			drawLabels(gc, vPosition, eventsCacheProvider.getElementCacheItem(element), level);
			// loop and draw the labels
			for(int i=0; i<list.length; i++) {
				NeutrinoAbstractCacheProvider.element_cache cache = eventsCacheProvider.getElementCacheItem(list[i]);
				drawLabels(gc, vPosition, cache, level);
			}
		} else {
			NeutrinoAbstractCacheProvider.element_cache cache = eventsCacheProvider.getElementCacheItem(element);
			// we gets the list
			drawLabels(gc, vPosition, cache, level);
		}
		return getGraphicHeight(getGraphicLevel(level));
	}
	/**
	 * Traverses the cache looking for icons, at the particular label level, and then draws the ones it finds
	 * to the screen.
	 * @return the height of the graphic level
	 */
	public int drawIconGraphicLevel(GC gc, int width, int vPosition, int level) {
		ITraceElement[] list = element.getChildren();
		// if the list is not null and has elements we are not drawing
		// threads, and want to display processes only
		if(list!=null && list.length>0) {
			// draw the top level event icons
			drawIcons(gc, vPosition, eventsCacheProvider.getElementCacheItem(element), level);
			// loop and draw the icons
			for(int i=0; i<list.length; i++) {
				NeutrinoAbstractCacheProvider.element_cache cache = eventsCacheProvider.getElementCacheItem(list[i]);
				drawIcons(gc, vPosition, cache, level);

			}
		} else {
			NeutrinoAbstractCacheProvider.element_cache cache = eventsCacheProvider.getElementCacheItem(element);
			// we gets the list
			drawIcons(gc, vPosition, cache, level);
		}
		return getGraphicHeight(getGraphicLevel(level));
	}
	public int drawIPCLabelGraphicLevel(GC gc, int width, int vPosition) {
		NeutrinoIPCCacheProvider ipcCacheProvider = getIPCCacheProvider();
		// The row's height is still returned when there is no provider, so the rows below keep
		// their positions.
		if(ipcCacheProvider==null)
			return getGraphicHeight(getGraphicLevel(IPC_LABEL_GRAPHIC_LEVEL));
		ITraceElement[] list = element.getChildren();
		// if the list is not null and has elements we are not drawing
		// threads, and want to display processes only
		if(list!=null && list.length>0) {
			// draw the top level event labels
			drawIPCLabels(gc, vPosition, ipcCacheProvider.getElementCacheItem(element));
			// loop and draw the labels
			for(int i=0; i<list.length; i++) {
				NeutrinoAbstractCacheProvider.element_cache cache = ipcCacheProvider.getElementCacheItem(list[i]);
				drawIPCLabels(gc, vPosition, cache);
			}
		} else {
			NeutrinoAbstractCacheProvider.element_cache cache = ipcCacheProvider.getElementCacheItem(element);
			// we gets the list
			drawIPCLabels(gc, vPosition, cache);
		}
		return getGraphicHeight(getGraphicLevel(IPC_LABEL_GRAPHIC_LEVEL));
	}
	public int drawTimelineGraphicLevel(GC gc, int width, int vPosition) {
		// An element with children gets a dotted base line over the whole trace, plus event
		// markers from itself and every child. Only a leaf element gets state lines.
		ITraceElement[] list = element.getChildren();
		// if the list is not null and has elements we are not drawing
		// threads, and want to display processes only
		if(list!=null && list.length>0) {
			// draw the parent timeline and event markers
    		gc.setLineStyle(SWT.LINE_DOT);
			drawTimeLine(gc, vPosition, paneInfo.getEventAccessor().getStartCycle(), paneInfo.getEventAccessor().getEndCycle(), 1, timelineColor);
			gc.setLineStyle(SWT.LINE_SOLID);
			NeutrinoAbstractCacheProvider.element_cache parentCache = eventsCacheProvider.getElementCacheItem(element);
			// draw the merged timeline and event markers
			drawEvents(gc, vPosition, parentCache);
			for(int i=0; i<list.length; i++) {
				NeutrinoAbstractCacheProvider.element_cache childCache = eventsCacheProvider.getElementCacheItem(list[i]);
				// draw the child's event markers (the lines and labels are controlled by the parent element)
				drawEvents(gc, vPosition, childCache);
			}
		} else {
			NeutrinoAbstractCacheProvider.element_cache cache = eventsCacheProvider.getElementCacheItem(element);
			// The initial state runs from the trace start up to the first state change, or to the
			// trace end if there is none.
			long endCycle = paneInfo.getEventAccessor().getEndCycle();
			// gets the list
			if(cache!=null && cache.list!=null) {
				// get the next state index
				int index = getNextStateIndex(0, cache.list);
				// if the index is valid, get the next end cycle
				if(index != -1)
					endCycle = ((TraceEvent)cache.list.get(index)).getCycle();
				drawStates(gc, vPosition, cache);
			}
			// The state and CPU at the trace start are drawn first; the state lines from the cache
			// are then drawn over them.
			int state = (int)paneInfo.getEventAccessor().getInitialState(element);
			int cpu = paneInfo.getEventAccessor().getInitialCPU(element);
			// if the initial state isn't running or there is only one CPU, draw the initial state
			if((state>=0) && (state<EVENT_STATES_MAX) && (state!=1 || 
					 paneInfo.getEventAccessor().getEventProvider().getCPUCount()==1 ||
					 cpu>=16)) {
				// State 1 is drawn in its CPU's colour only when there is more than one CPU and
				// the CPU index is not above 15. Otherwise the state's own colour is used.
				drawTimeLine(gc, vPosition, paneInfo.getEventAccessor().getStartCycle(), endCycle, statesHeight[state], statesColors[state]);				
			} else {
				if((cpu!=-1) && (state>=0) && (state<EVENT_STATES_MAX)) {
					// This uses the CPU colour but the height configured for state 1.
					drawTimeLine(gc, vPosition, paneInfo.getEventAccessor().getStartCycle(), endCycle, statesHeight[1], cpuColors[cpu]);
				} else if((state>=0) && (state<EVENT_STATES_MAX)) {
					// there was no CPU event and this is a thread element, so draw the initial state, with the initial state color
					drawTimeLine(gc, vPosition, paneInfo.getEventAccessor().getStartCycle(), endCycle, statesHeight[state], statesColors[state]);
				}
			}
			drawEvents(gc, vPosition, cache);
		}

		return getGraphicHeight(getGraphicLevel(TIMELINE_GRAPHIC_LEVEL));
	}
	/**
	 * Draws the thread state(s) to the screen.  While traversing the cache it draws state lines to
	 * represent the time the thread was in a particular state or on a particular CPU (if there are multiple CPUs).
	 * @param gc
	 * @param vPosition
	 * @param cache
	 */
	protected void drawStates(GC gc, int vPosition, NeutrinoAbstractCacheProvider.element_cache cache) {
		// get the current filter, used to filter out unwanted events
		ITraceEventFilter filter = paneInfo.getEventAccessor().getFilter();

		// get the total number of CPUs in the system
		int nCPUs = paneInfo.getEventAccessor().getEventProvider().getCPUCount();
		int index;
		// These are the pane's visible bounds. Every segment is clipped to them.
		long startCycle = paneInfo.getStartCycle();
		long endCycle = paneInfo.getEndCycle();
		// get the next index in the cache for a state change event
		index = getNextStateIndex(0, cache.list);
		// Nothing is drawn when the cache holds no valid state change.
		if(index == -1)
			return;
		// the current event
		TraceEvent ev2 = null;
		// the previous event
		TraceEvent ev1 = (TraceEvent)cache.list.get(index);
		// loop across the state events
		while(ev1!=null) {
			long cycle, endcycle;
			// get the start and end cycle
			cycle = ev1.getCycle();
			// make sure we not off of the left side of timeline range
			if(cycle < startCycle)
				cycle = startCycle;
			// get the next cache index for a valid state change event
			index = getNextStateIndex(index+1, cache.list);
			// if we have an index, we may have at least two or more events left
			if(index!=-1) {
				// get the current event
				ev2 = (TraceEvent)cache.list.get(index);
				endcycle = ev2.getCycle();
				// make sure the end cycle, if greater than the end of the timeline range, is never greater
				if(endcycle > endCycle)
					endcycle = endCycle;
			} else {
				// we had no more events, this means we are at the last state change event and need to use the maximum end cycle
				ev2 = null;
				endcycle = endCycle;
			}
			// only draw state lines for events we won't filter IF the event start cycle is different than the
			// event end cycle. If they are the same then skip drawing the line altogether (it's very small).
			if((filter==null || filter.select(ev1.getClassId(), ev1.getEventId())) && 
			   ( paneInfo.getCyclesConvertor().cycle2pixel(cycle) != paneInfo.getCyclesConvertor().cycle2pixel(endcycle) )) {
				// declare color and height values
				int height;
				Color color;
				// what kind of state is this?
				switch(ev1.getClassId()) {
					// thread states
					case 4:
						// Each segment takes its state from the event that starts it and ends at
						// the next valid state change.
						height = statesHeight[ev1.getEventId()];
						// the running state on a multi-CPU system is drawn in the color of the current CPU
						if((ev1.getEventId()==1) && nCPUs!=1 && ev1.getCPU()<16) {
							// State 1 on a multi-CPU system takes the colour of the CPU that
							// recorded the event, if the CPU index is not above 15.
							color = cpuColors[ev1.getCPU()];
						} else {
							color = statesColors[ev1.getEventId()];
						}
						break;
					default:
						// there are no states, other than thread states, so draw a CPU only event, one that is not identified with
						// a particular thread
						height = statesHeight[1];
						if(nCPUs==1 || ev1.getCPU()>=16) {
							// with only one CPU, or a CPU without a colour, just draw the running state color
							color = statesColors[1];
						} else {
							color = cpuColors[ev1.getCPU()];
						}
						break;
				}
				drawTimeLine(gc, vPosition, cycle, endcycle, height, color);
			}
			// switch the previous and current event
			ev1 = ev2;
		}
	}
	/**
	 * Finds and returns the index of the next valid thread state change event in the list,
	 * starting at the given index.
	 * @param index
	 * @param list
	 * @return index or -1
	 */
	protected int getNextStateIndex(int index, ArrayList list) {
		// A start index outside the list, including list.size(), returns -1. This is what ends the
		// scans in drawStates and the tooltip.
		int i = index;
		// Events of other classes, or with an invalid state id, are skipped. The scan never wraps
		// back to the start.
		if (i >= 0 && i < list.size()) {
			// find the next element, and do not wrap over the end
			while (i < list.size()) {
				TraceEvent ev = (TraceEvent)list.get(i);
				switch(ev.getClassId()) {
					case 4:
						if (QNXProcessThread.validState(ev.getEventId()))
							return i;
						break;
				}
				i++;
			}
		}
		return -1;
	}
	/**
	 * Draws the events in the cache to the screen.
	 * @param gc
	 * @param vPosition
	 * @param cache
	 */
	protected void drawEvents(GC gc, int vPosition, NeutrinoAbstractCacheProvider.element_cache cache) {
		if(gc==null || cache==null || cache.list==null)
			return;
		int i;
		// get the current filter, used to filter out unwanted events
		ITraceEventFilter filter = paneInfo.getEventAccessor().getFilter();
		// loop for each event
		for(i=0; i<cache.list.size(); i++) {
			TraceEvent ev = (TraceEvent)cache.list.get(i);
			// make sure the event isn't filtered
			if(filter==null || filter.select(ev)) {
				// Each marker uses the shared marker height and event colour. The filter here is
				// given the whole event.
				drawEvent(gc, vPosition, ev.getCycle(), markerHeight, eventColor, backgroundColor);
			}
		}
	}
	/**
	 * Draws the time line, which represents the particular time period the thread is in a (particular) given state, to the screen.
	 * @param gc
	 * @param vPosition
	 * @param startCycle
	 * @param endCycle
	 * @param height
	 * @param color
	 */
	public void drawTimeLine(GC gc, int vPosition, long startCycle, long endCycle, int height, Color color) {
		// A state whose colour equals the background is skipped entirely.
		if(gc==null)
			return;
		// if the color is invisible against the background, don't draw anything
		if(color.equals(backgroundColor))
			return;
		// draw a line for a duration
		int graphicheight = getGraphicHeight(getGraphicLevel(TIMELINE_GRAPHIC_LEVEL));
		// vPosition is the top of the timeline row. Adding the full row height and later
		// subtracting half of it puts every line on the row's vertical centre.
		vPosition += graphicheight;
		int start = paneInfo.getCyclesConvertor().cycle2pixel(startCycle);
		int end = paneInfo.getCyclesConvertor().cycle2pixel(endCycle);
		// A one-pixel state is drawn as a line in the foreground colour. Anything thicker is
		// filled in the background colour.
		if(height==1) {
			gc.setForeground(color);
			gc.setLineWidth(height);
			gc.drawLine(start, vPosition-graphicheight/2, end, vPosition-graphicheight/2);
		} else {
			gc.setBackground(color);
			// A negative height makes SWT extend the rectangle upward from its y. Starting at
			// centre + height/2 therefore centres the bar. For example, with graphicheight 20 and
			// vPosition 100, the centre is 110. A height of 6 starts at y 113 and covers 107 to
			// 113.
			gc.fillRectangle(start, vPosition-graphicheight/2+height/2, end-start, -height);
		}
	}
	/**
	 * Draws a single event to the screen, which may be within a thread's timeline, representing an event the thread (or process) was involved in,
	 * or the intersection (with the bounds of specific range) of a user created range marker.
	 * @param gc
	 * @param vPosition
	 * @param cycle
	 * @param height
	 * @param color
	 * @param cpuColor
	 */
	public void drawEvent(GC gc, int vPosition, long cycle, int height, Color color, Color cpuColor) {
		drawEvent(gc, vPosition, cycle, height, color);
	}
	public void drawEvent(GC gc, int vPosition, long cycle, int height, Color color) {
		if(gc==null)
			return;
		int x = paneInfo.getCyclesConvertor().cycle2pixel(cycle);
		int graphicheight = getGraphicHeight(getGraphicLevel(TIMELINE_GRAPHIC_LEVEL));
    	vPosition += graphicheight;
		gc.setForeground(color);
		gc.setLineWidth(1);
		// The marker spans exactly height pixels centred on the row. For example, with height 13
		// and a centre of 110, it covers 104 to 116.
		gc.drawLine(x, vPosition-graphicheight/2-height/2, x, vPosition-graphicheight/2-height/2+height-1);
	}
    boolean isEventLabelVisible() {
   		return paneInfo.getElementsStates().getEventLabels(element);
	}
	/**
	 * Traverses the cache for current labels and draws them to the screen.
	 * @param gc
	 * @param vPosition
	 * @param cache
	 * @param level
	 */
	protected void drawLabels(GC gc, int vPosition, NeutrinoAbstractCacheProvider.element_cache cache, int level) {
		// get the rendering array
		if(cache==null || cache.list==null || cache.list.size()==0)
			return;
		int verticalOffset;
		// check for a special case, where the element is drawing event labels, they
		// are drawn differently due to optimized processing, caused due to event labels 
		// including the user event comments
		if(level == EVENT_LABEL_GRAPHIC_LEVEL) {
			// The merged labels come from the element's own label cache. The cache passed in only
			// has to be non-empty for them to be drawn.
			drawEventLabels(gc, vPosition);
			return;
		} else {
			verticalOffset = getTimelineRelativeGraphicOffset(level);
		}
		// draw the labels of all the events in the cache
		for(int i=0; i<cache.list.size(); i++) {
			TraceEvent ev = (TraceEvent)cache.list.get(i);
			// get the label
			String label = getLabelString(ev, level);
			if(label!=null)
				drawLabel(gc, ev.getCycle(), vPosition, verticalOffset, label, getLabelColor(ev, level), foregroundColor);
		}
	}
	/**
	 * Operates differently than other label drawing functions in that it uses the event label cache to display
	 * the merged event labels (in the range that can be viewed) rather than live processing data.
	 * @param gc
	 * @param vPosition
	 */
	private void drawEventLabels(GC gc, int vPosition) {
		// get the event label from the cache provider
		EventLabelCacheProvider elcp = getEventLabelCacheProvider();
		if (elcp == null)
			return;
		AbstractCacheProvider.element_cache cache = elcp.getElementCacheItem(element);
		// get the rendering array
		if(cache==null || cache.list==null || cache.list.size()==0)
			return;
		int verticalOffset;
		// get the label color
		Color labelColor = getLabelColor(null, EVENT_LABEL_GRAPHIC_LEVEL);
		// get the relative offset
		verticalOffset = getTimelineRelativeGraphicOffset(EVENT_LABEL_GRAPHIC_LEVEL);
		// get the cache and loop drawing the final, merged labels
		int end = cache.list.size();
		for (int i = 0; i < end; i++) {
			EventLabelCacheProvider.EventLabel label = (EventLabelCacheProvider.EventLabel)cache.list.get(i);
			drawLabel(gc, label.getCycle(), vPosition, verticalOffset, label.getLabel(), labelColor, foregroundColor);
		}
	}
	/**
	 * Traverses the cache for current event icons and draws them to the screen.
	 * @param gc
	 * @param vPosition
	 * @param cache
	 * @param level
	 */
	protected void drawIcons(GC gc, int vPosition, NeutrinoAbstractCacheProvider.element_cache cache, int level) {
		// get the rendering array
		if(cache==null || cache.list==null || cache.list.size()==0)
			return;
		// draw the icons of all the events in the cache
		for(int i=0; i<cache.list.size(); i++) {
			TraceEvent ev = (TraceEvent)cache.list.get(i);
			// get the image descriptor
			ImageDescriptor desc = getIcon(ev, level);
			if(desc!=null) 
				drawIcon(gc, ev.getCycle(), vPosition, desc, level);
		}
	}
	/**
	 * Traverses the cache for current IPC labels and draws them to the screen.
	 * @param gc
	 * @param vPosition
	 * @param cache
	 */
	protected void drawIPCLabels(GC gc, int vPosition, NeutrinoAbstractCacheProvider.element_cache cache) {
		// get the rendering array
		if(cache==null || cache.list==null || cache.list.size()==0)
			return;
		// draw the labels of all the messages in the cache
		for(int i=0; i<cache.list.size(); i++) {
			NeutrinoIPCCacheProvider.msg_cache msg = (NeutrinoIPCCacheProvider.msg_cache)cache.list.get(i);
			String label = getIPCLabelString(msg);
			if(label!=null)
				drawIPCLabel(gc, msg.cycle, vPosition, label, getIPCLabelColor(msg));
		}
	}
	/**
	 * Draws an event label to the screen.
	 * @param gc
	 * @param cycle
	 * @param vPosition
	 * @param verticalOffset
	 * @param label
	 * @param color
	 * @param labelColor
	 */
	public void drawLabel(GC gc, long cycle, int vPosition, int verticalOffset, String label, Color color, Color labelColor) {
		if(gc==null || label==null)
			return;
		// draw centered text
		int x = paneInfo.getCyclesConvertor().cycle2pixel(cycle);
		// get text extent (used for text location calculation and the boxing)
		Point labelsize = gc.textExtent(label);
		// set color
		gc.setForeground(labelColor);
		gc.setBackground(color);
		// A negative offset means the label is below the timeline, so the connector runs up from
		// the box's top edge. Otherwise it runs down from the box's bottom edge to the timeline
		// centre.
		gc.setLineWidth(1);
		// draw a line from the earliest of the other data drawn to the point of text drawn
		if(verticalOffset<0)
			gc.drawLine(x, vPosition, x, vPosition+verticalOffset);
		else
			gc.drawLine(x, vPosition+labelsize.y, x, vPosition+verticalOffset);
		// calculate by looking to center the text, plus or minus the text size
		int y = vPosition;
		// Centres the text on the event's pixel but never starts it left of pixel 1. The box adds
		// 3 pixels of padding on each side.
		x = Math.max(x-labelsize.x/2, 1);
		// draw a box in the color background of the text
		gc.fillRectangle(x-3, y, labelsize.x+6, labelsize.y);
		gc.drawRectangle(x-3, y, labelsize.x+6, labelsize.y);
		gc.drawText(label, x, y, true);
	}
	/**
	 * Draws an icon to the given position.
	 * @param gc
	 * @param cycle
	 * @param vPosition
	 * @param desc
	 * @param level
	 */
	public void drawIcon(GC gc, long cycle, int vPosition, ImageDescriptor desc, int level) {
		if(gc==null || desc==null)
			return;
		// A new image is created for each icon drawn and disposed right after drawing, so no image
		// outlives the call.
		Image image = desc.createImage(Display.getDefault());
		// draw centered icon
		int x = paneInfo.getCyclesConvertor().cycle2pixel(cycle);
		gc.setForeground(foregroundColor);
		gc.drawImage(image, Math.max(x-image.getBounds().width/2, 1), vPosition);
		image.dispose();
	}
	/**
	 * Draws an IPC label to the screen.
	 * @param gc
	 * @param cycle
	 * @param vPosition
	 * @param label
	 * @param color
	 */
	public void drawIPCLabel(GC gc, long cycle, int vPosition, String label, Color color) {
		if(gc==null || label==null)
			return;
		// get text extent (see how big the text is)
		Point labelsize = gc.textExtent(label);
		// draw centered text
		int x = paneInfo.getCyclesConvertor().cycle2pixel(cycle);
		// set color
		gc.setForeground(color);
		gc.setLineWidth(1);
		// IPC text sits at the bottom of its row, and the connector runs from the row top down to
		// the text. For example, with a 24-pixel row and 15-pixel text, the text starts 9 pixels
		// below vPosition.
		gc.drawLine(x, vPosition, x, vPosition+getGraphicHeight(getGraphicLevel(IPC_LABEL_GRAPHIC_LEVEL))-labelsize.y);
		// calculate by looking to center the text, plus or minus the text size
		x = Math.max(x-labelsize.x/2, 1);
		// draw the text
		gc.setForeground(foregroundColor);
		// set the background so it appears as opaque (we don't need to draw a box)
		gc.setBackground(backgroundColor);
		// The background is set to the pane background so the text hides whatever lies beneath it
		// without a filled box.
		gc.drawText(label, x, vPosition+getGraphicHeight(getGraphicLevel(IPC_LABEL_GRAPHIC_LEVEL))-labelsize.y);
		// draw a box around the text using color
		gc.setForeground(color);
		gc.drawRectangle(x-1, vPosition+getGraphicHeight(getGraphicLevel(IPC_LABEL_GRAPHIC_LEVEL))-labelsize.y, labelsize.x+1, labelsize.y);
	}
	public void drawConnector(long startCycle, long endCycle, ITraceElement element2, Color color0, Color color1) {
	}
    public void propertyChanged(QPropertiesChangeEvent event) {
		// set the color properties
    	updateProperties();
	}
	/**
	 * Gets graphic component height.
	 */
	public int getGraphicHeight(int level) {
    	// The argument is a display slot, not a level constant. Event labels grow with the number
    	// of vertical label lines, for example 2 lines give 2 * 14 + 10 = 38. Any slot that
    	// matches no known level gets the default 24.
    	if(level==getGraphicLevel(TIMELINE_GRAPHIC_LEVEL))
    		return TIMELINE_GRAPHIC_HEIGHT;
    	else if(level==getGraphicLevel(STATE_ICON_GRAPHIC_LEVEL))
    		return ICON_GRAPHIC_HEIGHT;
		else if(level==getGraphicLevel(EVENT_LABEL_GRAPHIC_LEVEL)) {
			// one line of text per vertical label, plus a buffer for breathing room
			return EventLabelManager.getEventLabelManager().getVerticalLabelCount(paneInfo.getResource()) * PER_LABEL_GRAPHIC_HEIGHT + LABEL_GRAPHIC_BUFFER_HEIGHT;
		}
		else
    		return DEFAULT_LABEL_GRAPHIC_HEIGHT;
	}
	public int getNbrGraphicLevel() {
		// Counts the levels that have a slot. This is the number of rows drawGraphicData visits.
		int total = 0;
		for(int i=0; i<=LAST_GRAPHIC_LEVEL; i++) {
			if(getGraphicLevel(i)!=-1)
				total++;
		}
		return total;
	}
	/**
	 * Gets the mouse cycle, from a given mouse event.
	 */
	public long getMouseCycle(SystemProfilerPane.Mouse2ElementInfo info, MouseEvent me) {
		// if there is an event at this position, then use the cycle of that event
		TraceEvent ev = getEventCache(info, me);
		if(ev!=null)
			return ev.getCycle();
		else
			return paneInfo.getCyclesConvertor().pixel2cycle(me.x);
	}
	protected String makeToolTipElementString(ITraceElement element)
	{
		StringBuffer bufferElem = new StringBuffer();
		bufferElem.append(element.getName());
		bufferElem.append(" (");
		bufferElem.append(element.getID());
		bufferElem.append(")");
		return bufferElem.toString();
	}
	
	public void setElementNameTooltip(SystemProfilerPane.Mouse2ElementInfo info) {
		StringBuffer buffer = new StringBuffer();
		buffer.append(makeToolTipElementString(info.element));
		// show parent info
		if(info.element.getParent()!=null) {
			buffer.append("\nParent: ");
			buffer.append(makeToolTipElementString(info.element.getParent()));
		}
		// show CPU budget
		if(info.element instanceof TracePartitionElement) {
			buffer.append("\nCPU Budget: ");
			buffer.append(((TracePartitionElement)info.element).getBudget().cpu);
			buffer.append("\nCritical Budget: ");
			buffer.append(((TracePartitionElement)info.element).getBudget().critical);
		}									
		canvas.setToolTipText(buffer.toString());
	}

	public boolean setGraphicTooltip(SystemProfilerPane.Mouse2ElementInfo info, MouseEvent me) {
		TraceEvent ev = getEventCache(info, me);
		StringBuffer buffer = new StringBuffer();
		// ignore events that don't belong to the element (or one of its children)
		if (ev != null) {
			if (info.element != null) {
				// An event is shown only if the hovered element is its owner or one of the owner's
				// ancestors; an event belonging to anything else is dropped.
				ITraceElement parent = ev.getOwner();
				while (parent != null && !parent.equals(info.element)) {
					parent = parent.getParent();
				}
				if (parent == null) {
					ev = null;
				}
			}
		}
		if (ev != null) {
			// The event cycle is converted to nanoseconds for the timestamp text.
			long cycle = TraceUtil.cycle2ns(ev.getCycle(), paneInfo.getEventProvider(), true);
			// resolve the event name through the event properties
			TraceEventNameInterpreter interpreter = new TraceEventNameInterpreter(paneInfo.getEventProvider().getEventPropertiesContainer());
			buffer.append(makeToolTipElementString(ev.getOwner()));
			buffer.append("\nTimestamp: "+TimeFmt.toString(cycle, true));
			buffer.append(" (Ev# "+ev.getIndex()+")");
			buffer.append("\nEvent: "+interpreter.getEventString(ev.getClassId(), ev.getEventId()));
			// CPU numbers are shown 1-based in tooltips.
			buffer.append(" (CPU# "+(ev.getCPU()+1)+")");
			String keyValuePair = DataToStringConverter.getKeyValueString(ev, null, " = ", "\n");
			if (keyValuePair != null) {
				buffer.append("\n");
				buffer.append(keyValuePair);
			}
		} else {
			// if this isn't a thread, just use the default tool tip text
			if (!(info.element instanceof TraceThreadElement)) {
				canvas.setToolTipText(null);
				return false;
			}
			// check for a state change event, if there was one we need to use that event's state and the CPU
			int state = (int)paneInfo.getEventAccessor().getInitialState(info.element);
			long cycle = paneInfo.getCyclesConvertor().pixel2cycle(me.x);
			int cpu = -1;
			// make sure we have a cache
			NeutrinoAbstractCacheProvider.element_cache cache = 
				eventsCacheProvider.getElementCacheItem(info.element);
			if (cache != null && cache.list != null) {
				// Walks every valid state change and keeps the last one strictly before the mouse
				// cycle. If there is none, the initial state is used and no CPU is shown.
				int index = getNextStateIndex(0, cache.list);
				// use the last state change before the mouse position
				while((index != -1) && (index < cache.list.size())) {
					TraceEvent ev2 = (TraceEvent)cache.list.get(index);
					if(ev2!= null && ev2.getCycle() < cycle) {
						state = ev2.getEventId();
						cpu = ev2.getCPU()+1;
					}
					index = getNextStateIndex(index+1, cache.list);
				}
				buffer.append(makeToolTipElementString(info.element));
				buffer.append("\nState: ");
				buffer.append(QNXProcessThread.toString(state));
				if(cpu!=-1)
					buffer.append(" (CPU# "+cpu+")");
			}
		}
		// if there is a range selected at this point, then add that too
		IMarker marker = getRangeMarker(me.x, true);	
		if(marker!=null) {
			buffer.append("\n\n");
			buffer.append(marker.getAttribute(IMarker.MESSAGE, ""));
		}
		// set the tool tip
		canvas.setToolTipText(buffer.toString());
		return true;
	}
	protected TraceEvent getEventCache(SystemProfilerPane.Mouse2ElementInfo info, MouseEvent me) {
		ITraceElement element = info.element;
		long mousecycle = paneInfo.getCyclesConvertor().pixel2cycle(me.x);
		// "Close enough" means within 5 pixels' worth of cycles. For example, at 1000 cycles per
		// pixel this is 5000 cycles.
		long closeEnough = (long)(paneInfo.getCyclesConvertor().getCyclesPerPixel() * 5);
		// make sure the cache exists
		NeutrinoAbstractCacheProvider.element_cache cache = 
			eventsCacheProvider.getElementCacheItem(element);
		if (cache != null && cache.list != null) {
			// The element's cache is tried first; the whole trace is searched only if no cached
			// event is close enough.
			TraceEvent ev = getClosestEventCache(mousecycle, closeEnough, 0, cache.list.size(), cache);
			if (ev != null)
				return ev;
		}
		// otherwise see if there's a close enough event in the trace
		TraceEvent ev = paneInfo.getEventProvider().getEventByCycle(mousecycle);
		if (ev != null && (Math.abs(ev.getCycle() - mousecycle) <= closeEnough)) {
			return ev;
		}
		return null;
	}
	// find the closest event in the cache within the specified range
	protected final TraceEvent getClosestEventCache(long cycle, long range, int start, int end, NeutrinoAbstractCacheProvider.element_cache cache) {
		// This assumes the cache list is in ascending cycle order: the scan stops at the first
		// event past cycle + range. When two events are equally close, the earlier one is kept.
		TraceEvent bestcache = null;
		long endcycle = cycle + range;
		for (int i = start; i < end; i++) {
			TraceEvent ev = (TraceEvent)cache.list.get(i);
			long currentCycle = ev.getCycle();
			// see if we've gone to far
			if (currentCycle > endcycle) {
				break;
			}
			if (Math.abs(currentCycle-cycle) <= range) {
				if (bestcache == null) {
					bestcache = ev;
				} else if (Math.abs(currentCycle-cycle) < Math.abs(bestcache.getCycle()-cycle)) {
						bestcache = ev;
				}
			}
		}
		return bestcache;
	}
	/**
	 * Set (changed) property colors.
	 */
    private void updateProperties() {
    	// Every colour is disposed before it is replaced, so repeated property changes do not leak
    	// SWT colours. The blended colours at the end must be computed after all of their source
    	// colours have been recreated.
    	if(sendColor != null)
    		sendColor.dispose();
		sendColor = new Color(Display.getDefault(), (RGB)paneProperties.getPropertyData("IPC Send"));
    	if(pulseColor != null)
    		pulseColor.dispose();
		pulseColor = new Color(Display.getDefault(), (RGB)paneProperties.getPropertyData("IPC Pulse"));
    	if(signalColor != null)
    		signalColor.dispose();
		signalColor = new Color(Display.getDefault(), (RGB)paneProperties.getPropertyData("IPC Signal"));
    	if(replyColor != null)
    		replyColor.dispose();
		replyColor = new Color(Display.getDefault(), (RGB)paneProperties.getPropertyData("IPC Reply"));
		if(errorColor != null)
    		errorColor.dispose();
		errorColor = new Color(Display.getDefault(), (RGB)paneProperties.getPropertyData("IPC Error"));
		if(backgroundColor != null)
    		backgroundColor.dispose();
		backgroundColor = new Color(Display.getDefault(), (RGB)paneProperties.getPropertyData("Background"));
		if(foregroundColor != null)
    		foregroundColor.dispose();
		foregroundColor = new Color(Display.getDefault(), (RGB)paneProperties.getPropertyData("Text"));
		if(selectionColor != null)
    		selectionColor.dispose();
		selectionColor = new Color(Display.getDefault(), (RGB)paneProperties.getPropertyData("Element Selection"));
		if(rangeSelectionColor != null)
    		rangeSelectionColor.dispose();
		rangeSelectionColor = new Color(Display.getDefault(), (RGB)paneProperties.getPropertyData("Range Selection"));
		if(rangeMarkersColor != null)
    		rangeMarkersColor.dispose();
		rangeMarkersColor = new Color(Display.getDefault(), (RGB)paneProperties.getPropertyData("Range Markers"));
		if(searchMarkersColor != null)
    		searchMarkersColor.dispose();
		searchMarkersColor = new Color(Display.getDefault(), (RGB)paneProperties.getPropertyData("Search Markers"));
		if(timelineColor != null)
    		timelineColor.dispose();
		timelineColor = new Color(Display.getDefault(), (RGB)paneProperties.getPropertyData("Timeline"));
		if(eventColor != null)
    		eventColor.dispose();
		eventColor = new Color(Display.getDefault(), (RGB)paneProperties.getPropertyData("Event"));
		if(eventLabelColor != null)
			eventLabelColor.dispose();
		eventLabelColor = new Color(Display.getDefault(), (RGB)paneProperties.getPropertyData("Event Labels"));		
		if(stateLabelColor != null)
			stateLabelColor.dispose();
		stateLabelColor = new Color(Display.getDefault(), (RGB)paneProperties.getPropertyData("State Labels"));
		if(priorityLabelColor != null)
			priorityLabelColor.dispose();
		priorityLabelColor = new Color(Display.getDefault(), (RGB)paneProperties.getPropertyData("Priority Labels"));
		if(elementHighlightColor != null)
			elementHighlightColor.dispose();
		elementHighlightColor = new Color(Display.getDefault(), (RGB)paneProperties.getPropertyData("Element Highlight"));	    
		if(extraColor != null)
			extraColor.dispose();
		extraColor = new Color(Display.getDefault(), (RGB)paneProperties.getPropertyData("Extra"));
    	if(blendedExtraColor != null)
			blendedExtraColor.dispose();
		// This is the component-wise midpoint of the extra colour and the background, so
		// extraColor and backgroundColor must already be updated. For example, (255,0,0) on
		// (0,0,255) gives (127,0,127).
		blendedExtraColor = new Color(Display.getDefault(),
				       					(extraColor.getRGB().red+backgroundColor.getRGB().red)/2,
				       					(extraColor.getRGB().green+backgroundColor.getRGB().green)/2,
				       					(extraColor.getRGB().blue+backgroundColor.getRGB().blue)/2);
	    // initiate the blended array (optimization)
		if(blendedColors==null) {
			// The four slots hold pairwise and three-way blends of the selection, range selection
			// and range marker colours. They are created once and refreshed on each update.
			blendedColors = new Color[4];
		    blendedColors[0] = null;
		    blendedColors[1] = null;
		    blendedColors[2] = null;
		    blendedColors[3] = null;
		}
		if(blendedColors[0] != null)
			blendedColors[0].dispose();
		blendedColors[0] = new Color(Display.getDefault(),
							(selectionColor.getRGB().red+rangeSelectionColor.getRGB().red)/2,
							(selectionColor.getRGB().green+rangeSelectionColor.getRGB().green)/2,
							(selectionColor.getRGB().blue+rangeSelectionColor.getRGB().blue)/2);
		if(blendedColors[1] != null)
			blendedColors[1].dispose();
		blendedColors[1] = new Color(Display.getDefault(),
		 					(selectionColor.getRGB().red+rangeMarkersColor.getRGB().red)/2,
		 					(selectionColor.getRGB().green+rangeMarkersColor.getRGB().green)/2,
		 					(selectionColor.getRGB().blue+rangeMarkersColor.getRGB().blue)/2);
		if(blendedColors[2] != null)
			blendedColors[2].dispose();
		blendedColors[2] = new Color(Display.getDefault(), 
							(rangeSelectionColor.getRGB().red+rangeMarkersColor.getRGB().red)/2,
							(rangeSelectionColor.getRGB().green+rangeMarkersColor.getRGB().green)/2,
							(rangeSelectionColor.getRGB().blue+rangeMarkersColor.getRGB().blue)/2);
		if(blendedColors[3] != null)
			blendedColors[3].dispose();
		// This is the three-way average, using integer division. For example, 255, 0 and 0 give
		// 85.
		blendedColors[3] = new Color(Display.getDefault(), 
				 (selectionColor.getRGB().red+rangeSelectionColor.getRGB().red+rangeMarkersColor.getRGB().red)/3,
				 (selectionColor.getRGB().green+rangeSelectionColor.getRGB().green+rangeMarkersColor.getRGB().green)/3,
				 (selectionColor.getRGB().blue+rangeSelectionColor.getRGB().blue+rangeMarkersColor.getRGB().blue)/3);
    }
	public void dispose() {
    	super.dispose();
    	if(sendColor != null)
    		sendColor.dispose();
    	if(pulseColor != null)
    		pulseColor.dispose();
    	if(signalColor != null)
    		signalColor.dispose();
    	if(replyColor != null)
    		replyColor.dispose();
    	if(errorColor != null)
    		errorColor.dispose();
    	if(backgroundColor != null)
    		backgroundColor.dispose();
    	if(foregroundColor != null)
    		foregroundColor.dispose();
    	if(selectionColor != null)
    		selectionColor.dispose();
    	if(rangeSelectionColor != null)
    		rangeSelectionColor.dispose();
    	if(rangeMarkersColor != null)
    		rangeMarkersColor.dispose();
    	if(searchMarkersColor != null)
    		searchMarkersColor.dispose();
    	if(timelineColor != null)
    		timelineColor.dispose();
    	if(eventColor != null)
    		eventColor.dispose();
    	if(eventLabelColor != null)
    		eventLabelColor.dispose();
    	if(stateLabelColor != null)
    		stateLabelColor.dispose();
    	if(priorityLabelColor != null)
    		priorityLabelColor.dispose();
    	if(extraColor!=null)
    		extraColor.dispose();
    	if(elementHighlightColor!=null)
    		elementHighlightColor.dispose();
    	if(blendedExtraColor!=null)
    		blendedExtraColor.dispose();
    	if(blendedColors!=null) {
			if(blendedColors[0] != null)
				blendedColors[0].dispose();
			if(blendedColors[1] != null)
				blendedColors[1].dispose();
			if(blendedColors[2] != null)
				blendedColors[2].dispose();
			if(blendedColors[3] != null)
				blendedColors[3].dispose();
	    	blendedColors = null;
    	}
    	// remove property listeners
    	eventsProperties.removeChangeListener(EventsChangeListener);
    	cpuProperties.removePropertiesChangeListener(CPUPropertiesChangeListener);
    	paneProperties.removePropertiesChangeListener(this);
    	EventLabelManager.getEventLabelManager().removeListener(eventLabelChangeListener);
    	// dispose states colors
		for (int i = 0; i < statesColors.length; i++) {
			if (statesColors[i] != null) {
				statesColors[i].dispose();
				statesColors[i] = null;
			}
		}
    	// dispose cpu colors
		for (int i = 0; i < cpuColors.length; i++) {
			if (cpuColors[i] != null) {
				cpuColors[i].dispose();
				cpuColors[i] = null;
			}
		}
	}
	/**
	 * Sets the graphic level for the current element in question.
	 * @param level
	 */
	protected void setGraphicLevel(int level) {
		// Assigns a level its display slot, counting only the visible levels with a smaller
		// constant. The slot comes from whatever getGraphicLevel returns for those lower constants
		// at the time of the call, so the call order in setup decides the result. A level with
		// nothing to show keeps -1.
		ArrayList list = new ArrayList();
		ITraceElement[] children = element.getChildren();
		// index of the graphic level, counted from the visible levels above it
		int index = 0;
		// reset the level and stop if it isn't visible for this element
		switch (level) {
			// Each optional level is reset to -1 before the visibility check, so a level that is
			// hidden now does not keep its slot from an earlier setup. The timeline is not reset
			// here; it is always assigned a slot.
			case PRIORITY_LABEL_GRAPHIC_LEVEL:
				PriorityLabelLevel = -1;
				if (!isPriorityLabelVisible())
					return;
			break;
			case EVENT_LABEL_GRAPHIC_LEVEL:
				EventLabelLevel = -1;
				if (!isEventLabelVisible())
					return;
				break;
			case STATE_LABEL_GRAPHIC_LEVEL:
				StateLabelLevel = -1;
				if (!isStateLabelVisible())
					return;
			break;
			case STATE_ICON_GRAPHIC_LEVEL:
				StateIconLevel = -1;
				if (!isStateIconVisible())
					return;
			break;
			case IPC_LABEL_GRAPHIC_LEVEL:
				IPCLabelLevel = -1;
				if (!isIPCLabelVisible())
					return;
			break;
		}
		// get the element's that we need to verify against
		if(children!=null && children.length>0) {
			// For an element with children, any child can enable a level. A leaf element is
			// checked against its own cache.
			list.addAll(Arrays.asList(children));
		} else {
			list.add(element);
		}
		// determine who should be displayed, and at which level
		switch (level) {
			case IPC_LABEL_GRAPHIC_LEVEL: {
				// Without an IPC cache provider, IPCLabelLevel stays at -1 and the IPC row is not
				// drawn.
				NeutrinoIPCCacheProvider ipcCacheProvider = getIPCCacheProvider();
				if(ipcCacheProvider==null) 
					return;
				// loop across elements in this level and find ones we should display
				for(int i=0; i<list.size(); i++) {
					NeutrinoAbstractCacheProvider.element_cache cache = 
						ipcCacheProvider.getElementCacheItem((ITraceElement)list.get(i));
					// get the rendering array
					if(cache!=null && cache.list!=null && cache.list.size()!=0) {
						// look for a message that has a label
						for(int j=0; j<cache.list.size(); j++) {
							NeutrinoIPCCacheProvider.msg_cache msg = (NeutrinoIPCCacheProvider.msg_cache)cache.list.get(j);
							String label = getIPCLabelString(msg);
							if(label!=null) { 
								// The slot is the number of currently visible levels with a lower
								// constant, so visible levels stack without gaps. For example, if
								// priority (0) is hidden and event labels (1) are shown, state
								// labels (2) get slot 1.
								for(int k=0; k<level; k++) {
									if(getGraphicLevel(k)!=-1)
										index++;
								}
								IPCLabelLevel = index;
								return;
	 						}
						}
					}
				}
				break;
			}
			case EVENT_LABEL_GRAPHIC_LEVEL:
				// loop across elements in this level and find ones we should display
				for(int i=0; i<list.size(); i++) {
					// The event label level only needs a non-empty event cache; unlike the other
					// label levels, it does not look for a label string.
					NeutrinoAbstractCacheProvider.element_cache cache =
						eventsCacheProvider.getElementCacheItem((ITraceElement)list.get(i));
					// get the rendering array
					if(cache!=null && cache.list!=null && cache.list.size()!=0) {
						for(int k=0; k<level; k++) {
							if(getGraphicLevel(k)!=-1)
								index++;
						}
						EventLabelLevel = index;
						return;
					}
				}
				break;
			case TIMELINE_GRAPHIC_LEVEL:
				// With every label level visible, the timeline sits at slot 4. Each hidden label
				// level moves it up by one.
				TimelineLevel = TIMELINE_GRAPHIC_LEVEL;
				if(PriorityLabelLevel==-1)
					TimelineLevel--;
				if(StateLabelLevel==-1)
					TimelineLevel--;
				if(StateIconLevel==-1)
					TimelineLevel--;
				if(EventLabelLevel==-1)
					TimelineLevel--;
				break;
			case PRIORITY_LABEL_GRAPHIC_LEVEL:
			case STATE_LABEL_GRAPHIC_LEVEL:
			case STATE_ICON_GRAPHIC_LEVEL:
			{
				// loop across elements in this level and find ones we should display
				for(int i=0; i<list.size(); i++) {
					NeutrinoAbstractCacheProvider.element_cache cache =
						eventsCacheProvider.getElementCacheItem((ITraceElement)list.get(i));
					// get the rendering array
					if(cache!=null && cache.list!=null && cache.list.size()!=0) {
						// look for an event that has a label
						for(int j=0; j<cache.list.size(); j++) {
							TraceEvent ev = (TraceEvent)cache.list.get(j);
							// get the label
							String label = getLabelString(ev, level);
							if(label!=null) { 
								for(int k=0; k<level; k++) {
									if(getGraphicLevel(k)!=-1)
										index++;
								}
								switch (level) {
									case PRIORITY_LABEL_GRAPHIC_LEVEL:
										PriorityLabelLevel = index;
									break;
									case STATE_LABEL_GRAPHIC_LEVEL:
										StateLabelLevel = index;
									break;
									case STATE_ICON_GRAPHIC_LEVEL:
										StateIconLevel = index;
									break;
								}
								return;
	 						}
						}
					}
				}
			}
			break;
		}
	}
	public int getGraphicLevel(int i) {
    	switch (i) {
    		case PRIORITY_LABEL_GRAPHIC_LEVEL: 	// priority label
    			return PriorityLabelLevel;
    		case STATE_LABEL_GRAPHIC_LEVEL: 		// state label
    			return StateLabelLevel;
    		case EVENT_LABEL_GRAPHIC_LEVEL: 		// event label
    			return EventLabelLevel;
    		case STATE_ICON_GRAPHIC_LEVEL: 		// state icon
    			return StateIconLevel;
    		case TIMELINE_GRAPHIC_LEVEL: 		// timeline
    			return TimelineLevel;
    		case IPC_LABEL_GRAPHIC_LEVEL: 		// IPC label
    			return IPCLabelLevel;
    	}
    	return -1;
	}
	
	public int getGraphicLevelType(int i) {
		// This maps a display slot back to its level constant, or -1 if no level uses that slot.
		if(i==PriorityLabelLevel) 							return PRIORITY_LABEL_GRAPHIC_LEVEL;
		else if(i == StateLabelLevel)  						return STATE_LABEL_GRAPHIC_LEVEL;
		else if(i==StateIconLevel)							return STATE_ICON_GRAPHIC_LEVEL;
		else if(i==EventLabelLevel)							return EVENT_LABEL_GRAPHIC_LEVEL;
		else if(i==IPCLabelLevel)							return IPC_LABEL_GRAPHIC_LEVEL;
		else if(i==TimelineLevel)							return TIMELINE_GRAPHIC_LEVEL;
		return -1;
	}

	/**
	 * 
	 * @param i label level
	 * @return the icon level, -1 for none
	 */
	public int getIconLevel(int i) {
    	// Only the state icon level has an icon slot; every other level returns -1.
    	switch (i) {
    		case STATE_ICON_GRAPHIC_LEVEL: 		// state icon
    			return StateIconLevel;
    	}
    	return -1;
	}

	private boolean isIPCLabelVisible() {
   		return paneInfo.getElementsStates().getIPCLabels(element);		
	}
	private boolean isPriorityLabelVisible() {
    	return paneInfo.getElementsStates().getPriorityLabels(element);
	}
	private boolean isStateLabelVisible() {
    	return paneInfo.getElementsStates().getStateLabels(element);		
	}
	private boolean isStateIconVisible() {
    	return paneInfo.getElementsStates().getStateIcons(element);		
	}
	/**
	 * 
	 * @param level
	 * @return positive value for above timeline, negative for below, and half the timeline height for in timeline
	 */
	public int getTimelineRelativeGraphicOffset(int level) {
		// Offsets are in pixels from the label row to the centre of the timeline. They are
		// positive when the level is above the timeline and negative when it is below. Both
		// directions add the heights of every row in between, counting the level's own row, plus
		// half the timeline height.
		int total = 0;
		int graphicLevel = getGraphicLevel(level);
		// go above, down to and including level specified
		if(graphicLevel<getGraphicLevel(TIMELINE_GRAPHIC_LEVEL)) {
			for(; graphicLevel<getGraphicLevel(TIMELINE_GRAPHIC_LEVEL); graphicLevel++)
				total+=getGraphicHeight(graphicLevel);
			// For example, if priority labels are at slot 0 (24), state labels at slot 1 (24) and
			// the timeline at slot 2 (20), level 0 gets 24 + 24 + 10 = 58.
			return total+getGraphicHeight(getGraphicLevel(TIMELINE_GRAPHIC_LEVEL))/2;
		// go below, up to and including level specified
		} else if(graphicLevel>getGraphicLevel(TIMELINE_GRAPHIC_LEVEL)) {
			for(; graphicLevel>getGraphicLevel(TIMELINE_GRAPHIC_LEVEL); graphicLevel--)
				total-=getGraphicHeight(graphicLevel);
			return total-getGraphicHeight(getGraphicLevel(TIMELINE_GRAPHIC_LEVEL))/2;
		}
		// This is reached when the level shares the timeline's slot. A hidden level (-1) is always
		// lower than the timeline's slot, so it takes the branch above instead.
		return getGraphicHeight(getGraphicLevel(TIMELINE_GRAPHIC_LEVEL))/2;
	}
	public int getTimelineGraphicOffset() {
		// Gives the distance from the element's top to the centre of the timeline. For example,
		// with two 24-pixel label rows above a 20-pixel timeline, this is 10 + 48 = 58.
		int total = getGraphicHeight(getGraphicLevel(TIMELINE_GRAPHIC_LEVEL))/2;
		for(int graphicLevel=0; graphicLevel<getGraphicLevel(TIMELINE_GRAPHIC_LEVEL); graphicLevel++)
			total+=getGraphicHeight(graphicLevel);
		return total;
	}
	public void drawSelectionMarkers(GC gc, boolean selection, int vPosition) {
		int height = 0;
		// The offset is only applied when vPosition lies inside the visible client area. Otherwise
		// the position is passed through unchanged.
		if(vPosition>0 && vPosition<canvas.getClientArea().height) {
			for(int graphicLevel=0; graphicLevel<getGraphicLevel(TIMELINE_GRAPHIC_LEVEL); graphicLevel++)
				height+=getGraphicHeight(graphicLevel);
		}
		super.drawSelectionMarkers(gc, selection, vPosition+height);
	}
	/**
	 * Gets the label text string to be drawn for the event at the given graphic level.
	 * @param ev
	 * @param level
	 * @return the label, or null if there is none
	 */
	protected String getLabelString(TraceEvent ev, int level) {
		// get the current filter, used to filter out unwanted events
		ITraceEventFilter filter = paneInfo.getEventAccessor().getFilter();
		// Filtered-out events get no label at any level, and that also keeps them from enabling a
		// level in setGraphicLevel.
		if(filter!=null && !filter.select(ev.getClassId(), ev.getEventId()))
			return null;
		String label = null;
		switch(level) {
			case PRIORITY_LABEL_GRAPHIC_LEVEL: {
				switch(ev.getClassId()) {
					case 4:{
						switch(ev.getEventId()) {
							case 1:
								label = DataToStringConverter.getDataAsString(ev, "priority");
								if(label!=null) {
									// Priority labels come only from class 4, event 1, using its
									// "priority" data.
									label = "prio " + label;
								}
								break;
						}
					}
				}
				break;
			}
			case EVENT_LABEL_GRAPHIC_LEVEL: {
		    	switch(ev.getClassId()) {
	    			case 2:
						switch(ev.getEventId()) {
			    			case 11:
			    			case 12:
			    			case 20:
			    				label = DataToStringConverter.getDataAsString(ev, "function");
			    				// suppress function names longer than 20 characters
			    				if( label != null && label.length() > 20 ) {
			    					label = null;
			    				}
			    				break;
		    				case 13:
		    					label = DataToStringConverter.getDataAsString(ev, "err");
			    				if(label!=null)
			    					label = "errno " + label;
		    					break;
						}
	    				break;
	    		}
	    		break;
			}
			case STATE_LABEL_GRAPHIC_LEVEL: 
			case STATE_ICON_GRAPHIC_LEVEL: {
				// here we verify the event class is that of the threads
    			if(ev.getClassId()==4 && QNXProcessThread.validState(ev.getEventId())) {
    				// For state 1 on a multi-CPU system, the label gets the 1-based CPU number.
    				label = QNXProcessThread.toString(ev.getEventId());
					// to clarify label for multiprocessor case we will add CPU#
					if(ev.getEventId()==1 && ev.getEventProvider().getCPUCount()>1)
						label += " CPU " + (ev.getCPU()+1);
    			}
				break;
			}
		}
		return label;
	}
	protected Color getLabelColor(TraceEvent ev, int level) {
		switch(level) {
			case PRIORITY_LABEL_GRAPHIC_LEVEL:
				return priorityLabelColor;
			case EVENT_LABEL_GRAPHIC_LEVEL:
				return eventLabelColor;
			case STATE_LABEL_GRAPHIC_LEVEL:
				return stateLabelColor;
			default:
				// Any level without its own label colour uses the range selection colour.
				return rangeSelectionColor;
		}
	}
	protected ImageDescriptor getIcon(TraceEvent ev, int level) {
		ImageDescriptor desc = null;
		// get the current filter, used to filter out unwanted events
		ITraceEventFilter filter = paneInfo.getEventAccessor().getFilter();
		if(filter!=null && !filter.select(ev.getClassId(), ev.getEventId()))
			return desc;
		switch(level) {
			case STATE_ICON_GRAPHIC_LEVEL:
				// here we verify the event class is that of the threads
    			if(ev.getClassId()==4) {
					switch(ev.getEventId()) {
						case 0:
							desc = SystemProfilerUIPlugin.getDefault().getImageRegistry().getDescriptor("THDEAD_IMAGE");
							return desc;
						case 1:
							desc = SystemProfilerUIPlugin.getDefault().getImageRegistry().getDescriptor("THRUNNING_IMAGE");
							return desc;
						case 2:
							desc = SystemProfilerUIPlugin.getDefault().getImageRegistry().getDescriptor("READY_IMAGE");
							return desc;
						case 3:
							desc = SystemProfilerUIPlugin.getDefault().getImageRegistry().getDescriptor("THSTOPPED_IMAGE");
							return desc;
						case 4:
							desc = SystemProfilerUIPlugin.getDefault().getImageRegistry().getDescriptor("THSEND_IMAGE");
							return desc;
						case 5:
							desc = SystemProfilerUIPlugin.getDefault().getImageRegistry().getDescriptor("THRECEIVE_IMAGE");
							return desc;
						case 6:
							desc = SystemProfilerUIPlugin.getDefault().getImageRegistry().getDescriptor("THREPLY_IMAGE");
							return desc;
						case 7:
							desc = SystemProfilerUIPlugin.getDefault().getImageRegistry().getDescriptor("THSTACK_IMAGE");
							return desc;
						case 8:
							desc = SystemProfilerUIPlugin.getDefault().getImageRegistry().getDescriptor("THWAITTHREAD_IMAGE");
							return desc;
						case 9:
							desc = SystemProfilerUIPlugin.getDefault().getImageRegistry().getDescriptor("THWAITPAGE_IMAGE");
							return desc;
						case 10:
							desc = SystemProfilerUIPlugin.getDefault().getImageRegistry().getDescriptor("THSIGSUSPEND_IMAGE");
							return desc;
						case 11:
							desc = SystemProfilerUIPlugin.getDefault().getImageRegistry().getDescriptor("THSIGWAITINFO_IMAGE");
							return desc;
						case 12:
							desc = SystemProfilerUIPlugin.getDefault().getImageRegistry().getDescriptor("THNANOSLEEP_IMAGE");
							return desc;
						case 13:
							desc = SystemProfilerUIPlugin.getDefault().getImageRegistry().getDescriptor("THMUTEX_IMAGE");
							return desc;
						case 14:
							desc = SystemProfilerUIPlugin.getDefault().getImageRegistry().getDescriptor("THCONDVAR_IMAGE");
							return desc;
						case 15:
							desc = SystemProfilerUIPlugin.getDefault().getImageRegistry().getDescriptor("THJOIN_IMAGE");
							return desc;
						case 16:
							desc = SystemProfilerUIPlugin.getDefault().getImageRegistry().getDescriptor("THINTR_IMAGE");
							return desc;
						case 17:
							desc = SystemProfilerUIPlugin.getDefault().getImageRegistry().getDescriptor("THSEM_IMAGE");
							return desc;
						case 18:
							desc = SystemProfilerUIPlugin.getDefault().getImageRegistry().getDescriptor("THWAITCTX_IMAGE");
							return desc;
						case 19:
							desc = SystemProfilerUIPlugin.getDefault().getImageRegistry().getDescriptor("THNETSEND_IMAGE");
							return desc;
						case 20:
							desc = SystemProfilerUIPlugin.getDefault().getImageRegistry().getDescriptor("THNETREPLY_IMAGE");
							return desc;
					}
    			}
				break;
		}
		return desc;
	}
	protected String getIPCLabelString(NeutrinoIPCCacheProvider.msg_cache msg) {
		// get the current filter, used to filter out unwanted events
		ITraceEventFilter filter = paneInfo.getEventAccessor().getFilter();
		// The filter is applied to the trace event found at the message's cycle.
		if(filter!=null && !filter.select(paneInfo.getEventProvider().getEventByCycle(msg.cycle)))
			return null;
		switch(TraceCodes.getEventClass(msg.header)) {
	    	case 7:
	    		// sender
	    		if(msg.getSourceOwner()==null)
	    			return null;
	    		else if(msg.getSourceOwner().equals(element)) {
	    			// this element is the sender, so label with the recipient
	    			ITraceElement owner = msg.getRecipientOwner();
	    			if(owner==null)
	    				return null;
					// When this element is the sender, the label is always the recipient's own
					// name. When it is the recipient, the sender's parent name is used if there is
					// a parent.
					if(owner.getParent()!=null) {
						return owner.getName();
					} else {
						return owner.getName();
					}
    			} else {
    				// this element is the recipient, so label with the sender (or its parent)
					if(msg.getSourceOwner().getParent()!=null) {
						return msg.getSourceOwner().getParent().getName();
					} else {
						return msg.getSourceOwner().getName();
					}
    			}
		}
		return null;
	}
	protected Color getIPCLabelColor(NeutrinoIPCCacheProvider.msg_cache msg) {
	   	// Codes are mapped to send, pulse, signal, reply or error colours. Any other class or code
	   	// gives null.
	   	switch(TraceCodes.getEventClass(msg.header)) {
	    	case 7:
		    	switch(TraceCodes.getEventCode(msg.header)) {
		    		case 0:
		    			return sendColor;
		    		case 1:
		    		case 4:
		    		case 5:
		    		case 6:
		    		case 7:
		    		case 8:
		    			return pulseColor;
		    		case 9:
		    			return signalColor;
		    		case 10:
		    			return replyColor;
		    		case 11:
		    			return errorColor;
		    	}
	    		break;
		}
		return null;
	}
	protected void drawSearchMarkers(GC gc, int vPosition, int width, List<TraceEvent> markers, ITraceElement element) {
		// Search markers are moved down past every row above the timeline and are given the
		// timeline's height, so they cover only the timeline row.
		for(int graphicLevel=0; graphicLevel<getGraphicLevel(TIMELINE_GRAPHIC_LEVEL); graphicLevel++)
			vPosition += getGraphicHeight(graphicLevel);
		super.drawSearchMarkers(gc, vPosition, getGraphicHeight(getGraphicLevel(TIMELINE_GRAPHIC_LEVEL)), markers, element);
	}
	public boolean isAllowedTop(ITraceElement element) {
		// Only process, thread, interrupt and interrupt handler elements may be shown at the top
		// level of this pane.
		if(element instanceof TraceProcessElement ||
		   element instanceof TraceThreadElement ||
		   element instanceof TraceInterruptElement ||
           element instanceof TraceInterruptHandlerElement)
			return true;
		return false;
	}
}
