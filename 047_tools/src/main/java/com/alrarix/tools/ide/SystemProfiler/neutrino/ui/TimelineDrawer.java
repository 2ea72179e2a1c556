/*
 * Draws one row of a trace timeline in SWT for a trace element, with an optional band of text
 * labels above a timeline band of state lines and event ticks, and builds the hover tooltips for
 * that row. initialize loads the colour and format settings and registers listeners that rebuild
 * them when the settings change. setup runs per element before drawing: it fetches the event and
 * state caches for the current cycles-per-pixel scale and decides whether the label band exists.
 * drawGraphicData then draws the bands top to bottom, and dispose releases the colours, icons and
 * listeners. The timeline drawing sets the inherited yMiddle field, which drawTimeLine and
 * drawEvent read, and the dummyEvent field is reused as scratch for every filter check.
 */
package com.alrarix.tools.ide.SystemProfiler.neutrino.ui;

import com.alrarix.tools.ide.SystemProfiler.core.ITraceElement;
import com.alrarix.tools.ide.SystemProfiler.core.TraceCodes;
import com.alrarix.tools.ide.SystemProfiler.core.TraceEvent;
import com.alrarix.tools.ide.SystemProfiler.core.TraceUtil;
import com.alrarix.tools.ide.SystemProfiler.core.accessor.AbstractEventAccessor;
import com.alrarix.tools.ide.SystemProfiler.core.datainterpreter.ITraceEventDataInterpreter;
import com.alrarix.tools.ide.SystemProfiler.core.filters.ITraceEventFilter;
import com.alrarix.tools.ide.SystemProfiler.core.parser.TraceInterruptElement;
import com.alrarix.tools.ide.SystemProfiler.core.parser.TraceInterruptHandlerElement;
import com.alrarix.tools.ide.SystemProfiler.core.parser.TraceProcessElement;
import com.alrarix.tools.ide.SystemProfiler.core.parser.TraceThreadElement;
import com.alrarix.tools.ide.SystemProfiler.core.profiling.ProfilingManager;
import com.alrarix.tools.ide.SystemProfiler.core.properties.IQPropertiesChangeListener;
import com.alrarix.tools.ide.SystemProfiler.core.properties.QProperties;
import com.alrarix.tools.ide.SystemProfiler.core.properties.QPropertiesChangeEvent;
import com.alrarix.tools.ide.SystemProfiler.core.properties.SystemProfilerProperties;
import com.alrarix.tools.ide.SystemProfiler.core.properties.events.EventClassProperties;
import com.alrarix.tools.ide.SystemProfiler.core.properties.events.EventPropertiesContainer;
import com.alrarix.tools.ide.SystemProfiler.core.properties.events.EventsChangeEvent;
import com.alrarix.tools.ide.SystemProfiler.core.properties.events.IEventsChangeListener;
import com.alrarix.tools.ide.SystemProfiler.neutrino.core.CacheProviders.NeutrinoAbstractCacheProvider;
import com.alrarix.tools.ide.SystemProfiler.neutrino.core.CacheProviders.NeutrinoEventsCacheProvider;
import com.alrarix.tools.ide.SystemProfiler.neutrino.core.CacheProviders.NeutrinoStatesCacheProvider;
import com.alrarix.tools.ide.SystemProfiler.ui.SystemProfilerUIPlugin;
import com.alrarix.tools.ide.SystemProfiler.ui.panes.PaneInfo;
import com.alrarix.tools.ide.SystemProfiler.ui.panes.SystemProfilerDrawer;
import com.alrarix.tools.ide.SystemProfiler.ui.panes.SystemProfilerPane.Mouse2ElementInfo;
import com.alrarix.tools.ide.SystemProfiler.ui.properties.cpu.CPUProperties;
import com.alrarix.tools.utils.TimeFmt;
import com.alrarix.tools.utils.nto.QNXProcessThread;

import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.Properties;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Display;

/**
 * Drawer for process, thread and interrupt rows. It also listens to the pane and "others" property
 * sets through propertyChanged.
 */
public class TimelineDrawer extends SystemProfilerDrawer implements IQPropertiesChangeListener
{
	/**
	 * Number of known thread states. It sizes statesColors and statesHeight, and a state code is
	 * drawn only when it lies in the range zero up to this value.
	 */
	public static final int EVENT_STATES_MAX = QNXProcessThread.states_ids.length;
	/**
	 * Level indices for the two bands. The fields EventLabelLevel and TimelineLevel hold the
	 * values actually in use for the current element.
	 */
	public static final int EVENT_LABEL_GRAPHIC_LEVEL = 0;
	public static final int TIMELINE_GRAPHIC_LEVEL    = 1;
	/**
	 * Band heights in pixels. A row with labels is 22 + 15 = 37 pixels tall, and a row without
	 * them is 15.
	 */
	public static final int EVENT_LABEL_GRAPHIC_HEIGHT = 22;
	public static final int TIMELINE_GRAPHIC_HEIGHT    = 15;
	
	
	// Graphic
	protected Color  timelineColor    = null;
	protected Color  eventColor       = null;
	/**
	 * Eight colours indexed by CPU number, used in place of the state colour for state 1 on traces
	 * with more than one CPU.
	 */
	protected Color[] cpuColors = null;
	
	// Properties
	protected SystemProfilerProperties paneProperties = null;
	/**
	 * Property set that supplies the "Process Name" format read at the end of updateProperties.
	 */
	protected SystemProfilerProperties otherProperties = null;
	/**
	 * Event property tree, used for the per-state line styles and for the code and class names
	 * shown in tooltips.
	 */
	protected EventPropertiesContainer eventsProperties = null;
	/**
	 * Class with Id 4 in eventsProperties. Its event with Id i gives the line colour and thickness
	 * for state i.
	 */
	protected EventClassProperties classProp = null;
	protected CPUProperties cpuProperties = null;
	/**
	 * Both arrays are indexed by state code and rebuilt together by loadStatesInfo.
	 */
	protected Color[] statesColors = null;
	protected int[] statesHeight = null;
	
	// Caches
	protected NeutrinoEventsCacheProvider eventsCacheProvider = null;
	/**
	 * Per-element lists of state spans (header, start cycle, end cycle), fetched in setup.
	 */
	protected NeutrinoStatesCacheProvider statesCacheProvider = null;
	/**
	 * Scratch event passed to the trace filter. Only its header is set before each select call, so
	 * every check overwrites the previous one.
	 */
	protected TraceEvent dummyEvent  = new TraceEvent();

	/**
	 * -1 means the current element has no label band. TimelineLevel is then 0; otherwise labels
	 * are level 0 and the timeline is level 1.
	 */
	protected int EventLabelLevel = -1;
	protected int TimelineLevel = -1;
	
	// Listeners
	protected IEventsChangeListener EventsChangeListener = null;
	protected IQPropertiesChangeListener CPUPropertiesChangeListener = null;
	/**
	 * Read from "Process Name": 2 shows the name followed by the pid, 1 shows the pid alone, and
	 * any other value uses the default name.
	 */
	protected int processNameFormat = 0;
	
	TraceEvent selectionStartEvent = null;
	TraceEvent selectionEndEvent = null;
	
	public String getName()
	{
		return "Neutrino";
	}
	
	/**
	 * Initialize the drawer without disposing the pane properties.
	 */
	public void initialize(Canvas canvas, PaneInfo info)
	{
		// The fields are assigned first because every property loader below converts and reads
		// through them. Each of the three property groups has its own try block, so a
		// CoreException in one still lets the others load, and the fields of the failed group keep
		// their previous values.
		paneInfo = info;
		this.canvas = canvas;
		convertor = info.getCyclesConvertor();
		
		try
		{
			this.paneProperties = SystemProfilerProperties.getProperties("com.alrarix.tools.ide.SystemProfiler.Timeline.properties.Timeline", info.getResource());
			// Registering this drawer means a later change to either set reruns updateProperties
			// through propertyChanged.
			paneProperties.addPropertiesChangeListener(this);
			this.otherProperties = SystemProfilerProperties.getProperties("com.alrarix.tools.ide.SystemProfiler.Timeline.properties.others", info.getResource());
			otherProperties.addPropertiesChangeListener(this);
			// Runs only after both sets are fetched, because it reads colours from paneProperties
			// and the name format from otherProperties.
			updateProperties();
		}
		catch (CoreException e)
		{
			e.printStackTrace();
		}
		
		try
		{
			this.eventsProperties = (EventPropertiesContainer)SystemProfilerProperties.getProperties("com.alrarix.tools.ide.SystemProfiler.core.properties.events", info.getResource());
			
			// classProp must be set before loadStatesInfo, which reads every state's line style
			// from it.
			classProp = eventsProperties.getClass("Id", 4);
			
			loadStatesInfo();
			
			// Rebuilds the state colours and thicknesses whenever the event properties change.
			EventsChangeListener = new IEventsChangeListener()
			{
				public void eventsChanged(EventsChangeEvent event)
				{
					loadStatesInfo();
				}
			};
			
			eventsProperties.addChangeListener(EventsChangeListener);
		}
		catch (CoreException e)
		{
			e.printStackTrace();
		}

		try{
			cpuProperties = (CPUProperties)SystemProfilerProperties.getProperties("com.alrarix.tools.ide.SystemProfiler.ui.properties.cpu", info.getResource());
			loadCPUInfo();
			
			cpuProperties = (CPUProperties)SystemProfilerProperties.getProperties("com.alrarix.tools.ide.SystemProfiler.ui.properties.cpu", paneInfo.getResource());
			// Rebuilds the CPU colours whenever the CPU properties change.
			CPUPropertiesChangeListener = new IQPropertiesChangeListener(){
				public void propertyChanged(QPropertiesChangeEvent event){
					loadCPUInfo();					
				}
			};
			cpuProperties.addPropertiesChangeListener(CPUPropertiesChangeListener);
		}
		catch (CoreException e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Disposes the previous colours first, because each SWT Color holds a system resource. It then
	 * creates one colour and one thickness per state. Any exception while reading a state, such as
	 * a missing event, a value of the wrong type or a null classProp, falls back to black with
	 * thickness 1, so every slot is always filled.
	 */
	private void loadStatesInfo()
	{
		if (statesColors != null)
			for (int i = 0; i<statesColors.length; i++)
			{
				statesColors[i].dispose();
			}
		
		statesColors = new Color[EVENT_STATES_MAX];
		statesHeight = new int[EVENT_STATES_MAX];
		for (int i = 0; i<EVENT_STATES_MAX; i++)
		{
			try
			{
				statesColors[i] = new Color(null, (RGB)classProp.getEvent("Id", i).getPropertyData("State Line Color"));
				statesHeight[i] = classProp.getEvent("Id", i).getPropertyDataInt("State Line Thickness");
			}
			catch (Exception e)
			{
				statesColors[i] = new Color(null, 0, 0, 0);
				statesHeight[i] = 1;
			}
		}
	}
	
	/**
	 * Always builds exactly eight colours, one per CPU index from 0 to 7. Any failure while
	 * reading a CPU's "Color" falls back to black.
	 */
	private void loadCPUInfo()
	{
		if (cpuColors != null)
			for (int i = 0; i<cpuColors.length; i++)
			{
				cpuColors[i].dispose();
			}
		
		cpuColors = new Color[8];
		for (int i = 0; i<8; i++)
		{
			try
			{
				cpuColors[i] = new Color(null, (RGB)cpuProperties.getCPU(i).getPropertyData("Color"));
			}
			catch (Exception e)
			{
				cpuColors[i] = new Color(null, 0, 0, 0);
			}
		}
	}
	
	private Integer precision = new Integer(0);
	
	/**
	 * setup is called before calling any of the draw methods. This method is a good place to load the draw cache.
	 */
	public void setup(GC gc, ITraceElement element)
	{
	    // The entry and exit records bracket the method when the profiling manager is active. The
	    // same pattern repeats in the other instrumented methods.
	    if ( ProfilingManager.getProfilingManager().isProfiling() )
	    {
	    	ProfilingManager.getProfilingManager().recordEntry(this, ProfilingManager.getMethodId(this, METHOD_NAME_setup, METHOD_PARAMETERS_setup));
	    }
	    this.element = element;
	    // Only process rows use the name format. For example, a process named foo with pid 42 is
	    // shown as "foo   (42)" under format 2 and as "42" under format 1.
	    if(element instanceof TraceProcessElement)
	    {
	        if(processNameFormat == 2)
	        {
	            setElementName(gc, new StringBuffer(String.valueOf(element.getName())).append("   (").append(((TraceProcessElement)element).getPid()).append(")").toString());
	        } else
	        if(processNameFormat == 1)
	        {
	            setElementName(gc, (new StringBuffer()).append(((TraceProcessElement)element).getPid()).toString());
	        } else
	        {
	            setElementName(gc);
	        }
	    } else
	    {
	        setElementName(gc);
	    }
	    AbstractEventAccessor eventAccessor = paneInfo.getEventAccessor();
	    // The provider class is resolved by name once and kept in a static field shared by all
	    // drawers. A missing class is rethrown as a NoClassDefFoundError.
	    Class eventsCacheType = eventsCacheProviderClass;
	    if ( eventsCacheType == null )
	    {
	    	try
		    {
		    	eventsCacheType = Class.forName("com.alrarix.tools.ide.SystemProfiler.neutrino.core.CacheProviders.NeutrinoEventsCacheProvider");
		    	eventsCacheProviderClass = eventsCacheType;
		    }
		    catch ( ClassNotFoundException cnfe )
		    {
		    	throw new NoClassDefFoundError(cnfe.getMessage());
		    }
	    }
	    // The cache is requested for the current cycles-per-pixel scale, so setup must run again
	    // after the scale changes before drawing.
	    eventsCacheProvider = (NeutrinoEventsCacheProvider)eventAccessor.getEventCache(eventsCacheType, convertor.getCyclesPerPixelLong(), null, null);
	    AbstractEventAccessor stateAccessor = paneInfo.getEventAccessor();
	    Class statesCacheType = statesCacheProviderClass;
	    if ( statesCacheType == null )
	    {
	    	try
		    {
		    	statesCacheType = Class.forName("com.alrarix.tools.ide.SystemProfiler.neutrino.core.CacheProviders.NeutrinoStatesCacheProvider");
		    	statesCacheProviderClass = statesCacheType;
		    }
		    catch ( ClassNotFoundException cnfe )
		    {
		    	throw new NoClassDefFoundError(cnfe.getMessage());
		    }
	    }
	    statesCacheProvider = (NeutrinoStatesCacheProvider)stateAccessor.getEventCache(statesCacheType, convertor.getCyclesPerPixelLong(), null, null);
	    // The order matters: setEventLabelLevel scans eventsCacheProvider, which must already be
	    // fetched above, and setTimelineLevel reads the EventLabelLevel it sets.
	    setEventLabelLevel();
	    setTimelineLevel();
	    if ( ProfilingManager.getProfilingManager().isProfiling() )
	    {
	    	ProfilingManager.getProfilingManager().recordExit(this, ProfilingManager.getMethodId(this, METHOD_NAME_setup, METHOD_PARAMETERS_setup));
	    }
	}
	
	/**
	 * Draws the label band first when it exists and moves y down by its height. For example, with
	 * y = 100 the labels start at 100 and the timeline band starts at 122. The return value comes
	 * from the inherited getTotalGraphicHeight rather than from the bands drawn here.
	 */
	public int drawGraphicData(GC gc, int x, int y)
	{	
	    if ( ProfilingManager.getProfilingManager().isProfiling() )
	    {
	    	ProfilingManager.getProfilingManager().recordEntry(this, ProfilingManager.getMethodId(this, METHOD_NAME_drawGraphicData, METHOD_PARAMETERS_drawGraphicData));
	    }
		if (getEventLabelLevel() != -1)
		    y += drawEventLabelGraphicLevel(gc, x, y);
		drawTimelineGraphicLevel(gc, x, y);
	    if ( ProfilingManager.getProfilingManager().isProfiling() )
	    {
	    	ProfilingManager.getProfilingManager().recordExit(this, ProfilingManager.getMethodId(this, METHOD_NAME_drawGraphicData, METHOD_PARAMETERS_drawGraphicData));
	    }
	    return getTotalGraphicHeight();
	}
	
	/**
	 * A parent row gathers the labels of its own events and of every child's events into one band,
	 * all drawn at the same y. The return value is the band height, 22.
	 */
	public int drawEventLabelGraphicLevel(GC gc, int x, int y)
	{
	    if ( ProfilingManager.getProfilingManager().isProfiling() )
	    {
	    	ProfilingManager.getProfilingManager().recordEntry(this, ProfilingManager.getMethodId(this, METHOD_NAME_drawEventLabelGraphicLevel, METHOD_PARAMETERS_drawEventLabelGraphicLevel));
	    }
		ITraceElement children[] = element.getChildren();
		if(children != null && children.length > 0)
		{
		    NeutrinoAbstractCacheProvider.element_cache eventsCache = eventsCacheProvider.getElementCacheItem(element);
		    drawEventLabels(gc, y, eventsCache);
		    for(int i = 0; i < children.length; i++)
		    {
		        eventsCache = eventsCacheProvider.getElementCacheItem(children[i]);
		        drawEventLabels(gc, y, eventsCache);
		    }

		} else
		{
		    NeutrinoAbstractCacheProvider.element_cache eventsCache = eventsCacheProvider.getElementCacheItem(element);
		    drawEventLabels(gc, y, eventsCache);
		}
	    if ( ProfilingManager.getProfilingManager().isProfiling() )
	    {
	    	ProfilingManager.getProfilingManager().recordExit(this, ProfilingManager.getMethodId(this, METHOD_NAME_drawEventLabelGraphicLevel, METHOD_PARAMETERS_drawEventLabelGraphicLevel));
	    }
	    return getGraphicHeight(getEventLabelLevel());
	}
	
	/**
	 * Sets yMiddle, which every drawTimeLine and drawEvent call below reads. A parent row gets a
	 * dotted line across the whole trace plus the events of itself and its children. A leaf row
	 * gets its state spans and then its own events.
	 */
	public int drawTimelineGraphicLevel(GC gc, int x, int y)
	{
	    if ( ProfilingManager.getProfilingManager().isProfiling() )
	    {
	    	ProfilingManager.getProfilingManager().recordEntry(this, ProfilingManager.getMethodId(this, METHOD_NAME_drawTimelineGraphicLevel, METHOD_PARAMETERS_drawTimelineGraphicLevel));
	    }
		ITraceElement children[] = element.getChildren();
		// For example, with y = 122 and a timeline height of 15, yMiddle is 122 + 15/2 = 129.
		yMiddle = y + getGraphicHeight(getTimelineLevel()) / 2;
		if(children != null && children.length > 0)
		{
		    gc.setLineStyle(3);
		    drawTimeLine(gc, paneInfo.getEventAccessor().getStartCycle(), paneInfo.getEventAccessor().getEndCycle(), 1, timelineColor, backgroundColor);
		    gc.setLineStyle(1);
		    NeutrinoAbstractCacheProvider.element_cache eventsCache = eventsCacheProvider.getElementCacheItem(element);
		    drawEvents(gc, eventsCache);
		    for(int i = 0; i < children.length; i++)
		    {
		        eventsCache = eventsCacheProvider.getElementCacheItem(children[i]);
		        drawEvents(gc, eventsCache);
		    }

		} else
		{
		    NeutrinoAbstractCacheProvider.element_cache statesCache = statesCacheProvider.getElementCacheItem(element);
		    NeutrinoAbstractCacheProvider.element_cache eventsCache = eventsCacheProvider.getElementCacheItem(element);
		    if(statesCache != null && statesCache.list != null)
		    {
		        drawStates(gc, statesCache);
		    } else
		    {
		        // Without a state cache, the row shows the element's initial state as a single
		        // line across the whole trace range.
		        int stateCode = (int)paneInfo.getEventAccessor().getInitialState(element);
		        int cpu = paneInfo.getEventAccessor().getInitialCPU(element);
		        // A thread in state 1 on a multi-CPU trace is drawn in its CPU's color instead of
		        // its state color. This branch covers every other state below EVENT_STATES_MAX, and
		        // also CPU numbers of 8 or more, which have no entry in cpuColors.
		        if(stateCode >= 0 && stateCode < EVENT_STATES_MAX && (stateCode != 1 || paneInfo.getEventAccessor().getEventProvider().getCPUCount() == 1 || cpu >= 8))
		        {
		            drawTimeLine(gc, paneInfo.getEventAccessor().getStartCycle(), paneInfo.getEventAccessor().getEndCycle(), statesHeight[stateCode], statesColors[stateCode], backgroundColor);
		        } else
		        if(cpu == -1 || stateCode < 0 || stateCode >= EVENT_STATES_MAX)
		        {
		            if(stateCode >= 0 && stateCode < EVENT_STATES_MAX)
		            {
		                drawTimeLine(gc, paneInfo.getEventAccessor().getStartCycle(), paneInfo.getEventAccessor().getEndCycle(), statesHeight[stateCode], statesColors[stateCode], backgroundColor);
		            }
		        } else
		        {
		            // Reached for state 1 on a multi-CPU trace with a known CPU below 8. The line
		            // takes that CPU's colour and the thickness of state 1.
		            drawTimeLine(gc, paneInfo.getEventAccessor().getStartCycle(), paneInfo.getEventAccessor().getEndCycle(), statesHeight[1], cpuColors[cpu], backgroundColor);
		        }
		    }
		    // Events are drawn after the states so the ticks sit on top of the state lines.
		    drawEvents(gc, eventsCache);
		}
	    if ( ProfilingManager.getProfilingManager().isProfiling() )
	    {
	    	ProfilingManager.getProfilingManager().recordExit(this, ProfilingManager.getMethodId(this, METHOD_NAME_drawTimelineGraphicLevel, METHOD_PARAMETERS_drawTimelineGraphicLevel));
	    }
	    return getGraphicHeight(getTimelineLevel());
	}
	
	/**
	 * Expects ecache and its list to be non-null, which the caller checks. A span whose start and
	 * end map to the same pixel column is skipped, so zoomed-out views draw no zero-width
	 * segments.
	 */
	protected void drawStates(GC gc, NeutrinoAbstractCacheProvider.element_cache ecache)
	{
		ITraceEventFilter eventFilter = paneInfo.getEventAccessor().getFilter();
		int cpuCount = paneInfo.getEventAccessor().getEventProvider().getCPUCount();
		for (int i = 0; i<ecache.list.size(); i++)
		{
			NeutrinoStatesCacheProvider.state_cache states = (NeutrinoStatesCacheProvider.state_cache)ecache.list.get(i);
			int stateCode = TraceCodes.getEventCode(states.header);
			// Only entries with a header other than -1 that pass the filter, when one is set,
			// reach the drawing code. The filter is asked with the shared dummyEvent, on which
			// only the header is set.
			if (states.header != -1)
			{
				dummyEvent.header = states.header;
				if ((eventFilter == null || eventFilter.select(dummyEvent)) && stateCode >= 0 && stateCode < EVENT_STATES_MAX
						&& convertor.cycle2pixel(states.startcycle) != convertor.cycle2pixel(states.endcycle))
				{
					// The CPU number for the colour comes from the span's header, not from the
					// element.
					if (stateCode==1 && cpuCount!=1 && TraceCodes.getCPU(states.header) < 8)
					{
						drawTimeLine(gc, states.startcycle, states.endcycle, statesHeight[1], cpuColors[TraceCodes.getCPU(states.header)], backgroundColor);
					}
					else{
						drawTimeLine(gc, states.startcycle, states.endcycle, statesHeight[stateCode], statesColors[stateCode], backgroundColor);
					}
				}
			}
		}
	}
	
	/**
	 * The tick height is two thirds of the timeline band: 15 / 3.0 * 2.0 = 10. Entries whose
	 * header is -1 never reach the filter, so they are always drawn.
	 */
	protected void drawEvents(GC gc, NeutrinoAbstractCacheProvider.element_cache ecache)
	{
		if (ecache == null || ecache.list==null)
			return;
		ITraceEventFilter eventFilter = paneInfo.getEventAccessor().getFilter();
		int eventHeight = (int)(getGraphicHeight(getTimelineLevel())/3.0*2.0);
		for (int i = 0; i<ecache.list.size(); i++)
		{
			NeutrinoEventsCacheProvider.event_cache event = (NeutrinoEventsCacheProvider.event_cache)ecache.list.get(i);
			
			if (eventFilter!=null && event.header != -1)
			{
				dummyEvent.header = event.header;
				if (!eventFilter.select(dummyEvent))
					continue;
			}
			
			drawEvent(gc, event.cycle, eventHeight, eventColor, backgroundColor, event.header == -1);
		}
	}
	
	/**
	 * Converts both cycles to pixels. A height of 1 draws a line along yMiddle. Any other height
	 * fills a rectangle centred on yMiddle; for example, height 4 with yMiddle 129 covers y 127 to
	 * 130.
	 */
	public void drawTimeLine(GC gc, long startcycle, long endcycle, int height, Color colour, Color highlight)
	{
		if ( gc == null)
			return;
		int x1 = convertor.cycle2pixel(startcycle);
		int x2 = convertor.cycle2pixel(endcycle);
		if (height == 1)
		{
			gc.setForeground(colour);
			gc.setLineWidth(height);
			gc.drawLine(x1, yMiddle, x2, yMiddle);
		}
		else
		{
			gc.setBackground(colour);
			gc.fillRectangle(x1, yMiddle - height/2, x2-x1, height);
		}
	}
	
	/**
	 * Convenience overload that forwards false as the last argument.
	 */
	public void drawEvent(GC gc, long cycle, int height, Color colour, Color highlight)
	{
		drawEvent(gc, cycle, height, colour, highlight, false);
	}
	
	/**
	 * Draws a one-pixel vertical tick centred on yMiddle; for example, height 10 with yMiddle 129
	 * spans 134 down to 124. The line width is reset to 1 because drawTimeLine may have changed
	 * it.
	 */
	public void drawEvent(GC gc, long cycle, int height, Color colour, Color highlight, boolean half)
	{
		if ( gc == null)
			return;
		int x1 = convertor.cycle2pixel(cycle);
		gc.setForeground(colour);
		gc.setLineWidth(1);
		gc.drawLine(x1, yMiddle + height/2, x1, yMiddle - height/2);
	}

	boolean isEventLabelVisible() {
		return paneInfo.isEventLabelVisible();
	}
	
	
	/**
	 * Applies the same filtering as drawEvents and draws only the events for which
	 * getEventLabelString returns text.
	 */
	protected void drawEventLabels(GC gc, int y, NeutrinoAbstractCacheProvider.element_cache ecache)
	{
		if (ecache == null || ecache.list==null)
			return;
		String eventLabel = null;
		ITraceEventFilter eventFilter = paneInfo.getEventAccessor().getFilter();
		for (int i = 0; i<ecache.list.size(); i++)
		{
			NeutrinoEventsCacheProvider.event_cache event = (NeutrinoEventsCacheProvider.event_cache)ecache.list.get(i);
			
			if (eventFilter!=null && event.header != -1)
			{
				dummyEvent.header = event.header;
				if (!eventFilter.select(dummyEvent))
					continue;
			}
			
			eventLabel = getEventLabelString(event);
			if ( eventLabel != null )
			{
				drawEventLabel(gc, event.cycle, y, eventLabel, getEventLabelColor(event));
			}
		}
	}

	/**
	 * The leader line runs from the bottom of the text to the bottom of the label band, at the
	 * event's pixel. The text is centred on that pixel but clamped to start at x = 1 or later. For
	 * example, an event at x = 50 with text 30 wide starts at 35, and one at x = 10 starts at 1. A
	 * label only reaches here for event codes that also have a label colour.
	 */
	public void drawEventLabel(GC gc, long cycle, int y, String label, Color labelColor)
	{
		if ( gc == null || label == null )
			return;
		Point extent = gc.textExtent(label);
		gc.setForeground(foregroundColor);
		gc.setBackground(labelColor);
		gc.setLineWidth(1);		
		int x = convertor.cycle2pixel(cycle);
		
		gc.setBackground(labelColor);
		gc.setForeground(foregroundColor);
		gc.drawLine(x, y + extent.y, x, y + getGraphicHeight(getEventLabelLevel()));
		x = Math.max(x - extent.x/2, 1);
		gc.drawText(label, x, y);
		gc.drawRectangle(x - 1, y, extent.x + 1, extent.y);
	}

	public void drawConnector(long fromcycle, long tocycle, ITraceElement to, Color colour, Color hl)
	{
	}
	
	/**
	 * Both paneProperties and otherProperties report here, and either change rebuilds every pane
	 * colour and the name format.
	 */
	public void propertyChanged(QPropertiesChangeEvent event)
	{
		updateProperties();
	}
	
	/**
	 * Any level other than the label level is 15 pixels. When labels are off, EventLabelLevel is
	 * -1, so a query for level -1 still returns 22.
	 */
	public int getGraphicHeight(int level)
	{
		if (level == getEventLabelLevel())
			return EVENT_LABEL_GRAPHIC_HEIGHT;
		else
			return TIMELINE_GRAPHIC_HEIGHT;
	}
	
	/**
	 * One band without labels, two with them.
	 */
	public int getNbrGraphicLevel()
	{
		if (getEventLabelLevel() != -1)
			return 2;
		else
			return 1;
	}
	
	/////////////////////////////// ITEMS TOOL TIP MANAGEMENT ///////////////////////////////
	
	public long getMouseCycle(Mouse2ElementInfo info, MouseEvent e)
	{
		// Returns the cycle of the event nearest the mouse within the search window, or -1 when
		// there is none.
		NeutrinoEventsCacheProvider.event_cache event = getEventCache(info, e);
		
		if (event != null)
			return event.cycle;
		else
			return -1;
	}
	
	public void setElementNameTooltip(Mouse2ElementInfo info)
	{
		// Builds one line per known fact. For example, a process with a parent and three children
		// gives "Name : x", "Pid : 42", "Parent : y" and "Children : 3" on separate lines.
		ITraceElement children[] = info.element.getChildren();
		String elementInfo = new StringBuffer("Name : ").append(info.element.getName()).toString();
		if (info.element instanceof TraceProcessElement)
			elementInfo = new StringBuffer(String.valueOf(elementInfo)).append("\nPid : ").append(((TraceProcessElement)info.element).getPid()).toString();
		else if (info.element instanceof TraceThreadElement)
			elementInfo = new StringBuffer(String.valueOf(elementInfo)).append("\nId : ").append(((TraceThreadElement)info.element).getThreadId()).toString();
		if (info.element.getParent() != null)
			elementInfo = new StringBuffer(String.valueOf(elementInfo)).append("\nParent : ").append(info.element.getParent().getName()).toString();
		if (children != null &&  children.length > 0)
			elementInfo = new StringBuffer(String.valueOf(elementInfo)).append("\nChildren : ").append(children.length).toString();
		
		canvas.setToolTipText(elementInfo);
	}
	
	public void setGraphicTooltip(Mouse2ElementInfo info, MouseEvent e)
	{
		// Three cases: an event near the mouse gets a detailed event tooltip, a thread row without
		// one gets the state under the mouse, and any other row clears the tooltip.
		NeutrinoEventsCacheProvider.event_cache event = getEventCache(info, e);
		if (event !=null)
		{
			int event_code = TraceCodes.getEventCode(event.header);
			int class_code = TraceCodes.getEventClass(event.header);
			
			// Only a NoSuchElementException from the name lookups switches to the plain numeric
			// tooltip in the catch block. Any other exception leaves this method.
			try	//Try to display more interesting tool tips
			{
				EventClassProperties classProp = eventsProperties.getClass("Id", class_code);
				QProperties eventProp =  classProp.getEvent("Id", event_code);
				
				// The full event is optional. Without it, the tooltip has no Index line and no
				// interpreted values.
				TraceEvent traceEvent = paneInfo.getEventAccessor().getEventByCycle(event.cycle);
				Properties prop = null;
				if (traceEvent != null)
				{
					ITraceEventDataInterpreter interpreter = paneInfo.getEventAccessor().getEventProvider().getTraceEventDataInterpreter();
					if (interpreter != null)
					{
						prop = interpreter.getInterpretedValues(traceEvent);
					}
				}
				
				long ns = TraceUtil.cycle2ns(event.cycle, paneInfo.getEventAccessor().getEventProvider(), true);
				StringBuffer buffer = new StringBuffer();
				
				if (traceEvent != null)
					buffer.append(new StringBuffer("Index : ").append(traceEvent.event_index).append("\n").toString());
				
				buffer.append(new StringBuffer("Code : ").append((Object)eventProp.getPropertyData("Name")).append("\n").toString());
				buffer.append(new StringBuffer("Class : ").append((Object)classProp.getPropertyData("Name")).append("\n").toString());
				// CPU numbers are shown counting from 1, so a header CPU of 0 reads "CPU : 1".
				buffer.append(new StringBuffer("CPU : ").append(TraceCodes.getCPU(event.header)+1).append("\n").toString());
				buffer.append(new StringBuffer("Timestamp : ").append(TimeFmt.toString(ns, true)).toString());
    				
				if (prop != null)
				{
					// Each interpreted value adds a "name = value" line. The order comes from the
					// Properties enumeration, which is not sorted.
					Enumeration propNames = prop.propertyNames();
					String name;
					while (propNames.hasMoreElements())
					{
						name = (String)propNames.nextElement();
						buffer.append(new StringBuffer("\n").append(name).toString());
						buffer.append(new StringBuffer(" = ").append(prop.getProperty(name)).toString());
					}
				}
				
				canvas.setToolTipText(buffer.toString());
			}
			catch (NoSuchElementException ex)
			{
				long ns = TraceUtil.cycle2ns(event.cycle, paneInfo.getEventAccessor().getEventProvider(), true);
				
				canvas.setToolTipText(new StringBuffer("Code : ").append(TraceCodes.getEventCode(event.header)).append("\n")
						.append("Class : ").append(TraceCodes.getEventClass(event.header)).append("\n")
						.append("CPU : ").append(TraceCodes.getCPU(event.header)+1).append("\n")
						.append("Timestamp : ").append(TimeFmt.toString(ns, true)).toString());
			}
		}
		else if (info.element instanceof TraceThreadElement)
		{
			// The spans are scanned from last to first, and every span that strictly contains the
			// cursor cycle overwrites the tooltip. The lowest-index match therefore wins. If no
			// span matches, the previous tooltip text stays.
			long cycle = paneInfo.getCyclesConvertor().pixel2cycle(e.x);
			NeutrinoAbstractCacheProvider.element_cache ecache = statesCacheProvider.getElementCacheItem(info.element);
			if (ecache!=null && ecache.list != null)
			{
				for (int i = ecache.list.size()-1; i>=0; i--)
				{
					NeutrinoStatesCacheProvider.state_cache states = (NeutrinoStatesCacheProvider.state_cache)ecache.list.get(i);
					if (states.startcycle < cycle && states.endcycle > cycle)
					{
						canvas.setToolTipText(QNXProcessThread.toString(TraceCodes.getEventCode(states.header)));
					}
				}
			}
			else
			{
				// Without a state cache, the tooltip names the thread's initial state.
				long state = paneInfo.getEventAccessor().getInitialState(info.element);
				canvas.setToolTipText(QNXProcessThread.toString((int)state));
			}
		}
		else
			canvas.setToolTipText(null);
	}
	
	/**
	 * The search window is 25 pixels expressed in cycles; at 1000 cycles per pixel that is 25000
	 * cycles either side. The element's own events are searched first and then each child's. A
	 * candidate replaces the current best only when it is strictly closer, so on a tie the earlier
	 * find is kept.
	 */
	protected NeutrinoEventsCacheProvider.event_cache getEventCache(Mouse2ElementInfo info, MouseEvent e)
	{
	    if ( ProfilingManager.getProfilingManager().isProfiling() )
	    {
	    	ProfilingManager.getProfilingManager().recordEntry(this, ProfilingManager.getMethodId(this, METHOD_NAME_getEventCache, METHOD_PARAMETERS_getEventCache));
	    }
		ITraceElement[] children = info.element.getChildren();
		NeutrinoEventsCacheProvider.event_cache closestEvent = null;
		long cycle = convertor.pixel2cycle(e.x);
		long diff = (long)(convertor.getCyclesPerPixel() * 25);
		NeutrinoAbstractCacheProvider.element_cache eventsCache = eventsCacheProvider.getElementCacheItem(info.element);
		NeutrinoEventsCacheProvider.event_cache tmp_event = null;
		
		if (eventsCache != null && eventsCache.list != null){
			tmp_event = getClosestEventCache(cycle, diff, 0, eventsCache.list.size(), eventsCache);
			
			if ( tmp_event != null )
			{
				if ( closestEvent == null )
				{
					closestEvent = tmp_event;
				}
				else if ( Math.abs(tmp_event.cycle - cycle) < Math.abs(closestEvent.cycle - cycle) )
				{
					closestEvent = tmp_event;
				}
			}
		}
		
		if(children != null && children.length > 0){
			for(int i = 0; i < children.length; i++){
				eventsCache = eventsCacheProvider.getElementCacheItem(children[i]);
				if (eventsCache != null && eventsCache.list != null)
				{
					tmp_event = getClosestEventCache(cycle, diff, 0, eventsCache.list.size(), eventsCache);
					
					if ( tmp_event != null )
					{
						if ( closestEvent == null )
						{
							closestEvent = tmp_event;
						}
						else if ( Math.abs(tmp_event.cycle - cycle) < Math.abs(closestEvent.cycle - cycle) )
						{
							closestEvent = tmp_event;
						}
					}
				}
			}
		}	
	    if ( ProfilingManager.getProfilingManager().isProfiling() )
	    {
	    	ProfilingManager.getProfilingManager().recordExit(this, ProfilingManager.getMethodId(this, METHOD_NAME_getEventCache, METHOD_PARAMETERS_getEventCache));
	    }
		return closestEvent;
	}
	
	/**
	 * Linear scan of the index range from startIndex up to, but not including, endIndex. An event
	 * qualifies when its distance is at most diff. Ties keep the first one found, and the result
	 * is null when nothing qualifies.
	 */
	protected NeutrinoEventsCacheProvider.event_cache getClosestEventCache(long cycle, long diff, int startIndex, int endIndex, NeutrinoAbstractCacheProvider.element_cache eventsCache)
	{
		NeutrinoEventsCacheProvider.event_cache closestEvent = null;
		NeutrinoEventsCacheProvider.event_cache tmp_event = null;
		for (int i = startIndex; i < endIndex; i++)
		{
			tmp_event = (NeutrinoEventsCacheProvider.event_cache)eventsCache.list.get(i);
			if (Math.abs(tmp_event.cycle - cycle) <= diff)
			{
				if ( closestEvent == null )
				{
					closestEvent = tmp_event;
				}
				else if ( Math.abs(tmp_event.cycle - cycle) < Math.abs(closestEvent.cycle - cycle) )
				{
					closestEvent = tmp_event;
				}
			}
		}
		return closestEvent;
	}
	
	
	/**
	 * Each old colour is disposed before it is replaced. The RGB values must be present in
	 * paneProperties, because each value is cast to RGB directly.
	 */
	private void updateProperties()
	{
		if(backgroundColor != null)
			backgroundColor.dispose();
		backgroundColor = new Color(Display.getDefault(), (RGB)paneProperties.getPropertyData("Background"));
		
		if(foregroundColor != null)
			foregroundColor.dispose();
		foregroundColor = new Color(Display.getDefault(), (RGB)paneProperties.getPropertyData("Text"));
		
		if (selectionColor != null)
			selectionColor.dispose();
		selectionColor = new Color(Display.getDefault(), (RGB)paneProperties.getPropertyData("Element Selection"));

		if (rangeSelectionColor != null)
			rangeSelectionColor.dispose();
		rangeSelectionColor = new Color(Display.getDefault(), (RGB)paneProperties.getPropertyData("Range Selection"));
		
		if (rangeMarkersColor != null)
			rangeMarkersColor.dispose();
		rangeMarkersColor = new Color(Display.getDefault(), (RGB)paneProperties.getPropertyData("Range Markers"));
		
		if (searchMarkersColor != null)
			searchMarkersColor.dispose();
		searchMarkersColor = new Color(Display.getDefault(), (RGB)paneProperties.getPropertyData("Search Markers"));
		
		if(timelineColor != null)
			timelineColor.dispose();
		timelineColor = new Color(Display.getDefault(), (RGB)paneProperties.getPropertyData("Timeline"));
		
		if(eventColor != null)
			eventColor.dispose();
		eventColor = new Color(Display.getDefault(), (RGB)paneProperties.getPropertyData("Event"));
		
		// The array is created once and kept, so later calls can dispose the previous blends. Slot
		// 0 mixes selection with range selection, slot 1 selection with range markers, slot 2
		// range selection with range markers, and slot 3 all three.
		if (blendedColors == null)
		{
			blendedColors = new Color[4];
			blendedColors[0] = null;
			blendedColors[1] = null;
			blendedColors[2] = null;
			blendedColors[3] = null;
		}
		
		if (blendedColors[0] != null)
			blendedColors[0].dispose();
		// Channel-wise average with integer division; for example, (255,0,0) and (0,0,255) blend
		// to (127,0,127).
		blendedColors[0] = new Color(Display.getDefault(), (selectionColor.getRGB().red+rangeSelectionColor.getRGB().red)/2, (selectionColor.getRGB().green+rangeSelectionColor.getRGB().green)/2, (selectionColor.getRGB().blue+rangeSelectionColor.getRGB().blue)/2);

		if (blendedColors[1] != null)
			blendedColors[1].dispose();
		blendedColors[1] = new Color(Display.getDefault(), (selectionColor.getRGB().red+rangeMarkersColor.getRGB().red)/2, (selectionColor.getRGB().green+rangeMarkersColor.getRGB().green)/2, (selectionColor.getRGB().blue+rangeMarkersColor.getRGB().blue)/2);
		
		if (blendedColors[2] != null)
			blendedColors[2].dispose();
		blendedColors[2] = new Color(Display.getDefault(), (rangeSelectionColor.getRGB().red+rangeMarkersColor.getRGB().red)/2, (rangeSelectionColor.getRGB().green+rangeMarkersColor.getRGB().green)/2, (rangeSelectionColor.getRGB().blue+rangeMarkersColor.getRGB().blue)/2);
		
		if (blendedColors[3] != null)
			blendedColors[3].dispose();
		blendedColors[3] = new Color(Display.getDefault(), (selectionColor.getRGB().red+rangeSelectionColor.getRGB().red+rangeMarkersColor.getRGB().red)/3, (selectionColor.getRGB().green+rangeSelectionColor.getRGB().green+rangeMarkersColor.getRGB().green)/3, (selectionColor.getRGB().blue+rangeSelectionColor.getRGB().blue+rangeMarkersColor.getRGB().blue)/3);
		
		processNameFormat = otherProperties.getPropertyDataInt("Process Name");
	}
	
	/**
	 * The colour arrays are set to null after disposal, so a repeated call skips them. The single
	 * colours and icons are not cleared. Removing the listeners assumes initialize obtained all
	 * four property objects; a field left null makes these calls throw.
	 */
	public void dispose()
	{
		if (statesColors != null)
		{
			for (int i = 0; i<statesColors.length; i++)
			{
				statesColors[i].dispose();
			}
			statesColors = null;
		}
		if (cpuColors != null)
		{
			for (int i = 0; i<cpuColors.length; i++)
			{
				cpuColors[i].dispose();
			}
			cpuColors = null;
		}
		if (backgroundColor != null)
			backgroundColor.dispose();
		
		if (foregroundColor != null)
			foregroundColor.dispose();
		
		if (selectionColor != null)
			selectionColor.dispose();

		if (rangeSelectionColor != null)
			rangeSelectionColor.dispose();
		
		if (rangeMarkersColor != null)
			rangeMarkersColor.dispose();
		
		if (searchMarkersColor != null)
			searchMarkersColor.dispose();
		
		if(timelineColor != null)
			timelineColor.dispose();
		
		if(eventColor != null)
			eventColor.dispose();
		
		if (blendedColors != null)
		{
			if (blendedColors[0] != null)
			{
				blendedColors[0].dispose();
			}
			if (blendedColors[1] != null)
			{
				blendedColors[1].dispose();
			}
			if (blendedColors[2] != null)
			{
				blendedColors[2].dispose();
			}
			if (blendedColors[3] != null)
			{
				blendedColors[3].dispose();
			}
			blendedColors = null;
		}
		
		if (processIcon != null)
		{
			processIcon.dispose();
		}
		
		if (threadIcon != null)
		{
			threadIcon.dispose();
		}

		if (interruptIcon != null)
		{
			interruptIcon.dispose();
		}

		if (handlerIcon != null)
		{
			handlerIcon.dispose();
		}
		
		eventsProperties.removeChangeListener(EventsChangeListener);
		cpuProperties.removePropertiesChangeListener(CPUPropertiesChangeListener);
		paneProperties.removePropertiesChangeListener(this);
		otherProperties.removePropertiesChangeListener(this);
	}
	
	/**
	 * Labels appear only when the pane shows them and at least one cached event has label text.
	 * For a parent, only the children's caches are scanned, and the scan stops at the first
	 * labelled event. Every return path records the profiling exit before leaving.
	 */
	protected void setEventLabelLevel()
	{
	    if ( ProfilingManager.getProfilingManager().isProfiling() )
	    {
	    	ProfilingManager.getProfilingManager().recordEntry(this, ProfilingManager.getMethodId(this, METHOD_NAME_setEventLabelLevel));
	    }
		if (!isEventLabelVisible())
		{
			EventLabelLevel = -1;
		    if ( ProfilingManager.getProfilingManager().isProfiling() )
		    {
		    	ProfilingManager.getProfilingManager().recordExit(this, ProfilingManager.getMethodId(this, METHOD_NAME_setEventLabelLevel));
		    }
			return;
		}
		ITraceElement children[] = element.getChildren();
		if(children != null && children.length > 0)
		{
		    for(int i = 0; i < children.length; i++)
		    {
		        NeutrinoAbstractCacheProvider.element_cache eventsCache = eventsCacheProvider.getElementCacheItem(children[i]);
		        if(eventsCache == null || eventsCache.list == null)
		            continue;
		        for(int j = 0; j < eventsCache.list.size(); j++)
		        {
		            NeutrinoEventsCacheProvider.event_cache event = (NeutrinoEventsCacheProvider.event_cache)eventsCache.list.get(j);
		            if(getEventLabelString(event) != null)
		            {
		                EventLabelLevel = 0;
		                if ( ProfilingManager.getProfilingManager().isProfiling() )
		                {
		                	ProfilingManager.getProfilingManager().recordExit(this, ProfilingManager.getMethodId(this, METHOD_NAME_setEventLabelLevel));
		                }
		                return;
		            }
		        }

		    }

		} else
		{
		    NeutrinoAbstractCacheProvider.element_cache eventsCache = eventsCacheProvider.getElementCacheItem(element);
		    if(eventsCache != null && eventsCache.list != null)
		    {
		        for(int j = 0; j < eventsCache.list.size(); j++)
		        {
		            NeutrinoEventsCacheProvider.event_cache event = (NeutrinoEventsCacheProvider.event_cache)eventsCache.list.get(j);
		            if(getEventLabelString(event) != null)
		            {
		                EventLabelLevel = 0;
		                if ( ProfilingManager.getProfilingManager().isProfiling() )
		                {
		                	ProfilingManager.getProfilingManager().recordExit(this, ProfilingManager.getMethodId(this, METHOD_NAME_setEventLabelLevel));
		                }
		                return;
		            }
		        }

		    }
		}
	    if ( ProfilingManager.getProfilingManager().isProfiling() )
	    {
	    	ProfilingManager.getProfilingManager().recordExit(this, ProfilingManager.getMethodId(this, METHOD_NAME_setEventLabelLevel));
	    }
		EventLabelLevel = -1;
	}
	
	public int getEventLabelLevel(){
		return EventLabelLevel;
	}
	
	/**
	 * The timeline is level 1 when a label band sits above it, otherwise level 0.
	 */
	protected void setTimelineLevel(){
	    if ( ProfilingManager.getProfilingManager().isProfiling() )
	    {
	    	ProfilingManager.getProfilingManager().recordEntry(this, ProfilingManager.getMethodId(this, METHOD_NAME_setTimelineLevel));
	    }
		if (getEventLabelLevel() != -1){
			TimelineLevel = 1;
		    if ( ProfilingManager.getProfilingManager().isProfiling() )
		    {
		    	ProfilingManager.getProfilingManager().recordExit(this, ProfilingManager.getMethodId(this, METHOD_NAME_setTimelineLevel));
		    }
			return;
		}
	    if ( ProfilingManager.getProfilingManager().isProfiling() )
	    {
	    	ProfilingManager.getProfilingManager().recordExit(this, ProfilingManager.getMethodId(this, METHOD_NAME_setTimelineLevel));
	    }
		TimelineLevel = 0;
	}
	
	public int getTimelineLevel(){
		return TimelineLevel;
	}
	
	/**
	 * Distance from the row top to the middle of the timeline band: 22 + 15/2 = 29 with labels, or
	 * 7 without.
	 */
	public int getTimelineGraphicOffset()
	{
		if (getEventLabelLevel() != -1)
			return getGraphicHeight(getEventLabelLevel()) + getGraphicHeight(getTimelineLevel())/2;
		else
			return getGraphicHeight(getTimelineLevel())/2;
	}
	
	/**
	 * Only class 2 events have labels. Code 13 gives "errno " followed by the interpreted "err"
	 * value, for example "errno 5". Codes 11, 12 and 20 give the interpreted "function" value.
	 * Each call looks up the full event by cycle and interprets it, and this happens both in
	 * setEventLabelLevel and during drawing.
	 */
	protected String getEventLabelString(NeutrinoEventsCacheProvider.event_cache event)
	{
		int classId = TraceCodes.getEventClass(event.header);
		int code = TraceCodes.getEventCode(event.header);
		switch (classId){
			case 2:
			switch(code){
				case 13:
				{
					ITraceEventDataInterpreter interpreter = paneInfo.getEventAccessor().getEventProvider().getTraceEventDataInterpreter();
					if (interpreter == null) return null;
					Properties properties = interpreter.getInterpretedValues(paneInfo.getEventAccessor().getEventByCycle(
					        event.cycle));
					if (properties == null) return null;
					String label = properties.getProperty("err");
					if (label!=null)
					{
						label = new StringBuffer("errno ").append(label).toString();
					}
					return label;
				}
				case 11:
				case 12:
				case 20:
				{
					ITraceEventDataInterpreter interpreter = paneInfo.getEventAccessor().getEventProvider().getTraceEventDataInterpreter();
					if (interpreter == null) return null;
					Properties properties = interpreter.getInterpretedValues(paneInfo.getEventAccessor().getEventByCycle(
					        event.cycle));
					String label = null;
					if (properties != null)
					{
						label = properties.getProperty("function");
					}
					return label;
				}
				default:
					return null;
			}
			default:
				return null;
		}
	}
	
	/**
	 * Covers the same class 2 codes that can carry a label and returns the range selection colour
	 * for them, or null for any other event.
	 */
	protected Color getEventLabelColor(NeutrinoEventsCacheProvider.event_cache event)
	{
		int classId = TraceCodes.getEventClass(event.header);
		int code = TraceCodes.getEventCode(event.header);
		switch (classId){
			case 2:
			switch(code){
				case 11:
				case 12:
				case 13:
				case 20:
					return rangeSelectionColor;
				default:
					return null;
			}
			default:
				return null;
		}
	}
	
	/**
	 * Moves y past the heights of all bands above the timeline, 22 when labels are shown, so the
	 * markers cover only the 15-pixel timeline band.
	 */
	protected void drawSearchMarkers(GC gc, int y, int height, IMarker[] markers, ITraceElement element)
	{
		for (int i = 0; i < getTimelineLevel(); i++)
			y += getGraphicHeight(i);
		super.drawSearchMarkers(gc, y, getGraphicHeight(getTimelineLevel()), markers, element);
	}
	
	/**
	 * Each drawer instance creates its own four icon images when it is constructed, and they are
	 * released in dispose.
	 */
	protected Image processIcon = SystemProfilerUIPlugin.getDefault().getImageRegistry().getDescriptor("PROCESS_IMAGE").createImage(Display.getDefault());
	protected Image threadIcon = SystemProfilerUIPlugin.getDefault().getImageRegistry().getDescriptor("THREAD_IMAGE").createImage(Display.getDefault());
	protected Image interruptIcon = SystemProfilerUIPlugin.getDefault().getImageRegistry().getDescriptor("INTERRUPT_IMAGE").createImage(Display.getDefault());
	protected Image handlerIcon = SystemProfilerUIPlugin.getDefault().getImageRegistry().getDescriptor("HANDLER_IMAGE").createImage(Display.getDefault());
	/**
	 * Returns null for element types other than these four.
	 */
	protected Image getElementIcon(ITraceElement element)
	{
		if (element instanceof TraceProcessElement)
			return processIcon;
		
		if (element instanceof TraceThreadElement)
			return threadIcon;
		
		if (element instanceof TraceInterruptElement)
			return interruptIcon;

		if (element instanceof TraceInterruptHandlerElement)
			return handlerIcon;

		return null;
	}
	
	/**
	 * Method names and parameter types passed to ProfilingManager.getMethodId to identify the
	 * instrumented methods.
	 */
	private static final String METHOD_NAME_setup = "setup";
	private static final Class[] METHOD_PARAMETERS_setup = new Class[] { GC.class, ITraceElement.class };
	private static final String METHOD_NAME_drawGraphicData = "drawGraphicData";
	private static final Class[] METHOD_PARAMETERS_drawGraphicData = new Class[] { GC.class, Integer.TYPE, Integer.TYPE };
	private static final String METHOD_NAME_drawEventLabelGraphicLevel = "drawEventLabelGraphicLevel";
	private static final Class[] METHOD_PARAMETERS_drawEventLabelGraphicLevel = new Class[] { GC.class, Integer.TYPE, Integer.TYPE };
	private static final String METHOD_NAME_drawTimelineGraphicLevel = "drawTimelineGraphicLevel";
	private static final Class[] METHOD_PARAMETERS_drawTimelineGraphicLevel = new Class[] { GC.class, Integer.TYPE, Integer.TYPE };
	private static final String METHOD_NAME_setEventLabelLevel = "setEventLabelLevel";
	private static final String METHOD_NAME_setTimelineLevel = "setTimelineLevel";
	private static final String METHOD_NAME_getEventCache = "getEventCache";
	private static final Class[] METHOD_PARAMETERS_getEventCache = new Class[] { Mouse2ElementInfo.class, MouseEvent.class };
	/**
	 * Provider classes resolved lazily in setup and shared by every instance.
	 */
	static Class eventsCacheProviderClass = null;
	static Class statesCacheProviderClass = null;

	
}
