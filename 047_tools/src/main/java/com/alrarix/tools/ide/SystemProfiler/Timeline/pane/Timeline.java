/*
 * Shows a trace timeline pane: it creates its controls on a canvas, turns the colour values in its
 * timeline property set into SWT colours it owns, and gets a timeline drawer and an IPC drawer
 * from the pane's presets. It listens to the trace filter, the timeline and other property sets,
 * the events container and the CPU properties, and answers each change with a redraw whose flag
 * mask depends on the source. Pane info changes go through infoChanged, which picks one redraw
 * mask per event. Static lookups build drawers by name from the plugin's extension points, and
 * dispose releases colours and unregisters listeners.
 */
package com.alrarix.tools.ide.SystemProfiler.Timeline.pane;

import com.alrarix.tools.ide.SystemProfiler.Timeline.TimelinePlugin;
import com.alrarix.tools.ide.SystemProfiler.core.filters.ITraceFilter;
import com.alrarix.tools.ide.SystemProfiler.core.filters.ITraceFilterChangeListener;
import com.alrarix.tools.ide.SystemProfiler.core.properties.IQPropertiesChangeListener;
import com.alrarix.tools.ide.SystemProfiler.core.properties.QPropertiesChangeEvent;
import com.alrarix.tools.ide.SystemProfiler.core.properties.SystemProfilerProperties;
import com.alrarix.tools.ide.SystemProfiler.core.properties.events.EventPropertiesContainer;
import com.alrarix.tools.ide.SystemProfiler.core.properties.events.EventsChangeEvent;
import com.alrarix.tools.ide.SystemProfiler.core.properties.events.IEventsChangeListener;
import com.alrarix.tools.ide.SystemProfiler.ui.editor.toolbar.ActionsManager;
import com.alrarix.tools.ide.SystemProfiler.ui.panes.IIPCDrawer;
import com.alrarix.tools.ide.SystemProfiler.ui.panes.ISystemProfilerDrawer;
import com.alrarix.tools.ide.SystemProfiler.ui.panes.PaneInfoEvent;
import com.alrarix.tools.ide.SystemProfiler.ui.panes.RangeSelectionEvent;
import com.alrarix.tools.ide.SystemProfiler.ui.panes.SystemProfilerPane;
import com.alrarix.tools.ide.SystemProfiler.ui.properties.cpu.CPUProperties;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Display;

public class Timeline extends SystemProfilerPane implements IQPropertiesChangeListener {
    
    /**
     * Built by updateProperties from the timeline property set; each is disposed before it is
     * replaced and again in dispose.
     */
    protected Color timelineColor = null;
    protected Color eventColor = null;
    protected Color rangeSelectionColor = null;
    protected Color rangeMarkersColor = null;    
    protected Color searchMarkersColor = null;
    
    /**
     * Changes to either set reach propertyChanged on this pane, which rebuilds every colour; only
     * properties supplies colour data.
     */
    protected SystemProfilerProperties properties = null;
    protected SystemProfilerProperties otherProperties = null;
    protected EventPropertiesContainer eventsProperties = null;
    protected CPUProperties cpuProperties = null;
    /**
     * Kept in fields so dispose can remove the very instances that were registered.
     */
    protected ITraceFilterChangeListener filterChangeListener = null;
    protected IEventsChangeListener EventsChangeListener = null;
    protected IQPropertiesChangeListener CPUPropertiesChangeListener = null;

    public Timeline() {
        super();
        filterChangeListener = new ITraceFilterChangeListener() {
            public void filterChange(Object source, int what) {
                // Redraws with mask 4 when what is 0 or has bit 2 set: what=3 gives 3&2=2 and
                // redraws, while what=1 gives 0 and does not.
                if (what == 0 || (what & 2) != 0) {
                    redraw(4);
                }
            }
        };
    }    
    
    public void createControls(Canvas canvas) {
        try {
            // Each lookup is keyed by a property set id and the pane's resource, and this pane is
            // registered on both results.
            properties = SystemProfilerProperties.getProperties("com.alrarix.tools.ide.SystemProfiler.Timeline.properties.Timeline", paneInfo.getResource());
            properties.addPropertiesChangeListener(this);
            otherProperties = SystemProfilerProperties.getProperties("com.alrarix.tools.ide.SystemProfiler.Timeline.properties.others", paneInfo.getResource());
            otherProperties.addPropertiesChangeListener(this);
        } catch (CoreException e) {
            e.printStackTrace();
        }  
        
        try {
            // Event property changes only redraw with mask 4 and rebuild no colours.
            eventsProperties = (EventPropertiesContainer) SystemProfilerProperties.getProperties("com.alrarix.tools.ide.SystemProfiler.core.properties.events", paneInfo.getResource());
            EventsChangeListener = new IEventsChangeListener() {
                public void eventsChanged(EventsChangeEvent event) {
                    redraw(4);
                }               
            };
            eventsProperties.addChangeListener(EventsChangeListener); 
            
        } catch (CoreException e) {
            e.printStackTrace();
        }
        
        try {
            // CPU property changes also redraw with mask 4; colours are not rebuilt for them.
            cpuProperties = (CPUProperties) SystemProfilerProperties.getProperties("com.alrarix.tools.ide.SystemProfiler.ui.properties.cpu", paneInfo.getResource());
            CPUPropertiesChangeListener = new IQPropertiesChangeListener() {
                public void propertyChanged(QPropertiesChangeEvent event) {
                    redraw(4);
                }
            };
            cpuProperties.addPropertiesChangeListener(CPUPropertiesChangeListener);
        } catch (CoreException e) {
            e.printStackTrace();
        }
        
        // Filter listening and drawer setup come after the superclass has built its controls;
        // updateDrawers hands the inherited canvas field to the drawers.
        super.createControls(canvas);
        
        ITraceFilter filter = paneInfo.getFilter();
        if (filter != null) {
        	filter.addFilterChangeListener(filterChangeListener);
        }

        try {
            // A CoreException from the preset lookup is ignored and setup goes on to build the
            // colours.
            updateDrawers();
        } catch (CoreException e) {
        }
        
        // updateProperties reads from properties, so it relies on the first lookup in this method
        // having succeeded.
        updateProperties();
    }

    /**
     * Adds the bookmark action only while a time range is selected. The action class is loaded by
     * name once, cached in the static bookmarkActionClass, and a failed load becomes a
     * NoClassDefFoundError.
     */
    public void fillMenu(IMenuManager menuMgr) {
        if (getPaneInfo().getTimeRangeSelection().isSelection()) {
        	Class actionClass = bookmarkActionClass;
        	if ( actionClass == null) {
        		try { 
        		    actionClass = Class.forName("com.alrarix.tools.ide.SystemProfiler.ui.editor.toolbar.BookmarkAction");
        		} catch (ClassNotFoundException e) {
                     throw new NoClassDefFoundError(e.getMessage());
                 }
        		 bookmarkActionClass = actionClass;
        	}
            Action action = ActionsManager.getAction(actionClass, "com.alrarix.tools.ide.SystemProfiler.ui.action.Bookmark");
            menuMgr.add(action);
        }
    }

    /**
     * Branches are tested in order and only the first match redraws. Mask 0x20c matches types 0x4,
     * 0x8 or 0x200, so type 0x24 takes the first branch, not the range branch. For type 0x10,
     * subtype 6 gives 6&5=4 and redraws with 30 before the subtype bit 2 branch is reached.
     */
    public void infoChanged(PaneInfoEvent e) {
        if ((e.type & 0x20c) > 0) {
            redraw(30);
        } else if ((e.type & 0x10) > 0 && (e.subtype & 5) > 0) {
            redraw(30);
        } else if ((e.type & 0x10) > 0 && (e.subtype & 2) > 0) {
            redraw(2);
        } else if ((e.type & 0x20) > 0) {
            // Repaints the cycles of the previous range as well as the current one, so the area
            // that was selected before is drawn again.
            RangeSelectionEvent subEvent = (RangeSelectionEvent) e.subEvent;
            redrawOnCycles(2, subEvent.oldStartCycle, subEvent.oldEndCycle);
            redrawOnCycles(2, getPaneInfo().getTimeRangeSelection().getStartCycle(), getPaneInfo().getTimeRangeSelection().getEndCycle());
        } else if ((e.type & 0x100) > 0) {
            redraw(16);
        } else if ((e.type & 0x80) > 0) {
            redraw(9);
        } else if ((e.type & 0x400) > 0) {
            // Drawers are rebuilt before the full redraw with mask 31; if the rebuild throws,
            // nothing is redrawn.
            try {
                updateDrawers();
                redraw(31);
            } catch (CoreException ex) {
            }
        }
    }

    /**
     * Called for both the timeline and the other property sets: every colour is rebuilt before the
     * full redraw.
     */
    public void propertyChanged(QPropertiesChangeEvent event) { 
        updateProperties();
        redraw(31);        
    }

    /**
     * Returns true when any of the low seven bits (0x7F) is set: 0x81 is supported, 0x80 is not.
     */
    public boolean isSupported(int type) {
        // Each supported object type is a single bit
        if ((type & 1) != 0) {
            return true;
        }
        
        if ((type & 2) != 0) {
            return true;
        }
        
        if ((type & 4) != 0) {
            return true;
        }
        
        if ((type & 8) != 0) {
            return true;
        }
        
        if ((type & 0x10) != 0) {
            return true;
        }
        
        if ((type & 0x20) != 0) {
            return true;
        }
        
        if ((type & 0x40) != 0) {
            return true;
        }        
        return false;
    }

    public Color getRangeSelectionColor() {
        return rangeSelectionColor;
    }
    
    public Color getRangeMarkersColor() {
        return rangeMarkersColor;
    }    
    
    /**
     * backgroundColor and foregroundColor are inherited fields that updateProperties replaces.
     */
    public Color getBackgroundColor() {
        return backgroundColor;
    }
    
    public Color getForegroundColor() {
        return foregroundColor;
    }
    
    /**
     * The superclass is disposed first, then the filter listener is removed, the colours this
     * class declares are disposed and nulled, and the property listeners are removed.
     */
    public void dispose() {
        super.dispose();
        ITraceFilter filter = getPaneInfo().getFilter();
        if (filter != null) {
            filter.removeFilterChangeListener(filterChangeListener);
        }
        if (timelineColor != null) {
            timelineColor.dispose();
            timelineColor = null;
        }
        if (eventColor != null) {
            eventColor.dispose();
            eventColor = null;
        }        
        if (rangeSelectionColor != null) {
            rangeSelectionColor.dispose();
            rangeSelectionColor = null;
        }
        if (rangeMarkersColor != null) {
            rangeMarkersColor.dispose();
            rangeMarkersColor = null;
        }
        if (searchMarkersColor != null) {
            searchMarkersColor.dispose();
            searchMarkersColor = null;
        }
        if (properties != null) {
            properties.removePropertiesChangeListener(this);
        }
        if (otherProperties != null) {
            otherProperties.removePropertiesChangeListener(this);
        }
        if (eventsProperties != null) {
            eventsProperties.removeChangeListener(EventsChangeListener);
        }
        if (cpuProperties != null) {
            cpuProperties.removePropertiesChangeListener(CPUPropertiesChangeListener);
        }
        properties = null;
    }
    
    /**
     * For each colour the old instance is disposed and a new one is made from the RGB stored under
     * its key on the default display. Each of these property values must be an RGB, or the cast
     * fails. It runs at the end of createControls and on every change to the timeline or other
     * property sets.
     */
    private void updateProperties() {
    	if (backgroundColor != null) {
    		backgroundColor.dispose();
    	}
    	backgroundColor = new Color(Display.getDefault(), (RGB) properties.getPropertyData(TimelineProperties.BACKGROUND_COLOR));
    	
    	if (foregroundColor != null) {
            foregroundColor.dispose();
        }
    	foregroundColor = new Color(Display.getDefault(), (RGB) properties.getPropertyData(TimelineProperties.TEXT_COLOR));
    	
    	if (selectionColor != null) {
            selectionColor.dispose();
        }
    	selectionColor = new Color(Display.getDefault(), (RGB) properties.getPropertyData(TimelineProperties.SELECTION_COLOR));

        if (rangeSelectionColor != null) {
            rangeSelectionColor.dispose();
        }
        rangeSelectionColor = new Color(Display.getDefault(), (RGB) properties.getPropertyData(TimelineProperties.RANGE_SELECTION_COLOR));
        
        if (rangeMarkersColor != null) {
            rangeMarkersColor.dispose();
        }
        rangeMarkersColor = new Color(Display.getDefault(), (RGB) properties.getPropertyData(TimelineProperties.RANGE_MARKERS_COLOR));
       
        if (searchMarkersColor != null) {
            searchMarkersColor.dispose();
        }
        searchMarkersColor = new Color(Display.getDefault(), (RGB) properties.getPropertyData(TimelineProperties.SEARCH_MARKERS_COLOR));
        
        if (timelineColor != null) {
        	timelineColor.dispose();
        }
        timelineColor = new Color(Display.getDefault(), (RGB) properties.getPropertyData(TimelineProperties.TIMELINE_COLOR));

        if (eventColor != null) {
        	eventColor.dispose();
        }
        eventColor = new Color(Display.getDefault(), (RGB) properties.getPropertyData(TimelineProperties.EVENT_COLOR));
    }
    
    public Color getSearchMarkersColor() {
        return searchMarkersColor;
    }
    
    public void updateDrawers() throws CoreException {
        // Both new drawers are fetched before any old one is disposed, so a failing lookup leaves
        // the current drawers in place.
        ISystemProfilerDrawer new_drawer = (ISystemProfilerDrawer) paneInfo.getPresets().getInstance("TimelineDrawer");
        IIPCDrawer new_ipcDrawer = (IIPCDrawer) paneInfo.getPresets().getInstance("IPCDrawer");
        if (drawer != null) {
            drawer.dispose();
        }
        drawer = new_drawer;
        drawer.initialize(canvas, paneInfo);
        
        if (ipcDrawer != null) {
            ipcDrawer.dispose();
        }
        ipcDrawer = new_ipcDrawer;
        // The IPC drawer is given the timeline drawer, so the timeline drawer has to be replaced
        // and initialized first.
        ipcDrawer.initialize(canvas, paneInfo, drawer);
    }
    
    /**
     * A null name selects the extension named "Neutrino". If no extension matches, the method
     * returns and keeps the current IPC drawer; otherwise it swaps the drawer and redraws with
     * mask 9.
     */
    public void setIPCDrawer(String drawerName) throws CoreException {
        IIPCDrawer new_drawer = null;
        if (drawerName == null) {
            new_drawer = getIPCDrawer("Neutrino");
        } else {
            new_drawer = getIPCDrawer(drawerName);
        }
        if (new_drawer == null) {
            return;
        }
        if (ipcDrawer != null) {
            ipcDrawer.dispose();
        }
        ipcDrawer = new_drawer;
        ipcDrawer.initialize(canvas, paneInfo, drawer);        
        redraw(9);
    }
    
    /**
     * Scans the configuration elements of the "TimelineDrawer" extension point and builds the
     * class of the first one whose name attribute equals name. A null name takes the first
     * element, and null is returned when nothing matches.
     */
    public static ISystemProfilerDrawer getTimelineDrawer(String name) throws CoreException {
        ISystemProfilerDrawer drawer = null;

        IExtensionPoint extensionPoint = (TimelinePlugin.getDefault().getDescriptor().getExtensionPoint("TimelineDrawer"));
        IConfigurationElement[] elements = extensionPoint.getConfigurationElements();
        for (int i = 0; i < elements.length; i++) {
            if (name == null || name.equals(elements[i].getAttribute("name"))) {
                drawer = (ISystemProfilerDrawer) elements[i].createExecutableExtension("class");
                break;
            }
        }
        return drawer;
    }
    
    /**
     * Works like getTimelineDrawer, but on the "IPCDrawer" extension point.
     */
    public static IIPCDrawer getIPCDrawer(String name) throws CoreException {
        IIPCDrawer drawer = null;

        IExtensionPoint extensionPoint = (TimelinePlugin.getDefault().getDescriptor().getExtensionPoint("IPCDrawer"));
        IConfigurationElement[] elements = extensionPoint.getConfigurationElements();
        for (int i = 0; i < elements.length; i++) {
            if (name == null || name.equals(elements[i].getAttribute("name"))) {
                drawer = (IIPCDrawer) elements[i].createExecutableExtension("class");
                break;
            }
        }
        return drawer;
    }
    
    /**
     * Set on first use in fillMenu and shared by all instances of this pane.
     */
    static Class bookmarkActionClass;
}
