/*
 * Renders trace processes, threads and interrupts on a canvas through a pluggable timeline drawer
 * and IPC drawer, and turns pane, property, event, CPU and filter notifications into redraw calls
 * with different masks. createControls registers the property listeners first, then calls the
 * superclass, attaches the filter and key listeners, loads both drawers and finally builds the
 * colors. updateProperties creates the colors, and each rebuild disposes the previous set; dispose
 * releases them and removes the listeners. Arrow and page keys move the canvas scroll bars, and
 * Delete or Backspace turns the current element selection into a filter adjustment.
 */
package com.alrarix.tools.ide.SystemProfiler.Timeline.pane;

import com.alrarix.tools.ide.SystemProfiler.core.ITraceElement;
import com.alrarix.tools.ide.SystemProfiler.core.SystemProfilerPresets;
import com.alrarix.tools.ide.SystemProfiler.core.filters.ITraceFilter;
import com.alrarix.tools.ide.SystemProfiler.core.filters.ITraceFilterApplier;
import com.alrarix.tools.ide.SystemProfiler.core.filters.TraceFilter;
import com.alrarix.tools.ide.SystemProfiler.core.parser.TraceInterruptElement;
import com.alrarix.tools.ide.SystemProfiler.core.parser.TraceInterruptHandlerElement;
import com.alrarix.tools.ide.SystemProfiler.core.parser.TraceProcessElement;
import com.alrarix.tools.ide.SystemProfiler.core.parser.TraceThreadElement;
import com.alrarix.tools.ide.SystemProfiler.core.properties.IQPropertiesChangeListener;
import com.alrarix.tools.ide.SystemProfiler.core.properties.QPropertiesChangeEvent;
import com.alrarix.tools.ide.SystemProfiler.core.properties.SystemProfilerProperties;
import com.alrarix.tools.ide.SystemProfiler.core.properties.events.EventPropertiesContainer;
import com.alrarix.tools.ide.SystemProfiler.core.properties.events.EventsChangeEvent;
import com.alrarix.tools.ide.SystemProfiler.core.properties.events.IEventsChangeListener;
import com.alrarix.tools.ide.SystemProfiler.ui.filters.ITraceFilterUIManager;
import com.alrarix.tools.ide.SystemProfiler.ui.filters.TraceFilterUIManagerListener;
import com.alrarix.tools.ide.SystemProfiler.ui.panes.IIPCDrawer;
import com.alrarix.tools.ide.SystemProfiler.ui.panes.ISystemProfilerDrawer;
import com.alrarix.tools.ide.SystemProfiler.ui.panes.PaneInfo;
import com.alrarix.tools.ide.SystemProfiler.ui.panes.PaneInfoEvent;
import com.alrarix.tools.ide.SystemProfiler.ui.panes.RangeSelectionEvent;
import com.alrarix.tools.ide.SystemProfiler.ui.panes.SystemProfilerDrawer;
import com.alrarix.tools.ide.SystemProfiler.ui.panes.SystemProfilerPane;
import com.alrarix.tools.ide.SystemProfiler.ui.properties.cpu.CPUProperties;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.contexts.IContextActivation;
import org.eclipse.ui.contexts.IContextService;

public class Timeline extends SystemProfilerPane implements
                                                IQPropertiesChangeListener {
	/**
	 * Colors owned by this pane: updateProperties creates them from the "Timeline" property set
	 * and dispose releases them, so they are null before the first update and after dispose.
	 */
	protected Color timelineColor = null;
	protected Color eventColor = null;
	protected Color rangeSelectionColor = null;
	protected Color rangeMarkersColor = null;
	protected Color searchMarkersColor = null;
	/**
	 * Both property sets report changes to this pane, but only this one supplies the colors read
	 * in updateProperties.
	 */
	protected SystemProfilerProperties properties = null;
	protected SystemProfilerProperties otherProperties = null;
	protected EventPropertiesContainer eventsProperties = null;
	protected CPUProperties cpuProperties = null;
	

	public Timeline() {
	}

	/**
	 * Each properties lookup sits in its own try, so a failed lookup leaves that field null and
	 * the later ones still load.
	 */
	public void createControls(Canvas l_canvas) {
		l_canvas.addFocusListener(focusListener);
		try {
			properties = SystemProfilerProperties.getProperties("com.alrarix.tools.ide.SystemProfiler.Timeline.properties.Timeline", paneInfo.getResource());
			properties.addPropertiesChangeListener(this);
			otherProperties = SystemProfilerProperties.getProperties("com.alrarix.tools.ide.SystemProfiler.Timeline.properties.others", paneInfo.getResource());
			otherProperties.addPropertiesChangeListener(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	    
	    try {
	        eventsProperties = (EventPropertiesContainer) SystemProfilerProperties.getProperties("com.alrarix.tools.ide.SystemProfiler.core.properties.events", paneInfo.getResource());
	        EventsChangeListener = new IEventsChangeListener(){
	            public void eventsChanged(EventsChangeEvent event){
	                redraw(4);
	            }
	        };
	        eventsProperties.addChangeListener(EventsChangeListener);
	    } catch (Exception e) {
	    	e.printStackTrace();;
	    }
	    
        try {
	        cpuProperties = (CPUProperties) SystemProfilerProperties.getProperties("com.alrarix.tools.ide.SystemProfiler.ui.properties.cpu", paneInfo.getResource());
	        CPUPropertiesChangeListener = new IQPropertiesChangeListener() {
	            public void propertyChanged(QPropertiesChangeEvent event) {
	                redraw(4);
	            }
	        };
            cpuProperties.addPropertiesChangeListener(CPUPropertiesChangeListener);
        } catch (Exception e) {
            e.printStackTrace();;
        }

		
		// Runs after the property listeners are in place and before updateDrawers, which passes
		// the canvas field to both drawers.
		super.createControls(l_canvas);
	    ITraceFilterUIManager.INSTANCE.addListener(filterChangeListener);
		l_canvas.addKeyListener(keyListener);
		// A CoreException here is swallowed, so the pane keeps whatever drawers it already had.
		try {
			updateDrawers();
		} catch (CoreException e) {
		}
		// Reads the properties field, so it must follow the lookup above.
		updateProperties();
	}
	public void fillMenu(IMenuManager menuMgr) {
	}
	public ActionContributionItem[] getToolbarAdditions() {
		return null;
	}
	/**
	 * The branches are tested in order and only the first match runs. For example type 0x14
	 * matches the first test because 0x14 & 0xc is 4, and type 0x10 with subtype 3 takes
	 * redraw(30) through the subtype 5 test before the subtype 2 test is reached.
	 */
	public void infoChanged(PaneInfoEvent e) {
		if ((e.type & 0xc) > 0) {
			redraw(30);
		} else if ((e.type & 0x10) > 0 && (e.subtype & 5) > 0) {
			redraw(30);
		} else if ((e.type & 0x10) > 0 && (e.subtype & 2) > 0) {
			redraw(2);
		} else if ((e.type & 0x10) > 0 && (e.subtype & 0x10) > 0) {
			redraw(9);
		} else if ((e.type & 0x10) > 0 && (e.subtype & 0x20) > 0) {
			redraw(30);
		} else if ((e.type & 0x10) > 0 && (e.subtype & 8) > 0) {
			redraw(30);
		} else if ((e.type & 0x10) > 0 && (e.subtype & 0x40) > 0) {
			redraw(30);
		} else if ((e.type & 0x10) > 0 && (e.subtype & 0x80) > 0) {
			redraw(30);
		} else if ((e.type & 0x10) > 0 && (e.subtype & 0x100) > 0) {
			redraw(30);
		} else if ((e.type & 0x20) > 0) {
			// Both the old range and the current range are redrawn, so the area that is no longer
			// selected gets repainted as well as the newly selected one.
			RangeSelectionEvent subEvent = (RangeSelectionEvent)e.subEvent;
			redrawOnCycles(2, subEvent.oldStartCycle, subEvent.oldEndCycle);
			redrawOnCycles(2, getPaneInfo().getTimeRangeSelection().getStartCycle(), getPaneInfo().getTimeRangeSelection().getEndCycle());
		} else if ((e.type & 0x100) > 0) {
			redraw(16);
		} else if ((e.type & 0x400) > 0) {
			// Drawers are reloaded before the full redraw; if loading throws, the redraw is
			// skipped too.
			try {
				updateDrawers();
				redraw(31);
			} catch (CoreException ex) {
			}
		}
	}
	/**
	 * Called for changes in either property set, so any change rebuilds every color and then
	 * redraws with mask 31.
	 */
	public void propertyChanged(QPropertiesChangeEvent event) {
		updateProperties();
		redraw(31);
	}

	/**
	 * Equivalent to (type & 0x1FF) != 0: any of the low nine bits gives true, while 0x200 or 0x400
	 * alone gives false.
	 */
	public boolean isSupported(int type) {
		if ((type & 1) != 0) return true;
		if ((type & 2) != 0) return true;
		if ((type & 4) != 0) return true;
		if ((type & 8) != 0) return true;
		if ((type & 0x10) != 0) return true;
		if ((type & 0x20) != 0) return true;
		if ((type & 0x40) != 0) return true;
		if ((type & 0x80) != 0) return true;
		if ((type & 0x100) != 0) return true;
		return false;
	}

	/**
	 * Returns null before updateProperties has run and after dispose.
	 */
	public Color getRangeSelectionColor() {
		return rangeSelectionColor;
	}
	public Color getRangeMarkersColor() {
		return rangeMarkersColor;
	}
	public Color getBackgroundColor() {
		return backgroundColor;
	}
	public Color getForegroundColor(){
		return foregroundColor;
	}
	/**
	 * Undoes the registrations made in createControls. Each disposed color is set to null, so a
	 * second call skips it instead of disposing it again.
	 */
	public void dispose() {
		PaneInfo info = getPaneInfo();
		if(info!=null)
			info.removeListener(this);
		ITraceFilterUIManager.INSTANCE.removeListener(filterChangeListener);
		if(timelineColor!=null) {
			timelineColor.dispose();
			timelineColor = null;
		}
		if(eventColor!=null) {
			eventColor.dispose();
			eventColor = null;
		}
		if(rangeSelectionColor!=null) {
			rangeSelectionColor.dispose();
			rangeSelectionColor = null;
		}
		if(rangeMarkersColor!=null) {
			rangeMarkersColor.dispose();
			rangeMarkersColor = null;
		}
		if(searchMarkersColor!=null) {
			searchMarkersColor.dispose();
			searchMarkersColor = null;
		}
		if(canvas!=null) {
			canvas.removeFocusListener(focusListener);
		}
		if(focusListener!=null) {
			focusListener.deregister();
		}
		if(properties!=null)
			properties.removePropertiesChangeListener(this);
		if(otherProperties!=null)
			otherProperties.removePropertiesChangeListener(this);
		if(eventsProperties!=null)
			eventsProperties.removeChangeListener(EventsChangeListener);
		if(cpuProperties!=null)
			cpuProperties.removePropertiesChangeListener(CPUPropertiesChangeListener);
		
		
		properties = null;
		super.dispose();
	}

	/**
	 * Each old color is disposed before it is replaced, so rebuilding on every property change
	 * does not keep the previous native colors alive. The keys are display names in the "Timeline"
	 * property set, and each value is cast to RGB.
	 */
	private void updateProperties(){
		if(backgroundColor!=null)
			backgroundColor.dispose();
		backgroundColor = new Color(Display.getDefault(), (RGB)properties.getPropertyData("Background"));
		if(foregroundColor!=null)
			foregroundColor.dispose();
		foregroundColor = new Color(Display.getDefault(), (RGB)properties.getPropertyData("Text"));
		if(selectionColor!=null)
			selectionColor.dispose();
		selectionColor = new Color(Display.getDefault(), (RGB)properties.getPropertyData("Element Selection"));
		if(rangeSelectionColor!=null)
			rangeSelectionColor.dispose();
		rangeSelectionColor = new Color(Display.getDefault(), (RGB)properties.getPropertyData("Range Selection"));
		if(rangeMarkersColor!=null)
			rangeMarkersColor.dispose();
		rangeMarkersColor = new Color(Display.getDefault(), (RGB)properties.getPropertyData("Range Markers"));
		if(searchMarkersColor!=null)
			searchMarkersColor.dispose();
		searchMarkersColor = new Color(Display.getDefault(), (RGB)properties.getPropertyData("Search Markers"));
		if(timelineColor!=null)
			timelineColor.dispose();
		timelineColor = new Color(Display.getDefault(), (RGB)properties.getPropertyData("Timeline"));
		if(eventColor!=null)
			eventColor.dispose();
		eventColor = new Color(Display.getDefault(), (RGB)properties.getPropertyData("Event"));
	}

	public Color getSearchMarkersColor(){
		return searchMarkersColor;
	}	
	
	/**
	 * Both new instances are obtained before anything is disposed, so if either lookup throws, the
	 * current drawers stay intact.
	 */
	public void updateDrawers( ) throws CoreException {
		SystemProfilerDrawer new_drawer = (SystemProfilerDrawer) SystemProfilerPresets.getPresets(paneInfo.getResource()).getInstance("com.alrarix.tools.ide.SystemProfiler.Timeline.TimelineDrawer");
		IIPCDrawer new_ipcDrawer = (IIPCDrawer) SystemProfilerPresets.getPresets(paneInfo.getResource()).getInstance("com.alrarix.tools.ide.SystemProfiler.Timeline.IPCDrawer");
		if ( drawer != null ) drawer.dispose( );
		drawer = new_drawer;
		// The timeline drawer must be installed first because the IPC drawer is initialized with
		// it.
		drawer.initialize(canvas, paneInfo);

		if ( ipcDrawer != null ) ipcDrawer.dispose( );
		ipcDrawer = new_ipcDrawer;
		ipcDrawer.initialize(canvas, paneInfo, drawer);
	}
	
	/**
	 * A null name falls back to "Neutrino". If no extension matches, the current IPC drawer is
	 * kept and no redraw happens.
	 */
	public void setIPCDrawer( String drawerName ) throws CoreException {
		IIPCDrawer new_drawer = null;
		if( drawerName == null ) {
			new_drawer = Timeline.getIPCDrawer( "Neutrino" );
		} else {
			new_drawer = Timeline.getIPCDrawer( drawerName );
		}
		if ( new_drawer == null ) return;
		if ( ipcDrawer != null ) ipcDrawer.dispose( );
		ipcDrawer = new_drawer;
		ipcDrawer.initialize(canvas, paneInfo, drawer );
		redraw(9);
	}	
	
	/**
	 * Scans the extension point's configuration elements in order. A null name takes the first
	 * element, and a non-null name takes the first whose "name" attribute is equal to it. The
	 * instance comes from the "class" attribute, and the result is null when nothing matches.
	 */
	public static ISystemProfilerDrawer getTimelineDrawer( String name ) throws CoreException {
		IExtensionPoint point = Platform.getExtensionRegistry().getExtensionPoint("com.alrarix.tools.ide.SystemProfiler.Timeline.TimelineDrawer");
		IConfigurationElement[] elements = point.getConfigurationElements();
		ISystemProfilerDrawer drawer = null;
		for (int i = 0; i < elements.length; i++) {
			if (name == null || name.equals(elements[i].getAttribute("name"))) {
				drawer = (ISystemProfilerDrawer) elements[i].createExecutableExtension("class");
				break;
			}
		}
		return drawer;
	}
	/**
	 * Works the same way as getTimelineDrawer, on the IPC drawer extension point.
	 */
	public static IIPCDrawer getIPCDrawer( String name ) throws CoreException {
		IExtensionPoint point = Platform.getExtensionRegistry().getExtensionPoint("com.alrarix.tools.ide.SystemProfiler.Timeline.IPCDrawer");
		IConfigurationElement[] elements = point.getConfigurationElements();
		IIPCDrawer drawer = null;
		for (int i = 0; i < elements.length; i++) {
			if (name == null || name.equals(elements[i].getAttribute("name"))) {
				drawer = (IIPCDrawer) elements[i].createExecutableExtension("class");
				break;
			}
		}
		return drawer;
	}
	

	/**
	 * Activates the timeline context while the canvas has focus and deactivates it when focus
	 * leaves or the pane is disposed.
	 */
	class ContextFocusListener implements FocusListener {
		
		/**
		 * Kept so deregister can deactivate the same activation that focusGained created.
		 */
		IContextActivation activation = null;
		
		public void focusGained(FocusEvent e) {
			IEditorPart part = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor();
			IWorkbenchPartSite site = part.getSite();

			IContextService service = site.getService( IContextService.class );
			// Without a context service, focus is gained without activating anything and
			// activation keeps its previous value.
			if (service == null)
				return;
			activation = service.activateContext("com.alrarix.tools.ide.SystemProfiler.ui.context.timeline");
		}
		
		public void focusLost(FocusEvent e) {
			deregister();
		}
		
		public void dispose() {
			deregister();
		}
		
		/**
		 * Looks up the context service through the currently active editor and returns early when
		 * there is none.
		 */
		private void deregister() {
			IEditorPart part = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor();
			if (part == null)
				return;
			IWorkbenchPartSite site = part.getSite();
			IContextService service = site.getService( IContextService.class );
			if ( (service != null) && (activation != null) )
				service.deactivateContext(activation);
		}
	}
	
	protected TraceFilterUIManagerListener filterChangeListener = new TraceFilterUIManagerListener() {
		public void activeFilterModified(Object sender, int changeMask, Collection<IWorkbenchWindow> windows) {
			// Only the filter active in this pane's window counts. A mask of 0 or one with bit 2
			// set triggers a redraw; other changes are ignored.
			if (windows.contains(getPaneInfo().getWorkbenchWindow()) && (changeMask == 0 || (changeMask & 2) != 0))
				redraw(4);
		}
	};
	
	/**
	 * The scroll bar positions are captured before the switch so the code can tell afterwards
	 * whether a key moved either bar.
	 */
	protected KeyListener keyListener = new KeyAdapter() {
		public void keyPressed(KeyEvent e) {
			ScrollBar hbar = getCanvas().getHorizontalBar();
			int lastHorizontal = hbar.getSelection();
			ScrollBar vbar = getCanvas().getVerticalBar();
			int lastVertical = vbar.getSelection();
			switch (e.keyCode) {
				case SWT.DEL:
				case SWT.BS:
					PaneInfo info = getPaneInfo();
					if (info == null)
						break;
					// Ctrl inverts the filter: the selected elements are kept and everything else
					// is affected.
					final boolean invert = ( e.stateMask & SWT.CTRL ) != 0;
					ITraceElement [] nuked = info.getElementsStates().getSelectedElements(true);
					// With no selection, the key does nothing.
					if (nuked == null || nuked.length == 0)
						break;
					// Membership in this set uses the elements' equals and hashCode.
					final HashSet removedSet = new HashSet(Arrays.asList(nuked));
					ITraceFilter filter = new TraceFilter() {
						// Returns true for the selected elements, or with Ctrl held for every
						// element outside the selection.
						public boolean select(ITraceElement element) {
							boolean ret;
							if (removedSet.contains(element))
								ret = true;
							else
								ret = false;
							if (invert)
								ret = !ret;
							return ret;
						}
					};
					// The filter goes to the applier of the active trace filter of this pane's
					// window, with arguments 2 and 1.
					ITraceFilterApplier applier = ITraceFilterUIManager.INSTANCE.getActiveTraceFilter(info.getWorkbenchWindow()).getFilterApplier();
					applier.adjustFilter(filter, 2, 1);
					break;
				case SWT.ARROW_UP:
					// For example, a selection of 100 with an increment of 10 becomes 90, and SWT
					// clamps values that fall outside the bar's range.
					vbar.setSelection(vbar.getSelection()-vbar.getIncrement());
					break;
				case SWT.ARROW_DOWN:
					vbar.setSelection(vbar.getSelection()+vbar.getIncrement());
					break;
				case SWT.ARROW_LEFT:
					hbar.setSelection(hbar.getSelection()-hbar.getIncrement());
					break;
				case SWT.ARROW_RIGHT:
					hbar.setSelection(hbar.getSelection()+hbar.getIncrement());
					break;
				case SWT.PAGE_UP:
					// With Ctrl held, Page Up and Page Down move the horizontal bar by a page;
					// without it they move the vertical bar.
					if ((e.stateMask & SWT.CTRL) != 0)
						hbar.setSelection(hbar.getSelection()-hbar.getPageIncrement());
					else
						vbar.setSelection(vbar.getSelection()-vbar.getPageIncrement());
					break;
				case SWT.PAGE_DOWN:
					if ((e.stateMask & SWT.CTRL) != 0)
						hbar.setSelection(hbar.getSelection()+hbar.getPageIncrement());
					else
						vbar.setSelection(vbar.getSelection()+vbar.getPageIncrement());
					break;
				// With Ctrl held, Home and End jump to the ends of the horizontal bar; without it
				// they jump to the ends of the vertical bar.
				case SWT.HOME:
					if ((e.stateMask & SWT.CTRL) != 0)
						hbar.setSelection(hbar.getMinimum());
					else
						vbar.setSelection(vbar.getMinimum());
					break;
				case SWT.END:
					if ((e.stateMask & SWT.CTRL) != 0)
						hbar.setSelection(hbar.getMaximum());
					else
						vbar.setSelection(vbar.getMaximum());
					break;
			}
			// setSelection does not fire Selection events, so one is sent by hand for the bar that
			// moved. At most one bar is notified, and the vertical bar takes precedence.
			if (lastVertical != vbar.getSelection())
				vbar.notifyListeners(SWT.Selection, new Event());
			else if (lastHorizontal != hbar.getSelection())
				hbar.notifyListeners(SWT.Selection, new Event());
		}
	};
	
	/**
	 * Created with the pane, attached to the canvas in createControls and detached and deactivated
	 * in dispose.
	 */
	protected ContextFocusListener focusListener = new ContextFocusListener();

    /**
     * Created in createControls only when the events container loads, and removed from it in
     * dispose.
     */
    protected IEventsChangeListener EventsChangeListener = null;

	/**
	 * Created in createControls only when the CPU properties load, and removed from them in
	 * dispose.
	 */
	protected IQPropertiesChangeListener CPUPropertiesChangeListener = null;

	
	/**
	 * Only process, thread, interrupt and interrupt handler elements are drawable; any other type,
	 * or null, gives false.
	 */
	public boolean isDrawable(ITraceElement lElement) {
		if (lElement instanceof TraceProcessElement)
			return true;
		else if (lElement instanceof TraceThreadElement)
			return true;
		else if (lElement instanceof TraceInterruptElement)
			return true;
		else if (lElement instanceof TraceInterruptHandlerElement)
			return true;
		else
			return false;
	}
}
